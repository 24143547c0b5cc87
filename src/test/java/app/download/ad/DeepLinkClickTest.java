/*
 * Checks where a click on an ad leads by reading the activity that the click starts under
 * Robolectric. The shadow package manager gets an installed game with a launcher activity and a
 * view filter for the game scheme, plus a market activity for market links. With the game
 * installed, a resolvable deep link opens itself and an unresolvable one launches the app. With
 * the package missing, market download mode opens the market details link.
 */
package app.download.ad;

import static app.download.DownloadTestSupport.await;
import static app.download.DownloadTestSupport.engine;
import static app.download.DownloadTestSupport.model;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import app.download.DownloadTestSupport.Recorder;
import app.download.core.api.download.info.DeepLinkInfo;
import app.download.core.base.impl.model.AdDownloadModel;
import app.download.core.base.impl.model.AdEventModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeepLinkClickTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Enqueues the model, clicks it with the given link and download modes, and returns the started activity's data. */
    private String click(AdDownloadModel model, int linkMode, int downloadMode) throws Exception {
        Recorder recorder = new Recorder();
        DownloadEngine.getInstance(app).enqueue(app, 1, recorder, model);
        // Waits for the first status event, so the task is registered before the click.
        await(() -> !recorder.events.isEmpty());
        AdEventModel.Builder event = new AdEventModel.Builder();
        event.linkMode = linkMode;
        event.downloadMode = downloadMode;
        // Clicks through the manager by the model's key and id, passing the link and download
        // modes in the event.
        DownloadManager.getInstance().performAction(model.getKey(), model.id, 2, event.build(), null);
        Intent started = shadowOf(app).getNextStartedActivity();
        // Formats the result as data plus package; a launch intent with no data but a package
        // gives "null com.example.game".
        return started == null ? null : started.getDataString() + (started.getPackage() == null ? "" : " " + started.getPackage());
    }

    private static AdDownloadModel withDeepLink(AdDownloadModel model, String openUrl) {
        model.deepLink = new DeepLinkInfo();
        model.deepLink.openUrl = openUrl;
        return model;
    }

    @Test
    public void clickOpensDeepLinkAppOrMarket() throws Exception {
        engine(app);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        // Installing the package makes the click take the installed branch for com.example.game.
        pm.installPackage(game);
        ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher filter is what the fallback launch intent resolves to.
        pm.addIntentFilterForActivity(main, launcher);
        IntentFilter link = new IntentFilter(Intent.ACTION_VIEW);
        link.addDataScheme("game");
        link.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(main, link);

        // installed: the deep link opens; an unresolvable one falls back to the app
        assertEquals("game://level/1", click(withDeepLink(model(31, "http://127.0.0.1:9/31.apk", "com.example.game",
                app.getFilesDir()), "game://level/1"), 1, 0));
        // The fallback intent carries no data but names the package, so click returns null
        // followed by the package name.
        assertEquals("null com.example.game", click(withDeepLink(model(32, "http://127.0.0.1:9/32.apk", "com.example.game",
                app.getFilesDir()), "nolink://x"), 1, 0));

        // not installed, market download mode: the market opens
        ComponentName market = new ComponentName("com.example.market", "com.example.market.Details");
        // The market activity gives market links a handler; without it no activity would resolve.
        pm.addActivityIfNotPresent(market);
        IntentFilter details = new IntentFilter(Intent.ACTION_VIEW);
        details.addDataScheme("market");
        details.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(market, details);
        assertEquals("market://details?id=com.example.other", click(model(33, "http://127.0.0.1:9/33.apk",
                "com.example.other", app.getFilesDir()), 0, 3));
    }
}
