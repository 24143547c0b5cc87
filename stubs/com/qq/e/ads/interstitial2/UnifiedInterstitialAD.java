/*
 * Stand-in for the GDT ad SDK (not the real SDK): only what the ad plugin calls.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.view.View;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import standin.ad.AdPlaceholder;

/**
 * Interstitial (popup) or full-screen ad shown over the activity; its close button closes it.
 */
public class UnifiedInterstitialAD {
    private final UnifiedInterstitialADListener listener;
    private VideoOption videoOption;
    private View view;
    private boolean loaded;

    /**
     * The activity and placement id are ignored in this stub. loadAD requests nothing and fails
     * only when GDTADManager.sNoFill is set, while the real SDK loads an ad for that id.
     */
    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void setVideoOption(VideoOption option) {
        videoOption = option;
    }

    public void loadAD() {
        AdPlaceholder.post(() -> {
            if (GDTADManager.sNoFill) {
                listener.onNoAD(AdError.noFill());
                return;
            }
            loaded = true;
            listener.onADReceive();
            listener.onVideoCached();
        });
    }

    public void loadFullScreenAD() {
        loadAD();
    }

    public void showAsPopupWindow(Activity activity) {
        show(activity, false);
    }

    public void showFullScreenAD(Activity activity) {
        show(activity, true);
    }

    private void show(Activity activity, boolean fullScreen) {
        if (!loaded || view != null) return;
        View ad = AdPlaceholder.view(activity, AdPlaceholder.GDT_COLOR, "Ad", listener::onADExposure, listener::onADClicked);
        view = AdPlaceholder.frame(activity, ad, AdPlaceholder.corner(activity, "×", AdPlaceholder.TAG_CLOSE, () -> {
            close();
            listener.onADClosed();
        }));
        AdPlaceholder.overlay(activity, view, fullScreen);
        listener.onADOpened();
    }

    public void close() {
        AdPlaceholder.remove(view);
    }

    public void destroy() {
        close();
        loaded = false;
    }
}
