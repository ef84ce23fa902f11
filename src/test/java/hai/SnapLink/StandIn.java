package hai.SnapLink;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import hai.SnapLink.Controller.Controller;
import hai.SnapLink.Controller.Enums.enuOmniLink2ConnectionStatus;
import hai.SnapLink.Controller.Strings;

import host.AlarmControllerStandIn;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** Test helper: the controller stand-in on a free loopback port, and an account pointing at it. */
public final class StandIn
{
    public static final String KEY = "000102030405060708090a0b0c0d0e0f";

    /** The stand-in serving stubs/host/alarmcontroller.txt, with one line replaced (or none). */
    public static AlarmControllerStandIn start(String line, String replacement) throws IOException
    {
        Path data = Files.createTempFile("controller", ".txt");
        Files.writeString(data, Files.readString(Paths.get("stubs/host/alarmcontroller.txt")).replace(line, replacement));
        data.toFile().deleteOnExit();
        return new AlarmControllerStandIn(0, Utilities.HexStringToByteArray(KEY), data.toString()).start();
    }

    public static Controller account(AlarmControllerStandIn standIn, boolean requireCode)
    {
        Controller c = new Controller();
        c.Name = "Test";
        c.NetworkAddress = "127.0.0.1";
        c.NetworkPort = standIn.getPort();
        c.setKey(KEY);
        c.RequireCodeOnStart = requireCode;
        return c;
    }

    /** The account's setup retrieved as the account screen does it, then made the current one. */
    public static Controller current(AlarmControllerStandIn standIn, boolean requireCode)
    {
        Controller c = account(standIn, requireCode);
        // As on the device: the main menu has set the strings' context, the account screen their controller.
        Strings.context = RuntimeEnvironment.getApplication();
        Strings.C = c;
        AtomicBoolean done = new AtomicBoolean();
        c.Connection.AddConnectionListener(status -> {
            if (status == enuOmniLink2ConnectionStatus.Connected)
                c.getAll(() -> done.set(true));
        });
        c.connect();
        until(done::get);
        c.disconnect();
        c.Connection.RemoveConnectionListener(null);
        until(() -> c.Connection.getConnectionStatus() == enuOmniLink2ConnectionStatus.Offline);
        ApplicationClass.ControllerList.add(c);
        ApplicationClass.ControllerList.setCurrent(c);
        return c;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void until(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try
            {
                Thread.sleep(5);
            }
            catch (InterruptedException e)
            {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
