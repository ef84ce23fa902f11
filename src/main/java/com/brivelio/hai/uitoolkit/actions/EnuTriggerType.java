/*
 * Lists the input events that can start an action list, each with a fixed code; lookup maps an
 * unknown code to Invalid.
 */
package com.brivelio.hai.uitoolkit.actions;

public enum EnuTriggerType {
   Invalid				(0),
   OnPress 				(1),
   OnDown 				(2),
   OnRelease 			(3),
   OnHold 				(4),
   OnChanged        	(5),
   OnAuthenticated      (6),
   OnSwipeLeft          (7),
   OnSwipeRight         (8);

	private int Type;
	
	private EnuTriggerType(int _Type)
	{
		Type = _Type;
	}
	
	public int getCode()
	{
		return Type;
	}
	
	public static EnuTriggerType lookup(int _ID)
	{
		for(EnuTriggerType item : values())
		{
			if (item.getCode() == _ID) return item;
		}
		
		return Invalid;
	}
	
	@Override
	public String toString() 
	{
		// The switch goes through lookup(Type), which returns this same constant because the codes
		// are unique, and each returned text equals the constant's declared name, so OnSwipeLeft
		// gives "OnSwipeLeft".
		String result = "";
		
		switch (lookup(Type))
		{
		case Invalid:
			result = "Invalid";
		break;			

		case OnPress:
			result = "OnPress";
		break;
			
		case OnDown:
			result = "OnDown";
		break;
		
		case OnRelease:
			result = "OnRelease";
		break;
			
		case OnHold:
			result = "OnHold";
		break;
	
		case OnChanged:
			result = "OnChanged";
		break;
			
		case OnAuthenticated:
			result = "OnAuthenticated";
		break;
			
		case OnSwipeLeft:
			result = "OnSwipeLeft";
		break;
			
		case OnSwipeRight:
			result = "OnSwipeRight";
		break;
		}		

		return result;
	}	
}
