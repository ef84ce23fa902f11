/*
 * Wraps one dependency string that can be rewritten by replacing a placeholder.
 */
package com.brivelio.hai.uitoolkit.api;

public class Dependency {
	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Dependency(String v) {
		setValue(v);
	}

	public void formatValues(String param, String v) {
		String S = value;
		// Replaces every literal occurrence of param, not a pattern.
		S = S.replace(param, v);
		value = S;
	}

	public Dependency clone() {
		Dependency d = new Dependency(value);
		return d;
	}
}
