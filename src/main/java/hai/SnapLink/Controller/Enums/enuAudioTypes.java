/*
 * Maps audio system kinds to codes 0 through 10, each equal to its ordinal; lookup turns a code
 * back into a constant.
 */
package hai.SnapLink.Controller.Enums;

public enum enuAudioTypes {
	Invalid(0),
	NuvoConcerto(1),
	NuvoEssentia(2),
	NuvoGrand (3),
	Russound(4),
	Hifi(5),
	Xantech(6),
	SpeakerCraft(7),
	Proficient(8),
	DSC(9),
	HiFi2(10);
	
	private int Type;
	
	enuAudioTypes(int _Type) { Type = _Type;	}
	
	public int getCode() { return Type; }
	
	public static enuAudioTypes lookup(int code) {
		for (enuAudioTypes e : values())
			if (e.getCode() == code)
				return e;
		// Since codes equal ordinals, an unmatched code is out of range and values()[code] throws
		// ArrayIndexOutOfBoundsException.
		return values()[code];
	}	
}
