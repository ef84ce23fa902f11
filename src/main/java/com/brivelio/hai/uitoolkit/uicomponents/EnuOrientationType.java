/*
 * Screen orientation values, each with an integer code; lookup maps a code back to its value and
 * returns Invalid for any unknown code, for example 7.
 */
package com.brivelio.hai.uitoolkit.uicomponents;

public enum EnuOrientationType
{
	Invalid(0),
	Portrait(1), 
	Landscape(2);
	
	private int Type;
	
	EnuOrientationType(int _Type)
	{ Type = _Type; 
	} 
	
	public int getCode() 
	{ 
		return Type; 
	}
	
	public static EnuOrientationType lookup(int key)
	{
		EnuOrientationType[] t = values();
		for(EnuOrientationType x : t)
		{
			if (x.getCode() == key)
				return x;
		}
		return Invalid;
	}
}
