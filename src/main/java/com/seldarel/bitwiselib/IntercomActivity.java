/*
 * Shows the in-call screen for a SIP call held by Globals.sipDriver. It wires the hang-up and
 * activate buttons to driver commands, closes itself when a "finish_intercom" broadcast arrives,
 * and hides the activate button and remote video when the remote user is not a door station. A
 * slider reads and sets the voice-call stream volume. An AndroidVideoWindowImpl passes its
 * rendering and preview surfaces to the LinphoneCore as they are created, and clears them as they
 * are destroyed. The last created screen is kept in a static field that getInstance returns.
 */
package com.seldarel.bitwiselib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.linphone.core.LinphoneCore;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;

public class IntercomActivity extends Activity  {
		
	TextView callerName;
	private AudioManager audioManager;
	private SeekBar callVolumeSB = null;
	
	private AndroidVideoWindowImpl androidVideoWindowImpl;
	private SurfaceView mVideoView;
	private SurfaceView mCaptureView;
	/**
	 * Set to this in onCreate, so getInstance returns the most recently created screen, or null
	 * before the first onCreate.
	 */
	static IntercomActivity intercomActivity;
	
	SharedPreferences shared_preferences;
	SharedPreferences.Editor shared_preferences_editor;
	
	BroadcastReceiver broadcast_reciever;
	
    public static IntercomActivity getInstance()
    {
    	return intercomActivity;
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Supress title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The filter registered just below admits only the "finish_intercom" action, so every
        // delivered intent finishes the activity.
        broadcast_reciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(action.equals("finish_intercom")){
                    finish();
                }
            }
        };
        // Unregistered in onDestroy, so the receiver lives exactly as long as the activity.
        registerReceiver(broadcast_reciever, new IntentFilter("finish_intercom"));
        
		super.onCreate(savedInstanceState);
		// Mode 0 is Context.MODE_PRIVATE.
		shared_preferences = getSharedPreferences("shared_preferences_intercom",0);
		shared_preferences_editor = shared_preferences.edit();
		setContentView(R.layout.activity_intercom);

		intercomActivity = this;
		
		Button buttonHangUp = (Button)findViewById(R.id.buttonHangUp);
		buttonHangUp.setOnClickListener(mHangupListener);

		Button buttonActivate = (Button)findViewById(R.id.btnActivate);
		buttonActivate.setOnClickListener(mActivateListener);
		
		mVideoView = (SurfaceView) findViewById(R.id.remoteSurfaceView);
		mCaptureView = (SurfaceView) findViewById(R.id.videoCaptureSurface);
		
		// The remote username is checked with isDoorStation. If it fails, the activate button and
		// remote video are hidden (INVISIBLE keeps their layout space) and the hang-up button
		// moves to the centre.
		if( !Globals.sipDriver.isDoorStation(Globals.sipDriver.getRemoteUsername()))
		{
			buttonActivate.setVisibility(View.INVISIBLE);
			mVideoView.setVisibility(View.INVISIBLE);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)buttonHangUp.getLayoutParams();

			// Passing 0 as the anchor clears the ALIGN_PARENT_LEFT rule, and setLayoutParams then
			// applies the changed rules.
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			buttonHangUp.setLayoutParams(lp);
		}
		
		callerName = (TextView)findViewById(R.id.TextCallerName);
		callerName.setText(Globals.sipDriver.getExtensionDisplayName(Globals.sipDriver.getRemoteUsername()));
		
		// While this screen is in front, the hardware volume keys act on the same voice-call
		// stream that the slider controls.
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		setCallVolume();

        callVolumeSB = (SeekBar)findViewById(R.id.sbCallVolume);

		// Rendering-ready hands the window to the core and adopts the new surface. Preview-ready
		// adopts the capture surface and sets it as the preview window. Both destroy callbacks
		// clear their window with null.
		androidVideoWindowImpl = new AndroidVideoWindowImpl(mVideoView,
				mCaptureView,
				new AndroidVideoWindowImpl.VideoWindowListener() {
                    @Override
                    public void onVideoRenderingSurfaceReady(
                            AndroidVideoWindowImpl vw, SurfaceView surface) {
                        Globals.sipDriver.getPortSIP().getLinphoneCore().setVideoWindow(vw);
                        mVideoView = surface;
                    }

                    @Override
                    public void onVideoRenderingSurfaceDestroyed(
                            AndroidVideoWindowImpl vw) {
                        // Only this callback checks for a missing core; the other three call into
                        // it directly.
                        LinphoneCore lc = Globals.sipDriver.getPortSIP().getLinphoneCore();
                        if (lc != null) {
                            lc.setVideoWindow(null);
                        }
                    }

                    @Override
                    public void onVideoPreviewSurfaceReady(
                            AndroidVideoWindowImpl vw, SurfaceView surface) {
                        mCaptureView = surface;
                        Globals.sipDriver.getPortSIP().getLinphoneCore().setPreviewWindow(mCaptureView);
                    }

                    @Override
                    public void onVideoPreviewSurfaceDestroyed(
                            AndroidVideoWindowImpl vw) {
                        Globals.sipDriver.getPortSIP().getLinphoneCore().setPreviewWindow(null);
                    }
                });
	}

	@Override
	protected void onDestroy()
	{
		// Pairs with registerReceiver in onCreate; without it, Android reports a leaked receiver
		// once the activity is gone.
		unregisterReceiver(broadcast_reciever);
		super.onDestroy();
	}
	
	/**
	 * Both button listeners do nothing while Globals.sipDriver is null; otherwise they pass a
	 * fixed command string to doCommand.
	 */
	private View.OnClickListener mHangupListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if( Globals.sipDriver != null)
				Globals.sipDriver.doCommand("hangup");
		}
	};	
	
	private View.OnClickListener mActivateListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if( Globals.sipDriver != null)
				Globals.sipDriver.doCommand("activate");
		}
	};	
	
	/**
	 * Sets the slider's range to 0 through the voice-call stream's maximum and its position to the
	 * current level. Both are set before the listener is attached, so this setup writes no volume.
	 * Each later change writes the level with flags 0, so no system volume UI shows. Example:
	 * maximum 5, slider moved to 3, calls setStreamVolume(STREAM_VOICE_CALL, 3, 0). Any exception,
	 * such as a missing view, is printed and swallowed.
	 */
	public void setCallVolume() {
		 
		try {
		callVolumeSB = (SeekBar)findViewById(R.id.sbCallVolume);
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		callVolumeSB.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
		callVolumeSB.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

		callVolumeSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		    @Override public void onStopTrackingTouch(SeekBar seekBar) {}
		    @Override public void onStartTrackingTouch(SeekBar seekBar) {}
		    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, progress, 0);
		    }
		});
		}
		 
		catch(Exception e) {
			e.printStackTrace();
		}
		 
	}
	
    /**
     * Shows the end-call panel with "Ending Call..." and hides the remote video. It touches views,
     * so it must run on the UI thread.
     */
    public void showEndCallPanel() {
    	findViewById(R.id.endCallPanel).setVisibility(View.VISIBLE);
    	
    	TextView txt = (TextView)findViewById(R.id.txtCallEnded);
		txt.setText("Ending Call...");
		
    	mVideoView.setVisibility(View.INVISIBLE);
    }
}
