package com.brivelio.hai.androidlib.hardware;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

public class LightSensor {
	private SensorManager mSensorManager = null;
	private boolean enabled = false;
	/**
	 * Static: the window brightness (0 to 1) given for 100 lux or more, scaled down below that.
	 */
	public static float maxBrightness = 1.0f;
	private Sensor mLight;
	private Activity parent;
	private Handler brightnessHandler;
	private SensorEvent lightSensorEvent;

	private SensorEventListener lightSensorListener = new SensorEventListener() {
		
		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{
			if (sensor.getType() == Sensor.TYPE_LIGHT)
				Log.i("Sensor Changed", "Accuracy :" + accuracy);
		}

		public void onSensorChanged(SensorEvent event)
		{
			// Events that arrive while disabled are dropped and schedule nothing.
			if (!enabled) return;
			if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
				System.out.println("Light Sensor: " + event.values[0]
						+ " lux");
				// Each event posts its own task for 5000 ms later; every task reads whatever event
				// is stored here when it runs.
				lightSensorEvent = event;
				brightnessHandler
						.postDelayed(brightnessTask, 5000);
			}
		}
		};
		
		private Runnable brightnessTask = new Runnable(){
			public void run() {
				changeBrightness(lightSensorEvent);
			}

		};

		/**
		 * Constructor initializes the sensor and listener
		 * 
		 * @param context
		 * @param reference
		 */
		public LightSensor(Context context, Activity reference) {
			// The listener is registered at construction; close() must be called to unregister it.
			mSensorManager = (SensorManager) context
					.getSystemService(Context.SENSOR_SERVICE);
			mLight = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
			mSensorManager.registerListener(lightSensorListener, mLight,
					SensorManager.SENSOR_DELAY_NORMAL);
			parent = reference;
			// The Handler binds to the constructing thread, which is where brightness changes then
			// run.
			brightnessHandler = new Handler();
		}
		
		public void setEnabled(boolean v)
		{
			enabled = v;
		}

		/**
		 * Changes the backlight level in the LCD
		 * 
		 * @param event
		 */
		private void changeBrightness(SensorEvent event) {
			WindowManager.LayoutParams lp = parent.getWindow()
					.getAttributes();
			// 100 lux or more gives full brightness; 70, 50 and 30 lux or more give 80, 60 and 40
			// percent, and less than 30 gives 20 percent.
			if (event.values[0] >= 100) {
				lp.screenBrightness = maxBrightness;
			} else if (event.values[0] >= 70) {
				lp.screenBrightness = (float) (maxBrightness * 0.8);
			} else if (event.values[0] >= 50) {
				lp.screenBrightness = (float) (maxBrightness * 0.6);
			} else if (event.values[0] >= 30) {
				lp.screenBrightness = (float) (maxBrightness * 0.4);
			} else {
				lp.screenBrightness = (float) (maxBrightness * 0.2);
			}
			parent.getWindow().setAttributes(lp);

		}

		/**
		 * Unregisters the listener on close
		 */
		public void close() {
			mSensorManager.unregisterListener(lightSensorListener);
		}
}
