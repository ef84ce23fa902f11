package hai.SnapLink.Controller.Messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hai.SnapLink.Controller.Enums.enuCommand;
import hai.SnapLink.Controller.Enums.enuObjectType;
import hai.SnapLink.Controller.Enums.enuThermostatFan;
import hai.SnapLink.Controller.Enums.enuThermostatHold;
import hai.SnapLink.Controller.Enums.enuThermostatMode;
import hai.SnapLink.Controller.Enums.enuUnitType;
import hai.SnapLink.Controller.Enums.enuUserSetting;

import org.junit.Test;

/** Where each message puts and finds its fields. */
public class MessagesTest
{
    static byte[] data(int... v)
    {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte)v[i];
        return b;
    }

    /** A whole packet as Connection hands it on: header, start, length, type, payload, CRC. */
    static byte[] reply(int type, Object... payload)
    {
        java.io.ByteArrayOutputStream p = new java.io.ByteArrayOutputStream();
        for (Object o : payload)
            if (o instanceof String) p.writeBytes(((String)o).getBytes());
            else p.write((Integer)o);
        byte[] b = new byte[p.size() + 9];
        b[4] = 0x21;
        b[5] = (byte)(p.size() + 1);
        b[6] = (byte)type;
        System.arraycopy(p.toByteArray(), 0, b, 7, p.size());
        return b;
    }

    @Test
    public void requestsPutTheirFieldsWhereTheControllerReadsThem()
    {
        OL2MsgCommand c = new OL2MsgCommand();
        c.setCommand(enuCommand.Level);
        c.setP1((byte)50);
        c.setP2((short)300);
        assertArrayEquals(data(0x21, 5, 20, 9, 50, 1, 44, 0, 0), c.Data);

        OL2MsgRequestExtStatus s = new OL2MsgRequestExtStatus();
        s.setObjectType(enuObjectType.Thermostat);
        s.setStarting((short)1);
        s.setEnding((short)262);
        assertArrayEquals(data(0x21, 6, 58, 6, 0, 1, 1, 6, 0, 0), s.Data);

        OL2MsgReadSSData r = new OL2MsgReadSSData();
        r.setStartingAddress(320);
        r.setBlockSize(64);
        assertArrayEquals(data(0x21, 4, 68, 1, 64, 64, 0, 0), r.Data);

        OL2MsgRequestEvent e = new OL2MsgRequestEvent(null);
        e.setSequenceNumber(7);
        e.setDirection((byte)255);
        assertArrayEquals(data(0x21, 4, 36, 0, 7, 255, 0, 0), e.Data);
        assertEquals("the packet's sequence is left to Connection", 0, e.SequenceNumber);

        OL2MsgRequestAudioSourceStatus a = new OL2MsgRequestAudioSourceStatus();
        a.setSource(2);
        a.setPosition(1);
        assertArrayEquals(data(0x21, 4, 48, 0, 2, 1, 0, 0), a.Data);

        OL2MsgNotification n = new OL2MsgNotification();
        n.setEnable(1);
        assertArrayEquals(data(0x21, 2, 21, 1, 0, 0), n.Data);
    }

    @Test
    public void propertiesAreReadPerObjectType()
    {
        OL2MsgProperties zone = new OL2MsgProperties(reply(33, 1, 0, 3, 33, 7, 2, 1, 0, "Hall Motion"));
        assertEquals(enuObjectType.Zone, zone.getObjectType());
        assertEquals(3, zone.getObjectNumber());
        assertEquals(33, zone.getZoneStatus());
        assertEquals(7, zone.getZoneLoop());
        assertEquals(2, zone.getZoneType());
        assertEquals(1, zone.getZoneArea());
        assertEquals("Hall Motion", zone.getName());

        OL2MsgProperties unit = new OL2MsgProperties(reply(33, 2, 1, 44, 150, 0, 0, 5, "Den", 0, 0));
        assertEquals(300, unit.getObjectNumber());
        assertEquals(150, unit.getUnitStatus());
        assertEquals(enuUnitType.HLCRoom, unit.getUnitType());
        assertEquals("Den", unit.getName());

        OL2MsgProperties area = new OL2MsgProperties(reply(33, 5, 0, 1, 3, 2, 0, 0, 1, 0, 0, "House"));
        assertEquals(3, area.getAreaMode());
        assertEquals(2, area.getAreaAlarms());
        assertTrue(area.getAreaEnabled());
        assertEquals("House", area.getName());

        OL2MsgProperties t = new OL2MsgProperties(reply(33, 6, 0, 1, 1, 200, 120, 129, 2, 1, 255, 1, "Hall"));
        assertTrue(t.getThermostatCommunicating());
        assertEquals(200, t.getThermostatTemp());
        assertEquals(120, t.getThermostatHeat());
        assertEquals(129, t.getThermostatCool());
        assertEquals(enuThermostatMode.Cool, t.getThermostatMode());
        assertEquals(enuThermostatFan.On, t.getThermostatFan());
        assertEquals(enuThermostatHold.On, t.getThermostatHold());
        assertEquals("Hall", t.getName());

        OL2MsgProperties setting = new OL2MsgProperties(reply(33, 13, 0, 2, 6, 6, 30, "Wake"));
        assertEquals(enuUserSetting.Time, setting.getUserSettingType());
        assertEquals(6 << 8 | 30, setting.getUserSettingVariable());
        assertEquals("Wake", setting.getName());

        OL2MsgProperties reader = new OL2MsgProperties(reply(33, 14, 0, 1, 0, 0, 0, 0, 0, "Gate"));
        assertTrue("lock status 0 is locked", reader.getAccessLocked());
        assertEquals("Gate", reader.getName());
    }

    @Test
    public void repliesAreReadFromTheirFields()
    {
        OL2MsgExtStatus units = new OL2MsgExtStatus(reply(59, 2, 5, 0, 1, 1, 0, 0, 0, 2, 150, 0, 0));
        assertEquals(enuObjectType.Unit, units.getObjectType());
        assertEquals(2, units.getUnitCount());
        assertEquals(2, units.getObjectNumber(1));
        assertEquals(150, units.getUnitStatus(1));

        OL2MsgExtStatus t = new OL2MsgExtStatus(reply(59, 6, 14, 1, 4, 1, 124, 120, 129, 3, 2, 2, 94, 0, 0, 0, 0));
        assertEquals(1, t.getThermostatCount());
        assertEquals(260, t.getObjectNumber(0));
        assertEquals(124, t.getThermostatTemp(0));
        assertEquals(enuThermostatMode.Auto, t.getThermostatMode(0));
        assertEquals(enuThermostatFan.Cycle, t.getThermostatFan(0));
        assertEquals(enuThermostatHold.Vacation, t.getThermostatHold(0));
        assertEquals(94, t.getThermostatHumidity(0));

        OL2MsgEventLogItem e = new OL2MsgEventLogItem(reply(37, 0, 7, 1, 3, 14, 8, 30, 51, 1, 1, 44));
        assertEquals(7, e.getSequenceNumber());
        assertEquals(3, e.getMonth());
        assertEquals(14, e.getDay());
        assertEquals(8, e.getHour());
        assertEquals(30, e.getMinute());
        assertEquals(enuCommand.SecurityAway_Away, e.getEvent());
        assertEquals(1, e.getP1());
        assertEquals(300, e.getP2());
        // event types enuCommand has no constant for are not taken as ordinals
        assertEquals(enuCommand.Off, new OL2MsgEventLogItem(reply(37, 0, 8, 1, 3, 14, 8, 30, 60, 0, 0, 1)).getEvent());
        assertEquals(enuCommand.Off, new OL2MsgEventLogItem(reply(37, 0, 9, 1, 3, 14, 8, 30, 110, 0, 0, 1)).getEvent());

        OL2MsgAudioSourceStatus a = new OL2MsgAudioSourceStatus(reply(49, 0, 2, 9, 1, 0, "Local News"));
        assertEquals(2, a.getSource());
        assertEquals(9, a.getID());
        assertEquals(1, a.getPosition());
        assertEquals("Local News", a.getMetaData());
    }
}
