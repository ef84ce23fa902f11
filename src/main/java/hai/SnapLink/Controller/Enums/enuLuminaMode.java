/*
 * Maps house modes to codes 1 through 6, each one above its constant's ordinal.
 */
package hai.SnapLink.Controller.Enums;

public enum enuLuminaMode {
	Home (1),
	Sleep (2), 
	Away (3),
	Vacation (4),
	Party (5),
	Special (6);
		
	private int Type;
	
	enuLuminaMode(int _Type) { Type = _Type;	}
	
	public int getCode() { return Type; }
	
	public static enuLuminaMode lookup(int code) {
		for (enuLuminaMode e : values())
			if (e.getCode() == code)
				return e;
		// An unmatched code indexes by ordinal, so lookup(0) returns Home; 7 or more, or a
		// negative code, throws ArrayIndexOutOfBoundsException.
		return values()[code];
	}	
}
