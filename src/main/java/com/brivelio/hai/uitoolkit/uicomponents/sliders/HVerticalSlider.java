/*
 * Turns a SeekBar into a vertical slider for a toolkit screen by swapping width and height in
 * measuring and sizing and drawing on a canvas rotated a quarter turn, so the bar fills from the
 * bottom up. Touch input is handled in onTouchEvent, which maps the vertical touch position to
 * progress and calls a stored change listener whose callbacks set "$value" and run the OnChanged
 * and OnRelease behaviors. Driver notifications pick a matching HSliderState, set the progress and
 * apply that state's knob image, colors and behaviors. FromXML reads the attributes and the
 * states, then shows the default state or the first state. The lastProgress field is shared by
 * touch handling and setProgressAndThumb, so the listener fires only when the value changes.
 */
package com.brivelio.hai.uitoolkit.uicomponents.sliders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.brivelio.hai.uitoolkit.UIToolkit;
import com.brivelio.hai.uitoolkit.actions.EnuTriggerType;
import com.brivelio.hai.uitoolkit.actions.HBehaviors;
import com.brivelio.hai.uitoolkit.actions.IActionOwner;
import com.brivelio.hai.uitoolkit.api.Dependencies;
import com.brivelio.hai.uitoolkit.api.Driver;
import com.brivelio.hai.uitoolkit.properties.HColor;
import com.brivelio.hai.uitoolkit.properties.HFont;
import com.brivelio.hai.uitoolkit.properties.HImage;
import com.brivelio.hai.uitoolkit.properties.HSize;
import com.brivelio.hai.uitoolkit.styles.HStyleSheet;
import com.brivelio.hai.uitoolkit.uicomponents.ObjectCommand;
import com.brivelio.hai.uitoolkit.uicomponents.Properties;
import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseObject;
import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseParent;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HVerticalSlider extends SeekBar implements IBaseObject, IActionOwner {

	private String _Id;
	private String _Name;
	private Point _Position;
	private HSize _Size;
	private HColor _BackgroundColor;
	private HColor _ForegroundColor;
	public HFont _Font;
    protected String driverId;
    protected Driver driver = null;
    private Dependencies dependency;
    /**
     * Multiplies the stored position and size in getPosition, getSize and loadKnobImage; the base
     * getters return the unscaled values.
     */
    private double scaleFactor = 1;
    private HStyleSheet _StyleSheet;

    public View getView() {
        return this;
    }

    public UIToolkit getEngine() {
        return engine;
    }

    public void setBaseParent(IBaseParent value) {
        parent = value;
    }

    public IBaseParent getBaseParent() {
        return parent;
    }

    public void setStyleSheet(HStyleSheet value) {
        _StyleSheet = value;
    }

    public HStyleSheet getStyleSheet() {
        return _StyleSheet;
    }

    public void setBehaviors(HBehaviors value) {
        behaviors = value;
    }

    public HBehaviors getBehaviors() {
        return behaviors;
    }

    public String getName() {
        return _Name;
    }

    public void setName(String value) {
        _Name = value;
    }

    public String getGuid() {
        return _Id;
    }

    public void setId(String value) {
        _Id = value;
    }
	
    protected UIToolkit engine;
	protected IBaseParent parent;
	protected HBehaviors behaviors;
	/**
	 * Set and cleared by the tracking callbacks but not read within this class.
	 */
	private boolean IsDown = false;
	
	protected int fillColor = 0;
	protected int barColor = 0;
	protected HImage knobImage;
	protected HImage _BackgroundImage;
    protected String objectId;
    protected String objectProperty;

    // bounds of the view captured when a touch starts
    protected Rect rect;
    /**
     * Progress at the last ACTION_DOWN, restored when a drag leaves the view sideways.
     */
    private int originalProgress = 0;
    protected String xmlTag = "slider";
    
	/**
	 * Tried in order by DriverNotification; the first one whose property matches wins, and
	 * defaultState is tried only after none match.
	 */
	private Vector<HSliderState> states;
	private HSliderState defaultState;
    public HVerticalSlider(Context context) {
        super(context);
    }

    public HVerticalSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HVerticalSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
	/**
	 * Sets defaults of position (50, 50), size 200x100 and maximum 100, then copies the base
	 * attributes from the parent before installing the listeners.
	 */
	public HVerticalSlider(Context context, IBaseParent p, UIToolkit e){
		super(context);
		this.engine = e;
        this.parent = p;
		this._Position = new Point(50, 50);
		this._Size = new HSize(200, 100);

		this.behaviors = new HBehaviors(this, e);
        this.IsDown = false;
		this.setMax(100);
        this.xmlTag = "verticalslider";
		this.states = new Vector<HSliderState>();

        Properties.InheirtBaseAttributes(this.parent, this);

        OnSeekBarChangeListener L = new OnSeekBarChangeListener()
        {
        	
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only touch-driven changes run OnChanged; setProgressAndThumb passes false, so
				// values pushed by a driver do not trigger behaviors.
				if (fromUser)
				{
					behaviors.formatValues("$value", String.valueOf(seekBar.getProgress()));
					behaviors.Run(EnuTriggerType.OnChanged.toString());
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				IsDown = true;
				if (engine != null)
					engine.touchEvent(true);
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				IsDown = false;
				behaviors.formatValues("$value", String.valueOf(seekBar.getProgress()));
				behaviors.Run(EnuTriggerType.OnRelease.toString());
			}
		};
        
		// Goes to the override below, which stores the listener in this class's field instead of
		// handing it to SeekBar.
		setOnSeekBarChangeListener(L);
        
		// limit dragging to the left or right. Otherwise, keep the value the same.
		this.setOnTouchListener(new View.OnTouchListener(){
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		    	// This listener runs before onTouchEvent, and returning true on a move consumes
		    	// it, so onTouchEvent does not recompute progress for that event.
		    	boolean ret = false;
		        if(event.getAction()==MotionEvent.ACTION_DOWN){
		            // remember the view bounds and the starting value
		            rect = new Rect(v.getLeft(),v.getTop(),v.getRight(),v.getBottom());
		            originalProgress = getProgress();
		        } 
		        else if(event.getAction()==MotionEvent.ACTION_MOVE){
		            // check if the user dragged outside the view area
		            if(!rect.contains(v.getLeft() + (int)event.getX(), v.getTop())
		            		 && !rect.contains(v.getLeft()+ (int)event.getX(),v.getTop())){
		            	  // Reached when the touch's x offset puts left + x outside [left, right)
		            	  // of the bounds taken at press; the vertical test uses the view's own
		            	  // top, which lies inside the rect whenever the height is above zero.
		            	  setProgressAndThumb(originalProgress);
		                  ret = true;
		            }
		        }
		        return ret;
		    }
		});	        
    }

	@Override
    public void setDriverId(String v) {
    	driverId = v;
        // With no engine the driver field is not updated, and only the id is stored.
        if (engine != null)
            driver = engine.getDriver(driverId);        
    }

    @Override
    public String getDriverId(){ return driverId; }

    @Override
	public Point getPosition() {
		// Scales and truncates, e.g. (50, 50) at scale 1.5 gives (75, 75) and at 1.33 gives (66,
		// 66).
		return new Point((int)(_Position.x * scaleFactor), (int)(_Position.y * scaleFactor));
	}

	@Override
	public void setPosition(Point value) {
        _Position = value;
	}

	@Override
	public HSize getSize() {
		return new HSize((int)(_Size.w * scaleFactor), (int)(_Size.h * scaleFactor));
	}

	@Override
	public void setSize(HSize value) {
		_Size = value;
	}

    @Override
    public HSize getBaseSize(){
        return _Size;
    }

    @Override
    public Point getBasePosition(){
        return _Position;
    }

    @Override
    public HColor getBackgroundColor() {
        return _BackgroundColor;
    }

    @Override
    public void setBackgroundColor(int color) {
        _BackgroundColor = new HColor(color);
    }

    @Override
    public HColor getForegroundColor() {
        return _ForegroundColor;
    }

    @Override
    public void setForegroundColor(int color) {
        _ForegroundColor = new HColor(color);
    }

    @Override
    public void setFont(HFont Font) {
        _Font = Font;
    }

    @Override
    public HFont getFont(){
        return _Font;
    }

    @Override
    public double getScaleFactor() {
        return scaleFactor;
    }

    @Override
    public void setScaleFactor(double s) {
        scaleFactor = s;
    }


    public String getObjectId() {
    
    	return objectId;
    }
   
    public void setObjectId(String v){
    	objectId = v;
    }
   
    public String getObjectProp() {
    	return objectProperty;
    }
    
    public void setObjectProp(String v) {
    	objectProperty = v;
    }

    @Override
    public Dependencies getDependency() {
    	return dependency;
    }

    @Override
    public void setDependency(Dependencies d) {
    	dependency = d;
    }
	
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes height as width so the rotated bar is laid out along the view's vertical length.
        super.onSizeChanged(h, w, oldh, oldw);
    }
    
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as a horizontal SeekBar with the specs exchanged, then swaps the result so the
        // reported width is the bar's thickness and the height is its length.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    /**
     * Called directly by onTouchEvent and setProgressAndThumb; only the constructor that takes a
     * parent and an engine sets it.
     */
    private OnSeekBarChangeListener onChangeListener;
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onChangeListener){
        this.onChangeListener = onChangeListener;
    }

    /**
     * Last progress reported to the listener, so repeated moves to the same value report nothing.
     */
    private int lastProgress = 0;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onChangeListener.onStartTrackingTouch(this);
                setPressed(true);
                setSelected(true);
                break;
            case MotionEvent.ACTION_MOVE:
                super.onTouchEvent(event);
                // Calculated progress
                int progress = getMax() - (int) (getMax() * event.getY() / getHeight());

                // Ensure progress stays within boundaries
                if (progress < 0) {
                    progress = 0;
                }
                if (progress > getMax()) {
                    progress = getMax();
                }
                // Draw progress
                setProgress(progress);

                // Only enact listener if the progress has actually changed
                if (progress != lastProgress) {
                    lastProgress = progress;
                    onChangeListener.onProgressChanged(this, progress, true);
                }
                // Re-runs the swapped size handling so the thumb is placed again for the new
                // value.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                setPressed(true);
                setSelected(true);
                break;
            case MotionEvent.ACTION_UP:
                onChangeListener.onStopTrackingTouch(this);
                setPressed(false);
                setSelected(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                super.onTouchEvent(event);
                setPressed(false);
                setSelected(false);
                break;
        }
        // Every action is reported as handled, including ones not matched by the switch.
        return true;
    }

    public synchronized void setProgressAndThumb(int progress) {
       // Going through 0 first makes the second call a change even when progress already equals
       // the current value, so the thumb is drawn again.
       setProgress(0);
       setProgress(progress);
       onSizeChanged(getWidth(), getHeight(), 0, 0);

       if (progress != lastProgress) {
           lastProgress = progress;
           onChangeListener.onProgressChanged(this, progress, false);
        }
    }
    
    public synchronized void setMaximum(int maximum) {
        setMax(maximum);
    }

    public synchronized int getMaximum() {
        return getMax();
    }

    @Override
    protected void onDraw(Canvas c) {
        // Drawing x is mapped to screen height minus x, so drawing x = 0 lands at the bottom and
        // the left-aligned fill grows upward.
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

	@Override
	public void formatValues(String param, String value) {
        // Replaces the placeholder in the object id, every state's position, the default state and
        // the dependency, in that order.
        objectId = objectId.replace(param, value);
        for (int i=0; i<states.size(); i++){
            states.get(i).formatPosition(param, value);
        }

        if (defaultState != null)
            defaultState.formatPosition(param, value);

        if (dependency != null)
            dependency.formatValues(param, value);
	}
    
	@Override
	public void DriverNotification(String driverId, String oid,	String property, String value){
        for (int i=0; i< states.size(); i++){
        	HSliderState s = states.elementAt(i);
        	if (s.equalsProperty(oid, property)){
        		// The value is parsed as a float and rounded, so "42.6" gives 43; text that is not
        		// a number throws NumberFormatException.
        		setProgressAndThumb(Math.round(Float.parseFloat(value)));
        		displayState(s);
        		return;
        	}
        }
        if (defaultState != null && defaultState.equalsProperty(oid, property)){
        	setProgressAndThumb(Math.round(Float.parseFloat(value)));
        	displayState(defaultState);
        }
	}
	
	private void displayState(HSliderState s){	
	    // Captured before the drawables are rebuilt and reapplied afterwards, so switching state
	    // keeps the slider's value.
	    int currentProgress = getProgress();

        if (knobImage != null)
            knobImage.ReleaseImage();
        knobImage = s.getKnobImage();
        if (knobImage != null)
        	knobImage.ReloadImage();

	    // The state's behaviors replace the slider's, so later OnChanged and OnRelease triggers
	    // run the state's actions.
	    behaviors = s.getBehaviors();
	    // A null color leaves the previous fill or bar color in place.
	    if (s.getFillColor() != null)
	    	fillColor = s.getFillColor().color;
	    
	    if (s.getBarColor() != null)
	    	barColor = s.getBarColor().color;

	    loadKnobImage();
	    generateProgressDrawable();
	    setProgressAndThumb(currentProgress);
	    invalidate();
	}
	@Override
	public void ObjectCommand(ObjectCommand C) {
		
	}
	
	protected void generateProgressDrawable(){	    
	    Drawable[] Layers = new Drawable[3];
	    
	    // LEFT gravity with horizontal clipping fills from drawing x = 0, which the rotation in
	    // onDraw puts at the bottom of the screen.
	    int gravity = Gravity.LEFT;
	    float radius = 5f;
	    int[] colors = {Lighter(barColor),  Darker(barColor), barColor} ;
	    GradientDrawable BG = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
	    BG.setCornerRadius(radius);
	    BG.setGradientCenter(0f, .75f);
    	Layers[0] = BG;
	    // The secondary progress layer uses fixed semi-transparent ARGB constants, not the state
	    // colors.
	    int[] skyColors = {0x80FFD300, 0x80FFB600, 0xA0FFCB00
	    };
	    GradientDrawable SC = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, skyColors);
	    SC.setCornerRadius(radius);
	    SC.setGradientCenter(0f, .75f);
	    ClipDrawable SCC = new ClipDrawable(SC, gravity, ClipDrawable.HORIZONTAL);
	    Layers[1] = SCC;
	    	    
	    int[] gcolors = {Lighter(fillColor), Darker(fillColor), fillColor} ;
	    GradientDrawable GD = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, gcolors);
	    GD.setCornerRadius(radius);
	    GD.setGradientCenter(0f, .75f);
	    ClipDrawable SCG=new ClipDrawable(GD,gravity,ClipDrawable.HORIZONTAL);
	    Layers[2] = SCG;
	    LayerDrawable LD = new LayerDrawable(Layers);
	    // SeekBar finds the layers by these ids; the progress layer's clip level follows the
	    // value.
	    LD.setId(0, android.R.id.background);
	    LD.setId(1, android.R.id.secondaryProgress);
	    LD.setId(2, android.R.id.progress);
	    setProgressDrawable(LD);
	}

    /**
     * Base attributes are read first. The loop then walks child tags until the closing "states"
     * tag or the slider's own closing tag. A parse error is printed and ends the walk, but a state is
     * still displayed.
     */
    public void FromXML(XmlPullParser P) {
    	Properties.ParseBaseAttributes(P, this);

        int attrCount = P.getAttributeCount();
        for (int i=0; i<attrCount; i++){
        	String attrName = P.getAttributeName(i);
        	String attrValue = P.getAttributeValue(i);
            if (attrName.equalsIgnoreCase("min")){
            	// the minimum is not supported and is ignored
            }
        	else if (attrName.equalsIgnoreCase("max"))
        		this.setMax(Integer.parseInt(attrValue));
        	else if (attrName.equalsIgnoreCase("objectid"))
        		objectId = attrValue;
        	else if (attrName.equalsIgnoreCase("objectproperty"))
        		objectProperty = attrValue;
        	else if (attrName.equalsIgnoreCase("backgroundimage"))
        		_BackgroundImage = engine.images.ImageById(attrValue);
        }

        try {
			int eventType = P.getEventType();
			int startDepth = P.getDepth();
			while (eventType != XmlPullParser.END_DOCUMENT){
				if(eventType == XmlPullParser.START_TAG){
	                String tagName = P.getName();
	                // The states wrapper tag is passed over so its children are reached on the
	                // following iterations.
	                if (tagName == null || tagName.equalsIgnoreCase("states")){				
	                } else if (tagName.equalsIgnoreCase("sliderstate")){
	                	HSliderState s = new HSliderState(this, getEngine());
	                    s.xmlTag = "sliderstate";
	                	s.FromXML(P);
	                	states.add(s);
	                }
	                else if (tagName.equalsIgnoreCase("defaultstate")){
	                	HSliderState s = new HSliderState(this, getEngine());
	                    s.xmlTag = "defaultstate";
	                	s.FromXML(P);
	                	// A later defaultstate tag replaces an earlier one, while sliderstate tags
	                	// accumulate.
	                	defaultState = s;
	                }
	            }else if (eventType == XmlPullParser.END_TAG){
	                if (P.getName().equalsIgnoreCase("states") || P.getDepth() == startDepth){
	                	break;
	                }
	            }
				eventType = P.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        // The default state is preferred; with neither a default state nor any states, nothing is
        // displayed and the drawables stay as they were.
        if (defaultState != null)
        	displayState(defaultState);
        else if (states.size() > 0)
        	displayState(states.elementAt(0));
    }
    
    @Override
	public void ObjectAdded() {
		// Builds the knob and the bar once the object is attached, then reapplies the current
		// value to place the thumb.
		loadKnobImage();
		generateProgressDrawable();
		setProgressAndThumb(getProgress());
	}
	    
	@Override
	public void objectRemoved() {
        if (knobImage != null)
            knobImage.ReleaseImage();

        if (_BackgroundImage != null)
            _BackgroundImage.ReleaseImage();

        setThumb(null);
        setBackgroundDrawable(null);
        setProgressDrawable(null);
	}
	
	@Override
	public String RetrieveValue(String param) {
		String ret = "";
		// Only "value", in any case, is answered; any other name gives an empty string.
		if (param.equalsIgnoreCase("value"))
			ret = String.valueOf(getProgress());
		return ret;
	}
	
	@Override
	public HVerticalSlider clone(){
        HVerticalSlider s = new HVerticalSlider(getContext(), parent, engine);
        Properties.clone(this, s);

        s.setDriverId(this.getDriverId());
        s.setObjectId(this.getObjectId());
        s.setObjectProp(this.getObjectProp());

        if (this.defaultState != null)
        	s.defaultState = this.defaultState.clone();
        for (int i=0; i<this.states.size(); i++){
           s.states.add(this.states.get(i).clone());
        }

        s.barColor = this.barColor;
        s.fillColor = this.fillColor;
        // The knob image object is shared with the source, not cloned, while states and the
        // dependency are cloned.
        s.knobImage = this.knobImage;
        
        if (this.dependency != null)
        	s.dependency = this.dependency.clone();
	    
	    s.generateProgressDrawable();
	    // With no default state the clone keeps the copied colors and knob image but does not show
	    // any of the cloned states.
	    if (s.defaultState != null)
	    	s.displayState(s.defaultState);
	    
        return s; 
	}
	
    private void loadKnobImage(){
    	if (knobImage != null){
	    	knobImage.ReloadImage();
            Matrix matrix = new Matrix();
            // Turned 90 degrees to undo the -90 canvas rotation, then scaled, e.g. a 20x40 image
            // at scale 1.5 becomes 60 wide and 30 tall.
            matrix.postRotate(90);
            matrix.postScale((float)getScaleFactor(), (float)getScaleFactor());
            Bitmap rotated = Bitmap.createBitmap(knobImage.getBitmap(), 0, 0, knobImage.getWidth(),
            		knobImage.getHeight(), matrix, true);    	
            BitmapDrawable BD2 = new BitmapDrawable(rotated);
	        BD2.setBounds(0,   0, BD2.getIntrinsicWidth() , BD2.getIntrinsicHeight());
	        setThumb(BD2);
            setThumbOffset(1);
    	}
    }
    
    private int Darker(int C){

        float[] hsv = new float[3];
        Color.colorToHSV(C, hsv);
        // Moves the HSV value halfway toward full brightness: 0.4 becomes 0.7 and 1.0 stays 1.0.
        hsv[2] = 0.5f * (1.0f + hsv[2]);
        int darker = Color.HSVToColor(hsv);  
        return darker;            
    }
    
    private int Lighter(int C){       
        float[] hsv = new float[3];
        Color.colorToHSV(C, hsv);
        // With the brightness halved, 0.4 becomes 0.2; in the gradients this color is first, so
        // BOTTOM_TOP puts it at the bottom.
        hsv[2] *= 0.5f; // halve the brightness
        int darker = Color.HSVToColor(hsv);  
        return darker;
    }    
}
