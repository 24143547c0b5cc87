/*
 * Gzip-compresses a byte array entirely in memory and returns the compressed bytes.
 */
package com.obmevel.android.p1.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(out);
        gz.write(data);
        // close writes the remaining deflate data and the gzip trailer, so the output is read only
        // after it.
        gz.close();
        return out.toByteArray();
    }
}
