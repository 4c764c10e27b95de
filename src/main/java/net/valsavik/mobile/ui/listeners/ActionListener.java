package net.valsavik.mobile.ui.listeners;

/**
 * Fullscreen ad events passed on from the AATKit delegate. Callbacks take no arguments, so
 * implementers keep any state they need.
 */
public interface ActionListener {

    void onUserEarnedIncentive();

    void onHaveAd();

    void onNoAd();

    void onResumeAfterAd();
}
