/*
 * Stand-in for the GDT ad SDK (not the real SDK): only what the ad plugin calls.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import standin.ad.AdPlaceholder;

/**
 * The banner is itself the view; each loadAD fills it with a new placeholder ad.
 */
public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener listener;
    private boolean destroyed;
    private int loads;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    /**
     * There is no setRefresh here, so a new ad arrives only with another loadAD call, not on a
     * timer as in the SDK.
     */
    public void loadAD() {
        AdPlaceholder.post(() -> {
            if (destroyed) return;
            if (GDTADManager.sNoFill) {
                listener.onNoAD(AdError.noFill());
                return;
            }
            loads++;
            removeAllViews();
            View ad = AdPlaceholder.view(getContext(), AdPlaceholder.GDT_COLOR, loads > 1 ? "Ad " + loads : "Ad", null, listener::onADClicked);
            addView(AdPlaceholder.frame(getContext(), ad, AdPlaceholder.corner(getContext(), "×", AdPlaceholder.TAG_CLOSE, listener::onADClosed)));
            listener.onADReceive();
            if (isAttachedToWindow()) AdPlaceholder.post(listener::onADExposure);
            else AdPlaceholder.onShown(this, listener::onADExposure);
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
