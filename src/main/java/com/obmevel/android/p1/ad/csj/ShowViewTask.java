/*
 * Task, posted by CsjSplashAd through UiUtils.runOnUiThread, that puts the splash view into the
 * ad's container.
 */
package com.obmevel.android.p1.ad.csj;

import android.view.View;

import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;

public class ShowViewTask extends Implementable {
    public final CsjSplashAd ad;
    public final View view;

    public ShowViewTask(CsjSplashAd ad, String name, View view) {
        super(name);
        this.ad=ad;
        this.view=view;
    }

    @Override
    public void implement() {
        if(null!=ad.mContainer){
            LOG.i(ad.TAG,"add view(" + view + ") to container(" + ad.mContainer + ")");
            // Earlier children are removed so the container holds only this view, which is then
            // made visible; with no container the task does nothing.
            ad.mContainer.removeAllViews();
            ad.mContainer.addView(view);
            ad.mContainer.setVisibility(View.VISIBLE);
        }
    }
}
