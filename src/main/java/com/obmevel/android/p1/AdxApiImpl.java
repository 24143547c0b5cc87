/*
 * Implements the ad API entry point. init stores the protect flag, configures logging, registers a
 * MediaManager and a SlotManager in the shared ResourceManager, loads an optional local slot
 * config, and starts the SDK for each listed ad source. Every ad getter then builds a stub for its
 * ad type, attaches the MediaSlot looked up again through those registered managers, and copies
 * the current new-user-protect flag. init must therefore run before any getter, because
 * requireMediaSlot reads both managers from ResourceManager.
 */
package com.obmevel.android.p1;

import android.app.Activity;
import android.content.Context;

import com.obmevel.android.api.BannerAd;
import com.obmevel.android.api.FullScreenVideoAd;
import com.obmevel.android.api.IAdxApi;
import com.obmevel.android.api.InterstitialAd;
import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.api.RewardVideoAd;
import com.obmevel.android.api.SplashAd;
import com.obmevel.android.p1.ad.csj.CsjInit;
import com.obmevel.android.p1.ad.gdt.GdtInit;
import com.obmevel.android.p1.ad.media.MediaManager;
import com.obmevel.android.p1.ad.model.MediaSlot;
import com.obmevel.android.p1.ad.slot.SlotManager;
import com.obmevel.android.p1.ad.stub.BannerAdStub;
import com.obmevel.android.p1.ad.stub.FullScreenVideoAdStub;
import com.obmevel.android.p1.ad.stub.InterstitialAdStub;
import com.obmevel.android.p1.ad.stub.NativeExpressAdStub;
import com.obmevel.android.p1.ad.stub.NativeUnifiedAdStub;
import com.obmevel.android.p1.ad.stub.RewardVideoAdStub;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.ad.stub.SplashAdStub;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.log.Logger;
import com.obmevel.android.p1.common.utils.ObjUtils;

public class AdxApiImpl implements IAdxApi {
    public static final String TAG = "AdxApiImpl";
    /**
     * Created lazily by getInstance under a class-level lock, so concurrent first calls still
     * produce one instance.
     */
    public static AdxApiImpl INSTANCE = null;

    /**
     * Copied into each stub when it is created. A later change through setNewUserProtect or init
     * does not reach stubs already handed out.
     */
    public boolean isNewUserProtect = false;

    public static AdxApiImpl getInstance() {
        synchronized (AdxApiImpl.class) {
            if (INSTANCE == null) {
                INSTANCE = new AdxApiImpl();
            }
        }
        return INSTANCE;
    }


    @Override
    public void init(Context context, String mediaKey, String channel) {
        // Defaults: no local config, new-user protection off and SDK logging off.
        init(context, mediaKey, channel, null, false,false);
    }

    @Override
    public void init(Context context, String mediaKey, String channel, String assets, boolean isNewUserProtect, boolean logEnabled) {
        // The value passed here overrides any earlier setNewUserProtect call.
        this.isNewUserProtect = isNewUserProtect;
        // LOG的开关
        LOG.setEnabled(logEnabled);
        // Both log helpers get the same tag, so plugin output can be filtered under one name.
        LOG.setTag("adx.plugin");
        Logger.setTag("adx.plugin");
        Logger.setName("debug.adx.logger");

        String msg = new StringBuilder()
                .append("init: mediaKey=").append(mediaKey)
                .append(", channel=").append(channel)
                .append(", assets=").append(assets)
                .append(", NUP = ").append(isNewUserProtect)
                .toString();
        LOG.i(TAG, msg);

        // 注入媒体的管理器
        ResourceManager.getInstance().add(new MediaManager(mediaKey, channel));
        // 注入{广告位}的管理器
        ResourceManager.getInstance().add(new SlotManager());
        // ResourceManager keys entries by exact class. The add calls above replace any manager of
        // the same class from an earlier init, so this get returns the SlotManager just added.
        SlotManager slotManager = ResourceManager.getInstance().get(SlotManager.class);
        // With null or empty assets, as from the short init, only the slot lookup below runs.
        if (!ObjUtils.empty(assets)) {
            // 加载本地广告配置
            slotManager.loadLocal(context, mediaKey, channel, assets);
        }

        // The lookup uses the same mediaKey and channel given to MediaManager, so requireMediaSlot
        // later resolves the same slot.
        MediaSlot mediaSlot = slotManager.getMediaSlot(context, mediaKey, channel);
        if (mediaSlot != null) {
            // 初始化广告主体
            if (!ObjUtils.empty(mediaSlot.sources)) {
                for (MediaSlot.Source source : mediaSlot.sources) {
                    // Each source is matched by its code against SourceEnum, and its SDK is
                    // initialized with that source's appid. Codes matching neither GDT nor CSJ are
                    // skipped, and a repeated code initializes its SDK again.
                    if (SourceEnum.GDT.codeEquals(source.source)) {
                        GdtInit.init(context, source.appid);
                    } else if (SourceEnum.CSJ.codeEquals(source.source)) {
                        CsjInit.init(context, source.appid);
                    }
                }
            }
        } else {
            // A missing slot does not fail init. The ad getters throw later, when requireMediaSlot
            // finds no slot.
            LOG.w(TAG, "media slot not prepared ...");
        }
    }

    /**
     * Resolves the slot again on every call, using the key and channel held by the registered
     * MediaManager. It throws when no slot matches, and that exception propagates out of every ad
     * getter.
     */
    public final MediaSlot requireMediaSlot(Context context) throws Exception {
        MediaManager mediaManager = ResourceManager.getInstance().get(MediaManager.class);
        SlotManager slotManager = ResourceManager.getInstance().get(SlotManager.class);

        String mediaKey = mediaManager.getMediaKey();
        String channel = mediaManager.getChannel();

        MediaSlot mediaSlot = slotManager.getMediaSlot(context, mediaKey, channel);
        if(mediaSlot == null) {
            throw new Exception("media slot not found");
        }

        return mediaSlot;
    }

    @Override
    public BannerAd getBannerAd(Activity activity) throws Exception {
        // The stub is constructed before the slot lookup. If requireMediaSlot throws, the new stub
        // is discarded and the exception reaches the caller.
        BannerAdStub bannerAd = new BannerAdStub(activity);
        bannerAd.setMediaSlot(requireMediaSlot(activity));
        bannerAd.setNewUserProtect(isNewUserProtect);
        return bannerAd;
    }

    @Override
    public FullScreenVideoAd getFullScreenVideoAd(Activity activity) throws Exception {
        FullScreenVideoAdStub fullScreenVideoAdStub = new FullScreenVideoAdStub(activity);
        fullScreenVideoAdStub.setMediaSlot(requireMediaSlot(activity));
        fullScreenVideoAdStub.setNewUserProtect(isNewUserProtect);
        return fullScreenVideoAdStub;
    }

    @Override
    public InterstitialAd getInterstitialAd(Activity activity) throws Exception {
        InterstitialAdStub interstitialAdStub = new InterstitialAdStub(activity);
        interstitialAdStub.setMediaSlot(requireMediaSlot(activity));
        interstitialAdStub.setNewUserProtect(isNewUserProtect);
        return interstitialAdStub;
    }

    @Override
    public NativeExpressAd getNativeExpressAd(Activity activity) throws Exception {
        NativeExpressAdStub nativeExpressAdStub = new NativeExpressAdStub(activity);
        nativeExpressAdStub.setMediaSlot(requireMediaSlot(activity));
        nativeExpressAdStub.setNewUserProtect(isNewUserProtect);
        return nativeExpressAdStub;
    }

    @Override
    public NativeUnifiedAdStub getNativeUnifiedAdStub(Activity activity) throws Exception {
        NativeUnifiedAdStub nativeUnifiedAdStub = new NativeUnifiedAdStub(activity);
        nativeUnifiedAdStub.setMediaSlot(requireMediaSlot(activity));
        nativeUnifiedAdStub.setNewUserProtect(isNewUserProtect);
        return nativeUnifiedAdStub;
    }

    @Override
    public NativeUnifiedAdStub getNativeUnifiedAdStub(Context context) throws Exception {
        NativeUnifiedAdStub nativeUnifiedAdStub = new NativeUnifiedAdStub(context);
        nativeUnifiedAdStub.setMediaSlot(requireMediaSlot(context));
        nativeUnifiedAdStub.setNewUserProtect(isNewUserProtect);
        return nativeUnifiedAdStub;
    }

    @Override
    public RewardVideoAd getRewardVideoAd(Activity activity) throws Exception {
        RewardVideoAdStub rewardVideoAdStub = new RewardVideoAdStub(activity);
        rewardVideoAdStub.setMediaSlot(requireMediaSlot(activity));
        rewardVideoAdStub.setNewUserProtect(isNewUserProtect);
        return rewardVideoAdStub;
    }

    @Override
    public SplashAd getSplashAd(Activity activity) throws Exception {
        SplashAdStub splashAdStub = new SplashAdStub(activity);
        splashAdStub.setMediaSlot(requireMediaSlot(activity));
        splashAdStub.setNewUserProtect(isNewUserProtect);
        return splashAdStub;
    }

    /**
     * Toggles SDK logging without re-running init.
     */
    public void setLogEnable(boolean enable) {
        LOG.setEnabled(enable);
    }

    /**
     * Affects only stubs created after this call.
     */
    public void setNewUserProtect(boolean isNewUserProtect) {
        this.isNewUserProtect = isNewUserProtect;
    }
}
