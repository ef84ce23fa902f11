/*
 * Panel that takes part in the toolkit lifecycle and XML binding without showing any media. It
 * records visibility and a running flag on add and remove, reloading or releasing its background
 * image. FromXML reads the driver, object id, property and background image attributes after the
 * shared ones, and actions are parsed under the cameraview tag. Touches are handled like
 * HCameraView: a press reports to the engine and runs OnPress behaviors.
 */
package com.brivelio.hai.uitoolkit.uicomponents.cameraview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.brivelio.hai.uitoolkit.UIToolkit;
import com.brivelio.hai.uitoolkit.actions.EnuTriggerType;
import com.brivelio.hai.uitoolkit.actions.HBehaviors;
import com.brivelio.hai.uitoolkit.uicomponents.HPanel;
import com.brivelio.hai.uitoolkit.uicomponents.Properties;
import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseParent;

import org.xmlpull.v1.XmlPullParser;

public class HSIPView extends HPanel {

	/**
	 * Both flags are set only by ObjectAdded and objectRemoved.
	 */
	private boolean isVisible = false;
	private boolean isRunning = false;

	protected String _ObjectId;
	protected String _ObjectProperty;
	protected String _Driver;
	
	private SurfaceView remoteSurfaceView = null;
	
	public String getObjectId() { return _ObjectId; }

    public String getDriverProp() { return _ObjectProperty; }

    public String getDriver() { return _Driver; }

	
	public HSIPView(Context context, IBaseParent parent, UIToolkit engine) {
		super(context, parent, engine);
		
		// Only ACTION_DOWN acts; returning true consumes every event of the gesture.
		OnTouchListener otl = new OnTouchListener()
	    {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	if (event.getAction() == MotionEvent.ACTION_UP) {
                	
                }
                else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	if(HSIPView.this.engine != null) HSIPView.this.engine.touchEvent(true);
                	if(behaviors != null)  behaviors.Run(EnuTriggerType.OnPress.toString());
                	
                   
                }
                else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                	
                	
                }
                else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                	
                }
                else 
                {
                	
                }
                return true;
            }
	    };
	    
	    
	    this.setOnTouchListener(otl);
	    
	}

    @Override
    public void setBehaviors(HBehaviors value)
	{
	    behaviors = value;
	}
	/**
	 * Built during construction; setBehaviors swaps in another instance that later presses and
	 * FromXML then use.
	 */
	protected HBehaviors behaviors = new HBehaviors(this, engine);
	@Override public HBehaviors getBehaviors() {return behaviors;}
	
	@Override public void ObjectAdded()
	{
		isVisible = true;
		// The image is reloaded on each add and released on removal, so it holds memory only while
		// shown.
		if(_BackgroundImage != null) _BackgroundImage.ReloadImage();
		
		if(isRunning == false)
		{
			isRunning = true;
		}
	}
	
	@Override public void objectRemoved()
	{
		isVisible = false;
		isRunning = false;
		if(_BackgroundImage != null) _BackgroundImage.ReleaseImage();
	}
	
	public void FromXML(XmlPullParser P)
	{
		
		// Shared attributes first; the loop then matches binding names case-insensitively.
		Properties.ParseBaseAttributes(P, this);
		
		int cnt = P.getAttributeCount();
		for (int i=0; i < cnt ; i++ )
		{
			String anm = P.getAttributeName(i);
			String aval = P.getAttributeValue(i);
			if(anm.equalsIgnoreCase("driver"))
			{
				_Driver = aval;
			}else if(anm.equalsIgnoreCase("objectid"))
			{
				_ObjectId = aval;
			}else if(anm.equalsIgnoreCase("objectproperty"))
			{
				_ObjectProperty = aval;
			}else if(anm.equalsIgnoreCase("backgroundimage"))
			{
				// The id is resolved through the engine's image registry.
				_BackgroundImage = engine.images.ImageById(aval);
			}
		}
		
		Properties.ParseActionList(P, behaviors,"cameraview");
	}

	
	public void DriverNotification(String Driver, String ObjectId, String Property, String Value)
	{

		// A null _ObjectId never matches, while a null ObjectId argument throws.
		if(ObjectId.equalsIgnoreCase(_ObjectId))
		{
			if(Property.equalsIgnoreCase(_ObjectProperty))
			{
				
			}
		}

	}

}
