/*
 * Splash ad contract: the host supplies a container and a TextView for the skip controls, sets a
 * listener, then loads.
 */
package com.obmevel.android.api;

import android.view.ViewGroup;
import android.widget.TextView;

public interface SplashAd extends IAd {

    public void setOnAdEventListener(OnAdEventListener listener);

    /**
     * 开屏广告里的跳过等布局
     */
    public void setSkipView(TextView skipView);

    /**
     * 设置容器，渲染广告时，加到该容器里
     */
    public void setContainerView(ViewGroup container);

    public void load() throws Exception;
}
