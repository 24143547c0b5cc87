package f.f.a.a.a;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Replacement for the adapter helper's view holder (not served): {@code b} is the item view,
 * {@code a(id)} finds a child view, {@code c(id, text)} sets a TextView's text.
 */
public class e_2 extends RecyclerView.ViewHolder {
    public View b;

    public e_2(View view) {
        super(view);
        b = view;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T a(int viewId) {
        return (T) itemView.findViewById(viewId);
    }

    public e_2 c(int viewId, CharSequence value) {
        TextView view = a(viewId);
        view.setText(value);
        return this;
    }
}
