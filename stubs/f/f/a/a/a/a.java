package f.f.a.a.a;

import android.util.SparseIntArray;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * Replacement for the adapter helper's multi-item adapter (not served): each item's
 * {@code getItemType()} picks its layout from {@code w}.
 */
public abstract class a extends BaseQuickAdapter {
    public SparseIntArray w;

    public a(List data) {
        super(0, data);
    }

    @Override
    public int getItemViewType(int position) {
        return ((f.f.a.a.a.g.a) r.get(position)).getItemType();
    }

    @Override
    public int layoutFor(int viewType) {
        return w.get(viewType);
    }
}
