// Stand-in for the ADTECH mobile SDK (not served): an interstitial that "loads" a plain placeholder ad; a tap dismisses it.
package com.adtech.mobilesdk.publisher.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adtech.mobilesdk.publisher.configuration.AdtechAdConfiguration;

public class AdtechInterstitialView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdtechAdConfiguration configuration;
    private AdtechInterstitialViewCallback callback;

    private final Runnable success = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.onAdSuccess();
            }
        }
    };

    public AdtechInterstitialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdConfiguration(AdtechAdConfiguration configuration) {
        this.configuration = configuration;
    }

    public void setViewCallback(AdtechInterstitialViewCallback callback) {
        this.callback = callback;
    }

    public void setHardwareAccelerationEnabledForCurrentAd(boolean enabled) {
    }

    /** Shows the placeholder full size and reports success on the main looper. */
    public void load() {
        if (getChildCount() == 0) {
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setTextColor(Color.WHITE);
            placeholder.setTextSize(32);
            placeholder.setBackgroundColor(0xFF607D8B);
            placeholder.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onAdDismiss();
                    }
                }
            });
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        handler.removeCallbacks(success);
        handler.post(success);
    }

    public void stop() {
        handler.removeCallbacks(success);
    }
}
