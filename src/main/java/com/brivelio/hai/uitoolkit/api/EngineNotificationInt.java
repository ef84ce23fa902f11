/*
 * Gets and sets a notification's driver, object, property and value.
 */
package com.brivelio.hai.uitoolkit.api;

public interface EngineNotificationInt {

	String getDriverId();

	void setDriverId(String i);

	String getObjectId();

	void setObjectId(String g);

	String getProperty();

	void setProperty(String p);

	String getValue();

	void setValue(String v);

}
