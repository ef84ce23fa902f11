/*
 * Lists the loads of the room chosen on `ControlListActivity` and sends commands to them.
 * `onCreate` takes the room number and title from the static `ControlListActivity.SelectedItem`,
 * so that must be set before this screen opens. `populate` finds the named room among the units
 * and collects the named units that follow it. Tapping a load shows
 * `ControlListActivity.loaditems` and sends the matching Off, On or Level command.
 */
package hai.SnapLink.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import hai.SnapLink.Controller.Enums.enuCommand;
import hai.SnapLink.Controller.HAIObject;
import hai.SnapLink.Controller.Strings;
import hai.SnapLink.Controller.Vectors.UnitVector;
import hai.SnapLink.R;

public class ControlLoadActivity extends ObjectsActivity  {
    
	/**
	 * Copied once in `onCreate`, so it names the room even if the list screen's static changes
	 * later.
	 */
	private int RoomNumber;
    private HAIObject SelectedItem;
    
    final CharSequence[] loaditems  	= {
    		Strings.getS(R.string.Off),
    		Strings.getS(R.string.On),
    		"25%",
    		"50%",
    		"75%",
    		"100%"};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        rowId = R.layout.controlrow;
    	super.onCreate(savedInstanceState);
        
       	RoomNumber = ControlListActivity.SelectedItem.Number;
       	setTitle(ControlListActivity.SelectedItem.getName());
       	populate();
       	
    }
    
    private void populate() {
    	Adapter.clear();
    	
    	// the loads of a room are the named units following it, below RoomNumber + 8
    	for ( int i = 1; i <= UnitVector.Max; i++) {
    		// The room is matched only if it is named; an unnamed room yields an empty list.
    		if ((C.Units.getObject(i).IsNamed) && (C.Units.getObject(i).Number == RoomNumber)) {
    			// For example, with room 9, named units numbered 10 to 16 are added, and the scan
    			// stops at the first unit numbered 17 or more.
    			for ( int j = i + 1; j <= UnitVector.Max; j++ ) {
    				if ((C.Units.getObject(j).Number < RoomNumber + 8 ) && (C.Units.getObject(j).IsNamed))
    					Adapter.add(C.Units.getObject(j));
    				else if (C.Units.getObject(j).Number >= RoomNumber + 8) break;
    			}
    			// Only the first matching room is used.
    			break;
    		}
    		
    	}

		Adapter.notifyDataSetChanged();
    	
    }
    
    @Override public void onListItemClick(ListView l, View v, int position, long id) {
    	
    	SelectedItem = (HAIObject) l.getItemAtPosition(position);
    	
    	// Uses the list screen's load choices, so positions mean the same there and here.
    	AlertDialog Alert = CreateDialog(SelectedItem.getName(), ControlListActivity.loaditems, 0, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {

	    		switch (SelectedIndex) {
		        case 0:
		        	C.Connection.Command(null, enuCommand.Off, 0, SelectedItem.Number);
		        	break;
		        case 1:
		        	C.Connection.Command(null, enuCommand.On, 0, SelectedItem.Number);
		        	break;
		    	case 2:
	        	
	        		// Positions 2 to 5 send levels of 25, 50, 75 and 100 percent.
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
    	});
    	
    	Alert.show();
    }
    
    
}
