/*
 * Response envelope whose data field carries a list of T items.
 */
package com.obmevel.android.p1.ad.model;

import java.util.List;

public class ListDataResult<T> extends CommonResult {
    public List<T>  data;
}
