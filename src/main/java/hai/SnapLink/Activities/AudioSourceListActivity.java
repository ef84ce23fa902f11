/*
 * Lists the named audio sources, and a tap switches the audio zone chosen on the previous screen
 * to that source. Sources are numbered 1 through AudioSourceVector.Max. After sending the command,
 * the zone's cached Source is set locally and the screen closes. Object updates are applied to the
 * list on the UI thread.
 */
package hai.SnapLink.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import hai.SnapLink.Controller.AudioZone;
import hai.SnapLink.Controller.Enums.enuCommand;
import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.HAIObject;
import hai.SnapLink.Controller.Vectors.AudioSourceVector;

public class AudioSourceListActivity extends ObjectsActivity {

	public static HAIObject SelectedItem;
	private AudioZone CurrentAudioZone;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
		populate();
		// Read once at creation; the tap handler later uses this zone for both the command and the
		// local update.
		CurrentAudioZone = AudioZoneActivity.SelectedAudioZone;
	}

	private void populate() {
        Adapter.clear();
        for (int i = 1; i <= AudioSourceVector.Max; i++) {
                if (C.AudioSources.getObject(i).IsNamed) Adapter.add(C.AudioSources.getObject(i));
        }
        Adapter.notifyDataSetChanged();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		SelectedItem = (HAIObject) l.getItemAtPosition(position);
		// A null listener means no reply is awaited. The local Source field is set straight away,
		// so the zone screen shows the new source without waiting for a status update.
		C.Connection.Command(null, enuCommand.AudioSource, SelectedItem.Number, CurrentAudioZone.Number);
		CurrentAudioZone.Source = (byte) SelectedItem.Number;
		finish();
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
				if (Object.ObjectType == enuObjectType.AudioSource) {
					Adapter.add(Object);
					Adapter.notifyDataSetChanged();
				}
			}
			else Adapter.notifyDataSetChanged();
		}
	}

}
