/*
 * Holds one visual state of a multi-state button: a match condition (object id, property, value),
 * the text, images, colours and font to show, and the behaviors to run. The constructor takes the
 * parent's look as defaults, and FromXML then overrides fields from a state element's attributes
 * and parses its nested action list. equalsNotification and equalsProperty test an incoming
 * notification against the condition, treating any unset field as a wildcard. formatPosition
 * substitutes a placeholder into the id, text and behaviors, and clone gives a copy that can be
 * formatted separately.
 */
package com.brivelio.hai.uitoolkit.uicomponents.multistatebutton;

import com.brivelio.hai.uitoolkit.UIToolkit;
import com.brivelio.hai.uitoolkit.actions.HBehaviors;
import com.brivelio.hai.uitoolkit.interfaces.IActionHandler;
import com.brivelio.hai.uitoolkit.properties.HColor;
import com.brivelio.hai.uitoolkit.properties.HFont;
import com.brivelio.hai.uitoolkit.properties.HImage;
import com.brivelio.hai.uitoolkit.uicomponents.Properties;
import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseObject;

import org.xmlpull.v1.XmlPullParser;

public class HButtonState {
	protected IBaseObject parent;
	protected IActionHandler handler;
	private HBehaviors behaviors;
	private UIToolkit engine;
	private String objectId = null;
	private String objectProperty = null;
	private String value = null;
	private String driver = null;
	private String Text = null;

	private HImage releasedImage;
	private HImage pressedImage;

	private HColor backgroundColor;
	private HColor foregroundColor;
	private HFont font;
	/**
	 * Tag name handed to Properties.ParseActionList along with the parser; the owning button sets
	 * it to "componentstate" or "defaultstate" before calling FromXML.
	 */
	public String xmlTag="componentstate";


	/**
	 * Font and colours come from the parent, so a state whose XML omits them keeps the parent's
	 * look. FromXML never sets background colour or font, so these always stay the parent's
	 * values.
	 */
	public HButtonState(IBaseObject o, IActionHandler h) {
		parent = o;
		handler = h;
		behaviors = new HBehaviors(o, h);
		engine = o.getEngine();
		setFont(o.getFont());
		setBackgroundColor(o.getBackgroundColor());
		setForegroundColor(o.getForegroundColor());
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String i) {
		objectId = i;
	}

	public String getDriverId() {
		return driver;
	}

	public void setDriverId(String i) {
		driver = i;
	}

	public HBehaviors getBehaviors() {
		return behaviors;
	}

	public void setActionList(HBehaviors v) {
		behaviors = v;
	}

	public String getObjectProperty() {
		return objectProperty;
	}

	public void setObjectProperty(String property) {
		this.objectProperty = property;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public HImage getReleasedImage() {
		return releasedImage;
	}

	public void setReleasedImage(HImage image) {
		this.releasedImage = image;
	}


	public String getText() {
		return Text;
	}

	public void setText(String text) {
		this.Text = text;
	}

	public HColor getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(HColor backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public HColor getForegroundColor() {
		return foregroundColor;
	}

	public void setForegroundColor(HColor foregroundColor) {
		this.foregroundColor = foregroundColor;
	}

	public HFont getFont() {
		return font;
	}

	public void setFont(HFont font) {
		this.font = font;
	}

	public HImage getPressedImage() {
		return pressedImage;
	}

	public void setPressedImage(HImage pressedImage) {
		this.pressedImage = pressedImage;
	}

	/**
	 * Behaviors are cloned against the same parent. Id and text are immutable strings, so
	 * formatPosition on the copy leaves the original unchanged, while images, colours and font are
	 * shared references.
	 */
	public HButtonState clone() {
		HButtonState s = new HButtonState(parent, handler);
		s.behaviors = behaviors.clone(parent);
		s.objectId = objectId;
		s.driver = driver;
		s.objectProperty = objectProperty;
		s.value = value;
		s.setPressedImage(getPressedImage());
		s.setReleasedImage(getReleasedImage());
		s.setBackgroundColor(getBackgroundColor());
		s.setForegroundColor(getForegroundColor());
		s.setText(getText());
		s.setFont(getFont());

		return s;
	}

	/**
	 * String.replace swaps every literal occurrence: param "#n" with value "3" turns "zone#n" into
	 * "zone3". Driver, property and value are left unchanged.
	 */
	public void formatPosition(String param, String value) {
		String s;
		if (objectId != null) {
			s = objectId.replace(param, value);
			objectId = s;
		}
		if (Text != null) {
			s = Text.replace(param, value);
			Text = s;
		}
		if (behaviors != null) {
			behaviors.formatValues(param, value);
		}
		;
	}

	/**
	 * Case-insensitive match where each null field accepts anything. With objectId "Z1", property
	 * null and value "on", ("z1","level","ON") matches but ("z1","level","off") does not. g, p and
	 * v must be non-null.
	 */
	public boolean equalsNotification(String g, String p, String v) {
		return (g.equalsIgnoreCase(objectId) || objectId == null  ) && (p.equalsIgnoreCase(objectProperty) || objectProperty == null ) &&
				(v.equalsIgnoreCase(value) || value == null);
	}

	/**
	 * Like equalsNotification but ignores the value; the button uses it to decide whether the
	 * default state applies.
	 */
	public boolean equalsProperty(String g, String p) {
		return (g.equalsIgnoreCase(objectId) || objectId == null  ) && (p.equalsIgnoreCase(objectProperty) || objectProperty == null );
	}

	/**
	 * Attribute names are matched case-insensitively and unknown ones are ignored. Image ids are
	 * resolved through engine.images and text through engine.getS, so the parent's engine must be
	 * ready.
	 */
	public void FromXML(XmlPullParser P) {
		int attrCount = P.getAttributeCount();
		for (int i = 0; i < attrCount; i++) {
			String attrName = P.getAttributeName(i);
			String attrValue = P.getAttributeValue(i);
			if (attrName.equalsIgnoreCase("objectId")) {
				setObjectId(attrValue);
			} else if (attrName.equalsIgnoreCase("driver")) {
				setDriverId(attrValue);
			} else if (attrName.equalsIgnoreCase("objectproperty")) {
				setObjectProperty(attrValue);
			} else if (attrName.equalsIgnoreCase("value")) {
				setValue(attrValue);
			} else if (attrName.equalsIgnoreCase("normalimage")) {
				setReleasedImage(engine.images.ImageById(attrValue));
			} else if (attrName.equalsIgnoreCase("pressedimage")) {
				setPressedImage(engine.images.ImageById(attrValue));
			} else if (attrName.equalsIgnoreCase("text")) {
				String s = engine.getS(attrValue);
				setText(s);
			} else if (attrName.equalsIgnoreCase("foregroundcolor")) {
				setForegroundColor(Properties.ParseHColor(attrValue));
			}
		}
		Properties.ParseActionList(P, behaviors, xmlTag);

	}
}
