/*
 * Implements a container panel that keeps its child components in a list and only places them into
 * the Android layout when ObjectAdded runs, giving each child its scaled position and size or
 * stretching it to fill the panel. Position and size are stored unscaled, and getPosition and
 * getSize multiply by the scale factor on every call. Driver notifications, value formatting and
 * removal are passed to every child, while ObjectAdded only lays out children whose dependency the
 * engine verifies. Touches go first to a fling detector that fires swipe behaviors; an unconsumed
 * press runs the OnPress behaviors and reports to the engine whether any behavior exists.
 */
package com.brivelio.hai.uitoolkit.uicomponents;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.brivelio.hai.uitoolkit.UIToolkit;
import com.brivelio.hai.uitoolkit.actions.EnuTriggerType;
import com.brivelio.hai.uitoolkit.actions.HBehaviors;
import com.brivelio.hai.uitoolkit.api.Dependencies;
import com.brivelio.hai.uitoolkit.api.Driver;
import com.brivelio.hai.uitoolkit.properties.HColor;
import com.brivelio.hai.uitoolkit.properties.HFont;
import com.brivelio.hai.uitoolkit.properties.HImage;
import com.brivelio.hai.uitoolkit.properties.HSize;
import com.brivelio.hai.uitoolkit.styles.HStyleSheet;
import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseObject;
import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseParent;

import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public class HPanel extends RelativeLayout implements IBaseObject, IBaseParent {
	private HSize _Size;

	// Gestures
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * Created only by the three-argument constructor, and the touch listener hands it each event
	 * before its own checks.
	 */
	GestureDetector gestureDetector;
	
	// Engine
	protected UIToolkit engine;

	//Dependencies
	private Dependencies dependency;
	
	private IBaseParent parent;

	// Behaviors
	protected HBehaviors behaviors;
	
	//Driver
	protected Driver driver = null;

	protected String driverId;
	

	@Override
	public View getView() {
		return this;
	}

	@Override
	public UIToolkit getEngine() {
		return this.engine;
	}
	
	public void setBaseParent(IBaseParent value) {
		parent = value;
	}

	@Override
	public IBaseParent getBaseParent() {
		return this.parent;
	}

	// Style Sheet
	private HStyleSheet _StyleSheet;

	@Override
	public void setStyleSheet(HStyleSheet value) {
		_StyleSheet = value;
	}
	
	@Override
	public HStyleSheet getStyleSheet() {
		return _StyleSheet;
	}
	
	@Override
	public void setBehaviors(HBehaviors value) {
		behaviors = value;
	}
	
	@Override
	public HBehaviors getBehaviors() {
		return behaviors;
	}
	
	// Properties

	// Name
	private String _Name;

	@Override
	public String getName() {
		return _Name;
	}

	@Override
	public void setName(String value) {
		_Name = value;
	}

	// ID
	private String _Id;

	@Override
	public String getGuid() {
		return _Id;
	}

	@Override
	public void setId(String value) {
		_Id = value;
	}

	/**
	 * Only the three-argument constructor sets engine, behaviors, position and touch handling, so
	 * panels built through these two constructors keep those fields null.
	 */
	public HPanel(Context context) {
		super(context);
	}

	public HPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HPanel(Context context, IBaseParent Parent, final UIToolkit e) {
		super(context);

		engine = e;
		parent = Parent;
		behaviors = new HBehaviors(this, engine);

		// Position starts at the origin so getPosition works before any setPosition call.
		_Position = new Point(0, 0);
		Properties.InheirtParentAttributes(Parent, this);

		// Gestures
		gestureDetector = new GestureDetector(new MyGestureDetector());

		OnTouchListener tl = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// The detector sees every event first; its fling handler always returns false and
				// SimpleOnGestureListener's defaults do not claim a down event, so a press still
				// reaches the ACTION_DOWN branch.
				if (gestureDetector.onTouchEvent(event))
					return true;
				else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					IBaseObject O = ((IBaseObject) v);
					behaviors.Run(EnuTriggerType.OnPress.toString());
					// Tells the engine whether this press had any behavior attached: true with one
					// or more behaviors, false with none. Either way the down is consumed, so
					// later move and up events keep arriving.
					if (behaviors.size() > 0) {
						if (O.getEngine() != null)
							O.getEngine().touchEvent(true);
					} else {
						if (O.getEngine() != null)
							O.getEngine().touchEvent(false);
					}
					return true;
				} else {
					return false;
				}
			}
		};

		this.setOnTouchListener(tl);
	}

	@Override
	public void setDriverId(String v) {
		driverId = v;
		// Without an engine only the id is stored and driver stays null.
		if (engine != null) {
			driver = engine.getDriver(driverId);
		}
	}

	@Override
	public String getDriverId() {
		return this.driverId;
	}

	@Override
	public Point getPosition() {
		// Scales the stored position and truncates toward zero: (7, 20) at scale 1.5 gives (10,
		// 30).
		return new Point((int) (1 * _Position.x * scaleFactor), (int) (1 * _Position.y * scaleFactor));
	}

	@Override
	public void setPosition(Point value) {
		_Position = value;
	}

	@Override
	public HSize getSize() {
		// Only dimensions without a fill flag are scaled: a 100x50 size at scale 1.5 with
		// fillHeigth set returns 150x50, and with neither flag 150x75. With both flags the stored
		// object itself is returned, not a copy. setSize must run first, or _Size is null.
		if(_Size.fillHeigth && _Size.fillWidth)
		{
			return _Size;
		}
		else if(_Size.fillHeigth)
		{
			return new HSize((int)(_Size.w * scaleFactor), _Size.h); 
		}
		else if(_Size.fillWidth)
		{
			return new HSize(_Size.w, (int)(_Size.h * scaleFactor)); 
		}
		else
		{
			return new HSize((int) (_Size.w * scaleFactor), (int) (_Size.h * scaleFactor));
		}
	}

	@Override
	public void setSize(HSize value) {
		_Size = value;
	}

	@Override
	public HSize getBaseSize() {
		// Unscaled size, including the fill flags that ObjectAdded reads.
		return _Size;
	}

	
	@Override
	public Point getBasePosition() {
		return _Position;
	}
	
	// Background Color
	private HColor _BackgroundColor = new HColor(0);
	
	@Override
	public HColor getBackgroundColor() {
		return _BackgroundColor;
	}
	@Override
	public void setBackgroundColor(int color) {
		// Applies the color to the view and also records it so getBackgroundColor reports it.
		super.setBackgroundColor(color);
		_BackgroundColor = new HColor(color);
	}

	//Foreground Color
	private HColor _ForegroundColor = new HColor(0);
	@Override
	public HColor getForegroundColor() {
		return _ForegroundColor;
	}
	@Override
	public void setForegroundColor(int color) {
		// Only recorded; nothing in this class applies it to the view.
		_ForegroundColor = new HColor(color);
	}
	
	// Font
	public HFont _Font;

	@Override
	public void setFont(HFont Font) {		
		_Font = Font;
	}
	@Override
	public HFont getFont() {
		return _Font;
	}

	// Scale Factor
	private double scaleFactor = 1.0;

	@Override
	public double getScaleFactor() {
		return this.scaleFactor;
	}

	@Override
	public void setScaleFactor(double s) {
		// Read on each getPosition and getSize call, so a change shows in the layout at the next
		// ObjectAdded.
		scaleFactor = s;
	}
	
	//Background Image
	protected HImage _BackgroundImage;
	
	@Override
	public void setBackgroundImage(HImage i) {
		_BackgroundImage = i;
	}
	@Override
	public HImage getBackgroundImage() {
		return _BackgroundImage;
	}
	
	// Position
	private Point _Position;

	@Override
	public Dependencies getDependency() {
		return dependency;
	}
	
	@Override
	public void setDependency(Dependencies d) {
		dependency = d;
	}
	
	// Objects
	public Vector<IBaseObject> objects = new Vector<IBaseObject>();

	@Override
	public void ObjectAdded() {
		// Reloads the background image on every add, pairing with the release in objectRemoved.
		if(_BackgroundImage != null)
		{
			_BackgroundImage.ReloadImage();
			this.setBackgroundDrawable(_BackgroundImage.getDrawable());
		}
		// Rebuilds the child views from scratch, so calling ObjectAdded again does not duplicate
		// them.
		removeAllViews();

		for (int i = 0; i < objects.size(); i++) {

			IBaseObject L = objects.get(i);

			// A child whose dependency check fails is skipped entirely and gets no view.
			if (engine.verifyDependency(L.getDriverId(), L.getDependency())) {
				// The child sets up its own contents before it is attached here.
				L.ObjectAdded();

				final HSize size = new HSize(0, 0);

				// A fill-flagged dimension takes this panel's scaled size, otherwise the child's
				// own scaled size: with this panel at 300x200, scale 1, and a 50x40 child with
				// fillWidth, the params become 300 wide and 40 high.
				if (L.getBaseSize().fillHeigth) {
					size.h = this.getSize().h;
				} else {
					size.h = L.getSize().h;
				}

				if (L.getBaseSize().fillWidth) {
					size.w = this.getSize().w;
				} else {
					size.w = L.getSize().w;
				}

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size.w, size.h);

				// A filled dimension pins the child to the panel edge; otherwise the child's
				// scaled position becomes the margin.
				if (L.getBaseSize().fillHeigth) {
					params.topMargin = 0;
				} else {
					params.topMargin = L.getPosition().y;
				}

				if (L.getBaseSize().fillWidth) {
					params.leftMargin = 0;
				} else {
					params.leftMargin = L.getPosition().x;
				}

				// Children are added in list order, so later entries are drawn above earlier ones.
				addView((View) L, params);
			}
		}
	}

	@Override
	public void objectRemoved() {
		// Releases the image loaded in ObjectAdded, then tells every child to release, including
		// children the dependency check skipped.
		if(_BackgroundImage != null)
		{
			_BackgroundImage.ReleaseImage();
		}
		// Release Objects
		for (int i = 0; i < objects.size(); i++) {
			IBaseObject O = objects.get(i);
			O.objectRemoved();
		}

		removeAllViews();
	}

	@Override
	public void ObjectCommand(final ObjectCommand C) {
	}

	@Override
	public void DriverNotification(String driverId, String objectId, String property, String value) {
		// Forwards to every child regardless of id; matching on driver, object and property is
		// left to each child.
		for (int i = 0; i < objects.size(); i++) {
			IBaseObject O = objects.get(i);
			O.DriverNotification(driverId, objectId, property, value);
		}
	}

	@Override
	public void formatValues(String param, String value) {
		// Substitutes into all children first, then into this panel's behaviors and, when present,
		// its dependency; behaviors must be non-null.
		for (int i = 0; i < objects.size(); i++) {
			IBaseObject O = objects.get(i);
			O.formatValues(param, value);
		}
		behaviors.formatValues(param, value);
		
		if(dependency != null)
		{
			dependency.formatValues(param, value);
		}
	}
	
	@Override
	public String RetrieveValue(String param) {
		return "";
	}

	public void FromXML(XmlPullParser P) {
		// ******* Parse attributes. ********//
		Properties.ParseBaseAttributes(P, this);

		// This loop handles only backgroundimage and ignores every other attribute.
		for (int i = 0, attrCount = P.getAttributeCount(); i < attrCount; i++) {
			// Get the name of the attribute.
			String attrName = P.getAttributeName(i);
			String attrValue = P.getAttributeValue(i);

			// Parse individual attributes.
			if (attrName.equalsIgnoreCase("backgroundimage")) {
				// The lookup uses engine, so this needs a panel from the three-argument
				// constructor.
				_BackgroundImage = engine.images.ImageById(attrValue);
			}
		}

		// ******* Parse child node elements. ********//
		Properties.ParseChildren(P, this, "panel");
	}

	public void resizeToScaleFactor(double sf) {
		
	}

	@Override
	public void AddView(View V, IBaseObject L) {
		// Only records the child and ignores V; the view is attached on the next ObjectAdded.
		objects.add(L);
	}
	
	@Override
	public HPanel clone() {
		// The copy shares parent and engine and gets behaviors rebound to itself, while the
		// background image reference is shared rather than copied.
		HPanel p = new HPanel(this.getContext(), this.parent, this.engine);
		
		Properties.clone(this, p);
		
		p.behaviors = this.behaviors.clone(p);
		p._BackgroundImage = this._BackgroundImage;
		
		for(int i=0; i < this.objects.size(); i++)
    	{
    		// Each child is cloned through its own clone and recorded on the copy without being
    		// attached.
    		IBaseObject o = this.objects.get(i).clone();
    		p.AddView((View)o, o);
    	}
	
		return p;
	}
	
	// ------------------------------------------------------------------------
	// Private Classes
	
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				// A vertical drift over 250 px rejects the fling; otherwise more than 120 px of
				// horizontal travel at over 200 px/s runs OnSwipeLeft or OnSwipeRight, so moving
				// from x 400 to 200 at -800 px/s is a left swipe. Any exception thrown here is
				// swallowed.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				else {
					if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						behaviors.Run(EnuTriggerType.OnSwipeLeft.toString());
					} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						behaviors.Run(EnuTriggerType.OnSwipeRight.toString());
					}
				}
			} catch (Exception e) {
			}

			// Always false, so the touch listener never treats a fling as consumed.
			return false;
		}
	}
}
