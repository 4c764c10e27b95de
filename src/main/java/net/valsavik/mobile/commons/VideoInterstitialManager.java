/*
 * Chooses between a video interstitial placement and a regular one under a daily cap, then shows
 * ads through whichever one was chosen. initialize must run first. It loads the stored display
 * count and last video timestamp, reads the cap and picks the placement. Until then placementId is
 * -1, so the other methods do nothing or return false. showInterstitial raises the stored count
 * only when a video placement shows successfully.
 */
package net.valsavik.mobile.commons;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.intentsoftware.addapptr.AATKit;

import net.valsavik.mobile.ValsaVik;
import net.valsavik.mobile.objects.AdvertisingValue;
import net.valsavik.mobile.objects.enums.TypeAdvertising;

public final class VideoInterstitialManager {

    private static String logTag = "FM-AATKit-Int_manager";

    /**
     * Shared static state; only initialize picks the placement, so the choice holds until it runs
     * again.
     */
    private static int videoInterDisplayedCount;
    private static int placementId = -1;
    /**
     * The cap defaults to 1 when no CAPPING_VIDEO_INTER value is stored.
     */
    private static int maxVideoInterPerDay = 1;
    private static boolean usingVideo = false;

    public static void initialize(Activity context) {
        long timestampLastVideoInter = FmPreferences.getLong(context, "timestamp_last_video_inter", 0L);
        videoInterDisplayedCount = FmPreferences.getInt(context, "nb_videi_inter_displayed", 0);
        AdvertisingValue ad = AdvertisingValue.getByType(context, TypeAdvertising.CAPPING_VIDEO_INTER);
        if (ad != null) {
            maxVideoInterPerDay = ad.value;
        }

        long timestamp = AppUtils.getDayStartMillis(1);

        Log.d(logTag, "mTimestampLastVideoInter=" + timestampLastVideoInter);
        Log.d(logTag, "mNbVideoInterDisplayed=" + videoInterDisplayedCount);
        Log.d(logTag, "mTimestampLastVideoInter=" + maxVideoInterPerDay);

        // A last video display older than the cutoff from getDayStartMillis(1) resets and saves
        // the count. Only the count is written here; the timestamp changes only when a video is
        // shown.
        if (timestampLastVideoInter < timestamp) {
            videoInterDisplayedCount = 0;
            FmPreferences.putInt(context, "nb_videi_inter_displayed", videoInterDisplayedCount);
        }

        // With a cap of 1 and a count of 0, the video placement is chosen. After one successful
        // show the count becomes 1, but the video placement stays in use until initialize runs
        // again.
        if (videoInterDisplayedCount < maxVideoInterPerDay) {
            usingVideo = true;
            placementId = ((ValsaVik) context.getApplication()).interPlacementVideoId;
        } else {
            usingVideo = false;
            placementId = ((ValsaVik) context.getApplication()).interPlacementId;
        }

        Log.d(logTag, "usingVideo: " + usingVideo);
    }

    public static void startAutoReload() {
        if (placementId >= 0) {
            AATKit.startPlacementAutoReload(placementId);
        }
    }

    public static void stopAutoReload() {
        if (placementId >= 0) {
            AATKit.stopPlacementAutoReload(placementId);
        }
    }

    public static boolean showInterstitial(Context context) {

        Log.d(logTag, "placementId: " + placementId);

        if (placementId >= 0) {
            // Returns whether AATKit showed an ad. That result decides both the counting below and
            // the return value.
            boolean ad = AATKit.showPlacement(placementId);
            Log.d(logTag, "showPlacement: " + ad);

            // Compter l'affichage de la vidéo
            if (ad && usingVideo) {
                videoInterDisplayedCount++;
                Log.d(logTag, "mNbVideoInterDisplayed: " + videoInterDisplayedCount);
                // Stores the time of this show so the next initialize can tell whether the cutoff
                // has passed.
                FmPreferences.putLong(context, "timestamp_last_video_inter", System.currentTimeMillis());
                FmPreferences.putInt(context, "nb_videi_inter_displayed", videoInterDisplayedCount);
            }

            return ad;
        }

        return false;
    }

    public static boolean hasAd() {
        // The placementId check comes first, so AATKit is never asked about -1.
        return placementId >= 0 && AATKit.hasAdForPlacement(placementId);
    }

}
