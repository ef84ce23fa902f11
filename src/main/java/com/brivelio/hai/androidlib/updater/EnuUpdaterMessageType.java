/*
 * Lists the updater protocol's message kinds with the code that UpdaterMsg writes at byte 3 of
 * each frame.
 */
package com.brivelio.hai.androidlib.updater;

public enum EnuUpdaterMessageType {
	NAK			(0),
	ACK			(1),
	SessionID	(2),
	EncrypedKey (3),
	DataBlock	(4);
	
	private int Type;
	
	private EnuUpdaterMessageType(int _Type) {
    	Type = _Type;
    }
    
    public int toInt() { return Type; }
    
    /**
     * Linear search over the five values; any unknown code, including negative values from signed
     * bytes above 127, maps to NAK.
     */
    public static EnuUpdaterMessageType lookup(int Type){
    	for (EnuUpdaterMessageType UType : EnuUpdaterMessageType.values()) {
    		if ( UType.toInt() == Type ) return UType;
    	}
		
		// When not found, falls back to NAK
		return NAK;
    }
}
