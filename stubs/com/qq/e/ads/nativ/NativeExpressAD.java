/*
 * Stand-in for the GDT ad SDK (not the real SDK): only what the ad plugin calls.
 */
package com.qq.e.ads.nativ;

import android.app.Activity;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import standin.ad.AdPlaceholder;

public class NativeExpressAD {
    private final Activity activity;
    private final ADSize size;
    private final NativeExpressADListener listener;
    private int videoPlayPolicy;

    /**
     * The placement id is ignored and setVideoPlayPolicy has no effect in this stub, while the
     * real SDK loads ads for that id.
     */
    public NativeExpressAD(Activity activity, ADSize size, String posId, NativeExpressADListener listener) {
        this.activity = activity;
        this.size = size;
        this.listener = listener;
    }

    public void setVideoPlayPolicy(int policy) {
        videoPlayPolicy = policy;
    }

    public void loadAD(final int count) {
        AdPlaceholder.post(() -> {
            if (GDTADManager.sNoFill) {
                listener.onNoAD(AdError.noFill());
                return;
            }
            int n = Math.max(1, count);
            List<NativeExpressADView> views = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                views.add(new NativeExpressADView(activity, size, listener, n > 1 ? "Ad " + (i + 1) : "Ad"));
            }
            listener.onADLoaded(views);
        });
    }

    public interface NativeExpressADListener {
        void onNoAD(AdError error);

        void onADLoaded(List<NativeExpressADView> views);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADOpenOverlay(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);
    }
}
