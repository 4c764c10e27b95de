// Stand-in for the ADTECH mobile SDK (not served): a banner that "loads" a plain placeholder ad, no network.
package com.adtech.mobilesdk.publisher.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adtech.mobilesdk.publisher.configuration.AdtechAdConfiguration;

public class AdtechBannerView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdtechAdConfiguration configuration;
    private AdtechBannerViewCallback callback;

    private final Runnable success = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.onAdSuccess();
            }
        }
    };

    public AdtechBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdConfiguration(AdtechAdConfiguration configuration) {
        this.configuration = configuration;
    }

    public AdtechAdConfiguration getAdConfiguration() {
        return configuration;
    }

    public void setViewCallback(AdtechBannerViewCallback callback) {
        this.callback = callback;
    }

    /** Shows the placeholder and reports success on the main looper. */
    public void load() {
        if (getChildCount() == 0) {
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setTextColor(Color.WHITE);
            placeholder.setBackgroundColor(0xFF607D8B);
            placeholder.setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        handler.removeCallbacks(success);
        // Every load reports success and never onAdFailure; the real view fetches an ad over the
        // network and can fail.
        handler.post(success);
    }

    public void stop() {
        handler.removeCallbacks(success);
    }
}
