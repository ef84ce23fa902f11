/*
 * Holds the user's credentials and login state and loads the user's registered devices from the
 * portal. fetchDevices logs in first when needed, posts a JSON request and turns each element of
 * the returned JSON array into an LCSDevice kept in devices.
 */
package com.brivelio.hai.androidlib.haiway;

import android.content.res.Resources;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServices {	
	HttpClientExecute 
		client;
	enuAuthenticationResult
		isAuthenticated = enuAuthenticationResult.UnableToAuthenticate;
	public String
		username,
		password;
	public Vector<LCSDevice>
		devices = new Vector<LCSDevice>();
	
	public static String portalUrl = "https://cloud.example/ssp/";

	public WebServices(Resources resources) {
		client = new HttpClientExecute(portalUrl, resources);
	}

	public void setAuthenticated(enuAuthenticationResult isAuthenticated) {
		this.isAuthenticated = isAuthenticated;
	}

	public enuAuthenticationResult isAuthenticated() {
		return isAuthenticated;
	}

	public void authenticate() {
		// Skips the login request once authenticated, so the credentials are sent only until a
		// login succeeds.
		if (isAuthenticated != enuAuthenticationResult.Authenticated) {
			isAuthenticated = client.authenticate(username, password, null, "j_spring_security_check");
		}
	}
	
	public boolean fetchDevices(){
		boolean retVal = false;
		if (isAuthenticated != enuAuthenticationResult.Authenticated)
			authenticate();
		// Cleared before the request, so after a failed fetch the list is empty, or holds only the
		// devices parsed before a malformed element.
		devices.clear();
		String strDevices = null;

		String payload = 
			"{" +
				"\"device\":{}" +
			"}";
		
		if (isAuthenticated == enuAuthenticationResult.Authenticated)
			strDevices = client.executePost("service/user/registereddevices", payload);

		// Parse info from returned json string
		if (strDevices != null) {

			JSONArray jArray;
			try {
				jArray = new JSONArray(strDevices);

				for (int i = 0; i < jArray.length(); i++) {
					LCSDevice D = new LCSDevice();
					JSONObject jObject = jArray.getJSONObject(i);
					D.fromJSONObject(jObject);
					devices.add(D);
				}
				retVal = true;
			} catch (JSONException e) {
				retVal = false;
			}
		}
		return retVal;
	}

}
