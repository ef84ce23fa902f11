/*
 * Maps 12-hour and 24-hour clock formats to codes 1 and 2.
 */
package hai.SnapLink.Controller.Enums;

public enum enuTimeFormat {
	TF12 (1), TF24 (2);

	private int Type;
	
	enuTimeFormat(int _Type) { Type = _Type; }
	
	public int getCode() { return Type; }
	
	public static enuTimeFormat lookup(int code) {
		for (enuTimeFormat e : values())
			if (e.getCode() == code)
				return e;
		// Ordinals start at 0, so lookup(0) returns TF12; codes below 0 or above 2 throw.
		return values()[code];
	}	
}
