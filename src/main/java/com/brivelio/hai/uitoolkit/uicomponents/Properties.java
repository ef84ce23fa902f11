/*
 * Static helpers that turn XML attribute strings into colors, fonts, sizes and positions, apply
 * them to UI objects, and copy shared attributes from a parent or style sheet. The Parse* walkers
 * share one XmlPullParser and advance it event by event. At a recognised start tag they pass the
 * parser to that element's FromXML, then resume with parser.next() from wherever that call left
 * it. They return at the first end tag whose name matches the given Name, or at end of document.
 * ParseTemplate delegates each template element to ParseListChildren, which installs panels as the
 * list's template. Parser and IO errors are printed and end the walk without reaching the caller.
 */
package com.brivelio.hai.uitoolkit.uicomponents;

import android.graphics.Color;
import android.graphics.Point;

import com.brivelio.hai.uitoolkit.actions.HBehaviors;
import com.brivelio.hai.uitoolkit.api.Dependencies;
import com.brivelio.hai.uitoolkit.properties.HColor;
import com.brivelio.hai.uitoolkit.properties.HFont;
import com.brivelio.hai.uitoolkit.properties.HSize;
import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseList;
import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseObject;
import com.brivelio.hai.uitoolkit.uicomponents.base.IBaseParent;
import com.brivelio.hai.uitoolkit.uicomponents.base.IStyleSheet;
import com.brivelio.hai.uitoolkit.uicomponents.cameraview.HCameraView;
import com.brivelio.hai.uitoolkit.uicomponents.cameraview.HSIPView;
import com.brivelio.hai.uitoolkit.uicomponents.multistatebutton.HMultiStateButton;
import com.brivelio.hai.uitoolkit.uicomponents.scrollviews.HHorzScrollList;
import com.brivelio.hai.uitoolkit.uicomponents.scrollviews.HHorzScrollView;
import com.brivelio.hai.uitoolkit.uicomponents.scrollviews.HVerticalScrollList;
import com.brivelio.hai.uitoolkit.uicomponents.scrollviews.HVerticalScrollView;
import com.brivelio.hai.uitoolkit.uicomponents.sliders.HHorzSlider;
import com.brivelio.hai.uitoolkit.uicomponents.sliders.HVerticalSlider;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Properties {
    /**
     * Any string that Color.parseColor rejects, including null or a malformed value, falls back to
     * Color.WHITE instead of throwing. For example "#FF0000" gives opaque red, while "#GG0000"
     * gives white.
     */
    public static int ParseColor(String attribute) {
        int color = Color.WHITE;

        try
        {
            color = Color.parseColor(attribute);
        }
        catch(Exception ex)
        {

        }

        return color;
    }

    /**
     * Unlike ParseColor there is no fallback here, so an unparseable string throws
     * IllegalArgumentException from Color.parseColor out to the caller.
     */
    public static HColor ParseHColor(String attribute) {
        HColor color = new HColor(Color.parseColor(attribute));
        return color;
    }

    public static HFont ParseFont(String attribute) {
        // The whole string is handed to HFont.ParseFont; this wrapper adds no checks of its own.
        HFont font = HFont.ParseFont(attribute);
        return font;
    }

    public static boolean ParseBool(String attribute)
    {
        // Only "true", in any letter case, yields true; every other value such as "yes", "1" or an
        // empty string yields false, and a null attribute throws NullPointerException.
        if(attribute.equalsIgnoreCase("true"))
            return true;
        else
            return false;
    }

    /**
     * Expects "width,height", where each part is an integer or "$fill_parent". For example
     * "200,$fill_parent" gives w=200, h=0 and fillHeigth=true, and the real height is filled in
     * later by ParseBaseAttributes.
     */
    public static HSize ParseSize(String attribute) {
        // Parts are not trimmed, so "200, 60" throws NumberFormatException on " 60". A value with
        // no comma throws ArrayIndexOutOfBoundsException at data[1].
        String[] data = attribute.split(",");
        // Starts at 0x0 so that a side marked fill keeps 0 until the caller substitutes the
        // parent's size.
        HSize size = new HSize(0,0);

        if(data[0].equalsIgnoreCase("$fill_parent"))
            size.fillWidth = true;
        else
            size.w = Integer.parseInt(data[0]);

        if(data[1].equalsIgnoreCase("$fill_parent"))
            size.fillHeigth = true;
        else
            size.h = Integer.parseInt(data[1]);

        return size;
    }

    public static Point ParsePosition(String attribute)
    {
        // Expects "x,y" with plain integers and no spaces; for example "10,20" becomes
        // Point(10,20). A missing part or a non-number throws, as in ParseSize.
        String[] data = attribute.split(",");

        int right = Integer.parseInt(data[0]);
        int bottom = Integer.parseInt(data[1]);

        // The values named right and bottom are passed as the Point's x and y.
        return new Point(right,bottom);
    }

    public static void ParseBaseAttributes(XmlPullParser parser, IBaseObject obj)
    {
        // Per the XmlPullParser contract this is -1 unless the parser sits on a START_TAG, in
        // which case the loop does nothing. Callers must therefore invoke this while positioned on
        // the element's start tag.
        int count = parser.getAttributeCount();

        for(int i=0;i<count;i++)
        {
            String name = parser.getAttributeName(i);
            String attr = parser.getAttributeValue(i);

            // Names are matched case-insensitively and unknown attributes are ignored. A repeated
            // attribute overwrites the earlier one because the setters run in attribute order.
            if(name.equalsIgnoreCase("name"))
                obj.setName(attr);
            else if(name.equalsIgnoreCase("guid"))
                obj.setId(attr);
            else if(name.equalsIgnoreCase("driver"))
                obj.setDriverId(attr);
            else if(name.equalsIgnoreCase("backgroundcolor"))
                obj.setBackgroundColor(Properties.ParseColor(attr));
            else if(name.equalsIgnoreCase("foregroundcolor"))
                obj.setForegroundColor(Properties.ParseColor(attr));
            else if(name.equalsIgnoreCase("size"))
            {
                // Fill flags are resolved against the parent's current size. The parent must be
                // set and already sized before this runs, otherwise the call fails or copies a 0
                // size. Example: a parent of 800x480 with "$fill_parent,60" gives 800x60.
                HSize size = Properties.ParseSize(attr);

                if(size.fillHeigth == true)
                    size.h = obj.getBaseParent().getSize().h;

                if(size.fillWidth == true)
                    size.w = obj.getBaseParent().getSize().w;

                obj.setSize(size);
            }
            else if(name.equalsIgnoreCase("position"))
                obj.setPosition(Properties.ParsePosition(attr));
            else if(name.equalsIgnoreCase("font")) {
                HFont font = HFont.ParseFont(attr);
                obj.setFont(font);
            }
            else if(name.equalsIgnoreCase("dependency")) {
               // A fresh Dependencies object is built from the attribute text for each dependency
               // attribute, replacing any set earlier.
               Dependencies dlist = new Dependencies();
               dlist.parse(attr);
               obj.setDependency(dlist);
            }
        }
    }

    public static void InheirtBaseAttributes(IBaseParent Parent, IBaseObject obj)
    {
        // Reads the raw int inside each HColor via .color and passes it to the int setters. Unlike
        // InheirtParentAttributes there is no null check, so a null Parent throws.
        obj.setBackgroundColor(Parent.getBackgroundColor().color);
        obj.setForegroundColor(Parent.getForegroundColor().color);
        obj.setScaleFactor(Parent.getScaleFactor());
    }

    public static void InheirtParentAttributes(IBaseParent Parent, IBaseParent obj)
    {
        // With no parent the object keeps its own colors and scale factor unchanged.
        if(Parent != null) {
            obj.setBackgroundColor(Parent.getBackgroundColor().color);
            obj.setForegroundColor(Parent.getForegroundColor().color);
            obj.setScaleFactor(Parent.getScaleFactor());
        }
    }

    public static void InheirtStyleSheetAttributes(IStyleSheet Parent, IBaseParent obj)
    {
        // Copies both colors and the background image from the style sheet, but unlike the parent
        // variants not the scale factor.
        obj.setBackgroundColor(Parent.getBackgroundColor().color);
        obj.setForegroundColor(Parent.getForegroundColor().color);
        obj.setBackgroundImage(Parent.getBackgroundImage());
    }

    public static void ParseActionList(XmlPullParser parser,HBehaviors behaviors, String Name)
    {
        String name;

        try {
            // Starts from the current event rather than calling next(). When called while sitting
            // on a <behaviors> start tag, it hands that tag to FromXML at once.
            int eventType = parser.getEventType();

            while(eventType != XmlPullParser.END_DOCUMENT){

                switch(eventType){
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();

                        if(name != null) {
                            if (name.equalsIgnoreCase("behaviors")) {
                                // Only the first behaviors element is read, and the method returns
                                // straight after FromXML without checking for the closing Name
                                // tag.
                                behaviors.FromXML(parser);
                                return;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:

                        name = parser.getName();
                        // Reaching the end tag named Name without meeting a behaviors element
                        // leaves behaviors untouched.
                        if(name != null && name.equalsIgnoreCase(Name)) {
                            return;
                        }

                        break;
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // The exception ends parsing quietly; whatever FromXML already applied stays in place.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the child views of Parent from the elements that follow its start tag. Its first call
     * is next() so that the parent's own start tag is skipped.
     */
    public static void ParseChildren(XmlPullParser parser, IBaseParent Parent, String Name) {
        String name;

        try {
            int eventType = parser.next();

            while(eventType != XmlPullParser.END_DOCUMENT){

                switch(eventType){
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:
                        // Unrecognised tags are skipped but their contents are still walked. A
                        // known element nested inside an unknown one is therefore still created as
                        // a direct child of Parent.
                        name = parser.getName();

                        if(name != null) {
                            if (name.equalsIgnoreCase("button")) {
                                // Every branch repeats the same order: construct with the parent's
                                // context and engine, let FromXML read the element from the shared
                                // parser, add the view to Parent, then report it to the engine.
                                HButton view =  new HButton(Parent.getContext(), Parent,Parent.getEngine());
                                view.FromXML(parser);
                                Parent.AddView(view,view);
                                Parent.getEngine().ObjectAdded(view);
                            }
                            else if (name.equalsIgnoreCase("multistatebutton")) {
                                HMultiStateButton view =  new HMultiStateButton(Parent.getContext(), Parent,Parent.getEngine());
                                view.FromXML(parser);
                                Parent.AddView(view,view);
                                Parent.getEngine().ObjectAdded(view);
                            }
                            else if (name.equalsIgnoreCase("label")) {
                                // HLabel is the one child built without the engine argument; it is
                                // still reported to the engine afterwards.
                                HLabel view =  new HLabel(Parent.getContext(), Parent);
                                view.FromXML(parser);
                                Parent.AddView(view,view);
                                Parent.getEngine().ObjectAdded(view);
                            }
                            else if (name.equalsIgnoreCase("statuslabel")) {
                                HStatusLabel view =  new HStatusLabel(Parent.getContext(), Parent,Parent.getEngine());
                                view.FromXML(parser);
                                Parent.AddView(view,view);
                                Parent.getEngine().ObjectAdded(view);
                            }
                            else if (name.equalsIgnoreCase("datetime")) {
                                HDateTimeLabel view =  new HDateTimeLabel(Parent.getContext(), Parent,Parent.getEngine());
                                view.FromXML(parser);
                                Parent.AddView(view,view);
                                Parent.getEngine().ObjectAdded(view);
                            }
                            else if (name.equalsIgnoreCase("image")) {
                                HImageView view =  new HImageView(Parent.getContext(), Parent,Parent.getEngine());
                                view.FromXML(parser);
                                Parent.AddView(view,view);
                                Parent.getEngine().ObjectAdded(view);
                            }
                            else if (name.equalsIgnoreCase("slider")) {
                                HVerticalSlider view =  new HVerticalSlider(Parent.getContext(),Parent,Parent.getEngine());
                                view.FromXML(parser);
                                Parent.AddView(view,view);
                                Parent.getEngine().ObjectAdded(view);
                            }
                            else if (name.equalsIgnoreCase("horzslider")) {
                                HHorzSlider view =  new HHorzSlider(Parent.getContext(),Parent,Parent.getEngine());
                                view.FromXML(parser);
                                Parent.AddView(view,view);
                                Parent.getEngine().ObjectAdded(view);
                            }
                            else if (name.equalsIgnoreCase("panel")) {
                                HPanel view = new HPanel(Parent.getContext(),Parent,Parent.getEngine());
                                view.FromXML(parser);
                                Parent.AddView(view,view);
                                Parent.getEngine().ObjectAdded(view);

                            }
                            else if (name.equalsIgnoreCase("keypad")) {
                                HKeypad view =  new HKeypad(Parent.getContext(),Parent,Parent.getEngine());
                                view.FromXML(parser);
                                Parent.AddView(view,view);
                                Parent.getEngine().ObjectAdded(view);
                            }
                            else if (name.equalsIgnoreCase("horzscrollview")) {
                                HHorzScrollView view =  new HHorzScrollView(Parent.getContext(),Parent,Parent.getEngine());
                                view.FromXML(parser);
                                Parent.AddView(view,view);
                                Parent.getEngine().ObjectAdded(view);
                            }
                            else if (name.equalsIgnoreCase("horzscrolllist")) {
                                HHorzScrollList view =  new HHorzScrollList(Parent.getContext(),Parent,Parent.getEngine());
                                view.FromXML(parser);
                                Parent.AddView(view,view);
                                Parent.getEngine().ObjectAdded(view);
                            }
                            else if (name.equalsIgnoreCase("verticalscrollview")) {
                                HVerticalScrollView view =  new HVerticalScrollView(Parent.getContext(),Parent,Parent.getEngine());
                                view.FromXML(parser);
                                Parent.AddView(view,view);
                                Parent.getEngine().ObjectAdded(view);
                            }
                            else if (name.equalsIgnoreCase("verticalscrolllist")) {
                                HVerticalScrollList view =  new HVerticalScrollList(Parent.getContext(),Parent,Parent.getEngine());
                                view.FromXML(parser);
                                Parent.AddView(view,view);
                                Parent.getEngine().ObjectAdded(view);
                            }
                            else if (name.equalsIgnoreCase("cameraview")) {
                                HCameraView view =  new HCameraView(Parent.getContext(),Parent,Parent.getEngine());
                                view.FromXML(parser);
                                Parent.AddView(view,view);
                                Parent.getEngine().ObjectAdded(view);
                            }
                            else if (name.equalsIgnoreCase("sipview")) {
                                HSIPView view =  new HSIPView(Parent.getContext(),Parent,Parent.getEngine());
                                view.FromXML(parser);
                                Parent.AddView(view, view);
                                Parent.getEngine().ObjectAdded(view);
                            }
                            else if (name.equalsIgnoreCase("viewanimator")) {
                                HViewAnimator view =  new HViewAnimator(Parent.getContext(),Parent,Parent.getEngine());
                                view.FromXML(parser);
                                Parent.AddView(view, view);
                                Parent.getEngine().ObjectAdded(view);
                            }
                            else if (name.equalsIgnoreCase("bannerlabel")) {
                                HBannerLabel view =  new HBannerLabel(Parent.getContext(),Parent,Parent.getEngine());
                                view.FromXML(parser);
                                Parent.AddView(view, view);
                                Parent.getEngine().ObjectAdded(view);
                            }
                            else if (name.equalsIgnoreCase("behaviors")) {
                                // ParseActionList begins at the current event, which is this
                                // behaviors start tag, so the block goes straight to the parent's
                                // behaviors.
                                ParseActionList(parser, Parent.getBehaviors(),"behaviors");
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:

                        // The name is not null-checked here, unlike in ParseActionList. Depth is
                        // not tracked, so the first end tag named Name, in any letter case, ends
                        // the walk.
                        name = parser.getName();
                        if(name.equalsIgnoreCase(Name))
                            return;

                        break;
                }

                // Resumes after wherever the child's FromXML or ParseActionList left the parser.
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // Errors are printed and swallowed. Children added before the failure stay attached,
            // and the caller sees a normal return.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the element named Name for template elements and passes each to ParseListChildren,
     * which returns at that template's end tag. Every other element is ignored.
     */
    public static void ParseTemplate(XmlPullParser parser, IBaseList Parent, String Name) {
        String name;

        try {
            int eventType = parser.next();

            while(eventType != XmlPullParser.END_DOCUMENT){

                switch(eventType){
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();

                        if(name != null) {
                            if (name.equalsIgnoreCase("template")) {
                              // ParseListChildren calls next() first, so it starts just after this
                              // template start tag.
                              ParseListChildren(parser,Parent,"template");
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:

                        name = parser.getName();
                        if(name.equalsIgnoreCase(Name))
                            return;

                        break;
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void ParseListChildren(XmlPullParser parser, IBaseList Parent, String Name) {
        String name;

        try {
            // Skips the current start tag (the template) before looking for panels.
            int eventType = parser.next();

            while(eventType != XmlPullParser.END_DOCUMENT){

                switch(eventType){
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();

                        if(name != null) {
                            // Only panel elements are used. setTemplate is called once per panel
                            // in document order, and other tags are passed over.
                            if (name.equalsIgnoreCase("panel")) {
                                // The panel gets the list as its parent, but it is neither added
                                // with AddView nor reported to the engine, unlike the children in
                                // ParseChildren.
                                HPanel view = new HPanel(Parent.getContext(),Parent,Parent.getEngine());
                                view.FromXML(parser);
                                Parent.setTemplate(view);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:

                        name = parser.getName();
                        // As in ParseChildren, the first end tag named Name ends the walk
                        // regardless of nesting depth.
                        if(name.equalsIgnoreCase(Name))
                            return;

                        break;
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /* Copies the base attributes of one object onto another */
    public static void clone(IBaseObject source, IBaseObject dest) {
        // Copies colors through their int values, then scale factor, base size and position, id,
        // name, font and driver id. Dependencies and behaviors are not copied to dest.
        dest.setBackgroundColor(source.getBackgroundColor().color);
        dest.setForegroundColor(source.getForegroundColor().color);
        dest.setScaleFactor(source.getScaleFactor());
        dest.setSize(source.getBaseSize());
        dest.setPosition(source.getBasePosition());
        dest.setId(source.getGuid());
        dest.setName(source.getName());
        dest.setFont(source.getFont());
        dest.setDriverId(source.getDriverId());
    }
}
