/*
 * Lists the named buttons; a tap asks for confirmation, then tells the controller to run that
 * button. The list is built only once, in onCreate, from 1-based indices up to baseObjectCount
 * inclusive. Buttons that arrive later are added through UpdateList on the UI thread. The chosen
 * button is kept in the static SelectedItem, which the OK handler reads when it fires.
 */
package hai.SnapLink.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import hai.SnapLink.Controller.Button;
import hai.SnapLink.Controller.Enums.enuCommand;
import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.HAIObject;
import hai.SnapLink.R;

public class ButtonActivity extends ObjectsActivity {

	public static HAIObject SelectedItem;
	Intent cIntent;

	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        populate();
	}

	private void populate() {
		Button button;
        Adapter.clear();
        for (int i = 1; i <= C.baseObjectCount(enuObjectType.Button); i++) {
        	button = (Button)C.baseObjectAtIndex(enuObjectType.Button, i);
        	if (button.IsNamed) Adapter.add(button);
        }
        Adapter.notifyDataSetChanged();
	}

	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
		SelectedItem = (HAIObject) l.getItemAtPosition(position);
		AlertDialog Alert = new AlertDialog.Builder(this).create();
		Alert.setTitle(SelectedItem.getName());
		// The prompt text and the button labels are fixed English strings rather than string
		// resources.
		Alert.setMessage("Run " + SelectedItem.getName() + "?");
		Alert.setIcon(R.drawable.buttons);
		Alert.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
                    // The first parameter is always 0 for buttons; the button number is the
                    // second. A null listener means no reply is handled, and the toast confirms
                    // only that the command was sent.
                    C.Connection.Command(null, enuCommand.Button, 0, SelectedItem.Number);
                    Toast.makeText(getApplicationContext(), SelectedItem.getName(), Toast.LENGTH_SHORT).show();
			}});
		// The Cancel handler is empty; the dialog closes itself when the button is pressed.
		Alert.setButton2("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}});
		Alert.show();
    }

	@Override
	public void ObjectReceived(HAIObject object, int Index, Boolean Update) {
		runOnUiThread(new UpdateList(object, Update));
	}
	
	private class UpdateList implements Runnable {
		private HAIObject Object;
		private Boolean Update;

		public UpdateList(HAIObject object, Boolean update) {
			Object = object;
			Update = update;
		}

		public void run() {
			if (!Update) {
				if (Object.ObjectType == enuObjectType.Button) {
					Adapter.add(Object);
					Adapter.notifyDataSetChanged();
				}
			}
			else Adapter.notifyDataSetChanged();
		}
	}

}
