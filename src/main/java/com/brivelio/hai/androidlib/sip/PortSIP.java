package com.brivelio.hai.androidlib.sip;

/**
 * The project's SIP wrapper, as far as the toolkit's IApplication names it (a type only; the
 * intercom issue gives it its members).
 */
public class PortSIP {
}
