/*
 * A single static helper that closes any Closeable from any call site.
 */
package com.obmevel.android.p1.common.utils;

import java.io.Closeable;

public class IoUtils {

    /**
     * Null-safe; close errors are swallowed.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Catching Throwable also hides runtime exceptions and Errors, not only IOException.
            closeable.close();
        } catch (Throwable ignored) {
        }
    }
}
