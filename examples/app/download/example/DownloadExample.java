/*
 * Runs one Robolectric test that drives the ad download stack from enqueue to cleanup against a
 * local HTTP server and prints what each step yields. Each download gets its own Recorder that
 * collects status strings, and most steps poll it with await before acting, so clicks,
 * notification actions and lookups happen only after the engine has reported the state they need.
 * Task controllers are found through the DownloadManager singleton by URL or key, and notification
 * and dialog handling go through the AppDownloader singleton, so every step shares process-wide
 * state within one run.
 */
package app.download.example;

import static app.download.DownloadTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import app.download.DownloadTestSupport;
import app.download.DownloadTestSupport.Recorder;
import app.download.DownloadTestSupport.Server;
import app.download.ad.AdDownloadController;
import app.download.ad.DownloadEngine;
import app.download.ad.DialogProvider;
import app.download.ad.DownloadManager;
import app.download.ad.NotificationHandler;
import app.download.appdownloader.DialogSupport;
import app.download.core.ad.event.EventReporter;
import app.download.core.ad.model.ModelManager;
import app.download.core.api.download.info.DeepLinkInfo;
import app.download.core.base.impl.model.AdDownloadModel;
import app.download.core.base.impl.model.AdEventModel;
import app.download.core.engine.app.AppDownloader;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Serves a file from a local HTTP server, enqueues its download through DownloadEngine, clicks to
 * start, pause and resume it, and prints the status callbacks and the saved file's size; then a
 * notification tap, a failed download, a deep-link click, a dialog and a listener leaving.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadExample {
    /**
     * Lets the example run without a JUnit launcher: the first argument, or target/shots, goes
     * into the out system property, each failure's trace is printed, and the exit code is 0 only
     * when the test passed.
     */
    public static void main(String[] args) {
        System.setProperty("out", args.length > 0 ? args[0] : "target/shots");
        Result result = JUnitCore.runClasses(DownloadExample.class);
        result.getFailures().forEach(failure -> System.out.println("FAILED: " + failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The try block closes the server when it ends, on an exception too, so every download
        // below must finish inside it.
        try (Server server = new Server(256 * 1024)) {
            DownloadEngine engine = DownloadTestSupport.engine(app);
            String url = server.url("/half/game.apk");
            Recorder recorder = new Recorder();
            // Listener id 1 and model id 7 are used again later: id 7 names the saved file 7.apk
            // and the native model read for the notification, and listener id 1 is the one
            // onTaskIdle removes at the end.
            engine.enqueue(app, 1, recorder, DownloadTestSupport.model(7, url, "com.example.game", app.getFilesDir()));
            await(() -> recorder.has("idle"));
            // findTask is keyed by the URL, so it is called only after idle shows that the enqueue
            // went through.
            AdDownloadController controller = DownloadManager.getInstance().findTask(url);
            System.out.println("enqueued " + url + " -> task " + controller.getClass().getSimpleName()
                    + ", status: " + recorder.events);

            controller.performAction(7, 2);
            // Waits for a status such as active:4096, whose text after the colon starts with a
            // digit from 1 to 9; active:0 does not match, so some bytes must have arrived before
            // the pause click.
            await(() -> recorder.events.stream().anyMatch(e -> e.matches("active:[1-9].*")));
            System.out.println("click 1 (start):  " + recorder.events);
            controller.performAction(7, 2);
            await(() -> recorder.has("paused:"));
            System.out.println("click 2 (pause):  " + recorder.events);
            // Counted down only after the pause was recorded and before the resume click;
            // server.ranges, printed next, shows the Range the resumed request carried.
            server.release.countDown();
            controller.performAction(7, 2);
            await(() -> recorder.has("finished:"));
            System.out.println("click 3 (resume): " + recorder.events);
            System.out.println("resumed with Range: " + server.ranges);
            // Compares the length of 7.apk in the files directory with the body the server holds;
            // the numbers match when the paused and resumed parts together make the whole file.
            System.out.println("saved " + new File(app.getFilesDir(), "7.apk").length() + " bytes of "
                    + server.body.length);

            // a tap on the finished download's notification opens the installer; pause is reported
            NotificationHandler handler = AppDownloader.getInstance().notificationHandler;
            // The notification handler takes the task id, not the model id, so it is read from the
            // native model that ModelManager keeps for id 7.
            int taskId = ModelManager.Holder.instance.getNativeModel(7).taskId;
            handler.handleNotificationAction(taskId, 1);
            // getNextStartedActivity gives null when the tap started nothing, and this line would
            // then throw.
            System.out.println("notification click -> " + shadowOf(app).getNextStartedActivity().getDataString());
            handler.handleNotificationAction(taskId, 5);
            // Takes the newest entry logged under EventReporter's tag as the report of the pause;
            // with no entries the index would be -1 and get would throw.
            List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag(EventReporter.TAG);
            System.out.println("notification pause -> event " + events.get(events.size() - 1).msg);

            // a failed download
            Recorder failing = new Recorder();
            String missing = server.url("/missing/other.apk");
            // Model id 8 with listener id 2 keeps this task apart from the first one in the
            // engine.
            engine.enqueue(app, 2, failing, DownloadTestSupport.model(8, missing, "com.example.other", app.getFilesDir()));
            await(() -> failing.has("idle"));
            DownloadManager.getInstance().findTask(missing).performAction(8, 2);
            await(() -> failing.has("failed"));
            System.out.println("missing file: " + failing.events);

            // once the game is installed, a click opens its deep link
            PackageInfo game = new PackageInfo();
            game.packageName = "com.example.game";
            // The game package gets a Main activity and a VIEW filter for the game scheme with the
            // DEFAULT category, which an implicit VIEW intent needs in order to resolve to that
            // activity.
            shadowOf(app.getPackageManager()).installPackage(game);
            ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter link = new IntentFilter(Intent.ACTION_VIEW);
            link.addDataScheme("game");
            link.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, link);
            // Uses the same package name as model 7, so this click is for an app that is now
            // installed.
            AdDownloadModel withLink = DownloadTestSupport.model(9, server.url("/game2.apk"), "com.example.game", app.getFilesDir());
            withLink.deepLink = new DeepLinkInfo();
            withLink.deepLink.openUrl = "game://level/1";
            Recorder linked = new Recorder();
            engine.enqueue(app, 3, linked, withLink);
            // Waits for any status at all, since this step only needs the task registered before
            // the click.
            await(() -> !linked.events.isEmpty());
            AdEventModel.Builder event = new AdEventModel.Builder();
            // Link mode 1 is the value GlobalInfo.allowsDeepLink accepts.
            event.linkMode = 1;
            DownloadManager.getInstance().performAction(withLink.getKey(), 9, 2, event.build(), null);
            System.out.println("click on installed app -> " + shadowOf(app).getNextStartedActivity().getDataString());

            // the download dialog reports its buttons
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            DialogSupport.Handle dialog = AppDownloader.getInstance().dialogProvider.createBuilder(activity)
                    .setTitle(android.R.string.dialog_alert_title).setMessage("Install game.apk?")
                    .setPositiveButton(android.R.string.ok, (d, which) -> System.out.println("dialog button " + which))
                    .setNegativeButton(android.R.string.cancel, (d, which) -> System.out.println("dialog button " + which))
                    .build();
            System.out.println("dialog showing: " + dialog.isShowing());
            ((AlertDialog) ((DialogProvider.DialogHolder) dialog).dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // AlertDialog delivers a button press as a message on the main looper, so the listener
            // prints dialog button -1, the BUTTON_POSITIVE value, only once this idle runs it.
            shadowOf(Looper.getMainLooper()).idle();

            // the listener leaves: its task goes to the idle pool
            engine.onTaskIdle(url, 1);
            System.out.println("after onTaskIdle: active " + DownloadManager.getInstance().tasksByKey.size()
                    + ", idle " + DownloadManager.getInstance().idleTasks.size());
        }
    }
}
