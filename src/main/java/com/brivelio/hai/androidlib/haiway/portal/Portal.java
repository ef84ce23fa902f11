/*
 * Declares an empty class with no fields or methods.
 */
package com.brivelio.hai.androidlib.haiway.portal;

public class Portal
{
}
