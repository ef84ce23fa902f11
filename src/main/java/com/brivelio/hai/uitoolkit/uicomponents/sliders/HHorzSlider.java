/*
 * Horizontal slider widget built on the Android SeekBar that is configured from XML, runs
 * behaviors when the user drags it and updates from driver notifications. FromXML reads the
 * slider's attributes and a list of HSliderState entries. displayState then applies one state's
 * knob image, colors and behaviors, and rebuilds the layered progress drawable and the thumb. User
 * input goes through the seek bar listener, which writes the current progress into the behaviors
 * as $value before running the OnChanged or OnRelease trigger. DriverNotification moves the
 * progress from outside and picks the matching state.
 */
package com.brivelio.hai.uitoolkit.uicomponents.sliders;

import android.content.Context;
import android.graphics.Bitmap;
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

public class HHorzSlider extends SeekBar implements IBaseObject, IActionOwner {
    private String _Name;
    private String _Id;
    private HStyleSheet _StyleSheet;
    private Point _Position;
    private HSize _Size;
    public HFont _Font;
    private HColor _BackgroundColor;
    private HColor _ForegroundColor;
    protected String objectId;
    protected String objectProperty;
    protected String driverId;
    protected UIToolkit engine;
    protected IBaseParent parent;
    protected HBehaviors behaviors;
    protected Driver driver = null;
    /**
     * Multiplier applied by getPosition and getSize; loadKnobImage sets it to 1.5 whenever it
     * loads a knob image.
     */
    private double scaleFactor = 1;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch.
     */
    private boolean IsDown = false;
    private HSliderState defaultState;
    private Vector<HSliderState> states;
    private Dependencies dependency;
    /**
     * ARGB colors for the progress fill and for the bar behind it; both stay 0 until a state
     * supplies them.
     */
    protected int fillColor = 0;
    protected int barColor = 0;
    /**
     * Progress captured on ACTION_DOWN and put back when a drag leaves the view.
     */
    private int originalProgress = 0;
    protected HImage _BackgroundImage;
    protected HImage _ProgressImage;
    protected HImage knobImage;
    protected String xmlTag = "horzslider";
    /**
     * When true, generateProgressDrawable and loadKnobImage leave the SeekBar's own look in place.
     */
    private boolean useOSDefaults = false;
    /**
     * View bounds in parent coordinates, captured on ACTION_DOWN.
     */
    protected Rect rect;
    @Override
    public View getView() { return this; }
    @Override
    public UIToolkit getEngine() { return engine; }
    public void setBaseParent(IBaseParent value) {parent = value;}
    public IBaseParent getBaseParent() {return parent;}
    public void setStyleSheet(HStyleSheet value) { _StyleSheet = value;}
    public HStyleSheet getStyleSheet() {return _StyleSheet;}
    public void setBehaviors(HBehaviors value) { behaviors = value;}
    public HBehaviors getBehaviors() {return behaviors;}
    public String getName() {return _Name;}
    public void setName(String value) { _Name = value;}
    public String getGuid() { return _Id;}
    public void setId(String value) { _Id = value;}


    public HHorzSlider(Context context) {
        super(context);
    }
    public HHorzSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public HHorzSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * Sets a default position of (50,50), a base size of 200x100 and a max of 100, then attaches
     * the seek bar listener and the touch listener. Only this constructor creates behaviors and
     * states; the other constructors leave them null.
     */
    public HHorzSlider(Context c, IBaseParent parentObj, UIToolkit engine) {
        super(c);
        this.engine = engine;
        parent = parentObj;
        _Position = new Point(50,50);
        _Size= new HSize(200,100);
        this.behaviors = new HBehaviors(this, engine);
        IsDown = false;
        states = new Vector<HSliderState>();
        setMax(100);
        Properties.InheirtBaseAttributes((IBaseParent)parent, this);
        OnSeekBarChangeListener listener = new OnSeekBarChangeListener(){
            // Only user-driven changes run behaviors; progress set through setProgress by
            // DriverNotification or displayState arrives with fromUser false and runs nothing.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    behaviors.formatValues("$value", String.valueOf(seekBar.getProgress()));
                    behaviors.Run(EnuTriggerType.OnChanged.toString());
                }
            }
            // Marks the slider as held and tells the engine that a touch began.
            public void onStartTrackingTouch(SeekBar seekBar) {
                IsDown = true;
                if (HHorzSlider.this.engine != null) HHorzSlider.this.engine.touchEvent(true);
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
                IsDown = false;
                // The final progress is written in again on release, so OnRelease sees the value
                // at lift even when no change fired.
                behaviors.formatValues("$value", String.valueOf(seekBar.getProgress()));
                behaviors.Run(EnuTriggerType.OnRelease.toString());
            }

        };
        this.setOnSeekBarChangeListener(listener);
        // Dragging outside the slider's bounds restores the progress it had on touch down
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret=false;
                // The bounds come from getLeft and getTop, which are in parent coordinates, so the
                // touch point is shifted by the same offsets before the test.
                if (event.getAction()==MotionEvent.ACTION_DOWN) {
                    rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    originalProgress = HHorzSlider.this.getProgress();
                }
                else if (event.getAction()==MotionEvent.ACTION_MOVE) {
                    // For a view with left 10 and width 200, the rect spans x 10 to 210; a move at
                    // event x -5 tests x 5, which lies outside, so the progress goes back.
                    if (!rect.contains(v.getLeft()+(int)event.getX(), v.getTop()+(int)event.getY())){
                        setProgress(originalProgress);
                        // Returning true consumes the move so the SeekBar does not process it;
                        // every other event returns false and reaches the SeekBar's own handling.
                        ret = true;
                    }
                }
                return ret;
            }
        });
    }

    public void setDriverId(String value) {
        driverId = value;
        // Without an engine the id is stored but driver keeps its previous value.
        if (engine != null ) {
            driver = engine.getDriver(driverId);
        }
    }

    public String getDriverId() {
        return driverId;
    }
    /**
     * Returns a scaled copy: with scaleFactor 1.5 the default position (50,50) reads as (75,75)
     * and the size 200x100 as 300x150, while the base getters return the stored objects unscaled.
     */
    public Point getPosition(){return new Point((int)(_Position.x * scaleFactor),(int)(_Position.y* scaleFactor));}
    public void setPosition(Point value) { _Position = value;}
    public HSize getSize() {return new HSize((int)(_Size.w* scaleFactor),(int)(_Size.h* scaleFactor));}
    public void setSize(HSize value) {_Size = value;}
    public HSize getBaseSize(){return _Size;}
    public Point getBasePosition() {return _Position;}
    public HColor getBackgroundColor() {return _BackgroundColor;}
    public void setBackgroundColor(int color) {_BackgroundColor = new HColor(color);}
    public HColor getForegroundColor() {return _ForegroundColor;}
    public void setForegroundColor(int color) {_ForegroundColor = new HColor(color);}
    public void setFont(HFont value){_Font = value;}
    public HFont getFont(){ return _Font;}
    public double getScaleFactor() {return scaleFactor;}
    public void setScaleFactor(double m) { scaleFactor = m;}
    public String getObjectId() {return objectId;}
    public void setObjectId(String value) {objectId = value; }
    public String getObjectProp() {return objectProperty;}
    public void setObjectProp(String value) { objectProperty = value;}
    /**
     * Only the key "value", in any case, gets an answer, which is the progress as a decimal
     * string; every other key gives an empty string.
     */
    public String RetrieveValue(String param) {
        String ret="";
        if (param.equalsIgnoreCase("value"))
            ret = String.valueOf(getProgress());
        return ret;
    }
    private Drawable mThumb;
    /**
     * Keeps a reference to the last thumb set, including the null set by objectRemoved.
     */
    @Override
    public void setThumb(Drawable arg0) {
        super.setThumb(arg0);
        mThumb = arg0;
    }

    public void ObjectAdded()
    {
        loadKnobImage();
    }
    /**
     * Releases all three images, then detaches the progress, thumb and background drawables from
     * the view.
     */
    public void objectRemoved()
    {
        if (_ProgressImage != null) _ProgressImage.ReleaseImage();
        if (knobImage != null) knobImage.ReleaseImage();
        if (_BackgroundImage != null) _BackgroundImage.ReleaseImage();
        setProgressDrawable(null);
        setThumb(null);
        setBackgroundDrawable(null);

    }
    public void ObjectCommand(ObjectCommand cmd)
    {

    }
    /**
     * Searches states in order and applies the first one whose equalsProperty accepts objid and
     * property, so an earlier state wins over later states with the same match. defaultState is
     * tried only when none match. The value is parsed as a float and rounded, so "42.6" sets
     * progress 43, and a non-numeric value throws NumberFormatException.
     */
    public void DriverNotification(String driverid, String objid, String property, String value)
    {
        for (int i=0; i < states.size(); i++) {
            HSliderState b = states.elementAt(i);
            if (b.equalsProperty(objid, property)) {
                setProgress(Math.round(Float.parseFloat(value)));
                displayState(b);
                return;
            }
        }

        if (defaultState != null && defaultState.equalsProperty(objid, property)) {
            setProgress(Math.round(Float.parseFloat(value)));
            displayState(defaultState);
        }
    }
    /**
     * Applies one state's look and behaviors while keeping the current progress.
     */
    private void displayState(HSliderState state) {
        int currentProgress = getProgress();
        //caching image logic
        if (knobImage != null)
            knobImage.ReleaseImage();

        knobImage = state.getKnobImage();
        if (knobImage != null)
            knobImage.ReloadImage();

        // Behaviors are replaced outright, so from now on the seek bar listener runs the shown
        // state's actions.
        behaviors = state.getBehaviors();

        // Colors are overwritten only when the state defines them; otherwise the colors of the
        // previously shown state carry over.
        if (state.getFillColor() != null)
            fillColor = state.getFillColor().color;

        if (state.getBarColor() != null)
            barColor = state.getBarColor().color;
        loadKnobImage();
        generateProgressDrawable();
        // Reapplies the progress read before the drawable swap, so the new layers show the same
        // position.
        this.setProgress(currentProgress);
        invalidate();
    }
    /**
     * Puts newValue in place of every occurrence of property in objectId, in every state, in the
     * default state and in the dependency; for example objectId "lamp$n" with property "$n" and
     * value "3" becomes "lamp3".
     */
    public void formatValues(String property, String newValue){
        String x = objectId.replace(property,newValue);
        objectId = x;
        for (int i=0; i < states.size(); i++) {
            states.get(i).formatPosition(property, newValue);
        }
        if (defaultState != null)
            defaultState.formatPosition(property,newValue);
        if (getDependency() != null)
            getDependency().formatValues(property,newValue);
    }
    /**
     * Reads attributes, then child elements until the first closing states tag or the slider's
     * own closing tag, then shows defaultState or else the first state.
     */
    public void FromXML(XmlPullParser xpp) {
        // Base attributes are parsed first; the loop below then handles the slider's own
        // attributes on the same start tag.
        Properties.ParseBaseAttributes(xpp, this);
        // Reset before any attribute is read, so only the useOSDefaults attribute skips building
        // the custom progress drawable and knob.
        useOSDefaults = false;

        try {
            int count = xpp.getAttributeCount();
            for (int i = 0; i < count; i++) {
                String key = xpp.getAttributeName(i);
                String value = xpp.getAttributeValue(i);
                if (key.equalsIgnoreCase("min")) {
                    // min is ignored
                } else if (key.equalsIgnoreCase("max")) {
                    // A max that is not an integer throws NumberFormatException, which neither
                    // catch below handles.
                    setMax(Integer.parseInt(value));
                }else if  (key.equalsIgnoreCase("objectid")) {
                    objectId = value;
                }else if (key.equalsIgnoreCase("objectproperty")) {
                    objectProperty = value;
                }else if  (key.equalsIgnoreCase("backgroundimage")) {
                    // Looks the image up through engine, so this needs the engine given to the
                    // three-argument constructor.
                    _BackgroundImage = engine.images.ImageById(value);
                }else if (key.equalsIgnoreCase("useOSDefaults")) {
                    // Only the presence of the attribute counts; its value is not read.
                    useOSDefaults = true;
                }
            }
            int eventType = xpp.getEventType();
            // Depth of the slider's own start tag; an end tag at this depth ends the loop.
            int startDepth = xpp.getDepth();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    String xmlTag = xpp.getName();
                    if (xmlTag != null) {
                        // A states wrapper start tag is skipped, so sliderstate and defaultstate
                        // are read whether or not they are wrapped.
                        if (!xmlTag.equalsIgnoreCase("states")) {
                            if (xmlTag.equalsIgnoreCase("sliderstate")) {
                                HSliderState state = new HSliderState(this, this.getEngine());
                                state.xmlTag = "sliderstate";
                                // xmlTag is set before FromXML because HSliderState passes it on
                                // when it reads its action list.
                                state.FromXML(xpp);
                                states.add(state);
                            } else if (xmlTag.equalsIgnoreCase("defaultstate")) {
                                HSliderState state = new HSliderState(this, this.getEngine());
                                state.xmlTag = "defaultstate";
                                state.FromXML(xpp);
                                // A later defaultstate replaces an earlier one, while sliderstate
                                // entries pile up in document order.
                                defaultState = state;
                            }
                        }
                    }
                } else if(eventType == XmlPullParser.END_TAG) {
                    String xmlTag = xpp.getName();
                    // The loop stops at the first states end tag, even when more children follow
                    // before the slider's own end tag.
                    if (xmlTag.equalsIgnoreCase("states") || xpp.getDepth() == startDepth)
                        break;
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            // Parser errors are printed and parsing stops, but the states read so far are still
            // displayed below.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (defaultState != null) {
            displayState(defaultState);
        }else if (states.size() > 0)
            displayState(states.elementAt(0));
    }
    /**
     * Builds a three-layer drawable: the barColor gradient as background, a gradient of fixed
     * partly transparent colors as secondary progress, and the fillColor gradient as progress. The
     * two upper layers are ClipDrawables clipped horizontally from the left, so the SeekBar's
     * level reveals them in proportion: progress 30 of max 100 shows the left 30% of the fill.
     */
    protected void generateProgressDrawable(){
        if (!useOSDefaults) {
            Drawable[] layers = new Drawable[3];
            int orientation = Gravity.LEFT;
            float a = 5;
            // Three-stop gradient from bottom to top with its center at 0.75 of the height and
            // 5-pixel rounded corners; all three layers use the same settings.
            GradientDrawable bgGradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Lighter(barColor), Darker(barColor), barColor});
            bgGradient.setCornerRadius(a);
            bgGradient.setGradientCenter(0f, 0.75f);
            layers[0] = bgGradient;


            GradientDrawable shadowGradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,new int[]{0x80FFD300,0x80FFB600,0xA0FFCB00});
            shadowGradient.setCornerRadius(a);
            shadowGradient.setGradientCenter(0f, 0.75f);
            ClipDrawable c4 = new ClipDrawable(shadowGradient,orientation, ClipDrawable.HORIZONTAL);
            layers[1] = c4;

            GradientDrawable fillGradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,new int[]{Lighter(fillColor), Darker(fillColor), fillColor});
            fillGradient.setCornerRadius(a);
            fillGradient.setGradientCenter(0f, 0.75f);
            ClipDrawable c5 = new ClipDrawable(fillGradient,orientation, ClipDrawable.HORIZONTAL);
            layers[2]=c5;

            LayerDrawable ld = new LayerDrawable(layers);
            // These ids let the SeekBar find which layer to drive as background, as secondary
            // progress and as progress.
            ld.setId(0, android.R.id.background);
            ld.setId(1, android.R.id.secondaryProgress);
            ld.setId(2, android.R.id.progress);
            this.setProgressDrawable(ld);
        }
    }

    /**
     * Reloads the knob image and scales its bitmap by 1.5 with filtering, so a 20x20 image becomes
     * a 30x30 thumb.
     */
    private void loadKnobImage(){
        if (!useOSDefaults) {
            if (knobImage != null) {
                knobImage.ReloadImage();
                // This sets scaleFactor for the whole widget, so later getPosition and getSize
                // calls return 1.5 times the base values.
                setScaleFactor(1.5);
                Matrix matrix = new Matrix();
                matrix.postScale((float) getScaleFactor(), (float) getScaleFactor());
                Bitmap up = Bitmap.createBitmap(knobImage.getBitmap(), 0, 0, knobImage.getWidth(), knobImage.getHeight(), matrix, true);
                BitmapDrawable d = new BitmapDrawable(up);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                setThumb(d);
                setThumbOffset(1);
            }
            // The thumb offset is set to 1 even when there is no knob image.
            setThumbOffset(1);
        }
    }
    /**
     * Moves the HSV value halfway toward 1, so value 0.4 becomes 0.7; hue and saturation are kept.
     */
    private int Darker(int c){
        float[] hsv = new float[3];
        Color.colorToHSV(c,hsv);
        hsv[2] = (1+hsv[2])*0.5f;
        int color = Color.HSVToColor(hsv);
        return color;
    }
    /**
     * Halves the HSV value, so 0.4 becomes 0.2; hue and saturation are kept.
     */
    private int Lighter(int c){
        float[] hsv = new float[3];
        Color.colorToHSV(c,hsv);
        hsv[2] = (hsv[2])*0.5f;
        int color = Color.HSVToColor(hsv);
        return color;
    }
    /**
     * Builds a new slider through the three-argument constructor, so its listeners, behaviors and
     * states exist. It then copies the base properties, the ids, clones of the states and the
     * dependency, and the colors, and it shares the same knobImage object. The copy displays only
     * defaultState; with no default it keeps the drawable built from the copied colors.
     */
    public HHorzSlider clone()
    {
        HHorzSlider current = this;
        HHorzSlider n = new HHorzSlider(getContext(), parent, engine);
        Properties.clone(current,n);
        n.useOSDefaults = useOSDefaults;
        // setDriverId looks the driver up again through the copy's engine.
        n.setDriverId(getDriverId());
        n.setObjectId(getObjectId());
        n.setObjectProp(getObjectProp());
        if (defaultState != null)
          n.defaultState =  defaultState.clone();
        for (int i=0; i < states.size(); i++)
            n.states.add(states.get(i).clone());

        n.barColor = barColor;
        n.fillColor = fillColor;
        n.knobImage = knobImage;
        if (getDependency() != null)
            n.setDependency(getDependency().clone());
        n.generateProgressDrawable();
        if (n.defaultState != null)
            n.displayState(n.defaultState);
        return n;
    }
    public Dependencies getDependency() {
        return dependency;
    }
    public void setDependency(Dependencies d) {
        dependency = d;
    }
}
