/*
 * Native ad whose views the host supplies as a map keyed by the string constants below. It loads a
 * given count of ads, either directly or through loadCache, and is told when the host resumes.
 */
package com.obmevel.android.api;

import android.view.View;

import java.util.Map;

public interface INativeUnifiedAD extends IAd {

    /**
     * Keys for the setContainerView map. Their names mirror the view fields of
     * NativeUnifiedAdView.
     */
    String TEXT_TITLE = "text_title";
    String BTN_DOWNLOAD = "btn_download";
    String BTN_CTA = "btn_cta";
    String IMG_LOGO = "img_logo";
    String TEXT_DESC = "text_desc";
    String CONTAINER = "container";
    String AD_CONTAINER = "ad_container";
    String GDT_MEDIA_VIEW = "gdt_media_view";
    String IMG_POSTER = "img_poster";

    /**
     * 设置广告加载成功、失败、点击、展示、被打回、无展示的监听器
     */
    public void setOnAdEventListener(OnAdEventListener listener);

    void load(int count) throws Exception;
    void loadCache(int count) throws Exception;

    /**
     * 设置渲染广告的容器
     */
    void setContainerView(Map<String, View> map) throws Exception;

    public void onResume();
}
