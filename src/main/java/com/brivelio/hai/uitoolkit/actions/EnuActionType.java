/*
 * Names the source that handles an action, each with an integer code; lookup by code or by text
 * falls back to Invalid when nothing matches.
 */
package com.brivelio.hai.uitoolkit.actions;

public enum EnuActionType {
    Invalid(0),
    Application(1),
    Driver(2),
    UI(3);

	private int Type;
	
	private EnuActionType(int _Type)
	{
		Type = _Type;
	}
	
	public int getCode()
	{
		return Type;
	}
	
	public static EnuActionType lookup(int _ID)
	{
		for(EnuActionType item : values())
		{
			if (item.getCode() == _ID) return item;
		}
		
		return Invalid;
	}
	
	/**
	 * Compares against toString, ignoring case, so "userinterface" yields UI while "UI" yields
	 * Invalid; a null argument also gives Invalid.
	 */
	public static EnuActionType lookup(String _ID)
	{
		for(EnuActionType item : values())
		{
			if (item.toString().equalsIgnoreCase(_ID)) return item;
		}
		
		return Invalid;
	}
	
	@Override
	public String toString() 
	{
		String result = "";
		
		switch (lookup(Type))
		{
		case Invalid:
			result = "Invalid";
		break;			

		case Application:
			result = "Application";
		break;
			
		case Driver:
			result = "Driver";
		break;
			
		case UI:
			result = "UserInterface";
		break;
		}		

		return result;
	}	
}
