/*
 * Maps location kinds to fixed integer codes; lookup scans every constant and falls back to
 * Invalid when no code matches.
 */
package com.brivelio.hai.androidlib.weather;

public enum EnuLocationType {
    Invalid			(0),
    City			(1),
    Zip				(2),
    LatLong			(3);
    
	private int Type;
	
	private EnuLocationType(int _Type)
	{
		Type = _Type;
	}
	
	public int getCode()
	{
		return Type;
	}
	
	public static EnuLocationType lookup(int _ID)
	{
		for(EnuLocationType item : values())
		{
			if (item.getCode() == _ID) return item;
		}
		
		return Invalid;
	}
}
