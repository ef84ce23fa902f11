/*
 * Maps controller object kinds to codes; 0–15 equal their ordinals, and the last four sit at
 * 253–256.
 */
package hai.SnapLink.Controller.Enums;

public enum enuObjectType {
	Invalid(0), Zone(1), Unit(2), Button(3), Code(4), Area(5), Thermostat(6),
	Message(7), Auxiliary(8), AudioSource(9), AudioZone(10), Expansion(11),
	Console(12), UserSetting(13), AccessControlReader(14), AccessControlLock(15),
	Scene(253), Bitwise(254), Camera(255), Temp(256);
	
	private int Type;
	
	enuObjectType(int _Type) { Type = _Type;	}
	
	public int getCode() { return Type; }	
	
	public static enuObjectType lookup(int code) {
		for (enuObjectType e : values())
			if (e.getCode() == code)
				return e;
		// An unmatched code indexes by ordinal, so lookup(16) gives Scene and lookup(19) gives
		// Temp, while 20 through 252 throw ArrayIndexOutOfBoundsException.
		return values()[code];
	}	
}
