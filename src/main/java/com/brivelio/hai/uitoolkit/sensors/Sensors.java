/*
 * Gets the sensor service from the given context and keeps the list of all the device's sensors,
 * of every type, in a private field.
 */
package com.brivelio.hai.uitoolkit.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.List;

public class Sensors
{
	
	private List<Sensor> deviceSensors;
	private SensorManager _SensorManager;

	public Sensors(Context context)
	{
		_SensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);

		deviceSensors = _SensorManager.getSensorList(Sensor.TYPE_ALL);
	}
}
