// Stand-in for the ADTECH mobile SDK (not served): why an ad failed.
package com.adtech.mobilesdk.publisher;

public enum ErrorCause {
    /**
     * The real SDK has more causes than this one.
     */
    DEFAULT_AD_RECEIVED
}
