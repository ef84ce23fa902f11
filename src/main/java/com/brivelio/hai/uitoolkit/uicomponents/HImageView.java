/*
 * An image component for markup-built screens: an ImageView that stores its own position, size,
 * colors, font, driver and behaviors in the form the layout code reads back through IBaseObject.
 * FromXML resolves an image id through the engine's image store. ObjectAdded reloads that image
 * and shows its drawable, and objectRemoved releases it and clears the view, so the image is held
 * only while the object is in a layout. Touches only notify the engine; driver notifications,
 * commands and value formatting do nothing.
 */
package com.brivelio.hai.uitoolkit.uicomponents;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brivelio.hai.uitoolkit.UIToolkit;
import com.brivelio.hai.uitoolkit.actions.HBehaviors;
import com.brivelio.hai.uitoolkit.actions.IActionOwner;
import com.brivelio.hai.uitoolkit.api.Dependencies;
import com.brivelio.hai.uitoolkit.api.Driver;
import com.brivelio.hai.uitoolkit.api.NotificationList;
import com.brivelio.hai.uitoolkit.properties.HColor;
import com.brivelio.hai.uitoolkit.properties.HFont;
import com.brivelio.hai.uitoolkit.properties.HImage;
import com.brivelio.hai.uitoolkit.properties.HSize;
import com.brivelio.hai.uitoolkit.styles.HStyleSheet;
import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseObject;
import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseParent;

import org.xmlpull.v1.XmlPullParser;

public class HImageView extends ImageView implements IBaseObject, IActionOwner 
{
	/**
	 * Resolved from driverId by setDriverId; stays null when no engine is set.
	 */
	protected Driver driver = null;
	@Override
	public View getView()
	{
		return this;
	}
	
	
	private HColor _BackgroundColor;
    private HColor _ForegroundColor;
    public HFont _Font;
    /**
     * Multiplier applied by getPosition and getSize; the stored base position and size are never
     * changed by it.
     */
    private double scaleFactor = 1.0;
    private UIToolkit engine;
    private IBaseParent parent;
    private String _Name;
    private String _Id;
    private Point _Position;
    private HSize _Size;
    protected  String driverId;
    private Dependencies dependency;
    public UIToolkit getEngine()
	{
		return engine;
	}
    
    
    private HStyleSheet _StyleSheet;
    
    public void setBaseParent(IBaseParent value)
    {
    	parent = value;
    }
    public IBaseParent getBaseParent()
    {
    	return parent;
    }
    
    public void setStyleSheet(HStyleSheet value)
    {
    	_StyleSheet = value;
    }
    public HStyleSheet getStyleSheet()
    {
    	return _StyleSheet;
    }
    
    private HBehaviors behaviors;
    public void setBehaviors(HBehaviors value)
    {
    	behaviors = value;
    }
    public HBehaviors getBehaviors()
    {
    	return behaviors;
    }
    
    public String getName()
    {
        return _Name;
    }
    
    public void setName(String value)
    {
        _Name = value;
    }
    
    public String getGuid()
    {
        return _Id;
    }
    
    public void setId(String value)
    {
        _Id = value;
    }
    
	/**
	 * Starts at base position (50,50) and size 200x100, then copies base attributes from the
	 * parent, which may replace those defaults.
	 */
	public HImageView(Context context,IBaseParent parent, UIToolkit engine) 
	{
		super(context);
		
		this.engine = engine;
		this.parent = parent;
		
		_Position = new Point(50,50);
		_Size = new HSize(200,100);
		behaviors = new HBehaviors(this,engine);
		
		Properties.InheirtBaseAttributes(parent, this);
		
	    // Every touch is consumed by returning true. Only the press-down acts: it reports to the
	    // engine with false, where HLabel passes true.
	    View.OnTouchListener touchListener = new View.OnTouchListener()
	    {
	    	@Override
	    	public boolean onTouch(View view, MotionEvent ev) 
	    	{
			    if(ev.getAction() == MotionEvent.ACTION_DOWN)
			    {
			    	IBaseObject s = (IBaseObject)view; 
			    	if ((s).getEngine() != null)
			    		(s).getEngine().touchEvent(false);
			    }
	            return true;
	        }
	    };
	    setOnTouchListener(touchListener);
	    
	}
	
	public void setDriverId(String value)
	{
		driverId = value;
		if (engine != null)
        	this.driver = engine.getDriver(driverId);
	}
	
	public String getDriverId()
    {
        return driverId;
    }
  
    
    /**
     * Returns a scaled copy truncated to int: base (50,50) at scale 1.5 gives (75,75), and at
     * 0.333 gives (16,16).
     */
    public Point getPosition()
    {
    	Point p = new Point((int)(_Position.x * scaleFactor),(int)(_Position.y * scaleFactor));
    	return p;
    }
    
    public void setPosition(Point value)
    {
        _Position = value;
    }
    
    public HSize getSize()
    {
    	
    	
    	// The same truncation applies: 200x100 at scale 0.333 gives 66x33.
    	HSize p = new HSize((int)(_Size.w * scaleFactor),(int)(_Size.h * scaleFactor));
    	return p;
    }
    public void setSize(HSize value)
    {
        _Size = value;
    }
    
    public HSize getBaseSize()
    {
        return _Size;
    }
    public Point getBasePosition()
    {
        return _Position;
    }
    
    
    public HColor getBackgroundColor()
    {
        return _BackgroundColor;
    }
    
    /**
     * Unlike HLabel, this only records the color; it is not applied to the view here.
     */
    public void setBackgroundColor(int intColor)
    {
        _BackgroundColor = new HColor(intColor);
    }
    
    public HColor getForegroundColor()
    {
        return _ForegroundColor;
    }
    
    public void setForegroundColor(int intColor)
    {
        _ForegroundColor = new HColor(intColor);
    }
    
    
    
    
    public void setFont(HFont font)
    {
        _Font = font;
    }
    
    public HFont getFont()
    {
        return _Font;
    }
    
    
    public double getScaleFactor()
    {
    	return scaleFactor;
    }
    
    public void setScaleFactor(double scale)
    {
    	scaleFactor = scale; ;
    }
    
    public Dependencies getDependency()
    {
    	return dependency; 
    }
    
    public void setDependency(Dependencies d)
    {
    	dependency = d;
    }
    
    /**
     * Set by FromXML from the "image" attribute. When the markup names none it stays null, and
     * ObjectAdded then shows nothing.
     */
    public HImage Image;
    
    @Override
    public void ObjectAdded()
    {

        // The image is reloaded on every add because objectRemoved releases it.
        if(Image != null)
        {
            Image.ReloadImage();
            setImageDrawable(Image.getDrawable());
        }
    }
    
    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

    }
    
    @Override
    public void objectRemoved()
    {
       if(Image != null)
    	   Image.ReleaseImage();
       // Clearing the drawable stops the view from holding the released image.
       setImageDrawable(null);
    }
    
    public void ObjectCommand(ObjectCommand command)
    {
        ;
    }
    
    @Override
    public void DriverNotification(String driverId, String objectId,
    		String property, String value) 
    {

    	
    }
    
    public void formatValues(String param, String value)
    {
    	;
    }
    

    public String RetrieveValue(String param)
    {
    	return "";
    }
    
	public void DriverNotification(NotificationList notificationList) {
		
	}
	
	
    public void FromXML(XmlPullParser parser)
	{
    	Properties.ParseBaseAttributes(parser, this);
    	
    	// Scans every attribute after the base pass. A repeated "image" key lets the last one win,
    	// and the key match is case-sensitive, unlike HLabel.
    	int attrCount = parser.getAttributeCount();
        for (int i = 0; i < attrCount; i++) 
        {
	        String key = parser.getAttributeName(i);
	        String value = parser.getAttributeValue(i);
	        
	        if(key.equals("image"))
	        {
	        	Image = engine.images.ImageById(value);
	        }
        }
        
        // Actions are parsed into the behaviors object the constructor created.
        Properties.ParseActionList(parser,behaviors,"image");
        
	}
	public HImageView clone()
	{
		// The copy gets the same parent and engine, and Properties.clone then transfers state from
		// this object into it.
		HImageView hclone = new HImageView(this.getContext(),parent,engine);
		Properties.clone(this, hclone);
		
		return hclone;
	}
}
