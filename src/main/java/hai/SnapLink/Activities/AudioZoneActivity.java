/*
 * Drives the control screen for one audio zone. Each button sends a key-press command with a key
 * code chosen by the controller's audio type, and the seek bar sends an absolute volume. While the
 * screen is resumed, it polls the metadata of the zone's current source. onResume fills the views,
 * clears the metadata lines and, unless the type is Hifi or Invalid, starts a round 1 s later with
 * a status request at position 0. MessageReceived keeps requesting while replies add new lines,
 * and a reply that adds nothing or an EOD message schedules the next round 4 s later. The mPaused
 * flag, set by onResume and onPause, stops that chain.
 */
package hai.SnapLink.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import hai.SnapLink.Controller.AudioSource;
import hai.SnapLink.Controller.AudioZone;
import hai.SnapLink.Controller.Connection.OmniLink2Message;
import hai.SnapLink.Controller.Controller;
import hai.SnapLink.Controller.Enums.enuAudioTypes;
import hai.SnapLink.Controller.Enums.enuCommand;
import hai.SnapLink.Controller.Enums.enuOmniLink2MessageType;
import hai.SnapLink.Controller.HAIObject;
import hai.SnapLink.Controller.MessageListener;
import hai.SnapLink.Controller.Messages.OL2MsgAudioSourceStatus;
import hai.SnapLink.Controller.Messages.OL2MsgRequestAudioSourceStatus;
import hai.SnapLink.Controller.ObjectListener;
import hai.SnapLink.EActivity;
import hai.SnapLink.MainMenuActivity;
import hai.SnapLink.R;

/**
 * Serves as both the message listener for its own status requests and the object listener that the
 * controller is given in onResume.
 */
public class AudioZoneActivity extends EActivity implements MessageListener, ObjectListener {
	/**
	 * Static, and replaced on every onResume with the item chosen in AudioZoneListActivity. All
	 * handlers address their commands to its Number and read its Source, Volume and text.
	 */
	public static AudioZone SelectedAudioZone;
	/**
	 * Assigned in onCreate. Every click handler dereferences it, so nothing here may run before
	 * onCreate.
	 */
	public Controller C;
	
	/**
	 * Created during construction of the activity, which happens on the main thread, so runnables
	 * posted here run on the UI thread.
	 */
	private Handler metadataHandler = new Handler();	
	
	 /**
	  * One poll round. onResume posts it with a 1000 ms delay and scheduleNextPoll with a 4000 ms
	  * delay, and onPause removes it.
	  */
	 private Runnable mUpdateTimeTask = new Runnable() { public void run() { getAudioSourceStatus(); } };

	 /**
	  * Opens the source list with a plain intent and no extras, leaving this screen on the back
	  * stack.
	  */
	 private View.OnClickListener mSourceListener = new View.OnClickListener() {
		    public void onClick(View v) {
		    	Intent cIntent=new Intent(AudioZoneActivity.this, AudioSourceListActivity.class);
			    startActivity(cIntent);
		    }
	    };
	    
	    /**
	     * Sends the volume only when the finger lifts, not on every step of the drag.
	     */
	    private SeekBar.OnSeekBarChangeListener sVolumeChanged = new SeekBar.OnSeekBarChangeListener() 
		{
	    	// Holds the last touched progress, or -1 after a programmatic change. It starts at 0
	    	// before any change is seen.
	    	int finalProgress;
			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromTouch) 
			{
				// setProgress from populate or updateMetaData reports fromTouch false. A status
				// refresh during a drag therefore sets -1 and cancels the pending send.
				if (fromTouch)
				{
					finalProgress = progress;
				}
				else finalProgress = -1;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
				// Sends the touched value straight through as the level. For example, dragging to
				// 30 and releasing sends AudioVolume with 30 for SelectedAudioZone.Number. The
				// null first argument is passed the same way by every command on this screen.
				if (finalProgress > -1) C.Connection.Command(null, enuCommand.AudioVolume, finalProgress, SelectedAudioZone.Number);
			}
		};
	    
	    
	    /**
	     * Picks the key code from C.AudioType, so the same button sends 4, 13 or 19 depending on
	     * the type. A type not matched by any branch, such as Invalid, sends nothing.
	     */
	    private View.OnClickListener mMinusListener = new View.OnClickListener() {
		    public void onClick(View v) 
		    {
		    	if (C.AudioType == enuAudioTypes.Hifi || C.AudioType == enuAudioTypes.HiFi2)
				{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 4, SelectedAudioZone.Number);
				}
		    	else if (C.AudioType == enuAudioTypes.NuvoConcerto)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 4, SelectedAudioZone.Number);//down
		    	}
		    	else if (C.AudioType == enuAudioTypes.NuvoEssentia)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 4, SelectedAudioZone.Number);//down
		    	}
		    	else if (C.AudioType == enuAudioTypes.NuvoGrand)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 4, SelectedAudioZone.Number);//down
		    	}
		    	else if (C.AudioType == enuAudioTypes.Proficient || C.AudioType == enuAudioTypes.SpeakerCraft)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 13, SelectedAudioZone.Number);//down
		    	}
		    	else if (C.AudioType == enuAudioTypes.Russound)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 4, SelectedAudioZone.Number);//down
		    	}
		    	else if (C.AudioType == enuAudioTypes.Xantech)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 19, SelectedAudioZone.Number);//down
		    	}
		    }
	    };
	    
	    /**
	     * Same dispatch as the minus button, with codes 3, 11 or 18 by audio type.
	     */
	    private View.OnClickListener mPlusListener = new View.OnClickListener() {
		    public void onClick(View v) 
		    {
		    	if (C.AudioType == enuAudioTypes.Hifi || C.AudioType == enuAudioTypes.HiFi2)
				{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 3, SelectedAudioZone.Number);
				}
		    	else if (C.AudioType == enuAudioTypes.NuvoConcerto)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 3, SelectedAudioZone.Number);//up
		    	}
		    	else if (C.AudioType == enuAudioTypes.NuvoEssentia)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 3, SelectedAudioZone.Number);//up
		    	}
		    	else if (C.AudioType == enuAudioTypes.NuvoGrand)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 3, SelectedAudioZone.Number);//up
		    	}
		    	else if (C.AudioType == enuAudioTypes.Proficient || C.AudioType == enuAudioTypes.SpeakerCraft)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 11, SelectedAudioZone.Number);//up
		    	}
		    	else if (C.AudioType == enuAudioTypes.Russound)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 3, SelectedAudioZone.Number);//up
		    	}
		    	else if (C.AudioType == enuAudioTypes.Xantech)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 18, SelectedAudioZone.Number);//up
		    	}
		    }
	    };
	    
	    
	    /**
	     * Same dispatch as the other buttons. The code here differs across more types than most
	     * buttons (9, 43 or 11), so each branch must be checked when a type is added.
	     */
	    private View.OnClickListener mPrevListener = new View.OnClickListener() {
		    public void onClick(View v) 
		    {
		    	if (C.AudioType == enuAudioTypes.Hifi || C.AudioType == enuAudioTypes.HiFi2)
				{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 9, SelectedAudioZone.Number);
				}
		    	else if (C.AudioType == enuAudioTypes.NuvoConcerto)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 9, SelectedAudioZone.Number);//rew
		    	}
		    	else if (C.AudioType == enuAudioTypes.NuvoEssentia)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 9, SelectedAudioZone.Number);//rew
		    	}
		    	else if (C.AudioType == enuAudioTypes.NuvoGrand)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 9, SelectedAudioZone.Number);//rew
		    	}
		    	else if (C.AudioType == enuAudioTypes.Proficient || C.AudioType == enuAudioTypes.SpeakerCraft)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 43, SelectedAudioZone.Number);//previous
		    	}
		    	else if (C.AudioType == enuAudioTypes.Russound)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 11, SelectedAudioZone.Number);//previous
		    	}
		    	else if (C.AudioType == enuAudioTypes.Xantech)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 9, SelectedAudioZone.Number);//Rev
		    	}
		    }
	    };
	    
	    /**
	     * Sends 10, 44, 12 or 1 by audio type. An unmatched type sends nothing.
	     */
	    private View.OnClickListener mNextListener = new View.OnClickListener() {
		    public void onClick(View v) 
		    {
		    	if (C.AudioType == enuAudioTypes.Hifi || C.AudioType == enuAudioTypes.HiFi2)
				{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 10, SelectedAudioZone.Number);
				}
		    	else if (C.AudioType == enuAudioTypes.NuvoConcerto)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 10, SelectedAudioZone.Number);//ff
		    	}
		    	else if (C.AudioType == enuAudioTypes.NuvoEssentia)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 10, SelectedAudioZone.Number);//ff
		    	}
		    	else if (C.AudioType == enuAudioTypes.NuvoGrand)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 10, SelectedAudioZone.Number);//ff
		    	}
		    	else if (C.AudioType == enuAudioTypes.Proficient || C.AudioType == enuAudioTypes.SpeakerCraft)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 44, SelectedAudioZone.Number);//next
		    	}
		    	else if (C.AudioType == enuAudioTypes.Russound)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 12, SelectedAudioZone.Number);//next
		    	}
		    	else if (C.AudioType == enuAudioTypes.Xantech)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 1, SelectedAudioZone.Number);//Fwd
		    	}
		    }
	    };
	    
	    /**
	     * Wired to ButtonPlayPause in onCreate, yet it always sends the play code for the type (6,
	     * 45 or 13) and never toggles. Pausing goes through the separate AudioPause button.
	     */
	    private View.OnClickListener mPlayListener = new View.OnClickListener() {
		    public void onClick(View v) 
		    {
		    	if (C.AudioType == enuAudioTypes.Hifi || C.AudioType == enuAudioTypes.HiFi2)
				{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 6, SelectedAudioZone.Number);
				}
		    	else if (C.AudioType == enuAudioTypes.NuvoConcerto)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 6, SelectedAudioZone.Number);//play
		    	}
		    	else if (C.AudioType == enuAudioTypes.NuvoEssentia)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 6, SelectedAudioZone.Number);//play
		    	}
		    	else if (C.AudioType == enuAudioTypes.NuvoGrand)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 6, SelectedAudioZone.Number);//play
		    	}
		    	else if (C.AudioType == enuAudioTypes.Proficient || C.AudioType == enuAudioTypes.SpeakerCraft)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 45, SelectedAudioZone.Number);//play
		    	}
		    	else if (C.AudioType == enuAudioTypes.Russound)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 6, SelectedAudioZone.Number);//play
		    	}
		    	else if (C.AudioType == enuAudioTypes.Xantech)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 13, SelectedAudioZone.Number);//Play
		    	}
		    }
	    };
	    
	    /**
	     * Sends the pause code for the type (8, 44 or 15) to the selected zone.
	     */
	    private View.OnClickListener mPauseListener = new View.OnClickListener() {
		    public void onClick(View v) 
		    {
		    	if (C.AudioType == enuAudioTypes.Hifi || C.AudioType == enuAudioTypes.HiFi2)
				{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 8, SelectedAudioZone.Number);
				}
		    	else if (C.AudioType == enuAudioTypes.NuvoConcerto)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 8, SelectedAudioZone.Number);//pause
		    	}
		    	else if (C.AudioType == enuAudioTypes.NuvoEssentia)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 8, SelectedAudioZone.Number);//pause
		    	}
		    	else if (C.AudioType == enuAudioTypes.NuvoGrand)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 8, SelectedAudioZone.Number);//pause
		    	}
		    	else if (C.AudioType == enuAudioTypes.Proficient || C.AudioType == enuAudioTypes.SpeakerCraft)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 44, SelectedAudioZone.Number);//pause
		    	}
		    	else if (C.AudioType == enuAudioTypes.Russound)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 8, SelectedAudioZone.Number);//pause
		    	}
		    	else if (C.AudioType == enuAudioTypes.Xantech)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 15, SelectedAudioZone.Number);//Pause
		    	}
		    }
	    };
	    
	    
	    /**
	     * Sends code 1 for every matched type except the branch using 12.
	     */
	    private View.OnClickListener mPowerListener = new View.OnClickListener() {
		    public void onClick(View v) 
		    {
		    	if (C.AudioType == enuAudioTypes.Hifi || C.AudioType == enuAudioTypes.HiFi2)
				{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 1, SelectedAudioZone.Number);
				}
		    	else if (C.AudioType == enuAudioTypes.NuvoConcerto)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 1, SelectedAudioZone.Number);//power
		    	}
		    	else if (C.AudioType == enuAudioTypes.NuvoEssentia)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 1, SelectedAudioZone.Number);//power
		    	}
		    	else if (C.AudioType == enuAudioTypes.NuvoGrand)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 1, SelectedAudioZone.Number);//power
		    	}
		    	else if (C.AudioType == enuAudioTypes.Proficient || C.AudioType == enuAudioTypes.SpeakerCraft)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 12, SelectedAudioZone.Number);//power
		    	}
		    	else if (C.AudioType == enuAudioTypes.Russound)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 1, SelectedAudioZone.Number);//power
		    	}
		    	else if (C.AudioType == enuAudioTypes.Xantech)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 1, SelectedAudioZone.Number);//power
		    	}
		    }
	    };
	    
	    /**
	     * Sends 5, 10 or 21 by audio type. Like every button here, it fires and forgets, and any
	     * change appears only through later status updates.
	     */
	    private View.OnClickListener mMuteListener = new View.OnClickListener() {
		    public void onClick(View v) 
		    {
		    	if (C.AudioType == enuAudioTypes.Hifi || C.AudioType == enuAudioTypes.HiFi2)
				{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 5, SelectedAudioZone.Number);
				}
		    	else if (C.AudioType == enuAudioTypes.NuvoConcerto)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 5, SelectedAudioZone.Number);//mute
		    	}
		    	else if (C.AudioType == enuAudioTypes.NuvoEssentia)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 5, SelectedAudioZone.Number);//mute
		    	}
		    	else if (C.AudioType == enuAudioTypes.NuvoGrand)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 5, SelectedAudioZone.Number);//mute
		    	}
		    	else if (C.AudioType == enuAudioTypes.Proficient || C.AudioType == enuAudioTypes.SpeakerCraft)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 10, SelectedAudioZone.Number);//mute
		    	}
		    	else if (C.AudioType == enuAudioTypes.Russound)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 5, SelectedAudioZone.Number);//mute
		    	}
		    	else if (C.AudioType == enuAudioTypes.Xantech)
		    	{
		    		C.Connection.Command(null, enuCommand.AudioKeyPress, 21, SelectedAudioZone.Number);//mute
		    	}
		    }
	    };

    /**
     * Binds each layout button to its handler, then takes the controller. C is set after the
     * listeners, but clicks cannot arrive before onCreate returns, so the order is harmless.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio); 
        
        Button button = (Button)findViewById(R.id.ButtonSources);
        button.setOnClickListener(mSourceListener);
        
        Button pbutton = (Button)findViewById(R.id.ButtonPrev);
        pbutton.setOnClickListener(mPrevListener);
        
        Button nbutton = (Button)findViewById(R.id.ButtonNext);
        nbutton.setOnClickListener(mNextListener);
        
        Button wbutton = (Button)findViewById(R.id.ButtonPower);
        wbutton.setOnClickListener(mPowerListener);
        
        Button mbutton = (Button)findViewById(R.id.ButtonMute);
        mbutton.setOnClickListener(mMuteListener);
        
        Button ppbutton = (Button)findViewById(R.id.ButtonPlayPause);
        ppbutton.setOnClickListener(mPlayListener);
        
        Button appbutton = (Button)findViewById(R.id.AudioPause);
        appbutton.setOnClickListener(mPauseListener);
        
        Button plusbutton = (Button)findViewById(R.id.AudioPlus);
        plusbutton.setOnClickListener(mPlusListener);
        
        Button minusbutton = (Button)findViewById(R.id.AudioMinus);
        minusbutton.setOnClickListener(mMinusListener);
        
       
        SeekBar seek = (SeekBar) findViewById(R.id.seekVolume);
        seek.setOnSeekBarChangeListener(sVolumeChanged);
        
        // Every handler and the poll use this shared controller, so the screen follows whatever it
        // points to at creation time.
        C = MainMenuActivity.ControllerList.CC;
    }
    
    @Override
    public void onResume()
    {
    	// The zone, views and polling are all set up again on each resume because onPause tears
    	// polling down.
    	super.onResume();
    	// Must be cleared before the first poll so that scheduleNextPoll keeps chaining rounds.
    	mPaused = false;
    	
    	// Casting assumes the list screen's selection is an AudioZone. Any other HAIObject would
    	// throw ClassCastException here.
    	SelectedAudioZone = (AudioZone)AudioZoneListActivity.SelectedItem;
    	
    	// Fills name, volume and source from cached zone state before any reply arrives.
    	populate();
    	
    	TextView md1 = (TextView)findViewById(R.id.TextViewMetaData1);
        TextView md2 = (TextView)findViewById(R.id.TextViewMetaData2);
        TextView md3 = (TextView)findViewById(R.id.TextViewMetaData3);
        TextView md4 = (TextView)findViewById(R.id.TextViewMetaData4);
        // Blanks the lines so text from a previously shown zone does not linger until the first
        // reply. Only updateMetaData fills them again.
        md1.setText("");
        md2.setText("");
        md3.setText("");
        md4.setText("");
    	
    	// Only Hifi and Invalid skip polling. HiFi2 and every other type start a round one second
    	// after resume.
    	if (C.AudioType != enuAudioTypes.Hifi && C.AudioType != enuAudioTypes.Invalid)
    	{
    		metadataHandler.postDelayed(mUpdateTimeTask, 1000); 
    	}
    	
    	// Registers this activity with the controller so that object updates reach ObjectReceived.
    	C.setListener(this);
    }
    
    @Override
	public void onPause() 
	{
		super.onPause();
		// Setting the flag first means a scheduleNextPoll runnable that is already queued finds
		// the screen paused and posts nothing.
		mPaused = true;
		// This mirrors the condition in onResume. For Hifi or Invalid nothing was posted, so there
		// is nothing to remove.
		if (C.AudioType != enuAudioTypes.Hifi && C.AudioType != enuAudioTypes.Invalid)
    	{
			metadataHandler.removeCallbacks(mUpdateTimeTask);
    	}
	}
    
    /**
     * Starts a round at position 0 for the zone's current source. If Source is 0 or below, nothing
     * is sent, no reply or EOD follows, and polling stops until the next onResume.
     */
    private void getAudioSourceStatus()
    {
    	int source = SelectedAudioZone.Source;
    	
    	if (source > 0)
    	{ 
    		OL2MsgRequestAudioSourceStatus rss = new OL2MsgRequestAudioSourceStatus();
			rss.setSource(source);
			rss.setPosition(0);
			// Passing this makes the reply come back to MessageReceived, which continues or ends
			// the round.
			C.Connection.Send(rss, this);
    	}
    }
    
    /** Set and read on the UI thread only; true between onPause and the next onResume. */
    private boolean mPaused;
    
    /**
     * Schedules the next poll round after 4 s from the UI thread, unless the screen is paused.
     */
    private void scheduleNextPoll()
    {
    	// Posting to the handler keeps every read of mPaused and every reschedule on the UI
    	// thread. Removing first guarantees at most one pending round, even if two replies both
    	// call this.
    	metadataHandler.post(new Runnable() { public void run() {
    		if (!mPaused)
    		{
    			metadataHandler.removeCallbacks(mUpdateTimeTask);
    			metadataHandler.postDelayed(mUpdateTimeTask, 4000);
    		}
    	} });
    }
    
	/**
	 * Handles replies to the status requests, continuing a round while lines keep arriving and
	 * ending it otherwise. Other message types are ignored.
	 */
	public void MessageReceived(OmniLink2Message MSG, byte[] B)
	{
		if (MSG.getMessageType() == enuOmniLink2MessageType.AudioSourceStatus)
		{
			// Parses the raw reply bytes B. MSG is used only to read the message type.
			OL2MsgAudioSourceStatus msg = new OL2MsgAudioSourceStatus(B);
			
			int sNum = msg.getSource();
			int seqNum = msg.getID();
			int pos = msg.getPosition();
			
			// A reply for source 0 or below is dropped without scheduling, so the round ends with
			// no next poll.
			if (sNum > 0)
			{
				// Assumes the controller knows this source number, because a null here would throw
				// on addLine.
				AudioSource S = C.AudioSources.getObject(sNum);
				// request the next metadata line while the source keeps sending new ones
				if (S.addLine(seqNum, pos, msg.getMetaData()))  
				{
					// Echoes the reply's position back. For example, a reply with ID 7 and
					// position 2 that addLine accepts leads to a request for the same source at
					// position 2.
					OL2MsgRequestAudioSourceStatus rss = new OL2MsgRequestAudioSourceStatus();
					rss.setSource(sNum);
					rss.setPosition(pos);
					C.Connection.Send(rss, this);
					// Refreshes after every accepted line, so the text fills in progressively
					// during a round.
					updateMetaData();
				}
				else 
				{
					// The source sent nothing new, so the immediate chain stops and the next round
					// starts 4 s later. The screen is still refreshed, because addLine may have
					// changed state.
					scheduleNextPoll();
					updateMetaData();
				}
			}
		}
		else if (MSG.getMessageType() == enuOmniLink2MessageType.EOD)
		{
			// An EOD also ends the round with the same 4 s reschedule, so a round ends this way as
			// well as by a reply that adds nothing.
			scheduleNextPoll();
		}
	}
	
	/**
	 * Rebuilds the whole screen from cached state: the populate fields plus up to four metadata
	 * lines. It is wrapped in runOnUiThread because Android views may only be touched on the UI
	 * thread, and it is called from message and object callbacks.
	 */
	private void updateMetaData()
	{
		runOnUiThread(new Runnable(){
		    public void run() {
		       
		    	TextView tname = (TextView)findViewById(R.id.TextViewZoneName);
		    	if (tname !=null)
		    	{
		    		String name = SelectedAudioZone.getName();
		    		if (name != null)
		    		{
		    			tname.setText(name);
		    		}
		    	}
		    	
		    	TextView tvolume = (TextView)findViewById(R.id.TextViewVolume);
		    	if (tvolume !=null)
		    	{
		    		String volume = SelectedAudioZone.StatusText;
		    		if (volume != null)
		    		{
		    			tvolume.setText(volume);
		    		}
		    	}
		    	
		    	SeekBar seek = (SeekBar) findViewById(R.id.seekVolume);
		    	// A change here reaches sVolumeChanged with fromTouch false, which resets
		    	// finalProgress to -1.
		    	seek.setProgress(SelectedAudioZone.Volume);
		    	
		    	TextView tsource = (TextView)findViewById(R.id.TextViewSource);
		    	if (tsource !=null)
		    	{
		    		// A null source name leaves the old text in place, while a source of 0 or
		    		// below clears it.
		    		int sNum = SelectedAudioZone.Source;
		    		if (sNum > 0)
		    		{
		    			String name = C.AudioSources.getObject(sNum).getName();
		    			if (name != null)
		    			{
		    				tsource.setText(name);
		    			}
		    		}
		    		else tsource.setText("");
		    	}
		    	
		    	TextView md1 = (TextView)findViewById(R.id.TextViewMetaData1);
		    	TextView md2 = (TextView)findViewById(R.id.TextViewMetaData2);
		    	TextView md3 = (TextView)findViewById(R.id.TextViewMetaData3);
		    	TextView md4 = (TextView)findViewById(R.id.TextViewMetaData4);
		    	
		    	// Metadata is shown only for a positive source number. Otherwise the four views
		    	// keep whatever they held, which is blank right after onResume.
		    	int sNum = SelectedAudioZone.Source;
		    	if (sNum> 0)
		    	{
		    		AudioSource s = C.AudioSources.getObject(sNum);
		    		// Maps the first four lines to md1–md4 in order and blanks the rest. For
		    		// example, with two lines, md3 and md4 become empty, and lines beyond the
		    		// fourth are never shown. If Lines is null, all four views are left untouched.
		    		if (s.Lines != null)
		    		{
		    			if (s.Lines.size() > 0 ) md1.setText(s.Lines.get(0)); else md1.setText("");	
		    			if (s.Lines.size() > 1 ) md2.setText(s.Lines.get(1)); else md2.setText("");	
		    			if (s.Lines.size() > 2 ) md3.setText(s.Lines.get(2)); else md3.setText("");
		    			if (s.Lines.size() > 3 ) md4.setText(s.Lines.get(3)); else md4.setText("");
		    		}
		    	}
		    }
		});
	}
	
    /**
     * Fills the zone name, volume status, seek bar and source name from cached zone state. A null
     * name or status leaves the view's current text, and a missing view is skipped, except the
     * seek bar, which is assumed present.
     */
    private void populate()
    {
    	TextView tname = (TextView)findViewById(R.id.TextViewZoneName);
    	if (tname !=null)
    	{
    		String name = SelectedAudioZone.getName();
    		if (name != null)
    		{
    			tname.setText(name);
    		}
    	}
    	
    	TextView tvolume = (TextView)findViewById(R.id.TextViewVolume);
    	if (tvolume !=null)
    	{
    		String volume = SelectedAudioZone.StatusText;
    		if (volume != null)
    		{
    			tvolume.setText(volume);
    		}
    	}
    	
    	SeekBar seek = (SeekBar) findViewById(R.id.seekVolume);
    	// This also resets finalProgress in sVolumeChanged to -1 whenever the value changes.
    	seek.setProgress(SelectedAudioZone.Volume);
    	
    	TextView tsource = (TextView)findViewById(R.id.TextViewSource);
    	if (tsource !=null)
    	{
    		int sNum = SelectedAudioZone.Source;
    		if (sNum > 0)
    		{
    			String name = C.AudioSources.getObject(sNum).getName();
    			if (name != null)
    			{
    				tsource.setText(name);
    			}
    		}
    		else tsource.setText("");
    	}
    }

	/**
	 * Ignores which object and number changed and refreshes the whole screen whenever Update is
	 * true.
	 */
	public void ObjectReceived(HAIObject O, int Number, Boolean Update)
	{
		// The empty braces create an anonymous subclass that behaves exactly like UpdateList.
		runOnUiThread(new UpdateList(O, Update) {
		});
	}
	
	/**
	 * Carries the callback's arguments onto the UI thread. Only the Update flag affects what run
	 * does.
	 */
	private class UpdateList implements Runnable  
	{ 
		@SuppressWarnings("unused")
		private HAIObject Object; 
		private Boolean Update; 
		
		public UpdateList(HAIObject O, Boolean U) 
		{
			Object = O; 
			Update = U;
    	}
		
		public void run() 
		{
			// Auto-unboxing the Boolean means a null Update would throw NullPointerException, and
			// false skips the refresh.
			if (Update)
			{
				updateMetaData();
			}
		}
	}
}
