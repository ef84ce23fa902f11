/*
 * Shows a settings dialog that reads the music volume, screen brightness, brightness mode and
 * screen-off timeout, and writes each user change straight back to AudioManager or
 * Settings.System. Writing Settings.System needs the WRITE_SETTINGS permission. The constructor
 * calls its four setup methods after setContentView, because each one finds its views by ID. Each
 * setup sets its initial value before attaching its listener, so opening the dialog writes
 * nothing. Moving the brightness slider unchecks the auto-dim checkbox, whose listener then also
 * stores manual mode.
 */
package com.seldarel.bitwiselib;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

public class SettingsDialog extends Dialog {

	private AudioManager audioManager;
	private SeekBar volumeSB = null;
	private SeekBar brightnessSB = null;
	private SeekBar timeoutSB = null;
	private TextView timeoutTxt = null;
	private CheckBox autoDimCB = null;
	
	private int timeout, brightness, autoDim;
	private Context myContext;
	
	/**
	 * The context is kept for the content resolver and the audio service, both used by the setup
	 * methods and their listeners.
	 */
	public SettingsDialog(Context context) {
		super(context);
		
		myContext = context;
		super.setContentView(R.layout.settings_dialog);
		
		this.setTitle("General Settings");
		
		setSystemVolume();
		setScreenBrightness();
		setScreenTimeout();
		setAutoDim();
	
		Button okBtn = (Button) findViewById(R.id.btnOk);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
			
		});
	}
	
	public void setSystemVolume() {
		    
		    try {
		        audioManager = (AudioManager)myContext.getSystemService(Context.AUDIO_SERVICE);
		        volumeSB = (SeekBar)findViewById(R.id.sbVolume);
		        // The slider spans 0 to the music stream's maximum. Each change is written with
		        // flags 0, so no system volume UI appears; exceptions are printed and swallowed.
		        volumeSB.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		        volumeSB.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

		        volumeSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
		            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
		            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
		            }
		            });
		    }
		    
		    catch(Exception e) {
		        e.printStackTrace();
		    }
		    
	}
	
	public void setScreenBrightness() {
		// Defaults to 0 when the setting is absent.
		brightness = Settings.System.getInt(myContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
		brightnessSB = (SeekBar)findViewById(R.id.sbBrightness);
		brightnessSB.setProgress(brightness);
		
		// Looked up here because the brightness listener unchecks it; setAutoDim later fetches the
		// same view again.
		autoDimCB = (CheckBox)findViewById(R.id.cbAutoDim);
		
		brightnessSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	        @Override public void onStopTrackingTouch(SeekBar seekBar) {}
	        @Override public void onStartTrackingTouch(SeekBar seekBar) {}
	        @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	        	// Unchecking fires the checkbox listener, which also stores manual mode if it was
	        	// checked. Manual mode is then written explicitly so the stored brightness takes
	        	// effect.
	        	autoDimCB.setChecked(false);
	        	Settings.System.putInt(myContext.getContentResolver(),
	        	Settings.System.SCREEN_BRIGHTNESS_MODE,
	        	Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	        	Settings.System.putInt(myContext.getContentResolver(),
	        	Settings.System.SCREEN_BRIGHTNESS, progress);
	        	// The raw progress goes to the system setting, while the dialog window gets
	        	// progress/255. For example, 128 gives about 0.502. A progress of 0 is replaced by
	        	// 0.01 rather than 0 for the window.
	        	float val = ((float)progress/255f);
	        	WindowManager.LayoutParams lp = getWindow().getAttributes();
	        	if( val != 0f)
	        		lp.screenBrightness = val;
	        	else
	        		lp.screenBrightness = 0.01f;
	        	getWindow().setAttributes(lp);
	        	Log.e("SCREEN BRIGHTNESS BAR",Integer.toString(progress));
	        	Log.e("SCREEN BRIGHTNESS",Float.toString(val));
	        }
        });
	}
	
	public void setAutoDim() {
		
		autoDim = Settings.System.getInt(myContext.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
		autoDimCB = (CheckBox)findViewById(R.id.cbAutoDim);
		
		// The stored mode 1 is SCREEN_BRIGHTNESS_MODE_AUTOMATIC; any other value, including the
		// default 0, leaves the box unchecked.
		if(autoDim == 1)
			autoDimCB.setChecked(true);
		else
			autoDimCB.setChecked(false);
		
		
		autoDimCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if(isChecked) {
					Settings.System.putInt(myContext.getContentResolver(),
			                Settings.System.SCREEN_BRIGHTNESS_MODE,
			                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
				}				
				else
				{
					Settings.System.putInt(myContext.getContentResolver(),
			                Settings.System.SCREEN_BRIGHTNESS_MODE,
			                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);	
				}
			}
		});
	}
	
	public void setScreenTimeout() {
		
		// SCREEN_OFF_TIMEOUT is in milliseconds while the slider is in minutes. For example,
		// 300000 ms sets the slider to 5 and shows "Sleep: 5 Minutes". 30000 ms is under a minute,
		// so the slider clamps to 1 but the text reads "Sleep: 30 Seconds". Zero or a negative
		// value gives 0 and "Never".
		timeout = Settings.System.getInt(myContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0);
		timeoutSB = (SeekBar)findViewById(R.id.sbBacklightTimeout);
		timeoutSB.setProgress(timeout > 0 ? Math.max(1, timeout/1000/60) : 0);
		timeoutTxt = (TextView)findViewById(R.id.txtBacklightTimeout);
		
		if(timeout < 1)
        	timeoutTxt.setText("Sleep: Never");
        else if(timeout < 60000)
        	timeoutTxt.setText("Sleep: " + Integer.toString(timeout/1000) + " Seconds");
        else
        	timeoutTxt.setText("Sleep: " + Integer.toString(timeout/1000/60) + " Minutes");
		
		timeoutSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	        @Override public void onStopTrackingTouch(SeekBar seekBar) {}
	        @Override public void onStartTrackingTouch(SeekBar seekBar) {}
	        @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	        	
	        	// Position 0 stores -1 and shows "Never"; position n stores n*60000 ms, so 3
	        	// stores 180000.
	        	if(progress == 0)
	        	{
	        		Settings.System.putInt(myContext.getContentResolver(),
	        				Settings.System.SCREEN_OFF_TIMEOUT, -1);
	        		
	        		timeoutTxt.setText("Sleep: Never");
	        	}
	        	else
	        	{
	        		Settings.System.putInt(myContext.getContentResolver(),
	        				Settings.System.SCREEN_OFF_TIMEOUT, progress*1000*60);
	        		
	        		timeoutTxt.setText("Sleep: " + Integer.toString(progress) + " Minutes");
	        	}
	        	
	        	Log.e("SCREEN TIMEOUT BAR",Integer.toString(progress));

	        	// This logs the timeout read when the dialog was built, not the value just
	        	// written.
	        	Log.e("SCREEN TIMEOUT",Integer.toString(timeout));

	        }
       });
	}
}
