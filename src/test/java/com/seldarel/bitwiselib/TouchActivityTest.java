/*
 * Robolectric tests that drive TouchActivity through its start-up, options menu, dialogs,
 * WebViewClient and beacon-triggered GUI download. The tests share state with the panel through
 * the "BitWiseTouchPrefs" preferences and the BitWiseTouch folder under the app's files directory,
 * which helpers write before a start and assertions read afterwards. loaded() reads the static
 * TouchActivity.mWebView, and the assertions treat it as belonging to the most recently started
 * panel. Every controller built here is kept in a list and torn down after the test. waitFor
 * advances the main looper while polling, because work started on background threads only reaches
 * dialogs and the web view once the looper runs it.
 */
package com.seldarel.bitwiselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seldarel.mywebview.myWebView;

import host.GuiUploaderStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs against a plain Application, so the panel's behaviour under test comes from TouchActivity
 * itself and from the preferences and files the tests set up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TouchActivityTest {

    /**
     * Gives each test its own directory that is deleted afterwards; only
     * beaconFormsAndLoadListRules uses it, as the folder the uploader serves.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Holds every controller a test starts, whether built through start() or by hand, so that
     * closePanels can run each one down.
     */
    private final List<ActivityController<TouchActivity>> started = new ArrayList<>();

    @Before
    public void soundsArePlayable() {
        // Answers every media source with a 100 ms duration and no preparation delay, so the
        // panel's sounds can be prepared and played under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void closePanels() {
        // The controllers go through pause, stop and destroy in lifecycle order, so each panel
        // gets its normal shutdown calls before the next test starts.
        for (ActivityController<TouchActivity> c : started) {
            c.pause().stop().destroy();
        }
    }

    private TouchActivity start(Intent intent) {
        // setup() runs create, start, post-create, resume and the visible step, so the returned
        // panel has already read its preferences and chosen a page.
        ActivityController<TouchActivity> c = Robolectric.buildActivity(TouchActivity.class, intent).setup();
        started.add(c);
        return c.get();
    }

    private TouchActivity start() {
        // An explicit intent with no extras, so the start-up page comes only from the preferences.
        return start(new Intent(RuntimeEnvironment.getApplication(), TouchActivity.class));
    }

    /** A panel whose beacon listener is bound to its UDP port. */
    private TouchActivity listening() throws InterruptedException {
        TouchActivity a = start();
        // The socket is checked rather than assumed, because it may not be bound yet when setup()
        // returns; the message names the port so that a failure caused by another process holding
        // it is easy to spot.
        waitFor("UDP port 9993 is free for the panel", () -> a.beaconRcvSocket != null && a.beaconRcvSocket.isBound());
        return a;
    }

    private static SharedPreferences prefs() {
        // Opens the same preferences file the panel uses; mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("BitWiseTouchPrefs", 0);
    }

    private static void pref(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    private static File gui() {
        // The folder that a finished GUI download fills; installExampleGui writes into it and the
        // download tests check it.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "BitWiseTouch");
    }

    private static String page(String name) {
        return "file://" + gui() + "/" + name;
    }

    private static String loaded() {
        // Returns null while the web view has loaded nothing, which is what a panel without a GUI
        // shows.
        return shadowOf(TouchActivity.mWebView).getLastLoadedUrl();
    }

    /** The example GUI's pages, as a finished download leaves them. */
    private static void installExampleGui() throws Exception {
        // The pages are copied from stubs/gui relative to the working directory; Files.copy
        // without options fails if a target already exists.
        gui().mkdirs();
        for (String name : new String[] {"main.htm", "lights.htm"}) {
            Files.copy(new File("stubs/gui", name).toPath(), new File(gui(), name).toPath());
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor("timed out", done);
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Allows 15 seconds of real time; each round idles the main looper by 50 ms of virtual
        // time so posted and delayed tasks run, then sleeps 20 ms so background threads can make
        // progress.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a condition that turns true on the
        // final round still passes.
        assertTrue(what, done.getAsBoolean());
    }

    /**
     * The dialog that dialogTitled found last, so the next wait can skip over it.
     */
    private AlertDialog shown;

    /** Waits for a dialog with this title that is newer than the last one found. */
    private AlertDialog dialogTitled(String title) throws InterruptedException {
        AlertDialog before = shown;
        // Requiring a dialog other than the one found before makes a second wait for the same
        // title, such as a second "Choose Startup GUI", wait for the new dialog instead of
        // returning the old one at once.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        shown = ShadowAlertDialog.getLatestAlertDialog();
        return shown;
    }

    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Idling afterwards runs whatever the click posted, such as the listener's work and the
        // dismissal, before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Menu menuOf(TouchActivity a) {
        // The PopupMenu serves only to supply a real Menu; onCreateOptionsMenu fills it with the
        // panel's items, so findItem works by id without an action bar.
        Menu menu = new PopupMenu(a, a.findViewById(R.id.menuButton)).getMenu();
        a.onCreateOptionsMenu(menu);
        return menu;
    }

    // A fresh panel waits for a GUI; with a local GUI it opens the startup page.
    @Test
    public void startWaitsForAGuiThenOpensTheStartupPage() throws Exception {
        // With no preferences set there is no GUI: the waiting label shows and the web view has
        // loaded nothing.
        TouchActivity fresh = start();
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.waitingLb).getVisibility());
        assertNull(loaded());

        // Once pages exist and USE_LOCAL and STARTUP_GUI are set, the next start loads the local
        // file URL and hides the waiting label.
        installExampleGui();
        pref("USE_LOCAL", "TRUE");
        pref("STARTUP_GUI", "main.htm");
        TouchActivity panel = start();
        assertEquals(page("main.htm"), loaded());
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.waitingLb).getVisibility());
    }

    @Test
    public void startPageChoice() throws Exception {
        // The preferences carry over from one start to the next, so LAST_PAGE = lights.htm stays
        // in force through each later case that changes only one setting.
        installExampleGui();
        pref("USE_LOCAL", "TRUE");
        pref("STARTUP_GUI", "main.htm");
        pref("USE_LAST_PAGE", "TRUE");
        pref("LAST_PAGE", "lights.htm");
        // Here USE_LAST_PAGE is TRUE, so the remembered lights.htm wins over the start-up page
        // main.htm.
        start();
        assertEquals("remember last page", page("lights.htm"), loaded());

        // The extra names "main" without an extension, and the panel loads main.htm, ahead of the
        // remembered page; recreate() builds the panel again from the same intent, which gives the
        // same page.
        ActivityController<TouchActivity> c = Robolectric.buildActivity(TouchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TouchActivity.class).putExtra("SNAPLINK_GUI_PAGE", "main")).setup();
        started.add(c);
        assertEquals("the page the panel is opened with", page("main.htm"), loaded());
        c.recreate();
        assertEquals("and again when it is re-created", page("main.htm"), loaded());

        pref("USE_LOCAL", "FALSE");
        // Port 1 on loopback has no listener, so the remote page never loads and only the chosen
        // URL is checked.
        pref("REMOTE_PATH", "http://127.0.0.1:1/gui/main.htm");
        start();
        assertEquals("a remote last page is beside the remote path", "http://127.0.0.1:1/gui/lights.htm", loaded());

        pref("USE_LAST_PAGE", "FALSE");
        // With USE_LAST_PAGE off the remote path is used as it is, and the waiting label stays
        // visible for a remote page.
        TouchActivity remote = start();
        assertEquals("http://127.0.0.1:1/gui/main.htm", loaded());
        assertEquals(View.VISIBLE, remote.findViewById(R.id.waitingLb).getVisibility());
    }

    @Test
    public void linksLoadInThePanelAndCommandLinksDoNot() throws Exception {
        installExampleGui();
        pref("USE_LOCAL", "TRUE");
        pref("STARTUP_GUI", "main.htm");
        start();
        // Both URLs return true, so the panel handles every link itself: an ordinary page is
        // loaded and saved as LAST_PAGE with its full URL, while a command/ path neither loads nor
        // changes LAST_PAGE.
        android.webkit.WebViewClient client = shadowOf(TouchActivity.mWebView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(TouchActivity.mWebView, page("lights.htm")));
        assertEquals(page("lights.htm"), loaded());
        assertEquals(page("lights.htm"), prefs().getString("LAST_PAGE", ""));
        assertTrue(client.shouldOverrideUrlLoading(TouchActivity.mWebView, page("command/playClick")));
        assertEquals(page("lights.htm"), loaded());
        assertEquals(page("lights.htm"), prefs().getString("LAST_PAGE", ""));
    }

    // Each menu choice is saved and read back, by the menu and by the next start.
    @Test
    public void optionsMenuChoicesAreSavedAndReadBack() {
        TouchActivity a = start();
        Menu menu = menuOf(a);
        // One item is picked from each setting group; each call returns true, which marks the item
        // as handled.
        int[] picks = {R.id.soundOn, R.id.rememberOn, R.id.useExternalOff, R.id.sdCardOn, R.id.preventSleepOn, R.id.landscapeOnly};
        for (int id : picks) {
            assertTrue(a.onOptionsItemSelected(menu.findItem(id)));
        }
        assertEquals("TRUE", prefs().getString("PLAY_SOUNDS", ""));
        assertEquals("TRUE", prefs().getString("USE_LAST_PAGE", ""));
        assertEquals("TRUE", prefs().getString("USE_LOCAL", ""));
        assertEquals("TRUE", prefs().getString("USE_SD_CARD", ""));
        assertEquals("TRUE", prefs().getString("PREVENT_SLEEP", ""));
        assertEquals("LANDSCAPE", prefs().getString("ALLOWED_ORIENTATIONS", ""));
        // The orientation is applied at once, not only at the next start.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());

        TouchActivity next = start();
        // onPrepareOptionsMenu sets the check marks from the saved preferences, so the assertions
        // below check what the next start read back.
        Menu shown = menuOf(next);
        next.onPrepareOptionsMenu(shown);
        // USE_SD_CARD is set back to FALSE at every start (setStorageLocation).
        for (int id : new int[] {R.id.soundOn, R.id.rememberOn, R.id.useExternalOff, R.id.sdCardOff, R.id.preventSleepOn, R.id.landscapeOnly}) {
            assertTrue(shown.findItem(id).getTitle() + " checked", shown.findItem(id).isChecked());
        }
        // PREVENT_SLEEP = TRUE shows up at start-up as FLAG_KEEP_SCREEN_ON on the window.
        assertTrue((next.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, next.getRequestedOrientation());

        // The opposite item in each group; the SD card item is left out because it is already off
        // at every start.
        int[] offs = {R.id.soundOff, R.id.rememberOff, R.id.useExternalOn, R.id.preventSleepOff, R.id.portraitOnly};
        for (int id : offs) {
            next.onOptionsItemSelected(shown.findItem(id));
        }
        next.onPrepareOptionsMenu(shown);
        for (int id : offs) {
            assertTrue(shown.findItem(id).getTitle() + " checked", shown.findItem(id).isChecked());
        }
        assertEquals("FALSE", prefs().getString("USE_LOCAL", ""));
        assertEquals("PORTRAIT", prefs().getString("ALLOWED_ORIENTATIONS", ""));
        // Turning prevent-sleep off clears FLAG_KEEP_SCREEN_ON at once, on the panel that is
        // running.
        assertEquals(0, next.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // The settings dialog writes the system settings it shows.
    @Test
    public void settingsDialogWritesVolumeBrightnessAutoDimAndTimeout() {
        TouchActivity a = start();
        // The ot7Settings item opens a SettingsDialog, which ShadowDialog reports as the latest
        // dialog.
        a.onOptionsItemSelected(menuOf(a).findItem(R.id.ot7Settings));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof SettingsDialog && d.isShowing());
        android.content.ContentResolver r = a.getContentResolver();

        ((SeekBar) d.findViewById(R.id.sbVolume)).setProgress(3);
        assertEquals(3, ((AudioManager) a.getSystemService(AudioManager.class)).getStreamVolume(AudioManager.STREAM_MUSIC));
        ((SeekBar) d.findViewById(R.id.sbBrightness)).setProgress(200);
        assertEquals(200, Settings.System.getInt(r, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(r, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        ((CheckBox) d.findViewById(R.id.cbAutoDim)).setChecked(true);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(r, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        ((SeekBar) d.findViewById(R.id.sbBacklightTimeout)).setProgress(10);
        assertEquals(600000, Settings.System.getInt(r, Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertEquals("Sleep: 10 Minutes", ((TextView) d.findViewById(R.id.txtBacklightTimeout)).getText().toString());
        ((SeekBar) d.findViewById(R.id.sbBacklightTimeout)).setProgress(0);
        assertEquals(-1, Settings.System.getInt(r, Settings.System.SCREEN_OFF_TIMEOUT, 0));

        // OK only closes the dialog, because the settings were already written.
        d.findViewById(R.id.btnOk).performClick();
        assertFalse(d.isShowing());
    }

    // The menu's dialogs: startup page list, remote path, info, screen size, exit.
    @Test
    public void menuDialogsPickStartupPageAndRemotePathShowInfoAndExit() throws Exception {
        // The GUI is installed but USE_LOCAL is not set, so the panel starts without a page until
        // one is chosen.
        installExampleGui();
        TouchActivity a = start();
        Menu menu = menuOf(a);

        a.onOptionsItemSelected(menu.findItem(R.id.localStartup));
        AlertDialog pages = dialogTitled("Choose Startup GUI");
        List<String> items = new ArrayList<>();
        for (CharSequence s : shadowOf(pages).getItems()) {
            items.add(s.toString());
        }
        // The list holds the two installed .htm files; picking lights.htm saves it, turns
        // USE_LOCAL on and loads it at once.
        assertEquals(2, items.size());
        shadowOf(pages).clickOnItem(items.indexOf("lights.htm"));
        assertEquals("lights.htm", prefs().getString("STARTUP_GUI", ""));
        assertEquals("TRUE", prefs().getString("USE_LOCAL", ""));
        assertEquals(page("lights.htm"), loaded());

        a.onOptionsItemSelected(menu.findItem(R.id.remotePath));
        AlertDialog remote = dialogTitled("Remote Path");
        ((EditText) shadowOf(remote).getView()).setText("http://127.0.0.1:1/gui/main.htm");
        click(remote, DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://127.0.0.1:1/gui/main.htm", prefs().getString("REMOTE_PATH", ""));

        a.onOptionsItemSelected(menu.findItem(R.id.ot7Info));
        assertTrue(shadowOf(dialogTitled("OT7 Info")).getMessage().toString().contains("App Version:\t1.0"));

        a.onOptionsItemSelected(menu.findItem(R.id.screenDimensions));
        // The screen dimensions reach the user as a toast, so the looper is idled before the toast
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Width: "));

        a.onOptionsItemSelected(menu.findItem(R.id.exitApp));
        // Exit finishes the activity.
        assertTrue(a.isFinishing());
    }

    // A beacon offers the example GUI; on yes it is downloaded and becomes the startup page.
    @Test
    public void beaconDownloadInstallsTheGuiAndItsStartupPage() throws Exception {
        // The panel must be listening on its beacon port before the beacon is sent; otherwise the
        // datagram goes nowhere.
        listening();
        // The uploader serves stubs/gui, and closing it at the end of the try frees whatever it
        // opened.
        try (GuiUploaderStandIn uploader = new GuiUploaderStandIn(new File("stubs/gui"))) {
            uploader.sendBeacon();
            AlertDialog offer = dialogTitled("GUI Downloader");
            click(offer, DialogInterface.BUTTON_POSITIVE);
            // After the yes, the download runs and then offers the start-up choice, which lists
            // page names without the .htm extension.
            AlertDialog choose = dialogTitled("Choose Startup GUI");
            List<String> names = new ArrayList<>();
            for (CharSequence s : shadowOf(choose).getItems()) {
                names.add(s.toString());
            }
            assertEquals(List.of("main", "lights", "help"), names);
            // Files in subfolders are all in place before any start-up page is chosen.
            for (String f : new String[] {"main.htm", "lights.htm", "help.htm", "css/panel.css", "jscript/panel.js", "images/logo.png"}) {
                assertTrue(f, new File(gui(), f).isFile());
            }
            // Item 0 is "main"; the restart dialog that follows finishes the first panel when
            // confirmed.
            shadowOf(choose).clickOnItem(0);
            AlertDialog restart = dialogTitled("Restart App to apply changes");
            click(restart, DialogInterface.BUTTON_POSITIVE);
            assertTrue(started.get(0).get().isFinishing());
            // The progress reports reach the uploader from the panel's background work, so the
            // wait comes before the check for the earlier reports.
            waitFor(() -> uploader.reports.contains("Update Complete"));
            assertTrue(uploader.reports.toString(), uploader.reports.contains("Update Began") && uploader.reports.contains("Extraction Completed"));
        }
        // A fresh start loads main.htm, which shows that the choice was saved and the GUI is used
        // locally.
        start();
        assertEquals(page("main.htm"), loaded());
    }

    @Test
    public void beaconFormsAndLoadListRules() throws Exception {
        File served = tmp.newFolder("served");
        // The load list names a normal page, a path that climbs out of the folder, a file that is
        // not served and a zip archive.
        Files.write(new File(served, "touchloadlist.txt").toPath(), "main.htm\n../outside.htm\nmissing.htm\nextra.zip\n".getBytes());
        Files.write(new File(served, "main.htm").toPath(), "<html></html>".getBytes());
        Files.write(new File(served.getParentFile(), "outside.htm").toPath(), "<html></html>".getBytes());
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(served, "extra.zip")))) {
            // The archive holds a directory entry, a page and an entry that climbs two levels up;
            // the directory entry gets no data.
            for (String entry : new String[] {"css/", "ok.htm", "../../escaped.htm"}) {
                z.putNextEntry(new ZipEntry(entry));
                z.write(entry.endsWith("/") ? new byte[0] : "<html></html>".getBytes());
            }
        }
        listening();
        try (GuiUploaderStandIn uploader = new GuiUploaderStandIn(served)) {
            // Three beacon forms are sent in a row; the dialog checked is the first offer that
            // appears after them.
            uploader.sendBeacon("touchloadlist.txt");
            uploader.sendBeacon("other");
            uploader.sendBeacon("touchloadlist.txt:gui");
            AlertDialog offer = dialogTitled("GUI Downloader");
            assertTrue("a beacon without a port names port 80",
                    shadowOf(offer).getMessage().toString().startsWith("GUI Upload Beacon received from 127.0.0.1:80."));
            // The panel is closed without answering, which drops its dialogs; clearing the list
            // keeps the After method from running these controllers down a second time.
            closePanels();
            started.clear();

            listening();
            uploader.sendBeacon();
            // A new listening panel receives a plain beacon and the offer is accepted, which
            // starts the download of the load list.
            click(dialogTitled("GUI Downloader"), DialogInterface.BUTTON_POSITIVE);
            AlertDialog choose = dialogTitled("Choose Startup GUI");
            // Only main.htm and ok.htm arrive, so the start-up list has two entries.
            assertEquals(2, shadowOf(choose).getItems().length);
            assertTrue(new File(gui(), "main.htm").isFile() && new File(gui(), "ok.htm").isFile());
            // The check looks where each climbing path would have led: outside.htm next to the GUI
            // folder and escaped.htm one level above that.
            assertFalse("nothing is written outside the GUI folder",
                    new File(gui().getParentFile(), "outside.htm").exists() || new File(gui().getParentFile().getParentFile(), "escaped.htm").exists());
            assertFalse(new File(gui(), "missing.htm").exists());
            // The missing file shows up as retry reports and is then given up, after which the
            // update still completes.
            waitFor(() -> uploader.reports.contains("Retry 4 File2:missing.htm") && uploader.reports.contains("Update Complete"));
        }
    }

    // A finished page gets the decrypted jscript/enc.js.
    @Test
    public void pageLoadInjectsTheDecryptedEncJs() throws Exception {
        installExampleGui();
        // enc.js is encrypted with AES/CBC/PKCS5Padding and an all-zero IV, and both key and
        // script are taken as Cp1252 bytes, so the panel must decrypt with the same settings to
        // get the script back.
        new File(gui(), "jscript").mkdirs();
        String script = "showFB('ENC','1');";
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("PLACEHOLDER_KEY_".getBytes("Cp1252"), "AES"), new IvParameterSpec(new byte[16]));
        Files.write(new File(gui(), "jscript/enc.js").toPath(), c.doFinal(script.getBytes("Cp1252")));
        pref("USE_LOCAL", "TRUE");
        pref("STARTUP_GUI", "main.htm");
        TouchActivity a = start();

        List<String> sent = new ArrayList<>();
        // The original view keeps its client; the static field is swapped for a subclass that
        // records each doEvaluateJavascript call instead of running it.
        myWebView shown = TouchActivity.mWebView;
        TouchActivity.mWebView = new myWebView(a, null) {
            @Override
            public void doEvaluateJavascript(String js, ValueCallback<String> callback) {
                sent.add(js);
            }
        };
        try {
            // Finishing lights.htm makes the panel send the decrypted script with the
            // "javascript:" prefix and save the bare file name as LAST_PAGE.
            shadowOf(shown).getWebViewClient().onPageFinished(shown, page("lights.htm"));
            assertTrue(sent.toString(), sent.contains("javascript:" + script));
            assertEquals("lights.htm", prefs().getString("LAST_PAGE", ""));
        } finally {
            // The original view is put back so that nothing after this test reads the recording
            // subclass through the static field.
            TouchActivity.mWebView = shown;
        }
    }
}
