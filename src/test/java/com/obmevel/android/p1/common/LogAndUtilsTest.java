/*
 * Tests the plugin's logging and three of its helpers against local state only. LOG writes to
 * logcat under the "adx.plugin" tag once logging is enabled, Logger appends to an external-storage
 * file only while that file already exists, and RollLogger writes at or above its level to logcat
 * and to files in a "log" folder that roll over past 1 MB. LocationUtils is fed simulated fixes
 * through Robolectric's location manager. HTTPHelper and URLFileUtils run against an in-process
 * HttpServer that serves 100 bytes, answers byte ranges and redirects.
 */
package com.obmevel.android.p1.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import com.obmevel.android.p1.AdxApiImpl;
import com.obmevel.android.p1.common.http.HTTPHelper;
import com.obmevel.android.p1.common.http.URLFileUtils;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.log.LogFacader;
import com.obmevel.android.p1.common.log.Logger;
import com.obmevel.android.p1.common.log.RollLogger;
import com.obmevel.android.p1.common.utils.LocationUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

/** Logging switches and files; location, ranged download and GET utilities. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogAndUtilsTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only lines under the "adx.plugin" tag count, and a substring match is enough.
     */
    static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if ("adx.plugin".equals(item.tag) && item.msg.contains(text)) return true;
        }
        return false;
    }

    /**
     * RollLogger writes from another thread, so this polls up to 100 times at 50 ms (about five
     * seconds) for the text; it never fails itself and returns "" when the file is missing.
     */
    static String awaitText(File f, String text) throws Exception {
        for (int i = 0; i < 100 && !(f.exists() && new String(Files.readAllBytes(f.toPath())).contains(text)); i++) {
            Thread.sleep(50);
        }
        return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
    }

    @Test
    public void logSwitchesMarkerFileAndRollingFiles() throws Exception {
        AdxApiImpl api = new AdxApiImpl();
        api.init(app, "mk", "ch", null, false, false);
        // Logged before logging is enabled, so it must not appear at all.
        LOG.i("T", "silent");
        api.setLogEnable(true);
        LOG.i("T", "spoken");
        assertFalse(logged("silent"));
        assertTrue(logged("[T] spoken"));

        // Logger writes to its file only while that (marker) file exists; with no name yet (before
        // init sets it) the storage folder itself is no marker, so nothing is shown
        Logger.setName("");
        // With an empty name the storage folder itself would be the target, and it is not treated
        // as a marker, so neither a write nor a toast happens.
        Logger.append(app, "T", "unnamed");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        Logger.setName("debug.adx.logger");
        File marker = new File(Environment.getExternalStorageDirectory(), "debug.adx.logger");
        // The marker does not exist yet, so the line is dropped and append does not create the
        // file.
        Logger.append(app, "T", "lost");
        assertFalse(marker.exists());
        assertTrue(marker.createNewFile());
        Logger.append(app, "T", "kept");
        assertTrue(new String(Files.readAllBytes(marker.toPath())).contains("[T] kept"));

        // RollLogger writes at its level to logcat and to files that roll past 1 MB
        RollLogger.init(app, "adx.log", LogFacader.INFO);
        RollLogger.setTag("adx");
        RollLogger.d("T", "hidden");
        char[] line = new char[1000];
        Arrays.fill(line, 'x');
        // 1100 lines of 1000 characters are 1,100,000 bytes, more than 1 MB (1,048,576 bytes), so
        // the file must roll at least once; the rolled file adx.1.log must then hold at least 1
        // MB.
        for (int i = 0; i < 1100; i++) RollLogger.i("T", new String(line));
        RollLogger.i("T", "last");
        // The log folder sits next to the app's external files folder, under its parent.
        File dir = new File(app.getExternalFilesDir(null).getParent(), "log");
        String text = awaitText(new File(dir, "adx.log"), "last");
        // Closed only after the last line was seen, so nothing still queued is lost before the
        // assertions.
        RollLogger.close();
        assertTrue(text.contains("INFO  adx [") && text.contains("] [T] last"));
        assertFalse(text.contains("hidden"));
        assertTrue(new File(dir, "adx.1.log").length() >= 1024 * 1024);
    }

    @Test
    public void locationVotesGpsFirstThenNewest() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(LocationManager.class));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        // GPS is given the older fix (1000) and network the newer (2000), so picking GPS while it
        // is enabled shows provider priority wins over recency.
        gps.setTime(1000);
        Location net = new Location(LocationManager.NETWORK_PROVIDER);
        net.setTime(2000);
        lm.simulateLocation(gps);
        lm.simulateLocation(net);
        assertEquals(LocationManager.GPS_PROVIDER, LocationUtils.getCurrentLocation(app).getProvider());
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With GPS disabled, the network fix is returned.
        assertEquals(LocationManager.NETWORK_PROVIDER, LocationUtils.getCurrentLocation(app).getProvider());
    }

    @Test
    public void rangedDownloadToFileAndGet() throws Exception {
        final byte[] content = new byte[100];
        for (int i = 0; i < content.length; i++) content[i] = (byte) i;
        // Port 0 lets the system pick a free port, read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // Non-digits are stripped from the Range header, so "bytes=40-" gives a start offset
            // of 40.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            if (range != null) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-99/100");
            // A range request is answered with 206 and the rest of the content, for example 60
            // bytes from offset 40; a plain request gets 200 and all 100 bytes.
            ex.sendResponseHeaders(range == null ? 200 : 206, content.length - from);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(content, from, content.length - from);
            }
        });
        server.createContext("/moved", ex -> {
            ex.getResponseHeaders().set("Location", "/file");
            // A length of -1 sends the 302 with no body; the Location header holds a path on the
            // same server.
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/file";
        try {
            // a file holding the first 40 bytes is completed from offset 40
            File file = new File(app.getCacheDir(), "part.bin");
            Files.write(file.toPath(), Arrays.copyOf(content, 40));
            // The file is opened in append mode, so blocks received from offset 40 land after the
            // 40 bytes already written.
            final FileOutputStream out = new FileOutputStream(file, true);
            // Holds the offset and total size that the helper passes to onStart.
            final long[] start = new long[2];
            HTTPHelper helper = HTTPHelper.get(app);
            helper.setBlockListener(new HTTPHelper.OnBlockListener() {
                // Each block is appended to the file; a write error makes the listener return
                // false.
                public boolean onBlock(byte[] block, long size) {
                    try {
                        out.write(block, 0, (int) size);
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                }

                public boolean onStart(String u, long offset, long size, long total) {
                    start[0] = offset;
                    start[1] = total;
                    return true;
                }
            });
            // Downloading from offset 40 must report offset 40 and total 100, and leave the file
            // equal to the full 100-byte content.
            assertFalse(helper.download(url, 40).failed());
            out.close();
            assertEquals(40, start[0]);
            assertEquals(100, start[1]);
            assertArrayEquals(content, Files.readAllBytes(file.toPath()));

            assertArrayEquals(content, URLFileUtils.load(app, url));
            HTTPHelper.Result result = HTTPHelper.get(app).get(url);
            assertTrue(HTTPHelper.SUCCEED(result));
            assertArrayEquals(content, HTTPHelper.getResponseBody(result));
            // a redirect to a path on the same server is followed
            result = HTTPHelper.get(app).get(url.replace("/file", "/moved"));
            assertArrayEquals(content, HTTPHelper.getResponseBody(result));
            // After the redirect the result reports the final /file URL as its request URL.
            assertEquals(url, HTTPHelper.getRequestUrl(result));
            // Port 1 on the loopback address is expected to refuse the connection, so this request
            // must not count as a success.
            assertFalse(HTTPHelper.SUCCEED(HTTPHelper.get(app).get("http://127.0.0.1:1/file")));
        } finally {
            // Stopped in finally with no delay, so the server is shut down even when an assertion
            // fails.
            server.stop(0);
        }
    }
}
