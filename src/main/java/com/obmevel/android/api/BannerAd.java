/*
 * Banner ad contract: the host supplies a container and a view size, loads with a count, can
 * refresh the banner for rotation, and closes it. load may throw.
 */
package com.obmevel.android.api;

import android.view.ViewGroup;

public interface BannerAd extends IAd {
    /**
     * 设置渲染广告的容器
     */
    public void setContainerView(ViewGroup container);

    /**
     * 设置广告加载成功、失败、点击、展示、被打回、无展示的监听器
     */
    public void setOnAdEventListener(OnAdEventListener listener);

    public void load(int count) throws Exception;
    public void close();

    /**
     * banner轮询
     */
    public void refresh();

    /**
     * 设置广告容器大小
     */
    public void setSlotViewSize(int width, int height);
}
