/*
 * Stand-in for a network camera (a device): an HTTP server on 127.0.0.1 that serves frames it
 * draws itself. A path containing "mjpg", "mjpeg" or "motionjpeg" gives a multipart/x-mixed-replace
 * stream of JPEG parts (with Content-Length, one every 100 ms); any other path gives one JPEG
 * snapshot.
 * With a user and password it asks for HTTP Basic auth, as such cameras do.
 * new CameraStandIn(null, null).url("/video.mjpg"); frames() counts the frames served.
 * Alone: java host.CameraStandIn [port] (classes and nanohttpd on the class path).
 */
package host;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;

public class CameraStandIn extends NanoHTTPD
{
    private final String auth;
    private final AtomicInteger frames = new AtomicInteger();

    public CameraStandIn(String user, String password) throws IOException
    {
        this(0, user, password);
    }

    public CameraStandIn(int port, String user, String password) throws IOException
    {
        super("127.0.0.1", port);
        auth = user == null ? null : "Basic " + Base64.getEncoder()
                .encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    public String url(String path)
    {
        return "http://127.0.0.1:" + getListeningPort() + path;
    }

    public int frames()
    {
        return frames.get();
    }

    /** Frame n: a 160x120 JPEG whose colour steps with n, with a white block that moves with n. */
    public static byte[] frame(int n) throws IOException
    {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((n % 12) / 12f, 0.8f, 0.9f));
        g.fillRect(0, 0, 160, 120);
        g.setColor(Color.WHITE);
        g.fillRect((n * 8) % 160, 50, 16, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    @Override
    public Response serve(IHTTPSession session)
    {
        if (auth != null && !auth.equals(session.getHeaders().get("authorization")))
        {
            Response r = newFixedLengthResponse(Response.Status.UNAUTHORIZED, MIME_PLAINTEXT, "login");
            r.addHeader("WWW-Authenticate", "Basic realm=\"camera\"");
            return r;
        }
        try
        {
            String uri = session.getUri().toLowerCase();
            if (!uri.contains("mjpg") && !uri.contains("mjpeg") && !uri.contains("motionjpeg"))
            {
                byte[] jpeg = frame(frames.incrementAndGet());
                return newFixedLengthResponse(Response.Status.OK, "image/jpeg",
                        new ByteArrayInputStream(jpeg), jpeg.length);
            }
            return newChunkedResponse(Response.Status.OK,
                    "multipart/x-mixed-replace; boundary=frame", new Stream());
        }
        catch (IOException e)
        {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }

    /** Endless MJPEG body: one part per frame, 100 ms apart. */
    private class Stream extends InputStream
    {
        private byte[] part = new byte[0];
        private int pos;

        @Override
        public int read() throws IOException
        {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException
        {
            if (pos == part.length)
            {
                try
                {
                    if (part.length > 0) Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    return -1;
                }
                byte[] jpeg = frame(frames.incrementAndGet());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length
                        + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(jpeg);
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                part = out.toByteArray();
                pos = 0;
            }
            int n = Math.min(len, part.length - pos);
            System.arraycopy(part, pos, b, off, n);
            pos += n;
            return n;
        }
    }

    public static void main(String[] args) throws Exception
    {
        CameraStandIn camera = new CameraStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8081, null, null);
        System.out.println("JPEG:  " + camera.url("/snapshot.jpg"));
        System.out.println("MJPEG: " + camera.url("/video.mjpg"));
        Thread.currentThread().join();
    }
}
