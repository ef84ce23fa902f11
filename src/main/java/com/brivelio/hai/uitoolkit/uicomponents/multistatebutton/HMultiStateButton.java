/*
 * A button whose images, text, colour and behaviors switch among HButtonState entries in response
 * to driver notifications. FromXML reads base attributes, collects componentstate elements into
 * states and a defaultstate element as the default, then calls init to show the default or first
 * state. DriverNotification shows the first state in list order whose condition matches; failing
 * that, it shows the default state if its object and property match, and otherwise keeps the
 * current look. displayState records the shown state as currentState so formatValues can redisplay
 * it after placeholders are substituted.
 */
package com.brivelio.hai.uitoolkit.uicomponents.multistatebutton;

import android.content.Context;
import android.util.AttributeSet;

import com.brivelio.hai.uitoolkit.UIToolkit;
import com.brivelio.hai.uitoolkit.uicomponents.HButton;
import com.brivelio.hai.uitoolkit.uicomponents.ObjectCommand;
import com.brivelio.hai.uitoolkit.uicomponents.Properties;
import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseParent;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HMultiStateButton extends HButton {
	/**
	 * Checked in insertion order and the first match wins, so XML element order sets priority.
	 */
	private Vector<HButtonState> states;
	private HButtonState defaultState;
	private HButtonState currentState;

	public HMultiStateButton(Context context) {
		super(context);
	}

	public HMultiStateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HMultiStateButton(Context context, IBaseParent parent, UIToolkit HAIML) {
		super(context, parent, HAIML);
		states = new Vector<HButtonState>();
		Properties.InheirtBaseAttributes(parent, this);
	}

	/**
	 * Old images are released before new ones are reloaded, so a state sharing the same image
	 * object leaves it loaded. Foreground colour changes only when the state defines one.
	 */
	private void displayState(HButtonState s) {
		currentState = s;

		if (releasedImage != null) releasedImage.ReleaseImage();
		if (pressedImage != null) pressedImage.ReleaseImage();
		releasedImage = s.getReleasedImage();
		pressedImage = s.getPressedImage();
		if (releasedImage != null) releasedImage.ReloadImage();
		if (pressedImage != null) pressedImage.ReloadImage();

		behaviors = s.getBehaviors();
		font = s.getFont();
		String st = engine.getS(s.getText());
		setText(st);
		if (s.getForegroundColor() != null) setForegroundColor(s.getForegroundColor().color);

		// When not pressed, the released image is shown, falling back to the pressed image if
		// there is none. When pressed, only the pressed image is shown, and without one the
		// background is unchanged.
		if (!isDown && releasedImage != null) setBackgroundDrawable(releasedImage.getDrawable());
		else if (pressedImage != null) setBackgroundDrawable(pressedImage.getDrawable());
	}

	/**
	 * States are cloned, and images are shared only by a button without states, since showing a
	 * state on the copy would release the images the original shows. init() at the end shows the
	 * default state, or else the first state, on the copy.
	 */
	public HMultiStateButton clone() {
		HMultiStateButton B =
				new HMultiStateButton(_Parent.getContext(), _Parent, engine);
		Properties.clone(this, B);
		B.setText(getText());

		if (defaultState == null && states.isEmpty()) {
			B.releasedImage = releasedImage;
			B.pressedImage = pressedImage;
		}
		
		if (defaultState != null) {
			B.defaultState = defaultState.clone();
			B.displayState(B.defaultState);
		}			
		for (int i = 0; i < states.size(); i++) {
			B.states.add(states.get(i).clone());
		}
		if(dependency!=null) B.setDependency(dependency.clone());		
		// Cloned against B so the copy's actions act on the copy rather than the original.
		B.behaviors = behaviors.clone(B);
		B.init();
		return B;
	}

	/**
	 * Paired with objectRemoved: images are reloaded when the button is attached and released when
	 * it is detached.
	 */
	@Override
	public void ObjectAdded() {
		if (releasedImage != null) releasedImage.ReloadImage();
		if (pressedImage != null) pressedImage.ReloadImage();
		if (releasedImage != null) setBackgroundDrawable(releasedImage.getDrawable());
	}

	@Override
	public void objectRemoved() {
		if (releasedImage != null) releasedImage.ReleaseImage();
		if (pressedImage != null) pressedImage.ReleaseImage();
		setBackgroundDrawable(null);

	}

	@Override
	public void ObjectCommand(ObjectCommand C) {
	}

	/**
	 * driverId plays no part in matching. With states A(x,p,"1") and B(x,p,null), ("x","p","1")
	 * shows A and ("x","p","2") shows B. The default state is tried only if no state matches.
	 */
	@Override
	public void DriverNotification(String driverId, String objectId,
								   String property, String value) {
		for (int i = 0; i < states.size(); i++) {
			HButtonState s = states.elementAt(i);
			if (s.equalsNotification(objectId, property, value)) {
				displayState(s);
				return;
			}
		}
		if (defaultState != null && defaultState.equalsProperty(objectId, property)) displayState(defaultState);

	}

	@Override
	public void formatValues(String param, String value) {
		for (int i = 0; i < states.size(); i++) {
			states.get(i).formatPosition(param, value);
		}
		if (defaultState != null) defaultState.formatPosition(param, value);
		if (getDependency() != null) getDependency().formatValues(param, value);
		if (currentState != null) displayState(currentState);
	}

	@Override
	public String RetrieveValue(String param) {
		// Returns an empty string for every parameter.
		return "";
	}

	@Override
	public void FromXML(XmlPullParser P) {
		// A text attribute also sets the padding to zero.
		Properties.ParseBaseAttributes(P, this);
		int attrCount = P.getAttributeCount();
		for (int i = 0; i < attrCount; i++) {
			String attrName = P.getAttributeName(i);
			String attrValue = P.getAttributeValue(i);
			if (attrName.equalsIgnoreCase("text")) {
				setText(attrValue);
				setPadding(0, 0, 0, 0);
			}
		}
		try {
			int eventType = P.getEventType();
			// The walk starts at the button's own start tag, which neither state branch takes. It
			// stops at the end of componentstates or of the document. On a parse error, the states
			// read so far are kept and init still runs.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tagName = P.getName();
					if (tagName != null) {
						if (!tagName.equalsIgnoreCase("componentstates")) {
							if (tagName.equalsIgnoreCase("componentstate")) {
								// The engine is passed as the state's action handler.
								HButtonState s = new HButtonState(this, getEngine());
								s.xmlTag="componentstate";
								s.FromXML(P);
								states.add(s);
							} else if (tagName.equalsIgnoreCase("defaultstate")) {
								HButtonState s = new HButtonState(this, getEngine());
								s.xmlTag="defaultstate";
								s.FromXML(P);
								defaultState = s;
							}
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					String tagName = P.getName();
					if (tagName.equalsIgnoreCase("componentstates")) {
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
		init();
	}

	/**
	 * The default state is preferred. With neither a default nor any states, nothing is shown and
	 * currentState stays null.
	 */
	protected void init() {
		if (defaultState != null) displayState(defaultState);
		else if (states.size() > 0) {
			displayState(states.elementAt(0));
		}
	}

}
