/*
 * Declares the calls that toolkit code makes on the hosting application: the Android activity and
 * context, SIP access, screen size, system time and reboot, action handling, touch reporting, and
 * driver-loading and engine notifications.
 */
package com.brivelio.hai.uitoolkit.interfaces;

import android.app.Activity;
import android.content.Context;

import com.brivelio.hai.androidlib.sip.PortSIP;
import com.brivelio.hai.uitoolkit.actions.HAction;
import com.brivelio.hai.uitoolkit.actions.IActionOwner;
import com.brivelio.hai.uitoolkit.api.Driver;
import com.brivelio.hai.uitoolkit.api.EngineNotificationInt;
import com.brivelio.hai.uitoolkit.api.EnuDriverLoadingState;
import com.brivelio.hai.uitoolkit.api.NotificationList;
import com.brivelio.hai.uitoolkit.properties.HSize;

public interface IApplication
{
	public PortSIP getPortSIP();
	public void setSystemTime( int aYear, int aMonth, int aDay, int anHour, int aMin );
	public Activity getActivity();
	public Context getContext();
	public void handleAppActions(IActionOwner aOwner, HAction aAction);
	public void touchEvent();
	public HSize getScreenSize();
	public void reboot();
	public void driverLoadingNotification( Driver aDriver, EnuDriverLoadingState aState );
	/**
	 * notifyApp is overloaded, and the argument's static type picks the overload: a single
	 * EngineNotificationInt or a NotificationList.
	 */
	public void notifyApp( EngineNotificationInt aNotification );
	public void notifyApp( NotificationList aNotification );
}
