package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

/**
 * Replacement for the tab indicator library's CommonNavigator (not served): a row of the
 * adapter's title views, equal widths in adjust mode, told which one is selected.
 */
public class CommonNavigator extends FrameLayout {
    public CommonNavigatorAdapter adapter;
    public boolean adjustMode;
    public LinearLayout titleContainer;

    public CommonNavigator(Context context) {
        super(context);
    }

    /**
     * This stub only stores the adapter, unlike the library's CommonNavigator, which also
     * registers a data-set observer and refreshes its titles; here the tabs come from the adapter
     * only when build() runs.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public void build() {
        removeAllViews();
        titleContainer = new LinearLayout(getContext());
        addView(titleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        for (int i = 0; i < adapter.getCount(); i++) {
            LinearLayout.LayoutParams lp = adjustMode
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            titleContainer.addView(adapter.getTitleView(getContext(), i), lp);
        }
        onPageSelected(0);
    }

    public void onPageSelected(int position) {
        int count = titleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            CommonPagerTitleView title = (CommonPagerTitleView) titleContainer.getChildAt(i);
            if (i == position) {
                title.listener.onSelected(i, count);
            } else {
                title.listener.onDeselected(i, count);
            }
        }
    }
}
