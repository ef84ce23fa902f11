/*
 * Stands in for the update tool (a PC program) that finds a panel on the LAN and pushes a file to
 * its updater: discovery over UDP, then the TCP session (session id, encrypted key answer, file
 * blocks with MD5), waiting for the device's ACK after each message.
 */
package host;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class UpdateToolStandIn
{
    static final int NAK = 0, ACK = 1, SESSION_ID = 2, ENCRYPTED_KEY = 3, DATA_BLOCK = 4;
    static final int TIMEOUT_MS = 5000;

    /** Asks host:port every 200 ms until the device answers; returns the version it gives. */
    public static String discover(String host, int port) throws Exception
    {
        try (DatagramSocket socket = new DatagramSocket())
        {
            socket.setSoTimeout(200);
            byte[] ask = frame(ACK, new byte[0]);
            DatagramPacket in = new DatagramPacket(new byte[512], 512);
            for (int tries = TIMEOUT_MS / 200; ; tries--)
            {
                socket.send(new DatagramPacket(ask, ask.length, new InetSocketAddress(host, port)));
                try
                {
                    socket.receive(in);
                    break;
                }
                catch (java.net.SocketTimeoutException e)
                {
                    if (tries == 0)
                        throw e;
                }
            }
            if (in.getLength() < 4 || in.getData()[3] != ACK)
                throw new IllegalStateException("not an ACK");
            return new String(in.getData(), 4, in.getLength() - 4, StandardCharsets.UTF_8);
        }
    }

    /**
     * Pushes data as name in blocks of blockSize with the 16-byte key; md5 null means the data's own.
     * Each block goes in two writes a moment apart, as a link may split it.
     * Returns the device's answer to each message sent: "A" for ACK, "N" for NAK, "-" for a closed link.
     */
    public static String push(String host, int port, byte[] key, String name, byte[] data, int blockSize,
            byte[] md5) throws Exception
    {
        StringBuilder answers = new StringBuilder();
        try (Socket s = connect(host, port))
        {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            byte[] session = read(in);
            if (session == null || session[3] != SESSION_ID)
                throw new IllegalStateException("no session id");
            if (key != null)
            {
                byte[] sessionKey = key.clone();
                for (int i = 0; i < 5; i++)
                    sessionKey[11 + i] ^= session[4 + i];
                Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
                aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "AES"));
                out.write(frame(ENCRYPTED_KEY, aes.doFinal(Arrays.copyOf(session, 16 + 4), 4, 16)));
                if (!answer(in, answers))
                    return answers.toString();
            }
            if (md5 == null)
                md5 = MessageDigest.getInstance("MD5").digest(data);
            byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
            int count = Math.max(1, (data.length + blockSize - 1) / blockSize);
            for (int n = 1; n <= count; n++)
            {
                byte[] part = Arrays.copyOfRange(data, (n - 1) * blockSize, Math.min(data.length, n * blockSize));
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                DataOutputStream d = new DataOutputStream(b);
                d.writeInt(12 + 16 + 1 + nameBytes.length + part.length);
                d.writeInt(n);
                d.writeInt(count);
                d.write(md5);
                d.writeByte(nameBytes.length);
                d.write(nameBytes);
                d.write(part);
                byte[] block = frame(DATA_BLOCK, b.toByteArray());
                out.write(block, 0, block.length / 2);
                out.flush();
                Thread.sleep(20);
                out.write(block, block.length / 2, block.length - block.length / 2);
                if (!answer(in, answers))
                    break;
            }
        }
        return answers.toString();
    }

    /** Opens a session and reads its id, then sends nothing: the caller holds the link. */
    public static Socket open(String host, int port) throws Exception
    {
        Socket s = connect(host, port);
        if (read(s.getInputStream()) == null)
            throw new IllegalStateException("no session id");
        return s;
    }

    /** The device listens again only a moment after a session ends: retries for TIMEOUT_MS. */
    private static Socket connect(String host, int port) throws Exception
    {
        for (long end = System.currentTimeMillis() + TIMEOUT_MS; ; Thread.sleep(20))
        {
            try
            {
                Socket s = new Socket(host, port);
                s.setSoTimeout(TIMEOUT_MS);
                return s;
            }
            catch (java.net.ConnectException e)
            {
                if (System.currentTimeMillis() > end)
                    throw e;
            }
        }
    }

    private static boolean answer(InputStream in, StringBuilder answers) throws Exception
    {
        byte[] m = read(in);
        answers.append(m == null ? "-" : m[3] == ACK ? "A" : m[3] == NAK ? "N" : "?");
        return m != null && m[3] == ACK;
    }

    private static byte[] read(InputStream in) throws Exception
    {
        byte[] b = new byte[512];
        int n;
        try
        {
            n = in.read(b);
        }
        catch (java.net.SocketException e)
        {
            return null;
        }
        if (n < 4 || b[0] != 0x4f || b[1] != 0x54 || b[2] != 0x37)
            return null;
        return Arrays.copyOf(b, n);
    }

    static byte[] frame(int type, byte[] payload)
    {
        byte[] m = new byte[4 + payload.length];
        m[0] = 0x4f;
        m[1] = 0x54;
        m[2] = 0x37;
        m[3] = (byte) type;
        System.arraycopy(payload, 0, m, 4, payload.length);
        return m;
    }
}
