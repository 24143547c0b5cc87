/*
 * Slot configuration: ad sources with their app credentials, and slots that map to per-source
 * position ids, valid for expires seconds.
 */
package com.obmevel.android.p1.ad.model;

import java.util.List;

public class MediaSlot {
    public long    expires;
    public List<Source> sources;
    public List<Slot>   slots;

    /**
     * Set to the current time after a remote fetch and to 0 for asset data; expiry is counted from
     * here.
     */
    public long produce_time;   // Add for local use only.

    public static class Source {
        public String   source;
        public String   appid;
        public String   appkey;
    }

    public static class Slot {
        public String slotid;
        public List<SourceSlot> source_slots;
    }

    public static class SourceSlot {
        public String source;
        public String posid;
    }
}
