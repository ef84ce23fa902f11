/*
 * Maps names to mode strings passed when the engine starts.
 */
package com.brivelio.hai.uitoolkit.api;

import java.util.HashMap;
import java.util.Map;

public class EngineStartModes {

	private Map<String, String> valuePairs = new HashMap<String, String>();

	public void addMode(String name, String value) {
		// Adding a name twice keeps the later value; an unknown name reads back as null.
		valuePairs.put(name, value);
	}

	public String getDriverMode(String name) {
		return valuePairs.get(name);
	}

}
