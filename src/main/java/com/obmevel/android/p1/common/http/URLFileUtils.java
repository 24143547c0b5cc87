/*
 * Downloads a URL into memory through HTTPHelper. load installs a ByteArrayBlockListener on the
 * helper before starting the download. The listener appends each received block to its buffer, and
 * load returns those bytes or throws if the helper reports an error.
 */
package com.obmevel.android.p1.common.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;

public class URLFileUtils {
    public static class ByteArrayBlockListener implements HTTPHelper.OnBlockListener {
        public ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        public boolean onBlock(byte[] block, long blockLength) {
            // Only the first blockLength bytes of block are copied, so a partly filled block adds
            // no stale data.
            this.buffer.write(block, 0, (int) blockLength);
            return true;
        }

        public boolean onStart(String fileUrl, long startIndex, long endIndex, long fileLength) {
            return true;
        }
    }

    public static byte[] load(Context context, String fileUrl) throws Exception {
        HTTPHelper httpHelper = HTTPHelper.get(context);
        ByteArrayBlockListener listener = new ByteArrayBlockListener();
        httpHelper.setBlockListener(listener);
        HTTPHelper.Error error = httpHelper.download(fileUrl, 0);
        if (!error.failed()) {
            return listener.buffer.toByteArray();
        }
        throw new Exception("download failed: " + error);
    }
}
