/*
 * Shows one area's security or mode status and sends arm, mode and disarm commands for it. The
 * area comes from AreasListActivity.SelectedItem. Each mode button stores its command in
 * AreaCommand, and CommandArea then sends it with a user code. On Lumina controllers the buttons
 * are relabelled, the emergency buttons hidden, and code 255 is sent without prompting. Otherwise
 * the stored controller code is used, or the user types four digits that the controller validates.
 * The ValidateCode reply in MessageReceived sends the pending command with the returned code
 * number. ObjectReceived refreshes the status text.
 */
package hai.SnapLink.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import hai.SnapLink.Controller.Area;
import hai.SnapLink.Controller.Connection.OmniLink2Message;
import hai.SnapLink.Controller.Controller;
import hai.SnapLink.Controller.Enums.enuCommand;
import hai.SnapLink.Controller.Enums.enuOmniLink2ConnectionStatus;
import hai.SnapLink.Controller.Enums.enuOmniLink2MessageType;
import hai.SnapLink.Controller.HAIObject;
import hai.SnapLink.Controller.MessageListener;
import hai.SnapLink.Controller.Messages.OL2MsgRequestValidateCode;
import hai.SnapLink.Controller.Messages.OL2MsgValidateCode;
import hai.SnapLink.Controller.ObjectListener;
import hai.SnapLink.Controller.Strings;
import hai.SnapLink.MainMenuActivity;
import hai.SnapLink.R;

public class AreaDetailsActivity extends Activity implements MessageListener, ObjectListener 
{
	Intent cIntent;
    public Area area;
    public static HAIObject SelectedItem;
	public Vibrator vibe;
	public Controller C;
	private ProgressDialog ProgressDialog = null; 
	private String Code = null;
	/**
	 * Holds the pending command between a button press and an asynchronous code validation reply;
	 * it returns to AllOff after each send.
	 */
	private enuCommand AreaCommand = enuCommand.AllOff;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.security_page);    	
    	C = MainMenuActivity.ControllerList.CC;
    	cIntent = new Intent(this, ZoneListActivity.class);
        // The area must have been chosen in AreasListActivity before this screen starts; the cast
        // assumes it is an Area.
        area = (Area)AreasListActivity.SelectedItem;
        
        if (C.IsLumina)
        {
        	Button Aux = (Button) findViewById(R.id.btnAux);
        	Button Fire = (Button) findViewById(R.id.btnFire);
        	Button Police = (Button) findViewById(R.id.btnPolice);
        	// Visibility 4 is View.INVISIBLE, so the buttons vanish but keep their space in the
        	// layout.
        	Aux.setVisibility(4);
        	Fire.setVisibility(4);
        	Police.setVisibility(4);
        	
	        Button awayBtn = (Button) findViewById(R.id.btnAway);
			Button vacayBtn = (Button) findViewById(R.id.btnVacay);
			Button nightBtn = (Button) findViewById(R.id.btnNight);
			Button nightDelayBtn = (Button) findViewById(R.id.btnNightDelay);
			Button dayBtn = (Button) findViewById(R.id.btnDay);
			Button dayInstantBtn = (Button) findViewById(R.id.btnDayInstant);
			
			Button disarmBtn = (Button) findViewById(R.id.btnDisarm);
			
			nightBtn.setText(Strings.getS(R.string.Sleep));
			nightDelayBtn.setText(Strings.getS(R.string.Special));
			dayBtn.setText(Strings.getS(R.string.Home));
			dayInstantBtn.setText(Strings.getS(R.string.Party));
			disarmBtn.setText(Strings.getS(R.string.Off));
			this.setTitle(Strings.getS(R.string.Mode));
        }
        else
        {
        	setTitle(Strings.getS(R.string.Security));
        }
        refreshData();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
        // Registering on each resume routes controller messages and object updates to this screen.
        C.setListener(this);
	}

	/**
	 * Returns true only when the controller already holds a code above zero. Otherwise it shows
	 * the prompt and returns false, so the caller sends nothing now; sending happens later, after
	 * the controller validates the typed code.
	 */
	private Boolean getCode()
	{
		Boolean Result = false;
		if (C.Code > 0)
		{
			Result = true;
		}
		else
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this); 
		 	alert.setTitle(Strings.getS(R.string.EnterCode));
	       	final EditText input = new EditText(this);  
	        input.setInputType(InputType.TYPE_CLASS_NUMBER); 
	        int maxLength = 4;
	        input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
	        alert.setView(input);
	        
            input.setFocusable(true);
	        
	        alert.setPositiveButton(Strings.getS(R.string.Ok),
	    			new DialogInterface.OnClickListener() 
	    			{   
	    			    public void onClick(DialogInterface dialog, int whichButton) 
	    			    {
	    			    	Code = input.getText().toString();
	    			    	// A code needs all four digits
	    			    	if (Code.length() == 4)
	    			    	{
	    			    		// The progress dialog is hidden when a ValidateCode reply arrives,
	    			    		// the request cannot be sent, or the prompt is cancelled.
	    			    		ShowProgressDialog("Arming...", "Arming...");
	    			    		ValidateCode();
	    			    	}
	    			    }
	    			});
	
	    	alert.setNegativeButton(Strings.getS(R.string.Cancel),
	    			new DialogInterface.OnClickListener() 
	    			{   
	    			    public void onClick(DialogInterface dialog, int whichButton) 
	    			    {
	    			    	Code = null;
	    			    	HideProgressDialog();
	    			    }
	    			});
	    	
	    	AlertDialog dlg = alert.create();
	    	// Forces the soft keyboard open so the numeric field can be typed into at once.
	    	dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	    	dlg.show();
		}
		return Result;
	}
	
	//Code Validation
    private void ValidateCode()
    {
		OL2MsgRequestValidateCode msg = new OL2MsgRequestValidateCode(C.Connection);
		msg.setArea(area.Number);
		// For '0' to '9', radix 16 gives the same value as radix 10, so "1234" sends digits 1, 2,
		// 3, 4.
		msg.setDigit1( (byte)(Character.digit(Code.charAt(0), 16)));
		msg.setDigit2( (byte)(Character.digit(Code.charAt(1), 16)));
		msg.setDigit3( (byte)(Character.digit(Code.charAt(2), 16)));
		msg.setDigit4( (byte)(Character.digit(Code.charAt(3), 16)));
        // The request is sent only while connected, and a reply comes back through
        // MessageReceived. Offline, the wait ends at once.
        if (C.Connection.getConnectionStatus() == enuOmniLink2ConnectionStatus.Connected)
        {
        	// Passing this as the listener makes the reply arrive in MessageReceived.
        	C.Connection.Send(msg, this);
        }
        else
        {
        	HideProgressDialog();
        }
    }
      
	@Override
	public void MessageReceived(OmniLink2Message message, byte[] data)
	{
		if (message.getMessageType() == enuOmniLink2MessageType.ValidateCode)
		{
			// The dialog is dismissed on the UI thread, wherever this callback runs.
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					HideProgressDialog();
				}});
			OL2MsgValidateCode msg = new OL2MsgValidateCode(C.Connection, data);
			// With authority level zero nothing is sent and AreaCommand keeps its pending value.
			if (msg.getAuthorityLevel() != (byte)0)
			{
				// The code number from the controller's reply is used, not the typed digits.
				CommandArea(msg.getCodeNumber());
			}
		}
	}
	
	//Arm Mode Command
	private void CommandArea(int Code)
	{
    	// The cast keeps the low byte: 255 becomes byte -1, the 0xFF bit pattern.
    	C.Connection.Command(this, AreaCommand, (byte)Code, (byte)area.Number);
    	// After the reset, a later validation reply with no new button press would send AllOff.
    	AreaCommand = enuCommand.AllOff;
	}
	
	private void ShowProgressDialog(String title, String message) 
	{
		// The final true makes the progress dialog indeterminate; its handle is kept for
		// HideProgressDialog.
		ProgressDialog = android.app.ProgressDialog.show(this, title, message, true);
	}

	private void HideProgressDialog() 
	{
		// The null check lets this run when no dialog is showing, which happens after cancel or
		// when offline.
		if (ProgressDialog != null) 
		{
			ProgressDialog.dismiss();
			ProgressDialog = null;
		}
	}
	
	public void awayBtnPressed(View v)
    {	
		AreaCommand = enuCommand.SecurityAway_Away;
		// Non-Lumina sends at once only with a stored code, else waits for validation; Lumina
		// sends with code 255 right away. The other mode buttons follow this pattern.
		if (!C.IsLumina) { if (getCode()) CommandArea(C.Code); }
		else CommandArea(255);
    }

	public void vacayBtnPressed(View v)
    {
		AreaCommand = enuCommand.SecurityVacation_Vacation;
		if (!C.IsLumina) { if (getCode()) CommandArea(C.Code); }
		else CommandArea(255);
    }

	public void nightBtnPressed(View v)
    {
		AreaCommand = enuCommand.SecurityNight_Sleep;
		if (!C.IsLumina) { if (getCode()) CommandArea(C.Code); }
		else CommandArea(255);
    }

	public void nightDelayBtnPressed(View v)
    {
		AreaCommand = enuCommand.SecurityNightDelay_Special;
		if (!C.IsLumina) { if (getCode()) CommandArea(C.Code); }
		else CommandArea(255);
    }

	public void dayBtnPressed(View v)
    {
		AreaCommand = enuCommand.SecurityDay_Home;
		if (!C.IsLumina) { if (getCode()) CommandArea(C.Code); }
		else CommandArea(255);
    }

	public void dayInstantBtnPressed(View v)
    {
		AreaCommand = enuCommand.SecurityDayInst_Party;
		if (!C.IsLumina) { if (getCode()) CommandArea(C.Code); }
		else CommandArea(255);
    }


	public void zonesBtnPressed(View v)
	{
		// ZoneListActivity is started after the controller is told which area's zones to show.
		C.CurrentAreaNumber = area.Number;
		startActivity(cIntent);
	}

	public void disarmBtnPressed(View v)
    {
    	AreaCommand = enuCommand.SecurityOff;
    	// Disarm goes through getCode on Lumina controllers too, unlike the other mode buttons.
    	if (getCode()) CommandArea(C.Code);
    }
	
	public void refreshData()
	{
    	TextView currentTemp = (TextView) findViewById(R.id.securityStatus);
    	// The mode byte and the Lumina flag together choose the status wording.
    	currentTemp.setText(Strings.getAreaModeText((byte)area.Mode.toInt(), C.IsLumina));
	}
	
	@Override
    public void ObjectReceived(HAIObject O, int Number, Boolean Update)
    {
        runOnUiThread(new Runnable(){
			@Override
			public void run() {
		    	refreshData();
			}});
    }
}
