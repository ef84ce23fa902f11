package com.brivelio.hai.uitoolkit;

import android.os.SystemClock;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.brivelio.hai.uitoolkit.api.DriverCommand;
import com.brivelio.hai.uitoolkit.api.EngineNotification;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The toolkit's pages and controls, through UIToolkit with the example's design. */
public class UIToolkitTest extends ToolkitCase
{
    @Test
    public void showsTheHomePageWithStylesImagesAndStrings() throws Exception
    {
        assertEquals("home", page());
        assertSame(tk.Pages.get(0).getLandscape(), tk.MainView.getCurrentView());
        assertEquals("Home", shown(find("title")));
        assertEquals("On", ((TextView) find("on")).getText().toString());
        assertEquals(0x3a7bd5, colour(find("on").getBackground()));
        assertEquals(0x1a2733, colour(tk.MainView.getCurrentView().getBackground()));

        RuntimeEnvironment.setQualifiers("w480dp-h800dp-port");
        tk.orientationChange();
        idle(0);
        assertSame(tk.Pages.get(0).getPortrait(), tk.MainView.getCurrentView());
        assertEquals(480, tk.MainView.getCurrentView().getWidth());

        UIToolkit german = new UIToolkit(host);
        german.setLocaleString("de-DE");
        german.importConfiguration(design());
        german.start(null);
        idle(0);
        assertEquals("Start", shown((TextView) find(german.MainView.getCurrentView(), "title")));
    }

    @Test
    public void buttonsRunTheirActionListsAndFollowTheDriver() throws Exception
    {
        List<byte[]> played = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.add(data);
        ShadowAudioTrack.addAudioDataListener(listener);
        tk.setEnableKeyClick(true);
        try
        {
            tap("on");
            assertEquals(List.of("light1=on"), demo.received);
            assertEquals("On", ((TextView) find("toggle")).getText().toString());
            assertEquals(0xb35c00, colour(find("toggle").getBackground()));
            tap("toggle");
            assertEquals("light1=off", demo.received.get(1));
            assertEquals("Off", ((TextView) find("toggle")).getText().toString());

            // Held for 1 s, then every 0.5 s, the hold list runs; the press then does not.
            View on = find("on");
            touch(on, MotionEvent.ACTION_DOWN, 5, 5);
            assertEquals(0x1e3f73, colour(on.getBackground()));
            idle(1600);
            touch(on, MotionEvent.ACTION_UP, 5, 5);
            assertEquals(List.of("light1=on", "light1=off", "light1+10", "light1+10"), demo.received);
            assertEquals("Level 20%", ((TextView) find("level")).getText().toString());

            tap("chime");
            byte[] click = pcm("click.wav"), chime = pcm("chime.wav");
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (long end = System.currentTimeMillis() + 5000; all.size() < 4 * click.length + chime.length && System.currentTimeMillis() < end; Thread.sleep(20))
            {
                all.reset();
                for (byte[] b : played) all.write(b);
            }
            // Every touch clicks (the design's click.wav); the chime button plays the chime after its click.
            ByteArrayOutputStream want = new ByteArrayOutputStream();
            for (int i = 0; i < 4; i++) want.write(click);
            want.write(chime);
            assertArrayEquals(want.toByteArray(), all.toByteArray());

            tap("security");
            assertEquals("security", page());
            tap("back");
            assertEquals("home", page());
        }
        finally
        {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    static byte[] pcm(String wav) throws Exception
    {
        byte[] f = Files.readAllBytes(new File(EXAMPLE, "design/layout/" + wav).toPath());
        return Arrays.copyOfRange(f, 44, f.length);
    }

    @Test
    public void slidersSendTheirValueAndFollowTheDriver()
    {
        SeekBar dimmer = find("dimmer"), volume = find("volume");
        touch(dimmer, MotionEvent.ACTION_DOWN, 200, 25);
        touch(dimmer, MotionEvent.ACTION_MOVE, 400, 25);
        touch(dimmer, MotionEvent.ACTION_UP, 400, 25);
        assertEquals("light1=100", demo.received.get(demo.received.size() - 1));
        // Dragging runs OnChanged for each new value; the driver's answer keeps the slider there.
        assertEquals(100, dimmer.getProgress());

        // The vertical slider counts from the bottom and sends its value on release.
        touch(volume, MotionEvent.ACTION_DOWN, 30, 125);
        touch(volume, MotionEvent.ACTION_MOVE, 30, 62.5f);
        touch(volume, MotionEvent.ACTION_UP, 30, 62.5f);
        assertEquals("audio1=75", demo.received.get(demo.received.size() - 1));

        tap("toggle");
        assertEquals(0, dimmer.getProgress());
        demo.doCommand(command("audio1=20"));
        idle(0);
        assertEquals(20, volume.getProgress());
    }

    @Test
    public void keypadKeysReachTheDriverAndAuthenticate()
    {
        tap("security");
        TextView display = find("displaylabel");
        assertEquals("Enter code", display.getText().toString());
        for (String key : new String[] {"one", "two", "pound"}) tap(key);
        assertEquals("Wrong code", display.getText().toString());
        for (String key : new String[] {"nine", "asterik", "one", "two", "three"}) tap(key);
        assertEquals("***", display.getText().toString());
        tap("four");
        tap("pound");
        assertEquals(List.of("security:1", "security:2", "security:#", "security:9", "security:*", "security:1",
                "security:2", "security:3", "security:4", "security:#"), demo.received);
        // "authenticated" runs the keypad's OnAuthenticated list: back to the home page.
        assertEquals("home", page());
    }

    @Test
    public void labelsShowDriverValuesBannersAndTheTime()
    {
        String before = new SimpleDateFormat("MMM d, yyyy, h:mm a").format(new Date());
        String clock = shown(find("clock"));
        assertTrue(clock, clock.equals(before) || clock.equals(new SimpleDateFormat("MMM d, yyyy, h:mm a").format(new Date())));

        tap("on");
        assertEquals("Level 100%", shown(find("level")));

        TextView banner = find("banner");
        assertEquals("Welcome home", shown(banner));
        demo.doCommand(command("scene=evening"));
        idle(0);
        assertEquals("Welcome home", shown(banner));
        // The label asks the driver every 2 s.
        idle(2000);
        assertEquals("Scene evening", shown(banner));
    }

    @Test
    public void scrollListsShowTheDriversListItems()
    {
        tap("rooms");
        ViewGroup rows = (ViewGroup) ((ViewGroup) find("rooms")).getChildAt(0);
        assertEquals(3, rows.getChildCount());
        String[][] want = {{"Kitchen", "21 C"}, {"Lounge", "19 C"}, {"Bedroom", "17 C"}};
        for (int i = 0; i < 3; i++)
        {
            assertEquals(want[i][0], shown((TextView) find(rows.getChildAt(i), "room")));
            assertEquals(want[i][1], shown((TextView) find(rows.getChildAt(i), "temp")));
            assertEquals(i * 100, rows.getChildAt(i).getTop());
        }
        View heat = find(rows.getChildAt(1), "heat");
        touch(heat, MotionEvent.ACTION_DOWN, 5, 5);
        touch(heat, MotionEvent.ACTION_UP, 5, 5);
        assertEquals("lounge=heat", demo.received.get(0));
        assertEquals("20 C", shown((TextView) find(rows.getChildAt(1), "temp")));

        ViewGroup scenes = (ViewGroup) ((ViewGroup) find("scenes")).getChildAt(0);
        assertEquals(2, scenes.getChildCount());
        assertEquals(190, scenes.getChildAt(1).getLeft());
        TextView away = (TextView) find(scenes.getChildAt(1), "scene");
        assertEquals("Away", away.getText().toString());
        touch(away, MotionEvent.ACTION_DOWN, 5, 5);
        touch(away, MotionEvent.ACTION_UP, 5, 5);
        assertEquals("scene=away", demo.received.get(1));

        // An upward fling moves the aligned list on by its own height, as far as it goes.
        View list = find("rooms");
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 4; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : i == 4
                    ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, 180 - i * 40, 0));
        idle(1000);
        list.computeScroll();
        assertEquals(100, list.getScrollY());
    }

    @Test
    public void cameraViewsShowJpegMjpegRtspAndAssetImages() throws Exception
    {
        tk.Jump("cameras", null, false);
        View snapshot = ((ViewGroup) find("snapshot")).getChildAt(0), stream = ((ViewGroup) find("stream")).getChildAt(0);
        assertEquals(0x8e24aa, colour(snapshot.getBackground()));
        // Frames come from the stand-in: 160x120 JPEGs, polled (JPEG) or streamed (MJPEG).
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && (width(snapshot) != 160 || width(stream) != 160 || camera.frames() < 6); Thread.sleep(50))
            idle(50);
        assertEquals(160, width(snapshot));
        assertEquals(160, width(stream));
        assertTrue(camera.frames() >= 6);

        VideoView rtsp = (VideoView) ((ViewGroup) find("rtsp")).getChildAt(0);
        assertEquals("rtsp://127.0.0.1:" + camera.getListeningPort() + "/live", shadowOf(rtsp).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(rtsp).getCurrentVideoState());
        assertEquals(0x26a69a, colour(((ViewGroup) find("door")).getChildAt(0).getBackground()));
        // A driver can point a camera elsewhere: "url|type|user|password".
        tk.notify(new EngineNotification("Demo", "door1", "camera", "rtsp://127.0.0.1:9/door|3|admin|secret"));
        assertEquals("rtsp://admin:secret@127.0.0.1:9/door", shadowOf(rtsp).getVideoURIString());

        // Leaving the page stops the cameras.
        tk.Jump_Back();
        assertEquals(ShadowVideoView.STOP, shadowOf(rtsp).getCurrentVideoState());
        assertEquals(null, snapshot.getBackground());
    }

    @Test
    @Config(qualifiers = "w400dp-h240dp-land-mdpi")
    public void pagesTimeOutGoBackAndFollowSwipes()
    {
        // Security times out after 30 s without a touch; a touch starts the wait again.
        tap("security");
        idle(20000);
        tap("one");
        idle(20000);
        assertEquals("security", page());
        idle(10000);
        assertEquals("home", page());

        // Cameras (allowback="false") is left out of the history.
        tap("rooms");
        tk.Jump("cameras", null, false);
        tk.Jump("security", null, false);
        tap("back");
        assertEquals("rooms", page());
        tap("back");
        assertEquals("home", page());
        // On this screen, half the design's size, every visit shows the page at half its size.
        assertEquals(400, tk.MainView.getCurrentView().getLayoutParams().width);

        swipe(-300);
        assertEquals("cameras", page());
        tk.JumpHome();
        swipe(300);
        assertEquals("rooms", page());
    }

    @Test
    public void driverConfigurationGoesInAndOut() throws Exception
    {
        // In: drivers/Demo.xml gave the driver its rooms, and its code and banner (other tests).
        assertEquals(3, demo.getListCount("rooms"));
        demo.doCommand(command("kitchen=heat"));
        ZipFile original = design();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out))
        {
            tk.exportConfiguration(original, zip);
        }
        // Out: the driver writes its entry, every other entry is copied as it was.
        int entries = 0;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(out.toByteArray())))
        {
            for (ZipEntry e; (e = in.getNextEntry()) != null; entries++)
            {
                byte[] data = in.readAllBytes();
                if (e.getName().equals("drivers/Demo.xml"))
                    assertTrue(new String(data, StandardCharsets.UTF_8).contains("<room id=\"kitchen\" name=\"Kitchen\" temp=\"22\"/>"));
                else
                    assertArrayEquals(e.getName(), original.getInputStream(original.getEntry(e.getName())).readAllBytes(), data);
            }
        }
        assertEquals(original.size(), entries);
    }

    void swipe(int dx)
    {
        View panel = tk.MainView.getCurrentView();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 4; i++)
            panel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : i == 4
                    ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 400 + dx * i / 4f, 300, 0));
        idle(0);
    }

    static int width(View v)
    {
        return v.getBackground() instanceof BitmapDrawable ? ((BitmapDrawable) v.getBackground()).getBitmap().getWidth() : 0;
    }

    static DriverCommand command(String c)
    {
        DriverCommand d = new DriverCommand();
        d.setCommand(c);
        return d;
    }
}
