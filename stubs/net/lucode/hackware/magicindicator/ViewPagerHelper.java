package net.lucode.hackware.magicindicator;

import androidx.viewpager.widget.ViewPager;

/** Replacement for the tab indicator library's ViewPagerHelper (not served): a swipe moves the tabs. */
public class ViewPagerHelper {
    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        // Only selection is forwarded; the library's helper also forwards scrolling and scroll
        // state.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }
        });
    }
}
