/*
 * String helpers that accept null without throwing, plus ASCII filtering and time formatting. Null
 * handling differs by method: compare and equals treat null as an empty string, while
 * equalsIgnoreCase, contains and startsWith treat null as matching only null.
 */
package com.obmevel.android.p1.common.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TextUtils {
    public static int compare(String one, String other) {
        one = one == null ? "" : one;
        other = other == null ? "" : other;
        return one.compareTo(other);
    }

    /**
     * Because null becomes "", equals(null, "") is true, while equalsIgnoreCase(null, "") is
     * false.
     */
    public static boolean equals(String one, String other) {
        if (one == other) {
            return true;
        }
        one = one == null ? "" : one;
        other = other == null ? "" : other;
        return one.equals(other);
    }

    public static boolean equalsIgnoreCase(String one, String other) {
        if (one == null && other == null) {
            return true;
        }
        if (one == null || other == null) {
            return false;
        }
        return one.equalsIgnoreCase(other);
    }

    /**
     * contains("abc", null) is false, but two nulls count as containing each other.
     */
    public static boolean contains(String one, String other) {
        if (null == one && null == other) {
            return true;
        } else if (null == one || null == other) {
            return false;
        } else {
            return one.contains(other);
        }
    }

    public static boolean startsWith(String one, String other) {
        if (null == one && null == other) {
            return true;
        } else if (null == one || null == other) {
            return false;
        } else {
            return one.startsWith(other);
        }
    }

    /**
     * Null and empty input come back unchanged; for a String, ObjUtils.empty returns a value and
     * does not throw.
     */
    public static String trim(String val) {
        if (!ObjUtils.empty(val)) {
            return val.trim();
        } else {
            return val;
        }
    }

    /**
     * Keeps only characters from 0x20 to 0x7e, so tabs and accented letters are dropped while
     * spaces stay. Null input throws inside the try, and the result is an empty string.
     */
    public static String tidy(String val) {
        StringBuffer re = new StringBuffer();
        try {
            char[] vals = val.toCharArray();
            for (int i = 0; i < vals.length; i++) {
                if (0x1f < vals[i] && vals[i] < 0x7f) {
                    re.append(vals[i]);
                }
            }
        } catch (Throwable t) {
        }
        return re.toString();
    }

    /**
     * An invalid pattern makes the constructor throw, and the raw millisecond count is returned as
     * decimal text instead.
     */
    public static String ms2str(long ms, String pattern) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            return format.format(ms);
        } catch (Exception e) {
        }
        return "" + ms;
    }

    /**
     * Gives fourteen digits, from year to second, in the default time zone and locale.
     */
    public static String nowAsString() {
        return ms2str(System.currentTimeMillis(), "yyyyMMddHHmmss");
    }
}
