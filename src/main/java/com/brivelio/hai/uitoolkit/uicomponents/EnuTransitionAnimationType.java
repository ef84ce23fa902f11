/*
 * Transition animation kinds with codes 0 to 5, where 0 is Invalid. Lookup scans the values in
 * declaration order, so code 3 yields SlideRightToLeft.
 */
package com.brivelio.hai.uitoolkit.uicomponents;

public enum  EnuTransitionAnimationType
{
	Invalid(0),
	Fade(1), 
	SlideLeftToRight(2), 
	SlideRightToLeft(3),
	SlideTopToBottom(4),
	SlideBottomToTop(5);

	private int Type;
	
	EnuTransitionAnimationType(int _Type)
	{ Type = _Type; 
	} 
	
	public int getCode() 
	{ 
		return Type; 
	}
	
	/**
	 * Matches by code; an unknown code gives Invalid.
	 */
	public static EnuTransitionAnimationType lookup(int key)
	{
		EnuTransitionAnimationType[] t = EnuTransitionAnimationType.values();
		for(EnuTransitionAnimationType x : t)
		{
			if (x.getCode() == key)
				return x;
		}
		return Invalid;
	}
}
