package com.chad.library.adapter.base;

import android.util.SparseIntArray;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Replacement for the adapter helper's multi-item adapter (not served): each item's
 * {@code getItemType()} picks its layout from {@code layouts}.
 */
public abstract class BaseMultiItemQuickAdapter extends BaseQuickAdapter {
    /**
     * There is no addItemType here, so layouts must be assigned directly before any view is
     * created.
     */
    public SparseIntArray layouts;

    public BaseMultiItemQuickAdapter(List data) {
        super(0, data);
    }

    @Override
    public int getItemViewType(int position) {
        return ((MultiItemEntity) mData.get(position)).getItemType();
    }

    @Override
    public int layoutFor(int viewType) {
        return layouts.get(viewType);
    }
}
