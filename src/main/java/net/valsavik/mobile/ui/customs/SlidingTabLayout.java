/*
 * Builds a horizontally scrolling tab row for a ViewPager. setViewPager fills the SlidingTabStrip
 * with one TextView per adapter page. The inner PageListener then moves the strip's indicator
 * through setScrollPosition and scrolls this view so that the current tab stays centred. A tap
 * works the other way, calling setCurrentItem on the pager, whose events come back through the
 * listener. setDistributeEvenly affects only tabs built afterwards, so it has to be called before
 * setViewPager, while a new colorizer is handed to the strip and the strip redrawn at any time.
 */
package net.valsavik.mobile.ui.customs;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.valsavik.mobile.R;

/**
 * Scrollable row of tabs, one per page of a ViewPager, titled by the adapter's page titles. A tab
 * click selects its page, and the strip's indicator follows the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final SlidingTabStrip strip;
    private final PageListener pageListener = new PageListener();
    private ViewPager viewPager;
    private boolean distributeEvenly;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to at least this view's width, so evenly weighted tabs
        // can share the full width.
        setFillViewport(true);
        strip = new SlidingTabStrip(context);
        // The strip is the single child a HorizontalScrollView allows, and every tab lives inside
        // it.
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        strip.colorizer = colorizer;
        strip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Builds the tabs from the pager's adapter; calling it again rebuilds them.
     */
    public void setViewPager(ViewPager viewPager) {
        // The old pager's listener is removed first, so a rebuilt row is never driven by two
        // pagers.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        // Tabs are cleared before the null check, so a null pager or one without an adapter leaves
        // an empty row.
        strip.removeAllViews();
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        viewPager.addOnPageChangeListener(pageListener);
        PagerAdapter adapter = viewPager.getAdapter();
        // The count is read only here, so if the adapter changes its page count later the tabs
        // stay stale until setViewPager is called again.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tab.setTextColor(getResources().getColor(R.color.toolbar_text_color));
            tab.setAllCaps(true);
            // The padding is 16dp converted to pixels, for example (int)(16 × 2.0) = 32 px on
            // every side at density 2.0.
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, padding, padding, padding);
            // A zero width with weight 1 gives each tab an equal share of the strip, while wrap
            // content makes each tab as wide as its title.
            if (distributeEvenly) {
                strip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            } else {
                strip.addView(tab, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            // Copied into a final local so that each click listener keeps its own page index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
        }
        // Places the indicator under the current page at once, without waiting for a pager event.
        strip.setScrollPosition(viewPager.getCurrentItem(), 0f);
    }

    /**
     * Keeps the tab of the given position, shifted by offset tabs, in the middle of the row.
     */
    private void scrollToTab(int position, float offset) {
        View tab = strip.getChildAt(position);
        if (tab != null) {
            // Example: a tab with left 300 and width 100, offset 0.5, in a view 400 wide, gives
            // 300 + 50 − 150 = 200. HorizontalScrollView clamps this to its scroll range, so the
            // first and last tabs stay at the edges.
            scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    private final class PageListener implements ViewPager.OnPageChangeListener {
        /**
         * Starts at 0, which equals SCROLL_STATE_IDLE, until the pager reports a state.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Skips positions with no tab, such as pages added after the tabs were built.
            if (position < strip.getChildCount()) {
                strip.setScrollPosition(position, positionOffset);
                scrollToTab(position, positionOffset);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // During a drag or settle, onPageScrolled already moves the indicator, so only a
            // selection made while the pager is idle makes it jump here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE && position < strip.getChildCount()) {
                strip.setScrollPosition(position, 0f);
                scrollToTab(position, 0f);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }
    }
}
