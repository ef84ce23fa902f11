package com.brivelio.hai.androidlib.updater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.UpdateToolStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdaterTest
{
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final byte[] key = "0123456789abcdef".getBytes();
    private int port;

    private final IOT7Application app = new IOT7Application()
    {
        public void installUpdate(String partition, String fileName) { events.add("install " + partition + " " + fileName); }
        public void installNewDesign(String fileName) { events.add("design " + fileName); }
        public void downloadProgress(int blockNumber, int blockCount) { events.add(blockNumber + "/" + blockCount); }
        public void downloadError(Exception ex) { events.add("error"); }
        public void downloadTimeout() { events.add("timeout"); }
        public void startedDownload() { events.add("started"); }
        public String getDownloadDir() { return dir.getRoot().getPath(); }
        public Context getContext() { return null; }
    };

    private void startUpdater() throws Exception
    {
        try (ServerSocket free = new ServerSocket(0))
        {
            port = free.getLocalPort();
        }
        Updater u = new Updater(app);
        u.port = port;
        u.setKey(key);
        u.start();
    }

    private void expect(String... wanted) throws Exception
    {
        for (String w : wanted)
            assertEquals(w, events.poll(5, TimeUnit.SECONDS));
    }

    private String push(byte[] k, String name, byte[] data, byte[] md5) throws Exception
    {
        return UpdateToolStandIn.push("127.0.0.1", port, k, name, data, 1000, md5);
    }

    @Test
    public void receivesADesignAndASystemImage() throws Exception
    {
        startUpdater();
        File temp = new File(dir.getRoot(), "temp.temp");
        byte[] design = new byte[2500];
        new Random(1).nextBytes(design);
        // A name over 127 bytes: its length byte reads as unsigned.
        String name = new String(new char[130]).replace('\0', 'd') + "/omnitouchpro.zip";
        // Each block reaches the device in two parts.
        assertEquals("AAAA", push(key, name, design, null));
        expect("started", "1/3", "2/3", "3/3", "design " + temp.getPath());
        assertArrayEquals(design, Files.readAllBytes(temp.toPath()));

        assertEquals("AA", push(key, "system.img", "image".getBytes(), null));
        expect("started", "1/1", "install system " + temp.getPath());
        for (int i = 0; i < 100 && temp.exists(); i++)
            Thread.sleep(20); // deleted just after installUpdate returns
        assertFalse(temp.exists());
    }

    @Test
    public void refusesBadKeysUnauthenticatedBlocksBadDigestsAndTimesOut() throws Exception
    {
        startUpdater();
        byte[] wrong = key.clone();
        wrong[0] ^= 1;
        assertEquals("N", push(wrong, "system.img", "image".getBytes(), null));
        expect("started");
        assertEquals("N", push(null, "system.img", "image".getBytes(), null));
        expect("started");
        assertEquals("AA", push(key, "system.img", "image".getBytes(), new byte[16]));
        expect("started", "1/1");
        assertArrayEquals("image".getBytes(), Files.readAllBytes(new File(dir.getRoot(), "temp.temp").toPath()));
        assertNull(events.poll(100, TimeUnit.MILLISECONDS));

        // A session that goes quiet is closed after 2 s (the updater's Handler runs on the main looper).
        try (Socket quiet = UpdateToolStandIn.open("127.0.0.1", port))
        {
            expect("started");
            String e = null;
            for (int i = 0; i < 100 && e == null; i++)
            {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
                e = events.poll(20, TimeUnit.MILLISECONDS);
            }
            assertEquals("timeout", e);
            assertEquals(-1, quiet.getInputStream().read());
            expect("error");
        }
    }
}
