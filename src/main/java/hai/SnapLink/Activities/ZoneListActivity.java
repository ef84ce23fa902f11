/*
 * Shows the named zones of the controller's current area and offers bypass, restore and
 * restore-all for a tapped zone. On each resume the rows are rebuilt from the controller's cached
 * zones before a zone status request is issued. Newly received zones of the current area are
 * appended on the UI thread by UpdateList.
 */
package hai.SnapLink.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import hai.SnapLink.Controller.Enums.enuCommand;
import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.HAIObject;
import hai.SnapLink.Controller.Strings;
import hai.SnapLink.Controller.Zone;
import hai.SnapLink.R;

public class ZoneListActivity extends ObjectsActivity {
	Intent cIntent;
	public static HAIObject SelectedItem;

	/**
	 * The position of each label matches the SelectedIndex values 0, 1 and 2 in the switch below,
	 * and the toast shows the label at that index.
	 */
	public static final CharSequence[] zoneitems = {Strings.getS(R.string.ZoneBypass), Strings.getS(R.string.ZoneRestore),
			Strings.getS(R.string.ZoneRestoreAll) };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cIntent = new Intent(this, ControlLoadActivity.class);
	}

	private void populate() {
		Adapter.clear();
		for (int i = 1; i <= C.baseObjectCount(enuObjectType.Zone); i++) {
			Zone Z = (Zone) C.baseObjectAtIndex(enuObjectType.Zone, i);
			// Only named zones whose area matches the current area are listed.
			if (Z.IsNamed == true && Z.Area == C.CurrentAreaNumber)
				Adapter.add(Z);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		populate();
		// A sweep runs from the first object each time the screen asks for it
		C.resetLastRetrieved();
		C.getZoneStatus();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		SelectedItem = (HAIObject) l.getItemAtPosition(position);

		// The choice list opens with its first entry, bypass, preselected.
		AlertDialog Alert = CreateDialog(SelectedItem.getName(), zoneitems, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				switch (SelectedIndex) {
				case 0:
					// Zone Bypass
					C.Connection.Command(null, enuCommand.Bypass, 254, SelectedItem.Number);
					break;
				case 1:
					// Zone Restore
					C.Connection.Command(null, enuCommand.Restore, 254, SelectedItem.Number);
					break;
				case 2:
					// Zone Restore All
					C.Connection.Command(null, enuCommand.RestoreAll, 254, C.CurrentAreaNumber);
					break;
				}
				Toast.makeText(getApplicationContext(), zoneitems[SelectedIndex], Toast.LENGTH_SHORT).show();
			}
		});
		Alert.show();
	}

	@Override
	public void ObjectReceived(HAIObject O, int Number, Boolean Update) {
		runOnUiThread(new UpdateList(O, Update) {

		});
	}

	private class UpdateList implements Runnable {
		private HAIObject Object;
		private Boolean Update;

		public UpdateList(HAIObject O, Boolean U) {
			Object = O;
			Update = U;
		}

		@Override
		public void run() {
			// A newly received zone is appended only when it belongs to the current area; an
			// update to a known object only redraws the list.
			if (Update == false) {
				if (Object.ObjectType == enuObjectType.Zone) {
					if (((Zone) Object).Area == C.CurrentAreaNumber) {
						Adapter.add(Object);
						Adapter.notifyDataSetChanged();
					}
				}
			} else
				Adapter.notifyDataSetChanged();
		}
	}

}
