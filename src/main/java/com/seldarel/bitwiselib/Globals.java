/*
 * Compile-time build flags, plus the shared Intercom instance that activities such as
 * DirectoryActivity read and call.
 */
package com.seldarel.bitwiselib;

public class Globals {
	public static final boolean DEBUG = false;
	public static final boolean PUSHVERSION = false;
	public static final boolean OT7MODE = false;
	public static final boolean BITWISEVERSION = true; 
	public static Intercom sipDriver;
	
}
