package com.obmevel.android.api;

public interface OnAdEventListener {
    /**
     * 广告的请求和渲染状态
     */

    /**
     * 开始请求广告
     */
    public void toLoad(String adType, String slotId);

    /**
     * 请求成功
     * @param adType 广告类型
     * @param slotId 广告位编号
     * @param source    获取广告信息的渠道 csj|gdt
     */
    public void onLoadSuccess(String adType, String slotId, String source);

    /**
     * 请求失败
     * @param adType 广告类型
     * @param slotId 广告位编号
     * @param source 获取广告信息的渠道，失败的渠道，csj|gdt
     */
    public void onLoadFail(String adType, String slotId, String source);

    /**
     * 展示成功
     * @param adType 广告类型
     * @param slotId 广告位编号
     */
    public void onAdShowed(String adType, String slotId);

    /**
     * 视频广告视频下载完成，等待播放
     * @param adType 广告类型
     * @param slotId 广告位编号
     */
    public void onAdVideoCached(String adType, String slotId);

    /**
     * 广告点击
     * @param adType 广告类型
     * @param slotId 广告位编号
     */
    public void onAdClicked(String adType, String slotId);

    /**
     * 广告没有渲染，（广告内部没有展示）
     * @param adType 广告类型
     * @param slotId 广告位编号
     * @param source 广告平台提供的信息
     */
    public void onAdNoShow(String adType, String slotId, String source);

    /**
     * 广告关闭
     */
    public void onClosed();

    /**
     * 广告内部错误（不可恢复的错误）
     */

    void onError(Exception e);

    /**
     * 广告平台sdk版本
     * @param adType 广告类型
     * @param sdkVersion sdk版本
     */
    void setSDKVersion(String adType, String sdkVersion);
}
