/*
 * Stands in for the tunnel server LCSTunnel talks to: one URL taking form posts (MSGTYPE CL_CONNECT,
 * CL_RCV, CL_SND) and answering with a "?NAME=value&..." query string. It checks each user's
 * password, hands out a session id and token, and relays each CL_SND payload to every other session
 * polling the same DEVICE_ID; a CL_RCV waits up to pollMillis for one (long poll).
 */
package host;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TunnelServerStandIn extends NanoHTTPD
{
    public long pollMillis = 20000;
    private final Map<String, String> passwords;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger polling = new AtomicInteger();

    private static class Session
    {
        String user, token, device;
        final BlockingQueue<byte[]> inbox = new LinkedBlockingQueue<>();
    }

    /** passwords: user id to password. */
    public TunnelServerStandIn(Map<String, String> passwords) throws IOException
    {
        super("127.0.0.1", 0);
        this.passwords = passwords;
        start(SOCKET_READ_TIMEOUT, true);
    }

    public String url()
    {
        return "http://127.0.0.1:" + getListeningPort() + "/tunnel";
    }

    /** How many CL_RCV are waiting for a message now. */
    public int polling()
    {
        return polling.get();
    }

    @Override
    public Response serve(IHTTPSession request)
    {
        try
        {
            request.parseBody(new HashMap<String, String>());
            Map<String, String> p = request.getParms();
            String type = p.get("MSGTYPE"), user = p.get("USER_ID");
            if (user == null || !passwords.containsKey(user) || !passwords.get(user).equals(p.get("PASSWORD")))
                return reply("MSGTYPE=" + type + "_RSP&MSG_STATUS=DENIED");
            if ("CL_CONNECT".equals(type))
            {
                Session s = new Session();
                s.user = user;
                s.token = UUID.randomUUID().toString();
                String id = UUID.randomUUID().toString();
                sessions.put(id, s);
                return reply("MSGTYPE=CL_CONNECT_RSP&MSG_STATUS=OK&SESSION_ID=" + id + "&AUTH_TOKEN=" + s.token);
            }
            Session s = sessions.get(String.valueOf(p.get("SESSION_ID")));
            if (s == null || !s.user.equals(user) || !s.token.equals(p.get("AUTH_TOKEN")))
                return reply("MSGTYPE=" + type + "_RSP&MSG_STATUS=NO_SESSION");
            s.device = p.get("DEVICE_ID");
            if ("CL_SND".equals(type))
            {
                byte[] payload = Base64.getMimeDecoder().decode(p.get("REQUEST_PAYLOAD"));
                for (Session other : sessions.values())
                    if (other != s && s.device != null && s.device.equals(other.device))
                        other.inbox.add(payload);
                return reply("MSGTYPE=CL_SND_RSP&MSG_STATUS=OK&MSGUID=" + p.get("MSGUID"));
            }
            if ("CL_RCV".equals(type))
            {
                polling.incrementAndGet();
                byte[] m;
                try
                {
                    m = s.inbox.poll(pollMillis, TimeUnit.MILLISECONDS);
                }
                finally
                {
                    polling.decrementAndGet();
                }
                if (m == null)
                    return reply("MSGTYPE=CL_RCV_EMPTY&MSG_STATUS=OK");
                return reply("MSGTYPE=CL_RCV_RSP&MSG_STATUS=OK&RESPONSE_PAYLOAD="
                        + URLEncoder.encode(Base64.getEncoder().encodeToString(m), "UTF-8"));
            }
            return reply("MSGTYPE=" + type + "_RSP&MSG_STATUS=UNKNOWN_MSGTYPE");
        }
        catch (Exception e)
        {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, String.valueOf(e));
        }
    }

    private static Response reply(String query)
    {
        return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "?" + query);
    }
}
