/*
 * Stand-in for a device driver of the UI toolkit (com.brivelio.hai.uitoolkit.api.Driver; the
 * controller drivers a panel loads are not in the tree): a small home held in memory, type id
 * "Demo". Commands "light1=on|off|<level>", "light1+<step>", "audio1=<volume>", "<room>=heat" and
 * "scene=<id>" change it and come back as notifications (a scene as the banner); keypad keys build a code, "#" checks it
 * against the configured one ("authenticated" or "Wrong code"), "*" clears it; lists "rooms" and
 * "scenes" and the banner "status" come from drivers/Demo.xml, and getConfiguration writes the
 * rooms back with their current temperatures. received keeps each command and key, in order.
 */
package host;

import android.util.Xml;

import com.brivelio.hai.uitoolkit.api.Dependency;
import com.brivelio.hai.uitoolkit.api.Driver;
import com.brivelio.hai.uitoolkit.api.DriverCommandInt;
import com.brivelio.hai.uitoolkit.api.DriverListItem;
import com.brivelio.hai.uitoolkit.api.Engine;
import com.brivelio.hai.uitoolkit.api.EngineNotification;
import com.brivelio.hai.uitoolkit.api.EnuDriverLoadingState;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class DemoDriver implements Driver
{
    public final List<String> received = new ArrayList<>();
    private final Map<String, String> values = new LinkedHashMap<>();
    private final Map<String, List<DriverListItem>> lists = new LinkedHashMap<>();
    private final StringBuilder entry = new StringBuilder();
    private Engine engine;
    private String code = "", banner = null;
    private EnuDriverLoadingState state = EnuDriverLoadingState.Stopped;

    public DemoDriver()
    {
        values.put("light1.state", "off");
        values.put("light1.level", "0");
        values.put("audio1.volume", "30");
        lists.put("rooms", new ArrayList<>());
        lists.put("scenes", new ArrayList<>());
    }

    public String getTypeId() { return "Demo"; }
    public void setEngine(Engine e) { engine = e; }
    public int getAuthConfig() { return 0; }
    public EnuDriverLoadingState getDriverState() { return state; }

    /** A dependency names an object this home has. */
    public boolean verifyDependency(Dependency d)
    {
        return values.containsKey(d.getValue() + ".state") || values.containsKey(d.getValue() + ".volume")
                || values.containsKey(d.getValue() + ".temp");
    }

    public String getListId(String type) { return type; }
    public int getListCount(String type) { return lists.containsKey(type) ? lists.get(type).size() : 0; }
    public DriverListItem getListItem(String type, int i) { return lists.get(type).get(i); }

    public void refreshItem(String type, String guid)
    {
        if (values.containsKey(guid + ".temp")) set(guid, "temp", values.get(guid + ".temp"));
    }

    public void keypadActive(String keypad, String type)
    {
        entry.setLength(0);
        send(keypad, "displayLabel", "Enter code");
    }

    public void keypadKeyPress(String keypad, String type, String key)
    {
        received.add(type + ":" + key);
        if (key.equals("#"))
        {
            boolean ok = entry.toString().equals(code);
            entry.setLength(0);
            send(keypad, "displayLabel", ok ? "authenticated" : "Wrong code");
            return;
        }
        if (key.equals("*")) entry.setLength(0);
        else entry.append(key);
        send(keypad, "displayLabel", "*".repeat(entry.length()));
    }

    public void doCommand(DriverCommandInt command)
    {
        String c = command.getCommand();
        received.add(c);
        String[] kv = c.split("[=+]", 2);
        if (kv.length < 2) return;
        String object = kv[0], value = kv[1];
        if (c.contains("+"))
        {
            int level = Math.min(100, Integer.parseInt(values.get(object + ".level")) + Integer.parseInt(value));
            light(object, level > 0 ? "on" : "off", level);
        }
        else if (value.equals("on") || value.equals("off"))
            light(object, value, value.equals("on") ? 100 : 0);
        else if (value.equals("heat"))
            set(object, "temp", String.valueOf(Integer.parseInt(values.get(object + ".temp")) + 1));
        else if (object.startsWith("light"))
            light(object, Integer.parseInt(value) > 0 ? "on" : "off", Integer.parseInt(value));
        else if (object.startsWith("audio"))
            set(object, "volume", value);
        else
            banner = "Scene " + value;
    }

    private void light(String object, String on, int level)
    {
        set(object, "state", on);
        set(object, "level", String.valueOf(level));
    }

    private void set(String object, String property, String value)
    {
        values.put(object + "." + property, value);
        send(object, property, value);
    }

    private void send(String object, String property, String value)
    {
        if (engine != null) engine.notify(new EngineNotification(getTypeId(), object, property, value));
    }

    public String getBanner(String type) { return type.equals("status") ? banner : null; }

    /** Reports every value, so the pages show the home as it stands. */
    public void start(String mode)
    {
        state = EnuDriverLoadingState.Running;
        for (Map.Entry<String, String> v : new ArrayList<>(values.entrySet()))
        {
            String[] key = v.getKey().split("\\.");
            send(key[0], key[1], v.getValue());
        }
    }

    public void stop() { state = EnuDriverLoadingState.Stopped; }

    public void setConfiguration(InputStream in)
    {
        try
        {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(in, null);
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next())
            {
                if (e != XmlPullParser.START_TAG) continue;
                if (p.getName().equals("demo"))
                {
                    code = p.getAttributeValue(null, "code");
                    banner = p.getAttributeValue(null, "banner");
                    continue;
                }
                DriverListItem item = new DriverListItem();
                item.guid = p.getAttributeValue(null, "id");
                item.valuePairs.put("$id", item.guid);
                item.valuePairs.put("$name", p.getAttributeValue(null, "name"));
                lists.get(p.getName() + "s").add(item);
                if (p.getAttributeValue(null, "temp") != null)
                    values.put(item.guid + ".temp", p.getAttributeValue(null, "temp"));
            }
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("bad drivers/Demo.xml", e);
        }
    }

    public InputStream getConfiguration(InputStream original)
    {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<demo code=\"" + code
                + "\" banner=\"" + banner + "\">\n");
        for (String type : lists.keySet())
            for (DriverListItem i : lists.get(type))
                x.append("  <").append(type, 0, type.length() - 1).append(" id=\"").append(i.guid)
                        .append("\" name=\"").append(i.valuePairs.get("$name")).append('"')
                        .append(values.containsKey(i.guid + ".temp") ? " temp=\"" + values.get(i.guid + ".temp") + '"' : "")
                        .append("/>\n");
        return new ByteArrayInputStream(x.append("</demo>\n").toString().getBytes(StandardCharsets.UTF_8));
    }
}
