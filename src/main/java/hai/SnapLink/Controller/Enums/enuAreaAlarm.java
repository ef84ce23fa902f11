/*
 * Maps area alarm kinds to integer codes 0 through 8, each equal to its constant's ordinal, with
 * lookup turning a code back into a constant.
 */
package hai.SnapLink.Controller.Enums;

public enum enuAreaAlarm {
	Any (0), 
	Burg (1),
	Fire (2), 
	Gas (3),
	Aux (4),
	Freeze (5),
	Water (6),
	Duress (7),
	Temp (8);
		
	private int Type;
	
	enuAreaAlarm(int _Type) { Type = _Type;	}
	
	public int getCode() { return Type; }
	
	public static enuAreaAlarm lookup(int code) {
		for (enuAreaAlarm e : values())
			if (e.getCode() == code)
				return e;
		// Codes 0–8 equal the ordinals, so any code reaching here, such as 9 or -1, makes
		// values()[code] throw ArrayIndexOutOfBoundsException.
		return values()[code];
	}	
}
