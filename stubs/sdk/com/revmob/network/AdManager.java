// Stand-in for the RevMob SDK classes the in-tree com.revmob code calls (not served): session state and ad server URLs (a placeholder host).
package com.revmob.network;

import android.app.Activity;
import android.util.Log;

import com.revmob.RevMobListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class AdManager {
    public static AdManager instance;
    public static Activity currentActivity;
    public static Map<String, String> customParameters = new HashMap<>();

    public String appId;
    public boolean started;
    public boolean startingSession;
    public boolean sessionJustStarted;
    public RevMobListener sessionListener;

    private AdManager() {
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * buildUrl("link", "anchors", "a1", "p1", false) is
     * "http://revmob.example/api/mobile_apps/a1/placements/p1/link/anchors"; a null placement leaves
     * out "/placements/…".
     */
    public static String buildUrl(String kind, String resource, String appId, String placementId, boolean secure) {
        StringBuilder url = new StringBuilder(secure ? "https" : "http")
                .append("://revmob.example/api/mobile_apps/").append(appId);
        if (placementId != null) {
            url.append("/placements/").append(placementId);
        }
        return url.append('/').append(kind).append('/').append(resource).toString();
    }

    public void onAdShown(Ad ad) {
        Log.i("[RevMob]", "Ad shown: " + ad.kind);
    }

    /** The handler gets {"status": code} as its error detail. */
    public void handleError(int statusCode, ResponseHandler handler) throws JSONException {
        String detail = new JSONObject().put("status", statusCode).toString();
        Log.w("[RevMob]", "Request failed: " + detail);
        if (handler != null) {
            handler.onError(detail);
        }
    }

    public void notifyUserInformation(String userInformation, String deviceInfo, ResponseHandler handler) {
        Log.i("[RevMob]", "User information: " + userInformation + " on " + deviceInfo);
    }
}
