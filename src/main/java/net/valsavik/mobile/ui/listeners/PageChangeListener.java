package net.valsavik.mobile.ui.listeners;

/**
 * Told when a banner placement gets an ad, or gets none.
 */
public interface PageChangeListener {
    /**
     * Notifies interested objects that a banner placement has an ad.
     * 
     * @param placementId id of the placement
     */
    void onHaveAd(final int placementId);

    /**
     * Counterpart to onHaveAd; it likewise receives a placement id.
     */
    void onNoAd(final int placementId);
}
