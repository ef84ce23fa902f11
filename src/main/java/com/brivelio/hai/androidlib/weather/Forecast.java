package com.brivelio.hai.androidlib.weather;

/**
 * One day of a Location's forecast, as WUnderground fills it.
 */
public class Forecast {
	public String day, tempLowC, tempHighC, tempLowF, tempHighF;

	public void setDay(String day) { this.day = day; }
	public void setTempLowC(String t) { tempLowC = t; }
	public void setTempHighC(String t) { tempHighC = t; }
	public void setTempLowF(String t) { tempLowF = t; }
	public void setTempHighF(String t) { tempHighF = t; }
}
