/*
 * Maps unit kinds to contiguous codes 0 through 24, each equal to its ordinal, with 0 as Invalid;
 * lookup resolves a code to its kind.
 */
package hai.SnapLink.Controller.Enums;

public enum enuUnitType {
	Invalid(0), Standard(1), Extended(2), Compose(3), UPB(4), HLCRoom(5),
	HLCLoad(6), HLCMode(7), RadioRA(8), Centralite(9), ViziaRoomController(10),
	ViziaLoad(11), Flag(12), Output(13), AudioZone(14), AudioSource(15),
	LutronHomeWorks(16), Clipsal_C_Bus(17), Dynalite(18), RadioRa2(19),
	Somfy(20), Zigbee(21), KNX(22), LuminaNet(23), SomfyURTSI(24);
	
	private int Type;
	
	enuUnitType(int _Type) { Type = _Type; }
	
	public int getCode() { return Type; }	
	
	// An unknown code maps to Standard.
	public static enuUnitType lookup(int code) {
		for (enuUnitType e : values())
			if (e.getCode() == code)
				return e;
		// Only unmatched codes get here, so lookup(0) still returns Invalid while lookup(25) or
		// lookup(-1) returns Standard.
		return Standard;
	}	
}
