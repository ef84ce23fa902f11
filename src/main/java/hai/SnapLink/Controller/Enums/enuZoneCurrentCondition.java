/*
 * Maps zone conditions to codes 0, 1, 2 and 64.
 */
package hai.SnapLink.Controller.Enums;

public enum enuZoneCurrentCondition {
	Secure (0), NotReady (1), Trouble (2), HadTrouble (64);
	
	private int Type;
		
	enuZoneCurrentCondition(int _Type) { Type = _Type; }
	
	public int getCode() { return Type; }		
	
	public static enuZoneCurrentCondition lookup(int code) {
		for (enuZoneCurrentCondition e : values())
			if (e.getCode() == code)
				return e;
		// Unmatched code 3 indexes ordinal 3 and returns HadTrouble; any other unmatched code,
		// such as 4 or 65, throws.
		return values()[code];
	}	
}
