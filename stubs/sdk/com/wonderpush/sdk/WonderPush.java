// Stand-in for the WonderPush SDK (not served): keeps the installation's settings and custom properties on the device.
package com.wonderpush.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public final class WonderPush {
    private static String userId;
    private static boolean notificationEnabled;
    private static final JSONObject installationCustomProperties = new JSONObject();

    private WonderPush() {
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /** Nothing to set up: no service is reached. */
    public static void initialize(Context context) {
    }

    /**
     * Only stores the flag; WonderPush's own method actually turns push notifications on or off
     * for the device.
     */
    public static void setNotificationEnabled(boolean enabled) {
        notificationEnabled = enabled;
    }

    /** Merges the given properties into the kept ones; a JSON null value removes a property. */
    public static synchronized void putInstallationCustomProperties(JSONObject properties) {
        // The merge stays in memory here, whereas WonderPush's own method also sends the update to
        // its servers.
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = properties.opt(key);
            if (value == null || value == JSONObject.NULL) {
                installationCustomProperties.remove(key);
            } else {
                try {
                    installationCustomProperties.put(key, value);
                } catch (JSONException e) {
                    // A key from a JSONObject is never null; nothing to keep otherwise.
                }
            }
        }
    }

    /** A copy of the installation's custom properties as merged so far. */
    public static synchronized JSONObject getInstallationCustomProperties() {
        try {
            return new JSONObject(installationCustomProperties.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
