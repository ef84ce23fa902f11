/*
 * Status kinds whose codes match their declaration order.
 */
package hai.SnapLink.Enums;

public enum enuStatusType {
	DateTime(0), // 0x00
	Sunrise(1),
	Sunset(2),
	Troubles(3),
	Areas(4),
	Events(5);
	
	private int Type;
	
	enuStatusType(int _Type){Type = _Type;}
	
	public int getCode()
	{ return Type; }
	
	/**
	 * lookup(5) gives Events, and an index outside 0 to 5 throws.
	 */
	public static enuStatusType lookup(int i) { return enuStatusType.values()[i]; }

}
