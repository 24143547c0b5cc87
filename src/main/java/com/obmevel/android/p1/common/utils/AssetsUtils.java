package com.obmevel.android.p1.common.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AssetsUtils {

    /**
     * The whole asset as UTF-8 text; a name that is itself a JSON object is returned as it is.
     */
    public static String getString(Context ctx, String name) throws IOException {
        // Inline JSON lets callers pass the content instead of an asset name. Leading whitespace
        // is allowed.
        if (name.trim().startsWith("{")) {
            return name;
        }
        InputStream in = ctx.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // With a non-empty buffer, read returns -1 at the end and never 0, so the loop stops
            // only at end of stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            IoUtils.close(in);
        }
    }
}
