/*
 * Maps fan settings to codes 0, 255 and 2.
 */
package hai.SnapLink.Controller.Enums;

public enum enuThermostatFan {
	Auto (0),
	On (255),
	Cycle (2);
	
	private int Type;
			
	enuThermostatFan(int _Type) { Type = _Type; }
	
	public int getCode() { return Type; }
	
	public static enuThermostatFan lookup(int code) {
		for (enuThermostatFan e : values())
			if (e.getCode() == code)
				return e;
		// Code 1 matches nothing and indexes ordinal 1, giving On; codes 3 through 254 throw
		// ArrayIndexOutOfBoundsException.
		return values()[code];
	}	
}
