/*
 * Restyles one tab's icon and title as the indicator selects or deselects it. It picks the icon by
 * the callback's index from the adapter's selected or unselected arrays and the text color from
 * resources.
 */
package app.ui.settings;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cys.privacyphoto.R;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class TabViewHolder implements CommonPagerTitleView.OnPagerTitleChangeListener {

    public final ImageView icon;
    public final Context context;
    public final TextView title;


    public TabViewHolder(TabAdapter tabAdapter, TextView title, Context context, ImageView icon) {
        this.title = title;
        this.context = context;
        this.icon = icon;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        icon.setImageResource(TabAdapter.selectIcons[index]);
        // ContextCompat resolves the color resource against the stored context on every selection
        // change.
        title.setTextColor(ContextCompat.getColor(context, R.color.tab_select));
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        icon.setImageResource(TabAdapter.unselectIcons[index]);
        title.setTextColor(ContextCompat.getColor(context, R.color.tab_unselect));
    }
}
