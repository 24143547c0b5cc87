package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import f.f.a.a.a.e_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the RecyclerView adapter helper's BaseQuickAdapter (not served), under the names
 * the app uses: one layout per item, data in {@code r}, tap and long-press listeners in
 * {@code f_3} and {@code g}, and {@code a(helper, item)} to bind an item.
 */
public abstract class BaseQuickAdapter extends RecyclerView.Adapter<e_2> {
    public int layoutResId;
    public List r;
    public int l = -1;
    public b f_3;
    public c_2 g;

    public BaseQuickAdapter(int layoutResId, List data) {
        this.layoutResId = layoutResId;
        this.r = data == null ? new ArrayList() : data;
    }

    public abstract void a(@NonNull e_2 helper, Object item);

    public int layoutFor(int viewType) {
        return layoutResId;
    }

    @NonNull
    @Override
    public e_2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final e_2 holder = new e_2(LayoutInflater.from(parent.getContext()).inflate(layoutFor(viewType), parent, false));
        holder.itemView.setOnClickListener(v -> {
            if (f_3 != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                f_3.a(this, v, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(v -> g != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION
                && g.b(this, v, holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull e_2 holder, int position) {
        a(holder, r.get(position));
    }

    @Override
    public int getItemCount() {
        return r.size();
    }

    /** Called with the tapped position. */
    public interface b {
        void a(BaseQuickAdapter adapter, View view, int position);
    }

    /** Called with the long-pressed position; true consumes the press. */
    public interface c_2 {
        boolean b(BaseQuickAdapter adapter, View view, int position);
    }
}
