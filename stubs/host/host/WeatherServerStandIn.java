/*
 * Stands in for the weather API WUnderground calls: /api/<key>/<features>/q/<city or lat,long>.json.
 * Each location is one data file in weather/ beside this file; the reply holds the sections the
 * features ask for (conditions, forecast10day, astronomy, geolookup). A city matches by name, a
 * lat,long the nearest location within a degree; any other query gets the API's error reply.
 */
package host;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherServerStandIn extends NanoHTTPD
{
    private final List<JSONObject> places = new ArrayList<>();

    public WeatherServerStandIn() throws IOException, JSONException
    {
        super("127.0.0.1", 0);
        // The location files are read once, here, so every call for a place gives the same
        // observations and forecast, unlike the live API, whose data changes over time; a file
        // added after start is not seen.
        for (File f : new File("stubs/host/host/weather").listFiles())
            places.add(new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
        start(SOCKET_READ_TIMEOUT, true);
    }

    /** The API base, as WUnderground.apiUrl. */
    public String url()
    {
        return "http://127.0.0.1:" + getListeningPort() + "/api/";
    }

    @Override
    public Response serve(IHTTPSession request)
    {
        try
        {
            List<String> parts = Arrays.asList(request.getUri().split("/"));
            int q = parts.indexOf("q");
            if (!request.getUri().startsWith("/api/") || q < 0 || !request.getUri().endsWith(".json"))
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, request.getUri());
            List<String> features = parts.subList(3, q);
            String query = String.join("/", parts.subList(q + 1, parts.size())).replaceAll("\\.json$", "");
            JSONObject place = find(query), reply = new JSONObject();
            if (place == null)
                return json(reply.put("response", new JSONObject().put("error",
                        new JSONObject().put("type", "querynotfound").put("description", "No cities match your search query"))));
            String[][] sections = { { "conditions", "current_observation" }, { "forecast10day", "forecast" },
                    { "astronomy", "moon_phase" }, { "geolookup", "location" } };
            for (String[] s : sections)
                if (features.contains(s[0]))
                    reply.put(s[1], place.get(s[1]));
            return json(reply);
        }
        catch (JSONException e)
        {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
        }
    }

    private JSONObject find(String query) throws JSONException
    {
        String[] latLong = query.split(",");
        JSONObject best = null;
        double bestDistance = 1;
        for (JSONObject place : places)
        {
            JSONObject l = place.getJSONObject("location");
            if (l.getString("city").equalsIgnoreCase(query.replace(',', ' ').replaceAll("\\s+", " ").trim()))
                return place;
            if (latLong.length == 2 && latLong[0].matches("-?[0-9.]+") && latLong[1].matches("-?[0-9.]+"))
            {
                double d = Math.hypot(Double.parseDouble(latLong[0]) - l.getDouble("lat"),
                        Double.parseDouble(latLong[1]) - l.getDouble("lon"));
                if (d < bestDistance)
                {
                    best = place;
                    bestDistance = d;
                }
            }
        }
        return best;
    }

    private static Response json(JSONObject o)
    {
        return newFixedLengthResponse(Response.Status.OK, "application/json", o.toString());
    }
}
