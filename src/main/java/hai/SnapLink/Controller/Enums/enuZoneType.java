/*
 * Maps zone kinds to codes grouped in ranges such as 0–8, 16–20, 32–34, 48–49, 54–56, 64–65 and
 * 80–87, with lookup resolving a code back to its kind.
 */
package hai.SnapLink.Controller.Enums;

public enum enuZoneType {
	EntryExit(0), Perimeter (1), NightInt (2), AwayInt (3), X2EntryDelay (4),
	X4EntryDelay (5), LatchPerim (6), LatchNightInt (7), LatchAwayInt (8),
	Panic (16), PoliceEmerg (17), SilentDuress (18), Tamper (19), LatchTamper (20),
	Fire (32), FireEmerg (33), Gas (34), Auxmergy (48), Trouble (49),
	Freeze (54), Water (55), FireTamper (56),
	Auxiliary (64), KeySwitch (65), EnergySaver (80), OutdoorTemp (81),
	Temperature (82), TempAlarm (83), Humidity (84), ExtRangeOutDoor (85),
	ExtenedRangeTemp (86), ExtRangeTempAlarm (87);

	private int Type;
	
	enuZoneType(int _Type) { Type = _Type; }
	
	public int getCode() { return Type; }
	
	public static enuZoneType lookup(int code) {		
		for (int j = 0; j < values().length; j++)
			if (values()[j].getCode() == code)
				return values()[j];
		// Any unmatched code, such as 9 or 50, resolves to Auxiliary (code 64) instead of
		// throwing, while lookup(0) still returns EntryExit because its code matches.
		return Auxiliary;
	}
}
