/*
 * Holds a single command string passed to a driver.
 */
package com.brivelio.hai.uitoolkit.api;

public class DriverCommand implements DriverCommandInt {

	private String command = null;

	public String getCommand() {
		return command;
	}

	public void setCommand(String c) {
		this.command = c;
	}
}
