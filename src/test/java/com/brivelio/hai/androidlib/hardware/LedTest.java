/*
 * Drives the Led singleton against Robolectric's shadow NotificationManager and reads the light
 * colour from notification id 0. The first test checks the on and off colours and that a single
 * notification is updated rather than new ones added; the second advances the main looper to
 * follow a blink.
 */
package com.brivelio.hai.androidlib.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LedTest
{
    @Test
    public void turnsTheNotificationLightGreenRedAndOff()
    {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Led led = Led.getInstance();
        led.setContext(app);

        led.on(EnuLedColor.Green);
        Notification shown = shadowOf(nm).getNotification(0);
        // 0xff00ff00 is opaque green in ARGB, and the FLAG_SHOW_LIGHTS bit must also be set.
        assertEquals(0xff00ff00, shown.ledARGB);
        assertTrue((shown.flags & Notification.FLAG_SHOW_LIGHTS) != 0);

        led.on(EnuLedColor.Red);
        assertEquals(0xffff0000, shadowOf(nm).getNotification(0).ledARGB);

        led.off();
        // Off still posts notification 0, now with ledARGB 0, and a count of 1 shows each call
        // replaced that same notification.
        assertEquals(0, shadowOf(nm).getNotification(0).ledARGB);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void blinksEveryHalfPeriodUntilTurnedOff()
    {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Led led = Led.getInstance();
        led.setContext(app);

        led.blink(EnuLedColor.Red, 500);
        // With 500 passed to blink, the colour alternates red and off, and each check is followed
        // by 500 ms of main-looper time.
        int[] expected = { 0xffff0000, 0, 0xffff0000, 0 };
        for (int argb : expected)
        {
            assertEquals(argb, shadowOf(nm).getNotification(0).ledARGB);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        led.off();
        // After off, two more seconds of looper time must leave the light at 0, so no queued
        // toggle turns it red again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, shadowOf(nm).getNotification(0).ledARGB);
    }
}
