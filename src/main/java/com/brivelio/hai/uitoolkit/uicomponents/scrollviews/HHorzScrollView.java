/*
 * A horizontally scrolling container that lays child objects side by side inside one inner
 * RelativeLayout. Children are only recorded while parsing and are placed on screen when
 * ObjectAdded runs, which clears the layout and re-adds each child whose dependency check passes
 * at a running x offset. Position and size reported to others are multiplied by scaleFactor, and
 * driver notifications and value formatting are passed down to children. When the autoAlign
 * attribute is set, a touch listener snaps scrolling to page or child boundaries on fling or
 * release.
 */
package com.brivelio.hai.uitoolkit.uicomponents.scrollviews;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.brivelio.hai.uitoolkit.UIToolkit;
import com.brivelio.hai.uitoolkit.actions.HBehaviors;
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

import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

/**
 * Holds every child in the single RelativeLayout _Layout, because a HorizontalScrollView takes one
 * direct child.
 */
public class HHorzScrollView extends HorizontalScrollView implements IBaseObject , IBaseParent 
{
	private IBaseParent _Parent;
	private GestureDetector mGestureDetector;
	private HStyleSheet _StyleSheet;
	private HBehaviors behaviors;
	private String _Id;
	private String _Name;
	private Point _Position;
	private HSize _Size;
	private HColor _BackgroundColor;
	private HColor _ForegroundColor;
	/**
	 * Assigned only through setFont.
	 */
	public HFont _Font;
	private Dependencies dependency;
	public View getView() {
		return this;
	}
	public UIToolkit getEngine()
	{
		return engine;
	}


	public void setBaseParent(IBaseParent value)
	{
		_Parent=value;
	}
	public IBaseParent getBaseParent()
	{
		return _Parent;
	}
	public void setStyleSheet(HStyleSheet value) { _StyleSheet=value;}
	public HStyleSheet getStyleSheet(){ return _StyleSheet;}
	public void setBehaviors(HBehaviors value) { behaviors=value;}
	public HBehaviors getBehaviors(){ return behaviors;}
	protected Driver driver = null;
	protected String driverId;

	public String getName()
	{
		return _Name;
	}

	public void setName(String value)
	{
		_Name =value;
	}
	public String getGuid()
	{
		return _Id;
	}
	public void setId(String value)
	{
		_Id=value;
	}

	protected UIToolkit engine;
	
	/**
	 * Starts at 1, so getPosition and getSize return the base values until setScaleFactor is
	 * called.
	 */
	private double scaleFactor = 1;
	
	/**
	 * The one- and two-argument constructors create no inner layout and set no engine; only the
	 * three-argument constructor does.
	 */
	public HHorzScrollView(Context context) {
		super(context);
	}
	
	public HHorzScrollView(Context context, AttributeSet attrs)
	{
		super(context,attrs);
	}
	
	protected RelativeLayout _Layout;
	
	public HHorzScrollView(Context context, IBaseParent Parent, UIToolkit e) {
		super(context);

		_Parent=Parent;
		
		engine = e;
		// The inner layout fills the scroll view and receives every placed child.
		_Layout = new RelativeLayout(getContext());
		
		_Layout.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		// Fading edges, overscroll glow and both scrollbars are turned off, so only the content is
		// drawn.
		this.setVerticalFadingEdgeEnabled(false);
		this.setHorizontalFadingEdgeEnabled(false);
		this.setOverScrollMode(View.OVER_SCROLL_NEVER);
		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);
		this.addView(_Layout);
		
		
		Properties.InheirtBaseAttributes(Parent, this);

	}
	
	/**
	 * Resolves the driver at once when an engine is present; without an engine the id is stored
	 * and driver stays null.
	 */
	public void setDriverId(String id)
	{
		driverId =id;
		if(engine!=null)
			driver =engine.getDriver(driverId);
		
		
	}

	public String getDriverId(){
		return driverId;
	}
	
	/**
	 * Each coordinate is multiplied by scaleFactor and truncated, e.g. (10, 25) with factor 1.5
	 * gives (15, 37).
	 */
	public Point getPosition()
	{
		return new Point((int)(this._Position.x * scaleFactor),(int)(this._Position.y * scaleFactor));
	
	}
	public void setPosition(Point value)
	{
		this._Position=value;
	}

	/**
	 * A dimension marked as fill is returned unscaled; the others are multiplied by scaleFactor
	 * and truncated, e.g. w 100 and h 40 at factor 1.5 become 150 and 60 when neither fills. When
	 * both fill, the stored object itself is returned rather than a new one.
	 */
	public HSize getSize()
	{
		if(this._Size.fillHeigth && this._Size.fillWidth)
			return this._Size;
		else
		{
			if(this._Size.fillHeigth)
				return new HSize((int)(this._Size.w * scaleFactor),this._Size.h);
			else if(this._Size.fillWidth)
				return new HSize(this._Size.w,(int)(this._Size.h * scaleFactor));
			else
				return new HSize((int)(this._Size.w * scaleFactor),(int)(this._Size.h * scaleFactor));
		}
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
	 * The color is applied to both the scroll view and the inner layout so the layout does not
	 * cover the view's background with its own.
	 */
	public void setBackgroundColor(int color)
	{
		super.setBackgroundColor(color);
		_BackgroundColor=new HColor(color);
		_Layout.setBackgroundColor(color);
	}

	public HColor getForegroundColor()
	{

		return _ForegroundColor;
	}

	/**
	 * Only stores the color; nothing is redrawn here.
	 */
	public void setForegroundColor(int color)
	{		
		_ForegroundColor=new HColor(color);

	}
	
	public  void setFont(HFont Font)
	{
		_Font = Font;
	}
	
	public HFont getFont()
	{
		return _Font;
	}
	
	public double getScaleFactor()
	{
		return scaleFactor;
	}
	
	public void setScaleFactor(double factor)
	{
		scaleFactor = factor;
	}
	
	public void setBackgroundImage(HImage image)
	{
		_BackgroundImage = image;
	}
	protected HImage _BackgroundImage;
	
	public HImage getBackgroundImage()
	{
		return _BackgroundImage;
	}
	public Dependencies getDependency()
	{
		return dependency;
	}
	public void setDependency(Dependencies d)
	{
		dependency=d;
	}

	/**
	 * Every child registered by AddView, including ones later skipped by the dependency check in
	 * ObjectAdded.
	 */
	protected Vector<IBaseObject> objectArray = new Vector<IBaseObject>();
	
	/**
	 * Thresholds for onFling: pixel distance between the down and up points, and velocity in
	 * pixels per second as GestureDetector reports it.
	 */
	private static final int SWIPE_MIN_DISTANCE = 60;
    private static final int SWIPE_THRESHOLD_VELOCITY = 400;
    protected boolean autoAlign = false;
    private int mActiveFeature = 0;
	/**
	 * Turns a fast horizontal fling into a move of exactly one view width. The current page is
	 * rounded to the nearest one: with width 400 and scrollX 500, (500 + 200) / 400 = 1, so a
	 * right-to-left swipe scrolls to page 2 at x 800, capped at the last child index, and a
	 * left-to-right swipe scrolls to page 0, never below 0.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener
	{
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            try {
            	       		
            	//right to left swipe
            	
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                   
                    int featureWidth = getMeasuredWidth();
                    mActiveFeature = (getScrollX() + featureWidth / 2) / featureWidth;
                    mActiveFeature = (mActiveFeature < (_Layout.getChildCount() - 1))? mActiveFeature + 1:_Layout.getChildCount() -1; 
                    smoothScrollTo(mActiveFeature*featureWidth, 0); 
                    return true;
                }
                //left to right swipe
                else if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                    
                  int featureWidth = getMeasuredWidth();
                  mActiveFeature = (getScrollX() + featureWidth / 2) / featureWidth;
                  mActiveFeature = (mActiveFeature > 0)? mActiveFeature - 1:0;
                  smoothScrollTo(mActiveFeature*featureWidth, 0); 
                   return true;
                }
            }
            catch (Exception e) {
            	// Any exception is logged and the fling is reported as unhandled.
            	Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());	
            }
            return false;
        }
    
	}
	
	protected void enableAutoAlign()
	{
		// Installs the listener before creating the detector. Fling gestures are consumed by the
		// detector first; otherwise, on release or cancel, the child that strictly contains
		// scrollX is found and the view scrolls to its nearer edge. E.g. a child at left 300 and
		// width 200 snaps to 300 when scrollX is 350 and to 500 when it is 450.
		this.setOnTouchListener(new View.OnTouchListener() {
        	public boolean onTouch(View v, MotionEvent event) {
		            if (mGestureDetector.onTouchEvent(event)) {
		                
		            	return true;
		            }
		            else if(event.getAction() == MotionEvent.ACTION_UP ||
		              		event.getAction() == MotionEvent.ACTION_CANCEL)
		            {
		            	// snap to the nearer edge of the child under the scroll position
		            	int scrollX = getScrollX();
		               	
	            		for(int i =0; i < _Layout.getChildCount(); i++)
	            		{
	            			View child = _Layout.getChildAt(i);
	            			if(scrollX>child.getLeft()&&scrollX <child.getLeft() + child.getWidth() )
	            			{
	            			if(scrollX <child.getLeft() + child.getWidth()/2)
                                    {
                                    	smoothScrollTo(child.getLeft(),0);
                                    }
	            				else
                                {
                                    smoothScrollTo(child.getLeft() + child.getWidth(),0);
                                }
	            			
                            return true;
	            			
	            			}
	            		}
                        // Up and cancel events are consumed even when no child spans scrollX, so
                        // the view's own touch handling does not see them; all other actions
                        // return false and scroll normally.
                        return true;
                     
                }
                else
                {
                    return false;
                }

	            }
        });
        mGestureDetector = new GestureDetector(new MyGestureDetector());
	}
	
	/**
	 * Base attributes are parsed first, then this view's own; auto-align is enabled after the
	 * loop, so attribute order does not matter, and before children are parsed. Looking up
	 * backgroundimage needs a non-null engine.
	 */
	public void FromXML(XmlPullParser parser) {
		Properties.ParseBaseAttributes(parser,this);
		
		int attCount = parser.getAttributeCount();
		for(int i =0; i < attCount; i++)
		{
			String attributeName = parser.getAttributeName(i);
			String attributeValue = parser.getAttributeValue(i);
			if(attributeName.equalsIgnoreCase("backgroundimage"))
				_BackgroundImage = engine.images.ImageById(attributeValue);
            else if(attributeName.equalsIgnoreCase("autoAlign"))
                autoAlign = Properties.ParseBool(attributeValue);

        }

        if(autoAlign)
            enableAutoAlign();

        Properties.ParseChildren(parser, this, "horzscrollview");
	}
	
	/**
	 * Only records the object; the view is placed in _Layout later by ObjectAdded.
	 */
	public void AddView(View view, IBaseObject Object)
	{
		objectArray.add(Object);
	}

	/**
	 * Sizes a fill dimension from this view's scaled size and otherwise from the child's own size.
	 * A fill-height child goes at the top, otherwise at its y position; a fill-width child goes at
	 * the left, otherwise at lastX.
	 */
	private void AddView(IBaseObject child,int lastX)
	{
		HSize actualSize = new HSize(0,0);

		if(child.getSize().fillHeigth)
			actualSize.h = this.getSize().h;
		else
			actualSize.h = child.getSize().h;
		
		if(child.getSize().fillWidth)
			actualSize.w = this.getSize().w;
		else
			actualSize.w = child.getSize().w;
		
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(actualSize.w,actualSize.h);

		if(child.getSize().fillHeigth)
			params.topMargin = 0;
		else
			params.topMargin = child.getPosition().y;
		
		if(child.getSize().fillWidth)
			params.leftMargin = 0;
		else
			params.leftMargin = lastX;
	    _Layout.addView((View)child, params);
	}
	public String RetrieveValue(String link)
	{
		return null;
	}

	/**
	 * Reloads the background image and rebuilds the layout from scratch. Children that fail
	 * engine.verifyDependency are skipped and take no horizontal space; e.g. widths 100, 80 and
	 * 120 with the middle one skipped put the third child at x 100. Each child is notified only
	 * after it has been placed.
	 */
	@Override
	public void ObjectAdded() {
		if(this._BackgroundImage !=null)
		{
			this._BackgroundImage.ReloadImage();
			setBackgroundDrawable(_BackgroundImage.getDrawable());
		}
		
		_Layout.removeAllViews();
		
		int currentX = 0;
		for(int i =0; i < objectArray.size(); i++)
		{
			
			IBaseObject child = objectArray.elementAt(i);
			if(engine.verifyDependency(child.getDriverId(),child.getDependency()))
			{
			
			AddView(child,currentX);
			currentX+=child.getSize().w;
			child.ObjectAdded();
			}
		}

	}

	/**
	 * Frees the background image and tells every registered child it was removed before clearing
	 * the layout.
	 */
	@Override
	public void objectRemoved() {
		
		if(this._BackgroundImage !=null)
			this._BackgroundImage.ReleaseImage();
		for(int i =0; i < objectArray.size(); i++)
		{
			IBaseObject child = objectArray.elementAt(i);
			child.objectRemoved();
		}
		
		this.setBackgroundDrawable(null);	
		_Layout.removeAllViews();

	}


	/**
	 * Forwards the notification to every registered child, whether or not it is currently placed.
	 */
	public void DriverNotification(String driverId, String objectId,String property, String value) {
		for(int i =0;i < objectArray.size(); i ++)
		{
			IBaseObject child = objectArray.elementAt(i);
			child.DriverNotification(driverId, objectId, property, value);
		}
		
	}



	@Override
	public void ObjectCommand(ObjectCommand command) {
		
	}
	
	
	/**
	 * Walks only the children currently in _Layout, i.e. those placed by the last ObjectAdded,
	 * each cast back to IBaseObject.
	 */
	public void formatValues(String driverId, String value)
	{
		for(int i=0; i < _Layout.getChildCount(); i++)
		{
			IBaseObject child = (IBaseObject)_Layout.getChildAt(i);
			child.formatValues(driverId,value);	
		}
	}

	/**
	 * Builds a new instance with the same context, parent and engine, then lets Properties.clone
	 * transfer state onto it.
	 */
	@Override
	public HHorzScrollView clone() {
		HHorzScrollView newHHorzScrollView = new HHorzScrollView(this.getContext(),_Parent,this.getEngine());
		Properties.clone(this, newHHorzScrollView);
	
		return newHHorzScrollView;
	
	}
	

	
}
