/*
 * Stand-in for AndroidQuery's BitmapAjaxCallback (the served android-query jar loads images through
 * Apache HttpClient, which the Android runtime here does not have): loads the URL on a background
 * thread and hands the bitmap to callback() on the main looper, which by default sets it on the
 * image view.
 */
package com.androidquery.callback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class BitmapAjaxCallback {
    private String url;
    private ImageView imageView;
    private boolean memCache;
    private boolean fileCache;
    private int targetWidth;
    private int fallback;

    public BitmapAjaxCallback url(String url) {
        this.url = url;
        return this;
    }

    public BitmapAjaxCallback memCache(boolean cache) {
        this.memCache = cache;
        return this;
    }

    public BitmapAjaxCallback fileCache(boolean cache) {
        this.fileCache = cache;
        return this;
    }

    public BitmapAjaxCallback imageView(ImageView view) {
        this.imageView = view;
        return this;
    }

    public BitmapAjaxCallback targetWidth(int width) {
        this.targetWidth = width;
        return this;
    }

    public BitmapAjaxCallback fallback(int resId) {
        this.fallback = resId;
        return this;
    }

    /**
     * The Context, memCache, fileCache and targetWidth are ignored here, while AndroidQuery caches
     * the bitmap and downsamples it to targetWidth.
     */
    public void async(Context context) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap bm = null;
            AjaxStatus status;
            try (InputStream in = new URL(url).openStream()) {
                bm = BitmapFactory.decodeStream(in);
                status = new AjaxStatus(bm != null ? 200 : AjaxStatus.NETWORK_ERROR, bm != null ? "OK" : "decode failed");
            } catch (Exception e) {
                status = new AjaxStatus(AjaxStatus.NETWORK_ERROR, String.valueOf(e));
            }
            final Bitmap result = bm;
            final AjaxStatus st = status;
            main.post(() -> callback(url, imageView, result, st));
        }, "BitmapAjaxCallback").start();
    }

    public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
        if (iv == null) return;
        if (bm != null) iv.setImageBitmap(bm);
        else if (fallback != 0) iv.setImageResource(fallback);
    }
}
