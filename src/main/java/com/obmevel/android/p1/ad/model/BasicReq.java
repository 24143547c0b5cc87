/*
 * Device and app fields shared by request bodies. Subclasses add their own fields, and
 * GetMediaSlot serializes the whole object to JSON.
 */
package com.obmevel.android.p1.ad.model;

public class BasicReq {
    public String dev_uuid;
    public String dev_m1;
    public String dev_m2;
    public String dev_aaid;
    public String dev_gaid;
    public String dev_oaid;

    public String dev_brand;
    public String dev_model;
    public String dev_mfr;
    public String os_version;

    public String app_bundle;
    public String app_vn;
    public String app_vc;
    public String app_lang;
}
