/*
 * Supplies the tabs for a MagicIndicator CommonNavigator, one tab per title, each built from a
 * shared item layout holding an icon and a label. For each tab, a TabViewHolder swaps the icon and
 * text color when the indicator reports selection changes, and a TabClickListener moves the pager
 * to that tab on tap. The icon arrays are indexed by tab position, so they must line up with
 * titles.
 */
package app.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cys.privacyphoto.R;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class TabAdapter extends CommonNavigatorAdapter {
    public TabAdapter.OnTabSelectListener listener;
    public String[] titles;
    /**
     * Each icon array has three entries, so titles may hold at most three items or getTitleView
     * will index out of bounds.
     */
    public static final int[] selectIcons = {R.mipmap.picture_select, R.mipmap.file_select, R.mipmap.setting_select};
    public static final int[] unselectIcons = {R.mipmap.picture_unselect, R.mipmap.file_unselect, R.mipmap.setting_unselect};


    public TabAdapter(String[] titles, TabAdapter.OnTabSelectListener listener) {
        this.titles = titles;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    /**
     * One tab: its icon above its title, restyled on selection by a TabViewHolder and switching
     * the pager on a tap through a TabClickListener.
     */
    @Override
    public CommonPagerTitleView getTitleView(Context context, int index) {
        CommonPagerTitleView titleView = new CommonPagerTitleView(context);
        View content = LayoutInflater.from(context).inflate(R.layout.item_main_tab, null);
        ImageView titleImg = content.findViewById(R.id.tab_icon);
        TextView titleText = content.findViewById(R.id.tab_title);
        titleText.setText(titles[index]);
        // Every tab starts unselected; the indicator's onSelected callback applies the selected
        // look later.
        titleImg.setImageResource(unselectIcons[index]);
        titleView.setContentView(content);
        titleView.setOnPagerTitleChangeListener(new TabViewHolder(this, titleText, context, titleImg));
        titleView.setOnClickListener(new TabClickListener(this, index));
        return titleView;
    }

    public static interface OnTabSelectListener {
    }
}
