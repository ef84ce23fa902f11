/*
 * Lets the user pick the controller's current location from a list of its locations, headed by an
 * "<All>" entry. PopulateRooms rebuilds the adapter from the controller's Locations on creation
 * and on every resume. A click stores the choice in the controller's CurrentLocation and closes
 * the screen.
 */
package hai.SnapLink.Activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hai.SnapLink.Controller.Controller;
import hai.SnapLink.Controller.Location;
import hai.SnapLink.Controller.Strings;
import hai.SnapLink.EListActivity;
import hai.SnapLink.MainMenuActivity;
import hai.SnapLink.R;

import java.util.ArrayList;

public class RoomListActivity extends EListActivity {

	public Controller C;
	public ArrayAdapter<Location> Adapter;
	public ArrayList<Location> Items;
	public int SelectedIndex = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // Be sure to call the super class.
	    super.onCreate(savedInstanceState);
	    
	    
	    
	    setContentView(R.layout.mainmenu);
		C = MainMenuActivity.ControllerList.CC;
		 Items = new ArrayList<Location>();
	     Adapter = new RoomAdapter(this, R.layout.accountlistrow, Items);
	        setListAdapter(Adapter);
	        // onResume also runs right after this, so the list is built twice on first start; the
	        // clear in PopulateRooms keeps the entries from doubling.
	        PopulateRooms();
	}
	@Override
	public void onResume() {
		super.onResume();
		PopulateRooms();
	}
	public void PopulateRooms()
	{
		// Clearing first makes repeated calls rebuild the list rather than append to it, which
		// also picks up changes to the controller's Locations.
		Adapter.clear();
		// A new Location carrying only a name serves as the "<All>" row at position 0.
		Location All = new Location();
		All.Name = "<All>";
		Adapter.add(All);
		for (int i=0; i<C.Locations.size();i++)
		{
			Adapter.add(C.Locations.get(i));
		}
		Adapter.notifyDataSetChanged();
	}
	@Override
	public void onListItemClick (ListView l, View v, int position, long id)
	{
		// Position 0 is the "<All>" row, so it sets CurrentLocation to null rather than storing
		// the placeholder.
		if (position==0) 
			C.CurrentLocation = null;
		else 
			C.CurrentLocation = (Location)l.getItemAtPosition(position);
		// Closing the activity returns to the previous screen with the choice already stored on
		// the controller.
		finish();
	}
	private class RoomAdapter extends ArrayAdapter<Location> {

	    private ArrayList<Location> items;

	    public RoomAdapter(Context context, int textViewResourceId, ArrayList<Location> items) {
	            super(context, textViewResourceId, items);
	            this.items = items;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	            View v = convertView;
	            if (v == null) {
	                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                v = vi.inflate(R.layout.accountlistrow, null);
	            }
	            
	            Location o = items.get(position);
	            if (o != null) {
		                    TextView tt = (TextView) v.findViewById(R.id.toptext);
		                    if (tt != null) {
		                         
		                         tt.setText(o.Name);

		                    }
		                    ImageView iv = (ImageView)v.findViewById(R.id.icon);
		                    // Every row uses the same room icon, and a null bitmap leaves the
		                    // view's image unchanged.
		                    if (iv != null && Strings.getB(R.drawable.room_on_75)!=null) {
		                         iv.setImageBitmap(Strings.getB(R.drawable.room_on_75));
		                    }
	            	}
	            return v;
	    	}
	    }
}
