/*
 * Stands in for the BC1/BC2/BC4 controllers on the LAN (devices), over UDP on 127.0.0.1: it answers
 * the panel's "bwc:discover:" with one "bws:discover:" line per MAC it plays (its IP 127.0.0.1 and
 * its command and reply ports), and acknowledges each "bwc:<verb>:<arg>:..." command with
 * "bws:<verb>:<arg>:" plus CR LF, sent to the reply port. It keeps every command it got.
 */
package host;

import java.io.Closeable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ControllerStandIn implements Closeable
{
    public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
    private final DatagramSocket discovery, command;
    private final int replyPort, outPort;
    private final String[] macs;

    /** replyPort: where the panel hears discovery replies; macs: the controllers played. */
    public ControllerStandIn(int replyPort, String... macs) throws Exception
    {
        this.replyPort = replyPort;
        this.macs = macs;
        InetAddress lo = InetAddress.getLoopbackAddress();
        discovery = new DatagramSocket(new InetSocketAddress(lo, 0));
        command = new DatagramSocket(new InetSocketAddress(lo, 0));
        try (DatagramSocket free = new DatagramSocket(0))
        {
            outPort = free.getLocalPort();
        }
        serve(discovery, true);
        serve(command, false);
    }

    public int discoveryPort()
    {
        return discovery.getLocalPort();
    }

    private void serve(final DatagramSocket socket, final boolean discover)
    {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[2048];
            while (!socket.isClosed())
            {
                try
                {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    socket.receive(p);
                    String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.US_ASCII);
                    if (discover && msg.startsWith("bwc:discover:"))
                    {
                        for (String mac : macs)
                            send(socket, "bws:discover:-:" + mac + ":127.0.0.1:-:" + command.getLocalPort() + ":" + outPort + ":",
                                    p.getAddress(), replyPort);
                    }
                    else if (!discover && msg.startsWith("bwc:"))
                    {
                        commands.add(msg);
                        String[] f = msg.split(":");
                        send(socket, "bws:" + f[1] + ":" + (f.length > 2 ? f[2] : "") + ":\r\n", p.getAddress(), outPort);
                    }
                }
                catch (Exception e)
                {
                    // closed, or a send that failed: the next packet is served as usual
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private static void send(DatagramSocket socket, String msg, InetAddress to, int port) throws Exception
    {
        byte[] b = msg.getBytes(StandardCharsets.US_ASCII);
        socket.send(new DatagramPacket(b, b.length, to, port));
    }

    @Override
    public void close()
    {
        discovery.close();
        command.close();
    }
}
