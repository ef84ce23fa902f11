package com.seldarel.bitwiselib;

import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX content handler type held by TouchActivity.
 */
public class SAXHandler extends DefaultHandler {
}
