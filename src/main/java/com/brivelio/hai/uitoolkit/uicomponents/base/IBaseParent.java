/*
 * Contract for containers that hold elements: they share font, size, scale factor, behaviors, the
 * engine and an Android Context with children.
 */
package com.brivelio.hai.uitoolkit.uicomponents.base;

import android.content.Context;
import android.view.View;

import com.brivelio.hai.uitoolkit.UIToolkit;
import com.brivelio.hai.uitoolkit.actions.HBehaviors;
import com.brivelio.hai.uitoolkit.properties.HFont;
import com.brivelio.hai.uitoolkit.properties.HSize;

public interface IBaseParent extends IStyleSheet {
	
	HFont getFont();
	void setFont(HFont font);
	void setSize(HSize s);
	HSize getSize();
	double getScaleFactor();
	void setScaleFactor(double newScaleFactor);
	/**
	 * The second argument is the element that owns the added view.
	 */
	void AddView(View view, IBaseObject user);
	UIToolkit getEngine();
	Context getContext();
	HBehaviors getBehaviors();
	void setBehaviors(HBehaviors value);
}
