/*
 * UI-thread task that puts a rendered banner view into the owning CsjBannerAd's container,
 * replacing whatever it held, and makes the container visible. It does nothing when no container
 * has been set.
 */
package com.obmevel.android.p1.ad.csj;

import android.view.View;

import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;

public class AddViewTask extends Implementable {
    public final CsjBannerAd ad;
    public final View view;

    public AddViewTask(CsjBannerAd ad, String name, View view) {
        super(name);
        this.ad = ad;
        this.view = view;
    }

    @Override
    public void implement() {
        if (ad.mContainer != null) {
            LOG.i(ad.TAG, "add view("+ view +") to container("+ ad.mContainer +")");
            ad.mContainer.removeAllViews();
            ad.mContainer.addView(view);
            ad.mContainer.setVisibility(View.VISIBLE);
        }
    }
}
