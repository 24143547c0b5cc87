package app.ui.settings;

import com.cys.privacyphoto.R;

public class TabAdapter extends i.a.a.a.d.a.b.a {
    public TabAdapter.OnTabSelectListener listener;
    public String[] titles;
    /**
     * Indexed by tab position alongside unselectIcons, so both arrays need one entry per title in
     * the same order.
     */
    public static final int[] selectIcons = {R.mipmap.picture_select, R.mipmap.file_select, R.mipmap.setting_select};
    public static final int[] unselectIcons = {R.mipmap.picture_unselect, R.mipmap.file_unselect, R.mipmap.setting_unselect};


    public TabAdapter(String[] strArr, TabAdapter.OnTabSelectListener onTabSelectListener) {
        this.titles = strArr;
        this.listener = onTabSelectListener;
    }

    /**
     * Has no methods; TabClickListener casts it to MainActivity2 to reach the pager.
     */
    public static interface OnTabSelectListener {
    }
}
