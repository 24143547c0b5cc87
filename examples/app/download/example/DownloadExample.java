package app.download.example;

import static app.download.DownloadTestSupport.await;

import android.app.Application;

import app.download.DownloadTestSupport;
import app.download.DownloadTestSupport.Recorder;
import app.download.DownloadTestSupport.Server;
import app.download.ad.AdDownloadController;
import app.download.ad.DownloadEngine;
import app.download.ad.DownloadManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Serves a file from a local HTTP server, enqueues its download through DownloadEngine, clicks to
 * start, pause and resume it, and prints the status callbacks and the saved file's size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadExample {
    public static void main(String[] args) {
        System.setProperty("out", args.length > 0 ? args[0] : "target/shots");
        Result result = JUnitCore.runClasses(DownloadExample.class);
        result.getFailures().forEach(failure -> System.out.println("FAILED: " + failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (Server server = new Server(256 * 1024)) {
            DownloadEngine engine = DownloadTestSupport.engine(app);
            String url = server.url("/half/game.apk");
            Recorder recorder = new Recorder();
            engine.enqueue(app, 1, recorder, DownloadTestSupport.model(7, url, "com.example.game", app.getFilesDir()));
            await(() -> recorder.has("idle"));
            AdDownloadController controller = DownloadManager.getInstance().findTask(url);
            System.out.println("enqueued " + url + " -> task " + controller.getClass().getSimpleName()
                    + ", status: " + recorder.events);

            controller.performAction(7, 2);
            await(() -> recorder.events.stream().anyMatch(e -> e.matches("active:[1-9].*")));
            System.out.println("click 1 (start):  " + recorder.events);
            controller.performAction(7, 2);
            await(() -> recorder.has("paused:"));
            System.out.println("click 2 (pause):  " + recorder.events);
            server.release.countDown();
            controller.performAction(7, 2);
            await(() -> recorder.has("finished:"));
            System.out.println("click 3 (resume): " + recorder.events);
            System.out.println("resumed with Range: " + server.ranges);
            System.out.println("saved " + new File(app.getFilesDir(), "7.apk").length() + " bytes of "
                    + server.body.length);
        }
    }
}
