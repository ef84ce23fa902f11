package com.seldarel.bitwiselib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import fi.iki.elonen.NanoHTTPD;
import host.BundleMaker;
import host.ControllerFtpStandIn;
import host.ControllerStandIn;
import host.ControllerWebStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BundleUpdateTest
{
    static final String BC4 = "0004A3B40004", BC2 = "0004A3B20002", BC1 = "0004A3B10001";
    /**
     * These controller files are both the expected bytes for uploads and the tree copied into
     * update/controllers when no bundle is opened.
     */
    static final File CONTROLLERS = new File(BundleMaker.SOURCE, "controllers");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs the main looper until done holds, 20 s at most. */
    static void until(BooleanSupplier done) throws Exception
    {
        // The 20000 ms limit is measured in wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean())
        {
            // The condition is checked before idling, so a condition that already holds costs no
            // wait.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round moves the looper clock 100 ms so posted timers fire, then sleeps 10 ms of
            // real time so socket and server threads can make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Binds UDP port 0 so the system picks an unused port, and returns that number after the
     * socket closes. Callers either bind the port themselves or use it as a port where nothing
     * listens.
     */
    static int freePort() throws Exception
    {
        try (DatagramSocket s = new DatagramSocket(0))
        {
            return s.getLocalPort();
        }
    }

    static String text(Activity a, int id)
    {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static UpdateActivity open(Uri bundle) throws Exception
    {
        // An ACTION_VIEW intent carrying the bundle Uri imitates opening the file, and setup runs
        // create, start and resume.
        UpdateActivity a = Robolectric.buildActivity(UpdateActivity.class, new Intent(Intent.ACTION_VIEW, bundle)).setup().get();
        // The controller-count label may appear only after the bundle has been read, so the method
        // waits for it before returning.
        until(() -> a.findViewById(R.id.lblNumBC4s) != null);
        return a;
    }

    File bundle(int webPort) throws Exception
    {
        return BundleMaker.make(new File(tmp.newFolder(), "site 42.bundle"), webPort);
    }

    static void clickDialog(int button)
    {
        // Idling after the click runs the work the button posted to the main looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opening a bundle file shows what it holds. */
    @Test
    public void openBundleShowsCounts() throws Exception
    {
        UpdateActivity a = open(Uri.fromFile(bundle(8080)));
        assertEquals("BC4 Controllers: 1", text(a, R.id.lblNumBC4s));
        assertEquals("BC2 Controllers: 1", text(a, R.id.lblNumBC2s));
        assertEquals("BC1 Controllers: 1", text(a, R.id.lblNumBC1s));
        assertEquals("GUI Groups: 2", text(a, R.id.lblNumGUIs));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnControllers).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnGUIs).getVisibility());
    }

    /** Bundle checks: fetched over http; refused with a wrong product id or password, back to the panel. */
    @Test
    public void bundleChecks() throws Exception
    {
        final File good = bundle(8080);
        // The server listens on loopback port 0 and answers every path with the good bundle.
        NanoHTTPD server = new NanoHTTPD("127.0.0.1", 0)
        {
            @Override
            public Response serve(IHTTPSession session)
            {
                try
                {
                    // A fixed-length response sends the file size as the length of the body.
                    return newFixedLengthResponse(Response.Status.OK, "application/zip", new FileInputStream(good), good.length());
                }
                catch (Exception e)
                {
                    // serve cannot throw checked exceptions, so a failure to open the file is
                    // rethrown unchecked.
                    throw new RuntimeException(e);
                }
            }
        };
        server.start();
        try
        {
            UpdateActivity a = open(Uri.parse("http://127.0.0.1:" + server.getListeningPort() + "/web.bundle"));
            assertEquals("BC1 Controllers: 1", text(a, R.id.lblNumBC1s));
        }
        finally
        {
            // Stopping in finally frees the port even if the assertion fails.
            server.stop();
        }
        // Each pair is a zip password and the contents of the product-id file. Both bundles must
        // be refused with the same dialog.
        for (String[] wrong : new String[][] { { "<BUNDLE_PASSWORD>", "0054FE1AF0\n" }, { "another", "0054FE1AFF\n" } })
        {
            File pid = new File(tmp.newFolder(), "pid");
            FileUtils.writeStringToFile(pid, wrong[1], StandardCharsets.US_ASCII);
            // BundleMaker.zip packs only the product-id file under the given password.
            UpdateActivity a = open(Uri.fromFile(BundleMaker.zip(new File(tmp.newFolder(), "bad.bundle"), wrong[0], pid)));
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("This bundle file is not intended"));
            // Confirming the refusal dialog starts TouchActivity and finishes this screen.
            clickDialog(AlertDialog.BUTTON_POSITIVE);
            assertEquals(TouchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertTrue(a.isFinishing());
        }
    }

    /** Choose a GUI group, install it; the panel started again opens its startup page. */
    @Test
    public void chooseAndInstallGui() throws Exception
    {
        UpdateActivity a = open(Uri.fromFile(bundle(8080)));
        // Robolectric records the started activity but does not run it, so ChooseActivity is built
        // by hand from the captured intent.
        a.findViewById(R.id.btnGUIs).performClick();
        Intent toChoose = shadowOf(a).getNextStartedActivityForResult().intent;
        ChooseActivity c = Robolectric.buildActivity(ChooseActivity.class, toChoose).setup().get();
        LinearLayout rows = c.findViewById(R.id.lytGUIs);
        // Clicks the row whose text is "Main" among the GUI group rows.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i)).getText().toString().equals("Main"))
                rows.getChildAt(i).performClick();
        c.findViewById(R.id.btnUseGroup).performClick();
        // The chooser's result intent is fed back to UpdateActivity as if ChooseActivity had
        // returned, which sets the check mark.
        shadowOf(a).receiveResult(toChoose, Activity.RESULT_OK, shadowOf(c).getResultIntent());
        assertEquals("\u2713", text(a, R.id.lblChkGUIs));

        a.findViewById(R.id.btnDone).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE); // overwrite the GUIs: Yes
        // The third dialog lists the group's pages, and picking "index" makes it the startup page.
        AlertDialog pages = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(pages).clickOnItem(Arrays.asList(shadowOf(pages).getItems()).indexOf("index"));
        clickDialog(AlertDialog.BUTTON_POSITIVE); // restart to apply: OK
        // Installing ends with the activity finishing, so the test waits for that before checking
        // files.
        until(a::isFinishing);
        File gui = new File(a.getFilesDir(), "BitWiseTouch");
        for (String f : new String[] { "index.htm", "rooms.htm", "css/main.css", "jscript/main.js", "images/logo.png" })
            assertTrue(f, new File(gui, f).isFile());
        // The update folder is gone once the install is complete.
        assertFalse(new File(a.getFilesDir(), "update").exists());

        // the panel plays its raw "mute" sound first; Robolectric plays what it is told of
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + a.getPackageName() + "/" + R.raw.mute),
                new ShadowMediaPlayer.MediaInfo());
        // On setup the panel loads its startup page into the static mWebView, and the wait below
        // compares the last loaded URL with the installed index.htm.
        ActivityController<TouchActivity> panel = Robolectric.buildActivity(TouchActivity.class).setup();
        until(() -> ("file://" + gui + "/index.htm").equals(shadowOf(TouchActivity.mWebView).getLastLoadedUrl()));
        panel.pause().stop().destroy();
    }

    /** An empty GUI choice installs nothing: Done goes back to the panel. */
    @Test
    public void emptyGuiChoiceGoesBackToPanel() throws Exception
    {
        UpdateActivity a = open(Uri.fromFile(bundle(8080)));
        // These extras imitate ChooseActivity returning with no group selected: ComingFrom "GUI"
        // and an empty SelectedGUI.
        Intent none = new Intent().putExtra("ComingFrom", "GUI").putExtra("SelectedGUI", "");
        a.onActivityResult(1, Activity.RESULT_OK, none);
        assertEquals("", text(a, R.id.lblChkGUIs));
        a.findViewById(R.id.btnDone).performClick();
        assertEquals(TouchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /** Each controller is discovered, set up, and given its IR table, macros or files. */
    @Test
    public void transferToControllers() throws Exception
    {
        // Discovery replies come back on this port.
        int reply = freePort();
        File ftpRoot = tmp.newFolder("ftp");
        ControllerWebStandIn web = new ControllerWebStandIn();
        try (ControllerStandIn units = new ControllerStandIn(reply, BC4, BC2, BC1);
             ControllerFtpStandIn ftp = new ControllerFtpStandIn(ftpRoot))
        {
            pointAt(units, reply, ftp.port());
            UpdateActivity a = open(Uri.fromFile(bundle(web.getListeningPort())));
            // btnControllers starts TransferActivity for a result, which the test then builds from
            // the captured intent.
            a.findViewById(R.id.btnControllers).performClick();
            Intent toTransfer = shadowOf(a).getNextStartedActivityForResult().intent;
            ActivityController<TransferActivity> screen = Robolectric.buildActivity(TransferActivity.class, toTransfer).setup();
            TransferActivity t = screen.get();
            // Leaving the screen a moment and coming back keeps it listening for the units.
            screen.pause().stop().restart().start().resume();
            Button begin = t.findViewById(R.id.btnBegin);
            // Each Begin click transfers one unit. After the first and second units the button
            // offers the next unit, after the third it reads "Done", and every round must end with
            // 0 errors.
            for (String next : new String[] { "Upload Unit 2", "Upload Unit 3", "Done" })
            {
                begin.performClick();
                until(() -> begin.getVisibility() == View.VISIBLE);
                assertEquals(next, begin.getText().toString());
                assertEquals("Complete with 0 errors", lastStatus(t));
            }
            // Each kind of controller gets its own channel: the BC4 IR table goes to the web
            // upload, macros are enabled by command, and the BC1 2w.bin, scripts and macros.txt go
            // to the FTP root.
            assertArrayEquals(bytes(CONTROLLERS, "bc4s/" + BC4 + ".irtable.bin"), web.uploads.get("file"));
            assertTrue(units.commands.contains("bwc:set:macrosenabled:1:"));
            assertArrayEquals(bytes(CONTROLLERS, "bc1s/" + BC1 + "/2w.bin"), bytes(ftpRoot, "2w.bin"));
            for (String f : new String[] { "js/garage.js", "js/hall.js", "macros.txt" })
                assertTrue(f, new File(ftpRoot, f).isFile());

            // Clicking Done returns the error count as the "Errors" extra, which must be 0 rather
            // than the default of -1.
            begin.performClick();
            assertEquals(0, shadowOf(t).getResultIntent().getIntExtra("Errors", -1));
            shadowOf(a).receiveResult(toTransfer, Activity.RESULT_OK, shadowOf(t).getResultIntent());
            assertEquals("\u2713", text(a, R.id.lblChkControllers));
        }
        finally
        {
            web.stop();
        }
    }

    /** Failures: a file store that refuses ends in errors and Retry; a unit that doesn't answer is reported, with Retry and Skip. */
    @Test
    public void transferFailuresAreReported() throws Exception
    {
        int reply = freePort();
        // With no UpdateActivity, the controller files are copied to where an opened bundle would
        // have left them.
        FileUtils.copyDirectory(CONTROLLERS, new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "update/controllers"));
        ControllerStandIn units = new ControllerStandIn(reply, BC1);
        // The FTP port is free and nothing listens on it, so file transfers are refused.
        pointAt(units, reply, freePort());
        TransferActivity t = Robolectric.buildActivity(TransferActivity.class).setup().get();
        Button begin = t.findViewById(R.id.btnBegin);
        // After two Skips, Begin runs against the FTP port with no listener, so the run ends in
        // Retry and never reports "All files transferred".
        t.findViewById(R.id.btnSkip).performClick();
        t.findViewById(R.id.btnSkip).performClick();
        begin.performClick();
        until(() -> begin.getVisibility() == View.VISIBLE);
        assertEquals("Retry", begin.getText().toString());
        assertEquals("Completed with errors", lastStatus(t));
        assertFalse(statuses(t).contains("All files transferred"));

        TransferActivity.discoveryPort = freePort();
        begin.performClick();
        until(() -> lastStatus(t).equals("Unit Not Discoverable"));
        assertEquals(3, statuses(t).stream().filter("Retrying discovery..."::equals).count());
        assertEquals("2 Errors(s)", text(t, R.id.lblSubStatus));
        assertEquals("Retry", begin.getText().toString());
        assertEquals(View.VISIBLE, begin.getVisibility());
        assertEquals(View.VISIBLE, t.findViewById(R.id.btnSkip).getVisibility());

        // Back on the network, the retry gets past the settings despite the earlier errors.
        TransferActivity.discoveryPort = units.discoveryPort();
        begin.performClick();
        until(() -> begin.getVisibility() == View.VISIBLE);
        assertTrue(statuses(t).contains("Success.."));
        // units is not in a try-with-resources block here, so it is closed at the end.
        units.close();
    }

    /** A BC4 whose IR table can't be uploaded, or whose macro file is missing, ends in errors and Retry. */
    @Test
    public void bc4TableAndMacroFailuresEndInRetry() throws Exception
    {
        int reply = freePort();
        try (ControllerStandIn units = new ControllerStandIn(reply, BC4))
        {
            pointAt(units, reply, freePort());
            // The bundle's web port is a free port with no listener, so the BC4 IR table upload
            // fails with an "Upload Err" status.
            UpdateActivity a = open(Uri.fromFile(bundle(freePort())));
            a.findViewById(R.id.btnControllers).performClick();
            TransferActivity t = Robolectric.buildActivity(TransferActivity.class,
                    shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
            Button begin = t.findViewById(R.id.btnBegin);
            begin.performClick();
            until(() -> begin.getVisibility() == View.VISIBLE);
            assertTrue(statuses(t).stream().anyMatch(s -> s.startsWith("Upload Err")));
            assertEquals("Completed with errors", lastStatus(t));

            File bc4s = new File(t.getFilesDir(), "update/controllers/bc4s");
            // Both deletes must succeed. On the next run the missing files surface as a
            // FileNotFoundException status, and the button offers Retry again.
            assertTrue(new File(bc4s, BC4 + ".irtable.bin").delete() && new File(bc4s, BC4 + ".hex").delete());
            begin.performClick();
            until(() -> begin.getVisibility() == View.VISIBLE);
            assertTrue(statuses(t).stream().anyMatch(s -> s.contains("FileNotFoundException")));
            assertEquals("Retry", begin.getText().toString());
        }
    }

    /** The commands each kind of controller gets, and the macro table cut into 64-byte blocks. */
    @Test
    public void controllerCommandSequences() throws Exception
    {
        FileUtils.copyDirectory(CONTROLLERS, new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "update/controllers"));
        // Discovery and reply share one free port. The discovered address and ports are set by
        // hand below, so no real discovery is needed.
        TransferActivity.discoveryAddress = "127.0.0.1";
        TransferActivity.discoveryPort = TransferActivity.discoveryReplyPort = freePort();
        try (DatagramSocket sink = new DatagramSocket(0))
        {
            TransferActivity t = Robolectric.buildActivity(TransferActivity.class).setup().get();
            // These three fields stand in for a finished discovery. Commands go to the sink
            // socket's port so they have a receiver, and the out port is free.
            t.discoveredIP = "127.0.0.1";
            t.discoveredUDPInPort = "" + sink.getLocalPort();
            t.discoveredUDPOutPort = "" + freePort();
            // applyBC4Settings fills updateSteps, and steps reads them back in order as full
            // commands or as their flags.
            t.applyBC4Settings(BC4);
            assertEquals(Arrays.asList("bwc:set:ipconfig:" + BC4 + ":Living Room:127.0.0.1:8080:127.0.0.1:255.0.0.0:127.0.0.1:127.0.0.1:",
                    "bwc:set:rcode:7:", "bwc:set:tempconfig:30:-2:", "bwc:set:ioconfig:0:1:10:100:", "bwc:set:ioconfig:1:2:20:200:",
                    "bwc:set:ioconfig:2:0:0:0:", "bwc:set:serialconfig:1:9600:5001:"), steps(t, false));
            assertEquals(Arrays.asList("ipconfig", "rcode", "tempconfig", "ioconfig", "ioconfig", "ioconfig", "serialconfig"), steps(t, true));

            // The macro transfer works on the unit named in theDroidsWeAreLookingFor, so it is set
            // to BC4 first.
            t.theDroidsWeAreLookingFor = BC4;
            t.transferBC4Macros(BC4);
            // Idling 200 ms lets the queued macro blocks be built into updateSteps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            StringBuilder data = new StringBuilder();
            // The expected macro bytes are 1 to 80 as two hex digits each, 160 characters in all.
            // Block 0 takes the first 64 bytes (128 characters), and block 1 takes the last 16
            // bytes plus 48 zero bytes to fill 64.
            for (int i = 1; i <= 80; i++)
                data.append(String.format("%02X", i));
            assertEquals(Arrays.asList("bwc:wrmacro:0:" + data.substring(0, 128) + ":",
                    "bwc:wrmacro:1:" + data.substring(128) + "00".repeat(48) + ":"), steps(t, false));

            // The BC2 steps end with clean commands for 2w, mc and js after its I/O and serial
            // settings.
            t.applyBC2Settings(BC2);
            assertEquals(Arrays.asList("bwc:set:ioconfig:1:1:5:50:", "bwc:set:ioconfig:2:0:0:0:", "bwc:set:serialconfig:1:9600:5001:8:N:1:",
                    "bwc:set:serialconfig:2:19200:5002:8:E:1:", "bwc:clean:2w:", "bwc:clean:mc:", "bwc:clean:js:"), steps(t, false));
            t.applyBC1Settings(BC1);
            List<String> bc1 = steps(t, false);
            // The BC1 run gives 11 steps, of which only the fourth and seventh are checked.
            assertEquals(11, bc1.size());
            assertEquals("bwc:set:ioconfig:4:0:0:0:", bc1.get(3));
            assertEquals("bwc:set:serialconfig:3:4800:5003:7:O:2:", bc1.get(6));
            // Cancelling waitTimer stops its pending task from running after the test ends.
            t.waitTimer.cancel();
        }
    }

    /**
     * These fields are static, so the values apply to every TransferActivity created afterwards,
     * including in later tests.
     */
    static void pointAt(ControllerStandIn units, int reply, int ftpPort)
    {
        TransferActivity.discoveryAddress = "127.0.0.1";
        TransferActivity.discoveryPort = units.discoveryPort();
        TransferActivity.discoveryReplyPort = reply;
        TransferActivity.ftpPort = ftpPort;
    }

    static List<String> steps(TransferActivity t, boolean flags)
    {
        List<String> out = new ArrayList<String>();
        for (TransferActivity.UpdateObject o : t.updateSteps)
            out.add(flags ? o.flag : o.command);
        return out;
    }

    static List<String> statuses(TransferActivity t)
    {
        LinearLayout items = t.findViewById(R.id.lytStatusItems);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < items.getChildCount(); i++)
            out.add(((TextView) items.getChildAt(i)).getText().toString());
        return out;
    }

    static String lastStatus(TransferActivity t)
    {
        List<String> s = statuses(t);
        // An empty status list gives "" so callers can compare without a size check.
        return s.isEmpty() ? "" : s.get(s.size() - 1);
    }

    static byte[] bytes(File dir, String name) throws Exception
    {
        return Files.readAllBytes(new File(dir, name).toPath());
    }
}
