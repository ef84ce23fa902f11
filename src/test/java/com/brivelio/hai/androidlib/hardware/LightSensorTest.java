package com.brivelio.hai.androidlib.hardware;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LightSensorTest
{
    @Test
    public void setsTheWindowBrightnessFromReadingsWhileEnabled()
    {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sm);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadow.addSensor(light);
        LightSensor sensor = new LightSensor(a, a);
        sensor.setEnabled(true);

        float[][] luxToBrightness = { { 250, 1f }, { 85, 0.8f }, { 10, 0.2f } };
        for (float[] step : luxToBrightness)
        {
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] { step[0] }).build());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(step[1], a.getWindow().getAttributes().screenBrightness, 1e-6f);
        }
        sensor.setEnabled(false);
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] { 250 }).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0.2f, a.getWindow().getAttributes().screenBrightness, 1e-6f);
        sensor.close();
    }
}
