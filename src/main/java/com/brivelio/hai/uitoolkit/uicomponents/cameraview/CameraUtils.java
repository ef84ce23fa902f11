package com.brivelio.hai.uitoolkit.uicomponents.cameraview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding shared by the camera viewers.
 */
public class CameraUtils {
	/**
	 * One JPEG from the stream; null when it holds no image.
	 */
	public static Bitmap decodeBitmap(InputStream in) throws IOException {
		return BitmapFactory.decodeStream(in);
	}
}
