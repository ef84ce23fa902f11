package hai.SnapLink.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import hai.SnapLink.Controller.AudioZone;
import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.HAIObject;

public class AudioZoneListActivity extends ObjectsActivity {

	public static HAIObject SelectedItem;
	Intent cIntent;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        cIntent = new Intent(this, ControlLoadActivity.class);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The list is rebuilt before the status request, so the update callbacks only redraw rows
		// already present.
		populate();
		// A sweep runs from the first object each time the screen asks for it
		C.resetLastRetrieved();
		C.getAudioZoneStatus();
	}
	
	private void populate() {
        AudioZone zone;
        Adapter.clear();
        // Zones are addressed 1-based, up to and including baseObjectCount; unnamed zones are
        // skipped.
        for (int i = 1; i <= C.baseObjectCount(enuObjectType.AudioZone); i++) {
        	zone = (AudioZone)C.baseObjectAtIndex(enuObjectType.AudioZone, i);
        	if (zone.IsNamed) Adapter.add(zone);
        }
        Adapter.notifyDataSetChanged();
	}

	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
		SelectedItem = (HAIObject) l.getItemAtPosition(position);
		cIntent = new Intent(this, AudioZoneActivity.class);
		startActivity(cIntent);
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
				if (Object.ObjectType == enuObjectType.AudioZone) {
					Adapter.add(Object);
					Adapter.notifyDataSetChanged();
				}
			}
			else Adapter.notifyDataSetChanged();
		}
	}

}
