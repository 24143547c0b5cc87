/*
 * Stand-in for the GDT ad SDK (not the real SDK): only what the ad plugin calls.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface NativeUnifiedADData {
    Map<String, String> ext = new HashMap<>();

    int getPictureWidth();

    int getPictureHeight();

    String getECPMLevel();

    int getVideoDuration();

    int getAdPatternType();

    String getImgUrl();

    String getIconUrl();

    String getTitle();

    String getDesc();

    String getCTAText();

    void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params, List<View> clickViews, List<View> customClickViews);

    void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener);

    void setNativeAdEventListener(NativeADEventListener listener);

    void bindCTAViews(List<View> ctaViews);

    boolean isAppAd();

    int getAppStatus();

    int getProgress();

    void destroy();

    void resume();
}
