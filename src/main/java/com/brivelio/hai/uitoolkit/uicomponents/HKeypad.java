/*
 * A panel that works as a phone-style keypad for a driver. As children are added, AddView
 * recognises buttons by name (one through nine, zero, asterik, pound) and registers itself as
 * their interaction handler; it also keeps an HStatusLabel named displaylabel. A press on one of
 * those buttons reaches UserPress, which sends the matching key character to the driver with this
 * keypad's id and keypadType. The driver answers through DriverNotification, which updates the
 * display label or runs the OnAuthenticated behaviors. FromXML must run before ObjectAdded, since
 * it sets the driver id and type that ObjectAdded reports.
 */
package com.brivelio.hai.uitoolkit.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brivelio.hai.uitoolkit.UIToolkit;
import com.brivelio.hai.uitoolkit.actions.EnuTriggerType;
import com.brivelio.hai.uitoolkit.interfaces.IUserInteractionHandler;
import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseObject;
import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseParent;

import org.xmlpull.v1.XmlPullParser;

public class HKeypad extends HPanel implements IUserInteractionHandler 
{
	
	/**
	 * Read from the "keypadType" attribute and passed unchanged to the driver on activation and on
	 * every key press; null if the markup omits it.
	 */
	private String keypadType;
	public String getKeypadType(){return keypadType;}
	

	public HKeypad(Context context) {
		super(context);
	}

	public HKeypad(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public HKeypad(Context context, IBaseParent mainActivity, UIToolkit engine) 
	{
		super(context,mainActivity,engine);
	}
	
	@Override
	public void ObjectAdded()
	{
		super.ObjectAdded();
		// Tells the driver this keypad is now active, after the panel's own add handling has run.
		engine.getDriver(driverId).keypadActive(getGuid(), keypadType);
	}
	
	@Override
    public void FromXML(XmlPullParser parser)
    {
    	Properties.ParseBaseAttributes(parser, this);

    	
        
        // Keys compare case-insensitively, and a repeated attribute overwrites the earlier value.
        int attrCount = parser.getAttributeCount();
        for (int i = 0; i < attrCount; i++) 
        {
        	String key = parser.getAttributeName(i);
	        String value = parser.getAttributeValue(i);
	        
	        if(key.equalsIgnoreCase("backgroundimage"))
	        {
	        	_BackgroundImage = engine.images.ImageById(value);
	        }
	        else if(key.equalsIgnoreCase("driver"))
	        {
	        	driverId = value;
	        }
	        
	        else if(key.equalsIgnoreCase("keypadType"))
	        {
	        	keypadType = value;
	        }
	       
          
        }
        
      
        Properties.ParseChildren(parser, this,"keypad");
    }
	
	/**
	 * These fields only hold the references set in AddView; UserPress decides by the object's
	 * name, not by these fields.
	 */
	private HButton buttonOne;
	private HButton buttonTwo;
	private HButton buttonThree;
	private HButton buttonFour;
	private HButton buttonFive;
	private HButton buttonSix;
	private HButton buttonSeven;
	private HButton buttonEight;
	private HButton buttonNine;
	private HButton buttonZero;
	private HButton buttonAsterik;
	private HButton buttonPound;
	/**
	 * Receives "displayLabel" notifications; stays null if no child has that name.
	 */
	private HStatusLabel displayLabel;
	
	
	@Override
	public void AddView(View view, IBaseObject obj)
	{
		// The parent panel adds the child first, then the name decides its role, ignoring case. A
		// child with any other name is added but not wired. A child named like a key that is not
		// an HButton makes the cast throw ClassCastException.
		super.AddView(view, obj);
		
		if (obj.getName().equalsIgnoreCase("one"))
		{
			buttonOne = (HButton)obj;
			buttonOne.setInteractionHandler(this);
		}
		else if (obj.getName().equalsIgnoreCase("two"))
		{
			buttonTwo = (HButton)obj;
			buttonTwo.setInteractionHandler(this);
		}
		else if (obj.getName().equalsIgnoreCase("three"))
		{
			buttonThree = (HButton)obj;
			buttonThree.setInteractionHandler(this);
		}
		else if (obj.getName().equalsIgnoreCase("four"))
		{
			buttonFour = (HButton)obj;
			buttonFour.setInteractionHandler(this);
		}
		else if (obj.getName().equalsIgnoreCase("five"))
		{
			buttonFive = (HButton)obj;
			buttonFive.setInteractionHandler(this);
		}
		else if (obj.getName().equalsIgnoreCase("six"))
		{
			buttonSix = (HButton)obj;
			buttonSix.setInteractionHandler(this);
		}
		else if (obj.getName().equalsIgnoreCase("seven"))
		{
			buttonSeven = (HButton)obj;
			buttonSeven.setInteractionHandler(this);
		}
		else if (obj.getName().equalsIgnoreCase("eight"))
		{
			buttonEight = (HButton)obj;
			buttonEight.setInteractionHandler(this);
		}
		else if (obj.getName().equalsIgnoreCase("nine"))
		{
			buttonNine = (HButton)obj;
			buttonNine.setInteractionHandler(this);
		}
		else if (obj.getName().equalsIgnoreCase("zero"))
		{
			buttonZero = (HButton)obj;
			buttonZero.setInteractionHandler(this);
		}
		else if (obj.getName().equalsIgnoreCase("asterik"))
		{
			buttonAsterik = (HButton)obj;
			buttonAsterik.setInteractionHandler(this);
		}
		else if (obj.getName().equalsIgnoreCase("pound"))
		{
			buttonPound = (HButton)obj;
			buttonPound.setInteractionHandler(this);
		}
		else if (obj.getName().equalsIgnoreCase("displaylabel"))
		{
			displayLabel = (HStatusLabel)obj;		
		}

	}
	
	/**
	 * Only OnPress triggers are forwarded. For example, a child named "Seven" sends "7", "asterik"
	 * sends "*" and "pound" sends "#"; other names are ignored.
	 */
	public void UserPress(IBaseObject obj, EnuTriggerType type)
    {
    	if (type == EnuTriggerType.OnPress)
        {
    		if ( obj.getName().equalsIgnoreCase("one"))
    		{
    			engine.getDriver(driverId).keypadKeyPress(this.getGuid(), keypadType, "1");
    		}
    		else if (obj.getName().equalsIgnoreCase("two"))
    		{
    			engine.getDriver(driverId).keypadKeyPress(this.getGuid(), keypadType, "2");
    		}
    		else if (obj.getName().equalsIgnoreCase("three"))
    		{
    			engine.getDriver(driverId).keypadKeyPress(this.getGuid(), keypadType, "3");
    		}
    		else if (obj.getName().equalsIgnoreCase("four"))
    		{
    			engine.getDriver(driverId).keypadKeyPress(this.getGuid(), keypadType, "4");
    		}
    		else if (obj.getName().equalsIgnoreCase("five"))
    		{
    			engine.getDriver(driverId).keypadKeyPress(this.getGuid(), keypadType, "5");
    		}
    		else if (obj.getName().equalsIgnoreCase("six"))
    		{
    			engine.getDriver(driverId).keypadKeyPress(this.getGuid(), keypadType, "6");
    		}
    		else if (obj.getName().equalsIgnoreCase("seven"))
    		{
    			engine.getDriver(driverId).keypadKeyPress(this.getGuid(), keypadType, "7");
    		}
    		else if (obj.getName().equalsIgnoreCase("eight"))
    		{
    			engine.getDriver(driverId).keypadKeyPress(this.getGuid(), keypadType, "8");
    		}
    		else if (obj.getName().equalsIgnoreCase("nine"))
    		{
    			engine.getDriver(driverId).keypadKeyPress(this.getGuid(), keypadType, "9");
    		}
    		else if (obj.getName().equalsIgnoreCase("zero"))
    		{
    			engine.getDriver(driverId).keypadKeyPress(this.getGuid(), keypadType, "0");
    		}
    		else if (obj.getName().equalsIgnoreCase("asterik"))
    		{
    			engine.getDriver(driverId).keypadKeyPress(this.getGuid(), keypadType, "*");
    		}
    		else if (obj.getName().equalsIgnoreCase("pound"))
    		{
    			engine.getDriver(driverId).keypadKeyPress(this.getGuid(), keypadType, "#");
    		}
        }
    }
	
	
	@Override
	public void DriverNotification(String downloadGuid, String objectId, String property, String value)
    {
        // A notification is handled only when both the driver id and the object id match this
        // keypad, ignoring case.
        if (downloadGuid.equalsIgnoreCase(driverId) && objectId.equalsIgnoreCase(this.getGuid()))
        {
        	// The value is tested before the property, so a value of "authenticated" runs the
        	// behaviors whatever the property name is.
        	if (value.equalsIgnoreCase("authenticated"))
        	{
        		onAuthenticated();
        	}
        	else if (property.equalsIgnoreCase("displayLabel"))
        	{
        		displayLabel.setText(value);
        	}
        }
    }
	
	/**
	 * Runs the actions registered under the OnAuthenticated trigger, looked up by the enum
	 * constant's name.
	 */
	public void onAuthenticated()
	{
		if (behaviors != null)
			behaviors.Run(EnuTriggerType.OnAuthenticated.toString());
	}

}
