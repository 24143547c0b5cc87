package standin.slot;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the ad plugin's slot server (not the real server): a local HTTP server on
 * 127.0.0.1 and an ephemeral port that answers POST adx/api/slots/v1. The request is the plugin's
 * gzip JSON body ({"appkey": media key, "channel": ...}); the answer is the slot config it was
 * given for that media key (a MediaSlot JSON object), as {"code":0,"data":...}, or code 1 for an
 * unknown media key. Point Hosts.APIS at url().
 */
public class SlotServer implements Closeable {
    public static final String PATH = "/adx/api/slots/v1";
    public final Map<String, String> mSlots = new ConcurrentHashMap<>();
    public volatile int mRequests = 0;
    public volatile String mLastRequest;
    private final HttpServer server;

    public SlotServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    /**
     * Sets (or changes) the slot config answered for a media key.
     */
    public SlotServer put(String mediaKey, String mediaSlotJson) {
        mSlots.put(mediaKey, mediaSlotJson);
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                reply(ex, 405, "{\"code\":405,\"msg\":\"POST only\"}");
                return;
            }
            InputStream in = ex.getRequestBody();
            String enc = ex.getRequestHeaders().getFirst("Content-Encoding");
            if (enc != null && enc.contains("gzip")) {
                in = new GZIPInputStream(in);
            }
            String body = new String(readAll(in), StandardCharsets.UTF_8);
            mRequests++;
            mLastRequest = body;
            JsonObject req = JsonParser.parseString(body).getAsJsonObject();
            String key = req.has("appkey") ? req.get("appkey").getAsString() : "";
            String slots = mSlots.get(key);
            reply(ex, 200, slots == null ? "{\"code\":1,\"msg\":\"unknown media key\"}"
                    : "{\"code\":0,\"msg\":\"ok\",\"data\":" + slots + "}");
        } catch (RuntimeException e) {
            reply(ex, 400, "{\"code\":400,\"msg\":\"bad request\"}");
        }
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        ex.getResponseHeaders().set("Content-Type", "application/json");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
                gz.write(out);
            }
            out = bytes.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
