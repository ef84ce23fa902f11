/*
 * Maps weekdays to single-bit codes 2 through 128, so several days can be combined as one bit
 * mask, while lookup resolves a single day.
 */
package hai.SnapLink.Controller.Enums;

public enum enuDays {
	Mon(2), 
	Tues(4), 
	Wed(8), 
	Thurs(16), 
	Fri(32), 
	Sat(64), 
	Sun(128);
	
	private int Type;
	
	enuDays(int _Type) { Type = _Type; }
	
	public int getCode() { return Type; }
	
	public static enuDays lookup(int code) {
		for (enuDays e : values())
			if (e.getCode() == code)
				return e;
		// A combined mask is read as an ordinal: lookup(6), Mon plus Tues, returns values()[6],
		// which is Sun, and lookup(12) throws because there are only seven constants.
		return values()[code];
	}	
}
