/*
 * Turns controller codes into display text, and resource ids into strings, bitmaps and drawables,
 * through static helpers that share the fields context and C. Text mostly comes through getS from
 * Android string resources. Names come from the vectors on C: Codes, Zones, Areas, AccessReaders,
 * UserSettings and Messages. Format choices come from C's settings: TempFormat, DateFormat,
 * TimeFormat, IsLumina and OmniModel. getEventText builds one event line by joining the smaller
 * helpers, such as getCodeName, getZoneName, getAreaName and getAreaAlarmText. Methods that read C
 * need it assigned before they are called.
 */
package hai.SnapLink.Controller;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import hai.SnapLink.Controller.Enums.enuAreaAlarm;
import hai.SnapLink.Controller.Enums.enuAreaMode;
import hai.SnapLink.Controller.Enums.enuCommand;
import hai.SnapLink.Controller.Enums.enuDateFormat;
import hai.SnapLink.Controller.Enums.enuDays;
import hai.SnapLink.Controller.Enums.enuLuminaMode;
import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.Enums.enuOmniModel;
import hai.SnapLink.Controller.Enums.enuTempFormat;
import hai.SnapLink.Controller.Enums.enuThermostatFan;
import hai.SnapLink.Controller.Enums.enuThermostatHold;
import hai.SnapLink.Controller.Enums.enuThermostatMode;
import hai.SnapLink.Controller.Enums.enuTimeFormat;
import hai.SnapLink.Controller.Enums.enuUnitType;
import hai.SnapLink.Controller.Enums.enuUserSetting;
import hai.SnapLink.Controller.Enums.enuZoneArmingStatus;
import hai.SnapLink.Controller.Enums.enuZoneCurrentCondition;
import hai.SnapLink.Controller.Enums.enuZoneLatchedStatus;
import hai.SnapLink.Controller.Vectors.AreaVector;
import hai.SnapLink.Controller.Vectors.CodeVector;
import hai.SnapLink.R;

public class Strings {
	/**
	 * Shared by getS and getB; getS checks it for null, while getB dereferences it directly.
	 */
	public static Context context=null;
	/**
	 * Controller whose settings and name vectors the formatters read; every method that touches C
	 * fails with a NullPointerException while it is still null.
	 */
	public static Controller C=null;
	
	/**
	 * Yields an empty string, never null, when context is unset or the resource id is not found.
	 */
	public static String getS(int id){
		String val="";
		try{
			if(context!=null){
				val=context.getString(id);
			}
		}
		catch(Resources.NotFoundException ex){
			
		}
		return val;
	}
	/**
	 * Only a missing resource is caught, giving null; BitmapFactory also returns null for data it
	 * cannot decode, and a null context throws.
	 */
	public static Bitmap getB(int id){
		Bitmap val = null;
		try{
			val = BitmapFactory.decodeResource(Strings.context.getResources(), id);
		}
		catch (Resources.NotFoundException ex){
			
		}
		return val;
	}
	public static Drawable getD(int id){
		// Wraps whatever getB returns, null included, in a new drawable on each call.
		return new BitmapDrawable(Strings.getB(id));
	}
	
	public static String getObjectText(enuObjectType type){
		// Invalid is the fallback for any object type the switch does not list.
		String text =getS(R.string.Invalid);
		switch(type){
			case Zone: text = getS(R.string.Zone); break;
			case Unit: text = getS(R.string.Unit); break;
			case Button: text = getS(R.string.Button); break;
			case Code: text = getS(R.string.Code); break;
			case Thermostat: text = getS(R.string.Thermostat); break;
			case Area: text = getS(R.string.Area); break;
			case Message: text = getS(R.string.Message); break;
			case AudioZone: text = getS(R.string.AudioZone); break;
			case AudioSource: text = getS(R.string.AudioSource); break;
			case AccessControlReader: text = getS(R.string.AccessReader); break;
			case UserSetting: text = getS(R.string.UserSetting); break;
		}
		return text;
	}
	
	public static String getCommandText(enuCommand command, byte level, short index){
		// Only Off, On and Level get resource text; every other command keeps this literal.
		String text="Unknown";
		switch(command) {
			case Off: text = getS(R.string.Off); break;
			case On: text = getS(R.string.On); break;
			// The level byte is read unsigned and offset by 100, so a byte of 150 (-106 signed)
			// gives 150 - 100 = 50, shown as "Level 50%".
			case Level: text = getS(R.string.Level)+String.format(" %d%%", (level & 0xff) - 100); break;
		}
		return text;
	}
	
	public static String getAudioStatusText(AudioZone item){
		String text = "";
		// Power is checked before mute, so a zone that is off and muted shows Off; volume is shown
		// only when the zone is powered and not muted.
		if (item.Power==0) text = getS(R.string.Off); 
		else if (item.Mute!=0) text = "Muted"; 
		else text = String.format("%d", item.Volume) + "%"; 
		return text;
	}
	
	public static String getUnitStatusText(Unit item) {
		// Flag units show their raw status number or Off for 0. Other units show Off for 0, On for
		// 1..100, and status minus 100 as a percent above that, so 175 gives "75%".
		if (item.Type==enuUnitType.Flag)
			if (item.Status==0) return getS(R.string.Off); else return Integer.toString(item.Status);
		else if (item.Status==0) return getS(R.string.Off);
		else if (item.Status>100) return String.format("%d%%", item.Status-100);
		else return getS(R.string.On);
	}
	
	public static String getAreaAlarmText(int currentStatus) {
		String status = "";
		
		// Fire is tested before Burg, so a status with both bits set reads as Fire; a status with
		// neither bit set reads UNKNOWN.
		if ((enuAreaAlarm.Fire.getCode() & currentStatus) == enuAreaAlarm.Fire.getCode()) {
			status = getS(R.string.Fire);
		} else if ((enuAreaAlarm.Burg.getCode() & currentStatus) == enuAreaAlarm.Burg.getCode()) {
			status = getS(R.string.Burg);
		} else {
			status = getS(R.string.UNKNOWN);
		}
		return status;
	}
	
	public static String getZoneStatusText(int currentStatus, Boolean IsLumina){
		
		String statusText = "";

		// The order of the tests sets the priority: tripped, bypassed, auto-bypassed, not ready,
		// trouble, then had trouble; the first matching mask wins.
		if ((enuZoneLatchedStatus.Tripped.getCode() & currentStatus) == enuZoneLatchedStatus.Tripped.getCode())
		{
			statusText = getS(R.string.ZoneTripped);
		}
		else if ((enuZoneArmingStatus.Bypassed.getCode() & currentStatus) == enuZoneArmingStatus.Bypassed.getCode())
		{
			statusText = getS(R.string.ZoneBypassed);
		}
		else if ((enuZoneArmingStatus.AutoBypassed.getCode() & currentStatus) == enuZoneArmingStatus.AutoBypassed.getCode())
		{
			statusText = getS(R.string.ZoneAutoBypassed);
		}
		else if ((enuZoneCurrentCondition.NotReady.getCode() & currentStatus) == enuZoneCurrentCondition.NotReady.getCode())
		{
			statusText = getS(R.string.ZoneNotReady);
		}
		else if ((enuZoneCurrentCondition.Trouble.getCode() & currentStatus) == enuZoneCurrentCondition.Trouble.getCode())
		{
			statusText = getS(R.string.ZoneTrouble);
		}
		else if ((enuZoneCurrentCondition.HadTrouble.getCode() & currentStatus) == enuZoneCurrentCondition.HadTrouble.getCode())
		{
			statusText = getS(R.string.ZoneHadTrouble);
		}
		else if (IsLumina)
		{
			// A zone with none of the tested bits set gets this wording on Lumina, and ZoneSecure
			// otherwise.
			statusText = getS(R.string.ZoneOk);
		}
		else
		{
			statusText = getS(R.string.ZoneSecure);
		}
		return statusText;
	}
	
	public static String getThermostatModeText(enuThermostatMode mode){
		switch(mode) {
			case Auto: return getS(R.string.ThermostatAuto);
			case Cool: return getS(R.string.ThermostatCool);
			case Emergency: return getS(R.string.ThermostatEmergency);
			case Heat: return getS(R.string.ThermostatHeat);
			case Off: return getS(R.string.ThermostatOff);
		}
		return getS(R.string.Invalid);
	}
	
	public static String getThermostatFanText(enuThermostatFan fan){
		switch(fan) {
			case Auto: return getS(R.string.ThermostatFanAuto);
			case On: return getS(R.string.ThermostatFanOn);
			case Cycle: return getS(R.string.ThermostatFanCycle);
		}
		return getS(R.string.Invalid);
	}
	
	public static String getThermostatHoldText(enuThermostatHold hold){
		switch(hold) {
			case On: return getS(R.string.ThermostatHoldOn);
			case Off: return getS(R.string.ThermostatHoldOff);
			case Vacation: return getS(R.string.ThermostatHoldVacation);
		}
		return getS(R.string.Invalid);
	}
	
	public static String getTemp(short temp) {
		return String.format("%s\u00B0", DecodeOmniTemp(temp));
	}
	
	public static String getHumidity(short humidity){
		// Uses the same scale as the Fahrenheit decode: raw 100 gives 100 * 0.9 + 0.5 = 90.5,
		// truncated to 90, minus 40, shown as "50%".
		return String.format("%d", (short)(((double)humidity * 9.0 / 10.0) + 0.5) - 40) + "%";
	}

	public static String DecodeOmniTemp(short temp){
		// A raw 0 prints as "0" instead of being decoded, which would give -40.
		return temp == 0 ? "0" : DecodeOmniTempNHZ(temp);
	}

	public static String DecodeOmniTempNHZ(short temp){
		// In Fahrenheit, raw 170 gives 153 + 0.5 = 153.5, truncated to 153, minus 40, so "113".
		// Otherwise the value is Celsius, raw / 2 - 40, so 170 gives "45.0", with the decimal mark
		// taken from the default locale.
		if (C.TempFormat == enuTempFormat.F)
		{
			return String.format("%d", (short)(((double)temp * 9.0 / 10.0) + 0.5) - 40);
		}
		else
		{
			return String.format("%.1f", ((double)temp / 2.0) - 40.0);
		}
	}
	
	public static String getAccessStatusText(Boolean status){
		// Unboxes the Boolean, so a null status throws a NullPointerException.
		return status ? getS(R.string.Locked) : getS(R.string.Unlocked);
	}
	
	public static String getAreaModeText(byte mode, Boolean isLumina) {
		// The branch is chosen from C.IsLumina; any mode code not matched by a case falls through
		// to Invalid.
		if (!C.IsLumina)
		{
			switch (enuAreaMode.lookup(mode))
			{
				case Off: return getS(R.string.Disarmed);
				case Day: return getS(R.string.SecDay);
				case Night: return getS(R.string.SecNight);
				case Away: return getS(R.string.SecAway);
				case Vacation: return getS(R.string.SecVacation);
				case DayInstant: return getS(R.string.SecDayInst);
				case NightDelay: return getS(R.string.SecNightDelay);
			}
		}
		else // isLumina
		{
			switch (enuLuminaMode.lookup(mode))
			{
				case Away: return getS(R.string.SecAway);
				case Home: return getS(R.string.LumHome);
				case Sleep: return getS(R.string.LumSleep);
				case Vacation: return getS(R.string.SecVacation);
				case Party: return getS(R.string.LumParty);
				case Special: return getS(R.string.LumSpecial); 
			}
		}
		return getS(R.string.Invalid);
	}
	
	/**
	 * Duration encoding: 0 is indefinite, 1..99 are seconds, 101..199 are minutes (minus 100) and
	 * 201..218 are hours (minus 200). For example, 130 gives "30 minutes" and 205 gives "5 hours".
	 * Values of 219 and up, and negative values, give UNKNOWN_DURATION.
	 */
	public static String getDurationText(int duration) {
		if (duration == 0)
		{
			return getS(R.string.INDEFINITELY);
		}
		else
		{
			// Only read in the seconds branch, where duration is below 100, so it equals duration
			// there.
			byte lsb = (byte) ((duration) % 100);
			if (duration < 100)
			{
				if (duration == 1)
				{
					return String.format("%d %s", lsb, getS(R.string.SECOND));
				}
				else
				{
					return String.format("%d %s", lsb, getS(R.string.SECONDS));
				}
			}
			else if (duration < 200)
			{
				if (duration == 101)
				{
					return String.format("%d %s", duration - 100, getS(R.string.MINUTE));		
				}
				else
				{
					return String.format("%d %s", duration - 100, getS(R.string.MINUTES));			
				}
			}
			else if (duration < 219)
			{
				if (duration == 201)
				{
					return String.format("%d %s", duration - 200, getS(R.string.HOUR));							
				}
				else
				{
					return String.format("%d %s", duration - 200, getS(R.string.HOURS));												
				}
			}
			else
			{
				return getS(R.string.UNKNOWN_DURATION);		
			}
		}
	}
	
	public static String getCodeName(int code) {
		// On Lumina, any positive code is looked up and 0 or less gives empty text. Otherwise only
		// 1..CodeVector.Max is looked up, and anything else is shown as "PROGRAM".
		if (C.IsLumina)
		{
			return ((code > 0) ? (C.Codes.getObject(code).getName()) : "");
		}
		else
		{
			return (code > 0 && code <= CodeVector.Max) ? (C.Codes.getObject(code).getName()) : "PROGRAM";
		}
	}
	
	public static String getLockName(int reader) {
		// A reader of 0 or less means every lock.
		return reader > 0 ? (C.AccessReaders.getObject(reader).getName()) : "All Locks";
	}
	
	public static String getAreaName(int area) {
		// Area text is blank for area 0 or when only one area is in use, so event lines drop it.
		// Numbers above AreaVector.Max read "Unknown Area".
		if ((area == 0) || (C.getAreasUsed() == 1)) { return ""; }
		return area <= AreaVector.Max ? (C.Areas.getObject(area).getName()) : "Unknown Area";
	}
	
	public static String getAccessName(int access) {
		// Only 0 maps to empty text; every other number goes to the reader lookup.
		return access == 0 ? "" : C.AccessReaders.getObject(access).getName();
	}
	
	public static String getZoneName(int zone) {
        // IIe and Lumina panels name zones 1..48 and use 58..63 for fixed system conditions. Other
        // models name zones 1..176 and use 210..215 for the same conditions in the same order, so
        // 212 gives "Phone Line Dead". Any other positive number gives "Unknown Zone".
        return zone <= 0 ? "" : (C.OmniModel == enuOmniModel.IIe || C.OmniModel == enuOmniModel.Lumina)
        	? zone <= 48 ? (C.Zones.getObject(zone).getName()) : zone == 58 ? "Battery Low" : zone == 59 ? "AC Power Failure" : zone == 60 ? "Phone Line Dead" : zone == 61 ? "DCM" : zone == 62 ? "Fire Tamper" : zone == 63 ? "Fuse" : "Unknown Zone"
        	: zone <= 176 ? (C.Zones.getObject(zone).getName()) : zone == 210 ? "Battery Low" : zone == 211 ? "AC Power Failure" : zone == 212 ? "Phone Line Dead" : zone == 213 ? "DCM" : zone == 214 ? "Fire Tamper" : zone == 215 ? "Fuse" : "Unknown Zone";
	}
	
	public static String getUserSettingsStatusText(enuUserSetting type, int status) {
		switch (type)
		{
			// Most types use only the low byte of status. Date and Time take the high byte as
			// month or hour and the low byte as day or minute, so 0x0C1F gives 12 and 31.
			case Number: return String.format("%d", status & 0xff);
			case Duration: return getDurationText(status & 0xff);
			case Temperature: return getTemp((short)(status & 0xff));
			case Humidity: return getHumidity((short)(status & 0xff));
			case Date: return getDateText((status >> 8) & 0xff, status & 0xff);
			case Time: return getTimeText((status >> 8) & 0xff, status & 0xff);
			case DaysOfWeek: return getDowText(status & 0xff);
			case Level: return String.format("%d", status & 0xff) + "%";
			default: return getS(R.string.UNKNOWN);				
		}
	}
	
	public static String getDateText(int mm, int dd){
		String text="";
		
		// A month of 13 marks dd as a user setting number, and that setting's name is shown
		// instead of a date.
		if (mm == 13){
			UserSetting us=(UserSetting)C.UserSettings.getObject(dd);
			text=us.getName();
		}
		else{
			// No zero padding is applied: month 3, day 7 gives "3/7" in MMDD order and "7/3"
			// otherwise.
			text = C.DateFormat == enuDateFormat.MMDD 
					? String.format("%d/%d", mm, dd) 
					: String.format("%d/%d", dd, mm);
		}
		
		return text;
	}

	public static String getTimeText(int hh, int mm){
		String text="";
		
		// Hour 25 is relative to sunrise and 26 to sunset, with mm read as a signed byte offset. 0
		// is exact, 255 (-1) is one minute before, 246 (-10) gives "10 minutes before", and 1..127
		// are minutes after.
		if (hh == 25){
			if (mm == 0) 
				text=getS(R.string.Sunrise);
			else if ((byte) mm < 0)
				text=mm == 255 
						? getS(R.string.OneMinuteBeforeSunRise) 
						: String.format("%d %s", -(byte) mm, getS(R.string.MinutesBeforeSunrise));
			else
				text=mm == 1 
						? getS(R.string.OneMinuteAfterSunrise) 
						: String.format("%d %s", mm, getS(R.string.MinutesAfterSunrise));
		}
		else if (hh == 26){
			if (mm == 0) 
				text=getS(R.string.Sunset);
			else if ((byte) mm < 0) 
				text=mm == 255 
						? getS(R.string.OneMinuteBeforeSunset) 
						: String.format("%d %s", -(byte) mm, getS(R.string.MinutesBeforeSunSet));
			else 
				text= mm == 1 
						? getS(R.string.OneMinuteAfterSunset) 
						: String.format("%d %s", mm, getS(R.string.MinutesAfterSunSet));
		}
		else if (hh == 27){
			// Hour 27 marks mm as a user setting number whose name is shown.
			UserSetting us=(UserSetting)C.UserSettings.getObject(mm);
			text=us.getName();
		}
		else if (hh > 27){
			text=  getS(R.string.BadTime);
		}
		else if (C.TimeFormat == enuTimeFormat.TF24){
			// 24-hour text joins the unpadded hour and the two-digit minute with no separator, so
			// 9:05 gives "905" and 14:30 gives "1430".
			text=mm > 9 
					? String.format("%d%d", hh, mm)
					: String.format("%d0%d", hh, mm);
		}
		else{
			// Maps hour 0 and 12 to 12 and 13..23 to 1..11, so hour 0, minute 5 gives "12:05 AM".
			int aph = (((hh + 11) % 12) + 1);
			String aps = hh >= 12 ? "PM" : "AM";
			text=mm > 9 
					? String.format("%d:%d %s", aph, mm, aps) 
					: String.format("%d:0%d %s", aph, mm, aps);	
		}
		return text;
	}

	public static String getDowText(int bit){
		StringBuilder text= new StringBuilder();
		// A set low bit marks the remaining bits, shifted right once, as a user setting number.
		// Otherwise each day mask adds its letter or "-", always in Monday-to-Sunday order.
		if ((bit & 1) == 1){
			UserSetting us=(UserSetting)C.UserSettings.getObject(bit >> 1);
			text.append(us.getName());
		}
		else{
			text.append((enuDays.Mon.getCode() & bit) ==enuDays.Mon.getCode() ? getS(R.string.dow_M)    : "-");
			text.append((enuDays.Tues.getCode() & bit) ==enuDays.Tues.getCode() ? getS(R.string.dow_Tues)  : "-");
			text.append((enuDays.Wed.getCode() & bit) ==enuDays.Wed.getCode() ? getS(R.string.dow_Wed)  : "-");
			text.append((enuDays.Thurs.getCode() & bit) ==enuDays.Thurs.getCode() ? getS(R.string.dow_Thur) : "-");
			text.append((enuDays.Fri.getCode() & bit) ==enuDays.Fri.getCode() ? getS(R.string.dow_Fri)  : "-");
			text.append((enuDays.Sat.getCode() & bit) ==enuDays.Sat.getCode() ? getS(R.string.dow_Sat)  : "-");
			text.append((enuDays.Sun.getCode() & bit) ==enuDays.Sun.getCode() ? getS(R.string.dow_Sun)  : "-");
		}
		return text.toString();
	}

	/**
	 * parm1 mostly carries a user code or, for alarms, an alarm status. parm2 carries the zone,
	 * area, reader or message number. Commands not listed print their numeric code.
	 */
	public static String getEventText(enuCommand command, int parm1, int parm2){
		String text="";
		switch (command){
			case Lock: text=String.format("%s %s", getLockName(parm2), "Locked"); break;
			case Unlock: text=String.format("%s %s", getLockName(parm2), "Unlocked"); break;
			case Tripped: text=String.format("%s %s %s", "Zone", getZoneName(parm2), "Tripped"); break;
			case Trouble: text=String.format("%s %s", getZoneName(parm2), "Trouble"); break;
			case TroubleReset: text=String.format("%s %s", getZoneName(parm2), "Trouble Cleared"); break;
			case RemAccess: text=getS(R.string.RemoteAccess); break;
			// The user code name is prefixed only when parm1 is non-zero.
			case Bypass: text=parm1 != 0 ? String.format("%s %s %s", getCodeName(parm1), getS(R.string.BYPASS), getZoneName(parm2)) : String.format("%s %s", getS(R.string.BYPASS), getZoneName(parm2)); break;
			case Restore: text=parm1 != 0 ? String.format("%s %s %s", getCodeName(parm1), getS(R.string.RESTORE), getZoneName(parm2)) : String.format("%s %s", getS(R.string.RESTORE), getZoneName(parm2)); break;
			case RestoreAll: text=parm1 != 0 ? String.format("%s %s %s", getCodeName(parm1), getAreaName(parm2), getS(R.string.RESTORE_ALL)) : String.format("%s %s", getAreaName(parm2), getS(R.string.RESTORE_ALL)); break;
			// The area name is added only when more than one area is in use, matching
			// getAreaName's blank for a single area.
			case AlarmActive: text=C.getAreasUsed() > 1 ? String.format("%s %s %s", getAreaName(parm2), getAreaAlarmText(parm1), getS(R.string.ALARM_ACTIVATED)) : String.format("%s %s", getAreaAlarmText(parm1), getS(R.string.ALARM_ACTIVATED)); break;
			case AlarmReset: text=C.getAreasUsed() > 1 ? String.format("%s %s %s", getAreaName(parm2), getAreaAlarmText(parm1), getS(R.string.ALARM_RESET)) : String.format("%s %s", getAreaAlarmText(parm1), getS(R.string.ALARM_RESET)); break;
			case AutoBypass: text=parm1 != 0 ? String.format(" %s %s", getS(R.string.AutoBypass), getZoneName(parm2)) : String.format("%s %s", getS(R.string.AutoBypass), getZoneName(parm2)); break;
			// On Lumina, the %S conversion upper-cases the mode text and no area is added. On
			// Omni, parm2 of 0 appends ALL instead of an area name.
			case SecurityDay_Home: text = C.IsLumina ? String.format("%s %S", getCodeName(parm1), getS(R.string.HOME)) : parm2 == 0 ? String.format("%s %s %s", getCodeName(parm1), getS(R.string.DAY), getS(R.string.ALL)) : String.format("%s %s %s", getCodeName(parm1), getS(R.string.DAY), getAreaName(parm2)); break;
			case SecurityNight_Sleep: text = C.IsLumina ? String.format("%s %S", getCodeName(parm1), getS(R.string.SLEEP)) : parm2 == 0 ? String.format("%s %s %s", getCodeName(parm1), getS(R.string.NIGHT), getS(R.string.ALL)) : String.format("%s %s %s", getCodeName(parm1), getS(R.string.NIGHT), getAreaName(parm2)); break;
			case SecurityAway_Away: text = C.IsLumina ? String.format("%s %S", getCodeName(parm1), getS(R.string.AWAY)) : parm2 == 0 ? String.format("%s %s %s", getCodeName(parm1), getS(R.string.AWAY), getS(R.string.ALL)) : String.format("%s %s %s", getCodeName(parm1), getS(R.string.AWAY), getAreaName(parm2)); break;
			case SecurityVacation_Vacation: text = C.IsLumina ? String.format("%s %S", getCodeName(parm1), getS(R.string.VACATION)) : parm2 == 0 ? String.format("%s %s %s", getCodeName(parm1), getS(R.string.VACATION), getS(R.string.ALL)) : String.format("%s %s %s", getCodeName(parm1), getS(R.string.VACATION), getAreaName(parm2)); break;
			case SecurityDayInst_Party: text = C.IsLumina ? String.format("%s %S", getCodeName(parm1), getS(R.string.PARTY)) : parm2 == 0 ? String.format("%s %s %s", getCodeName(parm1), getS(R.string.DAY_INST), getS(R.string.ALL)) : String.format("%s %s %s", getCodeName(parm1), getS(R.string.DAY_INST), getAreaName(parm2)); break;
			case SecurityNightDelay_Special: text = C.IsLumina ? String.format("%s %S", getCodeName(parm1), getS(R.string.SPECIAL)) : parm2 == 0 ? String.format("%s %s %s", getCodeName(parm1), getS(R.string.NIGHT_DLY), getS(R.string.ALL)) : String.format("%s %s %s", getCodeName(parm1), getS(R.string.NIGHT_DLY), getAreaName(parm2)); break;
			case SecurityOff: text = parm2 == 0 ? String.format("%s %s %s", getCodeName(parm1), getS(R.string.DISARMED), getS(R.string.ALL)) : String.format("%s %s %s", getCodeName(parm1), getS(R.string.DISARMED), getAreaName(parm2)); break;
			case SystemReset: text=getS(R.string.SYSTEM_RESET); break;
			// A reader number of 0 leaves nothing after "at", because getAccessName returns empty
			// text for it.
			case AccessGranted: text=String.format("Access Granted %s at %s", getCodeName(parm1), getAccessName(parm2)); break;
			case AccessDenied: text=String.format("Access Denied %s at %s", getCodeName(parm1), getAccessName(parm2)); break;
			// The message name is read from C.Messages at index parm2.
			case LogMsg: text=String.format("%s %s", getS(R.string.LOG), C.Messages.getObject(parm2).getName()); break;
			case MsgLogged: text=String.format("%s %s", getS(R.string.LOG), C.Messages.getObject(parm2).getName()); break;
			default: text=String.format("%d", command.getCode()); break;
		}
		return text;
	}
}
