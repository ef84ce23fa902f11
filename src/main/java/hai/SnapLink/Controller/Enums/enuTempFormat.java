/*
 * Maps temperature units to codes 1 (F) and 2 (C).
 */
package hai.SnapLink.Controller.Enums;

public enum enuTempFormat {
	F (1),
	C (2);
	
	private int Type;
		
	enuTempFormat(int _Type) { Type = _Type; }
	
	public int getCode() { return Type; }
	
	public static enuTempFormat lookup(int code) {
		for (enuTempFormat e : values())
			if (e.getCode() == code)
				return e;
		// Ordinals start at 0, so lookup(0) gives F; codes below 0 or above 2 throw.
		return values()[code];
	}	
}
