// Stand-in for the ADTECH mobile SDK (not served): its global settings.
package com.adtech.mobilesdk.publisher;

/**
 * Only the mode is stored here; the real SDK uses it when reporting location.
 */
public final class BaseConfiguration {
    private static LocationReportingMode locationReportingMode;

    private BaseConfiguration() {
    }

    public static void setLocationReportingMode(LocationReportingMode mode) {
        locationReportingMode = mode;
    }
}
