/*
 * Parses a comma-separated font spec into a style, a typeface and a size.
 */
package com.brivelio.hai.uitoolkit.properties;

import android.graphics.Typeface;

public class HFont {
	
	public Typeface typeface;
	public int size;
	public int style;
	
	public static HFont ParseFont(String value)
	{
		HFont F = new HFont();

		// Example: "serif,bold,14" gives style BOLD, a serif typeface created with that style, and
		// size 14. Fewer than three parts throws ArrayIndexOutOfBoundsException, and a non-numeric
		// size throws NumberFormatException.
		String[] array = value.split(",");
		//family,style,size
		
		if(array[1].equalsIgnoreCase("normal"))
			F.style = android.graphics.Typeface.NORMAL;
		else if(array[1].equalsIgnoreCase("bold"))
			F.style = android.graphics.Typeface.BOLD;
		else if(array[1].equalsIgnoreCase("italic"))
			F.style = android.graphics.Typeface.ITALIC;

		// Style is set first because each family branch passes it to Typeface.create. Parts are
		// not trimmed, an unmatched style leaves 0 (NORMAL), and an unmatched family leaves
		// typeface null.
		if(array[0].equalsIgnoreCase("normal"))
			F.typeface = Typeface.create("normal", F.style);
		
		if(array[0].equalsIgnoreCase("sans"))
			F.typeface = Typeface.create("sans", F.style);
			
		if(array[0].equalsIgnoreCase("serif"))
			F.typeface = Typeface.create("serif", F.style);
		
		if(array[0].equalsIgnoreCase("monospace"))
			F.typeface = Typeface.create("monospace", F.style);
		
		F.size = Integer.parseInt(array[2]);
		
		return F;
	}

}
