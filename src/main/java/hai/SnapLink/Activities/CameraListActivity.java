/*
 * Lists the cameras configured on the current controller, and opens the viewer for the chosen one.
 * The list is rebuilt at creation and on every resume. When there is no controller list, or the
 * controller has no cameras, the list stays empty. The selection is handed to the viewer through
 * the static SelectedCamera rather than through intent extras. Rows use the account-row layout
 * with the camera name and icon.
 */
package hai.SnapLink.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hai.SnapLink.Camera;
import hai.SnapLink.Controller.Controller;
import hai.SnapLink.Controller.Strings;
import hai.SnapLink.EListActivity;
import hai.SnapLink.MainMenuActivity;
import hai.SnapLink.R;

import java.util.ArrayList;

public class CameraListActivity extends EListActivity {

	public Controller C;

	public ArrayList<Camera> Items;
	public ArrayAdapter<Camera> Adapter;
	public int SelectedIndex = -1;
	public static Camera SelectedCamera;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.objectmenu);
        // C stays null when ControllerList is not yet set up, and PopulateCameras checks for this.
        if (MainMenuActivity.ControllerList != null) C = MainMenuActivity.ControllerList.CC;
        Items = new ArrayList<Camera>();
        Adapter = new CameraAdapter(this, R.layout.accountlistrow, Items);
        this.setListAdapter(Adapter);
        PopulateCameras();
    }

    @Override
    public void onResume() {
        super.onResume();
        PopulateCameras();
    }

    public void PopulateCameras() {
        // Clearing first means the call in onResume, which follows onCreate on first start, does
        // not add the cameras twice.
        Adapter.clear();
        if (C != null) {
	        if (C.Cameras != null) {
		        for (int i = 0; i < C.Cameras.size(); i++) {
		        	Adapter.add(C.Cameras.get(i));
		        }	
	        }
        }
        Adapter.notifyDataSetChanged();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Set before the viewer starts, so the viewer can read it as soon as it opens.
        SelectedCamera = (Camera) l.getItemAtPosition(position);
        final Intent intent = new Intent(CameraListActivity.this, CameraViewActivity.class);
        startActivity(intent);
    }

    private class CameraAdapter extends ArrayAdapter<Camera> {

    		private ArrayList<Camera> items;

    		public CameraAdapter(Context context, int textViewResourceId, ArrayList<Camera> items) {
    			super(context, textViewResourceId, items);
    			this.items = items;
    		}

    		@Override
    		public View getView(int position, View convertView, ViewGroup parent) {
    			// Recycled rows are reused, so the name and icon are overwritten for every
    			// position.
    			View v = convertView;
    			if (v == null) {
    				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    				v = vi.inflate(R.layout.accountlistrow, parent, false);
    			}
    			Camera o = items.get(position);
    			if (o != null) {
    				TextView tt = (TextView) v.findViewById(R.id.toptext);
    				if (tt != null) {
    					tt.setText(o.Name);
    				}
    				ImageView iv = (ImageView) v.findViewById(R.id.icon);
    				// The icon is set only if the camera bitmap loads; otherwise the image from
    				// the layout or a recycled row stays.
    				if ((iv != null) && (Strings.getB(R.drawable.camera) != null)) {
    					iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    					iv.setAdjustViewBounds(true);
    					iv.setImageBitmap(Strings.getB(R.drawable.camera));
    				}
    			}
    			return v;
    		}

    	}

}
