/*
 * Steps through the task lifecycle of DownloadEngine and DownloadManager in one test. The engine
 * is a singleton whose set-up registers the notification handler and the receiver. Two enqueues of
 * one url share a controller, and the task goes idle only when its last listener leaves. An idle
 * task is reused for the next url, and a cleanup drops tasks that have been idle for over two
 * minutes, together with their models.
 */
package app.download.ad;

import static app.download.DownloadTestSupport.await;
import static app.download.DownloadTestSupport.engine;
import static app.download.DownloadTestSupport.model;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import app.download.DownloadTestSupport.Recorder;
import app.download.core.ad.model.ModelManager;
import app.download.core.engine.app.AppDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadEngineTest {
    @Test
    public void setsUpOnceEnqueuesReusesAndReleasesTasks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadEngine engine = engine(app);
        assertSame(engine, DownloadEngine.getInstance(app));
        assertTrue(AppDownloader.getInstance().notificationHandler != null && AppDownloader.receiverRegistered);
        DownloadManager manager = (DownloadManager) engine.manager;
        Recorder recorder = new Recorder();

        engine.enqueue(app, 1, recorder, model(11, "http://127.0.0.1:9/a.apk", "a", app.getFilesDir()));
        // The same url with another listener id adds a listener to the existing controller instead
        // of a new task.
        engine.enqueue(app, 2, recorder, model(11, "http://127.0.0.1:9/a.apk", "a", app.getFilesDir()));
        DownloadOperations a = manager.tasksByKey.get("http://127.0.0.1:9/a.apk");
        assertEquals(2, ((AdDownloadController) a).listeners.size());
        await(() -> recorder.has("idle")); // the lookup found no download

        // Listener 1 leaves, but listener 2 still holds the task.
        engine.onTaskIdle("http://127.0.0.1:9/a.apk", 1);
        assertTrue(manager.idleTasks.isEmpty()); // one listener left
        engine.onTaskIdle("http://127.0.0.1:9/a.apk", 2);
        assertEquals(1, manager.idleTasks.size());
        // Once idle, the task is found only in idleTasks, no longer by its url.
        assertFalse(manager.tasksByKey.containsKey("http://127.0.0.1:9/a.apk"));

        engine.enqueue(app, 3, recorder, model(12, "http://127.0.0.1:9/b.apk", "b", app.getFilesDir()));
        assertSame(a, manager.tasksByKey.get("http://127.0.0.1:9/b.apk")); // the idle task is reused
        assertTrue(manager.idleTasks.isEmpty());

        // With no idle task left, url c gets a new controller.
        engine.enqueue(app, 4, recorder, model(13, "http://127.0.0.1:9/c.apk", "c", app.getFilesDir()));
        AdDownloadController c = manager.findTask("http://127.0.0.1:9/c.apk");
        assertTrue(c != a);
        engine.onTaskIdle("http://127.0.0.1:9/c.apk", 4);
        // Moves c's last stop 121 s into the past, beyond two minutes.
        c.lastStopTime -= 121_000; // unused for over two minutes
        // A cleanup time of 0 lets the next idle event run the cleanup at once.
        manager.lastCleanupTime = 0;
        engine.onTaskIdle("http://127.0.0.1:9/b.apk", 99); // unknown listener: b stays, the cleanup runs
        assertTrue(manager.idleTasks.isEmpty());
        // The cleanup removed c's model 13 but kept model 12 of the still active b.
        assertFalse(ModelManager.Holder.instance.downloadModels.containsKey(13L));
        assertTrue(ModelManager.Holder.instance.downloadModels.containsKey(12L));
    }
}
