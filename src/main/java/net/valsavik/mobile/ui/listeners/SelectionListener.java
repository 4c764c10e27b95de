package net.valsavik.mobile.ui.listeners;

/**
 * Told when a native ad placement has an ad; implementers check the placement id.
 */
public interface SelectionListener {

    void onHaveAd(final int placementId);
}
