/*
 * Models one screen page that keeps two alternative panel trees, one for landscape and one for
 * portrait, both built from XML. The constructor needs a non-null engine, starts from an 800x480
 * size and the engine's scale factor, and then inherits stylesheet attributes. FromXML reads the
 * page's own attributes first and then walks the page's child tags. It creates each orientation
 * panel from the page size, with width and height swapped for portrait, and hands the panel to
 * Properties.ParseChildren. Driver notifications and value formatting are passed on to whichever
 * of the two panels exist. The page itself provides no view and no context.
 */
package com.brivelio.hai.uitoolkit.uicomponents.pages;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import com.brivelio.hai.uitoolkit.UIToolkit;
import com.brivelio.hai.uitoolkit.actions.HBehaviors;
import com.brivelio.hai.uitoolkit.api.Dependencies;
import com.brivelio.hai.uitoolkit.api.Driver;
import com.brivelio.hai.uitoolkit.properties.HColor;
import com.brivelio.hai.uitoolkit.properties.HFont;
import com.brivelio.hai.uitoolkit.properties.HImage;
import com.brivelio.hai.uitoolkit.properties.HSize;
import com.brivelio.hai.uitoolkit.styles.HStyleSheet;
import com.brivelio.hai.uitoolkit.uicomponents.EnuOrientationType;
import com.brivelio.hai.uitoolkit.uicomponents.HPanel;
import com.brivelio.hai.uitoolkit.uicomponents.ObjectCommand;
import com.brivelio.hai.uitoolkit.uicomponents.Properties;
import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseObject;
import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseParent;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HPage implements IBaseObject, IBaseParent
{
	/**
	 * Resolved by setDriverId through the engine; stays null if setDriverId is never called or if
	 * the engine is null at that time.
	 */
	protected Driver driver=null;
	protected String driverId;
	
	/**
	 * Both panels stay null until FromXML meets the matching tag, which is why every method that
	 * forwards to them checks for null first.
	 */
	private HPanel landscape;
	private HPanel portrait;
	

	private HSize _Size;
	
	private IBaseParent parent;
	private HStyleSheet styleSheet;
	private HBehaviors behaviors;
	
	private Dependencies dependency;
	@Override
	public View getView() {
		// The page has no view of its own and always returns null here.
		return null;
	}
	
	private UIToolkit engine;
	
	public void setHAIML(UIToolkit value)
	{
		engine=value;
	}
	
	@Override
	public UIToolkit getEngine() {
		return engine;
	}

	public void setBaseParent(IBaseParent value) {
		parent=value;
	}

	@Override
	public IBaseParent getBaseParent() {
		return parent;
	}
	
	@Override
	public void setStyleSheet(HStyleSheet value) {
		styleSheet=value;
	}

	@Override
	public HStyleSheet getStyleSheet() {
		return styleSheet;
	}
	
	@Override
	public void setBehaviors(HBehaviors value) {
		behaviors=value;
	}

	@Override
	public HBehaviors getBehaviors() {
		return behaviors;
	}

	private String _Name;
	private String _Id;
	@Override
	public String getName() {
		return _Name;
	}
	
	@Override
	public void setName(String value) {
		_Name=value;
	}

	@Override
	public String getGuid() {
		return _Id;
	}

	@Override
	public void setId(String value) {
		_Id=value;
	}

	/**
	 * Engine must be non-null because getScaleFactor is called on it. Stylesheet inheritance runs
	 * last, after the default size and scale are in place.
	 */
	public HPage(Context context,HStyleSheet ss,UIToolkit e)
	{ 
		this.styleSheet=ss;
		engine=e;
		// Default size used for the landscape panel and, swapped, for the portrait panel, unless
		// base attributes change it before the panels are built.
		_Size = new HSize(800,480);
		
		double scaleFactor=engine.getScaleFactor();
		setScaleFactor(scaleFactor);
		
		Properties.InheirtStyleSheetAttributes(styleSheet, this);
	}

	@Override
	public void AddView(View view,IBaseObject baseObj) {;
	}
		
	@Override
	public void setDriverId(String v) {
		driverId=v;
		
		// With no engine, the driver is not looked up and keeps its previous value.
		if (engine!=null)
			driver=engine.getDriver(driverId);
	}
	
	@Override
	public String getDriverId() {
		return driverId;
	}
	
	private Point _Position;
	@Override
	public Point getPosition() {
		return _Position;
	}
	@Override
	public void setPosition(Point value) {
		_Position=value;
	}
	
	@Override
	public HSize getSize() {
		return _Size;
	}
	
	@Override
	public void setSize(HSize value) {
		_Size=value;
	}
	
	/**
	 * Base size and base position return the same objects as getSize and getPosition; no separate
	 * unscaled copy is kept.
	 */
	@Override
	public HSize getBaseSize() {
		return _Size;
	}
	@Override
	public  Point getBasePosition() {
		return _Position;
	}
		
	//Background Color
	private HColor _BackgroundColor;  
	@Override
    public HColor getBackgroundColor() {
		return _BackgroundColor;
	}

	
	@Override
	public void setBackgroundColor(int color) {
		// Each call wraps the raw int in a new HColor, replacing the previous instance.
		_BackgroundColor=new HColor(color);
	}
	
	//Foreground Color
	private HColor _ForegroundColor;  
	@Override
    public HColor getForegroundColor() {
		return _ForegroundColor;
	}

	
	@Override
	public void setForegroundColor(int color) {
		_ForegroundColor=new HColor(color);
	}

	public HFont _Font;

	@Override
	public void setFont(HFont font) {
		_Font=font;
	}
	
	@Override
	public HFont getFont() {
		return _Font;
	}

	// Orientation
	private EnuOrientationType orientationType;

	public EnuOrientationType getOrientationType() {
		return orientationType;
	}

	public void setOrientationType(EnuOrientationType orientationType) {
		this.orientationType = orientationType;
	}
		
	private double scaleFactor=1;
	@Override
	public double getScaleFactor() {
		return scaleFactor;
	}
	
	@Override
	public void setScaleFactor(double s) {
		scaleFactor=s;
	}

	
	 public HPanel getLandscape() {
		return landscape;
	}

	 public HPanel getPortrait() {
		return portrait;
	}


	// Background Image
	private HImage _BackgroundImage;
	@Override
	public void setBackgroundImage(HImage i)
    {
		_BackgroundImage = i;
    }
  
	@Override
    public HImage getBackgroundImage()
    {
		return _BackgroundImage;
    }
    
	@Override
	public Dependencies getDependency() {
		return dependency;
	}

	@Override
	public void setDependency(Dependencies d) {
		dependency=d;
	}
	 
	@Override
	public void ObjectAdded() {
	
	}

	@Override
	public void objectRemoved() {
		
	}
    
	@Override
	public void ObjectCommand(ObjectCommand command) {
		
	}
	
	@Override
	public void DriverNotification(String _driverId,String objectId,String property,String value) {
		
		// Each notification reaches both orientations, so the panel that is not currently shown
		// stays up to date as well.
		if (landscape!=null)
			landscape.DriverNotification(_driverId,objectId,property, value);
		
		if (portrait!=null)
			portrait.DriverNotification(_driverId,objectId,property, value);
	}
	
	@Override
	public void formatValues(String property,String param) {

		if (landscape!=null)
			landscape.formatValues(property,param);
		
		if (portrait!=null)
			portrait.formatValues(property,param);
	}

	@Override
	public String RetrieveValue(String property) {
		// Returns an empty string for every property.
		String t="";
		
		return t;
	}

	/**
	 * Default is 3*60*1000 = 180000; the pagetimeout attribute in FromXML overrides it.
	 */
	private int pageTimeout=3*60*1000;

	public int getPageTimeout() {
		return pageTimeout;
	}

	public void setPageTimeout(int pageTimeout) {
		this.pageTimeout = pageTimeout;
	}
	
	private boolean allowBack=true;

	public boolean getAllowBack() {
		return allowBack;
	}

	public void setAllowBack(boolean allowBack) {
		this.allowBack = allowBack;
	}

	public void FromXML(XmlPullParser parser) {
		
		// Base attributes are parsed first; the loop below handles only the page-specific ones and
		// ignores any other names.
		Properties.ParseBaseAttributes(parser, this);
		
		int attCount=parser.getAttributeCount();
		int i=0;
		String attVal="";
		String Att="";

		for (i=0;i<attCount;i++){
			Att=parser.getAttributeName(i);
			attVal=parser.getAttributeValue(i);
			
			if (Att.equalsIgnoreCase("backgroundimage")) {
				// The attribute loop finishes before any child tag is read, so the image and size
				// are already set when the panels are built below.
				_BackgroundImage = engine.images.ImageById(attVal);
			}
			else if (Att.equalsIgnoreCase("pagetimeout")) {
				// A non-numeric value makes parseInt throw NumberFormatException, which the catch
				// blocks below do not handle.
				pageTimeout=Integer.parseInt(attVal);
			}
			else if (Att.equalsIgnoreCase("allowback")) {
				// Only "true", in any case, gives true; any other text gives false.
				allowBack = Boolean.parseBoolean(attVal);
			}
		}

		int event;
		try {
			// The parser starts on the page's own start tag, which matches neither the landscape
			// nor the portrait branch and is passed over.
			event = parser.getEventType();
			
		    while (event != XmlPullParser.END_DOCUMENT)
		    {
		     switch (event)
		     {
		      case XmlPullParser.START_TAG:
		    	  String name=parser.getName();
		      
		      	if (name!=null){

		      		if (name.equalsIgnoreCase("landscape"))
		      		{			      		
		      			landscape = new HPanel(engine.application.getContext(),this,engine);
		      			landscape.setBackgroundImage(_BackgroundImage);
		      			// The panel gets a copy of the size, so later changes to it do not alter
		      			// the page's size.
		      			landscape.setSize(_Size.clone());
		      			Properties.ParseChildren(parser,landscape,"landscape");
		      		}
		      		else if (name.equalsIgnoreCase("portrait"))
		      		{		
		      			portrait = new HPanel(engine.application.getContext(),this,engine);
		      			portrait.setBackgroundImage(_BackgroundImage);
		      			// Width and height, and their fill flags, trade places; with the default
		      			// 800x480 the portrait panel gets 480x800.
		      			portrait.setSize(new HSize(_Size.h,_Size.w,_Size.fillHeigth,_Size.fillWidth));
		      			Properties.ParseChildren(parser,portrait,"portrait");
		      		}
		      	}
		        break;
		      case XmlPullParser.END_TAG:
		    	  String localName=parser.getName();
		    	  // Returning on the closing page tag leaves the parser there, so the caller's own
		    	  // loop continues after this page; other end tags are skipped.
		    	  if (localName.equalsIgnoreCase("page")){
		    		  return;
		    	  }
					break;
		      }
		     event  = parser.next();
		     
		    }
		} catch (XmlPullParserException e) {
			// On a parse or I/O error the trace is printed and the page keeps whatever panels were
			// built so far.
			e.printStackTrace();
		} catch (IOException e) {	
			e.printStackTrace();
		}
	}

	@Override
	public HPage clone()
	{
		// getContext returns null, so the copy is constructed with a null context;
		// Properties.clone then copies the remaining state onto it.
		HPage p = new HPage(getContext(),styleSheet,engine);
	    
		Properties.clone(this,p);
		return p;
	}

	@Override
	public Context getContext() {
		// Always null, the same as getView.
		return null;
	}

}
