/*
 * Full-screen video ad contract: set the orientation, listener and size, then load (which may
 * throw), show and close.
 */
package com.obmevel.android.api;

public interface FullScreenVideoAd extends IAd {
    /**
     * 设置全屏广告的播放方向
     */
    public void setOrientation(int orientation);

    /**
     * 设置全屏广告的监听器
     */
    public void setOnAdEventListener(OnAdEventListener listener);

    public void load() throws Exception;

    public void show();
    public void close();
    public void setSlotViewSize(int width, int height);
}
