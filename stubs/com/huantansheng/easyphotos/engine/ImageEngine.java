package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/** Replacement for the photo picker's image engine (the picker is not served): loads a thumbnail. */
public interface ImageEngine {
    void loadPhoto(Context context, Uri uri, ImageView imageView);
}
