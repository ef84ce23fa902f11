/*
 * Colour and background-image accessors; colours are set as int values but read back as HColor
 * objects.
 */
package com.brivelio.hai.uitoolkit.uicomponents.base;

import com.brivelio.hai.uitoolkit.properties.HColor;
import com.brivelio.hai.uitoolkit.properties.HImage;

public interface IStyleSheet {
	HColor getBackgroundColor();
	HColor getForegroundColor();
	void setForegroundColor(int value);
	void setBackgroundColor(int value);
	void setBackgroundImage(HImage value);
	HImage getBackgroundImage();
}
