/*
 * Drives Controller end to end against AlarmControllerStandIn, which serves
 * stubs/host/alarmcontroller.txt on a loopback port under a fresh random key for each test. Each
 * test connects first; most then run getAll to retrieve the setup before checking names, values,
 * status replies, commands and the event log. Replies and callbacks arrive on other threads, so
 * results pass through blocking queues or concurrent collections and are waited for with poll
 * timeouts or await. Strings.C and Strings.context are static and shared by every test, so setUp
 * points them at this test's controller before any text is formatted.
 */
package hai.SnapLink.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import hai.SnapLink.Controller.Connection.Connection;
import hai.SnapLink.Controller.Connection.OmniLink2Message;
import hai.SnapLink.Controller.Enums.enuAreaMode;
import hai.SnapLink.Controller.Enums.enuAudioTypes;
import hai.SnapLink.Controller.Enums.enuCommand;
import hai.SnapLink.Controller.Enums.enuOmniLink2ConnectionStatus;
import hai.SnapLink.Controller.Enums.enuOmniModel;
import hai.SnapLink.Controller.Enums.enuThermostatFan;
import hai.SnapLink.Controller.Enums.enuThermostatMode;
import hai.SnapLink.Controller.Enums.enuTroubles;
import hai.SnapLink.Controller.Enums.enuUnitType;
import hai.SnapLink.Controller.Enums.enuUserSetting;
import hai.SnapLink.Controller.Messages.OL2MsgEventLogItem;
import hai.SnapLink.Controller.Messages.OL2MsgRequestSystemTroubles;
import hai.SnapLink.Controller.Messages.OL2MsgRequestValidateCode;
import hai.SnapLink.Controller.Messages.OL2MsgSystemStatus;
import hai.SnapLink.Controller.Messages.OL2MsgSystemTroubles;
import hai.SnapLink.Controller.Messages.OL2MsgValidateCode;

import host.AlarmControllerStandIn;

import java.security.SecureRandom;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Connecting, retrieval, status, commands and the event log, each through Controller as the app
 * uses it, against the controller stand-in on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ControllerTest
{
    /**
     * The AES key shared by client and server; it is refilled at random in setUp for every test.
     */
    private final byte[] key = new byte[16];
    private AlarmControllerStandIn standIn;
    private Controller c;

    @Before
    public void setUp() throws Exception
    {
        new SecureRandom().nextBytes(key);
        // Port 0 makes the server bind a free port, which controller() reads back through getPort.
        standIn = new AlarmControllerStandIn(0, key, "stubs/host/alarmcontroller.txt").start();
        c = controller(key);
        Strings.C = c;
        Strings.context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception
    {
        // The client ends its session first; close then shuts the listener and any session sockets
        // still open.
        c.disconnect();
        standIn.close();
    }

    private Controller controller(byte[] k)
    {
        Controller ctrl = new Controller();
        ctrl.NetworkAddress = "127.0.0.1";
        ctrl.NetworkPort = standIn.getPort();
        // Cloned so that later changes to the caller's array cannot reach a controller already
        // built.
        ctrl.Key = k.clone();
        return ctrl;
    }

    static void await(BooleanSupplier done) throws InterruptedException
    {
        // Checks every 10 ms, at most 500 times (about 5 s). It then asserts once more, so a
        // condition met during the last sleep still passes.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
            Thread.sleep(10);
        assertTrue("timed out", done.getAsBoolean());
    }

    private static enuOmniLink2ConnectionStatus connect(Controller ctrl) throws InterruptedException
    {
        // Registered before connect so that the first reported status is not missed. Only that
        // first status is returned, so Connected or ControllerRefused has to be the first one
        // reported.
        BlockingQueue<enuOmniLink2ConnectionStatus> states = new ArrayBlockingQueue<>(10);
        ctrl.Connection.AddConnectionListener(states::add);
        ctrl.connect();
        enuOmniLink2ConnectionStatus s = states.poll(5, TimeUnit.SECONDS);
        return s;
    }

    private void retrieve() throws InterruptedException
    {
        assertEquals(enuOmniLink2ConnectionStatus.Connected, connect(c));
        BlockingQueue<Boolean> done = new ArrayBlockingQueue<>(1);
        // getAll's callback runs when retrieval ends, and the queue carries that signal back to
        // the test thread.
        c.getAll(() -> done.add(true));
        assertNotNull("retrieval ended", done.poll(5, TimeUnit.SECONDS));
    }

    private static OmniLink2Message ask(Connection conn, OmniLink2Message request) throws InterruptedException
    {
        BlockingQueue<byte[]> replies = new ArrayBlockingQueue<>(1);
        // Sends a raw request straight through Connection, past Controller's own handlers, then
        // rebuilds a message from the reply bytes.
        conn.Send(request, (msg, data) -> replies.add(data));
        byte[] data = replies.poll(5, TimeUnit.SECONDS);
        assertNotNull("reply", data);
        return new OmniLink2Message(data);
    }

    private static OL2MsgRequestValidateCode code(int d1, int d2, int d3, int d4)
    {
        // AlarmControllerStandIn joins the four digits into a PIN string and compares it with each
        // code's pin field.
        OL2MsgRequestValidateCode m = new OL2MsgRequestValidateCode(null);
        m.setArea(0);
        m.setDigit1(d1);
        m.setDigit2(d2);
        m.setDigit3(d3);
        m.setDigit4(d4);
        return m;
    }

    @Test
    public void connectsAndValidatesAUserCode() throws Exception
    {
        assertEquals(enuOmniLink2ConnectionStatus.Connected, connect(c));

        // 1234 is expected to match code 1 with authority 3. 9999 matches no code, which the reply
        // reports as code 0 and authority 0.
        OL2MsgValidateCode ok = new OL2MsgValidateCode(null, ask(c.Connection, code(1, 2, 3, 4)).toByteArray());
        assertEquals(1, ok.getCodeNumber());
        assertEquals(3, ok.getAuthorityLevel());
        OL2MsgValidateCode wrong = new OL2MsgValidateCode(null, ask(c.Connection, code(9, 9, 9, 9)).toByteArray());
        assertEquals(0, wrong.getAuthorityLevel());

        // a controller with another key refuses the session
        byte[] other = key.clone();
        // One flipped bit is enough: the server decrypts the returned id under its own key, finds
        // a mismatch and answers type 7, which the client must report as ControllerRefused.
        other[0] ^= 1;
        Controller stranger = controller(other);
        assertEquals(enuOmniLink2ConnectionStatus.ControllerRefused, connect(stranger));
        stranger.disconnect();
    }

    @Test
    public void retrievesEverything() throws Exception
    {
        retrieve();

        assertEquals(enuOmniModel.IIe, c.OmniModel);
        assertFalse(c.IsLumina);
        assertEquals(enuAudioTypes.Hifi, c.AudioType);
        assertEquals("House", c.Areas.getObject(1).getName());
        assertEquals(2, c.getAreasUsed());
        assertEquals("Hall Motion", c.Zones.getObject(3).getName());
        assertEquals(1, c.Zones.getObject(3).Area);
        assertEquals(enuUnitType.HLCRoom, c.Units.getObject(9).Type);
        assertTrue(c.Units.getObject(9).isRoom());
        assertEquals(150, c.Units.getObject(2).Status);
        assertEquals("Movie Time", c.Buttons.getObject(2).getName());
        assertEquals("Guest", c.Codes.getObject(2).getName());
        assertEquals(120, c.Thermostats.getObject(1).HeatSetpoint);
        assertEquals(enuThermostatFan.Cycle, c.Thermostats.getObject(2).FanMode);
        assertEquals("Cellar Humidity", c.Auxiliaries.getObject(6).getName());
        assertEquals("Garage Open", c.Messages.getObject(2).getName());
        assertEquals("Music Server", c.AudioSources.getObject(2).getName());
        assertEquals(25, c.AudioZones.getObject(2).Volume);
        assertEquals(enuUserSetting.Time, c.UserSettings.getObject(2).Type);
        // The setting's two value bytes, 6 and 30, read big-endian as 6 * 256 + 30 = 1566.
        assertEquals(6 << 8 | 30, c.UserSettings.getObject(2).Variable);
        assertTrue("reader 1 is locked", c.AccessReaders.getObject(1).unlocked);
        assertFalse(c.AccessReaders.getObject(2).unlocked);
        assertFalse(c.Zones.getObject(5).IsNamed);

        // Locations come from the room section of the setup data blob rather than from object
        // properties, in the order the rooms appear.
        assertEquals(2, c.Locations.size());
        Location living = c.Locations.get(0);
        assertEquals("Living Room", living.Name);
        assertEquals(3, living.baseObjectCount(hai.SnapLink.Controller.Enums.enuObjectType.Unit));
        assertEquals(11, living.baseObjectAtindex(hai.SnapLink.Controller.Enums.enuObjectType.Unit, 3).Number);
    }

    @Test
    public void readsStatus() throws Exception
    {
        retrieve();

        BlockingQueue<OL2MsgSystemStatus> status = new ArrayBlockingQueue<>(1);
        // The listener is set before the request so that the reply cannot arrive unobserved.
        c.setSystemStatusListener(status::add);
        c.getSystemStatus();
        OL2MsgSystemStatus s = status.poll(5, TimeUnit.SECONDS);
        assertNotNull(s);
        assertTrue(s.getTimeDate());
        assertEquals(19, s.getSunsetHour());
        assertEquals(45, s.getSunsetMinute());

        // Troubles are fetched as a raw reply and passed to ParseTroubles directly, so the result
        // depends only on the trouble list sent back.
        c.ParseTroubles(new OL2MsgSystemTroubles(ask(c.Connection, new OL2MsgRequestSystemTroubles(null)).toByteArray()));
        assertEquals(List.of(enuTroubles.AC), c.Troubles);

        Set<String> updated = ConcurrentHashMap.newKeySet();
        // Each key is object type plus number, so repeated updates of one object count once toward
        // the 22.
        c.setListener((o, n, status2) -> updated.add(o.ObjectType + " " + n));
        c.getUnitStatus();
        c.getZoneStatus();
        c.getThermostatStatus();
        c.getAuxiliaryStatus();
        c.getAudioZoneStatus();
        c.getUserSettingStatus();
        c.getAccessReaderStatus();
        c.TestStatus();
        // 6 units, 4 zones, 2 thermostats, 2 auxiliaries, 2 audio zones, 3 settings, 2 readers, area 1
        await(() -> updated.size() == 22);
        // Humidity is carried only in the extended status record, not in thermostat properties, so
        // this value proves the status reply was parsed.
        assertEquals(94, c.Thermostats.getObject(1).Humidity);
        assertEquals(enuThermostatMode.Heat, c.Thermostats.getObject(2).Mode);
    }

    @Test
    public void sendsCommandsAndSeesTheNewStatus() throws Exception
    {
        retrieve();
        List<HAIObject> updates = new CopyOnWriteArrayList<>();
        c.setListener((o, n, status) -> updates.add(o));
        // Without notifications enabled, no changed status is pushed to this session. The commands
        // below pass a null callback, so every update seen comes from those sequence-0 pushes.
        c.enableNotifications();

        // one command per status branch of the controller, and both lock states of a reader
        Connection conn = c.Connection;
        // Level with P1 50 sets unit 1's status to 100 + 50 = 150 on the server side.
        conn.Command(null, enuCommand.Level, 50, 1);
        await(() -> c.Units.getObject(1).Status == 150);
        conn.Command(null, enuCommand.SecurityAway_Away, 1, 1);
        await(() -> c.Areas.getObject(1).Mode == enuAreaMode.Away);
        // For Bypass the server clears the 16 and 32 bits of the zone status and sets 32; P1 254
        // is not used there.
        conn.Command(null, enuCommand.Bypass, 254, 2);
        await(() -> c.Zones.getObject(2).Status == 32);
        conn.Command(null, enuCommand.SetLowSetPt, 118, 1);
        await(() -> c.Thermostats.getObject(1).HeatSetpoint == 118);
        conn.Command(null, enuCommand.AudioVolume, 60, 1);
        await(() -> c.AudioZones.getObject(1).Volume == 60);
        conn.Command(null, enuCommand.Unlock, 5, 1);
        await(() -> !c.AccessReaders.getObject(1).unlocked);
        conn.Command(null, enuCommand.Lock, 0, 1);
        await(() -> c.AccessReaders.getObject(1).unlocked);
        // Each command pushes exactly one changed object, so seven commands give seven updates.
        assertEquals(7, updates.size());
    }

    @Test
    public void readsTheEventLog() throws Exception
    {
        retrieve();
        List<Event> received = new CopyOnWriteArrayList<>();
        // The listener receives each log entry as an Event; the server finds them by sequence
        // number.
        c.getEventLog((o, n, p) -> received.add((Event)o));
        await(() -> received.size() == 5);
        assertEquals(1, received.get(0).SequenceNumber);
        assertEquals(enuCommand.SecurityAway_Away, received.get(0).CMD);
        assertEquals(enuCommand.Lock, received.get(4).CMD);
        // The text joins the user name, the localized AWAY string and the area name, so the
        // expected value goes through Strings.getS rather than a literal.
        assertEquals("Master " + Strings.getS(hai.SnapLink.R.string.AWAY) + " House", received.get(0).getText());
        assertEquals("Front Gate Locked", received.get(4).getText());
        assertEquals(5, c.Events.size());
        // an event type with no enuCommand constant reads as Off, not as the constant at that ordinal
        byte[] unknown = new byte[20];
        // Only byte 14, the event type, is set; every other byte stays zero.
        unknown[14] = 60;
        assertEquals(enuCommand.Off, new OL2MsgEventLogItem(unknown).getEvent());
    }
}
