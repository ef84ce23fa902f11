/*
 * One list entry: an identifier and named string values.
 */
package com.brivelio.hai.uitoolkit.api;

import java.util.HashMap;
import java.util.Map;

public class DriverListItem {

	public String guid;
	public Map<String, String> valuePairs = new HashMap<String, String>();

}
