/*
 * Maps controller models to model numbers, declared out of numeric order.
 */
package hai.SnapLink.Controller.Enums;

public enum enuOmniModel {
	IIe(30), Lumina(36), ProII(16), LuminaPro(37), LTe(38);

	private int Type;
	
	enuOmniModel(int _Type) { Type = _Type; }
	
	public int getCode() { return Type; }
		
	public static enuOmniModel lookup(int code) {
		for (enuOmniModel e : values())
			if (e.getCode() == code)
				return e;
		// Any unmatched number, 0 included, resolves to ProII instead of throwing.
		return ProII;
	}
}
