// Stand-in for Google Play services (not served): the services count as available.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS here; the real method checks the device and can return other codes.
        return ConnectionResult.SUCCESS;
    }
}
