/*
 * Maps thermostat kinds to codes 0 through 5, each equal to its ordinal.
 */
package hai.SnapLink.Controller.Enums;

public enum enuThermostatType {
	NotUsed (0),
	AutoHeatCool (1),
	HeatCool (2),
	Heat (3),
	Cool (4),
	SetPoint (5);

	private int Type;
		
	enuThermostatType(int _Type) { Type = _Type; }
	
	public int getCode() { return Type; }
	
	public static enuThermostatType lookup(int code) {
		for (enuThermostatType e : values())
			if (e.getCode() == code)
				return e;
		// Because codes equal ordinals, reaching here means the code is out of range, and
		// values()[code] throws ArrayIndexOutOfBoundsException.
		return values()[code];
	}	
}
