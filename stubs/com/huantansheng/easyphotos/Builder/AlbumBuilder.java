package com.huantansheng.easyphotos.Builder;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.setting.Setting;
import com.huantansheng.easyphotos.ui.AlbumActivity;

/**
 * Replacement for the photo picker's builder (the picker is not served): opens the picker for a
 * result. Each builder starts its picker from the default settings (one pick, images only); what
 * the caller sets after creating it applies to that picker alone.
 */
public class AlbumBuilder {
    public final FragmentActivity activity;

    public AlbumBuilder(FragmentActivity activity, ImageEngine engine) {
        this.activity = activity;
        Setting.imageEngine = engine;
        Setting.count = 1;
        Setting.showVideo = false;
    }

    public void start(int requestCode) {
        activity.startActivityForResult(new Intent(activity, AlbumActivity.class), requestCode);
    }
}
