/*
 * Stand-in for the GDT ad SDK (not the real SDK): only what the ad plugin calls.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

import standin.ad.AdPlaceholder;

/**
 * Shows itself in the container: loaded, present, exposure and a tick when on screen; a click on
 * the ad, the skip view (the caller's or its own) or the end of its time dismiss it.
 */
public class SplashAD {
    public static final long SHOW_MS = 5000;
    private final Activity activity;
    private final View skipView;
    private final SplashADListener listener;
    private final Map<String, Object> ext = new HashMap<>();
    private View view;
    private boolean dismissed;

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this(activity, null, posId, listener, fetchDelay);
    }

    /**
     * fetchDelay is ignored here; in the SDK it bounds how long fetching may take before onNoAD.
     */
    public SplashAD(Activity activity, View skipView, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.skipView = skipView;
        this.listener = listener;
        ext.put("clickUrl", "");
    }

    public Map<String, Object> getExt() {
        return ext;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        AdPlaceholder.post(() -> {
            if (GDTADManager.sNoFill) {
                listener.onNoAD(AdError.noFill());
                return;
            }
            listener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000L);
            View ad = AdPlaceholder.view(activity, AdPlaceholder.GDT_COLOR, "Ad", () -> {
                listener.onADExposure();
                listener.onADTick(SHOW_MS);
                AdPlaceholder.postDelayed(this::dismiss, SHOW_MS);
            }, listener::onADClicked);
            View skip = skipView;
            if (skip == null) {
                skip = AdPlaceholder.corner(activity, "Skip", AdPlaceholder.TAG_SKIP, this::dismiss);
            } else {
                skip.setOnClickListener(v -> dismiss());
            }
            view = AdPlaceholder.frame(activity, ad, skipView == null ? skip : null);
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onADPresent();
        });
    }

    void dismiss() {
        if (dismissed) return;
        dismissed = true;
        AdPlaceholder.remove(view);
        listener.onADDismissed();
    }
}
