/*
 * Fills a portal device from one JSON object. deviceId is read with getString, so a missing one
 * throws JSONException; each other field is optional and is null when its key is absent.
 */
package com.brivelio.hai.androidlib.haiway;

import com.brivelio.hai.androidlib.haiway.portal.Device;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A registered device as the portal lists it; deviceId is required.
 */
public class LCSDevice extends Device {

	public void fromJSONObject(JSONObject o) throws JSONException {
		deviceId = o.getString("deviceId");
		selfUserId = o.optString("selfUserId", null);
		isPrimaryUser = o.optString("isPrimaryUser", null);
		primaryOwnerUserId = o.optString("primaryOwnerUserId", null);
		primaryOwnerName = o.optString("primaryOwnerName", null);
		deviceMode = o.optString("deviceMode", null);
		registeredDate = o.optString("registeredDate", null);
	}
}
