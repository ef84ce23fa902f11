/*
 * Holds a named style: background and foreground colors, a background image and key-click
 * settings. A new sheet starts with a black background, a white foreground and key click enabled.
 * FromXML fills the sheet from an XML stream: each start tag named "style" copies its recognized
 * attributes onto this object, and the sheet keeps them for later reads. Background images are
 * looked up through the engine's image registry, so a sheet built with a null engine cannot parse
 * a "backgroundimage" attribute.
 */
package com.brivelio.hai.uitoolkit.styles;

import android.graphics.Color;
import android.util.Xml;

import com.brivelio.hai.uitoolkit.UIToolkit;
import com.brivelio.hai.uitoolkit.properties.HColor;
import com.brivelio.hai.uitoolkit.properties.HImage;
import com.brivelio.hai.uitoolkit.uicomponents.Properties;
import com.brivelio.hai.uitoolkit.uicomponents.base.IToolkitStyle;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HStyleSheet implements IToolkitStyle
{
	
	protected UIToolkit engine;
	
	private String _Name;
    private String _Id;
    
	public UIToolkit getEngine(){ return engine;}
	public String getName(){ return _Name;}
    public void setName(String v){_Name = v;}
    
    public String getGuid(){return _Id;}
    public void setId(String v){_Id = v;}
    
    
    private HColor _BackgroundColor;
    @Override
    public HColor getBackgroundColor(){ return _BackgroundColor;}
    @Override
    public void setBackgroundColor(int color){  _BackgroundColor = new HColor(color);}
    
    private HColor _ForegroundColor;
    
    @Override
    public HColor getForegroundColor()
    {
    	return _ForegroundColor;
    }
    @Override
    public void setForegroundColor(int color){  _ForegroundColor = new HColor(color);}
    
    private HImage _BackgroundImage;
    @Override
    public void setBackgroundImage(HImage i){ 	_BackgroundImage = i; }
    @Override
    public HImage getBackgroundImage(){ 	return _BackgroundImage; }

    String keyClick;
    @Override
    public String getKeyClick()
    {
    	return keyClick;
    } 
    
    @Override
    public void setKeyClick(String s)
    {
    	keyClick = s;
    }
    
    boolean enableKeyClick;
    
    public boolean getEnableKeyClick()
    {
    	return enableKeyClick;
    } 
    
    public void setEnableKeyClick(boolean s)
    {
    	enableKeyClick = s;
    }
    
    
    /**
     * These defaults stay in place for any attribute the XML does not supply.
     */
    public HStyleSheet(UIToolkit e)
    {
    	super();
    	engine = e;

    	_BackgroundColor = new HColor(Color.BLACK);
    	_ForegroundColor = new HColor(Color.WHITE);
    	
    	enableKeyClick = true;
    }

	/**
	 * Each "style" element is applied in turn, so a later element overwrites values set by an
	 * earlier one, and unknown attributes are ignored. A parse or I/O error is printed and ends
	 * the loop, and the values already set are kept.
	 */
	public void FromXML(InputStream buffer)
	{
		XmlPullParser parser = Xml.newPullParser();
		try
		{
			// A null encoding lets the pull parser work out the stream's encoding itself.
			parser.setInput(buffer, null);
			try
			{
				int eventType = parser.getEventType();
			    while (eventType != XmlPullParser.END_DOCUMENT)
			    {
			    	switch(eventType)
					{
					case XmlPullParser.START_TAG:
						
						// Attribute names are matched ignoring case, so "BackgroundColor" and
						// "backgroundcolor" are treated alike.
						if (parser.getName().equalsIgnoreCase("style"))
						{
							
								int x = parser.getAttributeCount();
								int i;
								for(i =0; i< x ; i++)
								{
									String n = parser.getAttributeName(i);
									String v = parser.getAttributeValue(i);
									
									if (n.equalsIgnoreCase("name"))
									{
										this.setName(v);
									}
									else if (n.equalsIgnoreCase("guid"))
									{
											this.setId(v);
									}
									else if (n.equalsIgnoreCase("backgroundcolor"))
									{
											this.setBackgroundColor(Properties.ParseColor(v));
									}
									else if (n.equalsIgnoreCase("foregroundcolor"))
									{
											this.setForegroundColor(Properties.ParseColor(v));
									}
									else if(n.equalsIgnoreCase("backgroundimage"))
									{
										// This assigns the field directly, which has the same
										// effect as calling setBackgroundImage.
										this._BackgroundImage = engine.images.ImageById(v);
									}
								}
						
							}
						break;
					default:
						break;
					}
					// Advancing at the end of the switch means every event, not only start tags,
					// moves the parser forward, which stops the loop from spinning on one event.
					eventType = parser.next();
				}	
			}
		    catch (XmlPullParserException e)
	        {
		        e.printStackTrace();
	        }catch (IOException e) {e.printStackTrace();}
		}
		catch (XmlPullParserException e) {e.printStackTrace();}
	}
}
