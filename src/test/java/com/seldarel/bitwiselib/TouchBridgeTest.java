/*
 * Tests the page's calls into the panel's bridge object, a.ji, against real UDP, TCP, HTTP and
 * multicast peers. start() fakes a connected WiFi network with a loopback address, starts a
 * HandlerThread that plays the WebView bridge thread, builds the panel and waits for its UDP
 * listeners. page() runs each call on that thread, and pump() steps the main looper one task at a
 * time, collecting every script the panel evaluates into js, which count and awaitJs search. Fixed
 * ports such as 5200, 5201, 5750, 5751, 9993, 1900, 2869 and 7000 are in play, so start() and
 * stop() both wait until the listener ports are free, keeping one test's sockets from blocking the
 * next.
 */
package com.seldarel.bitwiselib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.ViewGroup;

import com.seldarel.mywebview.myWebView;

import hai.SnapLink.Controller.Connection.Connection;
import hai.SnapLink.Controller.Connection.OmniLink2Message;
import hai.SnapLink.Controller.Controller;
import hai.SnapLink.Controller.MessageListener;
import hai.SnapLink.Controller.Enums.enuCommand;
import hai.SnapLink.Controller.Enums.enuOmniLink2ConnectionStatus;

import host.AlarmControllerStandIn;

import java.io.File;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The page's calls into androidJI, made as a page makes them, with each peer on 127.0.0.1; what
 * the panel sends back to the page is read from the WebView shadow. The panel's WiFi address is
 * set to 127.0.0.1, so its own address and its multicast interface are this machine's loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TouchBridgeTest
{
    /**
     * Serves as the address of every peer and as the panel's WiFi address.
     */
    private static final InetAddress LO = InetAddress.getLoopbackAddress();
    private ActivityController<TouchActivity> controller;
    private HandlerThread bridge;
    private TouchActivity a;
    /**
     * Every distinct script the panel has evaluated, in the order pump() saw them.
     */
    private final List<String> js = new ArrayList<>();
    /**
     * Compared by reference, so polling the same last script again does not add it twice, while a
     * new String object returned by the shadow is recorded.
     */
    private String lastJs;

    private void start() throws Exception
    {
        // Waits until the previous test's listeners have let their ports go, or this panel could
        // fail to bind them.
        awaitFreePorts();
        // A 10 ms duration lets the panel prepare and play its sounds under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10, 0));
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected WiFi network with background data on, so the panel finds a network to use at
        // start-up.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(cm).setBackgroundDataSetting(true);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The WiFi address is loopback, so anything the panel builds from its own address, such as
        // feedback ids and callback URLs, comes out as 127.0.0.1.
        shadowOf(wifi).setInetAddress(LO);
        shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The bridge thread must be running before page() posts to its looper.
        bridge = new HandlerThread("JavaBridge");
        bridge.start();
        controller = Robolectric.buildActivity(TouchActivity.class).setup();
        a = controller.get();
        awaitListeners();
    }

    /** The panel's own listeners are bound (so they are also closed when it stops). */
    private void awaitListeners() throws Exception
    {
        // The five listeners are the BC4, 232-hub, TCP-hub, UPnP multicast and beacon sockets;
        // each is created on its own thread, so they are polled until open.
        await(() -> open(a.twoWayBC4RcvSocket) && open(a.twoWay232RcvSocket) && open(a.twoWayTCPHubRcvSocket)
                && open(a.UPnPMulticastRcvSocket) && open(a.beaconRcvSocket));
    }

    private static boolean open(DatagramSocket s)
    {
        // Returns false for null, which is what a socket field holds before its listener thread
        // has created it.
        return s != null && !s.isClosed();
    }

    /**
     * The panel's listener ports are free again. On the JVM a socket closed while its thread waits
     * in receive() lets its port go only once that thread has woken.
     */
    private static void awaitFreePorts() throws Exception
    {
        await(() -> {
            // Binding all four ports at once succeeds only when none is in use; try-with-resources
            // closes them again at once, so the probe holds nothing.
            try (DatagramSocket a = new DatagramSocket(5201); DatagramSocket b = new DatagramSocket(5750);
                 DatagramSocket c = new DatagramSocket(5751); DatagramSocket d = new DatagramSocket(9993))
            {
                return true;
            }
            catch (Exception inUse)
            {
                return false;
            }
        });
    }

    @After
    public void stop() throws Exception
    {
        // The controller is null when a test failed before start(); the order is panel first, then
        // the bridge looper, then the wait for ports, so the next test starts clean.
        if (controller != null)
            controller.pause().stop().destroy();
        if (bridge != null)
            bridge.quit();
        awaitFreePorts();
    }

    /** Calls androidJI as a page does: on the WebView's bridge thread, which has a looper. */
    private void page(Runnable call) throws Exception
    {
        // The latch shows the call has returned; a call that takes longer than 5 seconds fails the
        // assertion.
        CountDownLatch done = new CountDownLatch(1);
        new Handler(bridge.getLooper()).post(() -> {
            call.run();
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private static void await(BooleanSupplier done) throws Exception
    {
        // Polls up to 500 times, 10 ms apart, so about 5 seconds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
            Thread.sleep(10);
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Runs the main looper's tasks one by one, keeping every script the panel sends the page. */
    private void pump()
    {
        // The shadow keeps only the last evaluated script, so tasks are run one at a time and the
        // script is read before each, which keeps intermediate scripts from being overwritten
        // unseen.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        do
        {
            String last = shadowOf(TouchActivity.mWebView).getLastEvaluatedJavascript();
            if (last != null && last != lastJs)
                js.add(lastJs = last);
            // The check comes after the read, so the script left by the final task is still
            // recorded when the loop stops.
            if (looper.isIdle())
                break;
            looper.runOneTask();
        } while (true);
    }

    private int count(String part)
    {
        // Pumps first, so the count includes scripts that tasks already posted to the main looper
        // produced.
        pump();
        return (int) js.stream().filter(s -> s.contains(part)).count();
    }

    private void awaitJs(String part) throws Exception
    {
        awaitJs(part, 1);
    }

    private void awaitJs(String part, int times) throws Exception
    {
        // times lets a test wait for a repeat, such as a second connect event after a reconnect.
        for (int i = 0; i < 500 && count(part) < times; i++)
            Thread.sleep(10);
        assertTrue("page never got " + part + " in " + js, count(part) >= times);
    }

    private static DatagramSocket udpPeer(int port) throws Exception
    {
        // Port 0 picks a free port; the 5 s timeout makes a missing datagram fail the test instead
        // of hanging it.
        DatagramSocket s = new DatagramSocket(port, LO);
        s.setSoTimeout(5000);
        return s;
    }

    private static byte[] receive(DatagramSocket s) throws Exception
    {
        DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
        s.receive(p);
        // Only the received length is copied out of the 2048-byte buffer.
        return Arrays.copyOf(p.getData(), p.getLength());
    }

    private static String text(DatagramSocket s) throws Exception
    {
        return new String(receive(s), StandardCharsets.UTF_8);
    }

    private static int freeUdpPort() throws Exception
    {
        // The socket closes at once, so the port is free again for the panel to bind.
        try (DatagramSocket s = new DatagramSocket(0, LO))
        {
            return s.getLocalPort();
        }
    }

    /** Sends to a panel listener until the page gets the expected call (the listener binds on its own thread). */
    private void sendUntil(String data, int port, String expected) throws Exception
    {
        sendUntil(data.getBytes(StandardCharsets.UTF_8), port, expected);
    }

    private void sendUntil(byte[] data, int port, String expected) throws Exception
    {
        // UDP datagrams sent to a port nobody has bound are silently lost, so the data is resent
        // up to 25 times, each followed by up to 200 ms of waiting, until the page has the
        // expected call.
        try (DatagramSocket s = new DatagramSocket(0, LO))
        {
            for (int i = 0; i < 25 && count(expected) == 0; i++)
            {
                s.send(new DatagramPacket(data, data.length, LO, port));
                for (int k = 0; k < 20 && count(expected) == 0; k++)
                    Thread.sleep(10);
            }
        }
        // The final awaitJs gives a failure message listing every script seen; since a datagram
        // may arrive more than once, callers only need one or more matches.
        awaitJs(expected);
    }

    private static Socket accept(ServerSocket server) throws Exception
    {
        // A 5 s accept timeout makes a panel that never connects fail the test.
        server.setSoTimeout(5000);
        return server.accept();
    }

    private static void write(Socket s, String data) throws Exception
    {
        OutputStream out = s.getOutputStream();
        // ISO_8859_1 turns each character into exactly one byte, so the hex the page receives
        // follows the characters written.
        out.write(data.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private SharedPreferences prefs()
    {
        return a.getSharedPreferences("BitWiseTouchPrefs", 0);
    }

    private static String enc(String s)
    {
        // URLEncoder writes a space as "+", which is why some expected callbacks turn "+" back
        // into spaces.
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    @Test
    public void udpSendsReachTheirPeers() throws Exception
    {
        start();
        // The broadcast peer sits on 5200, while the panel's own listener holds 5201.
        try (DatagramSocket bc = udpPeer(5200); DatagramSocket any = udpPeer(0))
        {
            String p = "" + any.getLocalPort();
            // Payloads are URL-encoded as a page sends them; the peer receives the decoded text.
            page(() -> a.ji.udpSend("127.0.0.1", enc("bwc:set:relay:1:1:")));
            assertEquals("bwc:set:relay:1:1:", text(bc));
            page(() -> a.ji.udpSendOnPort("127.0.0.1", p, enc("scene 2")));
            assertEquals("scene 2", text(any));
            // The hex string "48690D" arrives as the bytes of "Hi\r".
            page(() -> a.ji.udpSendHexOnPort("127.0.0.1", p, "48690D"));
            assertEquals("Hi\r", text(any));
            // The channel's values, including the port and the delay, are JSON strings; a single
            // command keyed "0" goes out first.
            page(() -> a.ji.doChannel(
                    enc("{\"ip\":\"127.0.0.1\",\"port\":\"" + p + "\",\"delay\":\"10\",\"commands\":{\"0\":\"mute\"}}")));
            assertEquals("mute", text(any));
        }
        // While the panel runs its own hub listeners hold 5750 and 5751; paused, the hubs can have them.
        controller.pause();
        awaitFreePorts();
        // The hub sends go to the fixed ports 5750 and 5751 whatever the peer; the peers can bind
        // them only because the panel is paused.
        try (DatagramSocket hub232 = udpPeer(5750); DatagramSocket hubTcp = udpPeer(5751))
        {
            page(() -> a.ji.send232HubData("127.0.0.1", "ATZ"));
            assertEquals("ATZ", text(hub232));
            page(() -> a.ji.sendTCPHubData("127.0.0.1", "GET /"));
            assertEquals("GET /", text(hubTcp));
        }
        // Resuming lets the panel listen again, and the wait ensures stop() later finds its
        // sockets open.
        controller.resume();
        awaitListeners();
    }

    @Test
    public void listenersPassArrivingDataToThePage() throws Exception
    {
        start();
        int port = freeUdpPort();
        // udpListen on a free port: arriving bytes reach the page as hex, with the sender's
        // address.
        page(() -> a.ji.udpListen("" + port));
        sendUntil("Hi", port, "twoWayUDPReceived('127.0.0.1', '4869')");
        sendUntil("bws:fb:relay:2:1:", 5201, "displayFBData('127.0.0.1r2','1')");
        // Hub data starts with its prefix and the hub's name, and the rest of the text is passed
        // on as it is.
        sendUntil("232hubData:hub1:OK 1", 5750, "twoWaySerialHubDataReceived('hub1', 'OK 1')");
        sendUntil("TCPhubData:hub2:OK 2", 5751, "twoWayTCPHubDataReceived('hub2', 'OK 2')");
        // Back from the background, the listeners onPause closed listen again.
        controller.pause();
        awaitFreePorts();
        controller.resume();
        awaitListeners();
        // Data is sent again on both fixed ports to show that the reopened listeners work.
        sendUntil("bws:fb:relay:3:0:", 5201, "displayFBData('127.0.0.1r3','0')");
        sendUntil("TCPhubData:hub2:OK 3", 5751, "twoWayTCPHubDataReceived('hub2', 'OK 3')");
    }

    @Test
    public void tcpConnectPassesDataAndStateToThePage() throws Exception
    {
        start();
        // Two listening servers, each with a backlog of one, on free loopback ports.
        try (ServerSocket serial = new ServerSocket(0, 1, LO); ServerSocket bc1serial = new ServerSocket(0, 1, LO))
        {
            String p = "" + serial.getLocalPort(), q = "" + bc1serial.getLocalPort();
            page(() -> a.ji.tcpConnect("127.0.0.1", p));
            Socket s = accept(serial);
            // A connect is reported to the page before any data arrives.
            awaitJs("make232Hub('127.0.0.1',true)");
            s.getOutputStream().write(new byte[] { 1, 2, (byte) 0xFE });
            // Bytes arrive as upper-case hex together with the port they came from, for example 1,
            // 2, 0xFE as '0102FE'.
            awaitJs("twoWaySerialReceived('127.0.0.1','0102FE','" + p + "')");
            // The three-argument form connects to the second server in the same way.
            page(() -> a.ji.tcpConnect("127.0.0.1", q, "bc1serial"));
            write(accept(bc1serial), "A");
            awaitJs("twoWaySerialReceived('127.0.0.1','41','" + q + "')");
            // Closing the peer side is reported as make232Hub(…,false), after which the panel
            // connects to the first server again.
            s.close();
            awaitJs("make232Hub('127.0.0.1',false)");
            accept(serial).close();
        }
    }

    @Test
    public void gtcpLinkReportsEventsSendsHexAndReconnectsAsGtcp() throws Exception
    {
        start();
        try (ServerSocket peer = new ServerSocket(0, 1, LO))
        {
            String p = "" + peer.getLocalPort();
            // The link carries the name "panel2", which every event reported to the page repeats.
            page(() -> a.ji.gtcpConnect("127.0.0.1", p, "panel2"));
            Socket s = accept(peer);
            awaitJs("onGTCPConnect('127.0.0.1','" + p + "','panel2')");
            page(() -> a.ji.gtcpSendHexOnPort("127.0.0.1", p, "00FF41"));
            byte[] got = new byte[3];
            s.setSoTimeout(5000);
            // readFully blocks until all three bytes are in, with the 5 s socket timeout as the
            // limit.
            new java.io.DataInputStream(s.getInputStream()).readFully(got);
            assertArrayEquals(new byte[] { 0, (byte) 0xFF, 0x41 }, got);
            write(s, "hi");
            awaitJs("onGTCPData('127.0.0.1','" + p + "','panel2','6869')");
            // After the close event the panel connects again by itself; the second connect event
            // is why the count of 2 is awaited.
            s.close();
            awaitJs("onGTCPClose('127.0.0.1','" + p + "','panel2')");
            Socket again = accept(peer);
            awaitJs("onGTCPConnect('127.0.0.1','" + p + "','panel2')", 2);
            write(again, "ok");
            awaitJs("onGTCPData('127.0.0.1','" + p + "','panel2','6F6B')");
            again.close();
        }
    }

    @Test
    public void touchClientHandsOnWholeLinesAndKeepsThemAfterReconnect() throws Exception
    {
        start();
        try (ServerSocket peer = new ServerSocket(0, 1, LO))
        {
            String p = "" + peer.getLocalPort();
            page(() -> a.ji.touchClient("127.0.0.1", p));
            Socket s = accept(peer);
            // Text written in two parts 200 ms apart reaches the page as one line, only once the
            // CRLF has arrived.
            write(s, "AB");
            Thread.sleep(200);
            write(s, "C\r\n");
            awaitJs("twoWaySerialReceived('127.0.0.1','4142430D0A','" + p + "')");
            // After the reconnect the line holds only the new text, 44450D0A, with nothing left
            // over from the old connection.
            s.close();
            Socket again = accept(peer);
            write(again, "D");
            Thread.sleep(200);
            write(again, "E\r\n");
            awaitJs("twoWaySerialReceived('127.0.0.1','44450D0A','" + p + "')");
            again.close();
        }
    }

    @Test
    public void bc1TouchPortTextRules() throws Exception
    {
        start();
        // Port 7000 is fixed because the panel treats a touch client on that port as a BC1
        // connection and reports OnBC1Connect to the page.
        try (ServerSocket bc1 = new ServerSocket(7000, 1, LO))
        {
            page(() -> a.ji.touchClient("127.0.0.1", "7000"));
            Socket s = accept(bc1);
            awaitJs("setTimeout(OnBC1Connect,1)");
            // feedback fills the page and the cache; other text is passed on URL-encoded; split text waits
            write(s, "bwr:get:fb:LAMP:ON:\r\nbwr:te");
            Thread.sleep(100);
            write(s, "xt:1:\r\n");
            awaitJs("showFB('LAMP','ON')");
            // The joined line is passed on without its LF but with its CR, URL-encoded as %0D.
            awaitJs("bc1TouchClientReceived('127.0.0.1','bwr%3Atext%3A1%3A%0D')");
            // Feedback also fills the FBIDs cache, where LAMP now reads ON.
            assertEquals("ON", a.ji.FBIDs.get("LAMP"));
            s.close();
        }
    }

    /** An HTTP peer on the NanoHTTPD of stubs/lib, which also takes UPnP's verbs. */
    private static NanoHTTPD web(int port, List<String> seen) throws Exception
    {
        return new NanoHTTPD(port, null)
        {
            @Override
            public Response serve(String uri, String method, Properties header, Properties parms, Properties files)
            {
                // Each request is recorded as method, URI, the callback header and the BODY
                // parameter, so tests can check what the panel sent.
                seen.add(method + " " + uri + " " + header.getProperty("callback") + " " + parms.getProperty("BODY"));
                // The reply names the method and URI in JSON, so each callback can be matched to
                // its request.
                return new Response("200 OK", "application/json", "{\"" + method + "\": \"" + uri + "\"}");
            }
        };
    }

    private static int freeTcpPort() throws Exception
    {
        // The socket closes straight away, leaving the port free; the test uses the second such
        // port as one nobody listens on.
        try (ServerSocket s = new ServerSocket(0, 1, LO))
        {
            return s.getLocalPort();
        }
    }

    @Test
    public void httpCallsAnswerTheNamedCallback() throws Exception
    {
        start();
        List<String> seen = new CopyOnWriteArrayList<>();
        int port = freeTcpPort(), closed = freeTcpPort();
        NanoHTTPD server = web(port, seen);
        try
        {
            String base = "http://127.0.0.1:" + port;
            // Nothing listens on the closed port, so this request fails and cbDown is never
            // called, which the count of 0 below checks.
            page(() -> a.ji.doGET("cbDown", "http://127.0.0.1:" + closed + "/x"));
            page(() -> a.ji.doGET("cbGet", base + "/get"));
            // The response reaches the named callback URL-encoded, with spaces instead of "+".
            awaitJs("cbGet('" + enc("{\"GET\": \"/get\"}").replace("+", " ") + "')");
            page(() -> a.ji.doPOST("cbPost", base + "/post"));
            awaitJs("cbPost('" + enc("{\"POST\": \"/post\"}").replace("+", " ") + "')");
            // The JSON's METHOD becomes the HTTP verb and CALLBACK becomes a header, with
            // ___MYSERVER___ replaced by the panel's address, 127.0.0.1.
            page(() -> a.ji.doPOSTEX("cbSub", base + "/event",
                    "{\"METHOD\":\"SUBSCRIBE\",\"CALLBACK\":\"<http://___MYSERVER___:2869/notify/lamp>\"}", ""));
            awaitJs("cbSub('" + enc("{\"SUBSCRIBE\": \"/event\"}").replace("+", " ") + "')");
            assertTrue(seen.toString(), seen.contains("SUBSCRIBE /event <http://127.0.0.1:2869/notify/lamp> "));
            page(() -> a.ji.getJSON("cbJson", base + "/json"));
            // getJSON's answer is passed on with a trailing newline and without turning "+" into
            // spaces.
            awaitJs("cbJson('" + enc("{\"GET\": \"/json\"}\n") + "')");
            assertEquals(0, count("cbDown"));
            page(() -> a.ji.URLScheme(base + "/app"));
            // URLScheme hands the URL to an ACTION_VIEW intent instead of loading it in the panel.
            Intent view = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(base + "/app", view.getDataString());
        }
        finally
        {
            // The server is stopped in finally, so its port is freed even if an assertion fails.
            server.stop();
        }
    }

    @Test
    public void storageRoundTrips() throws Exception
    {
        start();
        page(() -> a.ji.storeSerializedObject("scenes", "{\"n\":2}"));
        page(() -> a.ji.retrieveSerializedObject("scenes"));
        // The stored text is passed back to the callback keyed by its name, with null as the
        // error.
        awaitJs("GUIAPI.SerializedObjectCallbacks['scenes']({\"n\":2},null)");
        page(() -> a.ji.retrieveSerializedObject("none"));
        // An unknown name gives null and a message naming it.
        awaitJs("GUIAPI.SerializedObjectCallbacks['none'](null,'No stored object matches none' )");
        // The data is read as id/value pairs split by "/", so L2 gets an empty value.
        page(() -> a.ji.setFBData("L1/ON/L2//"));
        page(() -> a.ji.showFBData());
        awaitJs("showFB('L1','ON')");
        awaitJs("showFB('L2','')");
        page(() -> a.ji.storeWaitPage("wait.htm"));
        // The wait page is saved as LAST_PAGE during the call itself, so no pumping is needed
        // before reading it.
        assertEquals("wait.htm", prefs().getString("LAST_PAGE", ""));
    }

    @Test
    public void ssdpSearchFindsDevicesAndNotifyReachesThePage() throws Exception
    {
        start();
        InetAddress group = InetAddress.getByName("239.255.255.250");
        String st = "urn:schemas-upnp-org:device:BinaryLight:1";
        // The device binds the SSDP port 1900 and joins the multicast group on the loopback
        // interface, which is where the panel sends its search.
        try (MulticastSocket device = new MulticastSocket(1900))
        {
            device.setNetworkInterface(NetworkInterface.getByInetAddress(LO));
            device.joinGroup(group);
            device.setSoTimeout(5000);
            page(() -> a.ji.discoverSSDP(st, "3"));
            DatagramPacket search = new DatagramPacket(new byte[1024], 1024);
            device.receive(search);
            String msg = new String(search.getData(), 0, search.getLength(), StandardCharsets.UTF_8);
            // The search must be an M-SEARCH whose ST line carries the searched type.
            assertTrue(msg, msg.startsWith("M-SEARCH * HTTP/1.1\r\n") && msg.contains("ST:" + st + "\r\n"));
            byte[] found = ("HTTP/1.1 200 OK\r\nST: " + st + "\r\nLOCATION: http://127.0.0.1:1/d.xml\r\n").getBytes();
            // The answer goes back by unicast to the address and port the search came from.
            device.send(new DatagramPacket(found, found.length, search.getSocketAddress()));
        }
        // The page receives the answer with CR and LF written as escaped \r and \n.
        awaitJs("GUIAPI.UPNPController.onDeviceFound('HTTP/1.1 200 OK\\r\\nST: " + st);
        String body = "<e:propertyset><Status>1</Status></e:propertyset>";
        // The panel's listener on port 2869 takes NOTIFY requests; Content-Length tells it where
        // the body ends.
        try (Socket s = new Socket(LO, 2869))
        {
            write(s, "NOTIFY /notify/lamp HTTP/1.1\r\nHOST: 127.0.0.1:2869\r\nNT: upnp:event\r\nSID: uuid:lamp-1\r\n"
                    + "Content-Length: " + body.length() + "\r\n\r\n" + body);
            s.setSoTimeout(5000);
            assertTrue(new String(s.getInputStream().readNBytes(15)).startsWith("HTTP/1.1 200"));
        }
        awaitJs("GUIAPI.UPNPController.onNotify('lamp','{");
        // The event reaches the page once, under the name 'lamp' from the last path segment, with
        // the headers as JSON (SID included) and the body with each "/" written as "\/".
        assertTrue(js.toString(), count("\\\"SID\\\":\\\"uuid:lamp-1\\\"") == 1 && count("','" + body.replace("/", "\\/") + "')") == 1);
    }

    @Test
    public void screenCallsResizeRotateToastAndClick() throws Exception
    {
        start();
        // setScreenSize(1000, 500) keeps the aspect ratio: the view takes the layout's width w and
        // the height w × 500 / 1000, rounded.
        page(() -> a.ji.setScreenSize(1000, 500));
        pump();
        ViewGroup.LayoutParams lp = TouchActivity.mWebView.getLayoutParams();
        int w = a.mLayout.getWidth();
        assertTrue(w > 0);
        assertEquals(w, lp.width);
        assertEquals(Math.round(w * 500 / 1000.0), lp.height);
        prefs().edit().putString("ALLOWED_ORIENTATIONS", "LANDSCAPE").commit();
        // setCanDoRotation(true) applies ALLOWED_ORIENTATIONS at once, here as sensor landscape.
        page(() -> a.ji.setCanDoRotation(true));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        // The toast is posted to the main looper, so it appears only after pumping.
        page(() -> a.ji.toast("Saved"));
        pump();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        List<Integer> clicks = new CopyOnWriteArrayList<>();
        // The view records each click's sound, or -1 when it is played off the main looper.
        TouchActivity.mWebView = new myWebView(a, null)
        {
            @Override
            public void playSoundEffect(int sound)
            {
                clicks.add(Looper.myLooper() == Looper.getMainLooper() ? sound : -1);
            }
        };
        prefs().edit().putString("PLAY_SOUNDS", "TRUE").commit();
        // PLAY_SOUNDS is read at each call, so the first click plays and the second does not; the
        // single 0 shows one click, played on the main thread.
        page(() -> a.ji.playClick());
        prefs().edit().putString("PLAY_SOUNDS", "FALSE").commit();
        page(() -> a.ji.playClick());
        pump();
        assertEquals(Arrays.asList(0), clicks);
    }

    @Test
    public void omniCommandsReachTheControllerAndStateComesBack() throws Exception
    {
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++)
            key[i] = (byte) (i * 17);
        // The controller is started with a 16-byte key and the script file from stubs/host before
        // the panel starts, so the panel can connect to it during start-up.
        AlarmControllerStandIn standIn = new AlarmControllerStandIn(0, key, "stubs/host/alarmcontroller.txt").start();
        try
        {
            File gui = new File(RuntimeEnvironment.getApplication().getFilesDir(), "BitWiseTouch");
            // omni.json points the panel at the controller's loopback port and holds the two keys;
            // it is written before start() so the panel reads it at start-up.
            FileUtils.writeStringToFile(new File(gui, "omni.json"), "{\"address\":\"127.0.0.1\",\"port\":"
                    + standIn.getPort() + ",\"key1\":\"0011223344556677\",\"key2\":\"8899AABBCCDDEEFF\"}", "UTF-8");
            start();
            // The first download may reach the page while the panel starts: what it showed is read
            // from the panel's feedback cache, which every displayFBData call also fills.
            await(() -> "Unlocked".equals(a.ji.FBIDs.get("LSA_OMNI_LOCK_2_STATUS_TEXT")));
            assertEquals("1", a.ji.FBIDs.get("LSA_OMNI_SYSTEM_CONNECTED"));
            assertEquals("0", a.ji.FBIDs.get("LSA_OMNI_LOCK_2_LOCKED"));
            // Each command comes back to the page as displayFBData calls for the state it changed.
            page(() -> a.ji.omniCmd("omni:unit:1:ON"));
            awaitJs("displayFBData('LSA_OMNI_UNIT_1_STATUS_ON','1')");
            page(() -> a.ji.omniCmd("omni:area:1:AWAY:1234"));
            awaitJs("displayFBData('LSA_OMNI_AREA_1_MODE_AWAY','1')");
            page(() -> a.ji.omniCmd("omni:lock:2:LOCK"));
            awaitJs("displayFBData('LSA_OMNI_LOCK_2_STATUS_TEXT','Locked')");
            awaitJs("displayFBData('LSA_OMNI_LOCK_2_LOCKED','1')");
            page(() -> a.ji.omniCmd("omni:audio_zone:2:MUTE_TOGGLE"));
            awaitJs("displayFBData('LSA_OMNI_AUDIO_ZONE_2_MUTE','1')");
            // Muting zone 2 also leaves its status at "0" in the feedback cache.
            assertEquals("0", a.ji.FBIDs.get("LSA_OMNI_AUDIO_ZONE_2_STATUS"));
        }
        finally
        {
            standIn.close();
        }
    }

    @Test
    public void hexConversionRules() throws Exception
    {
        start();
        try (DatagramSocket peer = udpPeer(0))
        {
            // two hex digits per byte, either case, any byte value
            page(() -> a.ji.udpSendHexOnPort("127.0.0.1", "" + peer.getLocalPort(), "00ff7F80"));
            assertArrayEquals(new byte[] { 0, (byte) 0xFF, 0x7F, (byte) 0x80 }, receive(peer));
        }
        // what arrives is shown as two upper-case digits per byte
        int port = freeUdpPort();
        page(() -> a.ji.udpListen("" + port));
        // Received bytes are shown as two upper-case digits each: 0, 0x0A, 0xFF gives '000AFF'.
        sendUntil(new byte[] { 0, 0x0A, (byte) 0xFF }, port, "twoWayUDPReceived('127.0.0.1', '000AFF')");
        // The builder's old text "old" does not appear in the result, and a null array gives null.
        assertEquals("0FF0", TCPClientHandler.bytesToHex(new StringBuilder("old"), new byte[] { 0x0F, (byte) 0xF0 }));
        assertNull(TCPClientHandler.bytesToHex(new StringBuilder(), null));
    }

    @Test
    public void omniCommandParsingRules() throws Exception
    {
        start();
        List<String> sent = new CopyOnWriteArrayList<>();
        Controller c = new Controller();
        // The connection always reports Connected and records each Command as "cmd,p1,p2" and each
        // Send as the message type plus data bytes 3 to 7, so nothing reaches a network.
        c.Connection = new Connection()
        {
            @Override
            public enuOmniLink2ConnectionStatus getConnectionStatus()
            {
                return enuOmniLink2ConnectionStatus.Connected;
            }

            @Override
            public void Command(MessageListener l, enuCommand cmd, int p1, int p2)
            {
                sent.add(cmd + "," + p1 + "," + p2);
            }

            @Override
            public void Send(OmniLink2Message m, MessageListener l)
            {
                sent.add(m.getMessageType() + Arrays.toString(Arrays.copyOfRange(m.Data, 3, 8)));
            }
        };
        // Swapping the wrapper's controller makes every omniCmd below go to the recording
        // connection.
        a.omniWrapper.omniController = c;
        // Zone 2 starts with source 8; its SOURCE_INCREMENT then sends AudioSource,1,2, as the
        // expected list shows.
        c.AudioZones.get(1).Source = 8;
        // object n is element n-1; unknown types, other prefixes and short commands send nothing
        for (String cmd : new String[] { "omni:unit:2:LEVEL:50", "omni:unit:3:SCENE_B", "omni:audio_zone:1:MUTE_TOGGLE",
                "omni:audio_zone:2:SOURCE_INCREMENT", "omni:lock:2:UNLOCK", "omni:button:128:RUN", "omni:unit:512:ON",
                "omni:thermostat:1:COOL", "omni:unit", "omni:pump:1:ON", "x:unit:1:ON" })
            page(() -> a.ji.omniCmd(cmd));
        // Eight entries for eleven commands: the short "omni:unit", the unknown "pump" type and
        // the "x:" prefix add nothing.
        assertEquals(Arrays.asList("Level,50,2", "Compose,3,3", "AudioZone,3,1", "AudioSource,1,2", "Unlock,5,2",
                "Button,0,128", "On,0,512", "Mode,2,1"), sent);
        // The mute toggle also flips the cached Mute of zone 1 (element 0), and the unlock marks
        // lock 2 (element 1) as unlocked, leaving the others as they were.
        assertEquals(1, c.AudioZones.get(0).Mute);
        assertEquals(0, c.AudioZones.get(1).Mute);
        assertTrue(c.AccessReaders.get(1).unlocked);
        assertFalse(c.AccessReaders.get(0).unlocked);
        // an area command waits for the code's check and then carries the checked code's number
        sent.clear();
        page(() -> a.ji.omniCmd("omni:area:1:NIGHT:5678"));
        // At first only the code check goes out, carrying area 1 and the digits 5, 6, 7 and 8.
        assertEquals(Arrays.asList("RequestValidateCode[1, 5, 6, 7, 8]"), sent);
        byte[] reply = { 0, 1, 0x20, 0, 0x21, 3, 39, 2, 1, 0, 0 };
        // Passing the reply to MessageReceived releases the waiting area command.
        a.omniWrapper.MessageReceived(new OmniLink2Message(reply), reply);
        assertEquals("SecurityNight_Sleep,2,1", sent.get(1));
        // With reply[8] cleared, the same reply adds no command, so that byte decides whether the
        // area command is sent.
        reply[8] = 0;
        a.omniWrapper.MessageReceived(new OmniLink2Message(reply), reply);
        assertEquals(2, sent.size());
        OmniWrapper w = a.omniWrapper;
        // Four sample statuses fix the conversion: 0 gives 0, 1 gives 100, 51 gives 20 and 150
        // gives 50.
        assertEquals(Arrays.asList(0, 100, 20, 50), Arrays.asList(w.UnitStatusToPercent(0), w.UnitStatusToPercent(1),
                w.UnitStatusToPercent(51), w.UnitStatusToPercent(150)));
    }

    @Test
    public void channelJsonRules() throws Exception
    {
        start();
        try (DatagramSocket peer = udpPeer(0))
        {
            String p = "" + peer.getLocalPort();
            // each command goes at its key times the delay, whatever its place in the text, and is
            // URL-decoded once more on its way out
            long t0 = System.nanoTime();
            // The commands are keyed 2, 0, 1 in the text; at a delay of 150 they go out at 0, 150
            // and 300 ms, so the whole run takes at least 300 ms.
            page(() -> a.ji.doChannel(enc("{\"ip\":\"127.0.0.1\",\"port\":\"" + p + "\",\"delay\":\"150\",\"commands\":"
                    + "{\"2\":\"third\",\"0\":\"first\",\"1\":\"sec%20ond\"}}")));
            assertEquals("first", text(peer));
            // enc() turns "%20" into "%2520", and the panel decodes it twice, so "sec ond" arrives
            // with a space.
            assertEquals("sec ond", text(peer));
            assertEquals("third", text(peer));
            assertTrue((System.nanoTime() - t0) / 1_000_000 >= 300);
            // every value must be a JSON string: a channel with a numeric port sends nothing
            String rest = ",\"delay\":\"0\",\"commands\":{\"0\":\"";
            // This channel gives the port as a JSON number, so it sends nothing; the next one,
            // with the port as a string, sends "y".
            page(() -> a.ji.doChannel(enc("{\"ip\":\"127.0.0.1\",\"port\":" + p + rest + "x\"}}")));
            page(() -> a.ji.doChannel(enc("{\"ip\":\"127.0.0.1\",\"port\":\"" + p + "\"" + rest + "y\"}}")));
            assertEquals("y", text(peer));
            // A 300 ms read that times out shows that "x" never came.
            peer.setSoTimeout(300);
            try
            {
                fail("also got " + text(peer));
            }
            catch (SocketTimeoutException expected)
            {
            }
        }
    }
}
