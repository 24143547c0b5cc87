/*
 * Loads and shows each ad type through the plugin API against SDK classes that the tests control
 * through static switches: TTAdSdk.sNoFill and GDTADManager.sNoFill force load failures, and
 * NativeUnifiedAD.sPatternType picks the native ad's layout. Every test records listener callbacks
 * in an Events list and compares their exact order, so the sequence in which sources are tried,
 * fail, load and show is part of what is checked. Views are found by the tags AdPlaceholder puts
 * on close and skip buttons, and main-looper idling makes posted UI work happen before each check.
 * setUp points the slot lookup at a local SlotServer and initialises the plugin; tearDown resets
 * every static switch so no test leaks into the next.
 */
package com.obmevel.android.p1.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.obmevel.android.adview.NativeUnifiedAdView;
import com.obmevel.android.api.BannerAd;
import com.obmevel.android.api.FullScreenVideoAd;
import com.obmevel.android.api.INativeUnifiedAD;
import com.obmevel.android.api.InterstitialAd;
import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.api.RewardVideoAd;
import com.obmevel.android.api.SplashAd;
import com.obmevel.android.p1.AdxApiImpl;
import com.obmevel.android.p1.ad.common.Hosts;
import com.obmevel.android.p1.ad.csj.CsjInterstitialAd;
import com.obmevel.android.p1.ad.csj.CsjRewardVideoAd;
import com.obmevel.android.p1.ad.gdt.GdtInterstitialAd;
import com.obmevel.android.p1.ad.gdt.GdtNativeUnifiedAD;
import com.obmevel.android.p1.ad.gdt.GdtNativeUnifiedADCache;
import com.obmevel.android.p1.ad.gdt.GdtRewardVideoAd;
import com.obmevel.android.p1.ad.stub.NativeUnifiedAdStub;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.comm.managers.GDTADManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.ad.AdPlaceholder;
import standin.slot.SlotServer;

/** Each ad type loads and shows through the SDK stand-ins, with fallback and new-user protection. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdTypesTest {
    AdxApiImpl api;
    Activity activity;
    FrameLayout container;
    SlotServer server;
    /**
     * Each test's main listener; some tests create their own Events lists to keep a second flow's
     * callbacks apart.
     */
    final Events events = new Events();

    /** Records the listener's callbacks as "event:vendor". */
    public static class Events extends ArrayList<String> implements OnAdEventListener {
        public void toLoad(String vendor, String slotId) { add("toLoad:" + vendor); }
        public void onLoadSuccess(String vendor, String slotId, String ecpm) { add("loaded:" + vendor); }
        public void onLoadFail(String vendor, String slotId, String msg) { add("loadFail:" + vendor); }
        public void onAdShowed(String vendor, String slotId) { add("shown:" + vendor); }
        public void onAdVideoCached(String vendor, String slotId) { add("cached:" + vendor); }
        public void onAdClicked(String vendor, String slotId) { add("clicked:" + vendor); }
        public void onAdNoShow(String vendor, String slotId, String msg) { add("noShow:" + vendor); }
        public void onClosed() { add("closed"); }
        public void onError(Exception e) { add("error"); }
        public void setSDKVersion(String vendor, String version) { }
    }

    /**
     * Ad callbacks and view changes are posted to the main looper; running its pending tasks here
     * makes them take effect before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches the whole activity window rather than only the container, so close and skip views
     * added outside the container are found too.
     */
    View find(String tag) {
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = new SlotServer();
        Hosts.APIS[0] = server.url();
        api = new AdxApiImpl();
        // Six-argument init with the mk_privacyphoto key, whose config (from assets, as
        // SlotConfigTest shows) defines the slot ids used below.
        api.init(app, "mk_privacyphoto", "wandoujia", "mk_privacyphoto", false, false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @After
    public void tearDown() {
        // These fields are static, so each must go back to its default here or a no-fill or
        // pattern setting would carry into the next test.
        TTAdSdk.sNoFill = false;
        GDTADManager.sNoFill = false;
        NativeUnifiedAD.sPatternType = 1;
        // Dropping the shared native cache makes each test start with no prefetched native ad.
        GdtNativeUnifiedADCache.INSTANCE = null;
        server.close();
    }

    @Test
    public void splashShowsAndSkipCloses() throws Exception {
        SplashAd splash = api.getSplashAd(activity);
        splash.setContainerView(container);
        splash.setSkipView(new TextView(activity));
        splash.setSlotId("splash");
        splash.setOnAdEventListener(events);
        splash.load();
        // The splash ad adds one wrapper view to the container, and the ad's own view is that
        // wrapper's first child, which is clicked below.
        idle();
        assertEquals(1, container.getChildCount());
        ((ViewGroup) container.getChildAt(0)).getChildAt(0).performClick();
        find(AdPlaceholder.TAG_SKIP).performClick();
        idle();
        // Skipping removes the splash view again, and "closed" comes last in the events.
        assertEquals(0, container.getChildCount());
        // The splash slot is served by CSJ first.
        assertEquals(Arrays.asList("toLoad:CSJ", "loaded:CSJ", "shown:CSJ", "clicked:CSJ", "closed"), events);
    }

    @Test
    public void interstitialShowsAsPopupAndCloses() throws Exception {
        InterstitialAd ad = api.getInterstitialAd(activity);
        ad.setSlotId("interstitial");
        ad.setOnAdEventListener(events);
        ad.load();
        // show is called right after load without idling, so the ad must show once its load
        // completes.
        ad.show();
        idle();
        find(AdPlaceholder.TAG_CLOSE).performClick();
        idle();
        assertEquals(null, find(AdPlaceholder.TAG_CLOSE));
        // The interstitial slot is served by GDT first.
        assertEquals(Arrays.asList("toLoad:GDT", "loaded:GDT", "shown:GDT", "closed"), events);
    }

    @Test
    public void interstitialSourcesShowOnlyWhenAsked() throws Exception {
        CsjInterstitialAd csj = new CsjInterstitialAd(activity);
        csj.setSlotId("902000");
        csj.setOnAdEventListener(events);
        csj.load();
        idle();
        // Loading alone reports a load but shows nothing until show is called.
        assertEquals(Arrays.asList("toLoad:CSJ", "loaded:CSJ"), events);
        csj.show();
        idle();
        assertEquals(Arrays.asList("toLoad:CSJ", "loaded:CSJ", "shown:CSJ"), events);
        csj.close();

        // a GDT ad closed and loaded again shows only when asked, once the new ad is received
        GdtInterstitialAd gdt = new GdtInterstitialAd(activity);
        gdt.setSlotId("702000");
        gdt.load();
        gdt.show();
        idle();
        assertNotNull(find(AdPlaceholder.TAG_CLOSE));
        gdt.close();
        // A load after close, with no show, must leave no popup on screen.
        gdt.load();
        idle();
        // The close button's absence after idling shows the reloaded GDT ad did not show itself.
        assertEquals(null, find(AdPlaceholder.TAG_CLOSE));
        gdt.close();
        gdt.load();
        gdt.show();
        idle();
        assertNotNull(find(AdPlaceholder.TAG_CLOSE));
    }

    @Test
    public void bannerShowsRefreshesAndCloses() throws Exception {
        BannerAd banner = api.getBannerAd(activity);
        banner.setContainerView(container);
        banner.setSlotId("banner");
        banner.setOnAdEventListener(events);
        // Banners show as soon as they load, without a separate show call.
        banner.load(1);
        idle();
        assertTrue(events.contains("shown:GDT"));
        banner.refresh();
        idle();
        assertNotNull(container.findViewWithTag(AdPlaceholder.TAG_CLOSE));
        // refresh loads a new ad, so GDT's load event appears twice in total.
        assertEquals(2, events.stream().filter("loaded:GDT"::equals).count());
        container.findViewWithTag(AdPlaceholder.TAG_CLOSE).performClick();
        idle();
        // Clicking the banner's close view empties the container.
        assertEquals(0, container.getChildCount());
        assertTrue(events.contains("closed"));
    }

    @Test
    public void rewardVideoRewardsAfterPlaying() throws Exception {
        RewardVideoAd ad = api.getRewardVideoAd(activity);
        ad.setSlotId("reward_video");
        ad.setOnAdEventListener(events);
        ad.load();
        ad.show();
        idle();
        assertFalse(ad.getRewarded());
        // The reward flag is set only once the looper has been advanced six simulated seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(ad.getRewarded());
        find(AdPlaceholder.TAG_CLOSE).performClick();
        idle();
        assertEquals(Arrays.asList("toLoad:CSJ", "loaded:CSJ", "cached:CSJ", "shown:CSJ", "closed"), events);
    }

    @Test
    public void rewardVideoSourcesLoadAgainAfterAnErrorOrAClose() throws Exception {
        // Both source classes first fail once under no-fill and then must complete two full
        // load-show-close cycles each.
        for (RewardVideoAd ad : Arrays.asList(new CsjRewardVideoAd(activity), new GdtRewardVideoAd(activity))) {
            ad.setSlotId("904000");
            ad.setOnAdEventListener(events);
            TTAdSdk.sNoFill = true;
            GDTADManager.sNoFill = true;
            ad.load();
            idle();
            TTAdSdk.sNoFill = false;
            GDTADManager.sNoFill = false;
            for (int i = 0; i < 2; i++) {
                ad.load();
                ad.show();
                idle();
                View close = find(AdPlaceholder.TAG_CLOSE);
                assertNotNull(close);
                close.performClick();
                idle();
            }
        }
        // The CSJ ad is loaded three times (one failed load plus two cycles), giving three
        // toLoad:CSJ events; GDT's loads are not counted here.
        assertEquals(3, events.stream().filter("toLoad:CSJ"::equals).count());
    }

    @Test
    public void fullScreenVideoTakesOrientationAndCloses() throws Exception {
        FullScreenVideoAd ad = api.getFullScreenVideoAd(activity);
        ad.setSlotId("fullscreen_video");
        ad.setOnAdEventListener(events);
        // Orientation 2 makes the ad request landscape on the activity when shown, as the
        // assertion below checks.
        ad.setOrientation(2);
        ad.load();
        ad.show();
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        find(AdPlaceholder.TAG_CLOSE).performClick();
        idle();
        assertEquals(Arrays.asList("toLoad:CSJ", "loaded:CSJ", "shown:CSJ", "closed"), events);
    }

    @Test
    public void nativeExpressCyclesThroughLoadedAds() throws Exception {
        NativeExpressAd ad = api.getNativeExpressAd(activity);
        ad.setContainerView(container);
        ad.setSlotId("native_express");
        ad.setOnAdEventListener(events);
        // Three ads are loaded; each show moves to the next, so four shows give "Ad 1", "Ad 2",
        // "Ad 3", then wrap to "Ad 1".
        ad.load(3);
        ad.show();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            if (i > 0) ad.show();
            idle();
            // The ad's text view sits as the first child of the view the ad puts into the
            // container.
            texts.add(((TextView) ((ViewGroup) container.getChildAt(0)).getChildAt(0)).getText().toString());
        }
        assertEquals(Arrays.asList("Ad 1", "Ad 2", "Ad 3", "Ad 1"), texts);
        ad.close();
        idle();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void nativeUnifiedBindsViewsFromCache() throws Exception {
        NativeUnifiedAdView view = new NativeUnifiedAdView(activity);
        container.addView(view);
        // one stub fills the cache, the next binds the cached ad to the views
        NativeUnifiedAdStub prefetch = api.getNativeUnifiedAdStub(activity);
        prefetch.setContainerView(viewMap(view));
        prefetch.setSlotId("native_unified");
        prefetch.loadCache(1);
        idle();
        NativeUnifiedAdStub stub = loadNativeUnified(viewMap(view), events);
        // The poster image is loaded off the main thread, so the test polls for it rather than
        // idling once.
        waitForPoster(view);
        assertTrue(view.getTextTitle().getText().toString().startsWith("Ad title"));
        assertTrue(view.getTextDesc().getText().toString().startsWith("Ad description"));
        assertEquals("Open", view.getBtnCta().getText().toString());
        assertNotNull(view.getImgPoster().getDrawable());
        view.getBtnCta().performClick();
        // onResume on the stub is passed on to the bound ad data, whose resumed counter goes to 1.
        stub.onResume();
        idle();
        assertEquals(1, ((NativeUnifiedAD.Data) ((GdtNativeUnifiedAD) stub.mNativeUnifiedAD).mAdData).resumed);
        assertTrue(events.containsAll(Arrays.asList("loaded:GDT", "shown:GDT", "clicked:GDT")));
    }

    @Test
    public void nativeUnifiedBindsAnAdThatArrivesAfterLoad() throws Exception {
        NativeUnifiedAdView view = new NativeUnifiedAdView(activity);
        container.addView(view);
        Map<String, View> views = viewMap(view);
        views.keySet().removeAll(Arrays.asList(INativeUnifiedAD.IMG_LOGO, INativeUnifiedAD.TEXT_TITLE,
                INativeUnifiedAD.TEXT_DESC, INativeUnifiedAD.BTN_DOWNLOAD, INativeUnifiedAD.BTN_CTA));
        // no ad is cached, so the ad is bound when the cache's request answers, also without the
        // optional views
        NativeUnifiedAdStub stub = loadNativeUnified(views, events);
        waitForPoster(view);
        // The short sleep and idle give late callbacks time to arrive, so the exact list below
        // also shows that nothing more was reported.
        Thread.sleep(100);
        idle();
        assertEquals(Arrays.asList("toLoad:GDT", "loaded:GDT", "shown:GDT"), events);
        NativeUnifiedAD.Data ad = (NativeUnifiedAD.Data) ((GdtNativeUnifiedAD) stub.mNativeUnifiedAD).mAdData;
        stub.onResume();
        assertEquals(1, ad.resumed);

        // a three-image ad cannot be bound, and the caller is told
        GdtNativeUnifiedADCache.INSTANCE = null;
        // A fresh cache is needed so this load fetches a new ad built with the changed pattern
        // type.
        NativeUnifiedAD.sPatternType = 3;
        Events threeImages = new Events();
        loadNativeUnified(viewMap(view), threeImages);
        idle();
        // The load itself succeeds; the failure to bind comes afterwards as an error.
        assertEquals(Arrays.asList("toLoad:GDT", "loaded:GDT", "error"), threeImages);
    }

    /** A native unified stub on the test slot, bound to views, loading one ad. */
    NativeUnifiedAdStub loadNativeUnified(Map<String, View> views, Events listener) throws Exception {
        NativeUnifiedAdStub stub = api.getNativeUnifiedAdStub(activity);
        stub.setContainerView(views);
        stub.setSlotId("native_unified");
        stub.setOnAdEventListener(listener);
        stub.load(1);
        return stub;
    }

    /** Waits up to two seconds for the ad's poster to be drawn. */
    static void waitForPoster(NativeUnifiedAdView view) throws InterruptedException {
        for (int i = 0; i < 100 && view.getImgPoster().getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * Maps every INativeUnifiedAD key to the matching child of the view; tests remove the optional
     * entries to check binding without them.
     */
    static Map<String, View> viewMap(NativeUnifiedAdView view) {
        Map<String, View> map = new HashMap<>();
        map.put(INativeUnifiedAD.CONTAINER, view);
        map.put(INativeUnifiedAD.AD_CONTAINER, view.getAdFrameLayout());
        map.put(INativeUnifiedAD.GDT_MEDIA_VIEW, view.getGdtMediaView());
        map.put(INativeUnifiedAD.IMG_POSTER, view.getImgPoster());
        map.put(INativeUnifiedAD.IMG_LOGO, view.getImgLogo());
        map.put(INativeUnifiedAD.TEXT_TITLE, view.getTextTitle());
        map.put(INativeUnifiedAD.TEXT_DESC, view.getTextDesc());
        map.put(INativeUnifiedAD.BTN_DOWNLOAD, view.getBtnDownload());
        map.put(INativeUnifiedAD.BTN_CTA, view.getBtnCta());
        return map;
    }

    @Test
    public void fallsBackToNextSourceThenReportsErrors() throws Exception {
        // With GDT no-fill on, the interstitial slot falls back from GDT to CSJ; GDT's loadFail is
        // reported only after CSJ's load has begun, and CSJ then loads and shows.
        GDTADManager.sNoFill = true;
        InterstitialAd ad = api.getInterstitialAd(activity);
        ad.setSlotId("interstitial");
        ad.setOnAdEventListener(events);
        ad.load();
        ad.show();
        idle();
        assertEquals(Arrays.asList("toLoad:GDT", "error", "toLoad:CSJ", "loadFail:GDT", "loaded:CSJ", "shown:CSJ"), events);

        // GDTADManager.sNoFill is still on from above, so both splash sources fail: the caller
        // gets "error" and "closed" after CSJ fails, and GDT's loadFail comes last.
        TTAdSdk.sNoFill = true;
        Events splashEvents = new Events();
        SplashAd splash = api.getSplashAd(activity);
        splash.setContainerView(container);
        splash.setSlotId("splash");
        splash.setOnAdEventListener(splashEvents);
        splash.load();
        idle();
        assertEquals(Arrays.asList("toLoad:CSJ", "toLoad:GDT", "loadFail:CSJ", "error", "closed", "loadFail:GDT"), splashEvents);

        Events unknown = new Events();
        BannerAd banner = api.getBannerAd(activity);
        // A slot id missing from the config makes load throw, and the listener still gets exactly
        // one error before that.
        banner.setSlotId("no_such_slot");
        banner.setOnAdEventListener(unknown);
        try {
            banner.load(1);
            fail();
        } catch (Exception e) {
            assertEquals(Arrays.asList("error"), unknown);
        }
    }

    @Test
    public void adsWhoseLastSourceFailedLoadAgain() throws Exception {
        BannerAd banner = api.getBannerAd(activity);
        banner.setContainerView(container);
        banner.setSlotId("banner");
        NativeExpressAd express = api.getNativeExpressAd(activity);
        express.setContainerView(container);
        express.setSlotId("native_express");
        RewardVideoAd reward = api.getRewardVideoAd(activity);
        reward.setSlotId("reward_video");
        FullScreenVideoAd full = api.getFullScreenVideoAd(activity);
        full.setSlotId("fullscreen_video");
        InterstitialAd interstitial = api.getInterstitialAd(activity);
        interstitial.setSlotId("interstitial");
        // The same five ad objects run two rounds: with no fill every listener must see exactly
        // two errors and no load, and then with fill exactly one load and no error, which shows an
        // ad whose last source failed can load again.
        for (boolean noFill : new boolean[]{true, false}) {
            TTAdSdk.sNoFill = noFill;
            GDTADManager.sNoFill = noFill;
            List<Events> all = new ArrayList<>();
            for (int i = 0; i < 5; i++) all.add(new Events());
            banner.setOnAdEventListener(all.get(0));
            express.setOnAdEventListener(all.get(1));
            reward.setOnAdEventListener(all.get(2));
            full.setOnAdEventListener(all.get(3));
            interstitial.setOnAdEventListener(all.get(4));
            banner.load(1);
            express.load(1);
            reward.load();
            full.load();
            interstitial.load();
            idle();
            for (Events e : all) {
                assertEquals(noFill ? 2 : 0, e.stream().filter("error"::equals).count());
                assertEquals(noFill ? 0 : 1, e.stream().filter(s -> s.startsWith("loaded:")).count());
            }
        }
    }

    @Test
    public void newUserProtectionShowsNothing() throws Exception {
        // With new-user protection on, a banner and a native ad are both requested, and only one
        // error and one GDT load failure come back in total.
        api.setNewUserProtect(true);
        BannerAd banner = api.getBannerAd(activity);
        banner.setContainerView(container);
        banner.setSlotId("banner");
        banner.setOnAdEventListener(events);
        banner.load(1);

        NativeUnifiedAdView view = new NativeUnifiedAdView(activity);
        container.addView(view);
        NativeUnifiedAdStub stub = api.getNativeUnifiedAdStub(activity);
        stub.setContainerView(viewMap(view));
        stub.setSlotId("native_unified");
        stub.setOnAdEventListener(events);
        stub.load(1);
        idle();
        assertEquals(Arrays.asList("error", "loadFail:GDT"), events);
        // Nothing is added to the container beyond the native view, and no title is bound into it.
        assertEquals(1, container.getChildCount());
        assertEquals("", view.getTextTitle().getText().toString());
    }
}
