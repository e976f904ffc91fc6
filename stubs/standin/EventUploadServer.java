/*
 * Stand-in for the upload services of event files (the metrics service's and the backup (sushi)
 * service's): takes a POSTed file of {"events":[...]}, gzipped when the request says so, and
 * keeps its events. A body that is no such file is refused with 400; while the server is set
 * unavailable it answers 503 and keeps nothing.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

public final class EventUploadServer extends StandInServer {
    private volatile boolean mAvailable = true;

    public EventUploadServer() throws IOException {
    }

    public void setAvailable(boolean available) {
        mAvailable = available;
    }

    @Override
    protected String[] answer(HttpExchange exchange, byte[] body) throws IOException {
        if (!mAvailable) {
            return new String[] {"503", ""};
        }
        final String text;
        final int events;
        try {
            InputStream in = new ByteArrayInputStream(body);
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            text = new String(IOUtils.toByteArray(in), StandardCharsets.UTF_8);
            events = new JSONObject(text).getJSONArray("events").length();
        } catch (IOException | JSONException e) {
            return new String[] {"400", ""};
        }
        final String marketplace = exchange.getRequestHeaders().getFirst("x-marketplace");
        final String sourceGroup = exchange.getRequestHeaders().getFirst("X-Source-Group");
        received(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + events + " events"
                + (marketplace == null ? "" : " marketplace=" + marketplace)
                + (sourceGroup == null ? "" : " sourceGroup=" + sourceGroup) + ": " + text);
        return new String[] {"200", ""};
    }
}
