/*
 * Builds a horizontally scrolling row of inflated tabs for a ViewPager. setViewPager inflates
 * tabLayoutRes once per adapter page into the PastillesTabStrip, puts the page title in it and
 * hides its badge. The inner PageListener moves the strip's indicator and keeps the current tab
 * centred, then passes each pager event on to the listener set here. tabLayoutRes, titleViewId and
 * setDistributeEvenly must be set before setViewPager, because they are read only while tabs are
 * built.
 */
package net.valsavik.mobile.ui.customs;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scrollable row of tabs, one per page of a ViewPager, each inflated from tabLayoutRes with the
 * page title in titleViewId and a count badge in countViewId. A tab click selects its page, the
 * strip's indicator follows the pager, and the pager's events are passed on to the listener set
 * with setOnPageChangeListener.
 */
public class SlidingTabWithPastillesLayout extends HorizontalScrollView {

    public interface PastillesTabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * The inflated layout must hold a TextView with titleViewId, or setViewPager fails on the
     * missing title. countViewId may be absent.
     */
    public int tabLayoutRes;
    public int titleViewId;
    public int countViewId;

    private final PastillesTabStrip strip;
    private final PageListener pageListener = new PageListener();
    private ViewPager viewPager;
    /**
     * Gets every pager event after this layout has handled it, so it sees the tab row already
     * moved.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private boolean distributeEvenly;

    public SlidingTabWithPastillesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to at least this view's width, so evenly weighted tabs
        // can share it.
        setFillViewport(true);
        strip = new PastillesTabStrip(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(PastillesTabColorizer colorizer) {
        strip.colorizer = colorizer;
        strip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * Builds the tabs from the pager's adapter; calling it again rebuilds them.
     */
    public void setViewPager(ViewPager viewPager) {
        // Detaches from the previous pager first, so events from the old one stop reaching the
        // strip and the forwarded listener.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        // Cleared before the null check, so a null pager or one without an adapter leaves an empty
        // row.
        strip.removeAllViews();
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        viewPager.addOnPageChangeListener(pageListener);
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Inflating with the strip as parent but not attached gives the tab layout params from
            // the strip, and addView below then overrides them.
            View tab = LayoutInflater.from(getContext()).inflate(tabLayoutRes, strip, false);
            TextView title = (TextView) tab.findViewById(titleViewId);
            title.setText(adapter.getPageTitle(i));
            // No page gives a count, so the badge stays hidden.
            View count = tab.findViewById(countViewId);
            // A tab layout without a badge view is tolerated, unlike one without a title.
            if (count != null) {
                count.setVisibility(View.GONE);
            }
            // Weight 1 with zero width shares the strip equally among tabs, while wrap content
            // sizes each tab to its own content.
            if (distributeEvenly) {
                strip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            } else {
                strip.addView(tab, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            // Each click listener needs its own final copy of the loop index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingTabWithPastillesLayout.this.viewPager.setCurrentItem(position);
                }
            });
        }
        // Puts the indicator under the pager's current page at once.
        strip.setScrollPosition(viewPager.getCurrentItem(), 0f);
    }

    /**
     * Keeps the tab of the given position, shifted by offset tabs, in the middle of the row.
     */
    private void scrollToTab(int position, float offset) {
        View tab = strip.getChildAt(position);
        if (tab != null) {
            // Example: left 120, width 80, offset 0.25 and view width 360 give 120 + 20 − 140 = 0.
            // Values outside the scroll range are clamped by HorizontalScrollView.
            scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    private final class PageListener implements ViewPager.OnPageChangeListener {
        /**
         * 0, the value of SCROLL_STATE_IDLE, until the pager reports otherwise.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The position check covers pages with no tab, but forwarding below happens either
            // way.
            if (position < strip.getChildCount()) {
                strip.setScrollPosition(position, positionOffset);
                scrollToTab(position, positionOffset);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While a drag or settle runs, onPageScrolled already moves the indicator, so only a
            // selection made while idle jumps it.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE && position < strip.getChildCount()) {
                strip.setScrollPosition(position, 0f);
                scrollToTab(position, 0f);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Stored before forwarding, so onPageSelected sees the newest state even if the outer
            // listener calls back into the pager.
            scrollState = state;
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }
}
