/*
 * Adds a key-click string to the base colour and image accessors.
 */
package com.brivelio.hai.uitoolkit.uicomponents.base;

public interface IToolkitStyle extends IStyleSheet{
	String getKeyClick();
	void setKeyClick(String value);
}
