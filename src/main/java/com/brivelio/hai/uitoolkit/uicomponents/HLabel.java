/*
 * The base text component of the toolkit: a TextView that keeps its own geometry, colors, font,
 * style sheet, driver and behaviors for the layout code behind IBaseObject. Text is stored as a
 * key and displayed after the engine's getS lookup, so getText returns the key. FromXML reads
 * text, background image and alignment from the markup, then the action list. ObjectAdded loads
 * the background image and objectRemoved releases it. A press runs the OnPress behaviors and
 * notifies the engine; subclasses reuse the protected engine, driverId, behaviors and
 * _BackgroundImage fields.
 */
package com.brivelio.hai.uitoolkit.uicomponents;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brivelio.hai.uitoolkit.UIToolkit;
import com.brivelio.hai.uitoolkit.actions.EnuTriggerType;
import com.brivelio.hai.uitoolkit.actions.HBehaviors;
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

public class HLabel extends TextView implements IBaseObject
{
	@Override
	public View getView()
	{
		return this;
	}
	
	
	
	private HColor _BackgroundColor;
	/**
	 * Looked up in FromXML but set as the view background only in ObjectAdded.
	 */
	protected HImage _BackgroundImage;
    private HColor _ForegroundColor;
    public HFont _Font;
    /**
     * Multiplier used by getPosition and getSize; the stored base values stay unscaled.
     */
    private double scaleFactor = 1.0;
    protected UIToolkit engine;
    protected IBaseParent _Parent;
    private String _Name;
    private String _Id;
    private Point _Position;
	private HSize _Size;
	
    protected  String driverId;
    protected  Driver driver = null;
    protected Dependencies dependency;
    /**
     * Starts as "left" even though the constructor centers the text.
     */
    protected String alightment = "left";

    public UIToolkit getEngine()
	{
		return engine;
	}
    
    
    private HStyleSheet _StyleSheet;
    
    public void setBaseParent(IBaseParent value)
    {
    	_Parent = value;
    }
    public IBaseParent getBaseParent()
    {
    	return _Parent;
    }
    
    public void setStyleSheet(HStyleSheet value)
    {
    	_StyleSheet = value;
    }
    public HStyleSheet getStyleSheet()
    {
    	return _StyleSheet;
    }
    
    protected HBehaviors behaviors;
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
     * These two constructors leave engine, position, size and behaviors unset; only the
     * constructor that takes a parent initialises them.
     */
    public HLabel(Context context) {
        super(context);
    }

    public HLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    
    /**
     * The engine comes from the parent, so the parent must not be null. The defaults are position
     * (50,50), size 200x100, one line and centered text; inherited base attributes may override
     * them.
     */
    public HLabel(Context context, IBaseParent mainActivity) 
    {
        super(context);
        
        engine = mainActivity.getEngine();
        
        _Position = new Point(50,50);
        _Parent = mainActivity;
        _Size = new HSize(200,100);
        behaviors = new HBehaviors(this, engine);
        
        this.setMaxLines(1);
        this.setGravity(Gravity.CENTER);
        
        Properties.InheirtBaseAttributes(mainActivity, this);
        
        // Every event is consumed. Only ACTION_DOWN acts: it runs the OnPress behaviors, then
        // tells the engine a touch occurred, passing true. Up, move, scroll and cancel are
        // ignored.
        View.OnTouchListener touchListener = new View.OnTouchListener()
        {
        	@Override
        	public boolean onTouch(View view, MotionEvent ev) 
        	{
        		if(ev.getAction() == MotionEvent.ACTION_UP)
        		{
                    ; //do nothing
                }
        		else if(ev.getAction() == MotionEvent.ACTION_DOWN)
        		{
        			behaviors.Run(EnuTriggerType.OnPress.toString());
			    	if (engine != null)
			    		engine.touchEvent(true);
	            }
			    else if(ev.getAction() == MotionEvent.ACTION_MOVE)
			    {
			    	;
	            }
			    else if(ev.getAction() == MotionEvent.ACTION_SCROLL)
			    {
			    	;
	            }
			    else if(ev.getAction() == MotionEvent.ACTION_CANCEL)
			    {
			    	;
	            }
	            return true;
	        }
	    };
	    
	    this.setOnTouchListener(touchListener);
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
    
    
    public Point getPosition()
    {
    	// Returns a scaled copy truncated to int: base (50,50) at scale 0.5 gives (25,25).
    	// setPosition stores the unscaled value.
    	Point p = new Point((int)(_Position.x * scaleFactor),(int)(_Position.y * scaleFactor));
    	return p;
    }
    
    public void setPosition(Point value)
    {
        _Position = value;
    }
    
    public HSize getSize()
    {
    	// Base 200x100 at scale 0.75 gives 150x75. getBaseSize instead returns the stored,
    	// unscaled object itself.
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
    
    public void setBackgroundColor(int intColor)
    {
        // The color is applied to the view and also recorded as an HColor so getBackgroundColor
        // can report it.
        super.setBackgroundColor(intColor);
    	_BackgroundColor = new HColor(intColor);
    }
    
    public HColor getForegroundColor()
    {
        return _ForegroundColor;
    }
    
    public void setForegroundColor(int intColor)
    {
        super.setTextColor(intColor);
    	_ForegroundColor = new HColor(intColor);
    }
    
    private String _Text;
    /**
     * Returns the value last passed to setText; formatValues and clone both build on it.
     */
    public String getText()
    {
        return _Text;
    }
    public void setText(String text)
    {
        // The shown string is whatever the engine's lookup returns for the given text.
        String display = engine.getS(text);
    	super.setText(display);
        _Text = text;  //store the key that refers to this label not the actual text.
    }
    
    public void setFont(HFont font)
    {
        _Font = font;
        // A null font (a label without a font attribute, cloned) keeps the current typeface. The
        // size goes to TextView.setTextSize, which treats it as scaled pixels.
        if (font == null) return;
        this.setTypeface(_Font.typeface);
        this.setTextSize(_Font.size);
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
    	scaleFactor = scale;  
    }
    
    public Dependencies getDependency()
    {
    	return dependency;  
    }
    public void setDependency(Dependencies d)
    {
    	dependency = d;
    }
    
    public void setAlignment(String alignment)
    {
    	alightment = alignment;
    	// Matching ignores case. An unrecognised value leaves the gravity as it was but is still
    	// recorded in alightment.
    	if (alignment.equalsIgnoreCase("center"))
    		this.setGravity(Gravity.CENTER);
    	else if (alignment.equalsIgnoreCase("left"))
    		this.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    	else if (alignment.equalsIgnoreCase("right"))
    		this.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    }
    
    @Override
    public void ObjectAdded()
    {
    	// Reloading on each add pairs with the release in objectRemoved, so the image is held only
    	// while the label is in a layout.
    	if (_BackgroundImage != null)
    	{
	        _BackgroundImage.ReloadImage();
	        this.setBackgroundDrawable(_BackgroundImage.getDrawable());
    	}
    }
    
    @Override
    public void objectRemoved()
    {
        if (_BackgroundImage != null)
        	_BackgroundImage.ReleaseImage();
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
    
    /**
     * Substitutes into the stored key and shows the result through setText. For example, text
     * "Temp: %t" with param "%t" and value "72" becomes "Temp: 72", which is passed to getS and
     * stored. Because the stored text now holds the value, a later call with the same param finds
     * nothing to replace. The same pair is then passed on to the dependency, if there is one.
     */
    public void formatValues(String param, String value)
    {
    	String text = this.getText();
    	text = text.replace(param, value);
    	this.setText(text);
    	if (dependency != null)
    		dependency.formatValues(param, value);
    }
    

    public String RetrieveValue(String param)
    {
    	return "";
    }
	
        
    public void FromXML(XmlPullParser parser)
    {
    	Properties.ParseBaseAttributes(parser, this);
        
        // Attributes are applied in document order, so the text is looked up as soon as it is met,
        // before any later alignment attribute.
        int attrCount = parser.getAttributeCount();
        for (int i = 0; i < attrCount; i++) 
        {
	        String key = parser.getAttributeName(i);
	        String value = parser.getAttributeValue(i);

	        if(key.equalsIgnoreCase("text"))
	        {
	            setText(value);
	        }
	        else if(key.equalsIgnoreCase("backgroundimage"))
	        {
	        	_BackgroundImage = engine.images.ImageById(value);
	        }
	        else if (key.equalsIgnoreCase("alignment"))
	        {
	        	setAlignment(value);
	        }
        }
        
        // Actions are parsed into the behaviors object the constructor created.
        Properties.ParseActionList(parser,behaviors,"label");
    }
    
    public HLabel clone()
    {
    	// The copy is built through the parent constructor and Properties.clone transfers state.
    	// The text key is then set explicitly, so the copy performs its own lookup.
    	HLabel hclone = new HLabel(getContext(),_Parent);
    	
    	Properties.clone(this, hclone);
    	
    	hclone.setText(this.getText());
    	
    	return hclone;
    }
    
	public void DriverNotification(NotificationList notificationList)
    {
		;
	}
	
   
}
