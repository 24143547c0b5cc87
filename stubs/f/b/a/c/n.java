package f.b.a.c;

import android.content.Context;

/**
 * Replacement for the text reader library's settings (the library is not served): {@code f}
 * stores whether pages turn vertically; the replacement reader always scrolls.
 */
public class n {
    public static void f(Context context, boolean verticalPageMode) {
        context.getSharedPreferences("TxtConfig", Context.MODE_PRIVATE).edit().putBoolean("verticalPageMode", verticalPageMode).apply();
    }
}
