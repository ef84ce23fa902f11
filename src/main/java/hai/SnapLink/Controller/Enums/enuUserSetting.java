/*
 * Maps user setting kinds to codes 0 through 8, each equal to its ordinal, with 0 as Unused.
 */
package hai.SnapLink.Controller.Enums;

public enum enuUserSetting {
	Unused (0), Number (1), Duration (2), Temperature (3),
	Humidity (4), Date (5), Time (6), DaysOfWeek (7), Level (8);

	private int Type;
		
	enuUserSetting(int _Type) { Type = _Type; }
	
	public int getCode() { return Type; }
	
	public static enuUserSetting lookup(int code) {
		for (enuUserSetting e : values())
			if (e.getCode() == code)
				return e;
		// Reached only for codes outside 0–8, where values()[code] throws
		// ArrayIndexOutOfBoundsException.
		return values()[code];
	}	
}
