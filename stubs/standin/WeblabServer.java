/*
 * Stand-in for the experiment (weblab) service: answers POST /treatments with the treatment
 * allotted to each asked weblab that has one, and takes POST /trigger. Allotments are set with
 * allot; each gets a new version.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Allotting and answering both take the instance lock. One version counter serves every weblab, so
 * allotting A, then B, then A again gives versions 1, 2 and 3. Bodies that don't parse get 400,
 * and other paths get 404.
 */
public final class WeblabServer extends StandInServer {
    private final Map<String, String[]> mAllotments = new HashMap<>();
    private int mVersion;

    public WeblabServer() throws IOException {
    }

    public synchronized void allot(String weblab, String treatment) {
        mAllotments.put(weblab, new String[] {treatment, String.valueOf(++mVersion)});
    }

    @Override
    protected synchronized String[] answer(HttpExchange exchange, byte[] body) {
        final String path = exchange.getRequestURI().getPath();
        try {
            final JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
            if (path.endsWith("/treatments")) {
                final JSONArray weblabs = request.getJSONArray("weblabs");
                final JSONObject treatments = new JSONObject();
                for (int i = 0; i < weblabs.length(); i++) {
                    final String[] allotment = mAllotments.get(weblabs.getString(i));
                    if (allotment != null) {
                        treatments.put(weblabs.getString(i), new JSONObject()
                                .put("treatment", allotment[0]).put("version", allotment[1]).put("canTrigger", true));
                    }
                }
                received("treatments for " + request.optString("directedId") + ": " + treatments);
                return new String[] {"200", new JSONObject().put("treatments", treatments).toString()};
            }
            if (path.endsWith("/trigger")) {
                received("trigger " + request.getString("weblab") + " " + request.getString("treatment"));
                return new String[] {"200", ""};
            }
            return new String[] {"404", ""};
        } catch (JSONException e) {
            return new String[] {"400", ""};
        }
    }
}
