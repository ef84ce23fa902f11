/*
 * Declares an empty class with no fields or methods.
 */
package com.brivelio.hai.uitoolkit.properties;

public class HProperty 
{
}
