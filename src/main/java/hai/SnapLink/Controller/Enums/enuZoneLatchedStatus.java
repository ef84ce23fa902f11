/*
 * Maps latched zone states to codes 0, 4 and 8.
 */
package hai.SnapLink.Controller.Enums;

public enum enuZoneLatchedStatus {
	Secure (0), Tripped (4), Reset (8);
	
	private int Type;
		
	enuZoneLatchedStatus(int _Type) { Type = _Type; }

	public int getCode() { return Type; }		
	
	public static enuZoneLatchedStatus lookup(int code) {
		for (enuZoneLatchedStatus e : values())
			if (e.getCode() == code)
				return e;
		// Codes 1 and 2 fall back to ordinals, giving Tripped and Reset; 3, 5 to 7, anything above
		// 8 and negative codes throw.
		return values()[code];
	}	
}
