/*
 * Maps system trouble kinds to codes 0 through 6, each equal to its ordinal, with 0 as Invalid.
 */
package hai.SnapLink.Controller.Enums;

public enum enuTroubles {
	Invalid (0),
	Freez (1),
	BatteryLow (2),
	AC (3),
	PhoneLine (4),
	DCM (5),
	Fuse (6);
	
	private int Type;
	
	enuTroubles(int _Type) { Type = _Type; }
	
	public int getCode() { return Type; }
	
	public static enuTroubles lookup(int code) {
		for (enuTroubles e : values())
			if (e.getCode() == code)
				return e;
		// An unmatched code lies outside 0–6, so indexing values() with it throws
		// ArrayIndexOutOfBoundsException.
		return values()[code];
	}	
}
