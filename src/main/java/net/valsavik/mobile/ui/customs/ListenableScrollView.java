/*
 * Extends ScrollView so that one listener hears each new vertical offset. onScrollChanged first
 * lets ScrollView do its own work, then passes the top offset t, in pixels, to the listener if one
 * is set.
 */
package net.valsavik.mobile.ui.customs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll position to a listener.
 */
public class ListenableScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrolled(int vPos);
    }

    /**
     * Holds only one listener, so setting another replaces it and null stops the reports.
     */
    private OnScrollChangedListener listener;

    public ListenableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // Horizontal and old offsets are dropped, so the listener gets the new top only.
            listener.onScrolled(t);
        }
    }
}
