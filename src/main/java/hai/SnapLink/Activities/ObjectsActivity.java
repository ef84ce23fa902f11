/*
 * Lists controller objects such as units, areas, audio zones and readers, with one row per object
 * showing its name, its status text and an icon chosen from its type and state. The activity binds
 * an empty object list to MenuAdapter in onCreate and registers itself as the controller's
 * listener on every resume. ObjectReceived then posts each object to the UI thread, where new
 * objects are appended and updates only trigger a redraw. For unit rows, getView wires a control
 * button that toggles the unit and a seek bar that sends a level or off command, and both find
 * their unit through the view tag. CreateDialog builds a single-choice dialog that records the
 * choice in SelectedIndex.
 */
package hai.SnapLink.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import hai.SnapLink.Controller.AccessControlReader;
import hai.SnapLink.Controller.Area;
import hai.SnapLink.Controller.AudioZone;
import hai.SnapLink.Controller.Controller;
import hai.SnapLink.Controller.Enums.enuAreaMode;
import hai.SnapLink.Controller.Enums.enuCommand;
import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.Enums.enuUnitType;
import hai.SnapLink.Controller.HAIObject;
import hai.SnapLink.Controller.ObjectListener;
import hai.SnapLink.Controller.Strings;
import hai.SnapLink.Controller.Unit;
import hai.SnapLink.EListActivity;
import hai.SnapLink.MainMenuActivity;
import hai.SnapLink.R;

import java.util.ArrayList;

public class ObjectsActivity extends EListActivity implements ObjectListener {

	public Controller C;
	public ArrayAdapter<HAIObject> Adapter;
	public ArrayList<HAIObject> Items;
	/**
	 * Row layout id used by getView. Zero means none was chosen, and onCreate then falls back to
	 * objectmenurow.
	 */
	public int rowId = 0;
	/**
	 * Index last picked in a CreateDialog list, or the preselected index passed in if the user
	 * tapped nothing. It starts at -1.
	 */
	public int SelectedIndex = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);
	    
	    
	    
	    setContentView(R.layout.objectmenu);
		C = MainMenuActivity.ControllerList.CC;
		 Items = new ArrayList<HAIObject>();
		 // A nonzero rowId already set on this object when onCreate runs keeps its layout; only
		 // zero is replaced.
		 if (rowId==0) rowId = R.layout.objectmenurow;
	     Adapter = new MenuAdapter(this, rowId, Items);
	        setListAdapter(Adapter);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Registering in onResume rather than onCreate makes this activity the controller's
		// listener again each time it returns to the foreground.
		C.setListener(this);
	}
	public void ObjectReceived(HAIObject O, int Number, Boolean Update) {
		// Posted to the UI thread because the adapter must only be changed there. Update tells the
		// runnable whether to add the object or only redraw.
		runOnUiThread(new UpdateList(O, Update){});
	}
		private class UpdateList implements Runnable
		{
			private HAIObject Object;
			private Boolean Update;
			public UpdateList(HAIObject O, Boolean U)
			{
				Object = O;
				Update = U;
			}
			public void run()
			{
				// When Update is true the object is not added again; only the redraw runs, which
				// shows the changed fields of objects the list already holds.
				if (!Update) Adapter.add(Object);
				Adapter.notifyDataSetChanged();
			}
		}
		
		public AlertDialog CreateDialog(String Title, CharSequence[] items, int SI, DialogInterface.OnClickListener L)
	    {
	    	// SelectedIndex starts at the preselected index, so pressing OK without tapping an
	    	// item still leaves SI there.
	    	SelectedIndex = SI;
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setIcon(android.R.drawable.ic_popup_reminder);
	    	builder.setTitle(Title);
	    	// Tapping an item only records its index; nothing else happens until the positive
	    	// listener L runs.
	    	builder.setSingleChoiceItems(items, SI, new DialogInterface.OnClickListener() {
	    	    public void onClick(DialogInterface dialog, int which) {
	    	        // Remember the chosen item
	    	        SelectedIndex = which;
	    	    }
	    	});
	    	builder.setPositiveButton("Ok", L);
	    	// The empty listener gives Cancel no action beyond the dialog's own dismissal.
	    	builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
	 	        {
	 	            public void onClick(DialogInterface dialog, int whichButton)
	 	            {
	 	            	
	 	            }
	 	        }
	 	    );
	    	return builder.create();
	    }
	private class MenuAdapter extends ArrayAdapter<HAIObject> {

	    private ArrayList<HAIObject> items;

	    public MenuAdapter(Context context, int textViewResourceId, ArrayList<HAIObject> items) {
	            super(context, textViewResourceId, items);
	            this.items = items;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	            View v = convertView;
	            // Inflating against parent with attachToRoot false keeps the row's layout
	            // parameters from the list without adding the row to it.
	            if (v == null) {
	                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                v = vi.inflate(rowId, parent, false);
	            }
	            
	            HAIObject o = items.get(position);
	            if (o != null) {
		                    TextView tt = (TextView) v.findViewById(R.id.toptext);
		                    if (tt != null) {
		                    	tt.setTextColor(Color.WHITE);
		                    	tt.setText(o.getName());
		                            
		                    }
		                    TextView ts = (TextView) v.findViewById(R.id.TextStatus);
		                    if (ts != null) {
		                    	ts.setTextColor(Color.WHITE);
		                    	ts.setText(o.StatusText);
		                    }
		                    
		                    // Stays zero for object types with no icon, which skips the image step
		                    // at the end.
		                    int imageID = 0;
		                    if (o.ObjectType==enuObjectType.Unit)
		                    {
		                    	SeekBar sb = (SeekBar) v.findViewById(R.id.seekBar1);
		                    	if (sb!=null)
		                    	{
		                    		
		                    		// 4 is View.INVISIBLE. Rows are recycled, so the bar is hidden
		                    		// first and only the Somfy branch and the fallback branch show
		                    		// it again with 0, View.VISIBLE.
		                    		sb.setVisibility(4);
			                    	OnSeekBarChangeListener L = new OnSeekBarChangeListener() {
			        					
			        					// Commands go out only when the user releases the bar, not
			        					// on each step. For example, a release at 40 sends a Level
			        					// command with 40, and a release at 0 sends Off.
			        					public void onStopTrackingTouch(SeekBar seekBar) {
			        						int level = seekBar.getProgress();
			        						if (level>0)
			        						{
			        							C.Connection.Command(null, enuCommand.Level, (short) level, ((Unit) seekBar.getTag()).Number);
			        						}
			        						else if (level==0)
			        						{
			        							C.Connection.Command(null,enuCommand.Off, 0, ((Unit) seekBar.getTag()).Number);
			        						}
			        					}
			        					
			        					public void onStartTrackingTouch(SeekBar seekBar) {
			        						
			        					}
			        					
			        					public void onProgressChanged(SeekBar seekBar, int progress,
			        							boolean fromUser) {
			
			        					}
			        				};
			
			        				sb.setOnSeekBarChangeListener(L);
			        				// The listener reads the unit from the tag when the bar is
			        				// released, so setting the tag here ties the bar to the unit
			        				// this row now shows.
			        				sb.setTag(o);
			        				
			                    }
		                    	
		                    	Button b = (Button) v.findViewById(R.id.controlButton);
		                    	if (b!=null)
		                    	{
		                    		b.setOnClickListener(new View.OnClickListener()
			                    	{
		
		        						public void onClick(View v) {
		        							// The unit comes from the button's tag. A status of 0
		        							// means off, so the button sends On; any other status
		        							// sends Off.
		        							Unit U = (Unit) v.getTag();
		        							if (U.Status==0)
		        								C.Connection.Command(null, enuCommand.On, 0, U.Number);
		        							else
		        								C.Connection.Command(null, enuCommand.Off, 0, U.Number);
		        						}
			        					
			        				});
		                    		Unit U = (Unit)o; 
		                    		b.setTag(o);
		                    	
		                    		// The button image depends on the unit type and on whether
		                    		// Status is zero, so the same button shows on or off art for
		                    		// flags, rooms, shades and outputs.
		                    		if (U.Type==enuUnitType.Flag)
		                    		{
		                    			if (U.Status==0) b.setBackgroundDrawable(Strings.getD(R.drawable.flag_off_150));
		            					else b.setBackgroundDrawable(Strings.getD(R.drawable.flag_on_150));
		                    		}
		                    		else if (U.Type==enuUnitType.HLCRoom || U.Type==enuUnitType.ViziaRoomController)
		                    		{
		                    			if (U.Status==0) b.setBackgroundDrawable(Strings.getD(R.drawable.room_off_75));
		            					else b.setBackgroundDrawable(Strings.getD(R.drawable.room_on_75));
		                    		}
		                    		else if (U.Type==enuUnitType.Somfy)
		                    		{
		                    			sb.setVisibility(0);
		                    			if (U.Status==0) b.setBackgroundDrawable(Strings.getD(R.drawable.shade_closed_150));
		            					else b.setBackgroundDrawable(Strings.getD(R.drawable.shade_open_150));
		                    		}
		                    		else if (U.Type==enuUnitType.Output)
		                    		{
		                    			if (U.Status==0) b.setBackgroundDrawable(Strings.getD(R.drawable.led_red_150));
		            					else b.setBackgroundDrawable(Strings.getD(R.drawable.led_green_150));
		                    		}
		                    		else 
		                    		{
		                    			// Any other unit type is treated as a dimmable light and
		                    			// gets a visible level bar.
		                    			if (sb!=null) sb.setVisibility(0);
		                    			// A status above 100 is read as a dim level offset by 100,
		                    			// so a status of 150 sets the bar to 50. A status of 0
		                    			// sets it to 0, and any value from 1 to 100 shows as full,
		                    			// 100.
		                    			if (U.Status>100)
			                    		{
			                    			sb.setProgress(U.Status-100);
			                    		}
		                    			else if (U.Status==0)
			                    		{
			                    			sb.setProgress(0);
			                    		}
			                    		else  //light is on
			                    		{
			                    			sb.setProgress(100);
			                    		}
		                    			if (U.Status==0) b.setBackgroundDrawable(Strings.getD(R.drawable.lightbulb));
		            					else b.setBackgroundDrawable(Strings.getD(R.drawable.lightbulb_on));
		                    		}
		                    	}
		                    }
		                    else if (o.ObjectType==enuObjectType.Area)
		                    {
		                    	Area A = (Area) o;
		                    	// On a Lumina controller every area gets the same modes icon;
		                    	// otherwise the icon shows whether the area mode is Off.
		                    	if (C.IsLumina) imageID = R.drawable.modes75;
		                    	else
		                    	{
		                    		if (A.Mode==enuAreaMode.Off) imageID = R.drawable.area_disarmed;
		                    		else imageID = R.drawable.area_armed;
		                    	}
		                    }
		                    else if (o.ObjectType==enuObjectType.AudioZone)
		                    {
		                    	AudioZone A = (AudioZone) o;
		                    	// A power value of 0 selects the off icon, and any other value
		                    	// selects the on icon.
		                    	if (A.Power==0) imageID = R.drawable.audio_off;
		                    	else imageID = R.drawable.audio_on;
		                    }
		                    else if (o.ObjectType==enuObjectType.Thermostat)
		                    {
		                    	imageID = R.drawable.omnistat;
		                    }
		                    else if (o.ObjectType==enuObjectType.Auxiliary)
		                    {
		                    	imageID = R.drawable.temp_heat;
		                    }
		                    else if (o.ObjectType==enuObjectType.Button)
		                    {
		                    	imageID = R.drawable.buttons;
		                    }
		                    else if (o.ObjectType==enuObjectType.UserSetting)
		                    {
		                    	imageID = R.drawable.usersettings;
		                    }
		                    else if (o.ObjectType==enuObjectType.Zone)
		                    {
		                    	imageID = R.drawable.lockedicon;
		                    }
		                    else if (o.ObjectType==enuObjectType.AccessControlReader)
		                    {
		                    	AccessControlReader AR = (AccessControlReader) o;
		                    	if (AR.unlocked) imageID = R.drawable.doorlocked;
		                    	else imageID = R.drawable.doorunlocked;
		                    }
		                    else if (o.ObjectType==enuObjectType.Camera)
		                    {
		                    	imageID = R.drawable.camera;
		                    }
		                    if (imageID!=0)
		                    {
			                    ImageView iv = (ImageView)v.findViewById(R.id.icon);
			                    // The bitmap is looked up once for the null check and again to set
			                    // it. A null bitmap leaves whatever image the view already shows.
			                    if (iv != null && Strings.getB(imageID)!=null) {
			                    	iv.setScaleType(ScaleType.CENTER_INSIDE);
			                    	iv.setAdjustViewBounds(true);
			                         iv.setImageBitmap(Strings.getB(imageID));
			                    }
		                    }
	            	}
	            return v;
	    	}
	    }
}
