/*
 * Stands in for the alarm/automation controller that hai.SnapLink.Controller.Connection talks to
 * over TCP (OmniLink2 framing, AES session). It listens on 127.0.0.1 only, does the session
 * handshake and the block encryption the app's Connection does, and answers the app's requests
 * from a small data file (stubs/host/alarmcontroller.txt). Commands change that state, and the changed
 * object's extended status is then pushed as a notification (sequence 0) to every session that
 * enabled notifications. Byte layouts are those the app's OL2Msg* message classes and SupData read.
 *
 * Run: mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=host.AlarmControllerStandIn
 *          -Dexec.arguments=PORT,KEY32HEX[,DATAFILE]
 */
package host;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AlarmControllerStandIn implements Runnable
{
    /** One object of the data file: kind, number, fields, name. */
    static class Obj
    {
        String kind;
        int num;
        String name = "";
        Map<String, String> f = new HashMap<>();

        int i(String k) { String v = f.get(k); return v == null || v.isEmpty() ? 0 : Integer.parseInt(v); }
        void set(String k, int v) { f.put(k, Integer.toString(v)); }
        int[] list(String k)
        {
            String v = f.getOrDefault(k, "");
            return v.isEmpty() ? new int[0] : Arrays.stream(v.split(",")).mapToInt(Integer::parseInt).toArray();
        }
    }

    /**
     * Per kind: object type code, property fields (":2" = two bytes), name offset width, status
     * fields (record length = 2 + their bytes). Status of a reader asked as type 15 (lock) uses
     * "unlocked,timer:2"; as type 14 "granted,lastuser:2".
     */
    static final String[][] KINDS = {
        { "zone", "1", "status,loop,type,area,options", "15", "status,loop" },
        { "unit", "2", "status,time:2,type", "12", "status,time:2" },
        { "button", "3", "", "12", "" },
        { "code", "4", "", "12", "" },
        { "area", "5", "mode,alarms,entrytimer,exittimer,enabled,exitdelay,entrydelay", "12", "mode,alarms,entrytimer,exittimer" },
        { "thermostat", "6", "status,temp,heat,cool,mode,fan,hold,type", "12",
          "status,temp,heat,cool,mode,fan,hold,humidity,humidify,dehumidify,outdoor,hcstatus" },
        { "message", "7", "", "15", "" },
        { "aux", "8", "output,temp,low,high,type", "15", "output,temp,low,high" },
        { "source", "9", "", "12", "" },
        { "audiozone", "10", "power,source,volume,mute", "12", "power,source,volume,mute" },
        { "setting", "13", "type,value:2", "15", "type,value:2" },
        { "reader", "14", "unlocked,timer:2,granted,lastuser", "15", "granted,lastuser:2" },
    };

    final Map<String, TreeMap<Integer, Obj>> objects = new HashMap<>();
    final List<Obj> events = new ArrayList<>(), rooms = new ArrayList<>(), meta = new ArrayList<>();
    Obj system = new Obj();
    final byte[] key;
    final ServerSocket server;
    final List<Session> sessions = new ArrayList<>();
    /** Every command received (code, P1, P2), oldest first. */
    public final List<int[]> commands = new java.util.concurrent.CopyOnWriteArrayList<>();

    public AlarmControllerStandIn(int port, byte[] key, String dataFile) throws IOException
    {
        this.key = key;
        for (String line : Files.readAllLines(Paths.get(dataFile)))
            read(line.trim());
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
    }

    void read(String line)
    {
        if (line.isEmpty() || line.startsWith("#"))
            return;
        String[] t = line.split("\\s+");
        Obj o = new Obj();
        o.kind = t[0];
        List<String> name = new ArrayList<>();
        for (int k = 1; k < t.length; k++)
        {
            if (k == 1 && t[k].matches("\\d+"))
                o.num = Integer.parseInt(t[k]);
            else if (t[k].contains("="))
                o.f.put(t[k].substring(0, t[k].indexOf('=')), t[k].substring(t[k].indexOf('=') + 1));
            else
                name.add(t[k]);
        }
        o.name = String.join(" ", name);
        switch (o.kind)
        {
            case "system": system = o; break;
            case "event": events.add(o); break;
            case "room": rooms.add(o); break;
            case "meta": meta.add(o); break;
            default: objects.computeIfAbsent(o.kind, k -> new TreeMap<>()).put(o.num, o);
        }
    }

    public int getPort() { return server.getLocalPort(); }

    public AlarmControllerStandIn start()
    {
        Thread t = new Thread(this, "AlarmControllerStandIn");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void close() throws IOException
    {
        server.close();
        synchronized (sessions) { for (Session s : sessions) s.socket.close(); }
    }

    public void run()
    {
        try
        {
            while (true)
            {
                Session s = new Session(server.accept());
                Thread t = new Thread(s, "AlarmControllerStandIn session");
                t.setDaemon(true);
                t.start();
            }
        }
        catch (IOException closed) {}
    }

    static String[] kind(String name)
    {
        for (String[] k : KINDS) if (k[0].equals(name)) return k;
        return null;
    }

    static String[] kind(int type)
    {
        for (String[] k : KINDS) if (Integer.parseInt(k[1]) == type) return k;
        return type == 15 ? new String[] { "reader", "15", "", "15", "unlocked,timer:2" } : null;
    }

    /** Writes the named fields of o (":2" = big-endian 16 bits). */
    static void fields(List<Integer> out, Obj o, String spec)
    {
        for (String s : spec.split(","))
        {
            if (s.isEmpty()) continue;
            int v = o.i(s.replace(":2", ""));
            if (s.endsWith(":2")) out.add(v >> 8);
            out.add(v);
        }
    }

    static int crc(List<Integer> b, int from, int to)
    {
        int crc = 0;
        for (int i = from; i < to; i++)
        {
            crc ^= b.get(i) & 0xFF;
            for (int k = 0; k < 8; k++)
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
        }
        return crc;
    }

    /** Message data: start, length, type, payload, CRC (low byte first) over length..payload. */
    static byte[] message(int type, List<Integer> payload)
    {
        List<Integer> d = new ArrayList<>();
        d.add(0x21);
        d.add(payload.size() + 1);
        d.add(type);
        d.addAll(payload);
        int crc = crc(d, 1, d.size());
        d.add(crc);
        d.add(crc >> 8);
        return bytes(d);
    }

    static byte[] bytes(List<Integer> d)
    {
        byte[] b = new byte[d.size()];
        for (int i = 0; i < b.length; i++) b[i] = (byte)(int)d.get(i);
        return b;
    }

    static List<Integer> list(int... v)
    {
        List<Integer> l = new ArrayList<>();
        for (int x : v) l.add(x);
        return l;
    }

    static void name(List<Integer> out, String name, int width)
    {
        byte[] n = name.getBytes(StandardCharsets.ISO_8859_1);
        for (int k = 0; k < width; k++) out.add(k < n.length ? n[k] & 0xFF : 0);
    }

    /** Properties (33) of o, or EOD (3) when there is none. */
    static byte[] properties(Obj o)
    {
        if (o == null) return message(3, list());
        String[] k = kind(o.kind);
        List<Integer> p = list(Integer.parseInt(k[1]), o.num >> 8, o.num);
        fields(p, o, k[2]);
        name(p, o.name, Integer.parseInt(k[3]));
        return message(33, p);
    }

    /** Extended status (59) of the objects of one type numbered start..end. */
    byte[] status(int type, int start, int end)
    {
        String[] k = kind(type);
        if (k == null) return message(2, list());
        List<Integer> record = new ArrayList<>();
        fields(record, new Obj(), k[4]);
        List<Integer> p = list(type, 2 + record.size());
        for (Obj o : objects.getOrDefault(k[0], new TreeMap<>()).subMap(start, true, end, true).values())
        {
            p.add(o.num >> 8);
            p.add(o.num);
            fields(p, o, k[4]);
        }
        return message(59, p);
    }

    /** A length byte, then the characters (the app's BinaryArray.ReadString). */
    static void string(List<Integer> out, String s)
    {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.add(b.length);
        for (byte c : b) out.add(c & 0xFF);
    }

    /** A section: type, 16-bit length, then s (a count and the records); none when the count is 0. */
    static void section(List<Integer> out, int type, List<Integer> s)
    {
        if (s.get(0) == 0) return;
        out.addAll(list(type, s.size() >> 8, s.size()));
        out.addAll(s);
    }

    /** The setup data blob: header, sections of rooms, cameras and Remote Control pages, the CRC record. */
    byte[] setupData()
    {
        List<Integer> b = list(0, 0, 2, 0, 0);
        List<Integer> s = list(rooms.size());
        for (Obj r : rooms)
        {
            List<Integer> members = new ArrayList<>();
            int n = 0;
            for (String[] k : KINDS)
                for (int num : r.list(k[0]))
                {
                    members.addAll(list(0, 3, Integer.parseInt(k[1]), num >> 8, num));
                    n++;
                }
            List<Integer> loc = list(n);
            string(loc, r.name);
            loc.add(0);
            loc.addAll(members);
            s.addAll(list(loc.size() >> 8, loc.size()));
            s.addAll(loc);
        }
        section(b, 7, s);
        TreeMap<Integer, Obj> cameras = objects.getOrDefault("camera", new TreeMap<>());
        s = list(cameras.size());
        for (Obj o : cameras.values())
        {
            // Length, then type, name, address, camera number, user, password
            List<Integer> cam = list(o.i("type"));
            string(cam, o.name);
            string(cam, o.f.getOrDefault("address", ""));
            cam.add(o.i("number"));
            string(cam, o.f.getOrDefault("user", ""));
            string(cam, o.f.getOrDefault("password", ""));
            s.addAll(list(cam.size() >> 8, cam.size()));
            s.addAll(cam);
        }
        section(b, 2, s);
        TreeMap<Integer, Obj> pages = objects.getOrDefault("page", new TreeMap<>());
        s = list(pages.size());
        for (Obj o : pages.values())
        {
            // Number, name, a flag
            s.add(o.num);
            string(s, o.name);
            s.add(0);
        }
        section(b, 8, s);
        b.set(3, b.size() >> 8);
        b.set(4, b.size() & 0xFF);
        b.addAll(list(1, 0, 2));
        int crc = crc(b, 0, b.size());
        b.addAll(list(crc >> 8, crc & 0xFF));
        return bytes(b);
    }

    /** One reply to one request, and the objects a command changed. */
    synchronized byte[] answer(Session s, byte[] m, List<byte[]> changed)
    {
        int type = m[2] & 0xFF;
        int a = m[3] & 0xFF, b = m[4] & 0xFF, c = m[5] & 0xFF, d = m[6] & 0xFF;
        switch (type)
        {
            case 20:
                commands.add(new int[] { a, b, (c << 8) | d });
                command(a, b, (c << 8) | d, changed);
                return message(1, list());
            case 21: s.notify = a != 0; return message(1, list());
            case 22: return message(23, list(system.i("model"), system.i("major"), system.i("minor"), system.i("revision")));
            case 24:
            {
                LocalDateTime t = LocalDateTime.now();
                int[] rise = system.list("sunrise"), set = system.list("sunset");
                return message(25, list(1, t.getYear() % 100, t.getMonthValue(), t.getDayOfMonth(),
                        t.getDayOfWeek().getValue() % 7 + 1, t.getHour(), t.getMinute(), t.getSecond(), 0,
                        rise[0], rise[1], set[0], set[1], system.i("battery"), 0));
            }
            case 26: return message(27, list(system.list("troubles")));
            case 28: return message(29, list(system.list("features")));
            case 32:
            {
                String[] k = kind(a);
                TreeMap<Integer, Obj> all = objects.getOrDefault(k == null ? "" : k[0], new TreeMap<>());
                int n = (b << 8) | c;
                Map.Entry<Integer, Obj> e = d == 0 ? (all.containsKey(n) ? Map.entry(n, all.get(n)) : null) : all.higherEntry(n);
                return properties(e == null ? null : e.getValue());
            }
            case 36:
            {
                int n = (a << 8) | b;
                Obj found = null;
                for (Obj e : events)
                    if (c == 0 ? e.num == n : c == 255 ? e.num > n && (found == null || e.num < found.num)
                            : e.num < n && (found == null || e.num > found.num))
                        found = e;
                if (found == null) return message(3, list());
                List<Integer> p = list(found.num >> 8, found.num, 1, found.i("month"), found.i("day"),
                        found.i("hour"), found.i("minute"), found.i("type"), found.i("p1"));
                fields(p, found, "p2:2");
                return message(37, p);
            }
            case 38:
            {
                String pin = "" + b + c + d + (m[7] & 0xFF);
                for (Obj o : objects.getOrDefault("code", new TreeMap<>()).values())
                    if (pin.equals(o.f.get("pin")))
                        return message(39, list(o.num, o.i("authority")));
                return message(39, list(0, 0));
            }
            case 40: return message(41, list(system.i("temp"), system.i("time"), system.i("date")));
            case 48:
            {
                int source = (a << 8) | b, line = 0;
                for (Obj o : meta)
                    if (o.num == source && ++line == c + 1)
                    {
                        List<Integer> p = list(a, b, 1, line, 0);
                        for (byte x : o.name.getBytes(StandardCharsets.UTF_8)) p.add(x & 0xFF);
                        return message(49, p);
                    }
                return message(3, list());
            }
            case 58: return status(a, (b << 8) | c, (d << 8) | (m[7] & 0xFF));
            case 68:
            {
                byte[] blob = setupData();
                int from = (a << 8) | b, length = Math.min(c, blob.length - from);
                if (length <= 0) return message(2, list());
                List<Integer> p = list(a, b);
                for (int k = 0; k < length; k++) p.add(blob[from + k] & 0xFF);
                return message(69, p);
            }
            default: return message(2, list());
        }
    }

    Obj get(String kind, int num) { return objects.getOrDefault(kind, new TreeMap<>()).get(num); }

    /** Applies a command (code, P1, P2) and adds the changed objects' status to changed. */
    void command(int cmd, int p1, int p2, List<byte[]> changed)
    {
        Obj unit = get("unit", p2), zone = get("zone", p2), audio = get("audiozone", p2), reader = get("reader", p2);
        Obj temp = get("thermostat", p2) != null ? get("thermostat", p2) : get("aux", p2);
        Obj o = null;
        String field = null;
        int value = 0;
        if (cmd <= 1 || cmd == 9 || cmd == 14 || cmd == 99)
        {
            o = unit; field = "status";
            value = cmd == 9 ? 100 + p1 : cmd == 14 ? p1 : cmd == 99 ? (unit != null && unit.i("status") == 0 ? 1 : 0) : cmd;
        }
        else if (cmd == 4 || cmd == 5)
        {
            o = zone; field = "status";
            value = zone == null ? 0 : (zone.i("status") & ~48) | (cmd == 4 ? 32 : 0);
        }
        else if (cmd == 6)
        {
            for (Obj z : objects.getOrDefault("zone", new TreeMap<>()).values())
                if (z.i("area") == p2 || p2 == 0)
                    command(5, 0, z.num, changed);
        }
        else if (cmd >= 48 && cmd <= 54)
        {
            for (Obj area : objects.getOrDefault("area", new TreeMap<>()).values())
                if (area.num == p2 || p2 == 0)
                {
                    area.set("mode", cmd - 48);
                    changed.add(status(5, area.num, area.num));
                }
        }
        else if (cmd >= 66 && cmd <= 74)
        {
            o = temp;
            boolean aux = temp != null && temp.kind.equals("aux");
            String[] f = { aux ? "low" : "heat", aux ? "high" : "cool", "mode", "fan", "hold", "heat", "cool", "humidify", "dehumidify" };
            field = f[cmd - 66];
            value = cmd == 71 || cmd == 72 ? (temp == null ? 0 : temp.i(field) + (byte)p1) : p1;
        }
        else if (cmd == 104) { o = get("setting", p1); field = "value"; value = p2; }
        else if (cmd == 105 || cmd == 106) { o = reader; field = "unlocked"; value = cmd == 106 ? 1 : 0; }
        else if (cmd == 112) { o = audio; field = p1 < 2 ? "power" : "mute"; value = p1 & 1; }
        else if (cmd == 115 && (p1 == 1 || p1 == 5))
        {
            // Key presses 1 (power) and 5 (mute) toggle, as on the Hifi and Nuvo key sets
            o = audio; field = p1 == 1 ? "power" : "mute"; value = audio == null ? 0 : 1 - audio.i(field);
        }
        else if (cmd == 113 || cmd == 114) { o = audio; field = cmd == 113 ? "volume" : "source"; value = p1; }
        if (o != null)
        {
            o.set(field, value);
            int type = o.kind.equals("reader") ? 15 : Integer.parseInt(kind(o.kind)[1]);
            changed.add(status(type, o.num, o.num));
        }
    }

    /** One app connection: handshake, then one reply per request. */
    class Session implements Runnable
    {
        final Socket socket;
        boolean notify;
        Cipher enc, dec;

        Session(Socket socket) { this.socket = socket; }

        public void run()
        {
            synchronized (sessions) { sessions.add(this); }
            try (Socket sk = socket)
            {
                DataInputStream in = new DataInputStream(sk.getInputStream());
                OutputStream out = sk.getOutputStream();
                byte[] head = new byte[4];
                in.readFully(head);
                if (head[2] != 0x01) return;
                byte[] id = new byte[5];
                new SecureRandom().nextBytes(id);
                write(out, 1, 0x02, new byte[] { 0, 1, id[0], id[1], id[2], id[3], id[4] }, false);
                byte[] sessionKey = key.clone();
                for (int k = 0; k < 5; k++) sessionKey[11 + k] ^= id[k];
                enc = Cipher.getInstance("AES/ECB/NoPadding");
                enc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "AES"));
                dec = Cipher.getInstance("AES/ECB/NoPadding");
                dec.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessionKey, "AES"));
                in.readFully(head);
                byte[] block = new byte[16];
                in.readFully(block);
                int seq = ((head[0] & 0xFF) << 8) | (head[1] & 0xFF);
                if (head[2] != 0x03 || !Arrays.equals(Arrays.copyOf(decrypt(block, seq), 5), id))
                {
                    write(out, seq, 0x07, new byte[0], false);
                    return;
                }
                write(out, seq, 0x04, id, true);
                while (true)
                {
                    in.readFully(head);
                    in.readFully(block);
                    seq = ((head[0] & 0xFF) << 8) | (head[1] & 0xFF);
                    byte[] first = decrypt(block, seq);
                    byte[] data = Arrays.copyOf(block, (((first[1] & 0xFF) + 4 + 15) / 16) * 16);
                    in.readFully(data, 16, data.length - 16);
                    List<byte[]> changed = new ArrayList<>();
                    byte[] reply = answer(this, decrypt(data, seq), changed);
                    write(out, seq, 0x20, reply, true);
                    for (byte[] c : changed)
                        synchronized (sessions)
                        {
                            for (Session s : sessions)
                                if (s.notify) s.write(s.socket.getOutputStream(), 0, 0x20, c, true);
                        }
                }
            }
            catch (Exception ended) {}
            finally
            {
                synchronized (sessions) { sessions.remove(this); }
            }
        }

        byte[] decrypt(byte[] data, int seq) throws Exception
        {
            byte[] d = dec.doFinal(data);
            for (int k = 0; k < d.length; k += 16)
            {
                d[k] ^= seq >> 8;
                d[k + 1] ^= seq;
            }
            return d;
        }

        /** One packet in one write: sequence, type, 0, then the data (padded and encrypted). */
        synchronized void write(OutputStream out, int seq, int type, byte[] data, boolean encrypt) throws Exception
        {
            if (encrypt)
            {
                data = Arrays.copyOf(data, (data.length + 15) / 16 * 16);
                for (int k = 0; k < data.length; k += 16)
                {
                    data[k] ^= seq >> 8;
                    data[k + 1] ^= seq;
                }
                data = enc.doFinal(data);
            }
            byte[] p = new byte[data.length + 4];
            p[0] = (byte)(seq >> 8);
            p[1] = (byte)seq;
            p[2] = (byte)type;
            System.arraycopy(data, 0, p, 4, data.length);
            out.write(p);
            out.flush();
        }
    }

    public static void main(String[] args) throws Exception
    {
        byte[] key = new byte[16];
        for (int k = 0; k < 16; k++)
            key[k] = (byte)Integer.parseInt(args[1].substring(2 * k, 2 * k + 2), 16);
        AlarmControllerStandIn c = new AlarmControllerStandIn(Integer.parseInt(args[0]), key,
                args.length > 2 ? args[2] : "stubs/host/alarmcontroller.txt");
        System.out.println("Controller stand-in on 127.0.0.1:" + c.getPort());
        c.run();
    }
}
