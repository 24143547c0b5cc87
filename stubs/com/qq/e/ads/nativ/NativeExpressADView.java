/*
 * Stand-in for the GDT ad SDK (not the real SDK): only what the ad plugin calls.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import standin.ad.AdPlaceholder;

/**
 * One loaded express ad; render() fills it with the placeholder, exposure when on screen.
 */
public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;
    private final String text;
    private ADSize size;
    private boolean destroyed;

    public NativeExpressADView(Context context, ADSize size, NativeExpressAD.NativeExpressADListener listener, String text) {
        super(context);
        this.size = size;
        this.listener = listener;
        this.text = text;
    }

    public void render() {
        AdPlaceholder.post(() -> {
            if (destroyed) {
                listener.onRenderFail(this);
                return;
            }
            if (getChildCount() == 0) {
                View ad = AdPlaceholder.view(getContext(), AdPlaceholder.GDT_COLOR, text, null, () -> listener.onADClicked(this));
                addView(AdPlaceholder.frame(getContext(), ad, AdPlaceholder.corner(getContext(), "×", AdPlaceholder.TAG_CLOSE, () -> listener.onADClosed(this))));
            }
            listener.onRenderSuccess(this);
            if (isAttachedToWindow()) AdPlaceholder.post(() -> listener.onADExposure(this));
            else AdPlaceholder.onShown(this, () -> listener.onADExposure(this));
        });
    }

    /**
     * The stored size is never applied to the layout in this stub, while the real view is resized
     * to it.
     */
    public void setAdSize(ADSize size) {
        this.size = size;
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
