/*
 * Drives the notification LED through one shared instance that reposts notification id 0 with
 * FLAG_SHOW_LIGHTS. on and off each cancel any pending blink task, record whether the light is
 * lit, and reissue the notification with a colour or with zero values. blink lights the LED, then
 * a Handler task toggles it every freq milliseconds. setContext must be called first, since each
 * call looks up the NotificationManager through the stored context.
 */
package com.brivelio.hai.androidlib.hardware;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;

public class Led
{
	private static final Led INSTANCE = new Led();
	private EnuLedColor color;
	private Context context;
	private boolean ledStatus;
	private int blinkFreq;
	private Runnable ledTask = new Runnable()
	{
		public void run()
		{
			if (ledStatus)
				Led.this.off();
			else
				Led.this.on(color);
		
			// Reposting from inside the task keeps the toggling going until on, off or blink
			// removes it.
			ledHandler.postDelayed(ledTask, blinkFreq);
		}
	};
	/**
	 * The Handler binds to the Looper of the thread that first loads Led.
	 */
	private Handler ledHandler = new Handler();
	
	private Led()
	{
		
	};

	public static Led getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Sets the application context for the known application
	 * 
	 * @param c
	 */
	public void setContext(Context c)
	{
		this.context = c;
	}

	/**
	 * Turns the LED on
	 * 
	 * @param c
	 */
	@SuppressWarnings("deprecation")
	public void on(EnuLedColor c)
	{
		if (ledHandler != null)
            ledHandler.removeCallbacks(ledTask);
			
		color = c;
		ledStatus = true;
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notif = new Notification();
		// Any colour other than Green, including Invalid, shows red.
		if (c == EnuLedColor.Green)
            notif.ledARGB = 0xff00ff00;
        else
            notif.ledARGB = 0xffff0000;

		notif.ledOnMS = 1;
		notif.ledOffMS = 0;
		notif.flags = notif.flags | Notification.FLAG_SHOW_LIGHTS;
		nm.notify(0, notif);
	}

	/**
	 * Turns the LED off
	 */
	@SuppressWarnings("deprecation")
	public void off()
	{
		if (ledHandler != null)
            ledHandler.removeCallbacks(ledTask);
		
        ledStatus = false;
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notif = new Notification();
		notif.ledARGB = 0;
		notif.ledOnMS = 0;
		notif.ledOffMS = 0;
		notif.flags = notif.flags | Notification.FLAG_SHOW_LIGHTS;
		nm.notify(0, notif);
	}

	/**
	 * Blinks an LED
	 * 
	 * @param freq
	 */
	public void blink(EnuLedColor color, int freq)
	{
		if (ledHandler != null)
	            ledHandler.removeCallbacks(ledTask);
		
		this.on(color);
		blinkFreq = freq;
		ledHandler.postDelayed(ledTask, freq);
	}
}
