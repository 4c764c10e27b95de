// Stand-in for the ADTECH mobile SDK (not served): an interstitial that "loads" a plain placeholder ad; a tap dismisses it.
package com.adtech.mobilesdk.publisher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdtechInterstitialView extends AdtechBannerView {

    public AdtechInterstitialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewCallback(final AdtechInterstitialViewCallback callback) {
        super.setViewCallback(callback);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onAdDismiss();
            }
        });
    }

    /**
     * Ignored here; the real view applies the setting to the ad it shows.
     */
    public void setHardwareAccelerationEnabledForCurrentAd(boolean enabled) {
    }
}
