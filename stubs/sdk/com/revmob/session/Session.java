// Stand-in for the RevMob SDK classes the in-tree com.revmob code calls (not served): session state and device info.
package com.revmob.session;

import android.os.Build;
import android.util.Log;

public final class Session {
    public static boolean linkMode;
    /** Setup that device info waits for; an unstarted thread means there is nothing to wait for. */
    public static Thread setupThread = new Thread();
    private static int impressions;

    private Session() {
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static synchronized void onImpressionReported(String appId, String sessionId) {
        impressions++;
        Log.i("[RevMob]", "Impression " + impressions + " reported for app " + appId + ", session " + sessionId);
    }
}
