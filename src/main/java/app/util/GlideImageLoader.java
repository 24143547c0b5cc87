/*
 * Glide-backed ImageEngine for the photo picker library, so the picker loads images through Glide.
 * A single shared instance comes from getInstance, which creates it lazily. loadPhoto fades images
 * in, while loadGifAsBitmap loads without a transition.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.huantansheng.easyphotos.engine.ImageEngine;

import java.util.Objects;

public class GlideImageLoader implements ImageEngine {
    public static GlideImageLoader instance = null;

    public static GlideImageLoader getInstance() {
        // The first null check skips locking once the instance exists, and the second, inside the
        // lock, stops two threads that both saw null from creating two instances.
        if (instance == null)
            synchronized (GlideImageLoader.class) {
                if (instance == null)
                    instance = new GlideImageLoader();
            }
        return instance;
    }

    public void loadGifAsBitmap(@NonNull Context context, @NonNull Uri uri, @NonNull ImageView imageView) {
        // Requests the uri as a bitmap into the view, without the fade used by loadPhoto.
        RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap();
        builder = builder.load(uri);
        builder.into(imageView);
    }

    @Override
    public void loadPhoto(@NonNull Context context, @NonNull Uri uri, @NonNull ImageView imageView) {
        RequestManager glide = Glide.with(context);

        RequestBuilder<Drawable> builder = glide.as(Drawable.class);
        builder = builder.load(uri);
        DrawableTransitionOptions options = new DrawableTransitionOptions();
        // The fade lasts 300 ms, and with cross-fade disabled the previous drawable is not faded
        // out while the new one fades in over it.
        DrawableCrossFadeFactory fadeTransition = new DrawableCrossFadeFactory.Builder(300).setCrossFadeEnabled(false).build();

        Objects.requireNonNull(fadeTransition, "Argument must not be null");
        options = options.crossFade(fadeTransition);

        Objects.requireNonNull(options, "Argument must not be null");
        builder = builder.transition(options);

        builder.into(imageView);
    }
}
