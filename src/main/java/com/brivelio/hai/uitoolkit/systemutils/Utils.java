/*
 * Maps a 0–100 brightness level to a fraction (75 becomes 0.75) and writes it into the activity
 * window's layout parameters, which take effect when they are set back on the window.
 */
package com.brivelio.hai.uitoolkit.systemutils;

import android.app.Activity;
import android.view.WindowManager;

public class Utils {
	
	public static void setBrightness(int level, Activity context)
	{
		float BackLightValue = level / 100.0f;
		WindowManager.LayoutParams layout = context.getWindow().getAttributes();
		layout.screenBrightness = BackLightValue;
		context.getWindow().setAttributes(layout);
	}

}
