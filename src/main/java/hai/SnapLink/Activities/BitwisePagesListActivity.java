/*
 * Lists the touch-panel pages held by the controller, and opens the selected one in the touch
 * screen activity. The list is rebuilt from BitwisePages both at creation and on every resume.
 * Items is the adapter's backing list, so the adapter's clear and add calls change it, and a list
 * position indexes it directly. Each row shows the page name in white, an empty status line and
 * the room icon.
 */
package hai.SnapLink.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldarel.bitwiselib.TouchActivity;

import hai.SnapLink.Controller.BitwisePage;
import hai.SnapLink.Controller.Controller;
import hai.SnapLink.Controller.Strings;
import hai.SnapLink.EListActivity;
import hai.SnapLink.MainMenuActivity;
import hai.SnapLink.R;

import java.util.ArrayList;

public class BitwisePagesListActivity extends EListActivity {

	public Controller C;

	public ArrayList<BitwisePage> Items;
	public ArrayAdapter<BitwisePage> Adapter;
	public int SelectedIndex = -1;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.objectmenu);
        // Assumes ControllerList is already set up; unlike the camera list, there is no null check
        // here.
        C = MainMenuActivity.ControllerList.CC;
        Items = new ArrayList<BitwisePage>();
        Adapter = new RoomAdapter(this, R.layout.objectmenurow, Items);
        this.setListAdapter(Adapter);
        PopulateRooms();
    }

    @Override
    public void onResume() {
        super.onResume();
        PopulateRooms();
    }

    public void PopulateRooms() {
        // Clearing first keeps pages from being listed twice, since this runs in both onCreate and
        // onResume.
        Adapter.clear();
        for (int i = 0; i < C.BitwisePages.size(); i++) {
        	Adapter.add(C.BitwisePages.get(i));
        }
        Adapter.notifyDataSetChanged();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Any failure while fetching the page or starting the activity closes this screen instead
        // of leaving it open.
        try {
            BitwisePage page = Items.get(position);
            // The touch panel opens on the page named here
            startActivity(new Intent(this, TouchActivity.class).putExtra("SNAPLINK_GUI_PAGE", page.Name));
        }
        catch (Exception e) {
            finish();
        }
    }

    private class RoomAdapter extends ArrayAdapter<BitwisePage> {

    		private ArrayList<BitwisePage> items;

    		public RoomAdapter(Context context, int textViewResourceId, ArrayList<BitwisePage> items) {
    			super(context, textViewResourceId, items);
    			this.items = items;
    		}

    		@Override
    		public View getView(int position, View convertView, ViewGroup parent) {
    			// Reuses a recycled row when Android supplies one and inflates a new row only
    			// otherwise.
    			View v = convertView;
    			if (v == null) {
    				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    				v = vi.inflate(R.layout.objectmenurow, parent, false);
    			}
    			BitwisePage o = items.get(position);
    			if (o != null) {
    				TextView tt = (TextView) v.findViewById(R.id.toptext);
    				if (tt != null) {
    					tt.setTextColor(Color.WHITE);
    					tt.setText(o.Name);
    				}
    				TextView ts = (TextView) v.findViewById(R.id.TextStatus);
    				if (ts != null) {
    					ts.setTextColor(Color.WHITE);
    					// The status line is blanked because a recycled row may still hold text
    					// from another use.
    					ts.setText("");
    				}
    				ImageView iv = (ImageView) v.findViewById(R.id.icon);
    				// The icon is set only if the room bitmap loads; otherwise the row keeps
    				// whatever image the layout or a recycled row already had.
    				if ((iv != null) && (Strings.getB(R.drawable.room) != null)) {
    					iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    					iv.setAdjustViewBounds(true);
    					iv.setImageBitmap(Strings.getB(R.drawable.room));
    				}
    			}
    			return v;
    		}

    	}

}
