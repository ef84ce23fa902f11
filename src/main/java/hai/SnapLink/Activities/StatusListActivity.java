/*
 * Shows a live status screen for the current controller, with rows for date and time, sunrise,
 * sunset, troubles and one row per used area. onCreate builds the fixed row list and registers the
 * activity with the shared Controller. onResume registers again, requests system status and
 * troubles, and starts a timer. Replies land in MessageReceived, which writes dates and troubles
 * onto the Controller. Rows read those shared fields each time they are drawn, so every redraw
 * shows whatever the Controller holds at that moment.
 */
package hai.SnapLink.Activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hai.SnapLink.ApplicationClass;
import hai.SnapLink.Controller.Connection.OmniLink2Message;
import hai.SnapLink.Controller.Controller;
import hai.SnapLink.Controller.Enums.enuOmniLink2MessageType;
import hai.SnapLink.Controller.Enums.enuTroubles;
import hai.SnapLink.Controller.HAIObject;
import hai.SnapLink.Controller.MessageListener;
import hai.SnapLink.Controller.Messages.OL2MsgRequestSystemStatus;
import hai.SnapLink.Controller.Messages.OL2MsgRequestSystemTroubles;
import hai.SnapLink.Controller.Messages.OL2MsgSystemStatus;
import hai.SnapLink.Controller.Messages.OL2MsgSystemTroubles;
import hai.SnapLink.Controller.ObjectListener;
import hai.SnapLink.Controller.Strings;
import hai.SnapLink.Controller.Vectors.AreaVector;
import hai.SnapLink.EListActivity;
import hai.SnapLink.Enums.enuStatusType;
import hai.SnapLink.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class StatusListActivity extends EListActivity implements ObjectListener,MessageListener
{

	public ArrayAdapter<StatusItem> Adapter;
	public Controller C;
	public ArrayList<StatusItem> Items;
	private Handler troubleHandler = new Handler();
	/**
	 * Index into C.Troubles for the trouble shown now; the timer only increments it, and getView
	 * wraps it back to 0 once it passes the end.
	 */
	private int troubleNdx = 0;

	public int SelectedIndex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.objectmenu);

		C = ApplicationClass.ControllerList.CC;
		Items = new ArrayList<StatusItem>();
		this.Adapter = new MenuAdapter(this, R.layout.objectmenurow, Items);
		setListAdapter(this.Adapter);

		// Registers this activity so controller callbacks reach ObjectReceived and the list
		// redraws.
		C.setListener(this);

		populate();
	}
	
	public void onResume()
	{
		super.onResume();
		// Registered again on each resume, so callbacks come here once the screen is back in
		// front.
		C.setListener(this);

		OL2MsgRequestSystemStatus ssMsg = new OL2MsgRequestSystemStatus(C.Connection);
		// Passing this as the listener routes the reply to MessageReceived.
		C.Connection.Send(ssMsg,this);

		OL2MsgRequestSystemTroubles stMsg = new OL2MsgRequestSystemTroubles(C.Connection);
		C.Connection.Send(stMsg,this);

		// Removing any pending post first keeps a single timer chain running, even if onResume
		// runs twice.
		troubleHandler.removeCallbacks(mUpdateTimeTask);
	    // The first tick comes after one second; after that the task posts itself every two
	    // seconds.
	    troubleHandler.postDelayed(mUpdateTimeTask, 1000);
	}
	
	public void onPause()
	{
		super.onPause();
		troubleHandler.removeCallbacks(mUpdateTimeTask);
	}
	
	private void populate()
	{
		Adapter.clear();
		// The four fixed rows come first, in this order, and area rows follow.
		Adapter.add(new StatusItem(enuStatusType.DateTime,0));
		Adapter.add(new StatusItem(enuStatusType.Sunrise,0));
		Adapter.add(new StatusItem(enuStatusType.Sunset,0));
		Adapter.add(new StatusItem(enuStatusType.Troubles,0));
		// Area numbers start at 1 and include AreaVector.Max; unused areas get no row.
		for (int i = 1; i <= AreaVector.Max; i++)
		{
			// One row per used area, by its object number.
			if (C.Areas.getObject(i).IsUsed) Adapter.add(new StatusItem(enuStatusType.Areas,i));
		}

		Adapter.notifyDataSetChanged();
	}

	// Cycles through the active troubles every two seconds
	private Runnable mUpdateTimeTask = new Runnable()
	{
		public void run()
		{
			// With three troubles, the index goes 0, 1, 2, then 3, and getView wraps 3 back to 0,
			// so the row cycles through them.
			troubleNdx++;
			Adapter.notifyDataSetChanged();
			troubleHandler.postDelayed(this, 2000);
		}
	};

	public void MessageReceived(OmniLink2Message MSG, byte[] B)
	{
		if (MSG.getMessageType() == enuOmniLink2MessageType.SystemStatus)
		{
			OL2MsgSystemStatus m = new OL2MsgSystemStatus(B);
			// The Date constructor takes years since 1900 and a zero-based month, so the +100
			// makes panel year y into 2000+y, and panel month 3 becomes index 2.
			C.CurrentDate = new Date(m.getYear() + 100,m.getMonth() - 1,m.getDay(),m.getHour(),m.getMinute(),m.getSeconds());
			// Sunrise and sunset reuse the panel's current day, with seconds set to zero.
			C.Sunrise = new Date(m.getYear() + 100,m.getMonth() - 1,m.getDay(),m.getSunriseHour(),m.getSunriseMinute(),0);
			C.Sunset = new Date(m.getYear() + 100,m.getMonth() - 1,m.getDay(),m.getSunsetHour(),m.getSunsetMinute(),0);
			// Adapter changes must run on the UI thread, so the redraw is posted there.
			runOnUiThread(new UpdateList());
		} 
		else if (MSG.getMessageType() == enuOmniLink2MessageType.SystemTroubles)
		{
			OL2MsgSystemTroubles m = new OL2MsgSystemTroubles(B);	
			// Nothing redraws here; the new troubles appear on the next timer tick.
			C.ParseTroubles(m);
		}
	}

	@Override
	public void ObjectReceived(HAIObject O,int Number,Boolean Update)
	{
		// Any object update redraws every row; the arguments are not used.
		runOnUiThread(new UpdateList());
	}

	private class MenuAdapter extends ArrayAdapter<StatusItem>
	{
		private ArrayList<StatusItem> items;

		public MenuAdapter(Context context, int textViewResourceId, ArrayList<StatusItem> items)
		{
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled row view is reused, and a new one is inflated only when none is given.
			View v = convertView;
			if (v == null)
			{
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.statusrow, null);
			}

			StatusItem o = items.get(position);

			// A date row whose data has not arrived yet keeps null here and shows as blank text.
			String Name = null;
			String Status = null;
			int imageID = 0;

			if (o.Type == enuStatusType.DateTime)
			{
				if (C.CurrentDate != null)
				{
					Name = Strings.getS(R.string.Date);
					Status = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.SHORT).format(C.CurrentDate);
				}
			} 
			else if (o.Type == enuStatusType.Sunrise)
			{
				if (C.Sunrise != null)
				{
					Name = Strings.getS(R.string.Sunrise);
					Status = DateFormat.getTimeInstance(DateFormat.SHORT).format(C.Sunrise);
				}
			} 
			else if (o.Type == enuStatusType.Sunset)
			{
				if (C.Sunset != null)
				{
					Name = Strings.getS(R.string.Sunset);
					Status =DateFormat.getTimeInstance(DateFormat.SHORT).format(C.Sunset);
				}
			} 
			else if (o.Type == enuStatusType.Troubles)
			{
				Name = Strings.getS(R.string.Troubles);
				if (C.Troubles.size() == 0)
					Status = Strings.getS(R.string.SystemOK);
				else
				{
					// The index is wrapped before it is used, so a trouble list that shrank cannot
					// be indexed past its end; with two troubles, index 2 becomes 0.
					if (troubleNdx>C.Troubles.size() - 1)
						troubleNdx = 0;

					enuTroubles t = C.Troubles.get(troubleNdx);
					switch (t)
					{
					case Freez:
						Status = Strings.getS(R.string.Trbl_Freeze);
						break;
					case BatteryLow:
						Status = Strings.getS(R.string.Trbl_BatteryLow);
						break;
					case AC:
						Status = Strings.getS(R.string.Trbl_AC);
						break;
					case PhoneLine:
						Status = Strings.getS(R.string.Trbl_PhoneLine);
						break;
					case DCM:
						Status = Strings.getS(R.string.Trbl_DCM);
						break;
					case Fuse:
						Status = Strings.getS(R.string.Trbl_Fuse);
						break;
					default:
						Status = Strings.getS(R.string.UNKNOWN);
					}
				}
			} 
			else if (o.Type == enuStatusType.Areas)
			{
				// A Lumina panel shows the Mode label, a panel with more than one area shows each
				// area's name, and a panel with one area shows a fixed label.
				if (C.IsLumina) //Lumina
					Name = Strings.getS(R.string.Mode);
				else if (C.getAreasUsed()>1)
					Name = C.Areas.getObject(o.ObjectNumber).getName();
				else
					Name = "Security";

				Status = C.Areas.getObject(o.ObjectNumber).StatusText;
			}

			// Name
			TextView tt = (TextView) v.findViewById(R.id.toptext);
			if (tt != null)
			{
				tt.setText(Name != null ? Name : "");
			}

			// Status
			TextView ts = (TextView) v.findViewById(R.id.TextStatus);
			if (ts != null)
			{
				ts.setText(Status != null ? Status : "");
			}

			// ImageView
			if (imageID != 0)
			{	
				ImageView iv = (ImageView) v.findViewById(R.id.icon);
				if (iv != null && Strings.getB(imageID) != null)
				{
					iv.setImageBitmap(Strings.getB(imageID));
				}
			}
			return v;
		}
	}

	/**
	 * Redraws the list on the UI thread; with Update true, its default, it only notifies the
	 * adapter, and otherwise it appends Object first.
	 */
	private class UpdateList implements Runnable
	{
		private StatusItem Object;
		private Boolean Update = true;

		public void run()
		{
			if (Update)
			{
			} 
			else
			{
				Adapter.add(Object);
			}
			Adapter.notifyDataSetChanged();
		}
	}
}
