/*
 * Keeps a small pool of ready native ads for two AATKit placements. fillPlacements asks AATKit to
 * load enough ads to bring each placement up to two, counting ads already pending and ads still
 * loading. Each onHaveAd callback raises the pending count of the matching placement. takeAdA and
 * takeAdB use up those counts to fetch a usable ad and keep it, so release can later detach it
 * from its layout.
 */
package net.valsavik.mobile.commons;

import com.intentsoftware.addapptr.AATKit;
import com.intentsoftware.addapptr.ad.d;

import net.valsavik.mobile.ui.listeners.SelectionListener;

public final class NativeAdPool implements SelectionListener {

    private final int placementA;
    private final int placementB;

    /**
     * Counts onHaveAd callbacks that the take methods have not yet used up; the take loops only
     * decrement while the count is positive, so it never drops below zero.
     */
    private int pendingAdsA;
    private int pendingAdsB;

    /**
     * The last object returned by each take method, kept only so release can detach it.
     */
    private d adA;
    private d adB;

    /**
     * These IDs are also compared against placement ids in onHaveAd.
     */
    public NativeAdPool(int placementA, int placementB) {
        this.placementA = placementA;
        this.placementB = placementB;
    }

    /// Call this to trigger filling the pools for both placements:

    public final void fillPlacements() {
        // The target is two per placement. With one pending and one loading, 2 - 1 - 1 = 0
        // reloads; a negative result makes the loop below run zero times.
        int deficitA = 2 - this.pendingAdsA - AATKit.currentlyLoadingNativeAdsOnPlacement(this.placementA);
        int deficitB = 2 - this.pendingAdsB - AATKit.currentlyLoadingNativeAdsOnPlacement(this.placementB);

        for (int i = 0; i < deficitA; i++) {
            AATKit.reloadPlacement(this.placementA);
        }

        for (int i = 0; i < deficitB; i++) {
            AATKit.reloadPlacement(this.placementB);
        }
    }

    public final boolean hasAds() {
        // True only when both placements have at least one pending ad, so a caller can fill both
        // slots together.
        return this.pendingAdsA > 0 && this.pendingAdsB > 0;
    }

    public final void reportAdSpace() {
        AATKit.reportAdSpaceForNativePlacement(this.placementA);
        AATKit.reportAdSpaceForNativePlacement(this.placementB);
    }

    public final void release() {
        if (this.adA != null) {
            this.adA.detachFromLayout();
            this.adA = null;
        }

        if (this.adB != null) {
            this.adB.detachFromLayout();
            this.adB = null;
        }

    }

    public final d takeAdA() {
        // Each pass uses up one pending count even when the fetched ad is not ready or has
        // expired, so unusable ads are skipped. Once the count reaches zero the method returns
        // null.
        while (this.pendingAdsA > 0) {
            --this.pendingAdsA;

            d ad = AATKit.getNativeAd(this.placementA);
            if (ad.isReady() && !ad.isExpired()) {
                this.adA = ad;
                return ad;
            }
        }

        return null;
    }

    public final d takeAdB() {
        while (this.pendingAdsB > 0) {
            --this.pendingAdsB;

            d ad = AATKit.getNativeAd(this.placementB);
            if (ad.isReady() && !ad.isExpired()) {
                this.adB = ad;
                return ad;
            }
        }

        return null;
    }

    @Override
    public final void onHaveAd(int placementId) {
        // Each ad counts one more for its placement.
        if (placementId == this.placementA) {
            ++this.pendingAdsA;
        } else if (placementId == this.placementB) {
            ++this.pendingAdsB;
        }

    }
}
