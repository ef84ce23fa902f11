/*
 * Bridges an Omni controller to a web-based touch screen: it builds or restores a Controller,
 * connects, and pushes every object it receives to the page as named key/value pairs. The
 * constructor reads omni.json and prefers a serialized controller from omni.data, then calls
 * ConnectOmni. Connection events trigger a full download, and RetrievalEvent then saves the
 * controller, requests fresh status and starts a 30-second heartbeat. That heartbeat shares
 * connectionFlag with the message callbacks. Inbound commands arrive as split string arrays
 * through sendOmniCommand. Area commands are held in areaCommand/currentArea until the controller
 * accepts a security code.
 */
package com.seldarel.bitwiselib;

import android.util.Log;

import hai.SnapLink.Controller.AccessControlReader;
import hai.SnapLink.Controller.Area;
import hai.SnapLink.Controller.AudioSource;
import hai.SnapLink.Controller.AudioZone;
import hai.SnapLink.Controller.Button;
import hai.SnapLink.Controller.Connection.ConnectionListener;
import hai.SnapLink.Controller.Connection.OmniLink2Message;
import hai.SnapLink.Controller.Controller;
import hai.SnapLink.Controller.Enums.enuAreaMode;
import hai.SnapLink.Controller.Enums.enuCommand;
import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.Enums.enuOmniLink2ConnectionStatus;
import hai.SnapLink.Controller.Enums.enuOmniLink2MessageType;
import hai.SnapLink.Controller.Enums.enuThermostatMode;
import hai.SnapLink.Controller.HAIObject;
import hai.SnapLink.Controller.MessageListener;
import hai.SnapLink.Controller.Messages.OL2MsgRequestValidateCode;
import hai.SnapLink.Controller.Messages.OL2MsgSystemStatus;
import hai.SnapLink.Controller.Messages.OL2MsgValidateCode;
import hai.SnapLink.Controller.ObjectListener;
import hai.SnapLink.Controller.RetrievalListener;
import hai.SnapLink.Controller.Strings;
import hai.SnapLink.Controller.SystemStatusListener;
import hai.SnapLink.Controller.Thermostat;
import hai.SnapLink.Controller.Unit;
import hai.SnapLink.Controller.Zone;
import hai.SnapLink.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OmniWrapper implements ConnectionListener, ObjectListener, RetrievalListener, MessageListener, SystemStatusListener {
	/**
	 * Receives the JavaScript that notifyFBID builds, and its ji.FBIDs map keeps the last value
	 * sent for each key.
	 */
	public TouchActivity touchActivity;
	public String storageLocation;
	public Controller omniController = null;
	public Timer connectionTimer;
	/**
	 * Heartbeat marker: the timer sets it true when it asks for system status, and
	 * SystemStatusReceived or MessageReceived set it false; still true at the next tick means no
	 * reply came in 30 seconds.
	 */
	private boolean connectionFlag = false;
	/**
	 * Makes RetrievalEvent act once per connection; ConnectOmni resets it.
	 */
	private boolean downloadComplete = false;

	/**
	 * Pending security command and its area, stored by sendAreaCommand and read by MessageReceived
	 * when the code-validation reply arrives.
	 */
	enuCommand areaCommand = null;
	Area currentArea = null;

	/**
	 * Nothing connects unless omni.json exists and is non-empty. A JSON parse error or a missing
	 * key is printed and leaves the wrapper unconnected.
	 */
	public OmniWrapper(String storageLocation, TouchActivity activity) {
		touchActivity = activity;
		Strings.context = touchActivity.getApplicationContext();
		OmniStrings.context = touchActivity.getApplicationContext();
		this.storageLocation = storageLocation;
		String path = this.storageLocation;

		if (path.startsWith("file://")) {
			path = path.replaceFirst("file://", "");
		}

		if (path.startsWith("content://com.android.htmlfileprovider")) {
			path = path.replaceFirst("content://com.android.htmlfileprovider",
					"");
		}
		String fullPath = path + "/BitWiseTouch/";
		File jsonFile = null;

		jsonFile = new File(fullPath + "omni.json");
		if (jsonFile.exists()) {
			Log.d("OMNI", "A json file exists...");
			try {
				String jsonRaw = FileUtils.readFileToString(jsonFile, "UTF-8");
				// An empty file is only logged, so omniController stays null and no connection is
				// attempted.
				if (jsonRaw.isEmpty() == true) {
					Log.d("OMNI", "but its empty");
				} else {
					// Parsed before LoadOmni so a malformed file aborts through JSONException
					// before any saved controller is loaded.
					JSONObject ja = new JSONObject(jsonRaw);
					Log.d("OMNI", "A json omni def exists...");

					// prefer a previously saved controller, then connect to it
					LoadOmni();
					// A controller restored from omni.data wins, so address, port or key changes
					// in omni.json have no effect while omni.data loads.
					if (omniController == null) {
						Log.d("OMNI", "Controller info not saved before...");
						// nothing saved yet, so build the controller from the
						// json definition
						omniController = new Controller();
						omniController.NetworkAddress = ja.getString("address");
						omniController.NetworkPort = ja.getInt("port");
						String temp = ja.getString("key1") + "-"
								+ ja.getString("key2");
						// key1 and key2 are joined with a dash before hex parsing, and exactly 16
						// bytes are copied into Key; if the parsed array is shorter,
						// System.arraycopy throws.
						byte[] temp2 = Utilities.HexStringToByteArray(temp);
						System.arraycopy(temp2, 0, omniController.Key, 0, 16);
					} else {
						Log.d("OMNI", "Controller info loaded from saved file");
					}
					// Both string helpers read the controller through these static fields, so they
					// must be set before ConnectOmni triggers any ObjectReceived callback.
					Strings.C = omniController;
					OmniStrings.C = omniController;
					ConnectOmni();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces any running timer, so calling this again after each download leaves only one
	 * heartbeat.
	 */
	public void startConnectionTimer() {
		stopConnectionTimer();
		// set a flag we can toggle
		connectionFlag = false;
		// check the connection every 30 seconds to make sure we are still
		// connected
		connectionTimer = new Timer();
		// First tick after 30 seconds, then every 30 seconds, on the Timer's own background
		// thread, so ConnectOmni and disconnect can run off the UI thread.
		connectionTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Log.d("OMNI", "OmniWrapper: Connection timer");
				// On a clear flag, a Connected link gets a status probe and a Connecting one is
				// left alone. Any other status starts a fresh connect.
				if (connectionFlag == false) {
					// set the flag, and see if a reply cleared it by the
					// next time
					if (omniController.Connection.getConnectionStatus() == enuOmniLink2ConnectionStatus.Connected) {
						// The flag is set before the request so a fast reply clears it rather than
						// being overwritten.
						connectionFlag = true;
						omniController.getSystemStatus();

					} else if (omniController.Connection.getConnectionStatus() == enuOmniLink2ConnectionStatus.Connecting) {
						// ignore because we're still connecting...
					} else {
						ConnectOmni();
					}
				} else {
					// the flag didn't toggle back, assume we lost connection
					Log.d("OMNI",
							"OmniWrapper: Connection timed out, reconnecting...");
					// Two ticks in a row without a reply, up to 60 seconds, count as a lost link.
					// Disconnect errors are printed and ignored so the reconnect still runs.
					if (omniController != null) {
						try {
							omniController.disconnect();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					ConnectOmni();

				}

			}
		}, 30000, 30000);
	}

	/**
	 * Does nothing when no timer exists, and any exception from cancel is swallowed.
	 */
	public void stopConnectionTimer() {
		try {
			if (connectionTimer != null) {
				connectionTimer.cancel();
				connectionTimer = null;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Saves only after disconnect, so the file holds the controller as it was at teardown; a
	 * disconnect exception skips the save.
	 */
	public void DisconnectOmni() {
		stopConnectionTimer();
		connectionTimer = null;

		if (omniController != null) {
			try {
				omniController.disconnect();
				SaveOmni();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Needs omniController to be non-null. It publishes "0" for the connected key until
	 * ConnectionEvent reports Connected.
	 */
	public void ConnectOmni() {
		// Reset so a reconnect starts with no pending heartbeat and lets RetrievalEvent run again.
		connectionFlag = false;
		downloadComplete = false;
		notifyFBID("LSA_OMNI_SYSTEM_CONNECTED", "0");
		// Registers this wrapper for object, retrieval and system status callbacks before connect
		// so no early event is missed.
		omniController.setListener(this); // object and retrieval events
		omniController.setSystemStatusListener(this);
		omniController.Connection.RemoveConnectionListener(null);
		omniController.Connection.AddConnectionListener(this);
		omniController.connect();
	}

	/**
	 * Both sends the value to the page and records it in the activity's map. The JavaScript call
	 * is wrapped in a 1 ms setTimeout, so the page handles it on its own next turn.
	 */
	private void notifyFBID(String fbid, String value) {
		Log.d("OMNI", "FBID Set--- " + fbid + " to " + value);
		// Both arguments are escaped because they sit inside single-quoted JavaScript literals; a
		// name like "Mom's Room" becomes Mom\'s Room.
		String jscript = "javascript:setTimeout(function () {displayFBData('"
				+ escapeJs(fbid) + "','" + escapeJs(value) + "')},1)";
		touchActivity.doJSString(jscript);
		touchActivity.ji.FBIDs.put(fbid, value);
	}

	// makes a value safe to place inside a single-quoted javascript string
	private static String escapeJs(String text) {
		// A null value becomes the bare text null inside the quotes, not an empty string.
		if (text == null) {
			return "null";
		}
		// Backslashes are doubled first; escaping quotes first would let the added backslashes be
		// doubled again. Example: a\'b becomes a\\\'b.
		return text.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	/********************************************************
	 * * ConnectionListener Methods *
	 ********************************************************/

	@Override
	public void ConnectionEvent(enuOmniLink2ConnectionStatus status) {
		Log.d("OMNI", "Connection Event Received");
		// Connecting only logs. Refused, Offline, UnknownError and UnknownHost deliberately have
		// no break, each logs and falls into default, so every non-connected state publishes "0".
		switch (status) {
		case Connecting:
			Log.e("OMNI", "ControllerConnecting");
			break;
		case ControllerRefused:
			Log.e("OMNI", "ControllerRefused");
		case Offline:
			Log.e("OMNI", "ControllerOffline");
		case UnknownError:
			Log.e("OMNI", "ControllerUknownError");
		case UnknownHost:
			Log.e("OMNI", "ControllerUknownHost");
		default:
			notifyFBID("LSA_OMNI_SYSTEM_CONNECTED", "0");
			break;
		// Placed after default, so it is reached only by its own label.
		case Connected:
			Log.e("OMNI", "ControllerConnected");
			// Enables unsolicited notifications so later changes arrive as ObjectReceived events
			// without polling.
			omniController.Connection.Notifications(true);
			notifyFBID("LSA_OMNI_SYSTEM_CONNECTED", "1");
			omniController.getSystemFormats();
			// The single & evaluates all three flags. A full download runs only when none of
			// areas, zones or units is populated; otherwise the cached controller is refreshed
			// first and then fully downloaded too.
			if ((omniController.AreasPopulated == false)
					& (omniController.ZonesPopulated == false)
					& (omniController.UnitsPopulated == false)) {
				// need to retrieve everything
				Log.d("OMNI", "Need to retrieve everything");
				omniController.getAll(this);
			} else {
				// The data is probably still old, so just get what has
				// probably changed
				getTheLatest();
				omniController.getAll(this); // get everything, just in case we
												// added a zone or unit since
												// the last download
			}
			break;
		}
	}

	/**
	 * Requests lists and statuses for every object kind this wrapper displays. Each reply comes
	 * back through ObjectReceived, which publishes it, so the order here only sets the order of
	 * requests.
	 */
	private void getTheLatest() {
		Log.d("OMNI", "Just get the latest");
		omniController.getAreas(this);
		// also, get the latest buttons so we have access to the latest button
		// names
		omniController.getButtons(this);
		// Asks for the property of area 1 directly, with the trailing bytes passed as zero, in
		// addition to the area list requested above.
		omniController.Connection.RequestProperty(omniController,
				enuObjectType.Area, (short) 1, (byte) 0, (byte) 0);
		omniController.getZones(this);
		omniController.getZoneStatus();
		omniController.getUnits(this);
		omniController.getUnitStatus();
		omniController.getThermostats(this);
		omniController.getThermostatStatus();

		omniController.getAudioZones(this);
		omniController.getAudioZoneStatus();
		omniController.getAudioSources(this);

		omniController.getAccessReader(this);
		omniController.getAccessReaderStatus();

	}

	/**
	 * Requires the BitWiseTouch folder to exist already. A missing folder or a serialization error
	 * throws IOException, which is printed, and the save is skipped.
	 */
	public void SaveOmni() {
		try {
			Log.d("OMNI", "Saving serialized controller");
			String path = this.storageLocation;

			if (path.startsWith("file://")) {
				path = path.replaceFirst("file://", "");
			}

			if (path.startsWith("content://com.android.htmlfileprovider")) {
				path = path.replaceFirst(
						"content://com.android.htmlfileprovider", "");
			}

			String fullPath = path + "/BitWiseTouch/";

			// assume it has been initialized prior to calling this method
			FileOutputStream fileOut = new FileOutputStream(fullPath
					+ "omni.data");
			try {
			ObjectOutputStream out = null;
			if (fileOut != null) {
				out = new ObjectOutputStream(fileOut);
			}
			if (out != null) {
				// Writes the whole Controller, including populated flags and the key, so LoadOmni
				// can later restore it instead of omni.json.
				out.writeObject(omniController);
			}
			if (out != null) {
				out.close();
			}
			} finally {
			if (fileOut != null) {
				fileOut.close();
			}
			}
			Log.d("OMNI", "Saved");
		} catch (IOException i) {
			i.printStackTrace();
		}
	}

	/**
	 * A missing or unreadable omni.data is printed and leaves omniController unchanged, which in
	 * the constructor means null and falls back to the JSON definition.
	 */
	public void LoadOmni() {
		try {
			Log.d("OMNI", "Loading serialized controller");
			String path = this.storageLocation;

			if (path.startsWith("file://")) {
				path = path.replaceFirst("file://", "");
			}

			if (path.startsWith("content://com.android.htmlfileprovider")) {
				path = path.replaceFirst(
						"content://com.android.htmlfileprovider", "");
			}

			String fullPath = path + "/BitWiseTouch/";

			FileInputStream fileIn = new FileInputStream(fullPath
					+ "omni.data");
			try {
			ObjectInputStream in = null;

			if (fileIn != null) {
				in = new ObjectInputStream(fileIn);
			}

			Object data = null;
			if (in != null) {
				data = in.readObject();
			}
			if (data != null) {
				// Anything other than a Controller is ignored, so a stale or foreign file cannot
				// replace the current controller.
				if (data instanceof Controller) {
					omniController = (Controller) data;
					Log.d("OMNI", "Loaded");
				}
			}

			} finally {
			if (fileIn != null) {
				fileIn.close();
			}
			}

		} catch (IOException i) {
			i.printStackTrace();
		} catch (ClassNotFoundException c) {
			c.printStackTrace();
		}
	}

	@Override
	public void SystemStatusReceived(OL2MsgSystemStatus Message) {
		Log.e("OMNI", "OmniWrapper: received System Status");
		// The reply the heartbeat waits for; clearing the flag here stops the next tick from
		// forcing a reconnect.
		connectionFlag = false;
	}

	@Override
	public void ObjectReceived(HAIObject pObject,
			int number, Boolean numOn) {
		Log.d("OMNI", "Object Received: " + pObject.ObjectType.toString() + " "
				+ number);

		// Each object kind publishes keys of the form LSA_OMNI_<KIND>_<number>_<FIELD>.
		// Boolean-style keys are "1" or "0" so the page can show one highlighted choice per group.
		switch (pObject.ObjectType) {
		case Zone:
			// The name comes from OmniStrings by zone.Number, while the key uses the callback's
			// number.
			Zone zone = (Zone) pObject;
			notifyFBID("LSA_OMNI_ZONE_" + number + "_NAME",
					OmniStrings.getZoneName(zone.Number));
			notifyFBID("LSA_OMNI_ZONE_" + number + "_STATUS_TEXT",
					OmniStrings.getZoneStatusText(zone.Status, false));
			notifyFBID("LSA_OMNI_ZONE_" + number + "_STATUS",
					"" + zone.Status);
			break;
		case Unit:
			Unit unit = (Unit) pObject;
			notifyFBID("LSA_OMNI_UNIT_" + number + "_NAME",
					unit.getName());
			notifyFBID("LSA_OMNI_UNIT_" + number + "_STATUS_TEXT",
					OmniStrings.getUnitStatusText(unit));
			notifyFBID("LSA_OMNI_UNIT_" + number + "_STATUS",
					"" + unit.Status);
			// Status 1 is on, and 2 to 5 map to scenes A to D, the same values sendUnitCommand
			// sends as Compose data.
			notifyFBID("LSA_OMNI_UNIT_" + number + "_STATUS_ON",
					(unit.Status == 1 ? "1" : "0"));

			notifyFBID("LSA_OMNI_UNIT_" + number + "_SCENE_A",
					(unit.Status == 2 ? "1" : "0"));
			notifyFBID("LSA_OMNI_UNIT_" + number + "_SCENE_B",
					(unit.Status == 3 ? "1" : "0"));
			notifyFBID("LSA_OMNI_UNIT_" + number + "_SCENE_C",
					(unit.Status == 4 ? "1" : "0"));
			notifyFBID("LSA_OMNI_UNIT_" + number + "_SCENE_D",
					(unit.Status == 5 ? "1" : "0"));
			// Derived by UnitStatusToPercent, e.g. status 150 publishes 50.
			notifyFBID("LSA_OMNI_UNIT_" + number + "_PERCENT",
					"" + UnitStatusToPercent(unit.Status));
			break;
		case Button:
			Button button = (Button) pObject;
			notifyFBID("LSA_OMNI_BUTTON_" + number + "_NAME",
					button.getName());
			break;
		case Area:
			Area area = (Area) pObject;
			notifyFBID("LSA_OMNI_AREA_" + number + "_NAME",
					area.getName());
			// Publishes the mode both as its numeric and text form and as one flag per known mode;
			// a mode outside these seven leaves every flag "0".
			notifyFBID("LSA_OMNI_AREA_" + number + "_MODE",
					"" + area.Mode.toInt());
			notifyFBID("LSA_OMNI_AREA_" + number + "_MODE_TEXT",
					area.Mode.toString());
			notifyFBID("LSA_OMNI_AREA_" + number + "_MODE_OFF",
					(area.Mode == enuAreaMode.Off ? "1" : "0"));
			notifyFBID("LSA_OMNI_AREA_" + number + "_MODE_DAY",
					(area.Mode == enuAreaMode.Day ? "1" : "0"));
			notifyFBID("LSA_OMNI_AREA_" + number + "_MODE_NIGHT",
					(area.Mode == enuAreaMode.Night ? "1" : "0"));
			notifyFBID("LSA_OMNI_AREA_" + number + "_MODE_AWAY",
					(area.Mode == enuAreaMode.Away ? "1" : "0"));
			notifyFBID("LSA_OMNI_AREA_" + number + "_MODE_VACATION",
					(area.Mode == enuAreaMode.Vacation ? "1" : "0"));
			notifyFBID("LSA_OMNI_AREA_" + number + "_MODE_DAY_INSTANT",
					(area.Mode == enuAreaMode.DayInstant ? "1" : "0"));
			notifyFBID("LSA_OMNI_AREA_" + number + "_MODE_NIGHT_DELAY",
					(area.Mode == enuAreaMode.NightDelay ? "1" : "0"));
			break;
		case Thermostat:
			Thermostat thermostat = (Thermostat) pObject;

			// Text is the decoded temperature in parentheses followed by the mode word, e.g. "(" +
			// temp + "°) Cool". Modes not listed in the switch leave only the temperature part.
			String thermostatMode = "("
					+ OmniStrings.DecodeOmniTemp(thermostat.CurrentTemp)
					+ "\u00B0)";
			switch (thermostat.Mode) {
			case Off:
				thermostatMode += " Off";
				break;
			case Auto:
				thermostatMode += " Auto";
				break;
			case Cool:
				thermostatMode += " Cool";
				break;
			case Heat:
				thermostatMode += " Heat";
				break;
			case Emergency:
				thermostatMode += " Emergency";
				break;
			}
			notifyFBID("LSA_OMNI_THERMOSTAT_" + number + "_NAME",
					thermostat.getName());
			notifyFBID("LSA_OMNI_THERMOSTAT_" + number + "_MODE",
					"" + thermostat.Mode);
			notifyFBID("LSA_OMNI_THERMOSTAT_" + number + "_MODE_TEXT",
					thermostatMode);
			notifyFBID("LSA_OMNI_THERMOSTAT_" + number + "_MODE_OFF",
					(thermostat.Mode == enuThermostatMode.Off ? "1" : "0"));
			notifyFBID("LSA_OMNI_THERMOSTAT_" + number + "_MODE_HEAT",
					(thermostat.Mode == enuThermostatMode.Heat ? "1" : "0"));
			notifyFBID("LSA_OMNI_THERMOSTAT_" + number + "_MODE_COOL",
					(thermostat.Mode == enuThermostatMode.Cool ? "1" : "0"));
			notifyFBID("LSA_OMNI_THERMOSTAT_" + number + "_MODE_AUTO",
					(thermostat.Mode == enuThermostatMode.Auto ? "1" : "0"));
			notifyFBID(
					"LSA_OMNI_THERMOSTAT_" + number + "_MODE_EMERGENCY",
					(thermostat.Mode == enuThermostatMode.Emergency ? "1"
							: "0"));
			notifyFBID("LSA_OMNI_THERMOSTAT_" + number
					+ "_CURRENT_TEMPERATURE",
					OmniStrings.DecodeOmniTemp(thermostat.CurrentTemp));
			notifyFBID("LSA_OMNI_THERMOSTAT_" + number + "_COOL_SETPOINT",
					OmniStrings.DecodeOmniTemp(thermostat.CoolSetpoint));
			notifyFBID("LSA_OMNI_THERMOSTAT_" + number + "_HEAT_SETPOINT",
					OmniStrings.DecodeOmniTemp(thermostat.HeatSetpoint));
			notifyFBID(
					"LSA_OMNI_THERMOSTAT_" + number + "_HUMIDITY",
					""
							+ OmniStrings.getHumidity(thermostat.Humidity));
			notifyFBID("LSA_OMNI_THERMOSTAT_" + number + "_FAN",
					"" + thermostat.FanMode);
			notifyFBID("LSA_OMNI_THERMOSTAT_" + number + "_HOLD",
					"" + thermostat.Hold);
			break;
		case AudioSource:
			AudioSource audioSource = (AudioSource) pObject;
			notifyFBID("LSA_OMNI_AUDIO_SOURCE_" + number + "_NAME",
					audioSource.getName());
			break;
		case AudioZone:
			// Source is a 1-based index into AudioSources, and 0 means none.
			AudioZone audioZone = (AudioZone) pObject;
			notifyFBID("LSA_OMNI_AUDIO_ZONE_" + number + "_NAME",
					audioZone.getName());
			notifyFBID("LSA_OMNI_AUDIO_ZONE_" + number + "_STATUS_TEXT",
					OmniStrings.getAudioStatusText(audioZone));
			notifyFBID("LSA_OMNI_AUDIO_ZONE_" + number + "_STATUS",
					audioZone.Power + "");
			notifyFBID("LSA_OMNI_AUDIO_ZONE_" + number + "_SOURCES"
					, audioZone.Source + "");
			// Source 3 reads AudioSources.get(2); with no source an empty name is published
			// instead of indexing.
			if (audioZone.Source > 0)
				notifyFBID(
						"LSA_OMNI_AUDIO_ZONE_" + number + "_SOURCE_NAME",
						omniController.AudioSources.get(audioZone.Source - 1)
								.getName() + "");
			else
				notifyFBID("LSA_OMNI_AUDIO_ZONE_" + number + "_SOURCE_NAME", "");

			// Exactly one of SOURCE_1 to SOURCE_8 is "1" for sources 1 to 8, and none for 0.
			notifyFBID("LSA_OMNI_AUDIO_ZONE_" + number + "_SOURCE_1",
					audioZone.Source == 1 ? "1" : "0");
			notifyFBID("LSA_OMNI_AUDIO_ZONE_" + number + "_SOURCE_2",
					audioZone.Source == 2 ? "1" : "0");
			notifyFBID("LSA_OMNI_AUDIO_ZONE_" + number + "_SOURCE_3",
					audioZone.Source == 3 ? "1" : "0");
			notifyFBID("LSA_OMNI_AUDIO_ZONE_" + number + "_SOURCE_4",
					audioZone.Source == 4 ? "1" : "0");
			notifyFBID("LSA_OMNI_AUDIO_ZONE_" + number + "_SOURCE_5",
					audioZone.Source == 5 ? "1" : "0");
			notifyFBID("LSA_OMNI_AUDIO_ZONE_" + number + "_SOURCE_6",
					audioZone.Source == 6 ? "1" : "0");
			notifyFBID("LSA_OMNI_AUDIO_ZONE_" + number + "_SOURCE_7",
					audioZone.Source == 7 ? "1" : "0");
			notifyFBID("LSA_OMNI_AUDIO_ZONE_" + number + "_SOURCE_8",
					audioZone.Source == 8 ? "1" : "0");
			notifyFBID("LSA_OMNI_AUDIO_ZONE_" + number + "_MUTE",
					audioZone.Mute + "");
			notifyFBID("LSA_OMNI_AUDIO_ZONE_" + number + "_VOLUME",
					audioZone.Volume + "");

			break;
		case AccessControlReader:
			Log.d("ACCESS", "yup");
			// The name, text and locked flag are all taken from the reader's unlocked field, which
			// sendLockCommand also sets locally.
			AccessControlReader reader = (AccessControlReader) pObject;
			notifyFBID("LSA_OMNI_LOCK_" + number + "_NAME",
					reader.getName());
			notifyFBID("LSA_OMNI_LOCK_" + number + "_STATUS_TEXT",
					reader.unlocked ? "Locked" : "Unlocked");
			notifyFBID("LSA_OMNI_LOCK_" + number + "_LOCKED",
					reader.unlocked ? "1" : "0");
			break;

		}
	}

	/**
	 * Status 0 is off and 1 is full on. Above 100 the level is status minus 100, e.g. 150 gives 50
	 * and 101 gives 1. Other values scale from 0 to 255 with integer division, e.g. 100 gives
	 * 10000/255 = 39 and scene values 2 to 5 give 0.
	 */
	public int UnitStatusToPercent(int status) {
		int percent = 100;
		switch (status) {
		case 0:
			percent = 0;
			break;
		case 1:
			percent = 100;
			break;
		default:
			if (status > 100) {
				percent = status - 100;
			} else {
				percent = status * 100 / 255;
			}
			break;
		}

		return percent;
	}

	/********************************************************
	 * * RetrievalListener Methods *
	 ********************************************************/

	@Override
	public void RetrievalEvent() {
		// runs once per connection, after the full download has completed
		if (downloadComplete == false) {
			// Every object has arrived, so the snapshot is saved, a fresh status pass is requested
			// and the heartbeat starts; the timer never runs before the first full download of a
			// connection.
			Log.d("OMNI", "Retreived it all");

			SaveOmni();

			getTheLatest();

			startConnectionTimer();
			downloadComplete = true;
		}

	}

	/**
	 * Expects a pre-split command such as {"omni","unit","3","LEVEL","40"}: part 1 picks the
	 * handler, part 2 is the 1-based object number, part 3 is the action and part 4 an optional
	 * argument.
	 */
	public void sendOmniCommand(String[] commands) {
		try {
			// Only three parts are checked here, but every handler reads index 3. Any exception
			// from a handler, such as a bad number or index, is logged below and the command is
			// dropped.
			if (commands.length >= 3) {
				if (commands[0].equals("omni")) {

					if (commands[1].equals("area")) {
						// omni.area.1.mode (requires a validate code)
						sendAreaCommand(commands);
					} else if (commands[1].equals("button")) {
						// omni.button.3.activate
						sendButtonCommand(commands);
					} else if (commands[1].equals("unit")) {
						// omni.unit.1.cmd
						sendUnitCommand(commands);
					} else if (commands[1].equals("thermostat")) {
						// omni.thermostat.1.mode
						sendThermostatCommand(commands);
					} else if (commands[1].equals("audio_zone")) {
						// omni.audio_zone.1.command
						sendAudioZoneCommand(commands);
					} else if (commands[1].equals("lock")) {
						// omni.lock.1.cmd
						sendLockCommand(commands);
					}
				}
			}
		} catch (Exception e) {
			Log.d("OMNI", "sendOmniCommand ex: " + e.getMessage());
		}

	}

	/**
	 * Only UNLOCK and LOCK send anything. The local unlocked flag is updated before sending, so it
	 * changes even if the command never reaches the controller.
	 */
	public void sendLockCommand(String[] commands) {
		String unit = commands[2];
		String cmd = commands[3];

		Byte data = 1; // unsupported value

		// Lock numbers are 1-based; lock 2 is AccessReaders.get(1), and 0 throws an out-of-range
		// error that sendOmniCommand catches.
		short lockNumber = (short) Integer.parseInt(unit);
		AccessControlReader theAccessControlReader = omniController.AccessReaders
				.get(lockNumber - 1);
		enuCommand theCommand = null;
		if (cmd.equalsIgnoreCase("UNLOCK")) {
			theAccessControlReader.unlocked = true;
			theCommand = enuCommand.Unlock;
			data = 5;
		} else if (cmd.equalsIgnoreCase("LOCK")) {
			theAccessControlReader.unlocked = false;
			theCommand = enuCommand.Lock;
			data = 0;
		}
		if (theCommand != null) {
			omniController.Connection.Command(null, theCommand, data, lockNumber);
		}
	}

	/**
	 * Power, mute and volume share the AudioZone command with data 0 off, 1 on, 2 mute off and 3
	 * mute on. Volume and source use their own commands. Toggles and steps change the cached zone
	 * first and send the new value.
	 */
	public void sendAudioZoneCommand(String[] commands) {
		String unit = commands[2];
		String cmd = commands[3];
		String moreInfo = "";
		if (commands.length > 4) {
			moreInfo = commands[4];
		}
		Byte data = 1; // unsupported value

		// Looked up even for OFF and ON, so a zone number outside the list fails before any
		// command is chosen.
		short zoneNumber = (short) Integer.parseInt(unit);
		AudioZone theZone = omniController.AudioZones.get(zoneNumber - 1);
		enuCommand theCommand = null;
		if (cmd.equalsIgnoreCase("OFF")) {
			theCommand = enuCommand.AudioZone;
			data = 0;
		} else if (cmd.equalsIgnoreCase("ON")) {
			theCommand = enuCommand.AudioZone;
			data = 1;
		}

		// Starts a second chain; action names are distinct, so at most one branch in either chain
		// matches.
		if (cmd.equalsIgnoreCase("TOGGLE")) {
			theCommand = enuCommand.AudioZone;
			// A power of 0 or below becomes 1 and anything else becomes 0, then that new value is
			// sent.
			theZone.Power = (byte) (theZone.Power <= 0 ? 1 : 0);
			data = (byte) theZone.Power;
		} else if (cmd.equalsIgnoreCase("MUTE_OFF")) {
			theCommand = enuCommand.AudioZone;
			data = 2;
		} else if (cmd.equalsIgnoreCase("MUTE_ON")) {
			theCommand = enuCommand.AudioZone;
			data = 3;
		} else if (cmd.equalsIgnoreCase("MUTE_TOGGLE")) {
			theCommand = enuCommand.AudioZone;
			theZone.Mute = (byte) (theZone.Mute <= 0 ? 1 : 0);
			// Adds 2 to map mute 0 or 1 onto data 2 or 3, e.g. unmuted 0 flips to 1 and sends 3,
			// which is mute on.
			data = (byte) (theZone.Mute + 2);
		} else if (cmd.equalsIgnoreCase("VOLUME")) {
			theCommand = enuCommand.AudioVolume;
			// The argument must fit a signed byte, -128 to 127; "200" throws NumberFormatException
			// and nothing is sent.
			data = Byte.parseByte(moreInfo);
		} else if (cmd.equalsIgnoreCase("VOLUME_INCREMENT")) {
			theCommand = enuCommand.AudioVolume;
			// Steps the cached volume by 2 and sends that, so repeated presses build on the local
			// copy until the next status update replaces it.
			theZone.Volume += 2;
			data = (byte) theZone.Volume;
		} else if (cmd.equalsIgnoreCase("VOLUME_DECREMENT")) {
			theCommand = enuCommand.AudioVolume;
			theZone.Volume -= 2;
			data = (byte) theZone.Volume;
		} else if (cmd.equalsIgnoreCase("SOURCE")) {
			theCommand = enuCommand.AudioSource;
			data = Byte.parseByte(moreInfo);
		} else if (cmd.equalsIgnoreCase("SOURCE_INCREMENT")) {
			theCommand = enuCommand.AudioSource;
			// Wraps forward over 1 to 8, e.g. 8 becomes 1 and 0 becomes 1.
			theZone.Source = (byte) (theZone.Source < 8 ? theZone.Source + 1
					: 1);
			data = (byte) theZone.Source;
		} else if (cmd.equalsIgnoreCase("SOURCE_DECREMENT")) {
			theCommand = enuCommand.AudioSource;
			// Wraps backward, e.g. 1 or 0 becomes 8 and 5 becomes 4.
			theZone.Source = (byte) (theZone.Source <= 1 ? 8 : theZone.Source - 1);
			data = (byte) theZone.Source;
		}
		if (theCommand != null) {
			omniController.Connection.Command(null, theCommand, data, zoneNumber);
		}
	}

	/**
	 * Nothing is sent here: the action picks a security command, and part 4 is the user code,
	 * which ValidateCode sends for checking first.
	 */
	public void sendAreaCommand(String[] commands) {
		String type = commands[1];
		String unit = commands[2];
		String cmd = commands[3];
		String moreInfo = "";
		if (commands.length > 4) {
			moreInfo = commands[4];
		}
		Byte data = 1; // unsupported value

		short areaNumber = (short) Integer.parseInt(unit);
		// Stores the target area in the shared field that MessageReceived later reads.
		currentArea = omniController.Areas.get(areaNumber - 1);
		// Cleared so an unknown action leaves no stale command for a later validation reply.
		areaCommand = null;

		// Action words map to security commands; unlisted words send nothing.
		if (cmd.equalsIgnoreCase("DISARM")) {
			areaCommand = enuCommand.SecurityOff;
		} else if (cmd.equalsIgnoreCase("DAY")) {
			areaCommand = enuCommand.SecurityDay_Home;
		} else if (cmd.equalsIgnoreCase("NIGHT")) {
			areaCommand = enuCommand.SecurityNight_Sleep;
		} else if (cmd.equalsIgnoreCase("AWAY")) {
			areaCommand = enuCommand.SecurityAway_Away;
		} else if (cmd.equalsIgnoreCase("VACATION")) {
			areaCommand = enuCommand.SecurityVacation_Vacation;
		} else if (cmd.equalsIgnoreCase("DAY_INSTANT")) {
			areaCommand = enuCommand.SecurityDayInst_Party;
		} else if (cmd.equalsIgnoreCase("NIGHT_DELAY")) {
			areaCommand = enuCommand.SecurityNightDelay_Special;
		}

		if (areaCommand != null) {
			// the command is sent once the code has been validated, see
			// MessageReceived
			ValidateCode(moreInfo);
		}
	}

	/**
	 * Needs at least four characters, or charAt throws, which sendOmniCommand catches. The request
	 * is sent only while connected, and its reply reaches MessageReceived because this wrapper is
	 * passed as the listener.
	 */
	private void ValidateCode(String theCode) {
		OL2MsgRequestValidateCode msg = new OL2MsgRequestValidateCode(
				omniController.Connection);

		msg.setArea(currentArea.Number);
		// Each character is read as one hex digit, e.g. "1a2b" gives 1, 10, 2, 11. A non-hex
		// character gives -1, and a code longer than four has the rest ignored.
		msg.setDigit1((byte) Character.digit(theCode.charAt(0), 16));
		msg.setDigit2((byte) Character.digit(theCode.charAt(1), 16));
		msg.setDigit3((byte) Character.digit(theCode.charAt(2), 16));
		msg.setDigit4((byte) Character.digit(theCode.charAt(3), 16));

		if (omniController.Connection.getConnectionStatus() == enuOmniLink2ConnectionStatus.Connected) {
			omniController.Connection.Send(msg, this);
		}
	}

	/********************************************************
	 * * MessageListener Methods *
	 ********************************************************/

	@Override
	public void MessageReceived(OmniLink2Message msg, byte[] data) {
		// Any inbound message proves the link is alive, so the heartbeat flag is cleared here as
		// well as on system status.
		connectionFlag = false;
		if (msg.getMessageType() == enuOmniLink2MessageType.ValidateCode) {
			OL2MsgValidateCode msx = new OL2MsgValidateCode(
					omniController.Connection, data);

			// A non-zero authority level means the code was accepted. The command then runs with
			// the validated code number and the area stored by sendAreaCommand. Another area
			// request made before this reply replaces both fields.
			if (msx.getAuthorityLevel() != 0) {
				// everything checks out, now we can submit the command
				omniController.Connection.Command(null, areaCommand,
						msx.getCodeNumber(), currentArea.Number);
			}
		}
	}

	/**
	 * Action text is not examined; any fourth part sends the Button command with data 0 for the
	 * given 1-based button number.
	 */
	public void sendButtonCommand(String[] commands) {
		String type = commands[1];
		String unit = commands[2];
		String cmd = commands[3];
		String moreInfo = "";
		if (commands.length > 4) {
			moreInfo = commands[4];
		}
		Byte data = 0; // omnilink unsupported value

		short buttonNumber = (short) Integer.parseInt(unit);
		Button theButton = omniController.Buttons.get(buttonNumber - 1);
		// Never null, so the check below always passes.
		enuCommand theCommand = enuCommand.Button;

		if (theCommand != null) {
			omniController.Connection.Command(null, theCommand, data,
					buttonNumber);
		}
	}

	/**
	 * Maps the action word to a unit command. Only scenes and LEVEL carry data, and the rest send
	 * 0.
	 */
	public void sendUnitCommand(String[] commands) {
		String type = commands[1];
		String unit = commands[2];
		String cmd = commands[3];
		String moreInfo = "";
		if (commands.length > 4) {
			moreInfo = commands[4];
		}
		Byte data = 0; // omnilink unsupported value

		short unitNumber = (short) Integer.parseInt(unit);
		// Looked up by 1-based number, so an out-of-range unit throws before anything is sent.
		Unit theUnit = omniController.Units.get(unitNumber - 1);
		enuCommand theCommand = null;
		if (cmd.equalsIgnoreCase("OFF")) {
			theCommand = enuCommand.Off;
		} else if (cmd.equalsIgnoreCase("ON")) {
			theCommand = enuCommand.On;
		} else if (cmd.equalsIgnoreCase("SCENE_A")) {
			// Scene data 2 to 5 matches the status values ObjectReceived reports as SCENE_A to
			// SCENE_D.
			theCommand = enuCommand.Compose;
			data = 2;
		} else if (cmd.equalsIgnoreCase("SCENE_B")) {
			theCommand = enuCommand.Compose;
			data = 3;
		} else if (cmd.equalsIgnoreCase("SCENE_C")) {
			theCommand = enuCommand.Compose;
			data = 4;
		} else if (cmd.equalsIgnoreCase("SCENE_D")) {
			theCommand = enuCommand.Compose;
			data = 5;
		} else if (cmd.equalsIgnoreCase("TOGGLE")) {
			theCommand = enuCommand.Toggle;
		} else if (cmd.equalsIgnoreCase("LEVEL")) {
			theCommand = enuCommand.Level;
			// The level must fit a signed byte, 0 to 127 in practice for a percentage, or parsing
			// throws and nothing is sent.
			data = Byte.parseByte(moreInfo);
		}

		if (theCommand != null) {
			omniController.Connection.Command(null, theCommand, data, unitNumber);
		}
	}

	/**
	 * Mode data is 0 off, 1 heat, 2 cool and 3 auto; fan is 1 on and 0 auto. Setpoint steps send
	 * +1 or -1 through IncDecLo for heat and IncDecHi for cool.
	 */
	public void sendThermostatCommand(String[] commands) {
		String type = commands[1];
		String unit = commands[2];
		String cmd = commands[3];
		String moreInfo = "";
		if (commands.length > 4) {
			moreInfo = commands[4];
		}
		Byte data = 0; // unsupported value

		short thermostatNumber = (short) Integer.parseInt(unit);
		Thermostat thisThermostat = omniController.Thermostats
				.get(thermostatNumber - 1);
		enuCommand thisCommand = null;

		if (cmd.equalsIgnoreCase("OFF")) {
			thisCommand = enuCommand.Mode;
			data = 0;
		} else if (cmd.equalsIgnoreCase("HEAT")) {
			thisCommand = enuCommand.Mode;
			data = 1;
		} else if (cmd.equalsIgnoreCase("COOL")) {
			thisCommand = enuCommand.Mode;
			data = 2;
		} else if (cmd.equalsIgnoreCase("AUTO")) {
			thisCommand = enuCommand.Mode;
			data = 3;
		} else if (cmd.equalsIgnoreCase("FAN_ON")) {
			thisCommand = enuCommand.Fan;
			data = 1;
		} else if (cmd.equalsIgnoreCase("FAN_AUTO")) {
			thisCommand = enuCommand.Fan;
			data = 0;
		} else if (cmd.equalsIgnoreCase("HEAT_UP")) {
			thisCommand = enuCommand.IncDecLo;
			data = 1;
			// Publishes the expected new heat setpoint right away for quicker feedback, computed
			// from the cached value plus one step, without changing the cached setpoint.
			notifyFBID("LSA_OMNI_THERMOSTAT_" + thisThermostat.Number
					+ "_HEAT_SETPOINT", OmniStrings
					.DecodeOmniTemp((short) (thisThermostat.HeatSetpoint + 1)));
		} else if (cmd.equalsIgnoreCase("HEAT_DOWN")) {
			thisCommand = enuCommand.IncDecLo;
			data = -1;
			notifyFBID("LSA_OMNI_THERMOSTAT_" + thisThermostat.Number
					+ "_HEAT_SETPOINT", OmniStrings
					.DecodeOmniTemp((short) (thisThermostat.HeatSetpoint - 1)));
		} else if (cmd.equalsIgnoreCase("COOL_UP")) {
			thisCommand = enuCommand.IncDecHi;
			data = 1;
			notifyFBID("LSA_OMNI_THERMOSTAT_" + thisThermostat.Number
					+ "_COOL_SETPOINT", OmniStrings
					.DecodeOmniTemp((short) (thisThermostat.CoolSetpoint + 1)));
		} else if (cmd.equalsIgnoreCase("COOL_DOWN")) {
			thisCommand = enuCommand.IncDecHi;
			data = -1;
			notifyFBID("LSA_OMNI_THERMOSTAT_" + thisThermostat.Number
					+ "_COOL_SETPOINT", OmniStrings
					.DecodeOmniTemp((short) (thisThermostat.CoolSetpoint - 1)));
		}

		// Unknown actions leave the command null, so nothing is sent.
		if (thisCommand != null) {
			omniController.Connection.Command(null, thisCommand, data,
					thermostatNumber);
		}
	}

}
