/*
 * Panel that shows one camera feed, picking among four ICameraView implementations by the type
 * held in its Camera settings. FromXML fills those settings and the driver binding;
 * DriverNotification updates them from a pipe-delimited value and relaunches when the address
 * changes while the panel is visible. ObjectAdded launches the feed when it is not running and
 * objectRemoved stops it; launchCamera swaps the single attached child view. The flags isVisible
 * and isRunning decide whether a launch or relaunch happens, and presses go to the engine and to
 * OnPress behaviors.
 */
package com.brivelio.hai.uitoolkit.uicomponents.cameraview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.brivelio.hai.uitoolkit.UIToolkit;
import com.brivelio.hai.uitoolkit.actions.EnuTriggerType;
import com.brivelio.hai.uitoolkit.actions.HBehaviors;
import com.brivelio.hai.uitoolkit.uicomponents.HPanel;
import com.brivelio.hai.uitoolkit.uicomponents.Properties;
import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseParent;

import org.xmlpull.v1.XmlPullParser;

public class HCameraView extends HPanel {

	/**
	 * The child currently attached, or null when the type is not handled or after removal.
	 */
	private ICameraView cameraView;
	/**
	 * Set only by ObjectAdded and objectRemoved; gates relaunches from driver notifications.
	 */
	private boolean isVisible = false;
	/**
	 * True only after launchCamera reached start with a non-empty address.
	 */
	private boolean isRunning = false;

	protected String _ObjectId;
	protected String _ObjectProperty;
	protected String _Driver;
	
	/**
	 * One instance of each view is built up front and reused across launches, so a view keeps
	 * settings such as its delay between them.
	 */
	JpegView jpegView = null;
	MjpegView mjpegView = null;
	RTSPView rtspView = null;
	EmbeddedJpegView embeddedView = null;
	private Camera camera = new Camera();
	
	
	public String getObjectId() { return _ObjectId; }

    public String getDriverProp() { return _ObjectProperty; }

    public String getDriver() { return _Driver; }

	
	public HCameraView(Context context, IBaseParent parent, UIToolkit engine) {
		super(context, parent, engine);
	
		jpegView = new JpegView(this.getContext());
		mjpegView = new MjpegView(this.getContext());
		rtspView = new RTSPView(this.getContext());
		embeddedView = new EmbeddedJpegView(this.getContext());
		
		
		
		// Only ACTION_DOWN acts: it reports the touch to the engine and runs OnPress behaviors;
		// returning true for every action consumes the whole gesture.
		OnTouchListener otl = new OnTouchListener()
	    {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	if (event.getAction() == MotionEvent.ACTION_UP) {
                	
                }
                else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	if(HCameraView.this.engine != null) HCameraView.this.engine.touchEvent(true);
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
	 * Built during construction; setBehaviors replaces it, and the touch listener and FromXML use
	 * whatever object the field holds when they run.
	 */
	protected HBehaviors behaviors = new HBehaviors(this, engine);
	@Override public HBehaviors getBehaviors() {return behaviors;}
	
	private void launchCamera()
	{
		// Clearing first keeps at most one camera view attached to this panel.
		this.removeAllViews();
		
		if(cameraView != null)
		{
			// Stop the old view before choosing; it may be the same instance picked again below.
			cameraView.stop();
		}
		if(camera.type == EnuCameraViewType.JPEG)
		{
			cameraView = jpegView;
		}else if(camera.type == EnuCameraViewType.MJPEG)
		{
			cameraView = mjpegView;
		}else if(camera.type == EnuCameraViewType.RTSP)
		{
			cameraView = rtspView;
		}else if(camera.type == EnuCameraViewType.Embedded_JPEG)
		{
			cameraView = embeddedView;
		}else{
			// Invalid or null type: nothing is attached and nothing starts.
			cameraView = null;
		}
		
		if(cameraView != null)
		{
		    RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(this.getSize().w,this.getSize().h);
		    cameraView.setSize(this.getSize());
			this.addView((View)cameraView, l);
			
			if(_BackgroundImage != null) cameraView.setConnectingImage(_BackgroundImage.getDrawable());
			
			// Without an address the view stays attached but idle and isRunning stays false, so
			// the next ObjectAdded tries again.
			if(camera.networkAddress == null || camera.networkAddress.isEmpty())
			{
				return;
			}
			isRunning = true;
			cameraView.setPassword(camera.password);
			cameraView.setUser(camera.username);
			cameraView.setURL(camera.networkAddress);
			// Doorstation cameras get a 1000 ms delay and other JPEG cameras 150 ms; other views
			// keep whatever delay they already have.
			if(camera.isBrivelioDoorstation)
			{
				cameraView.setDelay(1000);
			}else if(cameraView == jpegView)
			{
				cameraView.setDelay(150);
			}
			cameraView.start();
		}
	}
	
	@Override public void ObjectAdded()
	{
		isVisible = true;
		if(_BackgroundImage != null) _BackgroundImage.ReloadImage();
		
		// Skipping when running avoids restarting a live feed on a repeated add.
		if(isRunning == false)
		{
			launchCamera();
		}
	}
	
	@Override public void objectRemoved()
	{
		isVisible = false;
		// isRunning is cleared only when a view existed; nulling cameraView keeps launchCamera
		// from stopping it again.
		if(cameraView != null)
		{
			isRunning = false;
			cameraView.stop();
			cameraView = null;
		}
		if(_BackgroundImage != null) _BackgroundImage.ReleaseImage();
	}
	
	public void FromXML(XmlPullParser P)
	{
		
		// Shared attributes are read first; the loop then picks out camera-specific ones, matching
		// names case-insensitively.
		Properties.ParseBaseAttributes(P, this);
		
		int cnt = P.getAttributeCount();
		for (int i=0; i < cnt ; i++ )
		{
			String anm = P.getAttributeName(i);
			String aval = P.getAttributeValue(i);
			if(anm.equalsIgnoreCase("url"))
			{
				camera.networkAddress = aval;
			}else 
			if(anm.equalsIgnoreCase("cameratype"))
			{
				// A non-numeric value throws NumberFormatException out of FromXML.
				camera.type = EnuCameraViewType.lookup(Integer.parseInt(aval));
			}else 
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
				_BackgroundImage = engine.images.ImageById(aval);
			}
		}
		
		// Actions are parsed under the cameraview tag name.
		Properties.ParseActionList(P, behaviors,"cameraview");
	}

	/**
	 * Camera can have several different configurations so we will send a | delimited string and parse it up
	 * cameraurl|type|user|password|isBrivelioDoorstation(true|false)
	 * 
	 */
	public void DriverNotification(String Driver, String ObjectId, String Property, String Value)
	{

		// A null _ObjectId never matches, so an unbound panel ignores every notification; a null
		// ObjectId argument throws.
		if(ObjectId.equalsIgnoreCase(_ObjectId))
		{
			if(Property.equalsIgnoreCase(_ObjectProperty))
			{
				boolean c = false;
				// The pattern is a literal pipe; for example "addr|2|u|p|false" sets address addr,
				// type JPEG, user u, password p and doorstation false.
				String[] parameters = Value.split("[|]");
				// Only a new address marks a change; a new type, user, password or doorstation
				// flag is stored but used at the next launch.
				if(parameters.length > 0 && parameters[0].equalsIgnoreCase(camera.networkAddress) == false)
				{
					camera.networkAddress = parameters[0];
					c = true;
				}
				if(parameters.length > 1)
				{
					camera.type = EnuCameraViewType.lookup(Integer.parseInt(parameters[1]));
				}
				if(parameters.length > 2)
				{
					camera.username = parameters[2];
				}
				if(parameters.length > 3)
				{
					camera.password = parameters[3];
				}
				if(parameters.length > 4)
				{
					// Any field containing the substring "true" counts, and the match is
					// case-sensitive.
					if(parameters[4].contains("true"))
					{
						camera.isBrivelioDoorstation = true;
					}else
					{
						camera.isBrivelioDoorstation = false;
					}
				}
				// Hidden panels only store the settings; ObjectAdded launches with them later.
				if(isVisible && c == true)
				{
					launchCamera();
				}
			}
		}

	}
}
