/*
 * Checks that a started Discovery answers UpdateToolStandIn.discover with the version given to
 * setVersion, and sends nothing back to a datagram lacking the expected leading bytes.
 */
package com.brivelio.hai.androidlib.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

import org.junit.Test;

import host.UpdateToolStandIn;

public class DiscoveryTest
{
    @Test
    public void answersTheUpdateToolWithItsVersionAndIgnoresOtherDatagrams() throws Exception
    {
        Discovery d = new Discovery(null);
        // Binding port 0 lets the system pick a free port; the socket closes before start() so
        // Discovery can bind it.
        try (DatagramSocket free = new DatagramSocket(0))
        {
            d.port = free.getLocalPort();
        }
        d.setVersion("2.1.7");
        d.start();
        assertEquals("2.1.7", UpdateToolStandIn.discover("127.0.0.1", d.port));

        try (DatagramSocket other = new DatagramSocket())
        {
            // These four bytes differ from what discover sends; the second discover shows the
            // service still answers after them.
            other.send(new DatagramPacket(new byte[] { 'H', 'I', '!', 1 }, 4, new InetSocketAddress("127.0.0.1", d.port)));
            assertEquals("2.1.7", UpdateToolStandIn.discover("127.0.0.1", d.port));
            // If no reply arrives within 50 ms, the datagram counts as ignored; any reply would
            // reach receive and fail the test.
            other.setSoTimeout(50);
            try
            {
                other.receive(new DatagramPacket(new byte[64], 64));
                fail("answered a datagram without the magic");
            }
            catch (SocketTimeoutException expected)
            {
            }
        }
    }
}
