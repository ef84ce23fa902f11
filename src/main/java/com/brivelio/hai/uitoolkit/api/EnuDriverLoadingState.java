/*
 * Loading states of a driver, each with a fixed numeric code.
 */
package com.brivelio.hai.uitoolkit.api;

public enum EnuDriverLoadingState {
	Invalid(0), Started(1), Running(2), Stopped(3);

	private int Type;

	EnuDriverLoadingState(int _Type) {
		Type = _Type;
	}

	public int getCode() {
		return Type;
	}

	/**
	 * Maps a numeric code back to its state; any unknown code, such as 7, gives Invalid.
	 */
	public static EnuDriverLoadingState lookup(int i) {
		for (EnuDriverLoadingState e : values()) {
			if (e.getCode() == i) {
				return e;
			}
		}
		return EnuDriverLoadingState.Invalid;
	}
}
