package hai.SnapLink.Controller.Messages;

import hai.SnapLink.Controller.Connection.OmniLink2Message;
import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.Enums.enuThermostatFan;
import hai.SnapLink.Controller.Enums.enuThermostatHold;
import hai.SnapLink.Controller.Enums.enuThermostatMode;

/**
 * Extended status of several objects of one type: type in Data[3], record length R in Data[4],
 * then records from Data[5], each a big-endian object number followed by the type's fields:
 * Zone status, loop; Unit status, time(2); Area mode, alarms, entry and exit timers; Thermostat
 * status, temperature, heat, cool, mode, fan, hold, humidity, humidify, dehumidify, outdoor
 * temperature, heat/cool status; Auxiliary output, temperature, low, high; AudioZone power,
 * source, volume, mute; AccessControlLock lock status (0 = locked), timer(2); UserSetting type,
 * value(2).
 */
public class OL2MsgExtStatus extends OmniLink2Message
{
	public OL2MsgExtStatus(byte[] msg)
	{
		super(msg);
	}

	public enuObjectType getObjectType() { return enuObjectType.lookup(Data[3] & 0xFF); }

	/**
	 * Field f (0 = the first after the number) of record i, unsigned.
	 */
	private int f(int i, int f) { return Data[5 + i * (Data[4] & 0xFF) + 2 + f] & 0xFF; }

	public int getObjectNumber(int i) { return (f(i, -2) << 8) + f(i, -1); }

	/**
	 * Records of every type are counted alike: (L - 3) / R.
	 */
	private int count() { return (getMessageLength() - 3) / (Data[4] & 0xFF); }
	public int getZoneCount() { return count(); }
	public int getUnitCount() { return count(); }
	public int getAreaCount() { return count(); }
	public int getThermostatCount() { return count(); }
	public int getAuxiliaryCount() { return count(); }
	public int getAudioCount() { return count(); }
	public int getAccessControlCount() { return count(); }
	public int getUserSettingCount() { return count(); }

	public int getZoneStatus(int i) { return f(i, 0); }
	public byte getZoneLoop(int i) { return (byte)f(i, 1); }

	public short getUnitStatus(int i) { return (short)f(i, 0); }

	public int getAreaMode(int i) { return f(i, 0); }
	public int getAreaAlarms(int i) { return f(i, 1); }

	public short getThermostatTemp(int i) { return (short)f(i, 1); }
	public short getThermostatHeat(int i) { return (short)f(i, 2); }
	public short getThermostatCool(int i) { return (short)f(i, 3); }
	public enuThermostatMode getThermostatMode(int i) { return enuThermostatMode.lookup(f(i, 4)); }
	public enuThermostatFan getThermostatFan(int i) { return OL2MsgProperties.fan(f(i, 5)); }
	public enuThermostatHold getThermostatHold(int i) { return OL2MsgProperties.hold(f(i, 6)); }
	public short getThermostatHumidity(int i) { return (short)f(i, 7); }
	public short getThermostatHumidify(int i) { return (short)f(i, 8); }
	public short getThermostatDeHumidify(int i) { return (short)f(i, 9); }

	public short getAuxiliaryTemp(int i) { return (short)f(i, 1); }
	public short getAuxiliaryLow(int i) { return (short)f(i, 2); }
	public short getAuxiliaryHigh(int i) { return (short)f(i, 3); }

	public byte getAudioPower(int i) { return (byte)f(i, 0); }
	public byte getAudioSource(int i) { return (byte)f(i, 1); }
	public byte getAudioVolume(int i) { return (byte)f(i, 2); }
	public byte getAudioMute(int i) { return (byte)f(i, 3); }

	public int getAccessLockStatus(int i) { return f(i, 0); }

	public int getUserSettingVariable(int i) { return (f(i, 1) << 8) + f(i, 2); }
}
