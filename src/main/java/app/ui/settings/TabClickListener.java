/*
 * Handles a tap on one tab by jumping the main pager straight to that tab's position, without a
 * scroll animation.
 */
package app.ui.settings;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.obvovan.cys.photo.MainActivity2;

public class TabClickListener implements View.OnClickListener {
    public final TabAdapter adapter;
    public final int position;


    public TabClickListener(TabAdapter tabAdapter, int position) {
        this.adapter = tabAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        TabAdapter.OnTabSelectListener onTabSelectListener = this.adapter.listener;
        if (onTabSelectListener != null) {
            ViewPager viewPager;
            // The adapter's listener is expected to be the MainActivity2 instance, and any other
            // implementation fails this cast.
            MainActivity2 main = ((MainActivity2) onTabSelectListener);
            if ((viewPager = main.viewPager) != null) {
                viewPager.setCurrentItem(position, false);
            }
        }
    }
}
