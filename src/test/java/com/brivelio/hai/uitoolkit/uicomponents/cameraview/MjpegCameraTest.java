/*
 * Checks MjpegCamera against a one-shot loopback server that sends a multipart MJPEG body whose
 * parts have no Content-Length, and against a CameraStandIn that requires a login. Each
 * readMjpegFrame call consumes one part. After the last part the closed stream makes the next read
 * throw IOException, and create returns null when the login is refused.
 */
package com.brivelio.hai.uitoolkit.uicomponents.cameraview;

import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import host.CameraStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MjpegCameraTest
{
    @Test
    public void readsPartsWithAndWithoutLengthAndLogsIn() throws Exception
    {
        // Parts without Content-Length are read from the JPEG start to the end marker.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The boundary declared here, "b", is what each part's "--b" line must match.
        body.write("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=b\r\n\r\n".getBytes());
        for (int i = 1; i <= 2; i++)
        {
            body.write("--b\r\nContent-Type: image/jpeg\r\n\r\n".getBytes());
            body.write(CameraStandIn.frame(i));
            body.write("\r\n".getBytes());
        }
        // Port 0 lets the system choose the port, and the backlog of 1 is enough for the single
        // connection the camera makes.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            // The server thread writes the whole body and then closes the socket, and that close
            // ends the stream the third read runs into.
            new Thread(() -> {
                try (Socket s = server.accept(); OutputStream out = s.getOutputStream())
                {
                    out.write(body.toByteArray());
                }
                catch (IOException e) { }
            }).start();
            // With null user and password the camera connects without credentials.
            MjpegCamera camera = MjpegCamera.create("http://127.0.0.1:" + server.getLocalPort() + "/", null, null);
            // The first frame is expected to decode 160 pixels wide and the second 120 pixels
            // high.
            assertEquals(160, camera.readMjpegFrame().getWidth());
            assertEquals(120, camera.readMjpegFrame().getHeight());
            try
            {
                camera.readMjpegFrame();
                fail("the stream has ended");
            }
            catch (IOException expected) { }
            camera.stop();
        }

        CameraStandIn locked = new CameraStandIn("admin", "secret");
        try
        {
            MjpegCamera camera = MjpegCamera.create(locked.url("/video.mjpg"), "admin", "secret");
            assertEquals(160, camera.readMjpegFrame().getWidth());
            camera.stop();
            // The wrong password gives null from create rather than an exception.
            assertNull(MjpegCamera.create(locked.url("/video.mjpg"), "admin", "wrong"));
        }
        finally
        {
            locked.stop();
        }
    }
}
