// Stand-in for the AATKit SDK (not served): placements that "load" a plain placeholder ad on this device, no network.
package com.intentsoftware.addapptr;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.intentsoftware.addapptr.ad.NativeAd;
import com.intentsoftware.addapptr.ad.d;

import java.util.LinkedList;

/**
 * Every ad here is a local placeholder made on the device, while the real kit requests its ads
 * from ad networks.
 */
public final class AATKit {

    public interface Delegate {
        void aatkitHaveAd(int placementId);

        void aatkitNoAd(int placementId);

        void aatkitPauseForAd(int placementId);

        void aatkitResumeAfterAd(int placementId);

        void aatkitUserEarnedIncentive(int placementId);

        void aatkitShowingEmpty(int placementId);

        void aatkitObtainedAdRules(boolean usesAdRules);

        void aatkitUnknownBundleId();

        void aatkitHaveAdForPlacementWithBannerView(int placementId, BannerPlacementLayout bannerView);
    }

    /** One created placement: its size, whether an ad is loaded, and what a load produced. */
    private static final class Placement {
        final PlacementSize size;
        boolean loaded;
        /** A banner or fullscreen load is on its way (natives count theirs). */
        boolean loading;
        int loadingNativeAds;
        /** A banner placement's view, there from its creation (as the SDK's is); a load puts the ad in it. */
        BannerPlacementLayout bannerView;
        final LinkedList<d> nativeAds = new LinkedList<>();

        Placement(PlacementSize size) {
            this.size = size;
        }
    }

    private static Application application;
    private static Delegate delegate;
    private static Activity currentActivity;
    private static Handler handler;
    private static final SparseArray<Placement> placements = new SparseArray<>();
    private static int nextPlacementId = 1;

    private AATKit() {
    }

    public static void init(Application app, Delegate aatkitDelegate) {
        application = app;
        delegate = aatkitDelegate;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The name is ignored here; the real kit uses it to identify the placement.
     */
    public static int createPlacement(String name, PlacementSize size) {
        int placementId = nextPlacementId++;
        Placement placement = new Placement(size);
        if (size == PlacementSize.Banner320x53) {
            placement.bannerView = new BannerPlacementLayout(application);
        }
        placements.put(placementId, placement);
        return placementId;
    }

    public static void onActivityResume(Activity activity) {
        currentActivity = activity;
    }

    public static void onActivityPause(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public static View getPlacementView(int placementId) {
        Placement placement = placements.get(placementId);
        return placement != null ? placement.bannerView : null;
    }

    public static boolean hasAdForPlacement(int placementId) {
        Placement placement = placements.get(placementId);
        return placement != null && placement.loaded;
    }

    /** A loaded fullscreen ad is "shown" while an activity is resumed: pause, then resume after it. */
    public static boolean showPlacement(final int placementId) {
        Placement placement = placements.get(placementId);
        if (placement == null || !placement.loaded || currentActivity == null) {
            return false;
        }
        placement.loaded = false;
        delegate.aatkitPauseForAd(placementId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.aatkitResumeAfterAd(placementId);
            }
        });
        return true;
    }

    public static void startPlacementAutoReload(int placementId) {
        Placement placement = placements.get(placementId);
        if (placement != null && !placement.loaded) {
            load(placementId, placement);
        }
    }

    /** Nothing reloads on a timer here, so there is nothing to stop. */
    public static void stopPlacementAutoReload(int placementId) {
    }

    public static boolean reloadPlacement(int placementId) {
        Placement placement = placements.get(placementId);
        if (placement == null) {
            return false;
        }
        load(placementId, placement);
        return true;
    }

    public static boolean reloadPlacement(int placementId, boolean force) {
        return reloadPlacement(placementId);
    }

    public static int currentlyLoadingNativeAdsOnPlacement(int placementId) {
        Placement placement = placements.get(placementId);
        return placement == null ? 0 : placement.loadingNativeAds;
    }

    /**
     * Does nothing here; the real kit records the ad space for the placement.
     */
    public static void reportAdSpaceForNativePlacement(int placementId) {
    }

    /** The next loaded native ad of the placement, or null when none is left. */
    public static d getNativeAd(int placementId) {
        Placement placement = placements.get(placementId);
        return placement == null ? null : placement.nativeAds.poll();
    }

    public static void attachNativeAdToLayout(d nativeAd, ViewGroup layout) {
        nativeAd.layout = layout;
    }

    public static String getNativeAdTitle(d nativeAd) {
        return nativeAd.title;
    }

    public static String getNativeAdDescription(d nativeAd) {
        return nativeAd.description;
    }

    public static String getNativeAdIconUrl(d nativeAd) {
        // Always null here, as is getNativeAdImageUrl; the real kit returns the ad's image
        // addresses.
        return null;
    }

    public static String getNativeAdImageUrl(d nativeAd) {
        return null;
    }

    public static String getNativeAdCallToAction(d nativeAd) {
        return nativeAd.callToAction;
    }

    public static AdNetwork getNativeAdNetwork(d nativeAd) {
        return nativeAd.network;
    }

    public static NativeAd.Type getNativeAdType(d nativeAd) {
        return nativeAd.type;
    }

    /** The ad arrives on the main looper, as the SDK's callbacks do; each native load brings one ad. */
    private static void load(final int placementId, final Placement placement) {
        if (placement.size == PlacementSize.Native) {
            placement.loadingNativeAds++;
        } else if (placement.loading) {
            return;
        } else {
            placement.loading = true;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (placement.size == PlacementSize.Native) {
                    placement.loadingNativeAds--;
                    placement.nativeAds.add(new d("Ad", "A placeholder ad", "Open",
                            AdNetwork.ADMOB, NativeAd.Type.CONTENT));
                } else {
                    placement.loading = false;
                    if (placement.size == PlacementSize.Banner320x53 && placement.bannerView.getChildCount() == 0) {
                        placement.bannerView.addView(placeholderView());
                    }
                }
                placement.loaded = true;
                // Every load succeeds here, so aatkitNoAd is never called; the real kit reports
                // failed loads through it.
                delegate.aatkitHaveAd(placementId);
            }
        });
    }

    private static View placeholderView() {
        float density = application.getResources().getDisplayMetrics().density;
        TextView view = new TextView(application);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF607D8B);
        view.setMinHeight((int) (53 * density));
        return view;
    }
}
