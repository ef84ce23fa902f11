/*
 * Stand-in for the PC program that uploads a GUI to touch panels: it serves a GUI folder (such as
 * stubs/gui) over HTTP on a free loopback port (the served org.nanohttpd 2.3.1 does the HTTP),
 * sends the panel the UDP beacon "touchloadlist.txt:<name>:<port>" on port 9993, and keeps the
 * progress reports the panel sends back to UDP port 9994.
 */
package host;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;

public class GuiUploaderStandIn extends NanoHTTPD implements Closeable {

    public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private final File root;
    private final DatagramSocket progress;

    public GuiUploaderStandIn(File root) throws IOException {
        super("127.0.0.1", 0);
        this.root = root;
        progress = new DatagramSocket(9994, InetAddress.getLoopbackAddress());
        start(SOCKET_READ_TIMEOUT, true);
        Thread listener = new Thread(this::listen);
        listener.setDaemon(true);
        listener.start();
    }

    /** Sends the beacon that offers this server's GUI to the panel on this machine. */
    public void sendBeacon(String beacon) throws IOException {
        byte[] b = beacon.getBytes(StandardCharsets.US_ASCII);
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), 9993));
        }
    }

    public void sendBeacon() throws IOException {
        sendBeacon("touchloadlist.txt:gui:" + getListeningPort());
    }

    @Override
    public Response serve(IHTTPSession session) {
        File f = new File(root, session.getUri());
        try {
            if (f.isFile()) {
                return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new FileInputStream(f), f.length());
            }
        } catch (IOException e) {
            // answered as not found
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
    }

    private void listen() {
        byte[] buf = new byte[1024];
        while (!progress.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                progress.receive(p);
                reports.add(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                return;
            }
        }
    }

    @Override
    public void close() {
        stop();
        progress.close();
    }
}
