/*
 * Stand-in for the GDT ad SDK (not the real SDK): only what the ad plugin calls.
 */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.view.View;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import standin.ad.AdPlaceholder;

/**
 * Reward video over the activity: plays PLAY_MS, then completes and rewards; close closes it.
 */
public class RewardVideoAD {
    public static final long PLAY_MS = 5000;
    private final Activity activity;
    private final RewardVideoADListener listener;
    private boolean loaded;
    private View view;

    /**
     * posId and volumeOn are ignored here, unlike in the real SDK, which loads an ad for posId and
     * sets its sound by volumeOn.
     */
    public RewardVideoAD(Activity activity, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadAD() {
        AdPlaceholder.post(() -> {
            if (GDTADManager.sNoFill) {
                listener.onError(AdError.noFill());
                return;
            }
            loaded = true;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public void showAD() {
        if (!loaded || view != null) return;
        View ad = AdPlaceholder.view(activity, AdPlaceholder.GDT_COLOR, "Ad", () -> {
            listener.onADExpose();
            AdPlaceholder.postDelayed(() -> {
                if (view.getParent() == null) return;
                listener.onVideoComplete();
                listener.onReward();
            }, PLAY_MS);
        }, listener::onADClick);
        view = AdPlaceholder.frame(activity, ad, AdPlaceholder.corner(activity, "×", AdPlaceholder.TAG_CLOSE, () -> {
            AdPlaceholder.remove(view);
            listener.onADClose();
        }));
        AdPlaceholder.overlay(activity, view, true);
        listener.onADShow();
    }
}
