/*
 * Contract HCameraView drives: size, connecting image, credentials, URL and optional delay are set
 * before start, and stop runs before switching or removing.
 */
package com.brivelio.hai.uitoolkit.uicomponents.cameraview;

import android.graphics.drawable.Drawable;

import com.brivelio.hai.uitoolkit.properties.HSize;

public abstract interface ICameraView {
	public void start();
	public void stop();
	public void setURL(String URL);
	public void setSize(HSize newSize);
	public void setUser(String username);
	public void setPassword(String password);
	public void setDelay(int delay);
	public void setConnectingImage(Drawable image);
}
