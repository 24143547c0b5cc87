package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the RecyclerView adapter helper's BaseQuickAdapter (not served): one layout per
 * item, data in {@code mData}, tap and long-press listeners in {@code mOnItemClickListener} and
 * {@code mOnItemLongClickListener}, and {@code convert(helper, item)} to bind an item.
 */
public abstract class BaseQuickAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public int layoutResId;
    public List mData;
    public int mLastPosition = -1;
    public OnItemClickListener mOnItemClickListener;
    public OnItemLongClickListener mOnItemLongClickListener;

    public BaseQuickAdapter(int layoutResId, List data) {
        this.layoutResId = layoutResId;
        this.mData = data == null ? new ArrayList() : data;
    }

    public abstract void convert(@NonNull BaseViewHolder helper, Object item);

    public int layoutFor(int viewType) {
        return layoutResId;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final BaseViewHolder holder = new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutFor(viewType), parent, false));
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(this, v, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(v -> mOnItemLongClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION
                && mOnItemLongClickListener.onItemLongClick(this, v, holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        convert(holder, mData.get(position));
    }

    @Override
    public int getItemCount() {
        // Unlike the library adapter, there are no header, footer, empty or load-more rows, so
        // positions index mData directly.
        return mData.size();
    }

    /** Called with the tapped position. */
    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    /** Called with the long-pressed position; true consumes the press. */
    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }
}
