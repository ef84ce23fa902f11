/*
 * Stands in for a BC4 controller's web server (a device): it takes the panel's IR table upload, a
 * multipart POST to /webpageupload with the part "file", on 127.0.0.1. NanoHTTPD serves; this keeps
 * the bytes of each uploaded part by its name.
 */
package host;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;

public class ControllerWebStandIn extends NanoHTTPD
{
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();

    public ControllerWebStandIn() throws Exception
    {
        super("127.0.0.1", 0);
        start(SOCKET_READ_TIMEOUT, true);
    }

    @Override
    public Response serve(IHTTPSession session)
    {
        if (session.getMethod() != Method.POST || !session.getUri().equals("/webpageupload"))
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        try
        {
            Map<String, String> files = new HashMap<String, String>();
            session.parseBody(files);
            for (Map.Entry<String, String> part : files.entrySet())
                uploads.put(part.getKey(), Files.readAllBytes(new File(part.getValue()).toPath()));
            return newFixedLengthResponse("OK");
        }
        catch (Exception e)
        {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }
}
