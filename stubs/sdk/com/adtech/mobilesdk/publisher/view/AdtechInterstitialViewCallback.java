// Stand-in for the ADTECH mobile SDK (not served): interstitial callbacks; the defaults do nothing.
package com.adtech.mobilesdk.publisher.view;

public class AdtechInterstitialViewCallback extends AdtechBannerViewCallback {
    public void onAdLeave() {
    }

    public void onAdDismiss() {
    }

    public void onCustomMediation() {
    }
}
