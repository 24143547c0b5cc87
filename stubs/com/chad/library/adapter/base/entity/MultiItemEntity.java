package com.chad.library.adapter.base.entity;

/** Replacement for the adapter helper's multi-item entity (not served): the item's layout type. */
public interface MultiItemEntity {
    int getItemType();
}
