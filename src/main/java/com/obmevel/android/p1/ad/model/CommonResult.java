/*
 * Result code and message shared by the DataResult and ListDataResult envelopes.
 */
package com.obmevel.android.p1.ad.model;

public class CommonResult {
    public String msg;  // 结果说明
    public int code;    // 结果码
}
