/*
 * Slots request body: the BasicReq fields plus media key and channel.
 */
package com.obmevel.android.p1.ad.model;

public class MediaSlotReq extends BasicReq {
    public String appkey;
    public String channel;
}
