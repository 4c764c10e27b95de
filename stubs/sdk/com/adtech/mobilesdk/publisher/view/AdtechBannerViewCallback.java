// Stand-in for the ADTECH mobile SDK (not served): banner callbacks; the defaults do nothing.
package com.adtech.mobilesdk.publisher.view;

import com.adtech.mobilesdk.publisher.ErrorCause;

public class AdtechBannerViewCallback {
    public void onAdSuccess() {
    }

    public void onAdSuccessWithSignal(int... signals) {
    }

    public void onAdFailure(ErrorCause cause) {
    }

    public void onAdFailureWithSignal(ErrorCause cause, int... signals) {
    }
}
