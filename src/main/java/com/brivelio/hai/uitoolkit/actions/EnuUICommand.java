/*
 * UI commands with integer codes; codes 3 and 4 are not assigned to any constant.
 */
package com.brivelio.hai.uitoolkit.actions;

public enum EnuUICommand {
	Invalid (0),
	Jump (1),
	Set (2),
	PlaySound (5),
	Back (6),
	PageTimeout (7),
	PlaySoundContinuous (8),
	StopSound (9);
	
	private int Type;
	
	private EnuUICommand(int _Type)
	{
		Type = _Type;
	}
	
	public int getCode()
	{
		return Type;
	}
	
	/**
	 * Unassigned codes such as 3, 4 or 10 return Invalid rather than failing.
	 */
	public static EnuUICommand lookup(int _ID)
	{
		for(EnuUICommand item : values())
		{
			if (item.getCode() == _ID) return item;
		}
		
		return Invalid;
	}
	
	@Override
	public String toString() 
	{
		// Each returned text matches the declared name, so this gives the same result as name().
		String result = "";
		
		switch (lookup(Type))
		{
		case Invalid:
			result = "Invalid";
		break;			

		case Jump:
			result = "Jump";
		break;
			
		case Set:
			result = "Set";
		break;
			
		case PlaySound:
			result = "PlaySound";
		break;
			
		case Back:
			result = "Back";
		break;
		case PageTimeout:
			result = "PageTimeout";
		break;
			
		case PlaySoundContinuous:
			result = "PlaySoundContinuous";
		break;
			
		case StopSound:
			result = "StopSound";
		break;
		}		

		return result;
	}
}
