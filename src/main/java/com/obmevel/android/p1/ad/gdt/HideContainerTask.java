/*
 * UI-thread task that removes every view from a GdtNativeExpressAd's container and makes the
 * container invisible, which keeps its layout space. It does nothing when no container was set.
 */
package com.obmevel.android.p1.ad.gdt;

import android.view.View;

import com.obmevel.android.p1.common.async.Implementable;

public class HideContainerTask extends Implementable {

    public final GdtNativeExpressAd ad;

    public HideContainerTask(GdtNativeExpressAd ad, String name) {
        super(name);
        this.ad = ad;
    }

    @Override
    public void implement() {
        if (ad.mContainer != null) {
            if (ad.mContainer.getChildCount() > 0) {
                ad.mContainer.removeAllViews();
            }
            ad.mContainer.setVisibility(View.INVISIBLE);
        }
    }
}
