/*
 * Edits one camera's name, address, login, type and number, working on the static
 * EditAccountActivity.SelectedCamera and creating a fresh Camera when that field is null. onResume
 * rebuilds both spinners, restores their selections from the camera and fills the text fields. OK
 * copies everything back into the camera and, for a new camera, appends it to
 * EditAccountActivity.SelectedController.Cameras; Cancel finishes with RESULT_CANCELED and leaves
 * the camera list as it was.
 */
package hai.SnapLink.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import hai.SnapLink.Camera;
import hai.SnapLink.Enums.enuCameraType;
import hai.SnapLink.R;

public class EditCameraActivity extends Activity 
{
	/**
	 * Order matters: onResume maps the camera types to positions 0 to 4 in this order, and
	 * persistWidgetData turns the chosen position back into a type through enuCameraType.lookup.
	 */
	String[] items = {"HAI Camera Server", "Axis", "Panasonic", "MJPEG", "JPEG"};
	/**
	 * Position n stands for camera number n + 1.
	 */
	String[] cameraNumbers = {"1", "2", "3", "4"};
	
	private Intent aCamera = null;

	/**
	 * Decides whether OK appends the camera to the controller's list.
	 */
	private Boolean newCamera = false;
	
	@Override
  	public void onCreate(Bundle savedInstanceState) 
  	{
		super.onCreate(savedInstanceState);
  		setContentView(R.layout.camera_settings);
  		
	    Button btnOk = (Button)findViewById(R.id.btnOk);
	    btnOk.setOnClickListener(new View.OnClickListener()
	    {
		  	@Override
		  	public void onClick(View arg0) 
		  	{
		  		// OK saves without any validation and reports RESULT_OK (-1).
		  		persistWidgetData();
		  		
		  		setResult(-1);
		  		EditCameraActivity.this.finish();
		  	}
	    });
	      
	    Button btnCancel = (Button)findViewById(R.id.btnCancel);
	    btnCancel.setOnClickListener(new View.OnClickListener()
	    {
		  	@Override
		  	public void onClick(View arg0) 
		  	{
		  		setResult(0);
		  		EditCameraActivity.this.finish();
		  	}
	    });

	    if (EditAccountActivity.SelectedCamera == null)
	    {
	    	EditAccountActivity.SelectedCamera = new Camera();
	    	newCamera = true;
	    }
	    else if (savedInstanceState != null)
	    {
	    	// After recreation, SelectedCamera already holds the camera made on the first launch,
	    	// so the null test fails; the saved flag restores newCamera so OK still appends it.
	    	newCamera = savedInstanceState.getBoolean("newCamera", false);
	    }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean("newCamera", newCamera);
	}
	
	public void onResume()
	{
		super.onResume();
		
	    Spinner spinner;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner = (Spinner) findViewById(R.id.SpinnerCameraType);
		spinner.setAdapter(adapter);
	    
		if (EditAccountActivity.SelectedCamera != null)
		{
			if (EditAccountActivity.SelectedCamera.Type == enuCameraType.Axis)
			{
				spinner.setSelection(adapter.getPosition(items[1]));
			}
			else if (EditAccountActivity.SelectedCamera.Type == enuCameraType.HAICameraServer)
			{
				spinner.setSelection(adapter.getPosition(items[0]));
			}
			else if (EditAccountActivity.SelectedCamera.Type == enuCameraType.JPEG)
			{
				spinner.setSelection(adapter.getPosition(items[4]));
			}
			else if (EditAccountActivity.SelectedCamera.Type == enuCameraType.MJPEG)
			{
				spinner.setSelection(adapter.getPosition(items[3]));
			}
			else if (EditAccountActivity.SelectedCamera.Type == enuCameraType.Panasonic)
			{
				spinner.setSelection(adapter.getPosition(items[2]));
			}
		}

		ArrayAdapter<String> camadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cameraNumbers);
		camadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner camspinner = (Spinner) findViewById(R.id.SpinnerCameraNumber);
		camspinner.setAdapter(camadapter);

		if (EditAccountActivity.SelectedCamera != null)
		{
			// The number is restored only for HAI Camera Server. For other types the spinner stays
			// at position 0, which OK saves as 1.
			if ((EditAccountActivity.SelectedCamera.Type == enuCameraType.HAICameraServer) )
			{
				if (EditAccountActivity.SelectedCamera.CameraNumber == 1)
				{
					// In the type adapter, items[n] sits at position n, so for example
					// CameraNumber 3 selects position 2, the entry "3".
					camspinner.setSelection(adapter.getPosition(items[0]));
				}
				else if (EditAccountActivity.SelectedCamera.CameraNumber == 2)
				{
					camspinner.setSelection(adapter.getPosition(items[1]));
				}
				else if (EditAccountActivity.SelectedCamera.CameraNumber == 3)
				{
					camspinner.setSelection(adapter.getPosition(items[2]));
				}
				else if (EditAccountActivity.SelectedCamera.CameraNumber == 4)
				{
					camspinner.setSelection(adapter.getPosition(items[3]));
				}
			}
		}

		// Runs on every resume, reloading the text fields from the camera object.
		populateWidgets();
	}
	
	
	private void populateWidgets()
	{
		if (EditAccountActivity.SelectedCamera != null)
		{
		    Camera C = EditAccountActivity.SelectedCamera;

				EditText EditName = (EditText)findViewById(R.id.EditCameraName);
				EditName.setText(C.Name);
	
				EditText EditNetworkAddress = (EditText)findViewById(R.id.EditNetworkAddress);
				EditNetworkAddress.setText(C.NetworkAddress);

				EditText EditUserName = (EditText)findViewById(R.id.EditUserName);
				EditUserName.setText(C.Username);

				EditText EditPassword = (EditText)findViewById(R.id.EditPassword);
				EditPassword.setText(C.Password);
		}
   }
	
	private void persistWidgetData()
	{
		if (EditAccountActivity.SelectedCamera != null)
		{
		    Camera C = EditAccountActivity.SelectedCamera;

			EditText EditName = (EditText)findViewById(R.id.EditCameraName);
			C.Name = EditName.getText().toString();
			
			EditText EditNetworkAddress = (EditText)findViewById(R.id.EditNetworkAddress);
			C.NetworkAddress = EditNetworkAddress.getText().toString();

			EditText EditUserName = (EditText)findViewById(R.id.EditUserName);
			C.Username = EditUserName.getText().toString();

			EditText EditPassword = (EditText)findViewById(R.id.EditPassword);
			C.Password = EditPassword.getText().toString();
				
		    Spinner spinner = (Spinner) findViewById(R.id.SpinnerCameraType);
	        int pos = spinner.getSelectedItemPosition();
	        
	        C.Type = enuCameraType.lookup(pos);
	        
	        
		    Spinner numspinner = (Spinner) findViewById(R.id.SpinnerCameraNumber);
	        int num = numspinner.getSelectedItemPosition();
	        
	        // Position 0 becomes camera number 1, and position 3 becomes 4.
	        C.CameraNumber = num + 1;

	        if (newCamera)
	        {
		        // Only new cameras are appended; an edited one is already in the list and is
		        // changed in place.
		        EditAccountActivity.SelectedController.Cameras.add(C);
	        }
		}
	}
}
