/*
 * Contract every toolkit element meets: size, position and scale, font and colours, style sheet,
 * behaviors, naming and identity, driver binding, parent and engine access, and the Android View
 * that renders it. The camera panels in this package override ObjectAdded and objectRemoved to
 * start and stop their feeds, and handle DriverNotification by matching their bound object id and
 * property.
 */
package com.brivelio.hai.uitoolkit.uicomponents.base;

import android.graphics.Point;
import android.view.View;

import com.brivelio.hai.uitoolkit.UIToolkit;
import com.brivelio.hai.uitoolkit.actions.HBehaviors;
import com.brivelio.hai.uitoolkit.actions.IActionOwner;
import com.brivelio.hai.uitoolkit.api.Dependencies;
import com.brivelio.hai.uitoolkit.properties.HColor;
import com.brivelio.hai.uitoolkit.properties.HFont;
import com.brivelio.hai.uitoolkit.properties.HSize;
import com.brivelio.hai.uitoolkit.styles.HStyleSheet;
import com.brivelio.hai.uitoolkit.uicomponents.ObjectCommand;

public interface IBaseObject extends IActionOwner{
	
	double getScaleFactor();
	void setScaleFactor(double newScaleFactor);
	void setBehaviors(HBehaviors behavior);
	HBehaviors getBehaviors();
	HSize getSize();
	void setSize(HSize newSize);
	HSize getBaseSize();
	HFont getFont();
	void setFont(HFont value);
	void ObjectCommand(ObjectCommand command);
	void formatValues(String DriverProp, String Value);
	/**
	 * Camera panels here ignore calls whose ObjectId and Property do not match their XML-bound
	 * values case-insensitively.
	 */
	void DriverNotification(String Driver, String ObjectId, String Property, String Value); 
	IBaseObject clone();
	void setForegroundColor(int value);
	void setBackgroundColor(int value);

	void setDriverId(String value);
	String getDriverId();

	void setDependency(Dependencies value);
	Dependencies getDependency();

	void setStyleSheet(HStyleSheet value);
	HStyleSheet getStyleSheet();

	void setName(String value);
	void setId(String value);
	String getName();
	String getGuid();

	IBaseParent getBaseParent();
	void setPosition(Point position);
	Point getPosition();
	Point getBasePosition();
	HColor getForegroundColor();
	HColor getBackgroundColor();
	UIToolkit getEngine();
	/**
	 * HCameraView stops its feed here and releases its background image; ObjectAdded is the
	 * counterpart that reloads it and launches.
	 */
	void objectRemoved();
	void ObjectAdded();
	View getView();
}
