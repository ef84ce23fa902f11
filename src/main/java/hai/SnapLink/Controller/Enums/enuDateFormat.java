/*
 * Maps the two date orderings to codes 1 and 2.
 */
package hai.SnapLink.Controller.Enums;

public enum enuDateFormat {
	MMDD (1),
	DDMM (2);
	
	private int Type;
	
	enuDateFormat(int _Type) { Type = _Type; }
	
	public int getCode() { return Type; }
	
	public static enuDateFormat lookup(int code) {
		for (enuDateFormat e : values())
			if (e.getCode() == code)
				return e;
		// Ordinals start at 0, so lookup(0) yields MMDD; codes below 0 or above 2 throw.
		return values()[code];
	}	
}
