/*
 * Rewarded video contract: load, which may throw, then show. getRewarded reports whether the
 * reward should be granted.
 */
package com.obmevel.android.api;

public interface RewardVideoAd extends IAd {

    /**
     * @param listener 设置广告加载成功、广告加载失败、展示成功、广告点击、未展示广告的监听器
     */
    public void setOnAdEventListener(OnAdEventListener listener);

    public void load() throws Exception;
    public void show();

    /**
     * 激励视频专有
     * @return true:奖励激励  false:不予奖励
     */
    public boolean getRewarded();
}
