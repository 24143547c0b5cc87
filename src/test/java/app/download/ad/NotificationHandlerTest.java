/*
 * Drives one APK download end to end against a local server and checks how the notification
 * handler reacts to it. The task is enqueued as model 41, an action moves it from idle to
 * finished, and the handler is then reached through the task id that ModelManager holds for that
 * model, not through the model id. Notification actions are judged by the labels EventReporter
 * writes to the log. The install action is judged by the activity intent it starts, and the
 * failure path by a cancel callback on a listener added to DownloadManager. Each step waits on the
 * one before it through await, so the calls must stay in this order.
 */
package app.download.ad;

import static app.download.DownloadTestSupport.await;
import static app.download.DownloadTestSupport.engine;
import static app.download.DownloadTestSupport.model;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.download.DownloadTestSupport.Recorder;
import app.download.DownloadTestSupport.Server;
import app.download.api.download.callback.DownloadEventListener;
import app.download.core.ad.event.EventReporter;
import app.download.core.ad.model.ModelManager;
import app.download.core.api.download.model.DownloadModel;
import app.download.core.api.download.model.DownloadOptions;
import app.download.core.api.download.model.EventModel;
import app.download.core.engine.app.AppDownloader;
import app.download.core.engine.downloader.impl.Downloader;
import app.download.core.engine.downloader.model.DownloadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Scans the log Robolectric captured under EventReporter's tag; the check is a substring
     * match, so a label counts as reported if any log line contains it.
     */
    private static boolean reported(String label) {
        return ShadowLog.getLogsForTag(EventReporter.TAG).stream().anyMatch(item -> item.msg.contains(label));
    }

    @Test
    public void notificationActionsAndFailureReachTheirHandling() throws Exception {
        try (Server server = new Server(100)) {
            DownloadEngine engine = engine(app);
            Recorder recorder = new Recorder();
            String url = server.url("/game.apk");
            engine.enqueue(app, 1, recorder, model(41, url, "com.example.game", app.getFilesDir()));
            // The task must reach idle before findTask can return it for the URL, so acting on it
            // earlier would not work.
            await(() -> recorder.has("idle"));
            DownloadManager.getInstance().findTask(url).performAction(41, 2);
            await(() -> recorder.has("finished:"));
            // The handler takes the downloader's task id, which ModelManager keeps on the native
            // model registered for model id 41.
            int taskId = ModelManager.Holder.instance.getNativeModel(41).taskId;
            NotificationHandler handler = AppDownloader.getInstance().notificationHandler;

            // The three actions are checked together, so the assertion below shows only that the
            // install, pause and continue labels were all logged, not which action logged which.
            handler.handleNotificationAction(taskId, 3);
            handler.handleNotificationAction(taskId, 5);
            handler.handleNotificationAction(taskId, 6);
            assertTrue(reported("download_notificaion_install") && reported("download_notificaion_pause")
                    && reported("download_notificaion_continue"));
            handler.handleNotificationAction(taskId, 1); // a finished download of an app not installed: install it
            // Robolectric does not launch activities; it records the started intent, which is read
            // back here.
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The APK path comes from the model id: model 41 saved into the files dir gives
            // "<filesDir>/41.apk".
            assertEquals(new File(app.getFilesDir(), "41.apk").getPath(), install.getData().getPath());

            List<DownloadInfo> cancelled = new ArrayList<>();
            // The listener goes straight into DownloadManager's listener list; only onCancel
            // records anything.
            DownloadManager.getInstance().listeners.add(new DownloadEventListener() {
                @Override public void onStart(DownloadInfo info, String tag) { }
                @Override public void onPause(DownloadInfo info, String tag) { }
                @Override public void onProgress(DownloadInfo info, com.ss.android.socialbase.downloader.d.a error, String message) { }
                @Override public void onCancel(DownloadInfo info) { cancelled.add(info); }
                @Override public void onComplete(DownloadModel model, DownloadOptions options, EventModel event) { }
            });
            DownloadInfo info = Downloader.getInstance(app).getDownloadInfo(taskId);
            // A failure report is expected to cancel the task, which arrives as an onCancel
            // callback on another thread, hence the wait.
            handler.notifyDownloadFailed(info);
            await(() -> cancelled.size() == 1);
            // Identity (==) is checked: the callback must carry the very DownloadInfo object
            // passed in, and the failure must also be logged as "download_failed".
            assertTrue(cancelled.get(0) == info && reported("download_failed"));
        }
    }
}
