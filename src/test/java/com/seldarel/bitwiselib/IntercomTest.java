/*
 * Exercises the panel's SIP intercom under Robolectric. TouchActivity reads sip.json from its GUI
 * folder and an extension from preferences, DirectoryActivity lists stations and places calls, and
 * IntercomActivity handles an answered door call. DoorStationStandIn plays the far end on
 * loopback, recording each call event as a string such as "End 486 200" and each HTTP request it
 * receives. Tests reach the live intercom through Globals.sipDriver and advance time by idling the
 * main looper.
 */
package com.seldarel.bitwiselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import host.DoorStationStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntercomTest
{
    /**
     * The door is created before startPanel when a test needs a remote end, because its host
     * becomes station 300's connection host.
     */
    private DoorStationStandIn door;
    private ActivityController<TouchActivity> started;
    private TouchActivity panel;
    /** Stations after the three that every test has, each as ",'ext':{...}". */
    private String more = "";

    /** Closes the door station, and the panel, whose listeners hold fixed ports other tests use. */
    @After
    public void stop()
    {
        if (door != null)
            door.close();
        if (started != null)
            started.pause().stop().destroy();
    }

    private static void idle(int ms)
    {
        // idle(0) runs the tasks already due without moving the clock, and larger values let
        // timers fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String sipJson(String doorHost)
    {
        // Station 300 is a door2n door with credentials and switch 1, and 700 is the page
        // extension.
        return "{'server':{'address':'127.0.0.1','port':'5060'},'pageExtension':'700','stations':{"
                + "'100':{'userName':'100','password':'p100','displayName':'Hall Panel','type':'ot7'},"
                + "'200':{'userName':'200','password':'p200','displayName':'Kitchen','type':'phone'},"
                + "'300':{'userName':'300','password':'p300','displayName':'Front Door','type':'door2n',"
                + "'connectionHost':'" + doorHost + "','connectionUser':'admin','connectionPassword':'secret',"
                + "'activateSwitch':'1'}" + more + "}}";
    }

    /** Starts the panel with sip.json in its GUI folder; extension "" leaves the station to choose. */
    private void startPanel(String extension) throws Exception
    {
        Context app = RuntimeEnvironment.getApplication();
        FileUtils.writeStringToFile(new File(app.getFilesDir(), "BitWiseTouch/sip.json"),
                sipJson(door == null ? "127.0.0.1:1" : door.host), "UTF-8");
        app.getSharedPreferences("BitWiseTouchPrefs", 0).edit().putString("extension", extension).commit();
        // Every sound reports a 400 ms length, so MediaPlayer can prepare and play any sound the
        // panel asks for.
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(400, 0));
        started = Robolectric.buildActivity(TouchActivity.class).setup();
        panel = started.get();
        idle(0);
    }

    private DirectoryActivity showIntercom()
    {
        // showIntercom only records the start of DirectoryActivity, so the activity is built from
        // the captured intent.
        panel.ji.showIntercom();
        Intent started = shadowOf(panel).getNextStartedActivity();
        return Robolectric.buildActivity(DirectoryActivity.class, started).setup().get();
    }

    private Button button(Activity a, int id)
    {
        return (Button) a.findViewById(id);
    }

    @Test
    public void directoryListsStationsShowsRegistrationAndSetsDndAndRingVolume() throws Exception
    {
        startPanel("");
        // An empty extension makes the panel ask for one, and item 0 picks Hall Panel, extension
        // 100.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle(0);
        assertEquals("100", panel.getSharedPreferences("BitWiseTouchPrefs", 0).getString("extension", ""));

        DirectoryActivity dir = showIntercom();
        ListView list = (ListView) dir.findViewById(R.id.station_list);
        // There are four rows for the three stations. The row at position 1 is this panel's own
        // and is disabled, and the call button defaults to Kitchen.
        assertEquals(4, list.getCount());
        assertEquals("Kitchen", list.getItemAtPosition(2));
        assertEquals("Hall Panel", button(dir, R.id.buttonChooseStation).getText().toString());
        assertFalse(list.getChildAt(1).isEnabled());
        assertEquals("Call Kitchen", button(dir, R.id.button_call).getText().toString());

        button(dir, R.id.buttonChooseStation).performClick();
        // Becoming Kitchen re-enables row 1 and makes Hall Panel the call target.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle(0);
        assertEquals("Kitchen", button(dir, R.id.buttonChooseStation).getText().toString());
        assertTrue(list.getChildAt(1).isEnabled());
        assertEquals("Call Hall Panel", button(dir, R.id.button_call).getText().toString());

        // With do-not-disturb on, a call to 200 ends at once with 486 Busy Here and the panel
        // never rings.
        button(dir, R.id.button_dnd).performClick();
        door = new DoorStationStandIn("300", "127.0.0.1", "5060");
        door.call("200");
        idle(0);
        assertEquals("End 486 200", door.events.get(0));
        assertFalse(Globals.sipDriver.isRinging);

        ((SeekBar) dir.findViewById(R.id.sbRingVolume)).setProgress(3);
        AudioManager am = (AudioManager) dir.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(3, am.getStreamVolume(AudioManager.STREAM_RING));
    }

    /** Scrolled, each row shown follows its own station: only this station's row is disabled. */
    @Test
    public void onlyThisStationsRowIsDisabledAsTheListScrollsAndTheDirectoryStopsListeningWhenDestroyed() throws Exception
    {
        // Twelve more stations, 41 to 412, make the list long enough to scroll.
        for (int i = 1; i <= 12; i++)
            more += ",'4" + i + "':{'userName':'4" + i + "','password':'p','displayName':'Room " + i + "','type':'phone'}";
        startPanel("100");
        panel.ji.showIntercom();
        ActivityController<DirectoryActivity> shown = Robolectric.buildActivity(DirectoryActivity.class,
                shadowOf(panel).getNextStartedActivity()).setup();
        ListView list = (ListView) shown.get().findViewById(R.id.station_list);
        idle(0);
        assertFalse(list.getChildAt(1).isEnabled());
        list.scrollListBy(list.getHeight() / 2);
        idle(0);
        assertTrue(list.getFirstVisiblePosition() > 1);
        // With row 1 scrolled out of view, every visible row must be enabled. This guards against
        // a recycled view keeping the disabled state.
        for (int i = 0; i < list.getChildCount(); i++)
            assertTrue(list.getItemAtPosition(list.getFirstVisiblePosition() + i) + "", list.getChildAt(i).isEnabled());
        list.setSelection(0);
        idle(0);
        assertFalse(list.getChildAt(1).isEnabled());
        assertTrue(list.getChildAt(2).isEnabled());

        // Destroying the directory must unregister exactly two broadcast receivers.
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
        shown.pause().stop().destroy();
        assertEquals(receivers - 2, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
    }

    @Test
    public void callsAStationAndHangsUp() throws Exception
    {
        DoorStationStandIn kitchen = door = new DoorStationStandIn("200", "127.0.0.1", "5060");
        startPanel("100");
        DirectoryActivity dir = showIntercom();
        ListView list = (ListView) dir.findViewById(R.id.station_list);
        // Clicking row 2 selects Kitchen as the call target.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        Button call = button(dir, R.id.button_call);
        assertEquals("Call Kitchen", call.getText().toString());

        call.performClick();
        idle(0);
        assertEquals("Incoming 100 100", kitchen.events.get(0));
        assertEquals("Ringing", ((TextView) dir.findViewById(R.id.textStatus)).getText().toString());
        AlertDialog ringing = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ringing: Kitchen", shadowOf(ringing).getMessage().toString());
        assertEquals("Hang Up", call.getText().toString());

        // Hanging up while the call still rings cancels it with 487 and dismisses the ringing
        // dialog.
        call.performClick();
        idle(0);
        assertEquals("End 487 100", kitchen.events.get(1));
        assertFalse(Globals.sipDriver.isRinging);
        assertFalse(ringing.isShowing());
    }

    @Test
    public void pagesThePageExtension() throws Exception
    {
        DoorStationStandIn paging = door = new DoorStationStandIn("700", "127.0.0.1", "5060");
        startPanel("100");
        DirectoryActivity dir = showIntercom();
        assertTrue(button(dir, R.id.button_page).isEnabled());
        button(dir, R.id.button_page).performClick();
        idle(0);
        assertEquals("Incoming 100 100", paging.events.get(0));
    }

    /** The door calls the panel; the preview shows; Answer starts the call screen. */
    private ActivityController<IntercomActivity> answerDoorCall(DirectoryActivity dir) throws Exception
    {
        door.call("100");
        idle(0);
        assertTrue(Globals.sipDriver.isRinging);
        Dialog incoming = ShadowDialog.getLatestDialog();
        assertEquals("Call from Front Door", ((TextView) incoming.findViewById(R.id.txtCallerId)).getText().toString());
        View preview = incoming.findViewById(R.id.jpegPreview);
        // The preview image loads off the main thread, so the loop polls for up to 100 × 50 ms of
        // real time, idling between tries.
        for (int i = 0; i < 100 && !(preview.getBackground() instanceof BitmapDrawable); i++)
        {
            Thread.sleep(50);
            idle(0);
        }
        assertTrue(preview.getBackground() instanceof BitmapDrawable);

        incoming.findViewById(R.id.btnAnswer).performClick();
        idle(0);
        // Answering sends the door a Connected event and starts IntercomActivity from the
        // directory.
        assertEquals("Connected 200 100", door.events.get(door.events.size() - 1));
        assertFalse(Globals.sipDriver.isRinging);
        Intent started = shadowOf(dir).getNextStartedActivity();
        return Robolectric.buildActivity(IntercomActivity.class, started).setup();
    }

    @Test
    public void doorCallRingsShowsThePreviewIsAnsweredAndEnds() throws Exception
    {
        door = new DoorStationStandIn("300", "127.0.0.1", "5060");
        startPanel("100");
        ActivityController<IntercomActivity> screen = answerDoorCall(showIntercom());
        IntercomActivity call = screen.get();
        assertEquals("Front Door", ((TextView) call.findViewById(R.id.TextCallerName)).getText().toString());
        assertEquals(View.VISIBLE, call.findViewById(R.id.btnActivate).getVisibility());

        // After the door hangs up the end-call panel shows, and 3 s of looper time later the
        // screen finishes.
        door.hangup();
        idle(0);
        assertEquals(View.VISIBLE, call.findViewById(R.id.endCallPanel).getVisibility());
        idle(3000);
        assertTrue(call.isFinishing());
        // Destroyed, the screen no longer listens for the broadcast that closes it.
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
        screen.pause().stop().destroy();
        assertEquals(receivers - 1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
    }

    @Test
    public void activateOpensTheDoorRelayWithItsCredentials() throws Exception
    {
        door = new DoorStationStandIn("300", "127.0.0.1", "5060");
        startPanel("100");
        IntercomActivity call = answerDoorCall(showIntercom()).get();
        button(call, R.id.btnActivate).performClick();
        for (int i = 0; i < 100 && door.requests.isEmpty(); i++)
            Thread.sleep(50);
        // The request carries station 300's connection user and password as HTTP Basic
        // credentials.
        assertEquals("/api/switch/ctrl?switch=1&action=trigger Basic YWRtaW46c2VjcmV0", door.requests.get(0));
    }

    @Test
    public void missedCallStopsRingingAfterTheMaxRingTime() throws Exception
    {
        door = new DoorStationStandIn("300", "127.0.0.1", "5060");
        startPanel("100");
        showIntercom();
        door.call("100");
        idle(0);
        assertTrue(Globals.sipDriver.isRinging);
        // Ringing must still be on 100 ms before getMaxRingTime seconds and off 100 ms after,
        // ending the call with 408 and closing the dialog.
        idle(Globals.sipDriver.getMaxRingTime() * 1000 - 100);
        assertTrue(Globals.sipDriver.isRinging);
        idle(200);
        assertFalse(Globals.sipDriver.isRinging);
        assertEquals("End 408 100", door.events.get(door.events.size() - 1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void stationLookupAndDoorUrls() throws Exception
    {
        startPanel("100");
        Intercom ic = Globals.sipDriver;
        assertEquals("Front Door", ic.getExtensionDisplayName("300"));
        // An unknown extension shows its own number, and a station that is not a door gets its
        // extension back in place of a camera URL.
        assertEquals("555", ic.getExtensionDisplayName("555"));
        assertTrue(ic.isDoorStation("300"));
        assertFalse(ic.isDoorStation("200"));
        assertFalse(ic.isDoorStation("555"));
        assertEquals("http://127.0.0.1:1/enu/camera640x480.jpg", ic.getCameraUrl("300"));
        assertEquals("200", ic.getCameraUrl("200"));
        assertEquals("http://127.0.0.1:1/api/switch/ctrl?switch=1&action=trigger", ic.getOutputTriggerURL("300"));

        // The parsed station is changed in place, so the following lookups see the new type
        // without reloading sip.json.
        JSONObject door = ic.stations.getJSONObject("300");
        door.put("type", "door").put("activateSeconds", "5");
        assertEquals("http://127.0.0.1:1/cgi-bin/RecentGuestSnapshot.jpg", ic.getCameraUrl("300"));
        // With type "door" and activateSeconds 5, the URL forms change and the trigger URL carries
        // switch=5. Setting activateSwitch to 0 then leaves no trigger URL.
        assertEquals("http://127.0.0.1:1/cgi-bin/basic/DoorRelay.cgi?switch=5", ic.getOutputTriggerURL("300"));
        door.put("activateSwitch", "0");
        assertNull(ic.getOutputTriggerURL("300"));
    }

    @Test
    public void ringTimeoutSparesAnsweredCallsAndCallsFailToUnknownOrBusyStations() throws Exception
    {
        door = new DoorStationStandIn("300", "127.0.0.1", "5060");
        startPanel("100");
        DirectoryActivity dir = showIntercom();
        door.call("100");
        idle(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAnswer).performClick();
        // An answered call stays connected past the maximum ring time plus 1 s.
        idle(Globals.sipDriver.getMaxRingTime() * 1000 + 1000);
        assertEquals("Connected 200 100", door.events.get(door.events.size() - 1));

        DoorStationStandIn other = new DoorStationStandIn("200", "127.0.0.1", "5060");
        other.call("100");
        // A second caller gets 486 while a call is connected.
        assertEquals("End 486 100", other.events.get(0));
        other.close();
        // Hanging up from the panel ends the door call with 200, and the 3 s idle lets the ended
        // call clear before the next one.
        Globals.sipDriver.doCommand("hangup");
        assertEquals("End 200 100", door.events.get(door.events.size() - 1));
        idle(3000);

        // Calling an unknown extension shows the 404 reason and code, and leaves no current
        // session.
        Globals.sipDriver.doCommand("call", "555");
        idle(0);
        assertEquals("Not Found\r\ncode: 404", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(Globals.sipDriver.getCurrentSession());
    }
}
