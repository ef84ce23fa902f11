/*
 * Wraps one int colour value in a mutable public field.
 */
package com.brivelio.hai.uitoolkit.properties;

public class HColor {
	public int color;
	
	public HColor(int _c)
	{
		color = _c;
	}

}
