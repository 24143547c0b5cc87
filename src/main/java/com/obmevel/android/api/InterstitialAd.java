/*
 * Interstitial ad contract: setters for the listener and size, then load (which may throw), then
 * show and close.
 */
package com.obmevel.android.api;

public interface InterstitialAd extends IAd {
    /**
     * 设置广告加载成功、失败、点击、展示、被打回、无展示的监听器
     */
    public void setOnAdEventListener(OnAdEventListener listener);

    public void load() throws Exception;
    public void show();
    public void close();
    public void setSlotViewSize(int width, int height);
}
