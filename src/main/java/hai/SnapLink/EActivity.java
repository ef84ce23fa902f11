package hai.SnapLink;

import android.app.Activity;

/**
 * Base of the SnapLink screens that are not lists: like EListActivity, a screen closes itself when
 * the application has gone to the background.
 */
public class EActivity extends Activity {

	@Override
	protected void onPause() {
		super.onPause();
		if (EListActivity.isApplicationBroughtToBackground(this)) {
			finish();
		}
	}
}
