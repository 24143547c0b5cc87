/*
 * Response envelope whose data field carries a single payload of type T.
 */
package com.obmevel.android.p1.ad.model;

public class DataResult<T> extends CommonResult {
    public T data;
}
