package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import f.d.a.e_2;
import f.d.a.f_2;
import f.d.a.g_2;

public class GlideImageLoader implements f.i.a.a.a {
    public static GlideImageLoader instance = null;

    /**
     * Double-checked lazy singleton; the second check stops two threads that passed the first from
     * each creating an instance.
     */
    public static GlideImageLoader getInstance() {
        if (instance == null)
            synchronized (GlideImageLoader.class) {
                if (instance == null)
                    instance = new GlideImageLoader();
            }
        return instance;
    }

    public void b(@NonNull Context context, @NonNull Uri uri, @NonNull ImageView imageView) {
        // Requests the uri through the loader's j() request into the view, without the fade used
        // by c.
        e_2 builder = f.d.a.b.e(context).j();
        builder.G = uri;
        builder.J = true;
        builder.v(imageView);
    }

    public void c(@NonNull Context context, @NonNull Uri uri, @NonNull ImageView imageView) {
        f_2 glide = f.d.a.b.e(context);

        e_2 builder = glide.d(Drawable.class);
        builder.G = uri;
        builder.J = true;
        g_2 options = new f.d.a.j.s.e.c_2();
        // Sets up a 300 ms fade before the request is loaded into the view.
        f.d.a.n.h.a fadeTransition = new f.d.a.n.h.a(300, false);

        // Each value is checked for null before it is attached to the request.
        f.b.a.f.a.R(fadeTransition, "Argument must not be null");
        options.a = fadeTransition;

        f.b.a.f.a.R(options, "Argument must not be null");
        builder.F = options;
        builder.I = false;

        builder.v(imageView);
    }
}
