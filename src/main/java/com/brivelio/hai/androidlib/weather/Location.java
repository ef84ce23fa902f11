package com.brivelio.hai.androidlib.weather;

/**
 * A place to fetch weather for (locationType with locationName, or latitude and longtitude) and what
 * WUnderground.update filled in.
 */
public class Location {
	public EnuLocationType locationType = EnuLocationType.Invalid;
	public String locationName, condition, tempC, tempF, errorString;
	public double latitude, longtitude;
	public Forecast[] forecast;
	public long forecastTimeStamp, timeStamp;
	public int sunriseH, sunriseM, sunsetH, sunsetM, moonPercentIlluminated, ageOfMoon;
	public boolean received, error;
}
