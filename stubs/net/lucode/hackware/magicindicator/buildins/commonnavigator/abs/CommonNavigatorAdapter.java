package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

/** Replacement for the tab indicator library's navigator adapter (not served): the tabs' count and views. */
public abstract class CommonNavigatorAdapter {
    public abstract int getCount();

    public abstract CommonPagerTitleView getTitleView(Context context, int index);
}
