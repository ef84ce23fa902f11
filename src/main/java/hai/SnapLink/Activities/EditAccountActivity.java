/*
 * Lets the user create or edit one controller account across two tabs, one for account settings
 * and one for its cameras, and optionally connect to fetch its setup before saving. onCreate takes
 * the controller from AccountsActivity.SelectedAccount or makes a new one. The static
 * SelectedController and SelectedCamera fields are how EditCameraActivity reaches the controller
 * and camera being edited. Retrieve copies the form into the controller, registers this activity
 * as connection listener and connects; ConnectionEvent then shows dialogs and starts getAll, whose
 * RetrievalEvent callback marks success and disconnects. OK saves the form, adds a new controller
 * to ApplicationClass.ControllerList and finishes with RESULT_OK, while Cancel finishes with
 * RESULT_CANCELED.
 */
package hai.SnapLink.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import hai.SnapLink.ApplicationClass;
import hai.SnapLink.Camera;
import hai.SnapLink.Controller.Connection.ConnectionListener;
import hai.SnapLink.Controller.Controller;
import hai.SnapLink.Controller.Enums.enuOmniLink2ConnectionStatus;
import hai.SnapLink.Controller.RetrievalListener;
import hai.SnapLink.Controller.Strings;
import hai.SnapLink.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class EditAccountActivity extends TabActivity
    implements ConnectionListener, RetrievalListener
{
	 /**
	  * List backing CameraAdapter; PopulateCameras refills it from the controller's Cameras
	  * through the adapter.
	  */
	 public ArrayList<Camera> CameraItems;
	 public ArrayAdapter<Camera> CameraAdapter;
	 private Intent aCamera = null;
	 /**
	  * Shared with EditCameraActivity: null before launching it means add a new camera, otherwise
	  * it is the camera to edit in place.
	  */
	 public static Camera SelectedCamera = null;
	 /**
	  * Either the account chosen in AccountsActivity or a fresh Controller; EditCameraActivity
	  * appends new cameras to its Cameras list.
	  */
	 public static Controller SelectedController = null;

	 /**
	  * Kept so HideProgressDialog can dismiss the dialog that ShowProgressDialog opened.
	  */
	 private ProgressDialog ProgressDialog = null;

	 /**
	  * True when no account was selected; then OK adds the controller to the global list, and
	  * CheckRetrieval offers a retrieval first.
	  */
	 private boolean newController = false;
	 /**
	  * Set by RetrievalEvent; read when Offline arrives to pick the success dialog over the
	  * failure one, and by CheckRetrieval.
	  */
	 private boolean retrievesuccessful = false;
	 /**
	  * Cleared by each Retrieve and set on ControllerRefused, so the Offline status that follows
	  * shows no second dialog.
	  */
	 private boolean refused = false;
	 /**
	  * Becomes true after the first onResume, so later resumes, such as returning from
	  * EditCameraActivity, keep what the user typed instead of reloading the controller's values.
	  */
	 private boolean editing = false;

    /**
     * Called when the activity is first created.
     */
		   @Override
		   public void onCreate(Bundle savedInstanceState) {
		      setTheme(R.style.ThemeNoTitle); 
		      super.onCreate(savedInstanceState);
		      setContentView(R.layout.account);
				// One intent serves both adding and editing; the value of SelectedCamera tells
				// EditCameraActivity which one.
				aCamera = new Intent(this, EditCameraActivity.class);
		      
		      TabHost mTabHost = getTabHost();
		      
		      //Tab for the account settings
		      TabHost.TabSpec photospec = mTabHost.newTabSpec("tab_test1");
		      photospec.setIndicator(Strings.getS(R.string.Account));
		      photospec.setContent(R.id.tab1);
		      mTabHost.addTab(photospec);

		      //Tab for the cameras
		      TabHost.TabSpec songspec = mTabHost.newTabSpec("tab_test2");
		      songspec.setIndicator(Strings.getS(R.string.Cameras));
		      songspec.setContent(R.id.tab2);
		      mTabHost.addTab(songspec);
		      
		      mTabHost.setCurrentTab(0);
		      
		      // An existing account is edited in place, so persistWidgetData writes straight into
		      // that Controller object.
		      if (AccountsActivity.SelectedAccount != null)
		      {
		    	  SelectedController = AccountsActivity.SelectedAccount;
		    	  newController = false;
		      }
		      else
		      {
		    	  SelectedController = new Controller();
		    	  newController = true;
		      }
		      
		      
		      
		      CameraItems = new ArrayList<Camera>();
		      // CameraAdapter draws its rows itself, so the mainmenurow layout given here is not
		      // the layout rows are inflated from.
		      CameraAdapter = new CameraAdapter(this, R.layout.mainmenurow, CameraItems);
		      
		      ListView cameralist = (ListView) findViewById(R.id.ListViewCameras); 
		      cameralist.setAdapter(CameraAdapter);
		      // Item ids 0 and 1 are the cases handled in onContextItemSelected.
		      cameralist.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
		          @Override
		          public void onCreateContextMenu(ContextMenu menu, View v,
		                                          ContextMenu.ContextMenuInfo menuInfo) {

		              menu.add(0, 0, 0, Strings.getS(R.string.ContextMenuEdit));
		              menu.add(0, 1, 0, Strings.getS(R.string.ContextMenuRemove));
		          }
		        });

		      Button btnRetrieve = (Button)findViewById(R.id.ButtonRetrieve);
		      btnRetrieve.setOnClickListener(new View.OnClickListener()
		      {
					@Override
					public void onClick(View v) 
					{
						Retrieve();
					}
		      });

		      // Each tab has its own OK and Cancel buttons, wired to the same handlers.
		      Button btnOk = (Button)findViewById(R.id.btnOk);
		      btnOk.setOnClickListener(new View.OnClickListener()
		      {
					@Override
					public void onClick(View arg0) 
					{
						CheckRetrieval();
					}
		      });

		      Button btnOk2 = (Button)findViewById(R.id.btnOk2);
		      btnOk2.setOnClickListener(new View.OnClickListener()
		      {
					@Override
					public void onClick(View arg0) 
					{
						CheckRetrieval();
					}
		      });

		      Button btnCancel = (Button)findViewById(R.id.btnCancel);
		      btnCancel.setOnClickListener(new View.OnClickListener()
		      {
					@Override
					public void onClick(View arg0) 
					{
						Cancel();
					}
		      });

		      Button btnCancel2 = (Button)findViewById(R.id.btnCancel2);
		      btnCancel2.setOnClickListener(new View.OnClickListener()
		      {
					@Override
					public void onClick(View arg0) 
					{
						Cancel();
					}
		      });

		      Button btnAddCamera = (Button)findViewById(R.id.ButtonAddCamera);
		      btnAddCamera.setOnClickListener(new View.OnClickListener()
		      {
					@Override
					public void onClick(View arg0) 
					{
						// Null tells EditCameraActivity to create and append a new camera.
						SelectedCamera = null;
						startActivity(aCamera);
					}
		      });
		      
		      EditText EditKey1 = (EditText)findViewById(R.id.EditKey1);
		      
		      // Accepts only hex digits, at most 16 per key field
		      InputFilter filter = new InputFilter() 
		      {
		    	    @Override
		    	    public CharSequence filter(CharSequence source, int start, int end,
		    	            Spanned dest, int dstart, int dend) {
		    	    	
		    	    	// An edit that would leave more than 16 characters in the field is dropped.
		    	    	if (dest.length() - (dend - dstart) + (end - start) <= 16)
		    	    	{
			    	    	// A rejected character drops the whole edit, because returning an
			    	    	// empty string replaces all the inserted text with nothing. For the
			    	    	// length test above, with 15 characters present and nothing selected,
			    	    	// typing one gives 15 - 0 + 1 = 16 and passes, while pasting two gives
			    	    	// 17 and is dropped.
			    	    	for (int i = start; i < end; i++) 
			    	    	{
			    	    	    if (!Character.isLetterOrDigit(source.charAt(i))) 
			    	    	    {
			    	    	        return "";
			    	    	    }
			    	    	    
			    	    	    if (!Character.isISOControl(source.charAt(i)))
			    	    	    {
						    	    	boolean a;
						    	    	// The class union matches exactly one character in a-f,
						    	    	// 0-9 or A-F, so for example 'g' is refused while 'F' is
						    	    	// allowed.
						    	    	a=Pattern.matches   ("[[a-f][0-9][A-F]]",   new String(new char[] {source.charAt(i)}));
						    	    	if (a == false)
						    	    	{
						    	    		return "";
						    	    	}
			    	    	    }
			    	    	}
			    	    	
			    	        // Null tells the framework to keep the inserted text unchanged.
			    	        return null;
		    	    	}
		    	    	return "";
		    	    }
		    	};
				// The same filter instance serves both key halves; it keeps no state between
				// calls.
				EditKey1.setFilters(new InputFilter[] { filter });

			      EditText EditKey2 = (EditText)findViewById(R.id.EditKey2);
			      EditKey2.setFilters(new InputFilter[] { filter });
		   }
		   

			/**
			 * The form is copied into the controller before connecting, so input that fails
			 * validation stops the connection attempt and shows an alert instead.
			 */
			private void Retrieve()
			{
				
				if (persistWidgetData())
				{
					// Both flags are reset so that outcomes from an earlier attempt don't choose
					// the dialogs for this one.
					refused = false;
					retrievesuccessful = false;
					// The listener is registered before connect so the first status changes reach
					// ConnectionEvent.
					SelectedController.Connection.AddConnectionListener(this);
					SelectedController.connect();
				}
				else
				{
					runOnUiThread(new Runnable() 
					{
					    public void run() 
					    {
							AlertDialog alertDialog;
					    	
							alertDialog = new AlertDialog.Builder(EditAccountActivity.this).create();
					    	alertDialog.setTitle(Strings.getS(R.string.Invalid));
					    	alertDialog.setMessage("Incorrect information");
					    	alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
					    	{
					    	  public void onClick(DialogInterface dialog, int which) 
					    	  {
						    	  	return;
					    	  }});
					    	alertDialog.show();
					    }
					});

				}

			}
			

		   private void Cancel()
		   {
			   SelectedController.Connection.RemoveConnectionListener(null);
			   
			   // 0 is Activity.RESULT_CANCELED.
			   setResult(0);
			   finish();
		   }

		   /**
		    * A new controller without a successful retrieval gets a prompt: Yes starts Retrieve
		    * and No saves as is. Yes only starts a retrieval, so the user presses OK again
		    * afterwards, and retrievesuccessful is then true if the fetch completed.
		    */
		   private void CheckRetrieval()
		   {
			  if ((! retrievesuccessful) & (newController))
			  {
					runOnUiThread(new Runnable() 
					{
					    public void run() 
					    {
							AlertDialog alertDialog;
					    	
							alertDialog = new AlertDialog.Builder(EditAccountActivity.this).create();
					    	alertDialog.setTitle(Strings.getS(R.string.Retrieving));
					    	alertDialog.setMessage(Strings.getS(R.string.RetrieveSetup));
					    	alertDialog.setButton(Strings.getS(R.string.Yes), new DialogInterface.OnClickListener() 
					    	{
					    	  public void onClick(DialogInterface dialog, int which) 
					    	  {
						    	  	Retrieve();
						    	  	return;
					    	  }});
					    	alertDialog.setButton2(Strings.getS(R.string.No), new DialogInterface.OnClickListener() 
					    	{
					    	  public void onClick(DialogInterface dialog, int which) 
					    	  {
						    	  	OK();
						    	  	return;
					    	  }});
					    	alertDialog.show();
					    }
					});
			  }
			  else
			  {
				  OK();
			  }
		   }
		   
		   /**
		    * If validation fails, the activity stays open with an alert; fields already copied
		    * into the controller stay copied.
		    */
		   private void OK()
		   {
				if (persistWidgetData())
				{
					if (newController)
					{
						addAccount();
					}

				    if (SelectedController != null)
				    {
						SelectedController.Connection.RemoveConnectionListener(null);
				    }
					// -1 is Activity.RESULT_OK.
					setResult(-1);
					finish();
				}
				else
				{
					runOnUiThread(new Runnable() 
					{
					    public void run() 
					    {
							AlertDialog alertDialog;
					    	
							alertDialog = new AlertDialog.Builder(EditAccountActivity.this).create();
					    	alertDialog.setTitle(Strings.getS(R.string.Invalid));
					    	alertDialog.setMessage("Incorrect information");
					    	alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
					    	{
					    	  public void onClick(DialogInterface dialog, int which) 
					    	  {
						    	  	return;
					    	  }});
					    	alertDialog.show();
					    }
					});

				}
		   }

		   
		   public void onPause() 
		   {
		      super.onPause();
		   }

		   public void onResume() 
		   {
			 if (! editing)
			 {
			      populateWidgets();
			      editing = true;
			 }
		      
		      // Cameras are reloaded on every resume, so a camera added or edited in
		      // EditCameraActivity appears when that activity returns.
		      PopulateCameras();
		      
		      super.onResume();
		   }
		   
		   /**
		    * Called once getAll completes. The flag must be set before the Offline status arrives,
		    * because only that branch of ConnectionEvent reports success.
		    */
		   public void RetrievalEvent()
		   {
			   retrievesuccessful = true;
			   
			   SelectedController.disconnect();
		   }
		   
			/**
			 * Dialog work is posted to the UI thread. Each branch uses the status passed in, as
			 * Offline follows a refusal at once.
			 */
			public void ConnectionEvent(final enuOmniLink2ConnectionStatus status)
			{
				// Statuses other than Offline, Connected, ControllerRefused, UnknownError and
				// UnknownHost change nothing here.
				runOnUiThread(new Runnable() 
				{
				    public void run() 
				    {
				    	// Offline reports either failure or success, depending on whether
				    	// RetrievalEvent ran first; after a refusal the key message stands alone.
				    	if (status == enuOmniLink2ConnectionStatus.Offline && ! refused)
						{
							HideProgressDialog();
							
							if (! retrievesuccessful)
							{
								AlertDialog alertDialog;
								
								alertDialog = new AlertDialog.Builder(EditAccountActivity.this).create();
								alertDialog.setTitle(Strings.getS(R.string.Retrieving));
								alertDialog.setMessage(Strings.getS(R.string.RetrieveFailed));
								alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
								{
								  public void onClick(DialogInterface dialog, int which) 
								  {
										return;
								  }});
								alertDialog.show();
							}
							else
							{
								HideProgressDialog();

								AlertDialog alertDialog;
								
								alertDialog = new AlertDialog.Builder(EditAccountActivity.this).create();
								alertDialog.setTitle(Strings.getS(R.string.Retrieving));
								alertDialog.setMessage(Strings.getS(R.string.RetrieveSuccessful));
								alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
								{
								  public void onClick(DialogInterface dialog, int which) 
								  {
										return;
								  }});
								alertDialog.show();
							}
						}
						else if (status == enuOmniLink2ConnectionStatus.Connected)
						{
							// Replaces any earlier progress dialog with a Retrieving one while
							// getAll runs; hiding first keeps the old dialog from being left open
							// when the field is overwritten.
							HideProgressDialog();
							ShowProgressDialog(Strings.getS(R.string.PleaseWait), Strings.getS(R.string.Retrieving));
						}
						else if (status == enuOmniLink2ConnectionStatus.ControllerRefused)
						{
							HideProgressDialog();
							refused = true;
							
							// A refusal that comes after a successful fetch shows nothing.
							if (! retrievesuccessful)
							{
								AlertDialog alertDialog;
								
								alertDialog = new AlertDialog.Builder(EditAccountActivity.this).create();
								alertDialog.setTitle(Strings.getS(R.string.Incorrect_Encryption_Key));
								alertDialog.setMessage(Strings.getS(R.string.Incorrect_Encryption_Key));
								alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
								{
								  public void onClick(DialogInterface dialog, int which) 
								  {
										return;
								  }});
								alertDialog.show();
							}
						}
						else if (status == enuOmniLink2ConnectionStatus.UnknownError)
						{
							HideProgressDialog();
							
							if (! retrievesuccessful)
							{
								AlertDialog alertDialog;
								
								alertDialog = new AlertDialog.Builder(EditAccountActivity.this).create();
								alertDialog.setTitle(Strings.getS(R.string.Retrieving));
								alertDialog.setMessage(Strings.getS(R.string.RetrieveFailed));
								alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
								{
								  public void onClick(DialogInterface dialog, int which) 
								  {
										return;
								  }});
								alertDialog.show();
							}
						}
						else if (status == enuOmniLink2ConnectionStatus.UnknownHost)
						{
							HideProgressDialog();
							
							if (! retrievesuccessful)
							{
								AlertDialog alertDialog;
								
								alertDialog = new AlertDialog.Builder(EditAccountActivity.this).create();
								alertDialog.setTitle(Strings.getS(R.string.Retrieving));
								alertDialog.setMessage(Strings.getS(R.string.UnknownHost));
								alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
								{
								  public void onClick(DialogInterface dialog, int which) 
								  {
										return;
								  }});
								alertDialog.show();
							}
						}
				    } 
					});
				
				// This check runs on the calling thread, outside the posted runnable, and reads
				// the connection's current status rather than the argument. When connected, it
				// points Strings.C at this controller and starts getAll with this activity as the
				// RetrievalListener.
				if (SelectedController.Connection.getConnectionStatus() == enuOmniLink2ConnectionStatus.Connected)
				{
					Strings.C = SelectedController;
					SelectedController.getAll(this);
				}
		   }


		   private void addAccount()
		   {
			   // Same test that set newController, so an existing account is never added a second
			   // time.
			   if (AccountsActivity.SelectedAccount == null)
			   {
				   ApplicationClass.ControllerList.add(SelectedController);
			   }
		   }
		   private void ShowProgressDialog(String Title, String Message)
		   {
			   // The true argument makes the dialog indeterminate.
			   ProgressDialog = android.app.ProgressDialog.show(this, Title, Message, true);
		   }
		   
		   private void HideProgressDialog()
		   {
			   // Does nothing when no dialog was opened or it is no longer showing, so each
			   // ConnectionEvent branch can call it unconditionally.
			   if ((ProgressDialog != null) && (ProgressDialog.isShowing()))
			   {
				   ProgressDialog.dismiss();
			   }
		   }
		   
		   /**
		    * The 32-character key is split into halves: characters 0–15 go to EditKey1 and 16–31
		    * to EditKey2. A key of any other length, or a new controller, leaves both fields as
		    * the layout set them.
		    */
		   private void populateWidgets()
		   {
				EditText EditName = (EditText)findViewById(R.id.EditAccountName);
				EditName.setText(SelectedController.Name);
				
				EditText EditNetworkAddress = (EditText)findViewById(R.id.EditNetworkAddress);
				EditNetworkAddress.setText(SelectedController.NetworkAddress);

				EditText EditNetworkPort = (EditText)findViewById(R.id.EditNetworkPort);
				EditNetworkPort.setText(String.valueOf(SelectedController.NetworkPort));

				SelectedController.getKeyString();

				EditText EditKey1 = (EditText)findViewById(R.id.EditKey1);
				if (newController == false)
				{
					if (SelectedController.getKeyString().length() == 32)
					{
						EditKey1.setText(SelectedController.getKeyString().substring(0, 16));
					}

					EditText EditKey2 = (EditText)findViewById(R.id.EditKey2);
					if (SelectedController.getKeyString().length() == 32)
					{
						EditKey2.setText(SelectedController.getKeyString().substring(16, 32));
					}
				}
				
				CheckBox CheckCode = (CheckBox)findViewById(R.id.RequireCode);
				if (SelectedController.RequireCodeOnStart)
				{
					CheckCode.setChecked(true);
				}
				else
				{
					CheckCode.setChecked(false);
				}
				
		   }
		   
		   /**
		    * Copies each field into SelectedController as it reads it. Returns false if the port
		    * is not an integer or the key halves don't total 32 characters; values copied before a
		    * failure are not rolled back.
		    */
		   private Boolean persistWidgetData()
		   {
			   Boolean retval = true;
			   
				EditText EditName = (EditText)findViewById(R.id.EditAccountName);
				SelectedController.Name = EditName.getText().toString();
				
				EditText EditNetworkAddress = (EditText)findViewById(R.id.EditNetworkAddress);
				SelectedController.NetworkAddress = EditNetworkAddress.getText().toString();

				EditText EditNetworkPort = (EditText)findViewById(R.id.EditNetworkPort);
				String StrNetworkPort = EditNetworkPort.getText().toString();
				// Empty or non-numeric text throws here, and the port keeps its previous value.
				try
				{
					SelectedController.NetworkPort = Integer.parseInt(StrNetworkPort);
				}
				catch (NumberFormatException e)
				{
					retval = false;
				}

				EditText EditKey1 = (EditText)findViewById(R.id.EditKey1);
				String Key1 = EditKey1.getText().toString();

				EditText EditKey2 = (EditText)findViewById(R.id.EditKey2);
				String Key2 = EditKey2.getText().toString();

				// The filter caps each half at 16, so 32 means both halves are full; for example
				// 16 + 15 = 31 fails.
				if ((Key1 + Key2).length() == 32)
				{
					// Upper-case hex digits typed by the user are stored lower-cased.
					SelectedController.setKey((Key1 + Key2).toLowerCase());
				}
				else
				{
					retval = false;
				}
					
				CheckBox CheckCode = (CheckBox)findViewById(R.id.RequireCode);
				SelectedController.RequireCodeOnStart = CheckCode.isChecked();
				
				return retval;
		   }


			/**
			 * Rebuilds the adapter from SelectedController.Cameras, so the list matches the
			 * controller's cameras at the time of the call.
			 */
			public void PopulateCameras()
			{
				CameraAdapter.clear();
				
				for (int i=0;i<SelectedController.Cameras.size();i++)
				{
					CameraAdapter.add(SelectedController.Cameras.get(i));
				}
				
				CameraAdapter.notifyDataSetChanged();
			}
			

			/**
			 * Each row shows a camera's Name and a camera icon; a view the ListView hands back for
			 * reuse is filled again instead of being inflated.
			 */
			private class CameraAdapter extends ArrayAdapter<Camera> 
		    {
				private ArrayList<Camera> items;

		        public CameraAdapter(Context context, int textViewResourceId, ArrayList<Camera> items) 
		        {
		                super(context, textViewResourceId, items);
		                this.items = items;
		        }

		        @Override
		        public View getView(int position, View convertView, ViewGroup parent) 
		        {
		                View v = convertView;

		                if (v == null) 
		                {
		                    LayoutInflater vi = (LayoutInflater)EditAccountActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		                    // Rows come from accountlistrow, not from the layout id given to the
		                    // constructor.
		                    v = vi.inflate(R.layout.accountlistrow, null);
		                }
		                
		                Camera o = items.get(position);
		        		
		                if (o != null) 
		                {
		                	TextView tt = (TextView) v.findViewById(R.id.toptext);

		                	if (tt != null) 
		                	{
		                		tt.setText(o.Name);                            
		                	}
		                }
		                
		                int imageID = R.drawable.camera;
		        		
		                if(imageID!=0)
		                {
	                        ImageView iv = (ImageView) v.findViewById(R.id.icon);
	                        if(iv!=null)
	                        {
	                        	// The icon is set only when Strings.getB returns a bitmap for the
	                        	// drawable id; otherwise the row keeps whatever image the layout
	                        	// or the reused view already shows.
	                        	if (Strings.getB(imageID) != null)
	                        	{
									iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					      			iv.setAdjustViewBounds(true);
									iv.setImageBitmap(Strings.getB(imageID));
	                        	}
	                        }
		                }
		                
		                return v;
		        }
		    }

			@Override
			public boolean onContextItemSelected(MenuItem item)
			{
			    // position indexes the adapter, which PopulateCameras fills in the same order as
			    // SelectedController.Cameras.
			    final AdapterView.AdapterContextMenuInfo  menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			    
		        Camera C = (Camera)EditAccountActivity.this.CameraAdapter.getItem(menuInfo.position);

		        switch (item.getItemId()) 
			    {
			        case 0:
						// Passes the camera object itself, so EditCameraActivity changes it in
						// place.
						SelectedCamera = C;
						startActivity(aCamera);
			            return true;
			            
			        case 1:
			            // Removes the object from the controller, then rebuilds the displayed
			            // list.
			            SelectedController.Cameras.remove(C);
			            PopulateCameras();
			            return true;
			    }  
			    return super.onContextItemSelected(item);
			}		   

}
