/*
 * Shows the intercom station directory and drives calls through the shared Intercom in
 * Globals.sipDriver. It lists stations, calls or hangs up on the selected one, pages, toggles
 * do-not-disturb and sets the ring volume. A broadcast receiver updates the status text and call
 * button as the driver reports registration and call progress. The list has a header at position
 * 0, so list position p is station index p-1 in callableNames and callableStations. Those two
 * lists are filled together and stay aligned.
 */
package com.seldarel.bitwiselib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectoryActivity extends Activity{

	AudioManager audioManager;
	BroadcastReceiver broadcast_reciever;
	Button chooseButton = null;
	Button callButton = null;
	Button pageButton = null;
	Button dndButton = null;
	SeekBar ringVolumeSB = null;

	ListView stationList = null;
	TextView textStatus = null;
	/**
	 * Station the call button acts on. It is null when the header or nothing is selected, which
	 * leaves the call button disabled.
	 */
	JSONObject targetStation = null;

	ArrayAdapter<String> itemsAdapter = null; 
	ArrayList<String> callableNames = null;
	ArrayList<JSONObject> callableStations = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The shared driver is given this activity as its context before the receiver is
		// registered.
		Globals.sipDriver.myContext = this;
		broadcast_reciever = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				String action = intent.getAction();
				if (action.equals("on_intercom_registered"))
				{
					if (chooseButton != null)
					{
						chooseButton.setText(Globals.sipDriver.getExtensionDisplayName(Globals.sipDriver.myExtension));
						disableLocalStationSelection();
					}
				}
				else if (action.equals("on_intercom_calling"))
				{
					String s = intent.getExtras().getString("status");
					if (textStatus != null)
					{
						textStatus.setText(s);
					}
					if (callButton != null)
					{
						// While the driver reports ringing, the button becomes Hang Up. Otherwise
						// its Call label is restored for the current target, and it is left
						// unchanged when there is no target.
						if (Globals.sipDriver.isRinging)
						{
							callButton.setEnabled(true);
							callButton.setText("Hang Up");
						}
						else
						{
							try 
							{
								if (targetStation != null)
								{
									String st = targetStation.getString("displayName");
									callButton.setEnabled(true);
									callButton.setText("Call " + st);
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				}
					
			}			
		};
		// One receiver is registered under two filters, and the single unregister in onDestroy
		// removes both.
		registerReceiver(broadcast_reciever, new IntentFilter("on_intercom_registered"));
		registerReceiver(broadcast_reciever, new IntentFilter("on_intercom_calling"));

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_directory);
		setRingVolume();
		
		textStatus = (TextView)findViewById(R.id.textStatus);
		textStatus.setText(" ");
		Button button = (Button)findViewById(R.id.buttonCloseDirectory);
		button.setOnClickListener(mCloseListener);
		chooseButton = (Button)findViewById(R.id.buttonChooseStation);
		chooseButton.setOnClickListener(mChooseListener);
		chooseButton.setText(Globals.sipDriver.getExtensionDisplayName(Globals.sipDriver.myExtension));
		
		callButton = (Button)findViewById(R.id.button_call);
		callButton.setOnClickListener(mCallListener);
		callButton.setEnabled(false);
		
		pageButton = (Button)findViewById(R.id.button_page);
		pageButton.setOnClickListener(mPageListener);
		// Paging is only possible when the driver has a page extension.
		if (Globals.sipDriver.pageExtension.isEmpty())
		{
			pageButton.setEnabled(false);
		}
		
		dndButton = (Button)findViewById(R.id.button_dnd);
		dndButton.setOnClickListener(mDndListener);
		
		stationList = (ListView)findViewById(R.id.station_list);
		TextView textView = new TextView(this);
		textView.setText("Stations");
		stationList.addHeaderView(textView);
		callableNames = new ArrayList<String>();
		callableStations = new ArrayList<JSONObject>();
		for (int i = 0; i < Globals.sipDriver.stationList.size(); i++)
		{
			try
			{
				JSONObject station = Globals.sipDriver.stationList.get(i);
				// stations without a type are skipped
				station.getString("type");
				callableNames.add(station.getString("displayName"));
				callableStations.add(station);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		itemsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, callableNames);
		stationList.setAdapter(itemsAdapter);
		stationList.setOnItemClickListener(mStationListener);
		stationList.post(new Runnable() {
			@Override
			public void run() {
				disableLocalStationSelection();
			}
			});
		// Rows that scroll in are views reused from other stations, so they are set again.
		stationList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { }

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				disableLocalStationSelection();
			}
			});
		if (callableStations.size() > 0)
		{
			// Position 1 is the first station after the header. Clicking it through the listener
			// sets targetStation and the Call label at startup.
			stationList.performItemClick(stationList.getAdapter().getView(1, null, null), 1,stationList.getItemIdAtPosition(1));
		}
		
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(broadcast_reciever);
		super.onDestroy();
	}

	private View.OnClickListener mCloseListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (Globals.sipDriver != null)
			{
				// Hangs up before closing. If no driver exists, the button does nothing.
				Globals.sipDriver.doCommand("hangup");
				finish();
			}
		}
	};

	private View.OnClickListener mChooseListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Globals.sipDriver.chooseLocalStation(DirectoryActivity.this);
		}
	};
	
	private View.OnClickListener mCallListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			try
			{
				// The button label doubles as the call state: Hang Up ends the current call, and
				// any other label calls the target's userName.
				if (callButton.getText().equals("Hang Up"))
				{
					Globals.sipDriver.doCommand("hangup");
				}
				else
				{
					String ext = targetStation.getString("userName");
					Globals.sipDriver.doCommand("call", ext);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	private View.OnClickListener mPageListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Globals.sipDriver.doCommand("call", Globals.sipDriver.pageExtension);
		}
	};
	
	private View.OnClickListener mDndListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Flips the flag, and the SIP driver refuses calls as busy while it is set; the button
			// text is left unchanged.
			Globals.sipDriver.setDND(Globals.sipDriver.dnd = !Globals.sipDriver.dnd);
		}
	};
	
	private AdapterView.OnItemClickListener mStationListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) 
		{
			Log.d("SIP", "Selected position:" + position + " id:" + id);
			// the header row has a negative id and no station
			targetStation = (id >= 0) ? callableStations.get((int) id) : null;
			if (targetStation != null)
			{
				try 
				{
					String s = targetStation.getString("displayName");
					callButton.setEnabled(true);
					callButton.setText("Call " + s);
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
			else
			{
				callButton.setEnabled(false);
			}
		}
	};
	
	private void disableOt7Selection()
	{
		for (int i = 0; i < Globals.sipDriver.stationNames.size(); i++)
		{
			try
			{
				String typ = Globals.sipDriver.stationList.get(i).getString("type");
				if (typ.equals("ot7"))
				{
					stationList.getChildAt(i+1).setClickable(true); //dis on first one (heading)
					stationList.getChildAt(i+1).setEnabled(false);
				}
				else 
				{
					stationList.getChildAt(i+1).setClickable(false);
					stationList.getChildAt(i+1).setEnabled(true);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Disables the row whose name equals the local extension's display name, with the same one-row
	 * header offset, over the rows laid out from the first visible position. When that station is
	 * the one to call, the first other station (or none) is selected instead.
	 */
	private void disableLocalStationSelection()
	{
		String myName = Globals.sipDriver.getExtensionDisplayName(Globals.sipDriver.myExtension);
		int first = stationList.getFirstVisiblePosition();
		// Only rows that exist as child views are touched. With first visible position 3 and 6
		// children, i runs from 2 to 7 and child i+1-3 holds station i. With first at 0, the
		// header is child 0 and i starts at 0.
		for (int i = Math.max(0, first - 1); i < Math.min(callableNames.size(), first + stationList.getChildCount() - 1); i++)
		{
			String nm = callableNames.get(i);
			if (nm.equals(myName))
			{
				// A clickable row consumes its own taps, so the list's item listener never selects
				// the local station. Other rows are set non-clickable so their taps reach the
				// listener.
				stationList.getChildAt(i+1-first).setClickable(true); //dis on first one (heading)
				stationList.getChildAt(i+1-first).setEnabled(false);
				if (callableStations.get(i) == targetStation)
				{
					// The replacement is position 2 when the local station is first, else position
					// 1. With a single station, position 2 exceeds the count, so position 0, the
					// header, is clicked instead; that clears the target and disables the call
					// button.
					int other = (i == 0) ? 2 : 1;
					if (other > callableNames.size())
						other = 0;
					stationList.performItemClick(stationList.getChildAt(other-first), other, stationList.getItemIdAtPosition(other));
				}
			}
			else
			{
				stationList.getChildAt(i+1-first).setClickable(false);
				stationList.getChildAt(i+1-first).setEnabled(true);
			}
		}
	}
	/**
	 * Loads the ring stream's range and current level into the seek bar. Each change is then
	 * applied directly with no flags, so no system volume panel or sound accompanies it.
	 */
	public void setRingVolume()
	{
		try
		{
			audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			ringVolumeSB = (SeekBar) findViewById(R.id.sbRingVolume);
			ringVolumeSB.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
			ringVolumeSB.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_RING));
			
			ringVolumeSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
					// change the volume
					audioManager.setStreamVolume(AudioManager.STREAM_RING, progress, 0);
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
