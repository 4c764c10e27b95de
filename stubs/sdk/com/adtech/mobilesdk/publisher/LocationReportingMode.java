// Stand-in for the ADTECH mobile SDK (not served): location reporting modes.
package com.adtech.mobilesdk.publisher;

public enum LocationReportingMode {
    /**
     * The real SDK has more modes than this one.
     */
    SDK
}
