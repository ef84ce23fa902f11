/*
 * Stands in for the cloud portal WebServices logs in to (below /ssp/): a form login at
 * j_spring_security_check that checks the user's password from a data file (portal.json beside
 * this file) and redirects with a session cookie, or to login?error; then
 * service/user/registereddevices lists that session's user's devices as a JSON array.
 */
package host;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortalStandIn extends NanoHTTPD
{
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();

    public PortalStandIn() throws IOException, JSONException
    {
        super("127.0.0.1", 0);
        JSONArray list = new JSONArray(new String(Files.readAllBytes(new File("stubs/host/host/portal.json").toPath()),
                StandardCharsets.UTF_8));
        for (int i = 0; i < list.length(); i++)
            users.put(list.getJSONObject(i).getString("username"), list.getJSONObject(i));
        start(SOCKET_READ_TIMEOUT, true);
    }

    /** The portal's base URL, as WebServices.portalUrl. */
    public String url()
    {
        return "http://127.0.0.1:" + getListeningPort() + "/ssp/";
    }

    @Override
    public Response serve(IHTTPSession request)
    {
        try
        {
            Map<String, String> body = new HashMap<>();
            request.parseBody(body);
            if (request.getUri().equals("/ssp/j_spring_security_check"))
            {
                JSONObject user = users.get(request.getParms().get("j_username"));
                Response r = newFixedLengthResponse(Response.Status.FOUND, MIME_PLAINTEXT, "");
                if (user == null || !user.getString("password").equals(request.getParms().get("j_password")))
                {
                    r.addHeader("Location", url() + "login?error");
                    return r;
                }
                String id = UUID.randomUUID().toString();
                sessions.put(id, user);
                r.addHeader("Set-Cookie", "JSESSIONID=" + id + "; Path=/ssp/");
                r.addHeader("Location", url());
                return r;
            }
            if (request.getUri().equals("/ssp/service/user/registereddevices"))
            {
                JSONObject user = sessions.get(String.valueOf(request.getCookies().read("JSESSIONID")));
                if (user == null)
                    return newFixedLengthResponse(Response.Status.UNAUTHORIZED, MIME_PLAINTEXT, "log in first");
                return newFixedLengthResponse(Response.Status.OK, "application/json",
                        user.getJSONArray("devices").toString());
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, request.getUri());
        }
        catch (Exception e)
        {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
        }
    }
}
