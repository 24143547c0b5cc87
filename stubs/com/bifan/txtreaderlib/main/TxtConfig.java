package com.bifan.txtreaderlib.main;

import android.content.Context;

/**
 * Replacement for the text reader library's settings (the library is not served):
 * {@code saveIsOnVerticalPageMode} stores whether pages turn vertically; the replacement reader
 * always scrolls.
 */
public class TxtConfig {
    public static void saveIsOnVerticalPageMode(Context context, boolean verticalPageMode) {
        context.getSharedPreferences("TxtConfig", Context.MODE_PRIVATE).edit().putBoolean("verticalPageMode", verticalPageMode).apply();
    }
}
