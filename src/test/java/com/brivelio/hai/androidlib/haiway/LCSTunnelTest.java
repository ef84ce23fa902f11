/*
 * Runs LCSTunnel clients against a TunnelServerStandIn and checks what each ILCSMsgReceiver gets,
 * both connection status as "up" or "down" and message bytes. One test relays text and binary
 * between two clients, then disconnects both. The other checks that a refused login reports "down"
 * and that no exception reaches the default uncaught handler.
 */
package com.brivelio.hai.androidlib.haiway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.TunnelServerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LCSTunnelTest
{
    /**
     * Every callback goes into one queue in arrival order, so expect checks order as well as
     * content; a poll that waits 20 seconds in vain returns null and fails the assertEquals.
     */
    private static class Receiver implements ILCSMsgReceiver
    {
        final BlockingQueue<String> got = new LinkedBlockingQueue<>();
        public void ConnectionStatus(boolean connected) { got.add(connected ? "up" : "down"); }
        /**
         * ISO-8859-1 maps each byte to exactly one char, so binary payloads pass through the
         * String unchanged, which hex relies on.
         */
        public void MessageReceived(byte[] buf, int count) { got.add(new String(buf, 0, count, java.nio.charset.StandardCharsets.ISO_8859_1)); }
        void expect(String s) throws InterruptedException { assertEquals(s, got.poll(20, TimeUnit.SECONDS)); }
    }

    private static LCSTunnel open(String user, String password, Receiver r, String url)
    {
        LCSTunnel t = new LCSTunnel();
        t.setMsgReceiver(r);
        t.Username = user;
        t.Password = password;
        t.DevicePublicID = "OT7-000121";
        t.connect(url, 4096);
        return t;
    }

    @Test
    public void relaysMessagesBetweenTwoTunnelClients() throws Exception
    {
        Map<String, String> users = new HashMap<>();
        users.put("panel", "pw-panel");
        users.put("phone", "pw+phone");
        TunnelServerStandIn server = new TunnelServerStandIn(users);
        server.pollMillis = 200; // short polls, so a client sees disconnect() soon
        Receiver panel = new Receiver(), phone = new Receiver();
        LCSTunnel a = open("panel", "pw-panel", panel, server.url());
        LCSTunnel b = open("phone", "pw+phone", phone, server.url());
        panel.expect("up");
        phone.expect("up");
        // Waits at most 1000 × 20 ms = 20 s until the server reports two clients polling, so the
        // first send has a receiver on the other side.
        for (int i = 0; i < 1000 && server.polling() < 2; i++)
            Thread.sleep(20);

        a.send("arm away?".getBytes(), 1);
        phone.expect("arm away?");
        // Base64 of these bytes holds '+' and '/', which must survive the form and the reply.
        b.send(new byte[] { (byte) 0xfb, (byte) 0xff, (byte) 0xbf }, 7);
        // The bytes 0xfb 0xff 0xbf arrive as the three chars with those ISO-8859-1 codes, and hex
        // turns them back into "fbffbf".
        assertEquals("fbffbf", hex(panel.got.poll(20, TimeUnit.SECONDS)));

        // The server stays up until both clients are down: a send still waiting for its reply
        // would otherwise fail and report one more "down".
        a.disconnect();
        b.disconnect();
        panel.expect("down");
        phone.expect("down");
        // Nothing more may arrive after the expected callbacks, such as a second "down".
        assertTrue(panel.got.isEmpty() && phone.got.isEmpty());
        server.stop();
    }

    @Test
    public void aRefusedLoginEndsTheReceiveThreadWithoutAFault() throws Exception
    {
        TunnelServerStandIn server = new TunnelServerStandIn(new HashMap<>());
        BlockingQueue<Throwable> faults = new LinkedBlockingQueue<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // A receive thread that ended by throwing would land in this queue; the old handler goes
        // back before the asserts, so a failed assert cannot leave this one installed.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> faults.add(e));
        Receiver r = new Receiver();
        LCSTunnel t = open("panel", "wrong", r, server.url());
        r.expect("down");
        // Two seconds after "down" gives any such fault time to arrive; null means none did.
        Throwable fault = faults.poll(2, TimeUnit.SECONDS);
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertEquals(null, fault);
        assertTrue(r.got.isEmpty());
        t.disconnect();
        server.stop();
    }

    /**
     * Each char becomes two lowercase hex digits; %02x prints a negative byte in its unsigned
     * two-digit form, so (byte) 0xfb gives "fb".
     */
    private static String hex(String s)
    {
        StringBuilder b = new StringBuilder();
        for (byte x : s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1))
            b.append(String.format("%02x", x));
        return b.toString();
    }
}
