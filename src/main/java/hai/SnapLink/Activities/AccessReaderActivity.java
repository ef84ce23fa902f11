/*
 * Shows the named access control readers and lets the user lock or unlock one through a two-choice
 * dialog. onCreate fills the list from the controller's stored reader objects, then asks the
 * controller for reader status. Objects that arrive later come in through ObjectReceived and are
 * handed to UpdateList on the UI thread. UpdateList appends new readers or just redraws the list
 * for updates. The static SelectedItem holds the tapped reader so the dialog callback can address
 * it.
 */
package hai.SnapLink.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import hai.SnapLink.Controller.AccessControlReader;
import hai.SnapLink.Controller.Enums.enuCommand;
import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.HAIObject;
import hai.SnapLink.Controller.Strings;
import hai.SnapLink.R;

public class AccessReaderActivity extends ObjectsActivity
{
	/**
	 * Index 0 is Lock and 1 is Unlock, matching the switch cases in the dialog callback and the
	 * toast text.
	 */
	public static final CharSequence[] accessitems = {Strings.getS(R.string.AccessLock),Strings.getS(R.string.AccessUnlock)};
    public static HAIObject SelectedItem;
    Intent cIntent;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        cIntent = new Intent(this, ControlLoadActivity.class);
        populate();
        // A sweep runs from the first object each time the screen asks for it
        C.resetLastRetrieved();
        C.getAccessReaderStatus(); // Request initial object status
    }
    
    private void populate()
    {
		Adapter.clear();
		// Reader indices are 1-based, so the loop runs from 1 to the count inclusive; unnamed
		// readers get no row.
		for (int i=1;i<=C.baseObjectCount(enuObjectType.AccessControlReader);i++)
		{
			AccessControlReader R = (AccessControlReader)C.baseObjectAtIndex(enuObjectType.AccessControlReader, i);
			if (R.IsNamed) Adapter.add(R);
		}
		Adapter.notifyDataSetChanged();
    }

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		SelectedItem = (HAIObject)l.getItemAtPosition(position);
		AlertDialog Alert = CreateDialog(SelectedItem.getName(), accessitems, 0, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				switch (SelectedIndex) {
				case 0: // Lock
					// The third argument is 0 for Lock and 5 for Unlock; the reader's number picks
					// the target.
					C.Connection.Command(null, enuCommand.Lock, 0, SelectedItem.Number);
					break;
				case 1: // Unlock
					C.Connection.Command(null, enuCommand.Unlock, 5, SelectedItem.Number);
					break;
				}
				// The toast shows the label of the chosen index, e.g. index 1 shows the Unlock
				// string.
				Toast.makeText(getApplicationContext(), accessitems[SelectedIndex], Toast.LENGTH_SHORT).show();
				}});
		Alert.show();
	}
	
	@Override
    public void ObjectReceived(HAIObject O, int Number, Boolean Update)
    {
        // Adapter changes must run on the UI thread, so the work is posted there rather than done
        // in the callback.
        runOnUiThread(new UpdateList(O, Update)); 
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
        	// A newly received object is added only if it is an access control reader; an update
        	// just redraws the rows, since it changes an object the list already shows.
        	if (!Update)
        	{
	        	if (Object.ObjectType == enuObjectType.AccessControlReader)
	        	{
	        		Adapter.add(Object);
	        		Adapter.notifyDataSetChanged();
	        	}
        	}
        	else
        	{
        		Adapter.notifyDataSetChanged();
        	}
        }
    }
}
