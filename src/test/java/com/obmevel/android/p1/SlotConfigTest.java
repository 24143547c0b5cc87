/*
 * Checks where the ad plugin gets its media-slot config: from memory, preferences, bundled assets,
 * or the slot server that the tests point Hosts.APIS[0] at. slot() builds the server's JSON and
 * awaitNetwork waits for the network thread, so assertions made after it see the fetched result.
 * The tests cover the lookup order at init, the plugin entry points in PluginMain, SlotManager's
 * expiry and cache rules, and GetMediaSlot's fail-over across hosts and its server errors.
 */
package com.obmevel.android.p1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.obmevel.android.api.IAdxApi;
import com.obmevel.android.p1.ad.common.Hosts;
import com.obmevel.android.p1.ad.common.SPUtils;
import com.obmevel.android.p1.ad.common.Threads;
import com.obmevel.android.p1.ad.csj.CsjInit;
import com.obmevel.android.p1.ad.gdt.GdtInit;
import com.obmevel.android.p1.ad.model.MediaSlot;
import com.obmevel.android.p1.ad.slot.GetMediaSlot;
import com.obmevel.android.p1.ad.slot.SlotManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.slot.SlotServer;

/** Slot config from memory, preferences, assets and the slot server; plugin entry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlotConfigTest {
    /**
     * Config is keyed by media key and channel: preferences store it under MK + "_wandoujia", and
     * SlotManager's map uses keys such as "mk_ch".
     */
    static final String MK = "mk_privacyphoto";
    Application app;
    SlotServer server;

    /** A MediaSlot JSON with the given sources ("csj:appid,...") and one slot. */
    public static String slot(long expires, String slotId, String sources) {
        StringBuilder src = new StringBuilder(), pos = new StringBuilder();
        for (String s : sources.split(",")) {
            String[] p = s.split(":");
            src.append(src.length() > 0 ? "," : "").append("{\"source\":\"").append(p[0]).append("\",\"appid\":\"").append(p[1]).append("\"}");
            pos.append(pos.length() > 0 ? "," : "").append("{\"source\":\"").append(p[0]).append("\",\"posid\":\"").append(p[0]).append("1\"}");
        }
        return "{\"expires\":" + expires + ",\"sources\":[" + src + "],\"slots\":[{\"slotid\":\"" + slotId + "\",\"source_slots\":[" + pos + "]}]}";
    }

    /**
     * Posts a latch countdown to the network thread and waits up to 20 seconds for it to run; the
     * tests rely on this so that work queued there earlier has finished, and a timeout fails the
     * test.
     */
    public static void awaitNetwork() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Threads.NETWORK.post(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new SlotServer();
        // Hosts.APIS is a static array, so this change reaches every later request in the process,
        // not only the ones made in this test.
        Hosts.APIS[0] = server.url();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void initTakesAssetsThenServerThenPreferences() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IAdxApi api = (IAdxApi) PluginMain.getObject(app, app, IAdxApi.class);
        // nothing known anywhere: the getters throw
        api.init(app, "mk_unknown", "wandoujia");
        awaitNetwork();
        try {
            api.getSplashAd(activity);
            fail();
        } catch (Exception e) {
            assertEquals("media slot not found", e.getMessage());
        }

        // The server already holds a config for MK, but the first lookup below must still come
        // from assets (slot "splash").
        server.put(MK, slot(3600, "from_server", "csj:5000001,gdt:1100000001"));
        api.init(app, MK, "wandoujia", MK, false, false);
        MediaSlot fromAssets = ((AdxApiImpl) api).requireMediaSlot(app);
        assertEquals("splash", fromAssets.slots.get(0).slotid);
        // Init with a known config also starts both ad SDKs, which is why a splash ad can be
        // obtained right away.
        assertTrue(CsjInit.isInited() && GdtInit.isInited());
        assertNotNull(api.getSplashAd(activity));

        // assets carry no produce time, so they are refreshed from the server at once
        awaitNetwork();
        // The request body names the media key as "appkey".
        assertTrue(server.mLastRequest.contains("\"appkey\":\"" + MK + "\""));
        assertEquals("from_server", ((AdxApiImpl) api).requireMediaSlot(app).slots.get(0).slotid);
        assertTrue(SPUtils.contains(app, MK + "_wandoujia"));

        // a new plugin instance reads the fresh config from the preferences, no request
        int requests = server.mRequests;
        IAdxApi again = (IAdxApi) PluginMain.getObject(app, app, IAdxApi.class);
        again.init(app, MK, "wandoujia");
        awaitNetwork();
        assertEquals("from_server", ((AdxApiImpl) again).requireMediaSlot(app).slots.get(0).slotid);
        assertEquals(requests, server.mRequests);
    }

    @Test
    public void pluginEntryRefusesOtherTypes() throws Exception {
        assertTrue(PluginMain.getObject(app, app, IAdxApi.class) instanceof AdxApiImpl);
        try {
            PluginMain.getObject(app, app, Runnable.class);
            fail();
        } catch (Exception e) {
            // Any type other than IAdxApi is refused with an exception whose message starts with
            // "unsupported class".
            assertTrue(e.getMessage().startsWith("unsupported class"));
        }
        assertEquals("OK", PluginMain.init(app, app, "plugin.dex", "dir"));
        assertEquals("OK", PluginMain.uninit(app, app, "plugin.dex", "dir"));
    }

    @Test
    public void expiryAndChangedSourcesKeepTheCache() throws Exception {
        SlotManager sm = new SlotManager();
        // assets given as a JSON string; loaded data count as expired
        sm.loadLocal(app, "mk", "ch", "{\"code\":0,\"data\":" + slot(60, "a", "csj:c1") + "}");
        MediaSlot cached = sm.mMediaSlotMap.get("mk_ch");
        assertTrue(sm.isExpired(cached));
        // With produce_time at now and expires 60, the config is fresh; moving produce_time back
        // 61000 ms makes it 61 s old, past the 60 s limit, so it counts as expired again.
        cached.produce_time = System.currentTimeMillis();
        assertFalse(sm.isExpired(cached));
        cached.produce_time -= 61000;
        assertTrue(sm.isExpired(cached));

        // the server names other accounts: preferences take them, the cache keeps its own
        server.put("mk", slot(60, "b", "gdt:g1"));
        sm.syncFromRemote(app, "mk", "ch");
        awaitNetwork();
        assertEquals("a", sm.mMediaSlotMap.get("mk_ch").slots.get(0).slotid);
        assertEquals("b", sm.getLocalMediaSlot(app, "mk", "ch").slots.get(0).slotid);

        // the same accounts and more: the cache is updated
        SPUtils.clear(app);
        // This answer holds the cached account c1 plus g1, so the cache takes it and now shows
        // slot "c".
        server.put("mk", slot(60, "c", "csj:c1,gdt:g1"));
        sm.syncFromRemote(app, "mk", "ch");
        awaitNetwork();
        assertEquals("c", sm.mMediaSlotMap.get("mk_ch").slots.get(0).slotid);
    }

    @Test
    public void requestFailsOverDeadHostAndReportsServerError() throws Exception {
        server.put("mk", slot(60, "a", "csj:c1"));
        GetMediaSlot gms = new GetMediaSlot(app);
        // Port 1 on the loopback address is expected to refuse the connection, so the request must
        // move on to the second host to succeed.
        gms.setTargetHosts(new String[]{"http://127.0.0.1:1/", server.url()});
        gms.setMediaKey("mk");
        gms.setChannel("ch");
        MediaSlot ms = gms.request();
        assertEquals("a", ms.slots.get(0).slotid);
        // A fetched config is stamped with a produce time, which is what the expiry check measures
        // against.
        assertTrue(ms.produce_time > 0);

        gms.setMediaKey("mk_other");
        try {
            gms.request();
            fail();
        } catch (Exception e) {
            // The server's error code and message are folded into the exception text as "remote
            // server error(<code> <message>)".
            assertEquals("remote server error(1 unknown media key)", e.getMessage());
        }
    }
}
