/*
 * UI-thread task that puts one ad view into the ad's container in place of its current contents,
 * asks the view to render, then sets its size from the ad's slot width and the container's layout
 * height.
 */
package com.obmevel.android.p1.ad.gdt;

import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressADView;

public class RenderAdTask extends Implementable {

    public final GdtNativeExpressAd ad;
    public final NativeExpressADView adView;

    public RenderAdTask(GdtNativeExpressAd ad, String name, NativeExpressADView adView) {
        super(name);
        this.ad = ad;
        this.adView = adView;
    }

    @Override
    public void implement() {
        if (ad.mContainer != null) {
            if (ad.mContainer.getChildCount() > 0) {
                // Clearing first keeps at most one ad view in the container.
                ad.mContainer.removeAllViews();
            }
            LOG.i(ad.TAG, "render AD: view=" + adView);
            ad.mContainer.addView(adView);
            adView.render();
            // The height comes from the container's layout params instead of mSlotHeight, so the
            // ad matches the container's height.
            adView.setAdSize(new ADSize(ad.mSlotWidth, ad.mContainer.getLayoutParams().height));
        }
    }
}
