/*
 * Base of the stand-in servers: an HTTP server on 127.0.0.1 (a free port) that answers each
 * request through its subclass and keeps a line about each one it took, for a run to show.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public abstract class StandInServer {
    private final HttpServer mServer;
    private final List<String> mReceived = new ArrayList<>();

    protected StandInServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try (InputStream in = exchange.getRequestBody()) {
                    final ByteArrayOutputStream body = new ByteArrayOutputStream();
                    IOUtils.copy(in, body);
                    final String[] reply = answer(exchange, body.toByteArray());
                    final byte[] bytes = reply[1].getBytes(StandardCharsets.UTF_8);
                    exchange.sendResponseHeaders(Integer.parseInt(reply[0]), bytes.length == 0 ? -1 : bytes.length);
                    if (bytes.length > 0) {
                        try (OutputStream out = exchange.getResponseBody()) {
                            out.write(bytes);
                        }
                    }
                } catch (RuntimeException e) {
                    exchange.sendResponseHeaders(500, -1);
                } finally {
                    exchange.close();
                }
            }
        });
        mServer.start();
    }

    /**
     * @return the status code and the reply body of the request
     */
    protected abstract String[] answer(HttpExchange exchange, byte[] body) throws IOException;

    protected void received(String line) {
        synchronized (mReceived) {
            mReceived.add(line);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Takes the lines about the requests received since the last call. */
    public List<String> takeReceived() {
        synchronized (mReceived) {
            final List<String> received = new ArrayList<>(mReceived);
            mReceived.clear();
            return received;
        }
    }

    public void stop() {
        mServer.stop(0);
    }
}
