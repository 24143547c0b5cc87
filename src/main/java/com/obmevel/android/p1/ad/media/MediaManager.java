/*
 * Holds a fixed pairing of media key and channel. close() releases nothing, so closing it, for
 * example in try-with-resources, has no effect.
 */
package com.obmevel.android.p1.ad.media;

import java.io.Closeable;

public class MediaManager implements Closeable {
    public final String     mMediaKey;
    public final String     mChannel;

    public MediaManager(String mediaKey, String channel) {
        mMediaKey = mediaKey;
        mChannel = channel;
    }

    public String getMediaKey() {
        return mMediaKey;
    }

    public String getChannel() {
        return mChannel;
    }

    @Override
    public void close() {

    }
}
