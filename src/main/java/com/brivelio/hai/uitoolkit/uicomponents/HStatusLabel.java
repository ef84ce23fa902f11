/*
 * Shows a driver-reported value for one object property, framed by a prefix and suffix.
 * DriverNotification filters notifications by object id and property name, ignoring case, and
 * unless locked displays engine.getS(prefix) + value + engine.getS(suffix), keeping the raw value
 * in text. formatValues substitutes template parameters into the object id, and FromXML fills
 * these settings and the action list from markup.
 */
package com.brivelio.hai.uitoolkit.uicomponents;

import android.content.Context;

import com.brivelio.hai.uitoolkit.UIToolkit;
import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseParent;

import org.xmlpull.v1.XmlPullParser;

public class HStatusLabel extends HLabel {
	public String prefix = "";
	public String suffix = "";
	
	/**
	 * Last raw value received, without prefix or suffix, which FromXML and clone reuse.
	 */
	public String text = "";

	/**
	 * While true, driver notifications leave the label unchanged.
	 */
	protected boolean lock;
	public boolean getLock() {
		return lock;
	}

	public void setLock(boolean e) {
		lock = e;
	}

	protected String objectId;
	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String v) {
		objectId = v;
	}

	protected String objectProperty;
	public String getObjectProperty() {
		return objectProperty;
	}

	public void setObjectProperty(String v) {
		objectProperty = v;
	}

	public HStatusLabel(Context context, IBaseParent parent, UIToolkit HAIML) {
		super(context, parent);
	}

	@Override
	public void ObjectAdded() {
		super.ObjectAdded();
	}

	@Override
	public void objectRemoved() {
		super.objectRemoved();
	}

	@Override
	public void ObjectCommand(ObjectCommand C) {
	}

	@Override
	public void DriverNotification(String driverId, String oId, String p, String value) {
		// oId must be non-null, while a null objectId or objectProperty simply never matches.
		if (!lock && oId.equalsIgnoreCase(objectId) && p.equalsIgnoreCase(objectProperty)) {
			this.text = value;
			setText( engine.getS(prefix) + value + engine.getS(suffix));
			this.invalidate();
		}
	}

	@Override
	public void formatValues(String param, String value) {
		// Replaces every occurrence of param in the object id, so objectId zone{n} with param {n}
		// and value 3 becomes zone3. objectId must already be set. Unlike HPanel, this method does
		// not format behaviors.
		String s = objectId.replace(param, value);
		objectId = s;
		
		if(dependency != null)
		{
			dependency.formatValues(param, value);
		}
	}
	
	@Override
	public String RetrieveValue(String param) {	
		return "";
	}

	@Override
	public void FromXML(XmlPullParser P) {

		// ******* Parse attributes. ********//
		Properties.ParseBaseAttributes(P, this);

		for (int i = 0, attrCount = P.getAttributeCount(); i < attrCount; i++) {
			// Get the name of the attribute.
			String attrName = P.getAttributeName(i);
			String attrValue = P.getAttributeValue(i);

			// Parse individual attributes.
			if (attrName.equalsIgnoreCase("prefix"))
			{
				prefix = attrValue;
				// Prefix and suffix each re-render with the current text, so either attribute
				// order gives the same final label.
				setText( engine.getS(prefix) + text + engine.getS(suffix) );
			} 
			else if (attrName.equalsIgnoreCase("suffix"))
			{
				suffix = attrValue;
				setText( engine.getS(prefix) + text + engine.getS(suffix) );
			}
			else if (attrName.equalsIgnoreCase("objectid")) {
				objectId = attrValue;
			} else if (attrName.equalsIgnoreCase("objectproperty")) {
				objectProperty = attrValue;
			} else if (attrName.equalsIgnoreCase("backgroundimage")) {
				_BackgroundImage = engine.images.ImageById(attrValue);
			} else if (attrName.equalsIgnoreCase("alignment")) {
				this.setAlignment(attrValue);
			}
		}

		// -----------------------------------------
		// Parse child node elements.

		Properties.ParseActionList(P, behaviors, "statuslabel");
	}
	
	@Override
	public HStatusLabel clone() {
		HStatusLabel s = new HStatusLabel(this.getContext(), this._Parent, this.engine);
	
		Properties.clone(this, s);

		s.setDriverId(this.getDriverId());
		s.setObjectId(this.getObjectId());
		s.setObjectProperty(this.getObjectProperty());
		
		s.prefix = this.prefix;
		s.suffix = this.suffix;
		
		s.text = this.text;
		
		s.setAlignment(this.alightment);
		// Behaviors are cloned and bound to the copy rather than shared.
		s.behaviors = this.behaviors.clone(s); 
		
		return s;
	}
}
