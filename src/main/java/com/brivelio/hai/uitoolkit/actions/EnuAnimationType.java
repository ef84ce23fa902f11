/*
 * Animation kinds whose codes equal their declaration order, 0 to 3, so the loop in lookup finds
 * any code in that range.
 */
package com.brivelio.hai.uitoolkit.actions;

public enum EnuAnimationType {
    Invalid(0),
    Rotate(1),
    Scale(2),
    Translate(3);

	private int Type;
	
	private EnuAnimationType(int _Type)
	{
		Type = _Type;
	}
	
	public int getCode()
	{
		return Type;
	}
	
	public static EnuAnimationType lookup(int _ID)
	{
		for(EnuAnimationType item : values())
		{
			if (item.getCode() == _ID) return item;
		}
		
		return values()[_ID];
	}	 
}
