/*
 * Holds the state of one connected panel: a Connection, one vector per object type, setup data,
 * the event log and the listeners that are told about changes. connect copies the address, key and
 * port into the Connection and registers this object for notifications. Each request passes this
 * object as the reply listener, and MessageReceived routes each reply by message type to a Process
 * or Parse method. A property reply stores the object, reports it, then asks for the object after
 * it, so one call walks a whole type until the panel answers EOD. During getAll, each EOD starts
 * the next type in a fixed order and ends with a chunked setup-data download that signals the
 * RetrievalListener. Status polling moves through named objects in batches of up to six, using the
 * last*Retrieved cursors.
 */
package hai.SnapLink.Controller;

import android.util.Log;

import hai.SnapLink.Camera;
import hai.SnapLink.Controller.Connection.Connection;
import hai.SnapLink.Controller.Connection.OmniLink2Message;
import hai.SnapLink.Controller.Enums.enuAudioTypes;
import hai.SnapLink.Controller.Enums.enuDateFormat;
import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.Enums.enuOmniLink2ConnectionStatus;
import hai.SnapLink.Controller.Enums.enuOmniLink2MessageType;
import hai.SnapLink.Controller.Enums.enuOmniModel;
import hai.SnapLink.Controller.Enums.enuTempFormat;
import hai.SnapLink.Controller.Enums.enuTimeFormat;
import hai.SnapLink.Controller.Enums.enuTroubles;
import hai.SnapLink.Controller.Messages.OL2MsgEventLogItem;
import hai.SnapLink.Controller.Messages.OL2MsgExtStatus;
import hai.SnapLink.Controller.Messages.OL2MsgNotification;
import hai.SnapLink.Controller.Messages.OL2MsgProperties;
import hai.SnapLink.Controller.Messages.OL2MsgRequestEvent;
import hai.SnapLink.Controller.Messages.OL2MsgRequestSystemFeatures;
import hai.SnapLink.Controller.Messages.OL2MsgRequestSystemFormats;
import hai.SnapLink.Controller.Messages.OL2MsgRequestSystemInfo;
import hai.SnapLink.Controller.Messages.OL2MsgRequestSystemStatus;
import hai.SnapLink.Controller.Messages.OL2MsgSSData;
import hai.SnapLink.Controller.Messages.OL2MsgSystemFeatures;
import hai.SnapLink.Controller.Messages.OL2MsgSystemFormats;
import hai.SnapLink.Controller.Messages.OL2MsgSystemInfo;
import hai.SnapLink.Controller.Messages.OL2MsgSystemStatus;
import hai.SnapLink.Controller.Messages.OL2MsgSystemTroubles;
import hai.SnapLink.Controller.Vectors.AccessControlReaderVector;
import hai.SnapLink.Controller.Vectors.AreaVector;
import hai.SnapLink.Controller.Vectors.AudioSourceVector;
import hai.SnapLink.Controller.Vectors.AudioZoneVector;
import hai.SnapLink.Controller.Vectors.AuxiliaryVector;
import hai.SnapLink.Controller.Vectors.ButtonVector;
import hai.SnapLink.Controller.Vectors.CodeVector;
import hai.SnapLink.Controller.Vectors.MessageVector;
import hai.SnapLink.Controller.Vectors.ThermostatVector;
import hai.SnapLink.Controller.Vectors.UnitVector;
import hai.SnapLink.Controller.Vectors.UserSettingVector;
import hai.SnapLink.Controller.Vectors.ZoneVector;
import hai.SnapLink.Utilities;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Session state lives in transient fields, so Java deserialization leaves them null, zero or
 * false, not at their initializers. readObject restores what init creates (Connection,
 * AlarmListeners, Events and Troubles) and sets CurrentAreaNumber to 1. Everything else that is
 * not transient (address, key, formats, populated flags, the object vectors, Locations, Cameras)
 * survives serialization.
 */
public class Controller implements MessageListener, NotificationListener, Serializable {
	/**
	 * A fixed stream id, so saved instances can still be read after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 2737752408147797645L;
	/**
	 * Transient and rebuilt by init, so it is set both after construction and after
	 * deserialization; connect copies the address, key and port into it.
	 */
	public transient Connection Connection;
	public String Name = "";
	public String NetworkAddress = "";
	/**
	 * Copied into Connection only by connect, so a change after connecting has no effect until the
	 * next connect.
	 */
	public int NetworkPort = 4369;
	/**
	 * connect copies this only when both this array and Connection.Key are exactly 16 bytes long;
	 * any other length makes connect skip the connection entirely.
	 */
	public byte[] Key = new byte[16];
	public boolean RequireCodeOnStart = false;

	/**
	 * Each get* retrieval method sets its flag as soon as it is called, before the connection
	 * check. A true flag therefore means a retrieval was asked for, not that it finished. clearall
	 * leaves these flags as they are.
	 */
	public boolean AreasPopulated = false;
	public boolean CodesPopulated = false;
	public boolean UnitsPopulated = false;
	public boolean ZonesPopulated = false;
	public boolean ButtonsPopulated = false;
	public boolean AccessReadersPopulated = false;
	public boolean AudioSourcesPopulated = false;
	public boolean AudioZonesPopulated = false;
	public boolean MessagesPopulated = false;
	public boolean ThermostatsPopulated = false;
	public boolean UserSettingsPopulated = false;
	public boolean AuxiliariesPopulated = false;
	/**
	 * Set by getThermostatStatus; nothing in this class clears it.
	 */
	public transient boolean RetrievingTemps = false;
	/**
	 * Checked when an EOD arrives: while true, an EOD only clears it and does not move the getAll
	 * chain forward.
	 */
	public transient boolean RetrievingEvents = false;
	/**
	 * True while setup-data chunks are being fetched; a NAK in that window ends the download as if
	 * it had finished.
	 */
	private transient boolean RetrievingSSData = false;
	/**
	 * Set from the system information reply in MessageReceived.
	 */
	public boolean IsLumina = false;

	/**
	 * Transient, so readObject sets it back to 1 after deserialization.
	 */
	public transient int CurrentAreaNumber = 1;
	public transient byte Code = 0;
	public enuTempFormat TempFormat = enuTempFormat.F;
	public enuDateFormat DateFormat = enuDateFormat.MMDD;
	public enuTimeFormat TimeFormat = enuTimeFormat.TF12;
	public enuOmniModel OmniModel = enuOmniModel.ProII;
	public transient Date CurrentDate = null;
	public transient Date Sunrise = null;
	public transient Date Sunset = null;

	/**
	 * Receives status updates from NotifyOfUpdate, with the flag set to true. The per-type
	 * listeners below receive property replies instead, with the flag set to false.
	 */
	private transient ObjectListener Listener;
	/**
	 * Guarded by the synchronized add, remove and fire methods, so the list is not changed while
	 * fireAlarmEvent is iterating over it.
	 */
	private transient List<AlarmListener> AlarmListeners = new ArrayList<AlarmListener>();
	private transient SystemStatusListener SystemStatusListener;
	private transient ObjectListener AreaListener;
	private transient ObjectListener UnitListener;
	private transient ObjectListener ButtonListener;
	private transient ObjectListener CodeListener;
	private transient ObjectListener ZoneListener;
	private transient ObjectListener ThermostatListener;
	private transient ObjectListener AudioSourceListener;
	private transient ObjectListener AudioZoneListener;
	private transient ObjectListener AuxiliaryListener;
	private transient ObjectListener AccessListener;
	private transient ObjectListener MessageListener;
	private transient ObjectListener UserSettingListener;
	/**
	 * Receives each event log entry from ProcessEventMessage; set by getEventLog.
	 */
	private transient ObjectListener EventListener;
	public transient List<enuTroubles> Troubles;
	/**
	 * Set by getAll. It is called when the setup-data download completes or is ended by a NAK.
	 */
	private transient RetrievalListener RetrievalListener;

	/**
	 * Polling cursors: each holds the highest object number already requested for status. The
	 * matching get*Status method starts its search at the cursor plus one, and resetLastRetrieved
	 * sets the cursors back to 0.
	 */
	private transient int lastUnitRetrieved;
	private transient int lastThermostatRetrieved;
	private transient int lastZoneRetrieved;
	private transient int lastAccessReaderRetrieved;
	private transient int lastAudioZoneRetrieved;
	private transient int lastUserSettingRetrieved;
	private transient int lastAuxiliaryRetrieved;
	/**
	 * Set by getAll and cleared when the setup-data download ends. The EOD handler moves the chain
	 * forward only while this is true.
	 */
	private transient boolean RetrievingAll;
	/**
	 * The type currently being listed during getAll; each EOD is matched against it to choose the
	 * next type.
	 */
	private transient enuObjectType LastType;
	private transient boolean RetrievingAudio;

	/**
	 * Stays Invalid until a features reply names one of the audio types that ParseFeatures
	 * recognises.
	 */
	public enuAudioTypes AudioType = enuAudioTypes.Invalid;
	public Vector<Camera> Cameras = new Vector<Camera>();

	public AreaVector Areas = new AreaVector();
	public UnitVector Units = new UnitVector();
	public ZoneVector Zones = new ZoneVector();
	public ButtonVector Buttons = new ButtonVector();
	/**
	 * Replaced with the pages parsed from setup data in ProcessSSData.
	 */
	public ArrayList<BitwisePage> BitwisePages = new ArrayList<BitwisePage>();

	public AccessControlReaderVector AccessReaders = new AccessControlReaderVector();
	public AudioSourceVector AudioSources = new AudioSourceVector();
	public AudioZoneVector AudioZones = new AudioZoneVector();
	public MessageVector Messages = new MessageVector();
	public ThermostatVector Thermostats = new ThermostatVector();
	public UserSettingVector UserSettings = new UserSettingVector();
	public AuxiliaryVector Auxiliaries = new AuxiliaryVector();
	/**
	 * When non-null, baseObjectCount and baseObjectAtIndex work through this location instead of
	 * the full vectors.
	 */
	public transient Location CurrentLocation;
	public CodeVector Codes = new CodeVector();
	public transient EventLog Events;
	/**
	 * Collects setup-data chunks. It is transient and init does not recreate it, so it is null
	 * after deserialization until getSSData runs.
	 */
	private transient SupData SSData = new SupData();
	/**
	 * Emptied and refilled from parsed setup data by ProcessSSData.
	 */
	public ArrayList<Location> Locations = new ArrayList<Location>();

	/**
	 * Field initializers have already run here; init adds the Connection, listener list, event log
	 * and trouble list.
	 */
	public Controller() {
		init();
	}

	/**
	 * Area numbers start at 1 and the vector is zero-based, so area 1 maps to index 0. The vector
	 * needs a slot at CurrentAreaNumber - 1.
	 */
	public Area getCurrentArea() {
		return Areas.get(CurrentAreaNumber - 1);
	}

	/**
	 * disconnect calls this, so the next polling pass after a reconnect starts again from object
	 * 1.
	 */
	public void resetLastRetrieved() {
		lastUnitRetrieved = 0;
		lastZoneRetrieved = 0;
		lastAudioZoneRetrieved = 0;
		lastThermostatRetrieved = 0;
		lastAccessReaderRetrieved = 0;
		lastAuxiliaryRetrieved = 0;
		lastUserSettingRetrieved = 0;
	}

	/**
	 * Empties every object vector and the setup-data buffer, but leaves the Populated flags,
	 * Locations, BitwisePages and Cameras unchanged. SSData is checked for null because it is null
	 * after deserialization.
	 */
	public void clearall() {
		Areas.reset();
		Units.reset();
		Zones.reset();
		Buttons.reset();
		AccessReaders.reset();
		AudioSources.reset();
		AudioZones.reset();
		Messages.reset();
		Thermostats.reset();
		UserSettings.reset();
		Auxiliaries.reset();
		Codes.reset();
		if (SSData != null) {
			SSData.Clear();
		}

	}

	/**
	 * Creates the transient helpers that must never be null. Both the constructor and readObject
	 * use it.
	 */
	private void init() {
		Connection = new Connection();
		AlarmListeners = new ArrayList<AlarmListener>();
		Events = new EventLog();
		Troubles = new ArrayList<enuTroubles>();
	}

	/**
	 * defaultReadObject must run first so the saved fields are read before init replaces the
	 * transient ones. After this, SSData is still null and CurrentAreaNumber is 1.
	 */
	private void readObject(java.io.ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		init();
		CurrentAreaNumber = 1;
	}

	/**
	 * The address is copied even when the key check fails; in that case no listener is registered
	 * and no connection is attempted. This object is registered for notifications before Connect,
	 * so status pushed by the panel reaches NotificationReceived.
	 */
	public void connect() {
		Connection.NetworkAddress = NetworkAddress;
		if ((Connection.Key.length == 16) && (Key.length == 16)) {
			System.arraycopy(Key, 0, Connection.Key, 0, 16);
			Connection.NetworkPort = NetworkPort;
			Connection.AddNotificationListener(this);
			Connection.Connect();
		}
	}

	/**
	 * Clears the polling cursors before closing the connection.
	 */
	public void disconnect() {
		resetLastRetrieved();
		Connection.Disconnect();
		Connection.RemoveNotificationListener(null);
	}

	/**
	 * With a CurrentLocation set, the count comes from that location. Otherwise it is the size of
	 * the matching vector, with Bitwise and Camera counted from their lists. Any type not in the
	 * switch gives 0.
	 */
	public int baseObjectCount(enuObjectType type) {
		int i = 0;

		if (CurrentLocation != null) {
			i = CurrentLocation.baseObjectCount(type);
		} else {
			switch (type) {
			case Zone:
				i = Zones.size();

				break;
			case Unit:
				i = Units.size();
				break;
			case Button:
				i = Buttons.size();
				break;
			case Code:
				i = Codes.size();
				break;
			case Area:
				i = Areas.size();
				break;
			case Thermostat:
				i = Thermostats.size();
				break;
			case Message:
				i = Messages.size();
				break;
			case Auxiliary:
				i = Auxiliaries.size();
				break;
			case AudioSource:
				i = AudioSources.size();
				break;
			case AudioZone:
				i = AudioZones.size();
				break;
			case UserSetting:
				i = UserSettings.size();
				break;
			case AccessControlReader:
				i = AccessReaders.size();
				break;
			case Bitwise:
				if (BitwisePages != null) {
					i = BitwisePages.size();
				}
				break;
			case Camera:
				i = Cameras.size();
				break;
			}

		}
		return i;
	}

	/**
	 * With a location set, ndx is a position within that location. It is turned into the object's
	 * Number, then looked up in the full vector. For example, if the location's entry at ndx is
	 * zone 12, the result is getObject(Zone, 12). Without a location, ndx goes straight to
	 * getObject, and a null from the location gives null.
	 */
	public HAIObject baseObjectAtIndex(enuObjectType type, int ndx) {
		HAIObject object = null;
		if (CurrentLocation != null) {
			HAIObject o = CurrentLocation.baseObjectAtindex(type, ndx);

			if (o != null) {
				object = getObject(type, o.Number);
			}
		} else {
			object = getObject(type, ndx);
		}
		return object;
	}

	/**
	 * Most types are looked up by object number through the vector's getObject. Camera instead
	 * uses Vector.get, so ndx is a zero-based position there. Bitwise and any unlisted type return
	 * null.
	 */
	public HAIObject getObject(enuObjectType type, int ndx) {
		HAIObject object = null;
		switch (type) {
		case Zone:
			object = Zones.getObject(ndx);
			break;
		case Unit:
			object = Units.getObject(ndx);
			break;
		case Button:
			object = Buttons.getObject(ndx);
			break;
		case Code:
			object = Codes.getObject(ndx);
			break;
		case Area:
			object = Areas.getObject(ndx);
			break;
		case Thermostat:
			object = Thermostats.getObject(ndx);
			break;
		case Message:
			object = Messages.getObject(ndx);
			break;
		case Auxiliary:
			object = Auxiliaries.getObject(ndx);
			break;
		case AudioSource:
			object = AudioSources.getObject(ndx);
			break;
		case AudioZone:
			object = AudioZones.getObject(ndx);
			break;
		case UserSetting:
			object = UserSettings.getObject(ndx);
			break;
		case AccessControlReader:
			object = AccessReaders.getObject(ndx);
			break;
		case Camera:
			object = Cameras.get(ndx);
			break;
		}
		return object;
	}

	/**
	 * Counts area numbers 1 through AreaVector.Max whose IsUsed is set.
	 */
	public byte getAreasUsed() {
		byte num = 0;
		for (int i = 1; i <= AreaVector.Max; i++) {
			if (Areas.getObject(i).IsUsed) {
				num++;
			}
		}
		return num;
	}

	public synchronized void addAlarmListener(AlarmListener L) {
		AlarmListeners.add(L);
	}

	public synchronized void removeAlarmListener(AlarmListener L) {
		AlarmListeners.remove(L);
	}

	/**
	 * All listeners share one AlarmEvent. It runs on the caller's thread, inside
	 * ProcessStatusMessage.
	 */
	private synchronized void fireAlarmEvent(Area A) {
		AlarmEvent E = new AlarmEvent(this, A);
		Iterator<AlarmListener> listeners = AlarmListeners.iterator();
		while (listeners.hasNext()) {
			((AlarmListener) listeners.next()).alarmReceived(E);
		}
	}

	/**
	 * Only one status listener is held; setting another replaces it.
	 */
	public void setSystemStatusListener(SystemStatusListener L) {
		SystemStatusListener = L;
	}

	public void setListener(ObjectListener L) {
		Listener = L;
	}

	/**
	 * Sends the notification message with enable set to 1; pushed status then arrives through
	 * NotificationReceived.
	 */
	public void enableNotifications() {
		OL2MsgNotification MSGE = new OL2MsgNotification();
		MSGE.setEnable(1);
		Connection.Send(MSGE, true);
	}

	/**
	 * The reply returns to MessageReceived, which sets OmniModel and IsLumina.
	 */
	public void getSystemInfo() {
		OL2MsgRequestSystemInfo ssMsg = new OL2MsgRequestSystemInfo(Connection);
		Connection.Send(ssMsg, this);
	}

	/**
	 * The reply is passed unchanged to SystemStatusListener, if one is set.
	 */
	public void getSystemStatus() {
		OL2MsgRequestSystemStatus ssMsg = new OL2MsgRequestSystemStatus(this.Connection);
		Connection.Send(ssMsg,this);
	}

	/**
	 * The features reply goes to ParseFeatures, which sets AudioType.
	 */
	public void getAudioType() {
		OL2MsgRequestSystemFeatures ssMsg = new OL2MsgRequestSystemFeatures(this.Connection);
		Connection.Send(ssMsg,this);
	}

	/**
	 * The formats reply goes to ParseFormats.
	 */
	public void getSystemFormats() {
		OL2MsgRequestSystemFormats ssMsg = new OL2MsgRequestSystemFormats(this.Connection);
		Connection.Send(ssMsg,this);
	}

	/**
	 * Starts the full chain: areas here, then on each EOD units, audio sources, audio zones,
	 * auxiliaries, thermostats, buttons, codes, user settings, zones, messages and access readers,
	 * then setup data. System information and features are requested at the same time; formats are
	 * not. Every type is listed with a null listener, so only L hears of completion.
	 */
	public void getAll(RetrievalListener L) {
		clearall();
		RetrievalListener = L;
		RetrievingAll = true;
		LastType = enuObjectType.Area;
		this.getSystemInfo();
		this.getAudioType();
		this.getAreas(null);
	}

	/**
	 * The pattern for each type: set the flag, store the listener, then ask for the first object
	 * after number 0. When not connected, the flag and listener are still stored but nothing is
	 * sent.
	 */
	public void getUnits(ObjectListener L) {
		UnitsPopulated = true;
		UnitListener = L;
		if (Connection.getConnectionStatus() == enuOmniLink2ConnectionStatus.Connected) {
			this.getNext(enuObjectType.Unit, 0,(byte) 1);
		}
	}

	public void getCodes(ObjectListener L) {
		CodesPopulated = true;
		CodeListener = L;
		if (Connection.getConnectionStatus() == enuOmniLink2ConnectionStatus.Connected) {
			this.getNext(enuObjectType.Code, 0, (byte) 1);
		}
	}

	public void getZones(ObjectListener L) {
		ZonesPopulated = true;
		ZoneListener = L;
		if (Connection.getConnectionStatus() == enuOmniLink2ConnectionStatus.Connected) {
			this.getNext(enuObjectType.Zone, 0, (byte) 1);
		}
	}

	public void getButtons(ObjectListener L) {
		ButtonsPopulated = true;
		ButtonListener = L;
		if (Connection.getConnectionStatus() == enuOmniLink2ConnectionStatus.Connected) {
			this.getNext(enuObjectType.Button, 0, (byte) 1);
		}
	}

	/**
	 * getAll calls this with a null listener to start its chain.
	 */
	public void getAreas(ObjectListener L) {
		AreasPopulated = true;
		AreaListener = L;
		if (Connection.getConnectionStatus() == enuOmniLink2ConnectionStatus.Connected) {
			this.getNext(enuObjectType.Area, 0, (byte) 1);
		}
	}

	public void getAccessReader(ObjectListener L) {
		AccessReadersPopulated = true;
		AccessListener = L;
		if (Connection.getConnectionStatus() == enuOmniLink2ConnectionStatus.Connected) {
			this.getNext(enuObjectType.AccessControlReader, 0, (byte) 1);
		}
	}

	public void getAudioZones(ObjectListener L) {
		AudioZonesPopulated = true;
		AudioZoneListener = L;
		if (Connection.getConnectionStatus() == enuOmniLink2ConnectionStatus.Connected) {
			this.getNext(enuObjectType.AudioZone, 0, (byte) 1);
		}
	}

	public void getAudioSources(ObjectListener L) {
		AudioSourcesPopulated = true;
		AudioSourceListener = L;
		if (Connection.getConnectionStatus() == enuOmniLink2ConnectionStatus.Connected) {
			this.getNext(enuObjectType.AudioSource, 0, (byte) 1);
		}
	}

	public void getMessages(ObjectListener L) {
		MessagesPopulated = true;
		MessageListener = L;
		if (Connection.getConnectionStatus() == enuOmniLink2ConnectionStatus.Connected) {
			this.getNext(enuObjectType.Message, 0, (byte) 1);
		}
	}

	public void getAuxiliaries(ObjectListener L) {
		AuxiliariesPopulated = true;
		AuxiliaryListener = L;
		if (Connection.getConnectionStatus() == enuOmniLink2ConnectionStatus.Connected) {
			this.getNext(enuObjectType.Auxiliary, 0, (byte) 1);
		}
	}

	public void getUserSettings(ObjectListener L) {
		UserSettingsPopulated = true;
		UserSettingListener = L;
		if (Connection.getConnectionStatus() == enuOmniLink2ConnectionStatus.Connected) {
			this.getNext(enuObjectType.UserSetting, 0, (byte) 1);
		}
	}

	public void getThermostats(ObjectListener L) {
		ThermostatsPopulated = true;
		ThermostatListener = L;
		if (Connection.getConnectionStatus() == enuOmniLink2ConnectionStatus.Connected) {
			this.getNext(enuObjectType.Thermostat, 0, (byte) 1);
		}
	}

	/**
	 * Sets RetrievingAudio, then lists audio zones only; nothing here fetches audio sources.
	 */
	public void getAudio(ObjectListener L) {
		RetrievingAudio = true;
		getAudioZones(L);
	}

	/**
	 * Has the same body as getThermostats: it lists thermostat properties, not status.
	 */
	public void getTemps(ObjectListener L) {
		ThermostatsPopulated = true;
		ThermostatListener = L;
		if (Connection.getConnectionStatus() == enuOmniLink2ConnectionStatus.Connected) {
			this.getNext(enuObjectType.Thermostat, 0, (byte) 1);
		}
	}

	/**
	 * Asks for the properties of the first object of type T numbered above ndx; the reply comes
	 * back to this object. ProcessPropertyMessage calls this again with each received Number, so
	 * the list moves up one object at a time until the panel sends EOD.
	 */
	public void getNext(enuObjectType T, int ndx, int Named) {
		if (Connection.getConnectionStatus() == enuOmniLink2ConnectionStatus.Connected) {
			Connection.RequestProperty(this, T, (short) ndx,(byte) 1, (byte) Named);
		}
	}

	/**
	 * Asks for the status of objects numbered start through end of type T; replies go to
	 * ProcessStatusMessage with next set to true.
	 */
	public void getStatus(enuObjectType T, int start, int end) {
		if (Connection.getConnectionStatus() == enuOmniLink2ConnectionStatus.Connected) {
			Connection.RequestStatus(this, T, start, end);
		}
	}

	/**
	 * Empties the log, then asks for the entry with sequence number 0; ProcessEventMessage carries
	 * on from there.
	 */
	public void getEventLog(ObjectListener L) {
		this.EventListener = L;
		this.Events.clear();
		if (Events.size() == 0) {
			getNextEvent(0);
		}
	}

	/**
	 * Empties or creates the buffer, Locations and BitwisePages, then asks for the first 64 bytes
	 * at offset 0. Each reply reaches ProcessSSData, which asks for the next chunk.
	 */
	public void getSSData() {
		if (SSData == null) {
			SSData = new SupData();
		} else {
			SSData.Clear();
		}
		if (Locations != null) {
			Locations.clear();
		} else {
			Locations = new ArrayList<Location>();
		}
		if (BitwisePages != null) {
			BitwisePages.clear();
		} else {
			BitwisePages = new ArrayList<BitwisePage>();
		}
		RetrievingSSData = true;
		Connection.GetSSData(this, 0, 64);
	}

	/**
	 * Adds each chunk to the buffer. The data is complete once the buffer holds DataLength + 5
	 * bytes. For example, with DataLength 120 it needs 125 bytes: after one 64-byte chunk the
	 * length is 64, so the next chunk is asked for at offset 64, and after it the length is 128,
	 * which is enough to parse.
	 */
	public void ProcessSSData(OL2MsgSSData m) {

		if (SSData != null) {
			SSData.WriterToBuffer(m.getSetupData());
		}
		if (SSData.GetLength() >= (SSData.DataLength + 5)) {
			// Parse Out
			SSData.Parse();
			// Pages and cameras are cleared only when the new data has entries, so an empty
			// section keeps the old lists. Locations are always cleared.
			if (SSData.BitwisePages.size() > 0) {
				BitwisePages.clear();
			}
			if (SSData.Cameras.size() > 0) {
				Cameras.clear();
			}
			if (this.Locations != null) {
				Locations.clear();
			}

			for (int i = 0; i < SSData.BitwisePages.size(); i++) {
				BitwisePages.add(SSData.BitwisePages.get(i));
			}
			for (int i = 0; i < SSData.Locations.size(); i++) {
				Locations.add(SSData.Locations.get(i));
			}
			for (int i = 0; i < SSData.Cameras.size(); i++) {
				Cameras.add(SSData.Cameras.get(i));
			}

			// Ends the download and reports completion. If a listener remains from an earlier
			// getAll, a standalone getSSData also triggers it.
			RetrievingSSData = false;
			if (RetrievalListener != null) {
				RetrievalListener.RetrievalEvent();
			}
			RetrievingAll = false;
			return;
		} else {
			// Get More
			Connection.GetSSData(this, SSData.GetLength(), 64);
		}

	}

	/**
	 * Asks for the log entry at sequence ndx, with direction byte 255; the reply reaches
	 * ProcessEventMessage.
	 */
	public void getNextEvent(int ndx) {
		if (Connection.getConnectionStatus() == enuOmniLink2ConnectionStatus.Connected) {
			OL2MsgRequestEvent msg = new OL2MsgRequestEvent(Connection);
			msg.setSequenceNumber(ndx);
			msg.setDirection((byte) 255);
			Connection.Send(msg, this);
		}
	}

	/**
	 * A new entry is reported and, while fewer than 30 entries are held, the next one is asked for
	 * using this entry's sequence number. When addEvent rejects an entry that is already present,
	 * each entry from that entry's position to the end is reported again. All of them carry the
	 * sequence number of the entry at that position, and no further requests are sent, which ends
	 * the chain.
	 */
	public void ProcessEventMessage(OL2MsgEventLogItem MSG) {
		Event E = new Event();
		E.ProcessEventMsg(MSG);
		if (Events.addEvent(E)) {
			if (Events.size() < 30) {
				getNextEvent(E.SequenceNumber);
			}
			if (EventListener != null) {
				EventListener.ObjectReceived(E, E.SequenceNumber, false);
			}
		} else {
			// Found it
			int ndx = Events.Search(E);
			for (int i = ndx; i < Events.size(); i++) {
				if (EventListener != null) {
					EventListener.ObjectReceived(Events.get(i),Events.get(ndx).SequenceNumber, false);
				}
			}
		}
	}

	/**
	 * Finds the first named unit after the cursor, then extends the run while units stay named, to
	 * at most six units. For example, with the cursor at 0, units 1 and 2 unnamed, 3 to 10 named
	 * and 11 unnamed: the first call asks for 3 to 8 and the second for 9 to 10. When no named
	 * unit remains, nothing is sent and the status chain stops.
	 */
	public void getUnitStatus() {
		lastUnitRetrieved = lastUnitRetrieved + 1;
		int start = -1;
		int end = -1;
		// Find first named unit
		for (int i = lastUnitRetrieved; i < UnitVector.Max; i++) {
			Unit U = (Unit) Units.getObject(i);
			if (U.IsNamed) {
				start = i;
				end = i;
				break;
			}
		}
		if (start != -1) {

			// Find last Named unit
			for (int i = start + 1; i < UnitVector.Max; i++) {
				Unit U = (Unit) Units.getObject(i);
				if (!U.IsNamed) {
					break;
				}

				end = i;
				if ((end - start) >= 5) {
					break;
				}
			}
			if (start != -1) {
				// The cursor moves to the end of the batch, so the next call starts just after it.
				lastUnitRetrieved = end;
				getStatus(enuObjectType.Unit, start, end);
			}

		}
	}

	/**
	 * Uses the same batching as getUnitStatus, over thermostat numbers below ThermostatVector.Max;
	 * it also sets RetrievingTemps.
	 */
	public void getThermostatStatus() {
		RetrievingTemps = true;
		lastThermostatRetrieved = lastThermostatRetrieved + 1;
		int start = -1;
		int end = -1;
		// Find first named unit
		for (int i = lastThermostatRetrieved; i < ThermostatVector.Max; i++) {
			Thermostat U = (Thermostat) Thermostats.getObject(i);
			if (U.IsNamed) {
				start = i;
				end = i;
				break;
			}
		}

		if (start != -1) {

			// Find last Named unit
			for (int i = start + 1; i < ThermostatVector.Max; i++) {
				Thermostat U = (Thermostat) Thermostats.getObject(i);
				if (!U.IsNamed) {
					break;
				}
				end = i;
				if ((end - start) >= 5) {
					break;
				}
			}
			if (start != -1) {
				lastThermostatRetrieved = end;
				getStatus(enuObjectType.Thermostat, start, end);
			}

		}
	}

	/**
	 * Uses the same batching, but bounded by the number of audio zones held rather than a fixed
	 * maximum.
	 */
	public void getAudioZoneStatus() {
		lastAudioZoneRetrieved = lastAudioZoneRetrieved + 1;
		int start = -1;
		int end = -1;
		// Find first named unit
		for (int i = lastAudioZoneRetrieved; i < AudioZones.size(); i++) {
			AudioZone U = (AudioZone) AudioZones.getObject(i);
			if (U.IsNamed) {
				start = i;
				end = i;
				break;
			}
		}
		if (start != -1) {
			// Find last Named unit
			for (int i = start + 1; i < AudioZones.size(); i++) {
				AudioZone U = (AudioZone) AudioZones.getObject(i);
				if (!U.IsNamed) {
					break;
				}

				end = i;
				if ((end - start) >= 5) {
					break;
				}
			}
			if (start != -1) {
				lastAudioZoneRetrieved = end;
				getStatus(enuObjectType.AudioZone, start, end);
			}

		}
	}

	/**
	 * Uses the same batching over zones, bounded by Zones.size().
	 */
	public void getZoneStatus() {
		lastZoneRetrieved = lastZoneRetrieved + 1;
		int start = -1;
		int end = -1;
		// Find first named unit
		for (int i = lastZoneRetrieved; i < Zones.size(); i++) {
			Zone U = (Zone) Zones.getObject(i);
			if (U.IsNamed) {
				start = i;
				end = i;
				break;
			}
		}
		if (start != -1) {

			// Find last Named unit
			for (int i = start + 1; i < Zones.size(); i++) {
				Zone U = (Zone) Zones.getObject(i);
				if (!U.IsNamed) {
					break;
				}

				end = i;
				if ((end - start) >= 5) {
					break;
				}
			}
			if (start != -1) {
				lastZoneRetrieved = end;
				getStatus(enuObjectType.Zone, start, end);
			}

		}
	}

	/**
	 * Uses the same batching over access readers. The request is sent with type AccessControlLock,
	 * and ProcessStatusMessage sends replies of that type back here to continue the chain.
	 */
	public void getAccessReaderStatus() {
		lastAccessReaderRetrieved = lastAccessReaderRetrieved + 1;
		int start = -1;
		int end = -1;
		// Find first named unit
		for (int i = lastAccessReaderRetrieved; i <= AccessReaders.size(); i++) {
			AccessControlReader U = (AccessControlReader) AccessReaders.getObject(i);
			if (U.IsNamed) {
				start = i;
				end = i;
				break;
			}
		}
		if (start != -1) {
			// Find last Named unit
			for (int i = start + 1; i <= AccessReaders.size(); i++) {
				AccessControlReader U = (AccessControlReader) AccessReaders.getObject(i);
				if (!U.IsNamed) {
					break;
				}

				end = i;
				if ((end - start) >= 5) {
					break;
				}
			}
			if (start != -1) {
				lastAccessReaderRetrieved = end;
				getStatus(enuObjectType.AccessControlLock, start, end);
			}

		}
	}

	/**
	 * Uses the same batching over auxiliaries, bounded by Auxiliaries.size().
	 */
	public void getAuxiliaryStatus() {
		lastAuxiliaryRetrieved = lastAuxiliaryRetrieved + 1;
		int start = -1;
		int end = -1;
		// Find first named unit
		for (int i = lastAuxiliaryRetrieved; i < Auxiliaries.size(); i++) {
			Auxiliary U = (Auxiliary) Auxiliaries.getObject(i);
			if (U.IsNamed) {
				start = i;
				end = i;
				break;
			}
		}
		if (start != -1) {
			// Find last Named unit
			for (int i = start + 1; i < Auxiliaries.size(); i++) {
				Auxiliary U = (Auxiliary) Auxiliaries.getObject(i);
				if (!U.IsNamed) {
					break;
				}

				end = i;
				if ((end - start) >= 5) {
					break;
				}
			}
			if (start != -1) {
				lastAuxiliaryRetrieved = end;
				getStatus(enuObjectType.Auxiliary, start, end);
			}

		}
	}

	/**
	 * Uses the same batching over user settings, bounded by UserSettings.size().
	 */
	public void getUserSettingStatus() {
		lastUserSettingRetrieved = lastUserSettingRetrieved + 1;
		int start = -1;
		int end = -1;
		// Find first named unit
		for (int i = lastUserSettingRetrieved; i < UserSettings.size(); i++) {
			UserSetting U = (UserSetting) UserSettings.getObject(i);
			if (U.IsNamed) {
				start = i;
				end = i;
				break;
			}
		}
		if (start != -1) {
			// Find last Named unit
			for (int i = start + 1; i < UserSettings.size(); i++) {
				UserSetting U = (UserSetting) UserSettings.getObject(i);
				if (!U.IsNamed) {
					break;
				}

				end = i;
				if ((end - start) >= 5) {
					break;
				}
			}
			if (start != -1) {
				lastUserSettingRetrieved = end;
				getStatus(enuObjectType.UserSetting, start, end);
			}

		}
	}

	/**
	 * Handles replies to requests sent with this object as listener, choosing a branch by message
	 * type. Pushed notifications go to NotificationReceived instead.
	 */
	public void MessageReceived(OmniLink2Message MSG, byte[] B) {
		if (MSG.getMessageType() == enuOmniLink2MessageType.Properties) {
			ProcessPropertyMessage(new OL2MsgProperties(B));
		} else if (MSG.getMessageType() == enuOmniLink2MessageType.SystemStatus) {
			OL2MsgSystemStatus m = new OL2MsgSystemStatus(B);
			if (m != null) {
				if (SystemStatusListener != null) {
					SystemStatusListener.SystemStatusReceived(m);
				}

			}
		} else if (MSG.getMessageType() == enuOmniLink2MessageType.SystemInformation) {
			OL2MsgSystemInfo m = new OL2MsgSystemInfo(B);
			OmniModel = enuOmniModel.lookup(m.Model());
			// Model values 36 and 37 set IsLumina; every other model value clears it.
			if ((m.Model() == 36) || (m.Model() == 37)) {
				IsLumina = true;
			} else {
				IsLumina = false;
			}
		} else if (MSG.getMessageType() == enuOmniLink2MessageType.ExtendedStatus) {
			ProcessStatusMessage(new OL2MsgExtStatus(B), true);
		} else if (MSG.getMessageType() == enuOmniLink2MessageType.EventLogItem) {
			ProcessEventMessage(new OL2MsgEventLogItem(B));
		} else if (MSG.getMessageType() == enuOmniLink2MessageType.SystemFeatures) {
			OL2MsgSystemFeatures m = new OL2MsgSystemFeatures(B);
			ParseFeatures(m);
		} else if (MSG.getMessageType() == enuOmniLink2MessageType.SystemFormats) {
			OL2MsgSystemFormats m = new OL2MsgSystemFormats(B);
			ParseFormats(m);
		} else if (MSG.getMessageType() == enuOmniLink2MessageType.SSData) {
			OL2MsgSSData m = new OL2MsgSSData(B);
			ProcessSSData(m);
		} else if (MSG.getMessageType() == enuOmniLink2MessageType.NAK) {
			if (RetrievingSSData) {
				RetrievingSSData = false;
				if (RetrievalListener != null) {
					RetrievalListener.RetrievalEvent();
				}
				RetrievingAll = false;
			}
		} else if (MSG.getMessageType() == enuOmniLink2MessageType.EOD) {
			// While RetrievingEvents is set, an EOD only clears that flag and the getAll chain
			// does not move.
			if (RetrievingEvents)
				RetrievingEvents = false;
			else if (RetrievingAll) {
				// LastType is updated before each request, because the next EOD is compared
				// against it to choose what comes after.
				if (LastType == enuObjectType.Area) {
					LastType = enuObjectType.Unit;
					this.getUnits(null);
				} else if (LastType == enuObjectType.Unit) {
					LastType = enuObjectType.AudioSource;
					this.getAudioSources(null);
				} else if (LastType == enuObjectType.AudioSource) {
					LastType = enuObjectType.AudioZone;
					this.getAudioZones(null);
				} else if (LastType == enuObjectType.AudioZone) {
					LastType = enuObjectType.Auxiliary;
					this.getAuxiliaries(null);
				} else if (LastType == enuObjectType.Auxiliary) {
					LastType = enuObjectType.Thermostat;
					this.getThermostats(null);
				} else if (LastType == enuObjectType.Thermostat) {
					LastType = enuObjectType.Button;
					this.getButtons(null);
				} else if (LastType == enuObjectType.Button) {
					LastType = enuObjectType.Code;
					this.getCodes(null);
				} else if (LastType == enuObjectType.Code) {
					LastType = enuObjectType.UserSetting;
					this.getUserSettings(null);
				} else if (LastType == enuObjectType.UserSetting) {
					LastType = enuObjectType.Zone;
					this.getZones(null);
				} else if (LastType == enuObjectType.Zone) {
					LastType = enuObjectType.Message;
					this.getMessages(null);
				} else if (LastType == enuObjectType.Message) {
					LastType = enuObjectType.AccessControlReader;
					this.getAccessReader(null);
				} else if (LastType == enuObjectType.AccessControlReader) {
					// The last step: RetrievingAll stays true until ProcessSSData or a NAK clears
					// it.
					this.getSSData();
				}
			}
			System.out.print("Done");
		}
	}

	/**
	 * Copies the temperature, date and time formats from the reply, turning the date and time
	 * codes into enums with lookup.
	 */
	public void ParseFormats(OL2MsgSystemFormats MSG) {
		TempFormat = MSG.getTemp();
		DateFormat = enuDateFormat.lookup(MSG.getDate());
		TimeFormat = enuTimeFormat.lookup(MSG.Time());
	}

	/**
	 * Each recognised audio type overwrites AudioType, so the last one listed wins. If none is
	 * recognised, AudioType keeps its earlier value; clearall does not reset it.
	 */
	public void ParseFeatures(OL2MsgSystemFeatures MSG) {
		int num = MSG.numOfFeatures();
		for (int i = 0; i < num; i++) {
			enuAudioTypes T = MSG.getFeatures(i);
			if (T == enuAudioTypes.Hifi) {
				this.AudioType = T;
			} else if (T == enuAudioTypes.HiFi2) {
				this.AudioType = T;
			} else if (T == enuAudioTypes.NuvoConcerto) {
				this.AudioType = T;
			} else if (T == enuAudioTypes.NuvoEssentia) {
				this.AudioType = T;
			} else if (T == enuAudioTypes.NuvoGrand) {
				this.AudioType = T;
			} else if (T == enuAudioTypes.Proficient) {
				this.AudioType = T;
			} else if (T == enuAudioTypes.Russound) {
				this.AudioType = T;
			} else if (T == enuAudioTypes.SpeakerCraft) {
				this.AudioType = T;
			} else if (T == enuAudioTypes.Xantech) {
				this.AudioType = T;
			}
		}
	}

	/**
	 * Replaces the trouble list with the troubles in the message, creating the list first if it is
	 * null.
	 */
	public void ParseTroubles(OL2MsgSystemTroubles MSG) {
		if (Troubles == null) {
			Troubles = new ArrayList<enuTroubles>();
		}
		Troubles.clear();
		int num = MSG.numOfTroubles();
		for (int i = 0; i < num; i++) {
			Troubles.add(MSG.getTrouble(i));
		}
	}

	/**
	 * Passes next as false, so pushed updates refresh objects without moving the polling cursors
	 * or starting a new batch.
	 */
	public void NotificationReceived(OmniLink2Message MSG, byte[] B) {
		if (MSG.getMessageType() == enuOmniLink2MessageType.ExtendedStatus) {
			ProcessStatusMessage(new OL2MsgExtStatus(B), false);
		}
	}

	/**
	 * Asks for the status of area 1 alone.
	 */
	public void TestStatus() {
		Connection.RequestStatus(this, enuObjectType.Area, 1, 1);
	}

	/**
	 * For each entry in the message, finds the held object with the same Number by a linear scan,
	 * copies its status and reports it to Listener. When next is true, the matching get*Status
	 * call asks for the following batch, keeping polling going until no named objects remain. Area
	 * replies never chain.
	 */
	public void ProcessStatusMessage(OL2MsgExtStatus MSG, boolean next) {
		if (MSG.getObjectType() == enuObjectType.Area) {
			for (int i = 0; i < MSG.getAreaCount(); i++) {
				for (int j = 0; j < Areas.size(); j++) {
					if (Areas.elementAt(j).Number == MSG.getObjectNumber(i)) {
						Areas.elementAt(j).CopyStatus(MSG, i);
						NotifyOfUpdate(Areas.elementAt(j));
						Area A = Areas.elementAt(j);
						// Fires for every update of an area whose Status is non-zero, so repeated
						// updates fire repeated alarm events.
						if (A.Status != 0) {
							fireAlarmEvent(A);
						}
					}
				}
			}

		} else if (MSG.getObjectType() == enuObjectType.Unit) {
			for (int i = 0; i < MSG.getUnitCount(); i++) {
				for (int j = 0; j < Units.size(); j++) {
					if (Units.elementAt(j).Number == MSG.getObjectNumber(i)) {
						Units.elementAt(j).CopyStatus(MSG, i);
						NotifyOfUpdate(Units.elementAt(j));
					}
				}
			}
			if (next) {
				this.getUnitStatus();
			}
		} else if (MSG.getObjectType() == enuObjectType.Thermostat) {
			for (int i = 0; i < MSG.getThermostatCount(); i++) {
				for (int j = 0; j < Thermostats.size(); j++) {
					if (Thermostats.elementAt(j).Number == MSG.getObjectNumber(i)) {
						Thermostats.elementAt(j).CopyStatus(MSG, i);
						NotifyOfUpdate(Thermostats.elementAt(j));
					}
				}
			}
			if (next) {
				this.getThermostatStatus();
			}
		} else if (MSG.getObjectType() == enuObjectType.AudioZone) {
			for (int i = 0; i < MSG.getAudioCount(); i++) {
				for (int j = 0; j < AudioZones.size(); j++) {
					if (AudioZones.elementAt(j).Number == MSG.getObjectNumber(i)) {
						AudioZones.elementAt(j).CopyStatus(MSG, i);
						NotifyOfUpdate(AudioZones.elementAt(j));
					}
				}
			}
			if (next) {
				this.getAudioZoneStatus();
			}
		} else if (MSG.getObjectType() == enuObjectType.Zone) {
			for (int i = 0; i < MSG.getZoneCount(); i++) {
				for (int j = 0; j < Zones.size(); j++) {
					if (Zones.elementAt(j).Number == MSG.getObjectNumber(i)) {
						Zones.elementAt(j).CopyStatus(MSG, i);
						NotifyOfUpdate(Zones.elementAt(j));
					}
				}
			}
			if (next) {
				this.getZoneStatus();
			}
		} else if (MSG.getObjectType() == enuObjectType.AccessControlLock) {
			for (int i = 0; i < MSG.getAccessControlCount(); i++) {
				for (int j = 0; j < AccessReaders.size(); j++) {
					if (AccessReaders.elementAt(j).Number == MSG.getObjectNumber(i)) {
						AccessReaders.elementAt(j).CopyStatus(MSG, i);
						NotifyOfUpdate(AccessReaders.elementAt(j));
					}
				}
			}
			if (next) {
				this.getAccessReaderStatus();
			}
		} else if (MSG.getObjectType() == enuObjectType.AccessControlReader) {
			for (int i = 0; i < MSG.getAccessControlCount(); i++) {
				for (int j = 0; j < AccessReaders.size(); j++) {
					if (AccessReaders.elementAt(j).Number == MSG.getObjectNumber(i)) {
						AccessReaders.elementAt(j).CopyStatus(MSG, i);
						NotifyOfUpdate(AccessReaders.elementAt(j));
					}
				}
			}
			if (next) {
				this.getAccessReaderStatus();
			}
		} else if (MSG.getObjectType() == enuObjectType.Auxiliary) {
			for (int i = 0; i < MSG.getAuxiliaryCount(); i++) {
				for (int j = 0; j < Auxiliaries.size(); j++) {
					if (Auxiliaries.elementAt(j).Number == MSG.getObjectNumber(i)) {
						Auxiliaries.elementAt(j).CopyStatus(MSG, i);
						NotifyOfUpdate(Auxiliaries.elementAt(j));
					}
				}
			}

			if (next) {
				this.getAuxiliaryStatus();
			}
		} else if (MSG.getObjectType() == enuObjectType.UserSetting) {
			for (int i = 0; i < MSG.getUserSettingCount(); i++) {
				for (int j = 0; j < UserSettings.size(); j++) {
					if (UserSettings.elementAt(j).Number == MSG.getObjectNumber(i)) {
						UserSettings.elementAt(j).CopyStatus(MSG, i);
						NotifyOfUpdate(UserSettings.elementAt(j));
					}
				}
			}
			if (next) {
				this.getUserSettingStatus();
			}
		}

	}

	/**
	 * The true flag marks this as a status update rather than a property reply; without a Listener
	 * the update is only logged.
	 */
	private void NotifyOfUpdate(HAIObject O) {
		if (Listener != null) {
			Log.d("OMNI", "Controller:NotifyOfUpdate:VALID");
			Listener.ObjectReceived(O, O.Number, true);
		} else {
			Log.d("OMNI", "Controller:NotifyOfUpdate:NULL");
		}
	}

	/**
	 * CopyProperties stores the reply in the type's vector and returns the object. After the
	 * listener is told, the object after it is requested, which continues the listing. For
	 * example, after area 1 arrives, getNext(Area, 1) asks for area 2, or the panel answers EOD.
	 * Any type not listed here is dropped, and its listing stops.
	 */
	public void ProcessPropertyMessage(OL2MsgProperties MSG) {
		enuObjectType t = MSG.getObjectType();
		if (t == enuObjectType.Area) {
			Area A = Areas.CopyProperties(MSG);
			if (AreaListener != null) {
				AreaListener.ObjectReceived(A, A.Number, false);
			}
			this.getNext(enuObjectType.Area, A.Number, (byte) 1);
		} else if (t == enuObjectType.Unit) {
			Unit U = Units.CopyProperties(MSG);
			if (UnitListener != null) {
				UnitListener.ObjectReceived(U, U.Number, false);
			}
			this.getNext(enuObjectType.Unit, U.Number, (byte) 1);
		} else if (t == enuObjectType.Button) {
			Button B = Buttons.CopyProperties(MSG);
			if (ButtonListener != null) {
				ButtonListener.ObjectReceived(B, B.Number, false);
			}
			this.getNext(enuObjectType.Button, B.Number, (byte) 1);
		} else if (t == enuObjectType.AccessControlReader) {
			AccessControlReader R = AccessReaders.CopyProperties(MSG);
			if (AccessListener != null) {
				AccessListener.ObjectReceived(R, R.Number, false);
			}
			this.getNext(enuObjectType.AccessControlReader, R.Number, (byte) 1);
		} else if (t == enuObjectType.Thermostat) {
			Thermostat T = Thermostats.CopyProperties(MSG);
			if (ThermostatListener != null) {
				ThermostatListener.ObjectReceived(T, T.Number, false);
			}
			this.getNext(enuObjectType.Thermostat, T.Number, (byte) 1);
		} else if (t == enuObjectType.Auxiliary) {
			Auxiliary A = Auxiliaries.CopyProperties(MSG);
			if (AuxiliaryListener != null) {
				AuxiliaryListener.ObjectReceived(A, A.Number, false);
			}
			this.getNext(enuObjectType.Auxiliary, A.Number, (byte) 1);
		} else if (t == enuObjectType.AudioZone) {
			AudioZone A = AudioZones.CopyProperties(MSG);
			if (AudioZoneListener != null) {
				AudioZoneListener.ObjectReceived(A, A.Number, false);
			}
			this.getNext(enuObjectType.AudioZone, A.Number, (byte) 1);
		} else if (t == enuObjectType.AudioSource) {
			AudioSource A = AudioSources.CopyProperties(MSG);
			if (AudioSourceListener != null) {
				AudioSourceListener.ObjectReceived(A, A.Number, false);
			}
			this.getNext(enuObjectType.AudioSource, A.Number, (byte) 1);
		} else if (t == enuObjectType.Message) {
			Message M = Messages.CopyProperties(MSG);
			if (MessageListener != null) {
				MessageListener.ObjectReceived(M, M.Number, false);
			}
			this.getNext(enuObjectType.Message, M.Number, (byte) 1);
		} else if (t == enuObjectType.UserSetting) {
			UserSetting U = UserSettings.CopyProperties(MSG);
			if (UserSettingListener != null) {
				UserSettingListener.ObjectReceived(U, U.Number, false);
			}
			this.getNext(enuObjectType.UserSetting, U.Number, (byte) 1);
		} else if (t == enuObjectType.Zone) {
			Zone Z = Zones.CopyProperties(MSG);
			if (ZoneListener != null) {
				ZoneListener.ObjectReceived(Z, Z.Number, false);
			}
			this.getNext(enuObjectType.Zone, Z.Number, (byte) 1);
		} else if (t == enuObjectType.Code) {
			Code C = Codes.CopyProperties(MSG);
			if (CodeListener != null) {
				CodeListener.ObjectReceived(C, C.Number, false);
			}
			this.getNext(enuObjectType.Code, C.Number, (byte) 1);
		}
	}

	/**
	 * The array length comes from the hex string, and connect uses the key only when that length
	 * is 16.
	 */
	public void setKey(String K) {
		Key = Utilities.HexStringToByteArray(K);
	}

	/**
	 * Converts the whole key array with Utilities.ByteArrayToString.
	 */
	public String getKeyString() {
		return Utilities.ByteArrayToString(Key, 0, Key.length);
	}
}
