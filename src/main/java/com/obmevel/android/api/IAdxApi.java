/*
 * Entry contract of the ad SDK. One of the init overloads runs first. After that, per-type getters
 * return ad objects bound to a host Activity, and native unified ads can also be bound to a plain
 * Context.
 */
package com.obmevel.android.api;

import android.app.Activity;
import android.content.Context;

import com.obmevel.android.p1.ad.stub.NativeUnifiedAdStub;

public interface IAdxApi {

    /**
     * Short form of init, with no local config and no protect or log switches.
     */
    public void init(Context interAppCtx, String mediaKey, String channel);

    /**
     * @param assets ：本地广告配置，json字符串或者assets目录下的文件名，为空时不加载
     * @param isNewUserProtect ：是否开启新用户保护
     * @param logEnabled ： 是否开启sdk内log
     */
    public void init(Context interAppCtx, String mediaKey, String channel, String assets, boolean isNewUserProtect, boolean logEnabled);

    /**
     * Each getter throws when the ad object cannot be built; in AdxApiImpl this happens when no
     * media slot is found for the registered media key and channel.
     */
    public SplashAd getSplashAd(Activity activity) throws Exception;
    public InterstitialAd getInterstitialAd(Activity activity) throws Exception;
    public BannerAd getBannerAd(Activity activity) throws Exception;
    public RewardVideoAd getRewardVideoAd(Activity activity) throws Exception;
    public FullScreenVideoAd getFullScreenVideoAd(Activity activity) throws Exception;
    public NativeExpressAd getNativeExpressAd(Activity activity) throws Exception;
    public NativeUnifiedAdStub getNativeUnifiedAdStub(Activity activity) throws Exception;
    public NativeUnifiedAdStub getNativeUnifiedAdStub(Context context) throws Exception;

}
