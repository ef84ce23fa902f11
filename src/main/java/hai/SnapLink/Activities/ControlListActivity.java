/*
 * Lists the controller's units and sends them commands picked from a dialog. `populate` rebuilds
 * the adapter from the cached units. `onResume` then restarts a status sweep, whose results come
 * back through `ObjectReceived` and are applied on the UI thread by `UpdateList`. Tapping a row
 * stores the unit in the static `SelectedItem` and shows choices that fit its kind. For a room,
 * "Goto" opens `ControlLoadActivity`, which reads that static to find the room.
 */
package hai.SnapLink.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import hai.SnapLink.Controller.Enums.enuCommand;
import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.Enums.enuUnitType;
import hai.SnapLink.Controller.HAIObject;
import hai.SnapLink.Controller.Strings;
import hai.SnapLink.Controller.Unit;
import hai.SnapLink.R;

public class ControlListActivity extends ObjectsActivity {
	/**
	 * Static so `ControlLoadActivity` can read the room chosen here; it is overwritten on each
	 * tap.
	 */
	public static HAIObject SelectedItem;
	
	/**
	 * Positions match the room cases in the click handler: 0 Off, 1 On, 2 to 5 scenes A to D, and
	 * 6 opens the loads screen.
	 */
	public static final CharSequence[] roomitems 	= {
		Strings.getS(R.string.Off),
		Strings.getS(R.string.On),
		Strings.getS(R.string.SceneA),
		Strings.getS(R.string.SceneB),
		Strings.getS(R.string.SceneC),
		Strings.getS(R.string.SceneD),
		Strings.getS(R.string.Goto)
	};
	
	/**
	 * Positions 2 to 5 map to Level commands of 25, 50, 75 and 100.
	 */
	public static final CharSequence[] loaditems 	= {
		Strings.getS(R.string.Off),
		Strings.getS(R.string.On),
		"25%",
		"50%",
		"75%",
		"100%"
	};
	
	/**
	 * Flags and outputs get only these two choices, so only cases 0 and 1 of the load switch can
	 * be reached for them.
	 */
	public static final CharSequence[] outputitems 	= {
		Strings.getS(R.string.Off),
		Strings.getS(R.string.On)
	};
	
	Intent cIntent;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before `super.onCreate`, so the base class's `onCreate` already sees this row
        // layout if it uses it.
        rowId = R.layout.controlrow;
    	super.onCreate(savedInstanceState);
        
        cIntent = new Intent(this, ControlLoadActivity.class);
    }
    
	@Override public void onResume() {
    	super.onResume();
    	populate();
    	// A sweep runs from the first object each time the screen asks for it
    	C.resetLastRetrieved();
    	C.getUnitStatus();
	}
    
    private void populate() {
    	Adapter.clear();
    	
    	// With no current location, units inside a named room are left out, because the room's
    	// Goto screen lists them. With a location, every named unit is shown.
    	if (C.CurrentLocation == null) {
			// Units are indexed from 1 through the count inclusive.
			for ( int i = 1; i <= C.baseObjectCount(enuObjectType.Unit); i++) {
				HAIObject object = C.baseObjectAtIndex(enuObjectType.Unit, i);
				Unit unit = (Unit) object;
				
				if (unit.IsNamed) {
					if (unit.isRoom()) {
						Adapter.add(unit);
					} else if (!unit.belongsToRoom()) {
						Adapter.add(unit);
					} else if (unit.belongsToRoom()) {
						// A unit in a room is still listed here when its parent room is unnamed,
						// since an unnamed room is never listed and so it could not be reached.
						Unit parent = C.Units.getObject(unit.getParentRoom());
						
						if (!parent.IsNamed) {
							Adapter.add(unit);
						}
					}
				}
			}
		} else {
			for ( int i = 1; i <= C.baseObjectCount(enuObjectType.Unit); i++) {
				HAIObject object = C.baseObjectAtIndex(enuObjectType.Unit, i);
				Unit unit = (Unit) object;
				
				if (unit.IsNamed) Adapter.add(unit);
			}

		}
    	
    	// The list is refreshed once, after the whole rebuild.
    	Adapter.notifyDataSetChanged();
    }
    
    @Override public void onListItemClick(ListView l, View v, int position, long id) {
    	
    	// Stored before the dialog is shown because the click handler and the loads screen both
    	// read it.
    	SelectedItem = (HAIObject) l.getItemAtPosition(position);
    	CharSequence[] items;
    	
    	if (((Unit) SelectedItem).isRoom()) {
    		items = roomitems;
    	} else if ((((Unit) SelectedItem).Type == enuUnitType.Flag) || (((Unit) SelectedItem).Type == enuUnitType.Output)) {
    		items = outputitems;
    	} else {
    		items = loaditems;
    	}
    	
    	// The handler switches on the base class's `SelectedIndex`, not on `whichButton`; the
    	// dialog starts at position 0.
    	AlertDialog Alert = CreateDialog(SelectedItem.getName(), items, 0, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {

    			if (((Unit) SelectedItem).isRoom()) {
	    		
		    		switch (SelectedIndex) {
			        case 0:
			        	// The third argument carries the value; on and off send 0.
			        	C.Connection.Command(null, enuCommand.Off, 0, SelectedItem.Number);
			        	break;
			        case 1:
			        	C.Connection.Command(null, enuCommand.On, 0, SelectedItem.Number);
			        	break;
			        case 2:
			        	// For scenes, the list position (2 to 5) is passed as the Compose value.
			        	C.Connection.Command(null, enuCommand.Compose, 2, SelectedItem.Number);
			        	break;
			        case 3:
			        	C.Connection.Command(null, enuCommand.Compose, 3, SelectedItem.Number);
			        	break;
			        case 4:
			        	C.Connection.Command(null, enuCommand.Compose, 4, SelectedItem.Number);
			        	break;
			        case 5:
			        	C.Connection.Command(null, enuCommand.Compose, 5, SelectedItem.Number);
			        	break;
			        case 6:
			        	startActivity(cIntent);
			        	break;
		    		}
		    		
			    } else {
			    	
			    	switch (SelectedIndex) {
			        case 0:
			        	C.Connection.Command(null, enuCommand.Off, 0, SelectedItem.Number);
			        	break;
			        case 1:
			        	C.Connection.Command(null, enuCommand.On, 0, SelectedItem.Number);
			        	break;
			    	case 2:
		        	
		        		// Each level choice sends its percentage as the value.
		        		C.Connection.Command(null, enuCommand.Level, 25, SelectedItem.Number);
		        		break;
		        	case 3:
		        	
		        		C.Connection.Command(null, enuCommand.Level, 50, SelectedItem.Number);
		        		break;
		        	case 4:
		        	
		        		C.Connection.Command(null, enuCommand.Level, 75, SelectedItem.Number);
		        		break;
		        	case 5:
		        	
		        		C.Connection.Command(null, enuCommand.Level, 100, SelectedItem.Number);
		        		break;
			    	}
			    }
    		}
    	});
    	
    	Alert.show();
    }
    
    @Override
    public void ObjectReceived(HAIObject object, int number, Boolean update) {
    	   	
    	// The adapter is changed on the UI thread, as Android requires for list views.
    	runOnUiThread(new UpdateList(object, update));
    }
    
    private class UpdateList implements Runnable {
    	private HAIObject Object;
    	private Boolean Update;
    	
    	public UpdateList(HAIObject object, Boolean update) {
    		this.Object = object;
    		this.Update = update;
    	}
    	
    	public void run() {
    		// `Update` false means a newly received unit, which is added only if it is a room or
    		// outside any room. `Update` true means a listed unit changed, so the rows are just
    		// redrawn.
    		if (!Update) {
		        if (Object.ObjectType == enuObjectType.Unit) {
		        	if (((Unit) Object).isRoom()) {
		        		Adapter.add(Object);
		        		Adapter.notifyDataSetChanged();
		        	} else if (!((Unit) Object).belongsToRoom()) {
		        		Adapter.add(Object);
		        		Adapter.notifyDataSetChanged();
		        	}
		        }
    		} else {
	        	Adapter.notifyDataSetChanged();
        	}
    	}
    }
}
