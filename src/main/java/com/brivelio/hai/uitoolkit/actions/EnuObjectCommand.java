/*
 * Object commands whose codes match their declaration order; lookup returns the constant whose
 * code equals the given number.
 */
package com.brivelio.hai.uitoolkit.actions;

public enum EnuObjectCommand {
    Invalid(0),
    DisplayView (1);

	private int Type;
	
	private EnuObjectCommand(int _Type)
	{
		Type = _Type;
	}
	
	public int getCode()
	{
		return Type;
	}
	
	public static EnuObjectCommand lookup(int _ID)
	{
		for(EnuObjectCommand item : values())
		{
			if (item.getCode() == _ID) return item;
		}
		
		return values()[_ID];
	}	 
}
