/*
 * A vertical ScrollView whose single RelativeLayout content area holds toolkit child objects, read
 * from XML and stacked from top to bottom. FromXML reads the base attributes, a background image
 * and the autoAlign flag, then parses the children. Children reach the public AddView, which only
 * records them in objectArray. ObjectAdded later clears the content area and places each child
 * whose dependency the engine accepts, at a running vertical offset. With autoAlign on, a touch
 * listener and a fling detector snap the scroll position to child edges or page by the view's
 * height, and lifecycle, driver and formatting calls are passed on to every recorded child.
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;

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

public class HVerticalScrollView extends ScrollView implements IBaseObject, IBaseParent {
    private HColor _BackgroundColor;
    protected HImage _BackgroundImage;
    public HFont _Font;
    private HColor _ForegroundColor;
    private String _Id;
    private String _Name;
    private Point _Position;
    private HSize _Size;
    private HStyleSheet _StyleSheet;
    private HBehaviors behaviors;
    private Dependencies dependency;
    protected String driverId;
    private GestureDetector mGestureDetector;
    private IBaseParent _Parent;
    protected UIToolkit engine;
    private static final int SWIPE_MIN_DISTANCE = 5;
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;
    protected Driver driver = null;
    /**
     * Multiplier applied by getPosition and getSize; getBasePosition and getBaseSize return the
     * stored values without it.
     */
    private double scaleFactor = 1.0;
    protected boolean autoAlign = false;
    /**
     * Children in the order they were recorded; ObjectAdded lays them out and stacks them in this
     * order.
     */
    protected Vector<IBaseObject> objectArray = new Vector<>();
    protected RelativeLayout _Layout;
    /**
     * Page index targeted by the last fling, recomputed from the scroll position on each fling
     * before it is stepped and clamped.
     */
    private int mActiveFeature = 0;

    /**
     * Used only after enableAutoAlign; it treats the scroll content as pages one view height tall.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                int featureHeight;
                // The finger moved up by more than 5 pixels at over 300 pixels per second, so the
                // content advances one page.
                if (e1.getY() - e2.getY() > 5.0f && Math.abs(velocityY) > 300.0f) {
                    // Advance to the next feature, clamped to the last child
                    featureHeight = HVerticalScrollView.this.getMeasuredHeight();
                    HVerticalScrollView view = HVerticalScrollView.this;
                    // Rounds to the nearest page, e.g. height 800 and scrollY 1300 give (1300 +
                    // 400) / 800 = 2; with only three children the next line keeps 2 rather than
                    // stepping to 3, and the scroll goes to 1600.
                    view.mActiveFeature = (view.getScrollY() + featureHeight / 2) / featureHeight;
                    view.mActiveFeature = view.mActiveFeature < view._Layout.getChildCount() - 1 ? view.mActiveFeature + 1 : view._Layout.getChildCount() - 1;
                    view.smoothScrollTo(0, view.mActiveFeature * featureHeight);
                    return true;
                } else if (e2.getY() - e1.getY() <= 5.0f || Math.abs(velocityY) <= 300.0f) {
                    return false;
                } else {
                    // Go back to the previous feature, clamped to the first child
                    featureHeight = HVerticalScrollView.this.getMeasuredHeight();
                    HVerticalScrollView view = HVerticalScrollView.this;
                    view.mActiveFeature = (view.getScrollY() + featureHeight / 2) / featureHeight;
                    // Steps back one page but never below page 0.
                    view.mActiveFeature = view.mActiveFeature > 0 ? view.mActiveFeature - 1 : 0;
                    view.smoothScrollTo(0, view.mActiveFeature * featureHeight);
                    return true;
                }
            } catch (Exception e) {
                // Any exception, such as division by zero while the measured height is still 0, is
                // logged and the fling is reported as unhandled.
                Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
                return false;
            }
        }
    }

    /**
     * The scroll view itself is the Android view the toolkit places.
     */
    public View getView() {
        return this;
    }

    public UIToolkit getEngine() {
        return this.engine;
    }

    public void setBaseParent(IBaseParent value) {
        this._Parent = value;
    }

    public IBaseParent getBaseParent() {
        return this._Parent;
    }

    public void setStyleSheet(HStyleSheet value) {
        this._StyleSheet = value;
    }

    public HStyleSheet getStyleSheet() {
        return this._StyleSheet;
    }

    public void setBehaviors(HBehaviors value) {
        this.behaviors = value;
    }

    public HBehaviors getBehaviors() {
        return this.behaviors;
    }

    public String getName() {
        return this._Name;
    }

    public void setName(String value) {
        this._Name = value;
    }

    /**
     * Returns the string set through setId, which overloads View.setId(int) and leaves the Android
     * view id unchanged.
     */
    public String getGuid() {
        return this._Id;
    }

    public void setId(String value) {
        this._Id = value;
    }

    public HVerticalScrollView(Context context) {
        super(context);
    }

    public HVerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Toolkit constructor; the two plain constructors leave the content layout, parent and engine
     * unset.
     */
    public HVerticalScrollView(Context context, IBaseParent Parent, UIToolkit uiToolkit) {
        super(context);
        this._Parent = Parent;
        this.engine = uiToolkit;
        this._Layout = new RelativeLayout(getContext());
        // -1 is MATCH_PARENT, so the content layout fills the scroll view's width and height.
        this._Layout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        // Mode 2 is View.OVER_SCROLL_NEVER, so no overscroll glow or stretch is drawn.
        setOverScrollMode(2);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        // A ScrollView takes one direct child, so every toolkit child is added to _Layout instead
        // of to this view.
        addView(this._Layout);
        Properties.InheirtBaseAttributes(Parent, this);
    }

    /**
     * The driver is looked up only when an engine is present; otherwise driver keeps its previous
     * value.
     */
    public void setDriverId(String id) {
        this.driverId = id;
        if (this.engine != null) {
            this.driver = this.engine.getDriver(this.driverId);
        }
    }

    public String getDriverId() {
        return this.driverId;
    }

    /**
     * Returns a scaled copy, truncated to whole pixels, e.g. (10, 21) at scale 1.5 gives (15, 31).
     */
    public Point getPosition() {
        return new Point((int) (this._Position.x * this.scaleFactor), (int) (this._Position.y * this.scaleFactor));
    }

    public void setPosition(Point value) {
        this._Position = value;
    }

    /**
     * A fill dimension is left unscaled and the other is scaled, e.g. w 200, h 100 with fillHeigth
     * at scale 1.5 gives (300, 100); when both are fill the stored object itself is returned.
     */
    public HSize getSize() {
        if (this._Size.fillHeigth && this._Size.fillWidth) {
            return this._Size;
        }
        if (this._Size.fillHeigth) {
            return new HSize((int) (this._Size.w * this.scaleFactor), this._Size.h);
        }
        if (this._Size.fillWidth) {
            return new HSize(this._Size.w, (int) (this._Size.h * this.scaleFactor));
        }
        return new HSize((int) (this._Size.w * this.scaleFactor), (int) (this._Size.h * this.scaleFactor));
    }

    public void setSize(HSize value) {
        this._Size = value;
    }

    public HSize getBaseSize() {
        return this._Size;
    }

    public Point getBasePosition() {
        return this._Position;
    }

    public HColor getBackgroundColor() {
        return this._BackgroundColor;
    }

    /**
     * The content layout fills the viewport, so it is coloured too; the colour is also kept for
     * getBackgroundColor.
     */
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        this._BackgroundColor = new HColor(color);
        this._Layout.setBackgroundColor(color);
    }

    public HColor getForegroundColor() {
        return this._ForegroundColor;
    }

    public void setForegroundColor(int color) {
        this._ForegroundColor = new HColor(color);
    }

    public void setFont(HFont font) {
        this._Font = font;
    }

    public HFont getFont() {
        return this._Font;
    }

    public double getScaleFactor() {
        return this.scaleFactor;
    }

    public void setScaleFactor(double scale) {
        this.scaleFactor = scale;
    }

    public void setBackgroundImage(HImage image) {
        this._BackgroundImage = image;
    }

    public HImage getBackgroundImage() {
        return this._BackgroundImage;
    }

    public Dependencies getDependency() {
        return this.dependency;
    }

    public void setDependency(Dependencies dependencies) {
        this.dependency = dependencies;
    }

    /**
     * The listener reads mGestureDetector only when a touch arrives, so creating the detector
     * after registering the listener still works.
     */
    protected void enableAutoAlign() {
        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // A fling the detector handles consumes the event; otherwise only a release (1) or
                // cancel (3) goes on to snapping, and every other action returns false so
                // ScrollView scrolls as usual.
                if (!HVerticalScrollView.this.mGestureDetector.onTouchEvent(event)) {
                    if (event.getAction() != 1) {
                        if (event.getAction() != 3) {
                            return false;
                        }
                    }
                    // Snap to the nearer edge of the child under the current scroll position
                    int scrollListY = HVerticalScrollView.this.getScrollY();
                    for (int i = 0; i < HVerticalScrollView.this._Layout.getChildCount(); i++) {
                        View child = HVerticalScrollView.this._Layout.getChildAt(i);
                        if (scrollListY > child.getTop() && scrollListY < child.getTop() + child.getHeight()) {
                            if (scrollListY < child.getTop() + (child.getHeight() / 2)) {
                                HVerticalScrollView.this.smoothScrollTo(0, child.getTop());
                                return true;
                            }
                            HVerticalScrollView.this.smoothScrollTo(0, child.getTop() + child.getHeight());
                            return true;
                        }
                    }
                    return true;
                }
                return true;
            }
        });
        this.mGestureDetector = new GestureDetector(new MyGestureDetector());
    }

    /**
     * Base attributes are parsed before this view's own; the background image is looked up through
     * the engine, which must be set.
     */
    public void FromXML(XmlPullParser parser) {
        Properties.ParseBaseAttributes(parser, this);
        int cnt = parser.getAttributeCount();
        for (int i = 0; i < cnt; i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            if (name.equalsIgnoreCase("backgroundimage")) {
                this._BackgroundImage = this.engine.images.ImageById(value);
            } else if (name.equalsIgnoreCase("autoAlign")) {
                this.autoAlign = Properties.ParseBool(value);
            }
        }
        // Auto-alignment is wired up before the children are parsed.
        if (this.autoAlign) {
            enableAutoAlign();
        }
        Properties.ParseChildren(parser, this, "verticalscrollview");
    }

    /**
     * Only records the child; the view argument is not used, and placement waits for ObjectAdded.
     */
    public void AddView(View child, IBaseObject Source) {
        this.objectArray.add(Source);
    }

    /**
     * A fill dimension takes this view's scaled size instead of the child's; a fill-height child
     * is pinned to the top and a fill-width child to the left, e.g. a child 120 high at y 240 gets
     * topMargin 240.
     */
    private void AddView(IBaseObject child, int y) {
        HSize size = new HSize(0, 0);
        if (child.getSize().fillHeigth) {
            size.h = getSize().h;
        } else {
            size.h = child.getSize().h;
        }
        if (child.getSize().fillWidth) {
            size.w = getSize().w;
        } else {
            size.w = child.getSize().w;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size.w, size.h);
        if (child.getSize().fillHeigth) {
            params.topMargin = 0;
        } else {
            params.topMargin = y;
        }
        if (child.getSize().fillWidth) {
            params.leftMargin = 0;
        } else {
            params.leftMargin = child.getPosition().x;
        }
        // The cast requires every recorded child to be an Android View.
        this._Layout.addView((View) child, params);
    }

    public String RetrieveValue(String value) {
        return null;
    }

    public void ObjectCommand(ObjectCommand command) {
    }

    /**
     * Reloads the background, then rebuilds the layout from scratch, so repeated calls do not add
     * children twice.
     */
    public void ObjectAdded() {
        if (this._BackgroundImage != null) {
            this._BackgroundImage.ReloadImage();
            setBackgroundDrawable(this._BackgroundImage.getDrawable());
        }
        this._Layout.removeAllViews();
        // Stack children vertically, skipping those whose dependency is not met
        int y = 0;
        // Each placed child pushes the next one down by its reported height, e.g. heights 100 and
        // 150 give tops 0 and 100; a skipped child takes no space.
        for (int i = 0; i < this.objectArray.size(); i++) {
            IBaseObject obj = this.objectArray.elementAt(i);
            if (this.engine.verifyDependency(obj.getDriverId(), obj.getDependency())) {
                AddView(obj, y);
                y += obj.getSize().h;
                // The child is told it was added only after it has been placed, so its own
                // children are laid out inside it.
                obj.ObjectAdded();
            }
        }
    }

    /**
     * Every recorded child is notified, including any that ObjectAdded skipped for failed
     * dependencies.
     */
    public void objectRemoved() {
        if (this._BackgroundImage != null) {
            this._BackgroundImage.ReleaseImage();
        }
        for (int i = 0; i < this.objectArray.size(); i++) {
            this.objectArray.elementAt(i).objectRemoved();
        }
        this._Layout.removeAllViews();
        setBackgroundDrawable(null);
    }

    /**
     * Each notification goes to every recorded child, whether or not it is currently placed.
     */
    public void DriverNotification(String driverId, String objectId, String property, String value) {
        for (int i = 0; i < this.objectArray.size(); i++) {
            this.objectArray.elementAt(i).DriverNotification(driverId, objectId, property, value);
        }
    }

    public void formatValues(String param, String value) {
        for (int i = 0; i < this.objectArray.size(); i++) {
            this.objectArray.get(i).formatValues(param, value);
        }
    }

    /**
     * Builds the new instance with the same parent and engine, so it gets its own content layout,
     * then copies the remaining properties through Properties.clone.
     */
    public HVerticalScrollView clone() {
        HVerticalScrollView clone = new HVerticalScrollView(getContext(), this._Parent, getEngine());
        Properties.clone(this, clone);
        return clone;
    }
}
