// Stand-in for the ADTECH mobile SDK (not served): placement types.
package com.adtech.mobilesdk.publisher.model;

public enum PlacementType {
    /**
     * The real SDK has more placement types than this one.
     */
    INTERSTITIAL
}
