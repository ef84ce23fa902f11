/*
 * Example of com.brivelio.hai.androidlib: calls each class once against the stand-ins in
 * stubs/host/host and prints what came back. Run: mvn -B -Pexamples test -Dtest=AndroidlibExample
 */
package androidlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.brivelio.hai.androidlib.discovery.Discovery;
import com.brivelio.hai.androidlib.hardware.EnuLedColor;
import com.brivelio.hai.androidlib.hardware.Led;
import com.brivelio.hai.androidlib.hardware.LightSensor;
import com.brivelio.hai.androidlib.haiway.ILCSMsgReceiver;
import com.brivelio.hai.androidlib.haiway.LCSDevice;
import com.brivelio.hai.androidlib.haiway.LCSTunnel;
import com.brivelio.hai.androidlib.haiway.WebServices;
import com.brivelio.hai.androidlib.md5.MD5;
import com.brivelio.hai.androidlib.updater.IOT7Application;
import com.brivelio.hai.androidlib.updater.Updater;
import com.brivelio.hai.androidlib.weather.EnuLocationType;
import com.brivelio.hai.androidlib.weather.Location;
import com.brivelio.hai.androidlib.weather.WUnderground;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import host.PortalStandIn;
import host.TunnelServerStandIn;
import host.UpdateToolStandIn;
import host.WeatherServerStandIn;

/**
 * Runs under Robolectric with the plain platform Application, so the calls below get a simulated
 * Android framework: an activity, notification and sensor services, and a main looper the test
 * advances by hand.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AndroidlibExample
{
    @Test
    public void run() throws Exception
    {
        // This one activity is the Context for the panel callback, the WebServices resources, the
        // Led and the LightSensor. The light sensor's brightness is read back from its window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The temporary directory holds the file hashed here and pushed later. It is also the
        // panel's download directory, which getDownloadDir returns.
        File dir = Files.createTempDirectory("androidlib").toFile();
        File file = new File(dir, "design.bin");
        Files.write(file.toPath(), "a design archive".getBytes());
        System.out.println("MD5 of " + file.getName() + ": " + MD5.calculateMD5(file));

        // Discovery and Updater, as the panel starts them; the update tool finds the panel and pushes a design.
        CountDownLatch installed = new CountDownLatch(1);
        // Each callback only prints, except installNewDesign, which also releases the installed
        // latch; that latch is how the test learns the pushed design reached the panel.
        IOT7Application panel = new IOT7Application() {
            public void installUpdate(String partition, String fileName) { System.out.println("installUpdate " + partition + " " + fileName); }
            public void installNewDesign(String fileName) { System.out.println("installNewDesign " + fileName); installed.countDown(); }
            public void downloadProgress(int block, int count) { System.out.println("downloadProgress " + block + " of " + count); }
            public void downloadError(Exception ex) { System.out.println("downloadError " + ex); }
            public void downloadTimeout() { System.out.println("downloadTimeout"); }
            public void startedDownload() { System.out.println("startedDownload"); }
            public String getDownloadDir() { return dir.getPath(); }
            public Context getContext() { return activity; }
        };
        // Both services get one port number. Discovery listens for UDP on it and answers from it,
        // and the tool takes that reply's source address as where the Updater listens.
        int port = freePort();
        Discovery discovery = new Discovery(panel);
        // The port is set before start because Discovery's worker reads it only when it opens its
        // socket on its own thread.
        discovery.port = port;
        discovery.setVersion("1.0");
        discovery.start();
        // The same key array goes to the Updater here and to push below, so both ends use one key.
        byte[] key = new byte[16];
        Updater updater = new Updater(panel);
        updater.port = port;
        updater.setKey(key);
        updater.start();
        // Discovery answers a datagram that starts with its magic bytes with an ACK whose payload
        // is the version set above.
        System.out.println("Discovery answered version " + UpdateToolStandIn.discover("127.0.0.1", port));
        byte[] design = Files.readAllBytes(file.toPath());
        System.out.println("Updater answers (A=ACK): "
                + UpdateToolStandIn.push("127.0.0.1", port, key, "omnitouchpro.zip", design, 8, null));
        // The wait lasts at most 5 s and its returned flag is not checked, so the example goes on
        // even if no design was installed.
        installed.await(5, TimeUnit.SECONDS);

        // LCSTunnel: two clients of one device relay a message through the tunnel server.
        Map<String, String> users = new HashMap<>();
        // These are the username-to-password pairs the tunnel server accepts; the two tunnels
        // below log in with the matching pairs.
        users.put("panel", "pw1");
        users.put("phone", "pw2");
        TunnelServerStandIn tunnelServer = new TunnelServerStandIn(users);
        tunnelServer.pollMillis = 200; // short polls, so the clients see disconnect() soon
        // up waits for two connected=true callbacks, got for one message, and down for two
        // connected=false callbacks.
        CountDownLatch up = new CountDownLatch(2), got = new CountDownLatch(1), down = new CountDownLatch(2);
        ILCSMsgReceiver receiver = new ILCSMsgReceiver() {
            // Both tunnels share this receiver, so the connected flag picks which latch counts
            // down.
            public void ConnectionStatus(boolean connected) { System.out.println("LCSTunnel connected: " + connected); (connected ? up : down).countDown(); }
            public void MessageReceived(byte[] buf, int count) { System.out.println("LCSTunnel received: " + new String(buf, 0, count)); got.countDown(); }
        };
        LCSTunnel[] tunnels = new LCSTunnel[2];
        for (int i = 0; i < 2; i++)
        {
            tunnels[i] = new LCSTunnel();
            tunnels[i].setMsgReceiver(receiver);
            tunnels[i].Username = i == 0 ? "panel" : "phone";
            tunnels[i].Password = i == 0 ? "pw1" : "pw2";
            tunnels[i].DevicePublicID = "OT7-000121";
            tunnels[i].connect(tunnelServer.url(), 4096);
        }
        up.await(5, TimeUnit.SECONDS);
        // Checks up to 250 times at 20 ms, about 5 s in all, until both clients have a poll open
        // at the server, so the message sent next finds its receiver waiting.
        for (int i = 0; i < 250 && tunnelServer.polling() < 2; i++)
            Thread.sleep(20);
        // The phone's tunnel sends, and the shared receiver prints what the panel's tunnel
        // receives.
        tunnels[1].send("disarm".getBytes(), 1);
        got.await(5, TimeUnit.SECONDS);
        for (LCSTunnel t : tunnels)
            t.disconnect();
        // the server stops after both clients are down, so no poll is left to find it gone
        down.await(5, TimeUnit.SECONDS);
        tunnelServer.stop();

        PortalStandIn portal = new PortalStandIn();
        // portalUrl is static, so this one assignment points every WebServices at the local
        // portal.
        WebServices.portalUrl = portal.url();
        WebServices ws = new WebServices(activity.getResources());
        ws.username = "homeowner";
        ws.password = "garden-gate-42";
        // String concatenation is evaluated left to right, so isAuthenticated is read after
        // fetchDevices has run.
        System.out.println("WebServices fetchDevices: " + ws.fetchDevices() + ", " + ws.isAuthenticated());
        for (LCSDevice d : ws.devices)
            System.out.println("  device " + d.deviceId + " (" + d.deviceMode + ", owner " + d.primaryOwnerName + ")");
        portal.stop();

        WeatherServerStandIn weather = new WeatherServerStandIn();
        WUnderground wu = new WUnderground();
        // apiUrl sends WUnderground's requests to the local weather server.
        wu.apiUrl = weather.url();
        Location l = new Location();
        l.locationType = EnuLocationType.City;
        l.locationName = "Springfield";
        wu.update(l);
        System.out.println("WUnderground " + l.locationName + ": " + l.condition + ", " + l.tempC + " C, sunrise "
                + l.sunriseH + ":" + l.sunriseM + ", moon " + l.moonPercentIlluminated + "%, " + l.forecast[0].day + " "
                + l.forecast[0].tempLowC + ".." + l.forecast[0].tempHighC + " C");
        weather.stop();

        // Led is a singleton that needs a context before on. Its colour is checked through the
        // notification it leaves in the NotificationManager.
        Led led = Led.getInstance();
        led.setContext(activity);
        led.on(EnuLedColor.Green);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads back notification 0 and prints its ledARGB colour in hex.
        System.out.println("Led on green: ledARGB " + Integer.toHexString(shadowOf(nm).getNotification(0).ledARGB));
        led.off();

        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The light sensor is added to the simulated SensorManager before LightSensor is built, so
        // there is a light sensor for it to register with.
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sm).addSensor(light);
        // The activity is passed both as context and as second argument; the brightness printed
        // below is read from its window.
        LightSensor sensor = new LightSensor(activity, activity);
        sensor.setEnabled(true);
        // setEnabled(true) must come before this call so that LightSensor's listener is registered
        // to receive the 50 lux reading.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] { 50 }).build());
        // Advances the main looper by 5 s of simulated time, so main-thread work pending after the
        // reading, including delayed posts, runs before the brightness is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        System.out.println("LightSensor at 50 lux: window brightness " + activity.getWindow().getAttributes().screenBrightness);
        sensor.close();
    }

    /**
     * Binds port 0 so the system picks a free port, then closes the socket and returns that number
     * for reuse.
     */
    private static int freePort() throws Exception
    {
        try (ServerSocket s = new ServerSocket(0))
        {
            return s.getLocalPort();
        }
    }
}
