/*
 * Typed read and write helpers over one private SharedPreferences file named by PREF_NAME, where
 * the runtime type of the default or the value picks the getter or setter. Every write uses
 * commit, which is synchronous, so the calling thread waits until the change is stored.
 */
package com.obmevel.android.p1.ad.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {

    public static final String PREF_NAME = "media_slot.prefs";

    /**
     * The default's type decides the read: a default of 0 reads an int and returns an Integer,
     * while a null default or another type such as Double throws IllegalStateException.
     */
    public static Object get(Context context, String key, Object defaultVal) {
        if (defaultVal instanceof String) {
            return sprefs(context).getString(key, (String) defaultVal);
        } else if (defaultVal instanceof Integer) {
            return sprefs(context).getInt(key, (Integer) defaultVal);
        } else if (defaultVal instanceof Boolean) {
            return sprefs(context).getBoolean(key, (Boolean) defaultVal);
        } else if (defaultVal instanceof Float) {
            return sprefs(context).getFloat(key, (Float) defaultVal);
        } else if (defaultVal instanceof Long) {
            return sprefs(context).getLong(key, (Long) defaultVal);
        } else {
            throw new IllegalStateException("unsupported data type");
        }
    }

    public static void put(Context context, String key, Object val) {
        SharedPreferences.Editor editor = sprefs(context).edit();

        if (val instanceof String) {
            editor.putString(key, (String) val);
        } else if (val instanceof Integer) {
            editor.putInt(key, (Integer) val);
        } else if (val instanceof Boolean) {
            editor.putBoolean(key, (Boolean) val);
        } else if (val instanceof Float) {
            editor.putFloat(key, (Float) val);
        } else if (val instanceof Long) {
            editor.putLong(key, (Long) val);
        } else {
            // Other types are stored as their toString text, so a Double 1.5 becomes the string
            // 1.5 and reads back only with a String default; a null value throws
            // NullPointerException here.
            editor.putString(key, val.toString());
        }

        editor.commit();
    }

    public static void clear(Context context) {
        sprefs(context).edit().clear().commit();
    }

    public static void remove(Context context, String key) {
        sprefs(context).edit().remove(key).commit();
    }

    public static boolean contains(Context context, String key) {
        return sprefs(context).contains(key);
    }

    public static SharedPreferences sprefs(Context context) {
        return context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
    }
}
