package com.huantansheng.easyphotos.setting;

/**
 * Replacement for the photo picker's settings (the picker is not served): {@code d} is how many
 * items may be picked, {@code v} lists videos too; {@code o} (camera file-provider authority),
 * {@code A} and {@code u} are kept as the app sets them.
 */
public class Setting {
    public static String o;
    public static boolean A;
    public static int d = 1;
    public static boolean v;
    public static boolean u;
}
