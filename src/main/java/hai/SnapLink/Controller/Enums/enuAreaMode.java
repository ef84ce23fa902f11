/*
 * Maps area security modes and their arming transitions to integer codes; no constant has code 8,
 * so from ArmingDay on each code is one above its ordinal.
 */
package hai.SnapLink.Controller.Enums;

public enum enuAreaMode {
	Off (0), 
	Day (1),
	Night (2), 
	Away (3),
	Vacation (4),
	DayInstant (5),
	NightDelay (6),
	AnyChange (7),
	ArmingDay (9),
	ArmingNight (10),
	ArmingAway (11), 
	ArmingVacation (12),
	ArmingDayInst (13),
	ArmingNightDelay (14);
	
	private int Type;
	
	enuAreaMode(int _Type) { Type = _Type; }
	
	public int toInt() { 
		return Type;
	}
	
	public static enuAreaMode lookup(int code) {
		for (enuAreaMode e : values())
			if (e.toInt() == code)
				return e;
		// An unmatched code is used as an ordinal: lookup(8) returns values()[8], which is
		// ArmingDay (code 9), while codes above 14 or below 0 throw.
		return values()[code];
	}	
}
