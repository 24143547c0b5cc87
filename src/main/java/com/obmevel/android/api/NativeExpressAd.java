/*
 * Native express ad contract: render into a host container, set the listener and size, load a
 * given count, then show and close.
 */
package com.obmevel.android.api;

import android.view.ViewGroup;

public interface NativeExpressAd extends IAd {
    /**
     * 设置渲染广告的容器
     */
    public void setContainerView(ViewGroup container);

    /**
     * 设置广告加载成功、失败、点击、展示、被打回、无展示的监听器
     */
    public void setOnAdEventListener(OnAdEventListener listener);

    public void load(int count) throws Exception;
    public void show();
    public void close();
    public void setSlotViewSize(int width, int height);
}
