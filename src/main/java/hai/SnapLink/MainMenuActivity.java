/*
 * Runs the app's main menu screen: it connects to the controller held in the shared
 * ControllerList, shows progress dialogs while connecting and loading, and then lists the feature
 * entries that open other screens. After a connect, ConnectionEvent asks for area 1. Each area
 * Properties reply in MessageReceived is stored and triggers a request based on that area's
 * number, until an EOD reply starts the system formats request. The SystemFormats reply stores the
 * formats, enables notifications and fills the menu, after an optional code check whose
 * ValidateCode reply decides between filling the menu and disconnecting. Alarms from the
 * controller become a status bar notification.
 */
package hai.SnapLink;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldarel.bitwiselib.TouchActivity;

import hai.SnapLink.Activities.AccessReaderActivity;
import hai.SnapLink.Activities.AccountsActivity;
import hai.SnapLink.Activities.AreasListActivity;
import hai.SnapLink.Activities.AudioZoneListActivity;
import hai.SnapLink.Activities.BitwisePagesListActivity;
import hai.SnapLink.Activities.ButtonActivity;
import hai.SnapLink.Activities.CameraListActivity;
import hai.SnapLink.Activities.ControlListActivity;
import hai.SnapLink.Activities.EventLogActivity;
import hai.SnapLink.Activities.RoomListActivity;
import hai.SnapLink.Activities.StatusListActivity;
import hai.SnapLink.Activities.TempsListActivity;
import hai.SnapLink.Activities.UserSettingsActivity;
import hai.SnapLink.Controller.AlarmEvent;
import hai.SnapLink.Controller.AlarmListener;
import hai.SnapLink.Controller.Connection.ConnectionListener;
import hai.SnapLink.Controller.Connection.OmniLink2Message;
import hai.SnapLink.Controller.Enums.enuAudioTypes;
import hai.SnapLink.Controller.Enums.enuDateFormat;
import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.Enums.enuOmniLink2ConnectionStatus;
import hai.SnapLink.Controller.Enums.enuOmniLink2MessageType;
import hai.SnapLink.Controller.Enums.enuTimeFormat;
import hai.SnapLink.Controller.MessageListener;
import hai.SnapLink.Controller.Messages.OL2MsgProperties;
import hai.SnapLink.Controller.Messages.OL2MsgRequestSystemFormats;
import hai.SnapLink.Controller.Messages.OL2MsgRequestValidateCode;
import hai.SnapLink.Controller.Messages.OL2MsgSystemFormats;
import hai.SnapLink.Controller.Messages.OL2MsgValidateCode;
import hai.SnapLink.Controller.Strings;

import java.util.ArrayList;

/**
 * Registers itself as connection, message and alarm listener on the current controller, so its
 * callbacks can run outside the UI thread; all view work from them is posted with runOnUiThread.
 */
public class MainMenuActivity extends ListActivity implements ConnectionListener, MessageListener, AlarmListener{	

	/**
	 * Holds only the most recently shown dialog, so HideProgressDialog can dismiss that one and no
	 * earlier one.
	 */
	private ProgressDialog ProgressDialog = null;

	/**
	 * Backing list of the adapter; it is replaced on every PopulateMainMenu call.
	 */
	private ArrayList<MainMenuItem> Items = null;
	private MenuAdapter Adapter;

	/**
	 * Static and copied from ApplicationClass in onCreate, so every method here reads the same
	 * controller set; CC is the controller the screen works with.
	 */
	public static Controllers ControllerList;

	/** Called when the activity is first created. */
	@Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainmenu);
	      
		// Screen off and screen on broadcasts go to ScreenSleepBR for as long as this registration
		// lasts.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON); 
		BroadcastReceiver mReceiver = new ScreenSleepBR();
		registerReceiver(mReceiver, filter);
		
	    // Strings.getS needs a context, and it is called from PopulateMainMenu and the dialogs
	    // below, so it is set before either can run.
	    hai.SnapLink.Controller.Strings.context=this;    	
	    ControllerList=ApplicationClass.ControllerList;
	    // With no controller or no live connection the screen starts a connect, which leads to the
	    // accounts screen when there is no controller; an already connected controller gets its
	    // menu right away.
	    if(ControllerList==null ||
	       ControllerList.CC==null ||
	       ControllerList.CC.Connection.getConnectionStatus()!=enuOmniLink2ConnectionStatus.Connected){
	    	ConnectRoutine();
	    }else{
	    	PopulateMainMenu();
	    }
	    setTitle();
	    
    }

    @Override
	public void onResume() {
    	super.onResume();

    	// Puts back the connection listener that onPause removes, so connection events reach this
    	// screen only while it is in front.
    	if(ControllerList!=null &&
	       ControllerList.CC!=null){
    		ControllerList.CC.Connection.AddConnectionListener(this);
    	}
	
    	// A controller that went offline while the screen was hidden is reconnected on return.
    	if(this.ControllerList!=null &&
    	   this.ControllerList.CC!=null && 
    	   this.ControllerList.CC.Connection.getConnectionStatus()==enuOmniLink2ConnectionStatus.Offline) {
    		ConnectRoutine();		
    	}
	
    	if(EListActivity.isApplicationBroughtToBackground(this)){
    		this.finish();
    	}        
    	setTitle();
                
    }
     
    
    @Override
    protected void onPause() {
    	super.onPause();
		
    	if(ControllerList!=null &&
		   ControllerList.CC!=null){
    		// Detaches listeners while paused; onResume adds this activity again.
    		ControllerList.CC.Connection.RemoveConnectionListener(null);
    	}
	    
    	// When the whole app is leaving the foreground, and not just this screen, the application
    	// is closed and the activity ends.
    	if(EListActivity.isApplicationBroughtToBackground(this))
        {
    		ApplicationClass app = ((ApplicationClass)this.getApplicationContext());
    		app.onClose();
        	this.finish();
        }	
    }
    
	
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean RetVal=false;
		// Only the first back press, not key repeats, closes the application and sends the task to
		// the back without finishing this activity; every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			 ApplicationClass app = ((ApplicationClass)this.getApplicationContext());
			 app.onClose();
			 this.moveTaskToBack(true);			
		} else {
			RetVal=super.onKeyDown(keyCode, event);
		}
		return RetVal;
	}
    
    
    
     
    /**
     * Builds the window title from the controller name, the current room and the connection state,
     * for example name Home and location Kitchen give "Snap-Link Home  <Kitchen>" when connected
     * and "Snap-Link Home (Disconnected)" otherwise.
     */
    private void setTitle(){
		if(ControllerList!=null && ControllerList.CC!=null){
			String RoomName="";
	        if(ControllerList.CC.CurrentLocation!=null){
	        	RoomName="<" + ControllerList.CC.CurrentLocation.Name + ">";
	        }
	        
			
	        if(ControllerList.CC.Connection.getConnectionStatus()==enuOmniLink2ConnectionStatus.Connected){
	        	this.setTitle("Snap-Link " + ControllerList.CC.Name + "  " + RoomName);
	        }else{
	        	this.setTitle("Snap-Link " + ControllerList.CC.Name + " (Disconnected)");
	        }
		}else{
			this.setTitle("Snap-Link");
		}
    }
    
    
    /**
     * Each call makes a new dialog and overwrites the field, so callers hide the previous dialog
     * first, as ConnectionEvent does before showing the retrieving message; nothing is shown while
     * the activity is finishing.
     */
    private void ShowProgressDialog(String title, String message){
		if(!isFinishing()){
			ProgressDialog = new ProgressDialog(this);
        	ProgressDialog.setTitle(title);
        	ProgressDialog.setMessage(message);
        	// Cancel drops the connection attempt and sends the user to the accounts screen to
        	// choose again.
        	ProgressDialog.setButton(Strings.getS(R.string.Cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ControllerList.CC.disconnect();
	    			ControllerList.CC.Connection.RemoveConnectionListener(null);             	
	    			Intent iA;
	    			iA = new Intent(MainMenuActivity.this, AccountsActivity.class);
					MainMenuActivity.this.startActivityForResult(iA,0);				
				}				        		
        	});
        	ProgressDialog.show();
		}      
    }
  
	/**
	 * Does nothing when no dialog was made or it is already gone, so it can be called for any
	 * connection status.
	 */
	private void HideProgressDialog(){
		if(!isFinishing()){
			if(ProgressDialog!=null){if(ProgressDialog.isShowing()){ProgressDialog.dismiss();}}
		}
	}
    
    
    
    
    /**
     * Rebuilds the whole menu from the controller's current data each time; the entries are added
     * in the order they appear on screen.
     */
    private void PopulateMainMenu(){
    	Items = new ArrayList<MainMenuItem>();
        
    	// Clearing the old adapter first keeps its list from holding stale rows once the new
    	// adapter takes over the view.
    	if (Adapter!=null){Adapter.clear();}   
    	Adapter = new MenuAdapter(this, R.layout.mainmenurow, Items);
   		this.setListAdapter(Adapter);
        
        Adapter.clear();
        Adapter.add(new MainMenuItem(Strings.getS(R.string.Status),R.drawable.house_a));
        Adapter.add(new MainMenuItem(Strings.getS(R.string.Control),R.drawable.lightbulb_on));
        // A Lumina controller gets a Mode entry in place of Security; onListItemClick sends both
        // to the same areas screen.
        if(ControllerList.CC.IsLumina){
            Adapter.add(new MainMenuItem(Strings.getS(R.string.Mode),R.drawable.modes75));
        }else{        
        	Adapter.add(new MainMenuItem(Strings.getS(R.string.Security),R.drawable.shield));
        }
        Adapter.add(new MainMenuItem(Strings.getS(R.string.Buttons),R.drawable.buttons));
        Adapter.add(new MainMenuItem(Strings.getS(R.string.Temps),R.drawable.omnistat));
        // Optional entries appear only when the controller has matching content: bitwise pages,
        // cameras, a valid audio type, named user settings or named access readers.
        if(ControllerList.CC.BitwisePages!=null && ControllerList.CC.BitwisePages.size()>0){
        	Adapter.add(new MainMenuItem(Strings.getS(R.string.RemoteControl),R.drawable.remote));
        }
        if(ControllerList.CC.Cameras.size()>0) {
        	Adapter.add(new MainMenuItem(Strings.getS(R.string.Cameras),R.drawable.camera));
        }        
        if(ControllerList.CC.AudioType!=enuAudioTypes.Invalid){
        	Adapter.add(new MainMenuItem(Strings.getS(R.string.Audio),R.drawable.receiver));
        }
        Adapter.add(new MainMenuItem(Strings.getS(R.string.Events),R.drawable.events));
        if(ControllerList.CC.UserSettings.namedCount()>0){    	
        	Adapter.add(new MainMenuItem(Strings.getS(R.string.UserSettings), R.drawable.usersettings));
        }
        if(ControllerList.CC.AccessReaders.namedCount()>0) {        	
        	Adapter.add(new MainMenuItem(Strings.getS(R.string.Access), R.drawable.door));
        }
        Adapter.notifyDataSetChanged();  
    }
    
    
    /**
     * Empties the list while offline, so no entry can open a screen that needs the connection.
     */
    private void HideMainMenu(){
    	if (Adapter!=null){Adapter.clear(); Adapter.notifyDataSetChanged();}    	
 
    }
    
    
   
    /**
     * Entries are told apart by their displayed label, so these comparisons must use the same
     * string resources that PopulateMainMenu uses to label the items.
     */
    @Override public void onListItemClick(ListView l, View v, int position, long id) {
	    //get selected items
    	MainMenuItem Item = (MainMenuItem) l.getItemAtPosition(position);
	    if(Item.getName().equals(Strings.getS(R.string.Security))){
		    Intent I = new Intent(MainMenuActivity.this, AreasListActivity.class);
		    MainMenuActivity.this
				.startActivityForResult(I,0);
	    }else if(Item.getName().equals(Strings.getS(R.string.Mode))){
		    Intent I = new Intent(MainMenuActivity.this, AreasListActivity.class);
		    MainMenuActivity.this
				.startActivityForResult(I,0);
	    }else if(Item.getName().equals(Strings.getS(R.string.Control))){
			Intent I = new Intent(MainMenuActivity.this, ControlListActivity.class);
		    MainMenuActivity.this
				.startActivityForResult(I,0);
	    }else if(Item.getName().equals(Strings.getS(R.string.RemoteControl))){
	    	// Zero pages does nothing here; PopulateMainMenu adds this entry only when at least
	    	// one page exists.
	    	int bs=ControllerList.CC.BitwisePages.size();
	    	// One page opens in the touch panel at once; two or more open the page list.
	    	switch(bs){
	    	case 0:
	    		break;
	    	case 1:
	    		// The touch panel receives the page name in the SNAPLINK_GUI_PAGE extra, here the
	    		// name of the only page.
	    		startActivity(new Intent(MainMenuActivity.this, TouchActivity.class)
	    				.putExtra("SNAPLINK_GUI_PAGE", ControllerList.CC.BitwisePages.get(0).Name));
    			break;
	    	default:
				Intent Il = new Intent(MainMenuActivity.this, BitwisePagesListActivity.class);
			    MainMenuActivity.this
					.startActivityForResult(Il,0);
	    		break;
	    	}
	    }else if(Item.getName().equals(Strings.getS(R.string.Cameras))){
	    	Intent I = new Intent(MainMenuActivity.this, CameraListActivity.class);
		    MainMenuActivity.this
				.startActivityForResult(I,0);  
	    }else if(Item.getName().equals(Strings.getS(R.string.Buttons))){
	    	Intent I = new Intent(MainMenuActivity.this, ButtonActivity.class);
		    MainMenuActivity.this
				.startActivityForResult(I,0);        	
	    }else if(Item.getName().equals(Strings.getS(R.string.Temps))){
	    	Intent I = new Intent(MainMenuActivity.this, TempsListActivity.class);
		    MainMenuActivity.this
				.startActivityForResult(I,0);        	
	    }else if(Item.getName().equals(Strings.getS(R.string.Audio))){
	    	Intent I = new Intent(MainMenuActivity.this, AudioZoneListActivity.class);
		    MainMenuActivity.this
				.startActivityForResult(I,0);		    	
	    }else if(Item.getName().equals(Strings.getS(R.string.UserSettings))){
	    	Intent I = new Intent(MainMenuActivity.this, UserSettingsActivity.class);
		    MainMenuActivity.this
				.startActivityForResult(I,0);        	
	    }else if(Item.getName().equals(Strings.getS(R.string.Status))){
	    	Intent I = new Intent(MainMenuActivity.this, StatusListActivity.class);
		    MainMenuActivity.this
				.startActivityForResult(I,0);        	
	    }else if(Item.getName().equals(Strings.getS(R.string.Events))){
	    	Intent I = new Intent(MainMenuActivity.this, EventLogActivity.class);
		    MainMenuActivity.this
				.startActivityForResult(I,0);        	
	    }else if(Item.getName().equals(Strings.getS(R.string.Access))){
	    	Intent I = new Intent(MainMenuActivity.this, AccessReaderActivity.class);
		    MainMenuActivity.this
				.startActivityForResult(I,0);        	
	    }
	    
    }    
	
    
    @Override public boolean onCreateOptionsMenu(Menu menu1) {
    	 MenuInflater inflater = new MenuInflater(this);
    	 inflater.inflate(R.menu.menu, menu1);
    	 // The menu resource is shared with the touch panel: this screen shows Disconnect, and Rooms
    	 // once onPrepareOptionsMenu finds locations.
    	 for (int i = 0; i < menu1.size(); i++)
    		 menu1.getItem(i).setVisible(menu1.getItem(i).getItemId() == R.id.disconnect);
    	 return true;
    }
    
    
    /**
     * With no controller, or while offline, items keep the state they have, at first Disconnect
     * disabled and Rooms hidden. Rooms is shown only when the controller has at least one location.
     */
    @Override public boolean onPrepareOptionsMenu(Menu menu)
    {
    	// Works only on a controller that is not offline; Disconnect is enabled then.
    	if(ControllerList!=null && ControllerList.CC!=null &&
	       (ControllerList.CC.Connection.isOffLine()==false))
    	{
	    	menu.findItem(R.id.disconnect).setEnabled(true);
	    	// With a null Locations list Rooms keeps its previous visibility.
	    	if(ControllerList.CC.Locations!=null){
		    	if(ControllerList.CC.Locations.size()>0){
			    	menu.findItem(R.id.rooms).setVisible(true);	    		
		    	}else{
			    	menu.findItem(R.id.rooms).setVisible(false);
		    	}
	    	}

    	}
    	return true;
    }
    
    
    /**
     * Shows the connecting dialog before connect() is called, and adds the alarm and connection
     * listeners first, so the first status events after connect() already reach ConnectionEvent,
     * which replaces or hides this dialog.
     */
    public void ConnectRoutine(){
    	
    	if(ControllerList!=null && ControllerList.CC!=null){	
			ShowProgressDialog(Strings.getS(R.string.PleaseWait),Strings.getS(R.string.Connecting));
    		ControllerList.CC.addAlarmListener(this);
	    	ControllerList.CC.Connection.AddConnectionListener(this);	    	
	    	ControllerList.CC.connect();		
        }else{
    		// With no controller there is nothing to connect, so the user goes to the accounts
    		// screen.
    		Intent iA = new Intent(MainMenuActivity.this, AccountsActivity.class);
	        MainMenuActivity.this.startActivityForResult(iA,0);
    	}
    	
    }
    
    
    
        
    @Override public boolean onOptionsItemSelected(MenuItem item) {
    	boolean RetVal=false;
        switch (item.getItemId()) {
        	case R.id.disconnect:
    	        // Disconnect ends the session, detaches listeners and returns the user to the
    	        // accounts screen; only this case reports the item as handled.
    	        ControllerList.CC.disconnect();
    			ControllerList.CC.Connection.RemoveConnectionListener(null);             	
    			Intent iA;
    			iA = new Intent(MainMenuActivity.this, AccountsActivity.class);
    			MainMenuActivity.this.startActivityForResult(iA,0);
    			RetVal=true;
    			break;
        	case R.id.rooms:
    			Intent I = new Intent(MainMenuActivity.this, RoomListActivity.class);
			    MainMenuActivity.this.startActivityForResult(I,0);    			
        }
        return RetVal;
    	
    }
    
    
    
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {      
   }
    
    
    /**
     * Digits typed in the code dialog, read by ValidateCode; set to null when the dialog is
     * cancelled.
     */
    protected String Code;


    
    /**
     * Returns true only when the controller already holds a stored code above zero. Otherwise it
     * shows the entry dialog and returns false at once, so the caller does not fill the menu; the
     * menu is then filled later by the ValidateCode reply in MessageReceived, or the connection is
     * dropped.
     */
    private Boolean getCode(){
    	Boolean RetVal=false;
    
    	//a stored code skips the prompt
    	if(ControllerList.CC.Code>0){RetVal=true;}else{
    	
	    	//make the code box
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(Strings.getS(R.string.EnterCode));	
			// Input is limited to digit keys, drawn masked, and capped at four characters by the
			// length filter below.
			DigitsKeyListener MyDigitKeyListener = new DigitsKeyListener(true, true);
			final EditText input = new EditText(this);
			input.setKeyListener(MyDigitKeyListener);
			input.setTransformationMethod(PasswordTransformationMethod.getInstance());
			InputFilter[] FilterArray=new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(4);
			input.setFilters(FilterArray);
			alert.setView(input);
			alert.setPositiveButton(Strings.getS(R.string.Ok), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton) {
					Code=input.getText().toString();
					// Only a full four-digit entry is sent; a shorter one closes the dialog and
					// nothing is sent.
					if(Code.length()==4){
		    				ValidateCode();
		    				// The authenticating dialog is closed again by the ValidateCode reply
		    				// handler.
		    				ShowProgressDialog(Strings.getS(R.string.PleaseWait),Strings.getS(R.string.Authenticating));
					}
				}
			});
			alert.setNegativeButton(Strings.getS(R.string.Cancel), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					Code=null;
					ControllerList.CC.disconnect();
					
				}
			});
			alert.show();
    	}
    	return RetVal;
    }
    
   
  
    /**
     * Sends the entered code for area 0, one digit per byte; each character is read with radix 16,
     * so '7' becomes 7. Code must already hold four characters, which the OK handler in getCode
     * checks.
     */
    private void ValidateCode(){
		OL2MsgRequestValidateCode msg=new OL2MsgRequestValidateCode(ControllerList.CC.Connection);
		msg.setArea((byte)0);
		msg.setDigit1((byte)Character.digit(Code.charAt(0), 16));
		msg.setDigit2((byte)Character.digit(Code.charAt(1), 16));
		msg.setDigit3((byte)Character.digit(Code.charAt(2), 16));
		msg.setDigit4((byte)Character.digit(Code.charAt(3), 16));	
		// The request goes out only on a live connection; replies come back to MessageReceived as
		// this activity is the listener.
		if(ControllerList.CC.Connection.getConnectionStatus()==enuOmniLink2ConnectionStatus.Connected){
			ControllerList.CC.Connection.Send(msg,this);
		}
    } 

    
    
    
    
    
    /**
     * Posts a status bar notification whose text comes from the alarming area's status.
     */
    @Override public void alarmReceived(AlarmEvent event){
    	String ns = Context.NOTIFICATION_SERVICE;
    	// A fixed ID means each new alarm replaces the previous notification and does not stack.
    	int NOTIFICATION_ID=1234;
    	int icon = R.drawable.area_armed;        // icon from resources
    	CharSequence tickerText = "Alarm";              // ticker-text
    	long when = System.currentTimeMillis();         // notification time
    	Context context = this;                         // activity Context
    	CharSequence contentTitle = "HAI Snap-Link";  // expanded message title
    	String message=Strings.getAreaAlarmText(event.area().Status);
    	CharSequence contentText = message;  // expanded message text

    	Intent notificationIntent = new Intent(this, MainMenuActivity.class);
    	// Tapping the notification brings this menu screen back; FLAG_IMMUTABLE keeps the wrapped
    	// intent from being altered by the receiver.
    	PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

    	NotificationManager mNotificationManager = (NotificationManager)getSystemService(ns);    	
    	Notification note = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(when)
    			.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
    	
    	mNotificationManager.notify(NOTIFICATION_ID, note);        	
    }
    
    
    

	/**
	 * The Status argument is not used; the posted code reads the connection status when it runs,
	 * so it reflects the state at that moment.
	 */
	@Override public void ConnectionEvent(final enuOmniLink2ConnectionStatus Status){    	
	    runOnUiThread(new Runnable() {
			@Override public void run() {
				setTitle();
				// Offline hides both the dialog and the menu; Connected swaps the connecting
				// dialog for the retrieving one; the three failure states only hide the dialog.
				if(ControllerList.CC.Connection.getConnectionStatus()==enuOmniLink2ConnectionStatus.Offline){
			    	HideProgressDialog();
			    	HideMainMenu();
			    }else if(ControllerList.CC.Connection.getConnectionStatus()==enuOmniLink2ConnectionStatus.Connected){
			    	HideProgressDialog();
			    	ShowProgressDialog(Strings.getS(R.string.PleaseWait),Strings.getS(R.string.Retrieving));
			    }else if(ControllerList.CC.Connection.getConnectionStatus()==enuOmniLink2ConnectionStatus.ControllerRefused){
			    	HideProgressDialog();
			    }else if(ControllerList.CC.Connection.getConnectionStatus()==enuOmniLink2ConnectionStatus.UnknownError){
			    	HideProgressDialog();
			    }else if(ControllerList.CC.Connection.getConnectionStatus()==enuOmniLink2ConnectionStatus.UnknownHost){
			    	HideProgressDialog();
			    }
			}
	    });
	    
		// Runs on the calling thread, possibly before the posted UI work above; asking for area 1
		// starts the property exchange handled in MessageReceived.
		if(ControllerList.CC.Connection.getConnectionStatus()==enuOmniLink2ConnectionStatus.Connected){
			ControllerList.CC.Connection.RequestProperty((MessageListener)this,enuObjectType.Area, (short)1,(byte)0,(byte)0);
		}
	}
    
    
	
	     
	@Override
	public void MessageReceived(OmniLink2Message MSG,byte[] data) {
	   // Properties replies for areas are stored in the controller, and each one triggers the next
	   // request based on the returned area number; replies for other object types are ignored.
	   if(MSG.getMessageType()==enuOmniLink2MessageType.Properties){

 		   OL2MsgProperties pMSG=new OL2MsgProperties(data);
 		   if(pMSG.getObjectType()==enuObjectType.Area){
 			   ControllerList.CC.ProcessPropertyMessage(pMSG);
 			   ControllerList.CC.Connection.RequestProperty(this,enuObjectType.Area,pMSG.getObjectNumber(),(byte)1,(byte)1);
 		   }
			
 	   }else if(MSG.getMessageType()==enuOmniLink2MessageType.EOD){
 		  OL2MsgRequestSystemFormats rfMsg=new OL2MsgRequestSystemFormats(ControllerList.CC.Connection);
 		  ControllerList.CC.Connection.Send(rfMsg,this);
			
 	   }else if(MSG.getMessageType()==enuOmniLink2MessageType.SystemFormats){
         // Temperature, date and time formats are stored on the controller before the menu is
         // shown, so the screens opened from it can use them.
         OL2MsgSystemFormats fMSG=new OL2MsgSystemFormats(data);
  	  	 ControllerList.CC.TempFormat=fMSG.getTemp();
  	  	 ControllerList.CC.DateFormat=enuDateFormat.lookup(fMSG.getDate());
  	  	 ControllerList.CC.TimeFormat=enuTimeFormat.lookup(fMSG.Time());

  	  	 runOnUiThread(new Runnable() {
  			public void run() {
  		    	HideProgressDialog();
  		    	ControllerList.CC.enableNotifications();

  		    	// When the controller requires a code at start, the menu waits for getCode: a
  		    	// stored code fills it now, while a typed code fills it only after a successful
  		    	// ValidateCode reply.
  		    	if(ControllerList.CC.RequireCodeOnStart){
  			    	if(getCode()) PopulateMainMenu();
  		    	}else{
  		    		PopulateMainMenu();
  		    	}
  			}
  		 });
 		   
 	   }else if(MSG.getMessageType()==enuOmniLink2MessageType.ValidateCode){
         OL2MsgValidateCode msg=new OL2MsgValidateCode(ControllerList.CC.Connection,data);
         // Authority level 0 means the code was rejected, so the connection is dropped; any other
         // level fills the menu.
         if(msg.getAuthorityLevel()==0){
         	 runOnUiThread(new Runnable() {
         		public void run() {
        	    	HideProgressDialog();
         			ControllerList.CC.disconnect();
         		}
        	 });
         }else{
        	 runOnUiThread(new Runnable() {
          		public void run() {
         	    	HideProgressDialog();
         			PopulateMainMenu();
         		}
         	 });
         }
     }
 }

        
 
    /**
     * Row adapter for the menu; items is the same list passed to the ArrayAdapter constructor,
     * which ArrayAdapter uses as its backing list, so add and clear change what getView reads.
     */
    private class MenuAdapter extends ArrayAdapter<MainMenuItem> {
            private ArrayList<MainMenuItem> items;

            public MenuAdapter(Context context, int textViewResourceId, ArrayList<MainMenuItem> items) {
                    super(context, textViewResourceId, items);
                    this.items = items;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                    // Reuses a recycled row when the list offers one and inflates a new row only
                    // when it does not.
                    View v = convertView;
                    if (v == null) {
                        LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        v = vi.inflate(R.layout.mainmenurow, parent, false);
                    }
                    
                    MainMenuItem o = items.get(position);
                    if (o != null) {
                            TextView tt = (TextView) v.findViewById(R.id.toptext);
                            if (tt != null){
                            	tt.setTextColor(Color.WHITE);
                            	tt.setText(o.getName());
                            }
                            
                            TextView ts = (TextView) v.findViewById(R.id.TextStatus);
                            if (ts != null){
                            	ts.setTextColor(Color.WHITE);
                            	// The status text is always cleared, since menu rows have no
                            	// status and a recycled row could still show old text.
                            	ts.setText("");
                            }
                            
                            ImageView iv = (ImageView) v.findViewById(R.id.icon);
                                // Rows whose item has no bitmap keep whatever image the layout or
                                // a recycled row already shows.
                                if (iv != null && o.getImage()!=null) {
                                	iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                	iv.setAdjustViewBounds(true);
                                	iv.setImageBitmap(o.getImage());
                                }
                        
                    }
                    return v;
            }
    }
        	
}
