/*
 * Sets up the app's SDKs at startup and acts as the single AATKit delegate, routing each ad
 * callback to the matching listener. onCreate initialises the Facebook SDK, crash reporting and
 * push, then creates one AATKit placement per screen slot and keeps each integer ID in a field.
 * The callbacks compare the incoming placement ID against those fields: interstitial IDs go to
 * interListener, native IDs to the three NativeAdPool objects in nativeListeners, and other IDs to
 * the banner listeners, which include the PlacementReloader added at startup. Every ID field holds
 * -1 until onCreate assigns it.
 */
package net.valsavik.mobile;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.intentsoftware.addapptr.AATKit;
import com.intentsoftware.addapptr.BannerPlacementLayout;
import com.intentsoftware.addapptr.PlacementSize;
import com.wonderpush.sdk.WonderPush;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.valsavik.mobile.commons.NativeAdPool;
import net.valsavik.mobile.commons.PlacementReloader;
import net.valsavik.mobile.ui.listeners.ActionListener;
import net.valsavik.mobile.ui.listeners.PageChangeListener;
import net.valsavik.mobile.ui.listeners.SelectionListener;

public class ValsaVik extends Application implements AATKit.Delegate {
    private final String logTag = "FM-ValsaVik";
    /**
     * Assigned in onCreate, so it stays null until the application object has been created.
     */
    private static ValsaVik instance;
    /**
     * Bound to the main thread's looper in onCreate.
     */
    private Handler handler;
    /**
     * Public and written here only; the other classes read these IDs to request or show ads for a
     * given slot.
     */
    public int interPlacementId;
    public int interPlacementVideoId;
    public int bannerHomePlacementId;
    public int bannerMyFmPlacementId;
    public int bannerLivePlacementId;
    public int bannerRubricPlacementId;
    public int bannerVideoPlacementId;
    public int bannerUrlPlacementId;
    public int bannerTransfersPlacementId;
    public int bannerMatchDetailsPlacementId;
    public int bannerVideoDetailsPlacementId;
    public int bannerNewsDetailsPlacementId;
    public int bannerTeamDetailsPlacementId;
    public int bannerPlayerDetailsPlacementId;
    public int bannerChampionshipDetailsPlacementId;
    private int nativeHome1PlacementId;
    private int nativeMyFm1PlacementId;
    private int nativeHome2PlacementId;
    private int nativeMyFm2PlacementId;
    private int nativeRubric1PlacementId;
    private int nativeRubric2PlacementId;
    /**
     * Each pool is built from two native placements and also sits in nativeListeners, so it
     * receives onHaveAd for native placement IDs.
     */
    public NativeAdPool nativeHomePool;
    public NativeAdPool nativeMyFmPool;
    public NativeAdPool nativeRubricPool;
    private PlacementReloader placementReloader;
    /**
     * Set from outside this class; while it is null, interstitial callbacks are not treated as
     * interstitial and fall through to the native/banner routing below.
     */
    public ActionListener interListener;
    /**
     * Kept free of duplicates by addBannerListener.
     */
    private List<PageChangeListener> bannerListeners;
    /**
     * Filled in onCreate with the three pools; there is no duplicate check here.
     */
    private List<SelectionListener> nativeListeners;

    @Override
    protected void attachBaseContext(Context context) {
        // MultiDex.install runs right after the base context is attached, before onCreate, so
        // classes in secondary dex files can be loaded by the time startup code uses them.
        super.attachBaseContext(context);
        MultiDex.install(this);
    }

    /**
     * Only sets -1 sentinels and creates the listener lists; real placement IDs cannot exist yet
     * because AATKit is initialised later, in onCreate.
     */
    public ValsaVik() {
        this.interPlacementId = -1;
        this.interPlacementVideoId = -1;
        this.bannerHomePlacementId = -1;
        this.bannerMyFmPlacementId = -1;
        this.bannerLivePlacementId = -1;
        this.bannerRubricPlacementId = -1;
        this.bannerVideoPlacementId = -1;
        this.bannerUrlPlacementId = -1;
        this.bannerTransfersPlacementId = -1;
        this.bannerMatchDetailsPlacementId = -1;
        this.bannerVideoDetailsPlacementId = -1;
        this.bannerNewsDetailsPlacementId = -1;
        this.bannerTeamDetailsPlacementId = -1;
        this.bannerPlayerDetailsPlacementId = -1;
        this.bannerChampionshipDetailsPlacementId = -1;
        this.nativeHome1PlacementId = -1;
        this.nativeMyFm1PlacementId = -1;
        this.nativeHome2PlacementId = -1;
        this.nativeMyFm2PlacementId = -1;
        this.nativeRubric1PlacementId = -1;
        this.nativeRubric2PlacementId = -1;
        this.bannerListeners = new ArrayList<>();
        this.nativeListeners = new ArrayList<>();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, before any SDK set-up, so the static reference exists for the rest of
        // startup.
        instance = this;
        // Guarded so a second call is skipped if the SDK was already initialised elsewhere.
        if(!FacebookSdk.isInitialized()) {
            Log.d("Facebook", "sdkInit");
            FacebookSdk.sdkInitialize(this);
        }

        this.handler = new Handler(Looper.getMainLooper());
        Fabric.with(this, new Crashlytics());
        WonderPush.setUserId(null);
        // Registered with LocalBroadcastManager, so only in-process broadcasts with the action
        // named in the filter reach this receiver; for intents whose notification-type extra is
        // not the string data, it reads the received-notification parcelable extra.
        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                if(!"data".equals(intent.getStringExtra("wonderpushNotificationType"))) {
                    intent.getParcelableExtra("wonderpushReceivedPushNotification");
                }
            }
        }, new IntentFilter("wonderpushNotificationWillOpen"));
        Log.d("WonderPush Debug", "WonderPush.initialize(this) called");
        WonderPush.initialize(this);
        WonderPush.setNotificationEnabled(true);
        // Passing this as the delegate is what makes AATKit call the aatkit* methods below; init
        // is called before any createPlacement call.
        AATKit.init(this, this);
        // Both fullscreen placements are handled alike in every callback, so either ID counts as
        // the interstitial.
        this.interPlacementId = AATKit.createPlacement("Fullscreen", PlacementSize.Fullscreen);
        this.interPlacementVideoId = AATKit.createPlacement("Fullscreen_Video", PlacementSize.Fullscreen);
        this.bannerHomePlacementId = AATKit.createPlacement("BannerHome", PlacementSize.Banner320x53);
        this.bannerMyFmPlacementId = AATKit.createPlacement("BannerMyFm", PlacementSize.Banner320x53);
        this.bannerLivePlacementId = AATKit.createPlacement("BannerLive", PlacementSize.Banner320x53);
        this.bannerRubricPlacementId = AATKit.createPlacement("BannerRubric", PlacementSize.Banner320x53);
        this.bannerVideoPlacementId = AATKit.createPlacement("BannerVideo", PlacementSize.Banner320x53);
        this.bannerUrlPlacementId = AATKit.createPlacement("BannerUrl", PlacementSize.Banner320x53);
        this.bannerTransfersPlacementId = AATKit.createPlacement("BannerTransfers", PlacementSize.Banner320x53);
        this.bannerMatchDetailsPlacementId = AATKit.createPlacement("BannerMatchDetails", PlacementSize.Banner320x53);
        this.bannerTeamDetailsPlacementId = AATKit.createPlacement("BannerTeamDetails", PlacementSize.Banner320x53);
        this.bannerPlayerDetailsPlacementId = AATKit.createPlacement("BannerPlayerDetails", PlacementSize.Banner320x53);
        this.bannerChampionshipDetailsPlacementId = AATKit.createPlacement("BannerChampionshipDetails", PlacementSize.Banner320x53);
        this.bannerVideoDetailsPlacementId = AATKit.createPlacement("BannerVideoDetails", PlacementSize.Banner320x53);
        this.bannerNewsDetailsPlacementId = AATKit.createPlacement("BannerNewsDetails", PlacementSize.Banner320x53);

        this.nativeHome1PlacementId = AATKit.createPlacement("NativeHome1", PlacementSize.Native);
        this.nativeHome2PlacementId = AATKit.createPlacement("NativeHome2", PlacementSize.Native);
        this.nativeMyFm1PlacementId = AATKit.createPlacement("NativeMyFm1", PlacementSize.Native);
        this.nativeMyFm2PlacementId = AATKit.createPlacement("NativeMyFm2", PlacementSize.Native);
        this.nativeRubric1PlacementId = AATKit.createPlacement("NativeRubric1", PlacementSize.Native);
        this.nativeRubric2PlacementId = AATKit.createPlacement("NativeRubric2", PlacementSize.Native);

        // The pools are created only after the native IDs are assigned; an int is copied by value,
        // so a pool built earlier would keep -1.
        this.nativeHomePool = new NativeAdPool(this.nativeHome1PlacementId, this.nativeHome2PlacementId);
        this.nativeMyFmPool = new NativeAdPool(this.nativeMyFm1PlacementId, this.nativeMyFm2PlacementId);
        this.nativeRubricPool = new NativeAdPool(this.nativeRubric1PlacementId, this.nativeRubric2PlacementId);

        this.addNativeListener(this.nativeHomePool);
        this.addNativeListener(this.nativeMyFmPool);
        this.addNativeListener(this.nativeRubricPool);

        this.placementReloader = new PlacementReloader();
        // Goes through addBannerListener, so the reloader is added once even if it is already
        // present.
        this.addBannerListener(this.placementReloader);
    }

    /**
     * A listener added twice would be notified twice, since the list is not checked for
     * duplicates.
     */
    private void addNativeListener(SelectionListener listener) {
        this.nativeListeners.add(listener);
    }

    public final void addBannerListener(PageChangeListener listener) {
        // contains uses equals, so adding a listener that is already present does nothing.
        if(this.bannerListeners != null && !this.bannerListeners.contains(listener)) {
            this.bannerListeners.add(listener);
        }
    }

    public final void removeBannerListener(PageChangeListener listener) {
        // ArrayList.remove drops only the first equal element and does nothing when the listener
        // is absent.
        this.bannerListeners.remove(listener);
    }

    @Override
    public void aatkitHaveAd(int placementId) {
        // Example: if interListener is null and placementId equals interPlacementId, this test
        // fails; the ID matches no native placement, so the ad is reported to the banner listeners
        // instead.
        if((placementId == this.interPlacementId || placementId == this.interPlacementVideoId) && this.interListener != null) {
            Log.d("FM-ValsaVik", "inter aatkitHaveAd - placementId: " + placementId);
            this.interListener.onHaveAd();
        } else {

            List listeners;
            Iterator iterator;
            // The first home native placement goes to the native listeners even when none are registered
            if(placementId == this.nativeHome1PlacementId || (placementId == this.nativeHome2PlacementId || placementId == this.nativeRubric1PlacementId || placementId == this.nativeRubric2PlacementId || placementId == this.nativeMyFm1PlacementId || placementId == this.nativeMyFm2PlacementId) && this.nativeListeners != null && this.nativeListeners.size() > 0) {
                Log.d("FM-ValsaVik", "native aatkitHaveAd - placementId: " + placementId);
                listeners = this.nativeListeners;
                iterator = listeners.iterator();

                while(iterator.hasNext()) {
                    SelectionListener listener = (SelectionListener)iterator.next();
                    listener.onHaveAd(placementId);
                }
            } else {
                // Reached for every banner placement and for any ID that matched nothing above,
                // including unknown IDs.
                Log.d("FM-ValsaVik", "banner aatkitHaveAd - placementId: " + placementId);
                listeners = this.bannerListeners;
                // The list is iterated directly, so a listener that adds or removes banner
                // listeners from inside onHaveAd() throws ConcurrentModificationException.
                iterator = listeners.iterator();

                while(iterator.hasNext()) {
                    PageChangeListener listener = (PageChangeListener)iterator.next();
                    listener.onHaveAd(placementId);
                }
            }
        }

    }

    @Override
    public void aatkitNoAd(int placementId) {
        // Same routing rule as aatkitHaveAd, so an interstitial ID with a registered listener gets
        // onNoAd and never reaches the banner listeners.
        if((placementId == this.interPlacementId || placementId == this.interPlacementVideoId) && this.interListener != null) {
            Log.d("FM-ValsaVik", "inter aatkitNoAd - placementId: " + placementId);
            this.interListener.onNoAd();
        } else {
            List listeners;
            Iterator iterator;
            // The first home native placement goes to the native listeners even when none are registered
            if(placementId == this.nativeHome1PlacementId || (placementId == this.nativeHome2PlacementId || placementId == this.nativeRubric1PlacementId || placementId == this.nativeRubric2PlacementId || placementId == this.nativeMyFm1PlacementId || placementId == this.nativeMyFm2PlacementId) && this.nativeListeners != null && this.nativeListeners.size() > 0) {
                Log.d("FM-ValsaVik", "native aatkitNoAd - placementId: " + placementId);
                listeners = this.nativeListeners;
                iterator = listeners.iterator();

                // Native listeners are not notified when no ad is available
                while(iterator.hasNext()) {
                    iterator.next();
                }
            } else {
                // Banner listeners receive onNoAd for the same set of IDs that would reach them
                // through onHaveAd.
                Log.d("FM-ValsaVik", "banner aatkitNoAd - placementId: " + placementId);
                listeners = this.bannerListeners;
                // As above, changing the banner listener list from inside onNoAd() breaks this
                // iteration.
                iterator = listeners.iterator();

                while(iterator.hasNext()) {
                    PageChangeListener listener = (PageChangeListener)iterator.next();
                    listener.onNoAd(placementId);
                }
            }
        }

    }

    @Override
    public void aatkitPauseForAd(int placementId) {
        // Only logs, and only when an interstitial placement has a listener and at least one
        // native listener is registered; no listener is called here.
        if((placementId == this.interPlacementId || placementId == this.interPlacementVideoId) && this.interListener != null && this.nativeListeners.size() > 0) {
            Log.d("FM-ValsaVik", "aatkitPauseForAd");
        }

    }

    @Override
    public void aatkitResumeAfterAd(int placementId) {
        // Other placement IDs, and interstitial IDs while interListener is null, are ignored
        // without a log line.
        if((placementId == this.interPlacementId || placementId == this.interPlacementVideoId) && this.interListener != null) {
            Log.d("FM-ValsaVik", "aatkitResumeAfterAd");
            this.interListener.onResumeAfterAd();
        }

    }

    @Override
    public void aatkitUserEarnedIncentive(int placementId) {
        // Same filter as aatkitResumeAfterAd: only interstitial IDs with a listener set are
        // forwarded.
        if((placementId == this.interPlacementId || placementId == this.interPlacementVideoId) && this.interListener != null) {
            Log.d("FM-ValsaVik", "aatkitUserEarnedIncentive");
            this.interListener.onUserEarnedIncentive();
        }

    }

    @Override
    public void aatkitShowingEmpty(int placementId) {
        // Logs for every placement ID without inspecting it.
        Log.d("FM-ValsaVik", "aatkitShowingEmpty");
    }

    @Override
    public void aatkitObtainedAdRules(boolean usesAdRules) {
        // The flag is only logged and not stored.
        Log.d("AATKit_FM", "aatkitObtainedAdRules " + usesAdRules);
    }

    @Override
    public void aatkitUnknownBundleId() {
        // Logs only; initialisation carries on with no other reaction here.
        Log.d("AATKitDebug", "aatkitUnknownBundleId");
    }

    @Override
    public void aatkitHaveAdForPlacementWithBannerView(int placementId, BannerPlacementLayout bannerView) {
    }
}
