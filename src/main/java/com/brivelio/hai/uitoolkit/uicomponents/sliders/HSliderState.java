/*
 * One look-and-behavior state of a horizontal slider: it holds match criteria (object id,
 * property, value), the fill color, bar color and knob image to show, and the behaviors to run.
 * FromXML fills it from a single sliderstate or defaultstate tag. HHorzSlider then matches driver
 * notifications against it with equalsProperty and applies it through displayState.
 */
package com.brivelio.hai.uitoolkit.uicomponents.sliders;

import com.brivelio.hai.uitoolkit.UIToolkit;
import com.brivelio.hai.uitoolkit.actions.HBehaviors;
import com.brivelio.hai.uitoolkit.interfaces.IActionHandler;
import com.brivelio.hai.uitoolkit.properties.HColor;
import com.brivelio.hai.uitoolkit.properties.HImage;
import com.brivelio.hai.uitoolkit.uicomponents.Properties;
import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseObject;

import org.xmlpull.v1.XmlPullParser;

public class HSliderState{
    protected IActionHandler handler;
    protected IBaseObject parent;
    private String objectId     = null;
    private String objectProperty   = null;
    private String value  = null;
    private String driver = null;
    private String Text = null;
    public String xmlTag = "sliderstate";
    private HColor fillColor;
    private HColor barColor;
    private HImage knobImage;

    private HBehaviors behaviors;
    private UIToolkit engine;
    /**
     * The engine argument is kept as the action handler, while the toolkit used for image lookup
     * comes from the owner h, so h must already have its engine.
     */
    public HSliderState(IBaseObject h, IActionHandler engine) {
        parent = h;
        handler = engine;
        behaviors = new HBehaviors(h,engine);
        this.engine = h.getEngine();
    }
    public String getObjectId() {return objectId;}
    public void setObjectId(String value) { objectId = value;}
    public String getDriverId() {return driver;}
    public void setDriverId(String value) { driver = value;}
    public HBehaviors getBehaviors() {return behaviors;}
    public void setActionList(HBehaviors value) {behaviors = value;}
    public String getObjectProperty() {return objectProperty;}
    public void setObjectProperty(String value) {objectProperty = value;}
    public String getValue() {return value;}
    public void setValue(String value) {this.value = value;}
    public HColor getFillColor() {return fillColor;}
    public void setFillColor(HColor value) {this.fillColor = value;}
    public HColor getBarColor() {return barColor;}
    public void setBarColor(HColor value) {this.barColor = value;}
    public HImage getKnobImage() {return knobImage;}
    public void setKnobImage(HImage value) {this.knobImage = value;}
    public String getText() {return Text;}
    public void setText(String value) {this.Text= value;}

    /**
     * Behaviors are cloned against the same parent, while the colors and the knob image are shared
     * references.
     */
    public HSliderState clone() {
        HSliderState n = new HSliderState(parent, handler);
        n.behaviors = behaviors.clone(parent);
        n.objectId = objectId;
        n.objectProperty = objectProperty;
        n.value = value;
        n.driver = driver;
        n.Text = Text;
        n.setKnobImage(knobImage);
        n.setBarColor(barColor);
        n.setFillColor(fillColor);
       return n;
    }
    /**
     * Puts newValue in place of property in objectId and in the behaviors; objectId must be
     * non-null when this is called.
     */
    public void formatPosition(String property,String newValue){
        String x = objectId.replace(property,newValue);
        objectId = x;
        behaviors.formatValues(property,newValue);
    }
    /**
     * A null criterion matches anything and a set criterion compares without regard to case. For
     * example, with objectId null and objectProperty "level", the call ("any", "LEVEL", "5")
     * matches. objid, objprop and objvalue must be non-null.
     */
    public boolean equalsNotification(String objid, String objprop, String objvalue) {
        return (objid.equalsIgnoreCase(objectId) || objectId == null) && (objprop.equalsIgnoreCase(objectProperty) || objectProperty == null) && (objvalue.equalsIgnoreCase(value) || value == null);
    }
    /**
     * Same test without the value; HHorzSlider.DriverNotification uses it to pick a state.
     */
    public boolean equalsProperty(String objid, String objprop) {
        return (objid.equalsIgnoreCase(objectId) || objectId == null) && (objprop.equalsIgnoreCase(objectProperty) || objectProperty == null);
    }
    /**
     * Unknown attributes are ignored; progresscolor sets fillColor, and knobimage is looked up by
     * id through the owner's engine.
     */
    public void FromXML(XmlPullParser xpp) {
        int count = xpp.getAttributeCount();
        for  (int i=0; i < count; i++) {
            String key = xpp.getAttributeName(i);
            String value = xpp.getAttributeValue(i);
            if  (key.equalsIgnoreCase("objectId")) {
                setObjectId(value);
            }else if (key.equalsIgnoreCase("driver")) {
                setDriverId(value);
            }else if  (key.equalsIgnoreCase("objectproperty")) {
                setObjectProperty(value);
            }else if  (key.equalsIgnoreCase("value")) {
                setValue(value);
            }else if  (key.equalsIgnoreCase("progresscolor")) {
                fillColor = Properties.ParseHColor(value);
            }else if (key.equalsIgnoreCase("barcolor")) {
                barColor = Properties.ParseHColor(value);
            }else if (key.equalsIgnoreCase("knobimage")) {
                knobImage =  engine.images.ImageById(value);
            }
        }
        // The action list reader receives xmlTag, which HHorzSlider sets to sliderstate or
        // defaultstate before calling this method.
        Properties.ParseActionList(xpp, behaviors, xmlTag);
    }
}
