/*
 * Checks the bytes Connection sends and accepts by playing the controller's side on a loopback
 * ServerSocket bound to port 0, so the system picks a free port. The test reads the client's
 * opening packet and answers with a five-byte session id. It then checks that the encrypted id
 * comes back and accepts the session, after which the listener must report Connected. Both
 * directions use AES/ECB without padding under a session key built the way the client must build
 * it. A Level command then exercises sequence mixing and the CRC, and its ACK is sent in two
 * writes to check that Connection reassembles it.
 */
package hai.SnapLink.Controller.Connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import hai.SnapLink.Controller.Enums.enuCommand;
import hai.SnapLink.Controller.Enums.enuOmniLink2ConnectionStatus;
import hai.SnapLink.Controller.Enums.enuOmniLink2MessageType;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** What Connection puts on the wire, read by a bare peer on a free loopback port. */
public class ConnectionTest
{
    /**
     * Keeps the low eight bits of each int, so values such as 0xC0 need no casts.
     */
    static byte[] data(int... v)
    {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte)v[i];
        return b;
    }

    @Test
    public void padsMixesTheSequenceEncryptsAndKeepsASplitReply() throws Exception
    {
        byte[] key = data(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16);
        byte[] id = data(0x51, 0x52, 0x53, 0x54, 0x55);
        // The session key is the configured key with the five id bytes XORed into bytes 11 to 15;
        // for example, byte 11 is 12 ^ 0x51 = 0x5D.
        byte[] sessionKey = data(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 ^ 0x51, 13 ^ 0x52, 14 ^ 0x53, 15 ^ 0x54, 16 ^ 0x55);
        Cipher enc = Cipher.getInstance("AES/ECB/NoPadding"), dec = Cipher.getInstance("AES/ECB/NoPadding");
        enc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "AES"));
        dec.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessionKey, "AES"));

        // Connect runs before accept on this same thread, so it must return before the handshake
        // completes or the test would hang.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            Connection conn = new Connection();
            conn.NetworkAddress = "127.0.0.1";
            conn.NetworkPort = server.getLocalPort();
            conn.Key = key;
            // add throws once five statuses are waiting unpolled, because ArrayBlockingQueue.add
            // fails on a full queue.
            BlockingQueue<enuOmniLink2ConnectionStatus> states = new ArrayBlockingQueue<>(5);
            conn.AddConnectionListener(states::add);
            conn.Connect();

            try (Socket s = server.accept())
            {
                s.setSoTimeout(5000);
                DataInputStream in = new DataInputStream(s.getInputStream());
                OutputStream out = s.getOutputStream();
                byte[] head = new byte[4];
                in.readFully(head);
                // The opening packet is sequence 1 in bytes 0 and 1, type 1, a zero byte, and no
                // body.
                assertArrayEquals(data(0, 1, 1, 0), head);
                // Replies with the same sequence and type 2, then a body of 0, 1 followed by the
                // five-byte session id.
                out.write(data(0, 1, 2, 0, 0, 1, 0x51, 0x52, 0x53, 0x54, 0x55));

                // the session ID, zero-padded to one block, sequence 2 mixed into bytes 0 and 1
                byte[] packet = new byte[20];
                in.readFully(packet);
                // Sequence 2 with type 3; the remaining 16 bytes are exactly one AES block.
                assertArrayEquals(data(0, 2, 3, 0), Arrays.copyOf(packet, 4));
                byte[] plain = dec.doFinal(Arrays.copyOfRange(packet, 4, 20));
                // The high byte of sequence 2 (0) is XORed into byte 0, leaving 0x51. The low byte
                // goes into byte 1, giving 0x52 ^ 2 = 0x50.
                assertArrayEquals(data(0x51, 0x52 ^ 2, 0x53, 0x54, 0x55, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0), plain);
                // Type 4 with no body accepts the session; Connected should be reported only after
                // this.
                out.write(data(0, 2, 4, 0));
                assertEquals(enuOmniLink2ConnectionStatus.Connected, states.poll(5, TimeUnit.SECONDS));

                BlockingQueue<OmniLink2Message> replies = new ArrayBlockingQueue<>(1);
                // The reply handler pushes the parsed message; a capacity of 1 fits the single ACK
                // expected.
                conn.Command((msg, b) -> replies.add(msg), enuCommand.Level, 50, 300);
                in.readFully(packet);
                assertArrayEquals(data(0, 3, 0x20, 0), Arrays.copyOf(packet, 4));
                // The plaintext is start byte 0x21, then length 5 (type plus four payload bytes)
                // stored as 5 ^ 3 because sequence 3 is mixed in. After that come type 20 and
                // command code 9, then P1 50, then P2 300 split big-endian into 1 and 44 (1 * 256
                // + 44).
                plain = dec.doFinal(Arrays.copyOfRange(packet, 4, 20));
                // message with its CRC-16 (0x4892 over length, type and payload), low byte first
                assertArrayEquals(data(0x21, 5 ^ 3, 20, 9, 50, 1, 44, 0x92, 0x48, 0, 0, 0, 0, 0, 0, 0), plain);

                // the ACK, written in two pieces
                byte[] ack = enc.doFinal(data(0x21, 1 ^ 3, 1, 0xC0, 0x50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
                // The ACK is mixed with sequence 3 like the request. This first write carries the
                // header and only 6 of the 16 encrypted bytes, so Connection must hold the partial
                // block until the other 10 arrive.
                out.write(data(0, 3, 0x20, 0, ack[0], ack[1], ack[2], ack[3], ack[4], ack[5]));
                out.flush();
                // The pause makes it likely that the two pieces land in separate reads.
                Thread.sleep(100);
                out.write(Arrays.copyOfRange(ack, 6, 16));
                out.flush();
                OmniLink2Message reply = replies.poll(5, TimeUnit.SECONDS);
                assertNotNull("the split reply arrives", reply);
                assertEquals(enuOmniLink2MessageType.ACK, reply.getMessageType());
            }
            conn.Disconnect();
        }
    }
}
