/*
 * Drives one AdDownloadController against the local Server: repeated clicks start, pause and then
 * resume a /half download, a /missing url ends in failure, and a lookup without a url returns
 * null.
 */
package app.download.ad;

import static app.download.DownloadTestSupport.await;
import static app.download.DownloadTestSupport.engine;
import static app.download.DownloadTestSupport.model;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.download.DownloadTestSupport.Recorder;
import app.download.DownloadTestSupport.Server;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdDownloadControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void clicksStartPauseAndResumeTheDownload() throws Exception {
        try (Server server = new Server(8192)) {
            DownloadEngine engine = engine(app);
            Recorder recorder = new Recorder();
            String url = server.url("/half/game.apk");
            engine.enqueue(app, 1, recorder, model(21, url, "com.example.game", app.getFilesDir()));
            // idle means the first lookup found no download, so the controller now exists and can
            // be fetched by url.
            await(() -> recorder.has("idle"));
            AdDownloadController controller = DownloadManager.getInstance().findTask(url);

            // Action 2 is the click; the same call starts, pauses and resumes, depending on the
            // task's state.
            controller.performAction(21, 2);
            // active with a non-zero percent means the first half has arrived while the server
            // holds the rest.
            await(() -> recorder.events.stream().anyMatch(e -> e.matches("active:[1-9].*")));
            // idle is event 0, so start must come directly after it.
            assertEquals("start", recorder.events.get(1));
            controller.performAction(21, 2);
            await(() -> recorder.has("paused:"));
            // Lets the held first response finish; the resumed download still has to ask for the
            // rest with a Range header.
            server.release.countDown();
            controller.performAction(21, 2);
            await(() -> recorder.has("finished:"));

            // Exactly one Range header: the resume from the paused offset.
            assertEquals(1, server.ranges.size()); // resumed with a ranged request
            assertEquals("finished:8192", recorder.events.get(recorder.events.size() - 1));
            // The whole 8192-byte body ended up in the file.
            assertEquals(8192, new File(app.getFilesDir(), "21.apk").length());
        }
    }

    @Test
    public void failedDownloadIsReported() throws Exception {
        try (Server server = new Server(10)) {
            DownloadEngine engine = engine(app);
            Recorder recorder = new Recorder();
            String url = server.url("/missing/game.apk");
            engine.enqueue(app, 1, recorder, model(22, url, "com.example.game", app.getFilesDir()));
            await(() -> recorder.has("idle"));
            // The 404 from /missing must end in a failed event, not in finished.
            DownloadManager.getInstance().findTask(url).performAction(22, 2);
            await(() -> recorder.has("failed"));
        }
    }

    @Test
    public void lookupWithoutUrlFindsNothing() {
        // A controller built without a url has nothing to look up, so the task returns null.
        assertNull(new AdDownloadController().new DownloadInfoTask().doInBackground());
    }
}
