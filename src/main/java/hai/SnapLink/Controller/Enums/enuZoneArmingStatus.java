/*
 * Maps zone arming states to codes 0, 16, 32 and 48, multiples of 16 that use only bits 4 and 5.
 */
package hai.SnapLink.Controller.Enums;

public enum enuZoneArmingStatus {	
	Disarmed (0), Armed (16), Bypassed (32), AutoBypassed (48);

	private int Type;
		
	enuZoneArmingStatus(int _Type) { Type = _Type; }
	
	public int getCode() { return Type; }
	
	public static enuZoneArmingStatus lookup(int code) {
		for (enuZoneArmingStatus e : values())
			if (e.getCode() == code)
				return e;
		// Unmatched codes 1, 2 and 3 index ordinals to Armed, Bypassed and AutoBypassed, the same
		// states as 16, 32 and 48; other unmatched codes throw.
		return values()[code];
	}	
}
