package hai.SnapLink;

import android.app.ActivityManager;
import android.app.ListActivity;
import android.content.Context;

import java.util.List;

/**
 * Base of the SnapLink list screens: a screen closes itself when the application has gone to the
 * background, so the main menu connects afresh when the user comes back.
 */
public class EListActivity extends ListActivity {

	@Override
	protected void onPause() {
		super.onPause();
		if (isApplicationBroughtToBackground(this)) {
			finish();
		}
	}

	/** True when this application's process is no longer the one in the foreground. */
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.pid == android.os.Process.myPid()) {
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}
}
