/*
 * Outcomes of an authentication attempt, each tied to an integer code.
 */
package com.brivelio.hai.androidlib.haiway;

public enum enuAuthenticationResult {
	Denied(0),
	Authenticated(1),
	UnableToAuthenticate(2);

	private int Type;

	private enuAuthenticationResult(int _Type) { Type = _Type; }

	public int toInt() { return Type;  }

	/**
	 * Any unknown code, such as 5, maps to UnableToAuthenticate.
	 */
	public static enuAuthenticationResult lookup(int i) {
		for (enuAuthenticationResult e : enuAuthenticationResult.values()) {
			if (e.toInt() == i)
				return e;
		}
		return UnableToAuthenticate;
	}
}
