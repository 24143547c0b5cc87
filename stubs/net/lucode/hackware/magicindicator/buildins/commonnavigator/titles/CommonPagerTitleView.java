package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Replacement for the tab indicator library's CommonPagerTitleView (not served): one tab with a
 * custom content view and a listener told when it is selected or not.
 */
public class CommonPagerTitleView extends FrameLayout {
    public i.a.a.a.d.a.d.a.b listener;

    public CommonPagerTitleView(Context context) {
        super(context);
    }

    public void setContentView(View contentView) {
        removeAllViews();
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPagerTitleChangeListener(i.a.a.a.d.a.d.a.b listener) {
        this.listener = listener;
    }
}
