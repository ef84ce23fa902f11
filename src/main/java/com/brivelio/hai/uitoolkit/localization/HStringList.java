/*
 * Fills a map from string ids to text by reading string elements from an XML pull parser. It
 * starts at the parser's current event and stops at the closing strings tag or at document end.
 */
package com.brivelio.hai.uitoolkit.localization;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HStringList
{
	public Map<String,String> valuePairs = new HashMap<String,String>();
	
	public void FromXML(XmlPullParser P, Context _Context) 
	{
		int eventType;
		try 
		{
			eventType = P.getEventType();
	
			while (eventType != XmlPullParser.END_DOCUMENT) 
			{
				if (eventType == XmlPullParser.START_TAG)
				{
					String tag = P.getName();
					if(tag != null)
					{
						if (tag.equalsIgnoreCase("string"))
						{
							// Attribute names are matched ignoring case, a missing guid or value
							// stays the empty string, and a repeated guid overwrites the earlier
							// text.
							int attrCount = P.getAttributeCount();
							String guid = "";
							String value = "";
							for (int i = 0; i < attrCount; i++) 
							{
								String name = P.getAttributeName(i);
								String val = P.getAttributeValue(i);
								if (name.equalsIgnoreCase("guid")) 
									guid = val;							
								else if (name.equalsIgnoreCase("value"))
									value = val;
							}
							valuePairs.put( guid, value );
						}
					}
				}
				else if (eventType == XmlPullParser.END_TAG) 
				{
					// Returns without advancing, so the caller's parser is left on the strings end
					// tag.
					if( P.getName().equalsIgnoreCase( "strings" ) ) 
						return;
				}
				eventType = P.next();
			}
		} 
		catch (XmlPullParserException e) 
		{
			// Parse errors are only printed, and entries read before the error stay in the map.
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}

}
