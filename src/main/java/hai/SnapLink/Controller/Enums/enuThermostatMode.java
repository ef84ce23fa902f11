/*
 * Maps thermostat modes to codes 0 through 4.
 */
package hai.SnapLink.Controller.Enums;

public enum enuThermostatMode {
	Off (0),
	Heat (1),
	Cool (2),
	Auto (3),
	Emergency (4);

	private int Type;
		
	enuThermostatMode(int _Type) { Type = _Type; }
	
	public int getCode() { return Type; }
	
	public static enuThermostatMode lookup(int code) {
		for (enuThermostatMode e : values())
			if (e.getCode() == code)
				return e;
		// Any unmatched code, negative or large, resolves to Off instead of throwing.
		return Off;
	}	
}
