/*
 * Gets and sets the command string sent to a driver.
 */
package com.brivelio.hai.uitoolkit.api;

public interface DriverCommandInt {
	public String getCommand();

	public void setCommand(String c);

}
