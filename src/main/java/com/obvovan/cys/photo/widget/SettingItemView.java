package com.obvovan.cys.photo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.settings.SettingItemBase;

import com.cys.privacyphoto.R;

/**
 * One settings row: a title, a text on the right, an arrow and a bottom line. The views are set
 * by SettingItemBase while it is constructed, so the fields have no initialisers.
 */
public class SettingItemView extends SettingItemBase {
    /**
     * No initialisers: they would run after the super constructor and reset the views it set.
     */
    public TextView titleView;
    public View lineView;
    public TextView rightTextView;
    public ImageView arrowView;

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_setting;
    }
}
