package hai.SnapLink.Controller.Messages;

import hai.SnapLink.Utilities;
import hai.SnapLink.Controller.Connection.OmniLink2Message;
import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.Enums.enuThermostatFan;
import hai.SnapLink.Controller.Enums.enuThermostatHold;
import hai.SnapLink.Controller.Enums.enuThermostatMode;
import hai.SnapLink.Controller.Enums.enuThermostatType;
import hai.SnapLink.Controller.Enums.enuUnitType;
import hai.SnapLink.Controller.Enums.enuUserSetting;

/**
 * Properties of one object: type in Data[3], number big-endian in Data[4..5], then the fields of
 * that type from Data[6], and a NUL-padded name (see getName for where it starts).
 */
public class OL2MsgProperties extends OmniLink2Message
{
	public OL2MsgProperties(byte[] msg)
	{
		super(msg);
	}

	private int u(int i) { return Data[i] & 0xFF; }

	public enuObjectType getObjectType() { return enuObjectType.lookup(u(3)); }
	public short getObjectNumber() { return (short)((u(4) << 8) + u(5)); }

	/**
	 * The name follows the type's fields: Button, Code, Message and AudioSource at 6, UserSetting
	 * at 9, Unit and AudioZone at 10, Zone, Auxiliary and AccessControlReader at 11, Area at 13,
	 * Thermostat at 14.
	 */
	public String getName()
	{
		int start = 6;
		switch (getObjectType())
		{
			case UserSetting: start = 9; break;
			case Unit: case AudioZone: start = 10; break;
			case Zone: case Auxiliary: case AccessControlReader: start = 11; break;
			case Area: start = 13; break;
			case Thermostat: start = 14; break;
			default: break;
		}
		return Utilities.NameToString(Data, start, 15);
	}

	// Zone: status, loop, type, area, options
	public int getZoneStatus() { return u(6); }
	public byte getZoneLoop() { return Data[7]; }
	public byte getZoneType() { return Data[8]; }
	public byte getZoneArea() { return Data[9]; }

	// Unit: status (100+N is N% dim), time (2), type
	public short getUnitStatus() { return (short)u(6); }
	public enuUnitType getUnitType() { return enuUnitType.lookup(u(9)); }

	// Area: mode, alarms, entry timer, exit timer, enabled, exit delay, entry delay
	public int getAreaMode() { return u(6); }
	public int getAreaAlarms() { return u(7); }
	public boolean getAreaEnabled() { return Data[10] != 0; }

	// Thermostat: status, temperature, heat and cool setpoints, mode, fan, hold, type
	public Boolean getThermostatCommunicating() { return Data[6] != 0; }
	public short getThermostatTemp() { return (short)u(7); }
	public short getThermostatHeat() { return (short)u(8); }
	public short getThermostatCool() { return (short)u(9); }
	public enuThermostatMode getThermostatMode() { return enuThermostatMode.lookup(u(10)); }
	public enuThermostatFan getThermostatFan() { return fan(u(11)); }
	public enuThermostatHold getThermostatHold() { return hold(u(12)); }
	public enuThermostatType getThermostatType() { return enuThermostatType.lookup(u(13)); }
	/**
	 * Humidity is not among the properties; extended status brings it.
	 */
	public short getThermostatHumidity() { return 0; }
	public short getThermostatHumidify() { return 0; }
	public short getThermostatDeHumidify() { return 0; }

	// Auxiliary: output, temperature, low and high setpoints, type
	public byte getAuxiliaryOutput() { return Data[6]; }
	public short getAuxiliaryTemp() { return (short)u(7); }
	public short getAuxiliaryLow() { return (short)u(8); }
	public short getAuxiliaryHigh() { return (short)u(9); }
	public int getAuxiliaryType() { return u(10); }

	// Audio zone: power, source, volume, mute
	public byte getAudioPower() { return Data[6]; }
	public byte getAudioSource() { return Data[7]; }
	public byte getAudioVolume() { return Data[8]; }
	public byte getAudioMute() { return Data[9]; }

	// User setting: type, value big-endian (a date is month<<8|day, a time hour<<8|minute)
	public enuUserSetting getUserSettingType() { return enuUserSetting.lookup(u(6)); }
	public int getUserSettingVariable() { return (u(7) << 8) + u(8); }

	// Access control reader: lock status (0 = locked), timer (2), granted, last user
	public Boolean getAccessLocked() { return Data[6] == 0; }

	/**
	 * The wire codes are 0 Auto, 1 On, 2 Cycle, while enuThermostatFan.On has code 255.
	 */
	static enuThermostatFan fan(int code)
	{
		return code == 0 ? enuThermostatFan.Auto : code == 2 ? enuThermostatFan.Cycle : enuThermostatFan.On;
	}

	/**
	 * The wire codes are 0 Off, 1 or 255 On, 2 Vacation, while enuThermostatHold.On has code -1.
	 */
	static enuThermostatHold hold(int code)
	{
		return code == 0 ? enuThermostatHold.Off : code == 2 ? enuThermostatHold.Vacation : enuThermostatHold.On;
	}
}
