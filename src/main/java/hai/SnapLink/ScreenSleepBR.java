package hai.SnapLink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen on/off receiver registered by MainMenuActivity. Screen off closes the controller session
 * the way leaving the application does; the main menu reconnects on its next resume.
 */
public class ScreenSleepBR extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			((ApplicationClass) context.getApplicationContext()).onClose();
		}
	}
}
