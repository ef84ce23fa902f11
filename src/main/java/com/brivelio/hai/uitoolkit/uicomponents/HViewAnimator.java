/*
 * A container that holds child UI objects and switches which one is visible, with slide or fade
 * transitions, and tells each child when it becomes visible or hidden. A constructor takes values
 * from a style sheet or a parent. FromXML then reads the attributes and the child elements.
 * ShowPanel replaces all children with a single object, while ShowNextPanel and ShowPrevPanel step
 * through the children already present. Driver notifications and formatted values are passed to
 * every child, and touch events go to a gesture detector. Every child is cast to IBaseObject, so a
 * child view that does not implement it throws ClassCastException.
 */
package com.brivelio.hai.uitoolkit.uicomponents;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.ViewAnimator;

import com.brivelio.hai.uitoolkit.UIToolkit;
import com.brivelio.hai.uitoolkit.actions.EnuObjectCommand;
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

import org.xmlpull.v1.XmlPullParser;

public class HViewAnimator extends ViewAnimator implements IBaseObject, IBaseParent, GestureDetector.OnGestureListener {
	 private Dependencies dependency;
     private String _Name;
     private String _Id;
     protected String driverId;
     /**
      * Stays null until setDriverId finds a driver through the engine.
      */
     protected Driver driver = null;
     /**
      * Defaults to 1, but both constructors replace it with the toolkit's scale factor.
      */
     private double scaleFactor = 1;

     private HStyleSheet styleSheet;
     private HBehaviors behaviors;
     private IBaseParent parent;
     /**
      * Set in both constructors. Those constructors also call toolkit.getScaleFactor(), so a null
      * toolkit throws and engine is never null after construction.
      */
     private UIToolkit engine;
     
     public void setBaseParent(IBaseParent value)
     {
         parent = value;
     }

     public UIToolkit getEngine()
     {
         return engine;
     }

     public IBaseParent getBaseParent()
     {
         return parent;
     }

     public void setStyleSheet(HStyleSheet value)
     {
         styleSheet = value;
     }

     public HStyleSheet getStyleSheet()
     {
         return styleSheet;
     }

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
     
 	private Point _Position;
 	private HSize _Size;
 	private HColor _BackgroundColor;
 	private HColor _ForegroundColor;
 	private HImage _BackgroundImage;
 	public HFont _Font;

 	
 	/**
 	 * Builds the animator from a style sheet. parent stays null here, and isDisplayed keeps its
 	 * default of false until ObjectAdded runs. The scale factor is set after the attributes are
 	 * inherited, so the toolkit's value replaces any value set during that call.
 	 */
 	public HViewAnimator(Context context, HStyleSheet styleSheet, UIToolkit toolkit) {
 		super(context);

 		 engine = toolkit;
         Properties.InheirtStyleSheetAttributes(styleSheet, this);
         setScaleFactor(toolkit.getScaleFactor());
         gestureScanner = new GestureDetector(context, this);
 	}
 	
 	/**
 	 * True from ObjectAdded until objectRemoved.
 	 */
 	public boolean isDisplayed;
 	/**
 	 * parent and engine are assigned before the base attributes are inherited, so both are already
 	 * set while that call runs.
 	 */
 	public HViewAnimator(Context context, IBaseParent htmlSection, UIToolkit toolkit) {
 		super(context);
		isDisplayed = false;
 		 
 		 parent = htmlSection;
 		 engine = toolkit;
 		 Properties.InheirtBaseAttributes(htmlSection, this);
 		 setScaleFactor(toolkit.getScaleFactor());
 		 gestureScanner = new GestureDetector(context, this);
 	}

 	/**
 	 * The driver is looked up only when engine is non-null. Otherwise the previous driver is kept
 	 * while driverId changes.
 	 */
 	public void setDriverId(String value)
     {
        driverId = value;
        if (engine != null)
            driver = engine.getDriver(driverId);
     }
     
     public String getDriverId()
     {
          return driverId;
     }
     
 	@Override
 	public Point getPosition() {
 		return _Position;
 	}

 	@Override
 	public void setPosition(Point value) {
 		_Position = value;
 	}

 	@Override
 	public HSize getSize() {
 		return _Size;
 	}

 	@Override
 	public void setSize(HSize value) {
 		_Size = value;
 	}

	/**
	 * No separate base copy is kept, so this returns the same object as getSize, and the same
	 * holds for getBasePosition.
	 */
	@Override
	public HSize getBaseSize() {
 		return _Size;
 	}

 	@Override
 	public Point getBasePosition() {
 		return _Position;
 	}
 	
	@Override
	public HColor getBackgroundColor() {
		return _BackgroundColor;
	}

		/**
		 * super paints the color on the view, and the HColor keeps a copy of it for
		 * getBackgroundColor.
		 */
		@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
			_BackgroundColor = new HColor(color);
	}

	@Override
	public HColor getForegroundColor() {
		return _ForegroundColor;
	}

	/**
	 * Only records the color; nothing is drawn with it here.
	 */
	@Override
	public void setForegroundColor(int color) {
		_ForegroundColor = new HColor(color);
		
	}

	@Override
	public void setBackgroundImage(HImage image) {
		_BackgroundImage = image;
	}

	@Override
	public HImage getBackgroundImage() {
		return _BackgroundImage;
	}

	@Override
	public void setFont(HFont Font) {
		_Font = Font;
	}

	@Override
	public HFont getFont() {
		return _Font;
	}
	
	@Override
	public double getScaleFactor() {
		return scaleFactor;
	}
	
	@Override
	public void setScaleFactor(double value) {
		scaleFactor = value;
	}
	
	@Override
	public Dependencies getDependency() {
		 return dependency;
	}
	@Override
	public void setDependency(Dependencies value) {
		 dependency = value;
	}
 	 
 	/**
 	 * Slide types use 350 ms animations and Fade uses 1000 ms. Any other type clears both
 	 * animations, so the switch happens without a transition.
 	 */
 	public void ShowPanel(IBaseObject object, EnuTransitionAnimationType animationType) {
 		if(animationType == EnuTransitionAnimationType.SlideRightToLeft) {
		this.setInAnimation(inFromRightAnimation(350));
		this.setOutAnimation(outToLeftAnimation(350));
		} else if(animationType == EnuTransitionAnimationType.Fade) {
		this.setInAnimation(FadeIn());
		this.setOutAnimation(FadeOut());
		} else if(animationType == EnuTransitionAnimationType.SlideTopToBottom) {
		this.setInAnimation(inFromTopAnimation(350));
		this.setOutAnimation(outBottomAnimation(350));
		}  else if(animationType == EnuTransitionAnimationType.SlideBottomToTop) {
		this.setInAnimation(inFromBottomAnimation(350));
		this.setOutAnimation(outToTopAnimation(350));
		} else {
		this.setInAnimation(null);
		this.setOutAnimation(null);
		}
		
		// getCurrentView returns null when there are no children, which is why both branches check
		// current for null.
		IBaseObject current = (IBaseObject) getCurrentView();
		
 	// When the object is already current, it still receives objectRemoved, is detached and
 	// re-added, and then receives ObjectAdded.
 	if(current == object) {
 	if(current != null) {
 	current.objectRemoved();
 	}
    // After removeAllViews and AddView the animator holds exactly one child. ShowNextPanel and
    // ShowPrevPanel therefore do nothing until more children are added.
    removeAllViews();
    AddView(object.getView(), object);
 	object.ObjectAdded();
 	// Index 0 is the only child at this point.
 	this.setDisplayedChild(0);
 	} else {
 	if(current != null) {
 	current.objectRemoved();
 	}
    removeAllViews();
    AddView(object.getView(), object);
 	object.ObjectAdded();
 	if(current != null) {
 	removeView(current.getView());
 	}
 	
 	 setDisplayedChild(0);

 	}
 	}

	/**
	 * With fewer than two children nothing happens. Only SlideRightToLeft and Fade set animations;
	 * any other type reuses the pair that was set last.
	 */
	public void ShowNextPanel(EnuTransitionAnimationType animationType) {
		if(this.getChildCount() > 1) {
		if(animationType == EnuTransitionAnimationType.SlideRightToLeft) {
		this.setInAnimation(inFromRightAnimation(350));
		this.setOutAnimation(outToLeftAnimation(350));
		} else if(animationType == EnuTransitionAnimationType.Fade) {
		this.setInAnimation(FadeIn());
		this.setOutAnimation(FadeOut());
		}

		IBaseObject current = (IBaseObject) getCurrentView();
		// showNext wraps around: with 3 children and index 2 displayed, it moves to index 0.
		this.showNext() ;
		IBaseObject next = (IBaseObject) getCurrentView();
		// The new child is notified before the old one, which is the reverse of the order in
		// ShowPrevPanel.
		next.ObjectAdded();
		if(current != null) {
		current.objectRemoved();
		}
		
		}
	}

	/**
	 * Mirrors ShowNextPanel, but handles SlideLeftToRight and Fade. The current child is notified
	 * of removal before showPrevious, which wraps from index 0 to the last child.
	 */
	public void ShowPrevPanel(EnuTransitionAnimationType animationType)
	{
		
		 if (this.getChildCount() > 1) {
        if (animationType == EnuTransitionAnimationType.SlideLeftToRight)
        {
            this.setInAnimation(inFromLeftAnimation(350));
            this.setOutAnimation(outToRightAnimation(350));
        }
        else if (animationType == EnuTransitionAnimationType.Fade)
        {
            this.setInAnimation(FadeIn());
            this.setOutAnimation(FadeOut());
        }
		

		IBaseObject current = (IBaseObject) getCurrentView();
		if(current != null) {
		current.objectRemoved();
		}

		this.showPrevious();
		
		IBaseObject previous = (IBaseObject) getCurrentView();
		previous.ObjectAdded();
		
		 }
	}
	
	/**
	 * Marks the animator as displayed and passes the call only to the visible child; hidden
	 * children are not notified.
	 */
	public void ObjectAdded() {
		isDisplayed = true;
		IBaseObject current = (IBaseObject) getCurrentView();
		if(current != null) {
		current.ObjectAdded();
		}
	}

	/**
	 * Unlike ObjectAdded, this notifies every child, including hidden ones.
	 */
	public void objectRemoved() {
		isDisplayed = false;
		for (int i=0; i < this.getChildCount(); i++) {
	    	IBaseObject layout = (IBaseObject) getChildAt(i);
	    	
	    	layout.objectRemoved();
	     }
	}
	
	public void ObjectCommand(ObjectCommand objectCommand)
         {
             EnuObjectCommand command = objectCommand.ObjectCommand;
             if (command == EnuObjectCommand.DisplayView)
             {
                 
             }
         }
         
         /**
          * Forwards to every child, visible or not, so each child must decide for itself whether
          * the notification concerns it.
          */
         public void DriverNotification(String driverId, String objectId, String property, String value)
         {
             for (int i=0; i < this.getChildCount(); i++) {
             	IBaseObject layout = (IBaseObject) getChildAt(i);
             	layout.DriverNotification(driverId, objectId, property, value);
              }
         }
    
     public void formatValues(String property, String value)
     {
         for( int i = 0; i < this.getChildCount(); i++)
                {
                IBaseObject child = (IBaseObject)getChildAt(i);
                child.formatValues(property, value);
                }
     }

	public String RetrieveValue(String Property)
    {
        return "";
    }
	
	/**
	 * Reads the base attributes first, then the child elements, passing "viewanimator" as the
	 * element name.
	 */
	public void FromXML(XmlPullParser xpp) {
		Properties.ParseBaseAttributes(xpp, this);
		Properties.ParseChildren(xpp,this,"viewanimator");
     }
	
 	/**
 	 * Lays a child out from its HSize and position. A fill flag copies this animator's own
 	 * dimension and zeroes the matching margin; otherwise the child's own size and position are
 	 * used. Example: a 800x480 animator and a child with fillWidth, h 100 at (20,40) gives params
 	 * 800x100 with leftMargin 0 and topMargin 40. The child keeps its own size, which is scaled
 	 * anew each time it is shown.
 	 */
 	public void AddView(View view, IBaseObject object) {
		
		// Starts from a zero size, which the fill checks below then fill in for each axis.
		HSize size = new HSize(0,0);
		
		// A fill takes this animator's own height, so this animator's size must be set before
		// children are added, or getSize() returns null and this throws.
		if(object.getSize().fillHeigth) {
		size.h = this.getSize().h;
		size.fillHeigth = true;
		} else {
		size.h = object.getSize().h;
		}

		if(object.getSize().fillWidth) {
		size.w = this.getSize().w;
		size.fillWidth = true;
		} else {
		size.w = object.getSize().w;
		}

        // Example: a 800x480 animator and a child with fillHeigth and w 200 at (30,50) gives
        // params of 200x480, with topMargin 0 and leftMargin 30.
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(size.w, size.h);

        // A filled axis starts at the edge with zero margin; on other axes the child's position
        // becomes the margin.
        if(object.getSize().fillHeigth) {
		relativeParams.topMargin = 0;
		} else {
		relativeParams.topMargin = object.getPosition().y;
		}
		
        if(object.getSize().fillWidth) {
		relativeParams.leftMargin = 0;
		} else {
		relativeParams.leftMargin = object.getPosition().x;
		}
        
		addView(view, relativeParams);
		}
 	
 	/**
 	 * RELATIVE_TO_PARENT values are fractions of the parent's size. X goes from -1.0 to 0, so the
 	 * view slides in from one full parent width to the left. AccelerateInterpolator starts slowly
 	 * and speeds up.
 	 */
 	private Animation inFromLeftAnimation(int duration) {
	    Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,-1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
	    inFromLeft.setDuration(duration);
	    inFromLeft.setInterpolator(new AccelerateInterpolator());
	    return inFromLeft;
	}
	
	/**
	 * X goes from 0 to 1.0, so the view leaves by one parent width to the right.
	 */
	private Animation outToRightAnimation(int duration) {
	    Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
	    outtoRight.setDuration(duration);
	    outtoRight.setInterpolator(new AccelerateInterpolator());
	    return outtoRight;
	}
	
	/**
	 * X goes from +1.0 to 0, so the view enters from one parent width to the right.
	 */
	private Animation inFromRightAnimation(int duration) {

	Animation inFromRight = new TranslateAnimation( Animation.RELATIVE_TO_PARENT,+1.0f,Animation.RELATIVE_TO_PARENT,0.0f, Animation.RELATIVE_TO_PARENT,0.0f, Animation.RELATIVE_TO_PARENT,0.0f );
	inFromRight.setDuration(duration );
	inFromRight.setInterpolator(new AccelerateInterpolator());
	return inFromRight;

	}
	
	/**
	 * X goes from 0 to -1.0, so the view leaves to the left.
	 */
	private Animation outToLeftAnimation(int duration) {
	Animation outToLeft = new TranslateAnimation(  Animation.RELATIVE_TO_PARENT,0.0f, Animation.RELATIVE_TO_PARENT,-1.0f, Animation.RELATIVE_TO_PARENT,0.0f, Animation.RELATIVE_TO_PARENT,0.0f  );
	outToLeft.setDuration(duration);
	outToLeft.setInterpolator(new AccelerateInterpolator());
	return outToLeft;
	}
	
	/**
	 * Y goes from 0 to 1.0, so the view leaves downward by one parent height.
	 */
	private Animation outBottomAnimation(int duration) {
	Animation outToLeft = new TranslateAnimation(  Animation.RELATIVE_TO_PARENT,0.0f, Animation.RELATIVE_TO_PARENT,0.0f, Animation.RELATIVE_TO_PARENT,0.0f, Animation.RELATIVE_TO_PARENT,1.0f  );
	outToLeft.setDuration(duration);
	outToLeft.setInterpolator(new AccelerateInterpolator());
	return outToLeft;
	}
	
	/**
	 * Y goes from -1.0 to 0, so the view enters from above.
	 */
	private Animation inFromTopAnimation(int duration) {
	Animation outToLeft = new TranslateAnimation(  Animation.RELATIVE_TO_PARENT,0.0f, Animation.RELATIVE_TO_PARENT,0.0f, Animation.RELATIVE_TO_PARENT,-1.0f, Animation.RELATIVE_TO_PARENT,0.0f  );
	outToLeft.setDuration(duration);
	outToLeft.setInterpolator(new AccelerateInterpolator());
	return outToLeft;
	}
	
	/**
	 * Y goes from +1.0 to 0, so the view enters from below.
	 */
	private Animation inFromBottomAnimation(int duration) {
	Animation outToLeft = new TranslateAnimation(  Animation.RELATIVE_TO_PARENT,0.0f, Animation.RELATIVE_TO_PARENT,0.0f, Animation.RELATIVE_TO_PARENT,1.0f, Animation.RELATIVE_TO_PARENT,0.0f  );
	outToLeft.setDuration(duration);
	outToLeft.setInterpolator(new AccelerateInterpolator());
	return outToLeft;
	}
	
	/**
	 * Y goes from 0 to -1.0, so the view leaves upward.
	 */
	private Animation outToTopAnimation(int duration) {
	Animation outToLeft = new TranslateAnimation(  Animation.RELATIVE_TO_PARENT,0.0f, Animation.RELATIVE_TO_PARENT,0.0f, Animation.RELATIVE_TO_PARENT,0.0f, Animation.RELATIVE_TO_PARENT,-1.0f  );
	outToLeft.setDuration(duration);
	outToLeft.setInterpolator(new AccelerateInterpolator());
	return outToLeft;
	}
	
	/**
	 * Alpha goes from 0 to 1 over 1000 ms, and no interpolator is set here.
	 */
	private Animation FadeIn() {
	Animation inAnim = new AlphaAnimation(0, 1);
	inAnim.setDuration(1000);
	return inAnim;
	}

	private Animation FadeOut() {
	Animation outAnim = new AlphaAnimation(1, 0);
	 
	outAnim.setDuration(1000);
	return outAnim;
	}

	protected GestureDetector gestureScanner;
	 /**
	  * Every touch goes to the detector. Because onDown returns true, down events count as
	  * handled, so this view keeps receiving the rest of the gesture.
	  */
	 @Override
	    public boolean onTouchEvent(MotionEvent me) {
		 return gestureScanner.onTouchEvent(me);
	 }
	 
	 static final int SWIPE_MIN_DISTANCE = 120;
	    static final int SWIPE_MAX_OFF_PATH = 250;
	    static final int SWIPE_THRESHOLD_VELOCITY = 200;
	    
	
	 /**
	  * Returning true claims the gesture from its first event.
	  */
	 public boolean onDown(MotionEvent arg0) {
		 return true;
	 }
	 /**
	  * Flings, scrolls and taps are not handled, and these callbacks return false.
	  */
	 public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
	 }
	 public void onLongPress(MotionEvent e) {
	 }
	 public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		 return false;
	 }
	 public void onShowPress(MotionEvent e) {

	 }
	 public boolean onSingleTapUp(MotionEvent e) {
		 return false;
	 }
	 
	 /**
	  * The animator is itself the Android view for this object.
	  */
	 public View getView()
     {
         return this;
     }
	 
	 /**
	  * Copies through the parent-based constructor rather than super.clone. The copy shares this
	  * animator's parent and engine, starts with isDisplayed false, and then Properties.clone is
	  * applied to it.
	  */
	 public HViewAnimator clone() {
        HViewAnimator item = new HViewAnimator(this.getContext(), parent, engine);
        Properties.clone(this, item);
        return item;

    }
     
}
