/*
 * Drives the ad plugin through its IAdxApi as a host app would, in one Robolectric test with
 * native graphics so views can be drawn into PNGs. A local SlotServer takes the place of the first
 * API host and serves the slot config read from the media-key asset; the plugin's config is
 * printed after init, after the first network sync, and after a change on the server outlives the
 * cached expiry. Each ad type is then loaded and shown in one activity whose container view is
 * reused, with a Printer logging callbacks. The main looper is advanced by hand after each step,
 * and static no-fill flags on two SDK entry points are switched on and back off to show fallback
 * and total failure.
 */
package com.obmevel.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obmevel.android.adview.NativeUnifiedAdView;
import com.obmevel.android.api.BannerAd;
import com.obmevel.android.api.FullScreenVideoAd;
import com.obmevel.android.api.IAdxApi;
import com.obmevel.android.api.INativeUnifiedAD;
import com.obmevel.android.api.InterstitialAd;
import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.api.RewardVideoAd;
import com.obmevel.android.api.SplashAd;
import com.obmevel.android.p1.AdxApiImpl;
import com.obmevel.android.p1.PluginMain;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.common.Hosts;
import com.obmevel.android.p1.ad.common.Threads;
import com.obmevel.android.p1.ad.model.MediaSlot;
import com.obmevel.android.p1.ad.stub.NativeUnifiedAdStub;
import com.obmevel.android.p1.common.utils.AMetaUtils;
import com.obmevel.android.p1.common.utils.AssetsUtils;
import com.qq.e.comm.managers.GDTADManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.ad.AdPlaceholder;
import standin.slot.SlotServer;

/**
 * The ad plugin as a host app uses it: IAdxApi through PluginMain, its slot config from the
 * media-key asset and the (stand-in) slot server, then each ad type in an activity on the (stand-in)
 * CSJ and GDT SDKs, printing what each call returns and every listener callback. Saves PNGs of a
 * splash and a banner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdPluginExample {
    /**
     * Name of the system property that main fills and shot reads for the PNG directory.
     */
    static final String OUT = "adplugin.example.out";
    /**
     * Set once the activity is built; tagged, click and shot all read it, so none of them can run
     * before that.
     */
    Activity activity;

    /**
     * The first argument, or target/shots, becomes the output directory; the exit code is 0 only
     * when the test passed.
     */
    public static void main(String[] args) {
        System.setProperty(OUT, args.length > 0 ? args[0] : "target/shots");
        Result result = JUnitCore.runClasses(AdPluginExample.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Prints every callback the plugin sends. */
    static class Printer implements OnAdEventListener {
        public void toLoad(String t, String s) { p("    toLoad(" + t + ", " + s + ")"); }
        public void onLoadSuccess(String t, String s, String x) { p("    onLoadSuccess(" + t + ", " + s + ", " + x + ")"); }
        public void onLoadFail(String t, String s, String x) { p("    onLoadFail(" + t + ", " + s + ", " + x + ")"); }
        public void onAdShowed(String t, String s) { p("    onAdShowed(" + t + ", " + s + ")"); }
        public void onAdVideoCached(String t, String s) { p("    onAdVideoCached(" + t + ", " + s + ")"); }
        public void onAdClicked(String t, String s) { p("    onAdClicked(" + t + ", " + s + ")"); }
        public void onAdNoShow(String t, String s, String x) { p("    onAdNoShow(" + t + ", " + s + ", " + x + ")"); }
        public void onClosed() { p("    onClosed()"); }
        public void onError(Exception e) { p("    onError(" + e.getMessage() + ")"); }
        public void setSDKVersion(String t, String v) { p("    setSDKVersion(" + t + ", " + v + ")"); }
    }

    static void p(String s) {
        System.out.println(s);
    }

    /**
     * Advances the main looper's clock by 50 ms and runs what was posted for that window, which is
     * enough for the plugin's posted callbacks without jumping over timed events such as a video's
     * end.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Posts a marker task to Threads.NETWORK and waits up to 20 s for it to run; the await result
     * is ignored, so a timeout goes on without notice.
     */
    static void awaitNetwork() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Threads.NETWORK.post(done::countDown);
        done.await(20, TimeUnit.SECONDS);
    }

    /**
     * Builds a one-line summary, for example expires=1s s1=a:10;b:20; for one slot s1 with two
     * source slots, sources a and b and position ids 10 and 20.
     */
    static String slots(MediaSlot ms) {
        StringBuilder sb = new StringBuilder("expires=" + ms.expires + "s");
        for (MediaSlot.Slot slot : ms.slots) {
            sb.append(" ").append(slot.slotid).append("=");
            for (MediaSlot.SourceSlot ss : slot.source_slots) sb.append(ss.source).append(":").append(ss.posid).append(";");
        }
        return sb.toString();
    }

    /**
     * Searches the whole window's view tree by tag and gives null when no view carries it.
     */
    View tagged(String tag) {
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    /**
     * A missing view is skipped silently, but the looper is still idled so posted work from the
     * previous step runs either way.
     */
    void click(String tag) {
        View v = tagged(tag);
        if (v != null) v.performClick();
        idle();
    }

    /**
     * Draws the decor view as laid out at that moment; a decor with zero width or height makes
     * createBitmap throw.
     */
    void shot(String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bm = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bm));
        File file = new File(System.getProperty(OUT, "target/shots"), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        p("  saved " + file);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String channel = AMetaUtils.getMetaAsString(app, "CHANNEL", "");
        // The media key's meta name is built from the channel, so channel demo reads
        // demo_MEDIAKEY; both default to an empty string when the manifest lacks them.
        String mediaKey = AMetaUtils.getMetaAsString(app, channel + "_MEDIAKEY", "");
        p("manifest: channel=" + channel + ", mediaKey=" + mediaKey);

        // the slot server answers the asset's config with a 1 s expiry
        SlotServer server = new SlotServer();
        // Points the first API host at the local server before the plugin is initialized.
        Hosts.APIS[0] = server.url();
        // The asset named by the media key is parsed, and only its data object is served, with
        // expires forced to 1.
        JsonObject data = JsonParser.parseString(AssetsUtils.getString(app, mediaKey)).getAsJsonObject().getAsJsonObject("data");
        data.addProperty("expires", 1);
        server.put(mediaKey, data.toString());
        p("slot server at " + server.url());

        IAdxApi api = (IAdxApi) PluginMain.getObject(app, app, IAdxApi.class);
        p("PluginMain.getObject(IAdxApi) = " + api.getClass().getName());
        p("PluginMain.init = " + PluginMain.init(app, app, "adplugin.dex", app.getCacheDir().getPath()));
        api.init(app, mediaKey, channel, mediaKey, false, false);
        // The cast reaches requireMediaSlot and setNewUserProtect, which IAdxApi does not offer.
        AdxApiImpl impl = (AdxApiImpl) api;
        p("after init (from assets):   " + slots(impl.requireMediaSlot(app)));
        awaitNetwork();
        // Read after the network queue drained, so this line and the one before show the asset
        // config and the server config.
        p("after sync (from server):   " + slots(impl.requireMediaSlot(app)));

        // a config change on the server reaches the plugin once the cached one expires
        data.getAsJsonArray("slots").get(0).getAsJsonObject().getAsJsonArray("source_slots")
                .get(0).getAsJsonObject().addProperty("posid", "901999");
        server.put(mediaKey, data.toString());
        // Sleeps 1100 ms, past the 1 s expiry the server now returns.
        Thread.sleep(1100);
        // Called once after expiry and read again only after awaitNetwork, so the printed config
        // is the one held when the network queue is done.
        impl.requireMediaSlot(app);
        awaitNetwork();
        p("after change on the server: " + slots(impl.requireMediaSlot(app)));
        p("server requests: " + server.mRequests);

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(activity);
        TextView host = new TextView(activity);
        host.setText("Host app content");
        // The container takes all height left over through weight 1, and the host text view keeps
        // its wrap-content height below it; -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        root.addView(container, new LinearLayout.LayoutParams(-1, -1, 1));
        root.addView(host, new LinearLayout.LayoutParams(-1, -2));
        activity.setContentView(root);

        p("splash:");
        SplashAd splash = api.getSplashAd(activity);
        splash.setContainerView(container);
        splash.setSkipView(new TextView(activity));
        splash.setSlotId("splash");
        splash.setOnAdEventListener(new Printer());
        splash.load();
        idle();
        // The PNG is taken after idle so the loaded splash is already in the container.
        shot("adplugin_splash.png");
        click(AdPlaceholder.TAG_SKIP);

        p("interstitial:");
        InterstitialAd inter = api.getInterstitialAd(activity);
        inter.setSlotId("interstitial");
        inter.setOnAdEventListener(new Printer());
        inter.load();
        inter.show();
        idle();
        click(AdPlaceholder.TAG_CLOSE);

        p("banner:");
        // Gives the container a fixed 300 px height with weight 0, so the banner sits in a strip
        // above the host text instead of filling the screen.
        container.getLayoutParams().height = 300;
        ((LinearLayout.LayoutParams) container.getLayoutParams()).weight = 0;
        container.requestLayout();
        BannerAd banner = api.getBannerAd(activity);
        banner.setContainerView(container);
        banner.setSlotId("banner");
        banner.setOnAdEventListener(new Printer());
        banner.load(1);
        idle();
        shot("adplugin_banner.png");
        banner.refresh();
        idle();
        click(AdPlaceholder.TAG_CLOSE);

        p("reward video:");
        RewardVideoAd reward = api.getRewardVideoAd(activity);
        reward.setSlotId("reward_video");
        reward.setOnAdEventListener(new Printer());
        reward.load();
        reward.show();
        idle();
        p("  getRewarded() before the video ends = " + reward.getRewarded());
        // Moves the looper clock 6 s on so the video's timed end can fire; the two getRewarded
        // prints show the value before and after.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        p("  getRewarded() after the video ends = " + reward.getRewarded());
        click(AdPlaceholder.TAG_CLOSE);

        p("full-screen video:");
        FullScreenVideoAd full = api.getFullScreenVideoAd(activity);
        full.setSlotId("fullscreen_video");
        full.setOnAdEventListener(new Printer());
        full.setOrientation(2);
        full.load();
        full.show();
        idle();
        // 0 is SCREEN_ORIENTATION_LANDSCAPE, which the print compares with the value set by
        // setOrientation(2).
        p("  requested orientation = " + activity.getRequestedOrientation() + " (0 = landscape)");
        click(AdPlaceholder.TAG_CLOSE);

        p("native express:");
        NativeExpressAd express = api.getNativeExpressAd(activity);
        express.setContainerView(container);
        express.setSlotId("native_express");
        express.setOnAdEventListener(new Printer());
        // Loads three ads and shows them one by one; each show reads the text of the first child
        // inside the container's first child.
        express.load(3);
        for (int i = 0; i < 3; i++) {
            express.show();
            idle();
            p("  show() -> " + ((TextView) ((ViewGroup) container.getChildAt(0)).getChildAt(0)).getText());
        }
        express.close();
        idle();

        p("native unified:");
        NativeUnifiedAdView adView = new NativeUnifiedAdView(activity);
        container.addView(adView);
        Map<String, View> views = new HashMap<>();
        // Each role key maps to the view of NativeUnifiedAdView that plays that part, which is how
        // the stub knows where to put title, poster, buttons and media.
        views.put(INativeUnifiedAD.CONTAINER, adView);
        views.put(INativeUnifiedAD.AD_CONTAINER, adView.getAdFrameLayout());
        views.put(INativeUnifiedAD.GDT_MEDIA_VIEW, adView.getGdtMediaView());
        views.put(INativeUnifiedAD.IMG_POSTER, adView.getImgPoster());
        views.put(INativeUnifiedAD.IMG_LOGO, adView.getImgLogo());
        views.put(INativeUnifiedAD.TEXT_TITLE, adView.getTextTitle());
        views.put(INativeUnifiedAD.TEXT_DESC, adView.getTextDesc());
        views.put(INativeUnifiedAD.BTN_DOWNLOAD, adView.getBtnDownload());
        views.put(INativeUnifiedAD.BTN_CTA, adView.getBtnCta());
        NativeUnifiedAdStub prefetch = api.getNativeUnifiedAdStub(activity);
        prefetch.setContainerView(views);
        prefetch.setSlotId("native_unified");
        prefetch.setOnAdEventListener(new Printer());
        // A first stub fills the cache for the same slot before a second stub loads it.
        prefetch.loadCache(1);
        idle();
        NativeUnifiedAdStub unified = api.getNativeUnifiedAdStub(activity);
        unified.setContainerView(views);
        unified.setSlotId("native_unified");
        unified.setOnAdEventListener(new Printer());
        unified.load(1);
        // Polls up to 100 times with 20 ms sleeps and a looper idle each time, until the poster
        // has a drawable; after that the values are printed either way.
        for (int i = 0; i < 100 && adView.getImgPoster().getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        p("  title=" + adView.getTextTitle().getText() + ", desc=" + adView.getTextDesc().getText()
                + ", cta=" + adView.getBtnCta().getText() + ", poster=" + adView.getImgPoster().getDrawable());
        adView.getBtnCta().performClick();
        unified.onResume();
        idle();
        // Empties the container so the next ads start with no children.
        container.removeAllViews();

        p("fallback (GDT answers no-fill):");
        // Static flag on the GDT entry point; with it alone set, the interstitial below shows how
        // another source is used.
        GDTADManager.sNoFill = true;
        InterstitialAd fallback = api.getInterstitialAd(activity);
        fallback.setSlotId("interstitial");
        fallback.setOnAdEventListener(new Printer());
        fallback.load();
        fallback.show();
        idle();
        click(AdPlaceholder.TAG_CLOSE);
        p("all sources fail (splash):");
        // With both flags set no source fills the splash; both are cleared again right after,
        // since they are static and would affect every later load.
        TTAdSdk.sNoFill = true;
        SplashAd failing = api.getSplashAd(activity);
        failing.setContainerView(container);
        failing.setSlotId("splash");
        failing.setOnAdEventListener(new Printer());
        failing.load();
        idle();
        GDTADManager.sNoFill = false;
        TTAdSdk.sNoFill = false;

        p("new-user protection on (banner):");
        impl.setNewUserProtect(true);
        BannerAd protectedBanner = api.getBannerAd(activity);
        protectedBanner.setContainerView(container);
        protectedBanner.setSlotId("banner");
        protectedBanner.setOnAdEventListener(new Printer());
        protectedBanner.load(1);
        idle();
        // The printed child count shows whether the banner put anything in the container with
        // new-user protection on.
        p("  container children = " + container.getChildCount());
        server.close();
    }
}
