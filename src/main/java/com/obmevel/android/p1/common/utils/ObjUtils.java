/*
 * Null-tolerant helpers for emptiness checks, default values, string conversion, joining values
 * with a separator and testing array membership. The joins methods use notNull to default the
 * separator, and each join passes a comma to the matching joins.
 */
package com.obmevel.android.p1.common.utils;

import java.util.Collection;
import java.util.Map;

public class ObjUtils {
    /**
     * Null counts as empty. Strings, collections, maps and arrays of any element type are empty
     * when their length or size is zero. Any other type, such as an Integer, throws
     * IllegalStateException instead of returning a value.
     */
    public static boolean empty(Object obj) {
        boolean re = true;
        if (null != obj) {
            if (obj instanceof CharSequence) {
                re = ((CharSequence) obj).length() > 0 ? false : true;
            } else if (obj instanceof Collection) {
                re = ((Collection) obj).size() > 0 ? false : true;
            } else if (obj instanceof Map) {
                re = ((Map) obj).size() > 0 ? false : true;
            } else if (obj instanceof byte[]) {
                re = ((byte[]) obj).length > 0 ? false : true;
            } else if (obj instanceof short[]) {
                re = ((short[]) obj).length > 0 ? false : true;
            } else if (obj instanceof int[]) {
                re = ((int[]) obj).length > 0 ? false : true;
            } else if (obj instanceof long[]) {
                re = ((long[]) obj).length > 0 ? false : true;
            } else if (obj instanceof float[]) {
                re = ((float[]) obj).length > 0 ? false : true;
            } else if (obj instanceof double[]) {
                re = ((double[]) obj).length > 0 ? false : true;
            } else if (obj instanceof boolean[]) {
                re = ((boolean[]) obj).length > 0 ? false : true;
            } else if (obj instanceof char[]) {
                re = ((char[]) obj).length > 0 ? false : true;
            } else if (obj instanceof Object[]) {
                re = ((Object[]) obj).length > 0 ? false : true;
            } else {
                throw new IllegalStateException("unknown type");
            }
        }
        return re;
    }

    public static <T> T notNull(T obj, T def) {
        return null != obj ? obj : def;
    }

    public static String stringOf(Object obj) {
        return stringOf(obj, "");
    }

    /**
     * Only null takes the default. Any other value goes through String.valueOf, so an empty string
     * stays empty.
     */
    public static String stringOf(Object obj, String def) {
        return null != obj ? String.valueOf(obj) : def;
    }

    /**
     * A null separator becomes empty, a null array gives an empty string, and null elements are
     * written as "null". For example, joins("-", "a", null, "b") gives "a-null-b".
     */
    public static String joins(String sep, String... objs) {
        sep = notNull(sep, "");
        StringBuilder stringBuilder = new StringBuilder();
        if (null != objs) {
            boolean isFirst = true;
            for (String obj : objs) {
                if (isFirst){
                    isFirst = false;
                } else {
                    stringBuilder.append(sep);
                }
                stringBuilder.append("" + obj);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * When every argument is a String, Java picks this overload over the Object one; both produce
     * the same text.
     */
    public static String join(String... objs) {
        return joins(",", objs);
    }

    public static String joins(String sep, Object... objs) {
        sep = notNull(sep, "");
        StringBuilder stringBuilder = new StringBuilder();
        if (null != objs) {
            boolean isFirst = true;
            for (Object obj : objs) {
                if (isFirst){
                    isFirst = false;
                } else {
                    stringBuilder.append(sep);
                }
                stringBuilder.append("" + obj);
            }
        }
        return stringBuilder.toString();
    }

    public static String join(Object... objs) {
        return joins(",", objs);
    }

    /**
     * Matches by identity or by equals, so a null item is found only when the array holds a null.
     * A null or empty array gives false.
     */
    public static <T> boolean contains(T[] array, T item) {
        if (null != array && array.length > 0) {
            for (T a : array) {
                if (a == item || null != item && null != a && item.equals(a)) {
                    return true;
                }
            }
        }
        return false;
    }
}
