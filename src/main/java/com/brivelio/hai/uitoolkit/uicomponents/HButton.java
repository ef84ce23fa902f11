/*
 * A toolkit button whose touch handling runs the attached behaviors and swaps between the pressed
 * and released images. Position and size are stored unscaled and multiplied by scaleFactor when
 * read. A text of "%date%" turns the button into a clock that refreshes once a second. ObjectAdded
 * reloads the images and starts that clock, and objectRemoved releases the images and stops it.
 * FromXML reads the base attributes, then the button's own attributes, then its action list. clone
 * copies the parsed state into a new button tied to the same parent and engine.
 */
package com.brivelio.hai.uitoolkit.uicomponents;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import com.brivelio.hai.uitoolkit.UIToolkit;
import com.brivelio.hai.uitoolkit.actions.EnuAnimationType;
import com.brivelio.hai.uitoolkit.actions.EnuTriggerType;
import com.brivelio.hai.uitoolkit.actions.HBehaviors;
import com.brivelio.hai.uitoolkit.actions.IActionOwner;
import com.brivelio.hai.uitoolkit.api.Dependencies;
import com.brivelio.hai.uitoolkit.api.Driver;
import com.brivelio.hai.uitoolkit.api.NotificationList;
import com.brivelio.hai.uitoolkit.interfaces.IUserInteractionHandler;
import com.brivelio.hai.uitoolkit.properties.HColor;
import com.brivelio.hai.uitoolkit.properties.HFont;
import com.brivelio.hai.uitoolkit.properties.HImage;
import com.brivelio.hai.uitoolkit.properties.HSize;
import com.brivelio.hai.uitoolkit.styles.HStyleSheet;
import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseObject;
import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseParent;

import org.xmlpull.v1.XmlPullParser;

public class HButton extends Button implements IBaseObject, IActionOwner
{
	protected Dependencies dependency;
	protected UIToolkit engine;
	/**
	 * Resolved from the engine in setDriverId.
	 */
	protected Driver driver = null;
	protected HImage releasedImage;
	protected HImage pressedImage;
	protected String driverId;
	
	/**
	 * Created only when the XML text is "%date%". While it is null, startTimer and stopTimer do
	 * nothing.
	 */
	private Handler datetimeTimer;
	private double scaleFactor = 1;
	private HStyleSheet _StyleSheet;
	private Point _Position;
	private HSize _Size;
	public HFont font;
	
	public View getView(){return this;}
	
	public UIToolkit getEngine(){return engine;}
	
	protected IBaseParent _Parent;
	public void setBaseParent(IBaseParent v){_Parent = v;}
	public IBaseParent getBaseParent(){return _Parent;}
	
	public void setStyleSheet( HStyleSheet v ){_StyleSheet = v;}
	public HStyleSheet getStyleSheet(){return _StyleSheet;}
    
    protected HBehaviors behaviors;
    public void setBehaviors(HBehaviors v){behaviors = v;}
    public HBehaviors getBehaviors(){return behaviors;}
    
    private String _Name;
    public String getName(){return _Name;}
    public void setName(String n){_Name = n;}
    
    private String _Id;
    public String getGuid(){return _Id;}
    public void setId(String n){_Id = n;}
    
	/**
	 * The driver is looked up only when an engine is present; otherwise the previously resolved
	 * driver is left in place.
	 */
	public void setDriverId(String v)
	{
		driverId = v;
		if (engine != null)
		{
			driver = engine.getDriver(driverId);
		}
	}
	public String getDriverId(){return driverId;}
	
	/**
	 * The cast truncates: with a scale of 1.5, a base x of 51 becomes 76.5, which gives 76.
	 */
	public Point getPosition()
	{	
		return new Point((int)(_Position.x*scaleFactor), (int)(_Position.y*scaleFactor));
	}

	public void setPosition(Point v){_Position = v;}
	
	public HSize getSize() 
	{	
		return new HSize((int)(_Size.w*scaleFactor),(int)( _Size.h*scaleFactor));
	}

	public void setSize(HSize v){ _Size = v;}
	
	/**
	 * These return the unscaled values that setPosition and setSize stored.
	 */
	public HSize getBaseSize(){return _Size;}
	public Point getBasePosition(){return _Position;}
	
	private HColor _BackgroundColor;
	@Override
	public HColor getBackgroundColor(){return _BackgroundColor;}
	/**
	 * Applies the color to the view and also records it so getBackgroundColor can return it.
	 */
	@Override
	public void setBackgroundColor(int color){ 
		super.setBackgroundColor(color); 
		_BackgroundColor = new HColor(color);
	}
	
	private HColor _ForegroundColor;
	@Override
	public HColor getForegroundColor(){ return _ForegroundColor; }
	@Override
	public void setForegroundColor(int color)
	{	
		_ForegroundColor = new HColor(color); 
		setTextColor(color);
	}

	/**
	 * A null font is stored, but the view keeps its current typeface and size.
	 */
	@Override
	public void setFont(HFont v)
	{
		font = v;
		if (v != null)
		{
			this.setTypeface(v.typeface);
			this.setTextSize(v.size);
		}
	}
	public HFont getFont(){return font;}
	
	public double getScaleFactor(){ return scaleFactor;}
	public void setScaleFactor(double v){	 scaleFactor = v;	}

	public Dependencies getDependency(){return dependency;}
	public void setDependency(Dependencies v){dependency = v;}
	
	/**
	 * This constructor and the next set no engine, behaviors, position or size. Call setPosition
	 * and setSize before getPosition or getSize, which dereference them.
	 */
	public HButton(Context context)
	{
		super(context);
	}
	public HButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	protected IUserInteractionHandler interactionHandler;
	/**
	 * Starts at (50,50) with size 200x100. Behaviors are created before the parent's attributes
	 * are inherited.
	 */
	public HButton(Context context, IBaseParent Parent, UIToolkit HAIML)
	{
		super(context);
		engine = HAIML;
		_Parent = Parent;
		_Position = new Point(50,50);
		_Size = new HSize(200,100);
		
		behaviors = new HBehaviors(this, engine);
		
		Properties.InheirtBaseAttributes(Parent, this);
		
		OnTouchListener  touchListener = new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v,MotionEvent me)
			{
				
			// On release, the released image comes back, the OnRelease behaviors run, and OnPress
			// fires only if the behaviors did not mark the touch as held.
			if (me.getAction()== MotionEvent.ACTION_UP)
			{
				isDown = false;
				if (releasedImage != null)
				{
					v.setBackgroundDrawable(releasedImage.getDrawable());
				}
				onUp();
				didHold = behaviors != null && behaviors.held;
				if (!didHold)
					OnPress();
			}
			else if (me.getAction()== MotionEvent.ACTION_DOWN)
			{
				if (pressedImage != null)
				{
					v.setBackgroundDrawable(pressedImage.getDrawable());
				}
				isDown = true;
				didHold = false;
				if (engine != null)
					engine.touchEvent(true);
				onDown();
			}
			else if (me.getAction() == MotionEvent.ACTION_MOVE)
			{
			}
			else if (me.getAction() == MotionEvent.ACTION_CANCEL)
			{	isDown = false; if (releasedImage != null){v.setBackgroundDrawable(releasedImage.getDrawable());} }
			else if (me.getAction() == MotionEvent.ACTION_OUTSIDE)
			{ 	isDown = false; 
				if (releasedImage != null){v.setBackgroundDrawable(releasedImage.getDrawable());} 
			}
				// Returning true consumes every event, so the Button's own touch and click
				// handling never runs.
				return true;
			}
		};
		
		this.setOnTouchListener(touchListener);
	}
	
	public void setInteractionHandler(IUserInteractionHandler h )
	{
		interactionHandler = h;
	}
	

	private void onHold()
	{
		if (behaviors != null)
		{
			behaviors.Run(EnuTriggerType.OnHold.toString());
		}
	}
	
	/**
	 * isDown follows the finger's state, and didHold records whether the last release counted as a
	 * hold.
	 */
	protected boolean isDown = false;
	boolean didHold = false;
	private void onDown()
	{
		if (behaviors != null)
			behaviors.Run(EnuTriggerType.OnDown.toString());
	}
	
	private void onUp()
	{
		if (behaviors != null)
			behaviors.Run(EnuTriggerType.OnRelease.toString());
	}
	
	
	long lastClickTime = 0;
	/**
	 * The interaction handler hears about the press before the OnPress behaviors run. The
	 * animation type those behaviors return picks the effect, and any other type plays none.
	 */
	private void OnPress()
	{
		if (interactionHandler != null)
		{
			interactionHandler.UserPress(this, EnuTriggerType.OnPress);
		}
		
		if (behaviors != null)
		{
			EnuAnimationType e = behaviors.Run(EnuTriggerType.OnPress.toString());
			switch(e)
			{
			case Rotate:
				rotate();
				break;
			case Translate:
				translate();
				break;
			case Scale:
				scale();
				break;
			default:
				break;
			}
		}
	}
	
	private void rotate()
	{
		// One full turn about the button's center over 1 second.
		RotateAnimation rotationanimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
		rotationanimation.setDuration(1000);
		this.startAnimation(rotationanimation);
	}

	private void scale()
	{
		// Grows from 20% to full size about the center over 1 second, and fill-after keeps the
		// final frame.
		ScaleAnimation scaleanimation = new ScaleAnimation((float) 0.2, 1, (float) 0.2, 1, this.getWidth()/2, this.getHeight()/2);
		scaleanimation.setDuration(1000);
		this.startAnimation(scaleanimation);
		scaleanimation.setFillAfter(true);
		
	}
	private void translate()
	{
	    // Slides 500 pixels to the right over 1 second, then returns to its place, since
	    // fill-after is not set.
	    Animation translateAnimation=new TranslateAnimation(0,500,0,0);
	    translateAnimation.setDuration(1000);
	    this.startAnimation(translateAnimation);
	}
	
	/**
	 * The first tick comes 1 second after the call.
	 */
	private void startTimer()
	{
		if( datetimeTimer != null )
			datetimeTimer.postDelayed( dateTimeTask, 1000);
	}
	
	private void stopTimer()
	{
		if( datetimeTimer != null )
			datetimeTimer.removeCallbacks( dateTimeTask);
	}
	
	/**
	 * Reschedules itself before handing the update to the UI thread, keeping a steady 1-second
	 * rhythm until stopTimer removes it.
	 */
	private Runnable dateTimeTask = new Runnable()
	{
		public void run()
		{
			datetimeTimer.postDelayed(dateTimeTask, 1000);
			engine.application.getActivity().runOnUiThread(new Runnable()
			{
				public void run()
				{
					updateDateTime();
				}
			});
		}
	};
	
	private void updateDateTime()
	{
		Time now = new Time();
		now.setToNow();
		// "%c" gives the locale's full date and time.
		String formattedDate = now.format("%c");
		this.setText(formattedDate);
	}
	
	@Override
	public void ObjectAdded()
	{
		// The images are reloaded before the released drawable is assigned, so the background uses
		// freshly loaded image data.
		if (releasedImage != null)
		{
			releasedImage.ReloadImage();
		}
		if (pressedImage != null)
		{
			pressedImage.ReloadImage();
		}
		
		if (releasedImage != null)
		{
			this.setBackgroundDrawable(releasedImage.getDrawable());
		}
		
		startTimer();
	}
	
	@Override
	public void objectRemoved()
	{
		if (releasedImage != null)
		{
			releasedImage.ReleaseImage();
		}
		if (pressedImage != null)
		{
			pressedImage.ReleaseImage();
		}
		
		// The background is cleared after the images are released.
		this.setBackgroundDrawable(null);
		
		stopTimer();
	}
	
	@Override
	public void ObjectCommand(ObjectCommand command)
	{}
	
	@Override
	public void DriverNotification(String DriverId, String ObjId, String Property, String Value){}
	
	
	/**
	 * Replaces every occurrence of Value in the visible text; for example, "Temp {v}" with Value
	 * "{v}" and Format "72" becomes "Temp 72". The same substitution then goes to the behaviors,
	 * which must be non-null, and to the dependency if there is one.
	 */
	@Override	
    public void formatValues(String Value, String Format)
    {
    	String origText = this.getText().toString();
    	origText = origText.replace(Value, Format);
        this.setText(origText);
        
        behaviors.formatValues(Value, Format);
        if (dependency != null)
		{
			dependency.formatValues(Value, Format);
		}
    }
	
	@Override
	public String RetrieveValue(String PropertyName)
	{
		return "";
	}
	
	@Override
	public HButton clone()
	{
		// The clone shares the image objects, gets its own behaviors bound to the new button and a
		// cloned dependency, but gets no date timer, so a clone of a clock button shows static
		// text.
		HButton result = new HButton(_Parent.getContext(), _Parent, engine);
		
		Properties.clone(this, result);
		result.releasedImage = releasedImage;
		result.pressedImage = pressedImage;
		
		String t = this.getText().toString(); 
		result.setText(t);
		result.setPadding(0,0,0,0);
		
		result.behaviors = behaviors.clone(result);

		if (dependency != null)
			result.dependency = dependency.clone();
		return result;
	}
	
	public void FromXML(XmlPullParser parser)
	{
		Properties.ParseBaseAttributes(parser, this);
		
		int x = parser.getAttributeCount();
		int i;
		for(i=0; i< x; i++)
		{
			String n = parser.getAttributeName(i);
			String v = parser.getAttributeValue(i);
			
			if (n.equalsIgnoreCase("text"))
			{
				// "%date%" is matched ignoring case. Any other value is passed through engine.getS
				// before it is shown.
				if (v.equalsIgnoreCase("%date%"))
				{
					datetimeTimer = new Handler();
					startTimer();	
				}
				else
				{
					String txt = engine.getS(v);
					this.setText(txt);
					this.setPadding(0,0,0,0);
				}
				
			}
			else if( n.equalsIgnoreCase("normalimage"))
			{
				releasedImage = engine.images.ImageById(v);
			}
			else if (n.equalsIgnoreCase("pressedimage"))
			{
				pressedImage = engine.images.ImageById(v);
			}	
			else if (n.equalsIgnoreCase("holdtime"))
			{

			}
			else if( n.equalsIgnoreCase("repeattime"))
			{
			}

		}
		// Actions are parsed last, under the "button" element name, after the behaviors object
		// already exists.
		Properties.ParseActionList(parser, behaviors, "button");
	}
	
	public void DriverNotification(NotificationList list){}
}
