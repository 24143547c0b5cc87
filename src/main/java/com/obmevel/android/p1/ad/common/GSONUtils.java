/*
 * Static JSON helpers that build a new Gson for every call, parsing text into a given Type or
 * Class or writing an object out; toJsonSafe returns an empty string instead of throwing.
 */
package com.obmevel.android.p1.ad.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class GSONUtils {

    public static <T> T fromJson(String body) {
        Type type = new TypeToken<T>() {
        }.getType();
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(body, type);
    }

    /**
     * Takes a full generic Type, such as a DataResult<T> token, which keeps type arguments that a
     * Class cannot.
     */
    public static <T> T fromJson(String body, Type type) {

        Gson gson = new GsonBuilder().create();
        return gson.fromJson(body, type);
    }

    public static <T> T fromJson(String body, Class<T> type) {

        Gson gson = new GsonBuilder().create();
        return gson.fromJson(body, type);
    }

    public static String toJson(Object t) {
        return new GsonBuilder().create().toJson(t);
    }

    public static String toJsonSafe(Object t) {
        try {
            return new GsonBuilder().create().toJson(t);
        } catch (Exception e) {
            return "";
        }
    }
}
