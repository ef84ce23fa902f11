/*
 * Stands in for a door station (an intercom door unit with a camera and a door relay), or for any
 * other intercom station. Its HTTP side on 127.0.0.1 serves a camera JPEG for paths ending ".jpg"
 * and answers every other request (the relay) with "OK", keeping each request line with its
 * Authorization header. Its SIP side registers with the LinphoneCore stand-in and calls or hangs
 * up on command.
 */
package host;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

public class DoorStationStandIn implements LinphoneCore.Listener, AutoCloseable
{
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final String host;
    private final HttpServer http;
    private final LinphoneCore sip = new LinphoneCore(this);
    private LinphoneCall call;

    public DoorStationStandIn(String ext, String sipServer, String sipPort) throws Exception
    {
        BufferedImage frame = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        frame.getGraphics().fillRect(8, 8, 48, 32);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(frame, "jpg", jpeg);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            String path = ex.getRequestURI().toString();
            byte[] body = path.endsWith(".jpg") ? jpeg.toByteArray() : "OK".getBytes();
            if (!path.endsWith(".jpg"))
                requests.add(path + " " + ex.getRequestHeaders().getFirst("Authorization"));
            ex.getResponseHeaders().set("Content-Type", path.endsWith(".jpg") ? "image/jpeg" : "text/plain");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        });
        http.start();
        host = "127.0.0.1:" + http.getAddress().getPort();
        sip.register(ext, "door", sipServer, sipPort);
    }

    public void call(String ext) { call = sip.invite(ext, false); }

    public void hangup() { sip.terminate(call, "Call ended", 200); }

    @Override
    public void registrationState(boolean ok, String reason, int code) { }

    @Override
    public void callState(LinphoneCall c, LinphoneCall.State state, String reason, int code)
    {
        call = c;
        events.add(state + " " + code + " " + c.remoteUser(sip));
    }

    @Override
    public void close() { http.stop(0); }
}
