/*
 * Camera stream kinds with the integer codes used by the cameratype XML attribute and by driver
 * notifications.
 */
package com.brivelio.hai.uitoolkit.uicomponents.cameraview;

public enum EnuCameraViewType {
	Invalid(0),
	MJPEG(1),
	JPEG(2),
	RTSP(3),
	Embedded_JPEG(0xff);
	

	private int Type;
   
    EnuCameraViewType(int _Type) {
    	Type = _Type;
    }
    
    public int toInt() { return Type; }
    
    public static EnuCameraViewType lookup(int value)
    {
    	for(EnuCameraViewType e : EnuCameraViewType.values())
    	{
    		if(e.toInt() == value) {
    	    	return e;
    	    }
    	}
    	// Unknown codes fall back to Invalid; for example lookup(7) gives Invalid, while
    	// lookup(255) gives Embedded_JPEG.
    	return EnuCameraViewType.Invalid;
    }
}
