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
	 * Matches by code first. Each code currently equals its declaration position, so the
	 * position-based fallback lines up with the same constants.
	 */
	public static EnuTransitionAnimationType lookup(int key)
	{
		EnuTransitionAnimationType[] t = EnuTransitionAnimationType.values();
		for(EnuTransitionAnimationType x : t)
		{
			if (x.getCode() == key)
				return x;
		}
		return EnuTransitionAnimationType.values()[key];
	}
}
