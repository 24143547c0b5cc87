package f.i.a.a;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/** Replacement for the photo picker's image engine (the picker is not served): loads a thumbnail. */
public interface a {
    void c(Context context, Uri uri, ImageView imageView);
}
