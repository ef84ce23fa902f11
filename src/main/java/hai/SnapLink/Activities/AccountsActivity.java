/*
 * Lets the user pick, add, edit or remove a controller account. Rows come from
 * ApplicationClass.ControllerList, rebuilt by PopulateAccounts on every resume and after a
 * successful edit. Tapping a row makes that controller current, stores its name as
 * "DefaultAccount" in the "settings" preferences and closes the screen. The Add button and the
 * Edit menu item both open EditAccountActivity, with SelectedAccount set to null or to the chosen
 * account. A RESULT_OK from that screen saves the list and reloads the rows.
 */
package hai.SnapLink.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import hai.SnapLink.ApplicationClass;
import hai.SnapLink.Controller.Controller;
import hai.SnapLink.Controller.Strings;
import hai.SnapLink.MainMenuActivity;
import hai.SnapLink.R;

import java.util.ArrayList;

public class AccountsActivity extends Activity
{	
	/**
	 * Shares its name with the inner adapter class but holds the instance bound to the list view.
	 */
	public ArrayAdapter<Controller> AccountAdapter;
	private Intent editAccountIntent = null;
	/**
	 * Set before EditAccountActivity starts: null from the Add button, the chosen account from
	 * Edit; a row tap also sets it.
	 */
	public static Controller SelectedAccount = null;
	public ArrayList<Controller> AccountItems;
	
	private class AccountAdapter extends ArrayAdapter<Controller>
    {
    	private ArrayList<Controller> items;
    	         
    	public AccountAdapter(Context context, int textViewResourceId,
				ArrayList<Controller> items)
    	{
    		super(context, textViewResourceId, items);                
    		this.items = items;
    	}
    	
    	@Override
		public View getView(int position, View convertView, ViewGroup parent) 
    	{
    		// A recycled row view is reused when offered, and a new one is inflated only when none
    		// is given.
    		View v = convertView;
    		if (v == null)
    		{
    			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
    			v = inflater.inflate(R.layout.accountlistrow, null);
    		}
    		
    		// items is the same list the adapter was built on, so position indexes what clear/add
    		// in PopulateAccounts left there.
    		Controller controller = items.get(position);
    		if (controller != null) 
    		{
    			 TextView topText = (TextView) v.findViewById(R.id.toptext);
        		 // Only the controller's Name is shown; a layout without toptext simply gets no
        		 // text.
        		 if (topText != null) topText.setText(controller.Name);
    		}
    		return v;
    	}
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accounts);
        AccountItems = new ArrayList<Controller>();
        editAccountIntent = new Intent(this, EditAccountActivity.class);
        AccountAdapter = new AccountAdapter(this, R.layout.accountlistrow, AccountItems); 
        ListView list = (ListView) findViewById(R.id.ListViewAccounts);
        list.setAdapter(AccountAdapter);
        list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				// Menu item ids 0 and 1 must match the Edit and Remove cases in
				// onContextItemSelected.
				menu.add(0, 0, 0, Strings.getS(R.string.ContextMenuEdit));
				menu.add(0, 1, 0, Strings.getS(R.string.ContextMenuRemove));
			}});
        list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SelectedAccount = (Controller)parent.getItemAtPosition(position);
				ApplicationClass.ControllerList.setCurrent(SelectedAccount);
				// Mode 0 is the private preferences mode; commit writes the default account name
				// synchronously before the screen closes.
				SharedPreferences settings = getSharedPreferences("settings", 0);
			    SharedPreferences.Editor editor = settings.edit();
			    editor.putString("DefaultAccount", SelectedAccount.Name);
			    editor.commit();
			    
			    // Finish the activity and return
			    finish();
			}});
        Button btnOk = (Button) findViewById(R.id.ButtonAddAccount);
        btnOk.setOnClickListener( new Button.OnClickListener()
        {
        	public void onClick(View arg0) 
			{
        		SelectedAccount = null;
        		// Request code 1 is not checked in onActivityResult, which reacts to any
        		// RESULT_OK.
        		startActivityForResult(editAccountIntent, 1);
			}
        });
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  
	{
		boolean Result = true;
	    // Only the first Back press, not a key repeat, sends the whole task to the background
	    // instead of finishing this screen; other keys go to the default handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) 
	    {
	    	moveTaskToBack(true);
	    }
	    else
	    {
			Result = super.onKeyDown(keyCode, event);
	    }	
	    return Result;
	}     
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
        	// The list is saved before the rows are rebuilt so stored and shown accounts agree.
        	ApplicationClass.ControllerList.Save(getApplicationContext());
        	PopulateAccounts();
        }
    }
    
    @Override
    public void onPause() 
    {
        super.onPause();
    }
    
    @Override
	public void onResume()
	{
        super.onResume();
        // If the package lookup fails the version stays empty and the title reads "Snap-Link V".
        String version = "";
    	try 
    	{
    		version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    	}
    	catch (PackageManager.NameNotFoundException e) 
    	{
    	}
    	setTitle(String.format("%s V%s", "Snap-Link", version));
        PopulateAccounts();
	}
    
    public void PopulateAccounts()
    {
        // The rows are cleared and re-added in ControllerList order each time, so the list never
        // keeps stale rows.
        AccountAdapter.clear();
        for (int i=0;i<ApplicationClass.ControllerList.size();i++)
        {
        	AccountAdapter.add(ApplicationClass.ControllerList.get(i));
        }
        AccountAdapter.notifyDataSetChanged();
    }

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean Result = true;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// info.position is the long-pressed row, read from the adapter before the menu choice is
		// acted on.
		Controller acct = (Controller)AccountAdapter.getItem(info.position);
    	switch (item.getItemId()) {
    	   case 0: // Edit
    		   SelectedAccount = acct;
    			startActivityForResult(editAccountIntent, 1);
    		 break;
    	   case 1: // Remove
    		   // The account is removed from ApplicationClass.ControllerList and the list saved;
    		   // PopulateAccounts then rebuilds the rows from it.
    		   ApplicationClass.ControllerList.remove(acct);
    		   ApplicationClass.ControllerList.Save(getApplicationContext());
    		   PopulateAccounts();
    	     	break;
    	   default: 
    		   Result = super.onContextItemSelected(item); 
	    	   break;
    	}
    	return Result;
	}
}
