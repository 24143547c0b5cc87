/*
 * Gives the download tests one shared flow: open a Server in try-with-resources, reset the
 * engine's statics with engine, enqueue a model with a Recorder, then await recorded events while
 * the main looper runs. The Server's path decides its reply, and the Recorder turns each status
 * callback into a short string that the tests match by prefix or by position.
 */
package app.download;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.download.ad.DownloadEngine;
import app.download.ad.DownloadManager;
import app.download.core.ad.model.ModelManager;
import app.download.core.api.download.info.DownloadProgressInfo;
import app.download.core.api.download.model.DownloadModel;
import app.download.core.api.download.model.DownloadStatusListener;
import app.download.core.api.download.model.EventModel;
import app.download.core.base.impl.model.AdDownloadModel;
import app.download.core.engine.app.AppDownloader;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Shared by the download tests and the example: a local file server, a status recorder, set-up. */
public final class DownloadTestSupport {
    /**
     * Serves {@code body} on 127.0.0.1: "/missing" is a 404; a ranged request gets the rest (206);
     * "/half..." sends half, then waits for {@code release} (at most 10 s) before the rest.
     */
    public static class Server implements AutoCloseable {
        public final byte[] body;
        /**
         * Counted down by a test or by close, so that a held /half response can send its second
         * half.
         */
        public final CountDownLatch release = new CountDownLatch(1);
        /**
         * Each Range header, in arrival order; the handler threads write it while the test thread
         * reads it.
         */
        public final List<String> ranges = new CopyOnWriteArrayList<>();
        /**
         * Several threads let a ranged request be served while a /half response is still held.
         */
        private final ExecutorService pool = Executors.newFixedThreadPool(4);
        private final HttpServer http;

        public Server(int size) throws IOException {
            body = new byte[size];
            // Byte i holds i cast to byte, so the pattern repeats every 256 bytes.
            for (int i = 0; i < size; i++) body[i] = (byte) i;
            // Port 0 picks a free port, which url reads back.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", this::serve);
            http.setExecutor(pool);
            http.start();
        }

        private void serve(HttpExchange ex) throws IOException {
            try (OutputStream out = ex.getResponseBody()) {
                String path = ex.getRequestURI().getPath();
                String range = ex.getRequestHeaders().getFirst("Range");
                if (path.startsWith("/missing")) {
                    ex.sendResponseHeaders(404, -1);
                } else if (range != null) {
                    ranges.add(range);
                    // Keeps only the digits, so with an 8192-byte body "bytes=4096-" gives from =
                    // 4096 and a 206 reply of the remaining 4096 bytes.
                    int from = Integer.parseInt(range.replaceAll("\\D", ""));
                    ex.sendResponseHeaders(206, body.length - from);
                    out.write(body, from, body.length - from);
                } else {
                    // For 8192 bytes, a /half path sends 4096 and holds; any other path sends
                    // everything at once.
                    int half = path.startsWith("/half") ? body.length / 2 : body.length;
                    // The header declares the full length even for /half, so a client that drops
                    // the connection has a short body.
                    ex.sendResponseHeaders(200, body.length);
                    out.write(body, 0, half);
                    out.flush();
                    // If release is not counted down within 10 s, the rest is never written and
                    // the response ends short.
                    if (half < body.length && release.await(10, TimeUnit.SECONDS)) out.write(body, half, body.length - half);
                }
            } catch (IOException | InterruptedException ignored) {
                // the client closed the connection (pause)
            } finally {
                // Runs after a 404, a full reply or an ignored error alike, so every exchange is
                // ended.
                ex.close();
            }
        }

        public String url(String path) {
            return "http://127.0.0.1:" + http.getAddress().getPort() + path;
        }

        @Override
        public void close() {
            // Releases any held /half handler before the server and its pool stop.
            release.countDown();
            http.stop(0);
            // shutdownNow interrupts handlers that are still running; serve ignores the resulting
            // InterruptedException.
            pool.shutdownNow();
        }
    }

    /** Records each status callback as "start", "active:P", "paused:P", "idle", "failed", "installed" or "finished:BYTES". */
    public static class Recorder implements DownloadStatusListener {
        /**
         * Callbacks may come from download threads while the test thread reads the list.
         */
        public final List<String> events = new CopyOnWriteArrayList<>();

        @Override public void onDownloadStart(DownloadModel model, EventModel eventModel) { events.add("start"); }
        @Override public void onDownloadActive(DownloadProgressInfo info, int percent) { events.add("active:" + percent); }
        @Override public void onDownloadPaused(DownloadProgressInfo info, int percent) { events.add("paused:" + percent); }
        @Override public void onIdle() { events.add("idle"); }
        @Override public void onDownloadFailed(DownloadProgressInfo info) { events.add("failed"); }
        @Override public void onInstalled(DownloadProgressInfo info) { events.add("installed"); }
        /**
         * Records currentBytes, so a complete 8192-byte download reads finished:8192.
         */
        @Override public void onDownloadFinished(DownloadProgressInfo info) { events.add("finished:" + info.currentBytes); }

        public boolean has(String prefix) {
            // A prefix such as "paused:" matches that event at any percent.
            for (String event : events) if (event.startsWith(prefix)) return true;
            return false;
        }
    }

    /** Fresh process-wide state for each test (statics outlive Robolectric's per-test application). */
    public static DownloadEngine engine(Application app) {
        // Clearing the singletons and flags makes getInstance build the engine again and register
        // its receiver against this test's application; a new ModelManager drops models left by
        // earlier tests.
        DownloadEngine.instance = null;
        DownloadManager.instance = null;
        AppDownloader.initialized = false;
        AppDownloader.receiverRegistered = false;
        ModelManager.Holder.instance = new ModelManager();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        return DownloadEngine.getInstance(app);
    }

    public static AdDownloadModel model(long id, String url, String packageName, File dir) {
        AdDownloadModel model = new AdDownloadModel();
        model.id = id;
        model.downloadUrl = url;
        model.packageName = packageName;
        // The file name is the id plus .apk, which is why the controller test expects 21.apk in
        // the files directory.
        model.name = id + ".apk";
        model.filePath = dir.getAbsolutePath();
        return model;
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass runs the tasks posted to the main looper, then sleeps 10 ms so that worker
            // threads can progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more, so a deadline that passes first fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }
}
