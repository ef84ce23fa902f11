/*
 * Fetches current conditions from a Weather Underground JSON endpoint and writes them into the
 * Location passed in; every few hours it also fetches a ten-day forecast with sunrise, sunset and
 * moon data. update builds the request URL from the location's type, calls retrieveJSON, then
 * copies fields out of the parsed object. The Location is both input and output, so forecast and
 * astronomy values from earlier calls survive updates that skip the forecast.
 */
package com.brivelio.hai.androidlib.weather;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WUnderground {

	// Put your own Key
	public String weatherUndergroundKey = "YOUR_API_KEY";
	public String apiUrl = "http://api.wunderground.com/api/";
	
	public Location update(Location Location) {
		try {
			String Info = "";
			// DoForecast and Info together decide whether the one request also asks for the
			// forecast and astronomy features, so a single call returns every section that is read
			// below.
			boolean DoForecast = false;			
			
			// Refresh the forecast every three hours
			if(Location.forecast == null || (System.currentTimeMillis() - Location.forecastTimeStamp ) > 10800000L)
			{
				DoForecast = true;
				Info = "forecast10day/astronomy/";				
				
			}			
			String Url;
			switch (Location.locationType) {
			case City:			
				// Commas become spaces and spaces become %20, so "Paris,France" ends up as
				// "Paris%20France" in the query path.
				String Loc = Location.locationName.replace(",", " ");
				
				Loc = Loc.replace(" ", " ");
				Loc = Loc.replace(" ", "%20");
				Url = apiUrl + this.weatherUndergroundKey
						+ "/conditions/" + Info + "q/" + Loc + ".json";
				break;

			case LatLong:
				// Built with Double.toString, so latitude 51.5 and longtitude -0.12 give
				// "51.5,-0.12".
				String LatLong;
				LatLong = Double.toString(Location.latitude);
				LatLong += ",";
				LatLong += Double.toString(Location.longtitude);
				
				// The geolookup feature adds the "location" object that is read below to take the
				// city name.
				Url = apiUrl + this.weatherUndergroundKey
				+ "/geolookup/conditions/" + Info + "q/" + LatLong + ".json";				
				
				break;

			default:
				// Invalid and Zip locations return unchanged with no request; error, received and
				// timeStamp keep their earlier values.
				return Location;
			}

			// retrieveJSON returns null when the request or the parse fails; the getJSONObject
			// call that follows then throws and lands in the catch below.
			JSONObject json = retrieveJSON(Url);			

			JSONObject current_observation = json
					.getJSONObject("current_observation");			
			
			if (DoForecast)
			{
				// Sunrise and sunset are refreshed only along with the forecast; between refreshes
				// the stored hour and minute values stay.
				JSONObject moon_phase = json.getJSONObject("moon_phase");	
				JSONObject sunrise = moon_phase.getJSONObject("sunrise");
				Location.sunriseH = sunrise.getInt("hour");
				Location.sunriseM = sunrise.getInt("minute");				
				
				JSONObject sunset = moon_phase.getJSONObject("sunset");
				Location.sunsetH = sunset.getInt("hour");
				Location.sunsetM = sunset.getInt("minute");		
				
				Location.moonPercentIlluminated = moon_phase.getInt("percentIlluminated");
				Location.ageOfMoon = moon_phase.getInt("ageOfMoon");
			}				
						
			Calendar cal = Calendar.getInstance();
			int Hour = cal.get(Calendar.HOUR_OF_DAY);
			int Minute = cal.get(Calendar.MINUTE);
			
			if ((Hour > Location.sunriseH) || ((Hour == Location.sunriseH) && (Minute >= Location.sunriseM )))
			{
				if ((Hour > Location.sunsetH) || ((Hour == Location.sunsetH) && (Minute > Location.sunsetM )))
				{					
				}
				else
				{				
				}
			}
			else
			{
			}
			
			if (Location.locationType  == EnuLocationType.LatLong)
			{
				JSONObject location = json.getJSONObject("location");
				Location.locationName = location.getString("city");
			}
			Location.condition = current_observation.getString("weather");
			Location.tempC = current_observation.getString("temp_c");
			Location.tempF = current_observation.getString("temp_f");
					
			// Fields written before a failure in this block, such as condition and sunrise, keep
			// their new values even though the forecast is not replaced.
			if (DoForecast)
			{
				JSONObject forecast = json.getJSONObject("forecast");
				JSONObject simpleforecast = forecast.getJSONObject("simpleforecast");
				JSONArray forecastday = simpleforecast.getJSONArray("forecastday");
				
				int length = forecastday.length();
				
				Forecast[] days = new Forecast[length];
				
				for(int i = 0; i < days.length ; i++)
				{
					days[i] = new Forecast();
					JSONObject items = forecastday.getJSONObject(i);

					JSONObject date = items.getJSONObject("date");
					days[i].setDay(date.getString("weekday_short"));

					days[i].setTempLowC(items.getJSONObject("low").getString("celsius"));
					days[i].setTempHighC(items.getJSONObject("high").getString("celsius"));

					days[i].setTempLowF(items.getJSONObject("low").getString("fahrenheit"));
					days[i].setTempHighF(items.getJSONObject("high").getString("fahrenheit"));
				}
				Location.forecast = days;
				Location.forecastTimeStamp = System.currentTimeMillis();
			}	
			
			Location.received = true;
			Location.timeStamp = System.currentTimeMillis();
			Location.error = false;
			Location.errorString = "";			
			
		} catch (Exception e) {	
			// Earlier data, received and timeStamp keep their previous values. The error flag is
			// always set; without a message the exception's description is recorded.
			Location.errorString = e.getMessage();
			
			if (Location.errorString == null) Location.errorString = e.toString();
			Location.error = true;
		}
		return Location;		
	
	}
	
		/**
		 * Sends a POST to the URL and parses the body as one JSON object, returning null when the
		 * request fails or the body is not valid JSON. A new client is created and shut down on
		 * each call, so no connection is reused between calls.
		 */
		public static JSONObject retrieveJSON(String url) throws IOException
		{

			InputStream is = null;
			String result = "";
			JSONObject jObject = null;
			HttpClient httpclient = new DefaultHttpClient();

			// http post
			try {
				HttpPost httppost = new HttpPost(url);
				HttpResponse response = httpclient.execute(httppost);

				HttpEntity entity = response.getEntity();
				is = entity.getContent();
			} catch (Exception e) {
			}

			if (is != null) {
				// convert response to string
				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "UTF-8"), 8);
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						// readLine strips line ends, so each line is re-terminated with a newline;
						// the JSON parser ignores that whitespace.
						sb.append(line + "\n");
					}
					is.close();
					result = sb.toString();
				} catch (Exception e) {
				} finally {
					try {
						is.close();
					} catch (IOException e) {
					}
				}

				try {
					jObject = new JSONObject(result);
				} catch (JSONException e) {
				}

			}
			httpclient.getConnectionManager().shutdown();
			return jObject;
		}
		
}
