/*
 * Lets an action owner return a value for a type name.
 */
package com.brivelio.hai.uitoolkit.actions;

public interface IActionOwner {
	public String RetrieveValue(String Type);
}
