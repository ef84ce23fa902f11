/*
 * Turns raw controller values (enum constants, packed status bytes, bit masks and numeric codes)
 * into display text for an Android UI, mostly through localized string resources. Two static
 * fields hold the shared state. context resolves resources, and C supplies the controller's
 * configuration (temperature, date and time formats, model, Lumina flag) and its named lists of
 * codes, zones, areas, readers, messages and user settings. Both must be assigned before any
 * method that reads them is called. getEventText is the broadest entry point: it dispatches on a
 * command and builds its sentence from the name and status helpers below, which in turn call getS,
 * the decoding helpers and each other.
 */
package com.seldarel.bitwiselib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import hai.SnapLink.Controller.AudioZone;
import hai.SnapLink.Controller.Controller;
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
import hai.SnapLink.Controller.Unit;
import hai.SnapLink.Controller.UserSetting;
import hai.SnapLink.Controller.Vectors.AreaVector;
import hai.SnapLink.Controller.Vectors.CodeVector;

public class OmniStrings {

    /**
     * Controller whose settings and object lists most helpers read; no method here checks it for
     * null, so it must be set before any call that reads it.
     */
    public static Controller C;
    /**
     * Android context used to resolve resources; getS tolerates it being null, but getB
     * dereferences it directly.
     */
    public static Context context;

    /**
     * Returns the string resource for id I, or an empty string while context is null or when the
     * id is not found.
     */
    public static String getS(int I) {
        String s = "";
        try {
            if (context != null)
                s = context.getString(I);
        } catch (Resources.NotFoundException ignored) {
        }
        return s;
    }

    public static Bitmap getB(int I) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(context.getResources(), I);
        } catch (Resources.NotFoundException ignored) {
        }
        return bitmap;
    }

    /**
     * Wraps the bitmap from getB in a BitmapDrawable, so it inherits getB's requirement that
     * context is set.
     */
    public static Drawable getD(int I) {
        Bitmap b = getB(I);
        return new BitmapDrawable(b);
    }

    /**
     * Maps each object type to its resource label; any constant without a case here falls to the
     * Invalid label.
     */
    public static String getObjectText(enuObjectType T) {
        String s;
        switch (T) {
            case Zone:
                s = getS(R.string.Zone);
                break;
            case Unit:
                s = getS(R.string.Unit);
                break;
            case Button:
                s = getS(R.string.Button);
                break;
            case Code:
                s = getS(R.string.Code);
                break;
            case Area:
                s = getS(R.string.Area);
                break;
            case Thermostat:
                s = getS(R.string.Thermostat);
                break;
            case Message:
                s = getS(R.string.Message);
                break;
            case AudioSource:
                s = getS(R.string.AudioSource);
                break;
            case AudioZone:
                s = getS(R.string.AudioZone);
                break;
            case UserSetting:
                s = getS(R.string.UserSetting);
                break;
            case AccessControlReader:
                s = getS(R.string.AccessReader);
                break;
            default:
                s = getS(R.string.Invalid);
                break;
        }
        return s;
    }

    /**
     * Only Off, On and Level produce resource text; every other command keeps the literal
     * "Unknown". P2 is not read.
     */
    public static String getCommandText(enuCommand C, byte P1, short P2) {
        String s = "Unknown";

        switch (C) {
            case Off:
                s = getS(R.string.Off);
                break;

            case On:
                s = getS(R.string.On);
                break;

            case Level:
                // P1 is masked to an unsigned byte and offset by 100, so P1 = 150 gives the Level
                // label followed by " 50%".
                s = getS(R.string.Level) + String.format(" %d%%", (P1 & 0xFF) - 100);
                break;

        }

        return s;
    }

    /**
     * Checks power first and mute second, so a powered-off zone reads Off even when muted; mute
     * uses a literal, not a resource.
     */
    public static String getAudioStatusText(AudioZone AU) {
        String s;
        if (AU.Power == 0) {
            s = getS(R.string.Off);
        } else {
            if (AU.Mute != 0) {
                s = "Muted";
            } else {
                s = String.format("%d", AU.Volume) + "%";
            }
        }
        return s;
    }

    /**
     * Status text depends on unit type: flags show a counter value, other units show Off, On or a
     * dim percentage.
     */
    public static String getUnitStatusText(Unit U) {
        String s;
        if (U.Type == enuUnitType.Flag) {
            if (U.Status == 0) {
                s = getS(R.string.Off);
            } else {
                // A non-zero flag value is shown as its plain number, for example Status 7 gives
                // "7".
                s = Integer.toString(U.Status);
            }
        } else {
            if (U.Status == 0) {
                s = getS(R.string.Off);
            } else if (U.Status > 100) {
                s = String.format("%d%%", U.Status - 100);
            } else {
                s = getS(R.string.On);
            }
        }
        return s;
    }

    /**
     * Tests whole-mask equality for each alarm type. Fire is checked before Burg, so a status
     * carrying both reports Fire, and one carrying neither reports UNKNOWN.
     */
    public static String getAreaAlarmText(int Status) {
        String s;

        if ((Status & enuAreaAlarm.Fire.getCode()) == enuAreaAlarm.Fire.getCode()) {
            s = getS(R.string.Fire);
        } else if ((Status & enuAreaAlarm.Burg.getCode()) == enuAreaAlarm.Burg.getCode()) {
            s = getS(R.string.Burg);
        } else {
            s = getS(R.string.UNKNOWN);
        }

        return s;
    }

    /**
     * Reports the single most important condition in the packed zone status. The order is latched
     * tripped, bypassed, auto-bypassed, not ready, trouble, then had trouble, so a zone that is
     * both tripped and bypassed reads Tripped.
     */
    public static String getZoneStatusText(int Status, Boolean IsLumina) {
        String s;

        if ((Status & enuZoneLatchedStatus.Tripped.getCode()
                ) == enuZoneLatchedStatus.Tripped.getCode()) {
            s = getS(R.string.ZoneTripped);
        } else if ((Status & enuZoneArmingStatus.Bypassed.getCode()
                ) == enuZoneArmingStatus.Bypassed.getCode()) {
            s = getS(R.string.ZoneBypassed);
        } else if ((Status & enuZoneArmingStatus.AutoBypassed.getCode()
                ) == enuZoneArmingStatus.AutoBypassed.getCode()) {
            s = getS(R.string.ZoneAutoBypassed);
        } else if ((Status & enuZoneCurrentCondition.NotReady.getCode()
                ) == enuZoneCurrentCondition.NotReady.getCode()) {
            s = getS(R.string.ZoneNotReady);
        } else if ((Status & enuZoneCurrentCondition.Trouble.getCode()
                ) == enuZoneCurrentCondition.Trouble.getCode()) {
            s = getS(R.string.ZoneTrouble);
        } else if ((Status & enuZoneCurrentCondition.HadTrouble.getCode()
                ) == enuZoneCurrentCondition.HadTrouble.getCode()) {
            s = getS(R.string.ZoneHadTrouble);
        } else if (IsLumina) {
            s = getS(R.string.ZoneOk);
        } else {
            s = getS(R.string.ZoneSecure);
        }

        return s;
    }

    /**
     * Maps the five listed modes to resource labels; any other constant shows Invalid.
     */
    public static String getThermostatModeText(enuThermostatMode M) {
        String s;

        switch (M) {
            case Off:
                s = getS(R.string.ThermostatOff);
                break;
            case Heat:
                s = getS(R.string.ThermostatHeat);
                break;
            case Cool:
                s = getS(R.string.ThermostatCool);
                break;
            case Auto:
                s = getS(R.string.ThermostatAuto);
                break;
            case Emergency:
                s = getS(R.string.ThermostatEmergency);
                break;
            default:
                s = getS(R.string.Invalid);
                break;
        }

        return s;
    }

    /**
     * Maps the three listed fan settings to resource labels; any other constant shows Invalid.
     */
    public static String getThermostatFanText(enuThermostatFan F) {
        String s;

        switch (F) {
            case Auto:
                s = getS(R.string.ThermostatFanAuto);
                break;
            case On:
                s = getS(R.string.ThermostatFanOn);
                break;
            case Cycle:
                s = getS(R.string.ThermostatFanCycle);
                break;
            default:
                s = getS(R.string.Invalid);
                break;
        }

        return s;
    }

    /**
     * Maps the three listed hold states to resource labels; any other constant shows Invalid.
     */
    public static String getThermostatHoldText(enuThermostatHold H) {
        String s;

        switch (H) {
            case Off:
                s = getS(R.string.ThermostatHoldOff);
                break;
            case On:
                s = getS(R.string.ThermostatHoldOn);
                break;
            case Vacation:
                s = getS(R.string.ThermostatHoldVacation);
                break;
            default:
                s = getS(R.string.Invalid);
                break;
        }

        return s;
    }

    /**
     * Formats a raw temperature through DecodeOmniTemp, which picks the scale from C.TempFormat,
     * and appends the character 0x00B0.
     */
    public static String getTemp(short T) {
        if (C.TempFormat == enuTempFormat.F)
            return String.format("%s" + (char) 0x00B0, DecodeOmniTemp(T));
        else
            return String.format("%s" + (char) 0x00B0, DecodeOmniTemp(T));
    }

    /**
     * Scales by 0.9, rounds half up by truncating after adding 0.5, then subtracts 40: H = 100
     * gives 90.5, truncated to 90, minus 40 shows "50%".
     */
    public static String getHumidity(short H) {
        return String.format("%d", ((short) (int) (H * 9.0 / 10.0 + 0.5) - 40)) + "%";
    }

    /**
     * A raw zero is shown as "0" instead of being decoded, which would otherwise give -40 on
     * either scale.
     */
    public static String DecodeOmniTemp(short T) {
        if (T == 0)
            return "0";
        else
            return DecodeOmniTempNHZ(T);
    }

    /**
     * Decodes a raw temperature on the scale chosen by C.TempFormat; C must be set.
     */
    public static String DecodeOmniTempNHZ(short T) {
        // Fahrenheit uses the same rounding as getHumidity, so T = 130 gives 117.5, truncated to
        // 117, minus 40 is "77"; Celsius halves and subtracts 40 with one decimal, so T = 130
        // gives "25.0".
        if (C.TempFormat == enuTempFormat.F)
            return String.format("%d", (short) (int) (T * 9.0 / 10.0 + 0.5) - 40);
        else
            return String.format("%.1f", T / 2.0 - 40.0);

    }

    /**
     * true maps to Locked and false to Unlocked; the Boolean is unboxed, so null throws
     * NullPointerException.
     */
    public static String getAccessStatusText(Boolean status) {
        return status ? getS(R.string.Locked) : getS(R.string.Unlocked);
    }

    /**
     * Chooses between the security and the Lumina mode tables by the controller's C.IsLumina flag.
     */
    public static String getAreaModeText(byte Mode, Boolean IsLumina) {
        String s;

        if (!C.IsLumina) {
            // Mode is decoded through enuAreaMode.lookup; constants without a case here show
            // Invalid.
            switch (enuAreaMode.lookup(Mode)) {
                case Off:
                    s = getS(R.string.Disarmed);
                    break;
                case Day:
                    s = getS(R.string.SecDay);
                    break;
                case Night:
                    s = getS(R.string.SecNight);
                    break;
                case Away:
                    s = getS(R.string.SecAway);
                    break;
                case Vacation:
                    s = getS(R.string.SecVacation);
                    break;
                case DayInstant:
                    s = getS(R.string.SecDayInst);
                    break;
                case NightDelay:
                    s = getS(R.string.SecNightDelay);
                    break;
                default:
                    s = getS(R.string.Invalid);
                    break;
            }
        } else {
            // Lumina modes have their own labels, except Away and Vacation, which reuse the
            // security labels.
            switch (enuLuminaMode.lookup(Mode)) {
                case Home:
                    s = getS(R.string.LumHome);
                    break;
                case Sleep:
                    s = getS(R.string.LumSleep);
                    break;
                case Away:
                    s = getS(R.string.SecAway);
                    break;
                case Vacation:
                    s = getS(R.string.SecVacation);
                    break;
                case Party:
                    s = getS(R.string.LumParty);
                    break;
                case Special:
                    s = getS(R.string.LumSpecial);
                    break;
                default:
                    s = getS(R.string.Invalid);
                    break;
            }
        }

        return s;
    }

    /**
     * Decodes a packed duration: 0 means indefinitely, and the hundreds range selects the unit.
     */
    public static String getDurationText(int P1) {
        String s;

        if (P1 == 0) {
            s = getS(R.string.INDEFINITELY);
        } else {
            int Duration = P1 % 100;

            // 1 to 99 are seconds, 100 to 199 are minutes as P1 - 100, and 200 to 218 are hours as
            // P1 - 200. For example 105 gives "5" with the MINUTES label and 203 gives "3" with
            // HOURS; only exactly 1, 101 and 201 use the singular labels.
            if (P1 < 100) {
                if (P1 == 1) {
                    s = String.format("%d %s", P1, getS(R.string.SECOND));
                } else {
                    s = String.format("%d %s", P1, getS(R.string.SECONDS));
                }
            } else if (P1 < 200) {
                if (P1 == 101) {
                    s = String.format("%d %s", P1 - 100, getS(R.string.MINUTE));
                } else {
                    s = String.format("%d %s", P1 - 100, getS(R.string.MINUTES));
                }
            } else if (P1 < 219) {
                if (P1 == 201) {
                    s = String.format("%d %s", P1 - 200, getS(R.string.HOUR));
                } else {
                    s = String.format("%d %s", P1 - 200, getS(R.string.HOURS));
                }
            } else {
                // Any value of 219 or more has no unit and shows the UNKNOWN_DURATION label.
                s = getS(R.string.UNKNOWN_DURATION);
            }
        }

        return s;
    }

    /**
     * On Lumina any positive number is looked up and zero or less gives an empty string. Otherwise
     * only 1 to CodeVector.Max are looked up, and everything else, including 0, reads "PROGRAM".
     */
    public static String getCodeName(int num) {
        String s = "";

        if (C.IsLumina) {
            if (num > 0)
                s = C.Codes.getObject(num).getName();
        } else if (num > 0 && num <= CodeVector.Max) {
            s = C.Codes.getObject(num).getName();
        } else {
            s = "PROGRAM";
        }

        return s;
    }

    /**
     * Zero or less means the event applies to every reader and reads "All Locks".
     */
    public static String getLockName(int num) {
        return ((num > 0) ? C.AccessReaders.getObject(num).getName() : "All Locks");
    }

    /**
     * Returns an empty name for area 0 or when the controller uses a single area, so event text
     * omits the area. Numbers above AreaVector.Max read "Unknown Area".
     */
    public static String getAreaName(int num) {
        String s;

        if (num == 0 || C.getAreasUsed() == 1) {
            s = "";
        } else {
            s = (num <= AreaVector.Max) ? C.Areas.getObject(num).getName() : "Unknown Area";
        }

        return s;
    }

    /**
     * Reader 0 gives an empty name; any other number is looked up in C.AccessReaders.
     */
    public static String getAccessName(int num) {
        return ((num == 0) ? "" : C.AccessReaders.getObject(num).getName());
    }

    /**
     * Resolves a zone number to its configured name, or to a fixed label for the reserved
     * system-zone numbers.
     */
    public static String getZoneName(int num) {
        String s;

        if (num <= 0) {
            s = "";
        } else {
            // Models other than IIe and Lumina number named zones 1 to 176 and system zones 210 to
            // 215. IIe and Lumina use 1 to 48 and 58 to 63, so 212 here and 60 below both read
            // "Phone Line Dead".
            if (C.OmniModel != enuOmniModel.IIe && C.OmniModel != enuOmniModel.Lumina) {
                if (num <= 176) {
                    s = C.Zones.getObject(num).getName();
                } else if (num == 210) {
                    s = "Battery Low";
                } else if (num == 211) {
                    s = "AC Power Failure";
                } else if (num == 212) {
                    s = "Phone Line Dead";
                } else if (num == 213) {
                    s = "DCM";
                } else if (num == 214) {
                    s = "Fire Tamper";
                } else if (num == 215) {
                    s = "Fuse";
                } else {
                    s = "Unknown Zone";
                }
            } else {
                if (num <= 48) {
                    s = C.Zones.getObject(num).getName();
                } else if (num == 58) {
                    s = "Battery Low";
                } else if (num == 59) {
                    s = "AC Power Failure";
                } else if (num == 60) {
                    s = "Phone Line Dead";
                } else if (num == 61) {
                    s = "DCM";
                } else if (num == 62) {
                    s = "Fire Tamper";
                } else if (num == 63) {
                    s = "Fuse";
                } else {
                    s = "Unknown Zone";
                }
            }
        }

        return s;
    }

    /**
     * Formats a user-setting value by its kind; a kind without a case keeps the UNKNOWN label.
     */
    public static String getUserSettingsStatusText(enuUserSetting Type, int Status) {
        String s = getS(R.string.UNKNOWN);

        switch (Type) {
            case Number:
                s = String.format("%d", Status & 0x00FF);
                break;
            case Duration:
                s = getDurationText(Status & 0x00FF);
                break;
            case Temperature:
                s = getTemp((short) (Status & 0x00FF));
                break;
            case Humidity:
                s = getHumidity((short) (Status & 0x00FF));
                break;
            case Date:
                // Dates and times pack two fields: the high byte is month or hour and the low byte
                // is day or minute. Status 0x0C19 gives month 12 and day 25.
                int mon = ((Status & 0xFF00) >> 8);
                int day = (Status & 0x00FF);
                s = getDateText(mon, day);
                break;
            case Time:
                int Hrs = ((Status & 0xFF00) >> 8);
                int Mins = (Status & 0x00FF);
                s = getTimeText(Hrs, Mins);
                break;
            case DaysOfWeek:
                s = getDowText(Status & 0x00FF);
                break;
            case Level:
                s = String.format("%d%%", Status & 0x00FF);
                break;
        }
        return s;
    }

    /**
     * Formats a month and day in the order set by C.DateFormat, so 12 and 25 give "12/25" under
     * MMDD and "25/12" otherwise.
     */
    public static String getDateText(int Mon, int Day) {
        String s = "";
        // Month 13 marks a reference to another user setting: Day is its index and that setting's
        // name is shown.
        if (Mon == 13) {
            UserSetting u = C.UserSettings.getObject(Day);
            s = u.getName();
        } else {
            s = (C.DateFormat == enuDateFormat.MMDD) ? String.format("%d/%d", Mon, Day) : String.format("%d/%d", Day, Mon);
        }
        return s;
    }

    /**
     * Hours 25 and 26 are sunrise and sunset with a signed minute offset, 27 refers to a user
     * setting by index, above 27 is invalid, and the rest are clock times.
     */
    public static String getTimeText(int Hrs, int Mins) {
        String s;

        if (Hrs == 25) {
            if (Mins == 0) {
                s = getS(R.string.Sunrise);
            } else if ((byte) Mins < 0) {
                // 255 is the signed value -1 and gets the singular one-minute-before label.
                if (Mins == 255) {
                    s = getS(R.string.OneMinuteBeforeSunRise);
                } else {
                    s = String.format("%d %s", -(byte) Mins, getS(R.string.MinutesBeforeSunrise));
                }
            } else {
                if (Mins == 1) {
                    s = getS(R.string.OneMinuteAfterSunrise);
                } else {
                    s = String.format("%d %s", Mins, getS(R.string.MinutesAfterSunrise));
                }
            }

        } else if (Hrs == 26) {
            if (Mins == 0) {
                s = getS(R.string.Sunset);
            } else if ((byte) Mins < 0) {
                if (Mins == 255) {
                    s = getS(R.string.OneMinuteBeforeSunset);
                } else {
                    s = String.format("%d %s", -(byte) Mins, getS(R.string.MinutesBeforeSunSet));
                }
            } else {
                if (Mins == 1) {
                    s = getS(R.string.OneMinuteAfterSunset);
                } else {
                    s = String.format("%d %s", Mins, getS(R.string.MinutesAfterSunSet));
                }
            }
        } else if (Hrs == 27) {
            // Hour 27 means Mins is an index into C.UserSettings, and that setting's name is
            // shown.
            UserSetting u = C.UserSettings.getObject(Mins);
            s = u.getName();
        } else if (Hrs > 27) {
            s = getS(R.string.BadTime);
        } else {
            // The 24-hour form has no separator and pads only the minutes: 14:30 gives "1430" and
            // 7:05 gives "705".
            if (C.TimeFormat == enuTimeFormat.TF24) {
                if (Mins > 9) {
                    s = String.format("%d%d", Hrs, Mins);
                } else {
                    s = String.format("%d0%d", Hrs, Mins);
                }
            } else {
                // Maps hours 0 to 23 onto 1 to 12: 0 becomes 12, 12 stays 12 and 13 becomes 1;
                // hours 12 and above are PM, so 13:05 gives "1:05 PM".
                int hr = ((Hrs + 11) % 12) + 1;

                if (Hrs >= 12) {
                    if (Mins > 9) {
                        s = String.format("%d:%d %s", hr, Mins, "PM");
                    } else {
                        s = String.format("%d:0%d %s", hr, Mins, "PM");
                    }
                } else {
                    if (Mins > 9) {
                        s = String.format("%d:%d %s", hr, Mins, "AM");
                    } else {
                        s = String.format("%d:0%d %s", hr, Mins, "AM");
                    }
                }
            }
        }

        return s;
    }

    /**
     * Decodes a day-of-week byte into either a user-setting name or a seven-position day string.
     */
    public static String getDowText(int Days) {
        String s = "";
        // When the lowest bit is set, the remaining bits (Days >> 1) are an index into
        // C.UserSettings instead of day flags.
        if ((Days & 0x01) == 1) {
            UserSetting U = C.UserSettings.getObject(Days >> 1);
            s = U.getName();
        } else {
            // Each day from Monday to Sunday contributes its short label when its mask is fully
            // set, or "-" when it is not, so the days keep fixed positions.
            if ((Days & enuDays.Mon.getCode()) == enuDays.Mon.getCode()) {
                s += getS(R.string.dow_M);
            } else {
                s += "-";
            }
            if ((Days & enuDays.Tues.getCode()) == enuDays.Tues.getCode()) {
                s += getS(R.string.dow_Tues);
            } else {
                s += "-";
            }
            if ((Days & enuDays.Wed.getCode()) == enuDays.Wed.getCode()) {
                s += getS(R.string.dow_Wed);
            } else {
                s += "-";
            }
            if ((Days & enuDays.Thurs.getCode()) == enuDays.Thurs.getCode()) {
                s += getS(R.string.dow_Thur);
            } else {
                s += "-";
            }
            if ((Days & enuDays.Fri.getCode()) == enuDays.Fri.getCode()) {
                s += getS(R.string.dow_Fri);
            } else {
                s += "-";
            }
            if ((Days & enuDays.Sat.getCode()) == enuDays.Sat.getCode()) {
                s += getS(R.string.dow_Sat);
            } else {
                s += "-";
            }
            if ((Days & enuDays.Sun.getCode()) == enuDays.Sun.getCode()) {
                s += getS(R.string.dow_Sun);
            } else {
                s += "-";
            }
        }

        return s;
    }

    /**
     * Builds a log sentence for a controller event. P1 usually carries a user code or alarm bits,
     * and P2 an area, zone, reader or message number; the name helpers above resolve both.
     */
    public static String getEventText(enuCommand Cmd, int P1, int P2) {
        String s = "";

        switch (Cmd) {
            case SecurityOff:
                // Non-Lumina arming events use P2 = 0 for all areas, appending the ALL label;
                // otherwise the area name is appended, which is itself empty on single-area
                // systems.
                s = (P2 == 0) ? String.format("%s %s %s", getCodeName(P1), getS(R.string.DISARMED), getS(R.string.ALL)) :
                        String.format("%s %s %s", getCodeName(P1), getS(R.string.DISARMED), getAreaName(P2));
                break;

            case SecurityDay_Home:
                if (C.IsLumina) {
                    // %S upper-cases the mode label, and Lumina events omit the area entirely.
                    s = String.format("%s %S", getCodeName(P1), getS(R.string.HOME));
                } else {
                    s = (P2 == 0) ? String.format("%s %s %s", getCodeName(P1), getS(R.string.DAY), getS(R.string.ALL)) :
                            String.format("%s %s %s", getCodeName(P1), getS(R.string.DAY), getAreaName(P2));
                }
                break;

            case SecurityNight_Sleep:
                if (C.IsLumina) {
                    s = String.format("%s %S", getCodeName(P1), getS(R.string.SLEEP));
                } else {
                    s = (P2 == 0) ? String.format("%s %s %s", getCodeName(P1), getS(R.string.NIGHT), getS(R.string.ALL)) :
                            String.format("%s %s %s", getCodeName(P1), getS(R.string.NIGHT), getAreaName(P2));
                }
                break;

            case SecurityAway_Away:
                if (C.IsLumina) {
                    s = String.format("%s %S", getCodeName(P1), getS(R.string.AWAY));
                } else {
                    s = (P2 == 0) ? String.format("%s %s %s", getCodeName(P1), getS(R.string.AWAY), getS(R.string.ALL)) :
                            String.format("%s %s %s", getCodeName(P1), getS(R.string.AWAY), getAreaName(P2));
                }
                break;

            case SecurityVacation_Vacation:
                if (C.IsLumina) {
                    s = String.format("%s %S", getCodeName(P1), getS(R.string.VACATION));
                } else {
                    s = (P2 == 0) ? String.format("%s %s %s", getCodeName(P1), getS(R.string.VACATION), getS(R.string.ALL)) :
                            String.format("%s %s %s", getCodeName(P1), getS(R.string.VACATION), getAreaName(P2));
                }
                break;
            case SecurityDayInst_Party:
                if (C.IsLumina) {
                    s = String.format("%s %S", getCodeName(P1), getS(R.string.PARTY));
                } else {
                    s = (P2 == 0) ? String.format("%s %s %s", getCodeName(P1), getS(R.string.DAY_INST), getS(R.string.ALL)) :
                            String.format("%s %s %s", getCodeName(P1), getS(R.string.DAY_INST), getAreaName(P2));
                }
                break;
            case SecurityNightDelay_Special:
                if (C.IsLumina) {
                    s = String.format("%s %S", getCodeName(P1), getS(R.string.SPECIAL));
                } else {
                    s = (P2 == 0) ? String.format("%s %s %s", getCodeName(P1), getS(R.string.NIGHT_DLY), getS(R.string.ALL)) :
                            String.format("%s %s %s", getCodeName(P1), getS(R.string.NIGHT_DLY), getAreaName(P2));
                }
                break;
            case AlarmActive:
                // P1 carries the alarm bits decoded by getAreaAlarmText; the area name prefix is
                // used only when more than one area is in use.
                s = (C.getAreasUsed() > 1) ? String.format("%s %s %s", getAreaName(P2), getAreaAlarmText(P1), getS(R.string.ALARM_ACTIVATED)) :
                        String.format("%s %s", getAreaAlarmText(P1), getS(R.string.ALARM_ACTIVATED));
                break;
            case AlarmReset:
                s = (C.getAreasUsed() > 1) ? String.format("%s %s %s", getAreaName(P2), getAreaAlarmText(P1), getS(R.string.ALARM_RESET)) :
                        String.format("%s %s", getAreaAlarmText(P1), getS(R.string.ALARM_RESET));
                break;
            case SystemReset:
                s = getS(R.string.SYSTEM_RESET);
                break;
            case Bypass:
                // A non-zero P1 names the user code that acted; zero leaves out the code name.
                s = (P1 != 0) ? String.format("%s %s %s", getCodeName(P1), getS(R.string.BYPASS), getZoneName(P2)) :
                        String.format("%s %s", getS(R.string.BYPASS), getZoneName(P2));
                break;
            case Restore:
                s = (P1 != 0) ? String.format("%s %s %s", getCodeName(P1), getS(R.string.RESTORE), getZoneName(P2)) :
                        String.format("%s %s", getS(R.string.RESTORE), getZoneName(P2));
                break;
            case RestoreAll:
                // RestoreAll names an area rather than a zone, placed before the RESTORE_ALL
                // label.
                s = (P1 != 0) ? String.format("%s %s %s", getCodeName(P1), getAreaName(P2), getS(R.string.RESTORE_ALL)) :
                        String.format("%s %s", getAreaName(P2), getS(R.string.RESTORE_ALL));
                break;
            case AutoBypass:
                s = (P1 != 0) ? String.format(" %s %s", getS(R.string.AutoBypass), getZoneName(P2)) : String.format("%s %s", getS(R.string.AutoBypass), getZoneName(P2));
                break;
            case Lock:
                // Lock and unlock text is built from literals; P2 of zero or less reads "All
                // Locks".
                s = String.format("%s %s", getLockName(P2), "Locked");
                break;
            case Unlock:
                s = String.format("%s %s", getLockName(P2), "Unlocked");
                break;
            case Tripped:
                // Tripped, Trouble and TroubleReset read only P2 as a zone number and use literal
                // English words.
                s = String.format("%s %s %s", "Zone", getZoneName(P2), "Tripped");
                break;
            case Trouble:
                s = String.format("%s %s", getZoneName(P2), "Trouble");
                break;
            case TroubleReset:
                s = String.format("%s %s", getZoneName(P2), "Trouble Cleared");
                break;
            case RemAccess:
                s = getS(R.string.RemoteAccess);
                break;
            case MsgLogged:
                // MsgLogged and LogMsg both show the LOG label and the name of message P2 from
                // C.Messages.
                s = String.format("%s %s", getS(R.string.LOG), C.Messages.getObject(P2).getName());
                break;
            case LogMsg:
                s = String.format("%s %s", getS(R.string.LOG), C.Messages.getObject(P2).getName());
                break;
            case AccessGranted:
                // Access events pair the code name from P1 with the reader name from P2; reader 0
                // leaves the reader name empty.
                s = String.format("Access Granted %s at %s",
                        getCodeName(P1),
                        getAccessName(P2)
                );
                break;
            case AccessDenied:
                s = String.format("Access Denied %s at %s",
                        getCodeName(P1),
                        getAccessName(P2)
                );
                break;
            default:
                // Commands without a case fall back to their numeric code, so the log still shows
                // a distinguishable value.
                s = String.format("%d", Cmd.getCode());
                break;
        }

        return s;
    }

} // class
