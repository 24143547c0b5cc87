package com.huantansheng.easyphotos.setting;

import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * Replacement for the photo picker's settings (the picker is not served): {@code count} is how
 * many items may be picked, {@code showVideo} lists videos too, {@code imageEngine} loads the
 * thumbnails; {@code fileProviderAuthority} (for the camera), {@code complexSelector} and
 * {@code showGif} are kept as the app sets them.
 */
public class Setting {
    public static String fileProviderAuthority;
    public static boolean complexSelector;
    public static int count = 1;
    public static boolean showVideo;
    public static boolean showGif;
    public static ImageEngine imageEngine;
}
