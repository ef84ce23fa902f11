/*
 * Maps thermostat hold settings to codes, with On stored as -1.
 */
package hai.SnapLink.Controller.Enums;

public enum enuThermostatHold {
	Off (0),
	/**
	 * A Java byte holding 0xFF widens to the int -1, so a signed byte value matches On, while an
	 * unsigned 255 does not.
	 */
	On (-1),
	Vacation (2);

	private int Type;
		
	enuThermostatHold(int _Type) { Type = _Type; }
	
	public int getCode() { return Type; }
	
	public static enuThermostatHold lookup(int code) {
		for (enuThermostatHold e : values())
			if (e.getCode() == code)
				return e;
		// Code 1 falls back to ordinal 1, which is On; 255 or any other code above 2 throws.
		return values()[code];
	}	
}
