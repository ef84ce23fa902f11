/*
 * Shows the controller's event log as a list of rows, each holding the event text and its date. On
 * creation it takes the shared controller and binds an empty Event list to a MenuAdapter. It then
 * asks the controller for the log, passing this activity as the listener. Each object delivered to
 * the HAIObject overload of ObjectReceived is posted to the UI thread, cast to Event and appended,
 * and getView draws it.
 */
package hai.SnapLink.Activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import hai.SnapLink.Controller.Controller;
import hai.SnapLink.Controller.Event;
import hai.SnapLink.Controller.HAIObject;
import hai.SnapLink.Controller.ObjectListener;
import hai.SnapLink.EListActivity;
import hai.SnapLink.MainMenuActivity;
import hai.SnapLink.R;

import java.text.DateFormat;
import java.util.ArrayList;

public class EventLogActivity extends EListActivity implements ObjectListener {

	public Controller C;
	public ArrayAdapter<Event> Adapter;
	public ArrayList<Event> Items;
	public int SelectedIndex = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // Be sure to call the super class.
	    super.onCreate(savedInstanceState);
	    
	    
	    
	    setContentView(R.layout.objectmenu);
		C = MainMenuActivity.ControllerList.CC;
		 Items = new ArrayList<Event>();
	     Adapter = new MenuAdapter(this, R.layout.eventlogrow, Items);
	        setListAdapter(Adapter);
		// The request is made only after setListAdapter, so any object delivered back is appended
		// to an adapter that already exists and is attached to the list.
		C.getEventLog(this);
	}
	public void ObjectReceived(Event O, int Number, Boolean Update) {
		
	}
	public void ObjectReceived(HAIObject O, int Number, Boolean Update) {
		// Adapter changes must happen on the UI thread, so the object is wrapped in an UpdateList
		// and posted there rather than added on the caller's thread.
		runOnUiThread(new UpdateList(O){});
	}
		private class UpdateList implements Runnable
		{
			private HAIObject Object;
			public UpdateList(HAIObject O)
			{
				Object = O;
			}
			public void run()
			{
					// Adding through the adapter also grows Items, because the adapter was built
					// on that same list.
					Adapter.add((Event) Object);
					Adapter.notifyDataSetChanged();
			}
		}
	private class MenuAdapter extends ArrayAdapter<Event> {

	    private ArrayList<Event> items;

	    public MenuAdapter(Context context, int textViewResourceId, ArrayList<Event> items) {
	            super(context, textViewResourceId, items);
	            this.items = items;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	            View v = convertView;
	            // A recycled row view is reused as it is; a new one is inflated from eventlogrow
	            // only when none is offered.
	            if (v == null) {
	                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                v = vi.inflate(R.layout.eventlogrow, null);
	            }
	            
	            Event E = items.get(position);
	            if (E != null) {
		                    TextView tt = (TextView) v.findViewById(R.id.TextViewEvent);
		                    if (tt != null) {
		                         String eText = E.getText();
		                         if (eText!=null)
		                         {
		                        	 tt.setText(eText);
		                         }
		                    }
		                    TextView ts = (TextView) v.findViewById(R.id.TextViewEventDate);
		                    if (ts != null) {
		                         // The date uses the locale's medium date style and short time
		                         // style, so a row shows the date with hours and minutes.
		                         String eString = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,DateFormat.SHORT).format(E.EventDate);
		                         if (eString!=null)
		                         {
		                        	 ts.setText(eString);
		                         }
		                    }
		                    ImageView iv = (ImageView)v.findViewById(R.id.icon);
		                    if (iv != null) {
		                    	iv.setScaleType(ScaleType.CENTER_INSIDE);
		                    	iv.setAdjustViewBounds(true);
		                    }
	            	}
	            return v;
	    	}
	    }
}
