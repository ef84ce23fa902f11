/*
 * Camera types whose codes match their declaration order.
 */
package hai.SnapLink.Enums;

public enum enuCameraType {
	HAICameraServer(0), // 0x00
	Axis(1),
	Panasonic(2),
	MJPEG(3),
	JPEG(4);
	
	private int Type;
	
	enuCameraType(int _Type){Type = _Type;}
	
	public int getCode()
	{ return Type; }
	
	/**
	 * lookup(3) gives MJPEG, and an index outside 0 to 4 throws.
	 */
	public static enuCameraType lookup(int i) { return enuCameraType.values()[i]; }

}
