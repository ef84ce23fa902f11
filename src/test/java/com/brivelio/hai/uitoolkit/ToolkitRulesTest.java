package com.brivelio.hai.uitoolkit;

import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brivelio.hai.uitoolkit.actions.EnuActionType;
import com.brivelio.hai.uitoolkit.actions.HAction;
import com.brivelio.hai.uitoolkit.api.Dependencies;
import com.brivelio.hai.uitoolkit.properties.HSize;
import com.brivelio.hai.uitoolkit.uicomponents.HPanel;
import com.brivelio.hai.uitoolkit.uicomponents.Properties;

import java.io.StringReader;
import java.util.List;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The toolkit's rules of parsing designs and running actions. */
public class ToolkitRulesTest extends ToolkitCase
{
    @Test
    public void parsingRules() throws Exception
    {
        HSize size = Properties.ParseSize("120,$fill_parent");
        assertEquals(120, size.w);
        assertTrue(size.fillHeigth);
        assertEquals(EnuActionType.UI, EnuActionType.lookup("UserInterface"));
        assertEquals(EnuActionType.Invalid, EnuActionType.lookup("UI"));
        // Strings are looked up only for keys starting with "/"; a missing key stays as it is.
        assertEquals("Home", tk.getS("/title"));
        assertEquals("/nothing", tk.getS("/nothing"));
        assertEquals("title", tk.getS("title"));

        // Dependencies: the driver named must know each value; "system" and no driver always pass.
        Dependencies garage = new Dependencies();
        garage.parse("audio1|garage");
        assertFalse(tk.verifyDependency("Demo", garage));
        assertFalse(tk.verifyDependency("Nobody", new Dependencies()));
        assertTrue(tk.verifyDependency("system", garage));
        assertTrue(tk.verifyDependency(null, garage));

        // A clock with an unmet dependency is left out; a camera view needs no background image.
        HPanel panel = panel("<panel size=\"800,480\">"
                + "<datetime name=\"clock\" driver=\"Demo\" dependency=\"garage\" position=\"0,0\" size=\"100,40\"/>"
                + "<datetime name=\"shown\" driver=\"Demo\" dependency=\"audio1\" position=\"0,40\" size=\"100,40\"/>"
                + "<cameraview name=\"door\" cameratype=\"2\" position=\"0,80\" size=\"160,120\"/></panel>");
        assertNull(find(panel, "clock"));
        assertNotNull(find(panel, "shown"));
        assertEquals(1, ((ViewGroup) find(panel, "door")).getChildCount());

        // A slider without states ends at its own closing tag, so what follows it is built too.
        panel = panel("<panel size=\"800,480\"><slider name=\"v\" max=\"10\" position=\"0,0\" size=\"20,100\"/>"
                + "<horzslider name=\"h\" max=\"10\" position=\"30,0\" size=\"100,20\"/>"
                + "<label name=\"after\" text=\"x\" position=\"0,120\" size=\"100,40\"/></panel>");
        assertNotNull(find(panel, "h"));
        assertNotNull(find(panel, "after"));
    }

    HPanel panel(String xml) throws Exception
    {
        XmlPullParser p = Xml.newPullParser();
        p.setInput(new StringReader(xml));
        p.next();
        HPanel panel = new HPanel(host, null, tk);
        panel.FromXML(p);
        panel.ObjectAdded();
        return panel;
    }

    @Test
    public void actionRules()
    {
        // A short press runs the press list only; the hold list waits for its hold time.
        View on = find("on");
        touch(on, MotionEvent.ACTION_DOWN, 5, 5);
        idle(900);
        touch(on, MotionEvent.ACTION_UP, 5, 5);
        idle(2000);
        assertEquals(List.of("light1=on"), demo.received);

        // "$value" in a command takes the last value given.
        HAction set = action(EnuActionType.Driver, "light1=$value", null);
        set.Driver = "Demo";
        set.formatValue("$value", "40");
        set.formatValue("$value", "60");
        tk.HandleAction(tk, set);
        assertEquals("light1=60", demo.received.get(1));

        tk.HandleAction(tk, action(EnuActionType.Application, "open", "gate"));
        assertEquals(List.of("open gate"), host.appActions);

        // PageTimeout sets the current page's wait for this visit.
        tap("security");
        tk.HandleAction(tk, action(EnuActionType.UI, "PageTimeout", "5000"));
        idle(5000);
        assertEquals("home", page());

        // The history keeps the last 10 pages.
        for (int i = 0; i < 12; i++) tk.Jump(i % 2 == 0 ? "rooms" : "home", null, false);
        assertEquals(10, tk.BackStack.size());
    }

    static HAction action(EnuActionType type, String command, String target)
    {
        HAction a = new HAction();
        a.actionType = type;
        a.setCommand(command);
        a.Target = target;
        return a;
    }
}
