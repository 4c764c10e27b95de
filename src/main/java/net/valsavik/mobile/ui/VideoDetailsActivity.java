/*
 * Shows stored videos in a pager opened at the one whose ID comes in the intent, and broadcasts
 * locally the ID of each video that becomes current. onCreate also counts visits in a History
 * record (only on a fresh start with no PLAYLIST push config), reads two advertising flags and
 * sends screen tracking to Google Analytics and Wysistat. The banner follows the lifecycle:
 * onResume loads the Adtech banner when enabled, else shows the AATKit placement. An Adtech
 * failure or default ad hides that banner and, when the InMobi flag is set, falls back to the
 * AATKit placement, which onPause detaches again and whose reload it cancels. Back first leaves
 * fullscreen video when the window's decor view carries a FullscreenVideoChromeClient tag.
 */
package net.valsavik.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.adtech.mobilesdk.publisher.ErrorCause;
import com.adtech.mobilesdk.publisher.view.AdtechBannerView;
import com.adtech.mobilesdk.publisher.view.AdtechBannerViewCallback;
import com.example.wysistat.WysistatCounter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.intentsoftware.addapptr.AATKit;

import java.util.ArrayList;

import net.valsavik.mobile.ValsaVik;
import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.VideoPagerAdapter;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.commons.FmPreferences;
import net.valsavik.mobile.commons.PlacementReloader;
import net.valsavik.mobile.objects.AdvertisingValue;
import net.valsavik.mobile.objects.History;
import net.valsavik.mobile.objects.PushConfig;
import net.valsavik.mobile.objects.Video;
import net.valsavik.mobile.objects.enums.TypeAdvertising;
import net.valsavik.mobile.objects.enums.TypeHistory;
import net.valsavik.mobile.objects.enums.TypeRegisterPush;
import net.valsavik.mobile.ui.base.BaseActivity;
import net.valsavik.mobile.ui.customs.FullscreenVideoChromeClient;

/**
 * Activité d'affichage des détails d'une vidéo
 */
public class VideoDetailsActivity extends BaseActivity
        implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;

    private VideoPagerAdapter adapter;

    private Toolbar toolbar;

    /**
     * Index in the loaded list of the video named by the intent; stays 0 when no entry matches.
     */
    private int position;

    /**
     * Video currently shown: first looked up from the intent ID, then replaced each time the page
     * changes.
     */
    private Video video;

    // Adtech banner
    private AdtechBannerView bannerView;

    /**
     * True only when a BANN_ADTECH advertising value exists and is non-zero; enables the Adtech
     * banner in onResume and onStop.
     */
    private boolean adtechEnabled;

    /**
     * True only when a BANN_INMOBI value exists and is non-zero; gates the AATKit lifecycle calls
     * and the fallback from a hidden Adtech banner.
     */
    private boolean inmobiEnabled;

    /**
     * Layout into which showBannerPlacement adds the AATKit placement view and from which onPause
     * removes it.
     */
    private LinearLayout bannerContainer;

    /**
     * Stays -1 until showBannerPlacement reads it; every AATKit call below is guarded by placementId
     * > 0.
     */
    private int placementId = -1;

    /**
     * instance du tracker Google Analytics
     */
    public Tracker tracker;

    /**
     * Listener du banner Adtech
     */
    private AdtechBannerViewCallback bannerCallback = new AdtechBannerViewCallback() {
        /**
         * Définition du comportement à adopter selon le succès de la
         * requête au service de régie
         */
        @Override
        public final void onAdSuccess() {
            super.onAdSuccess();
            Log.d("onAdSuccess", "onAdSuccess");
            showBanner();
        }

        @Override
        public final void onAdSuccessWithSignal(int... signals) {
            super.onAdSuccessWithSignal(signals);
            Log.d("VIDEO_ACT", "adtech onAdSuccessWithSignal");
            boolean defaultReceived = false;

            // Any signal equal to 4 (marked by the code's comment as a default ad) hides the
            // banner; otherwise it is shown. For example {2, 4} hides it, while {2} or no signals
            // at all show it.
            if (signals != null && signals.length > 0) {
                for (int signal : signals) {
                    // Signal 4 : publicité par défaut reçue
                    if (signal == 4) {
                        defaultReceived = true;
                        break;
                    }
                }

                if (defaultReceived) {
                    ErrorCause errorCause = ErrorCause.DEFAULT_AD_RECEIVED;
                    hideBanner();
                } else {
                    showBanner();
                }
            } else {
                showBanner();
            }
        }

        /**
         * Définition du comportement à adopter selon l'échec de la
         * requête au service de régie
         */
        @Override
        public final void onAdFailure(ErrorCause errorCause) {
            Log.d("onAdFailure", errorCause.toString());
            super.onAdFailure(errorCause);
            hideBanner();
        }

        @Override
        public final void onAdFailureWithSignal(ErrorCause errorCause, int... adFormats) {
            Log.d("onAdFailureWithSignal", errorCause.toString());
            super.onAdFailureWithSignal(errorCause, adFormats);
            hideBanner();
        }

        /**
         * Affiche le banner
         */
        private void showBanner() {
            bannerView.setVisibility(View.VISIBLE);
        }

        /**
         * Cache le banner
         */
        private void hideBanner() {
            bannerView.setVisibility(View.GONE);

            // Stopping the Adtech view before the fallback keeps it from running while the AATKit
            // placement takes its place.
            bannerView.stop();

            if (inmobiEnabled) {
                showBannerPlacement();
            }
        }
    };

    // -------------------------------------------
    // Méthodes de l'activité
    // -------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details);

        viewPager = (ViewPager) findViewById(R.id.pager_videos);
        toolbar = (Toolbar) findViewById(R.id.toolbar_action_bar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text_color));
        bannerContainer = (LinearLayout) findViewById(R.id.banner_container);

        bannerView = (AdtechBannerView) findViewById(R.id.banner_adtech);

        setSupportActionBar(toolbar);

        tracker = AppUtils.getAnalyticsTracker(this);

        // The title is hidden and the up arrow shown; a tap on it arrives as android.R.id.home in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AppUtils.configureActionBar(this, null, getResources()
                .getColor(android.R.color.transparent), false);

        // Videos are loaded on every creation; a recreated pager then restores its own page.
            String videoId = getIntent().getStringExtra("net.valsavik.mobile.EXTRA_VIDEO_ID");

            // Looked up before the empty check; the loop below compares its ID against each listed
            // video.
            video = Video.getById(this, videoId);
            ArrayList<Video> videoArrayList = new ArrayList<Video>();

            // An empty video ID takes the else branch and closes the screen without loading
            // anything.
            if (!videoId.isEmpty()) {
                ArrayList<PushConfig> videoConfig = PushConfig.findAllByType(this, TypeRegisterPush.PLAYLIST);

                // A single History row with id 1 counts video-detail visits: the first visit
                // inserts it with times = 1, and later ones add one, e.g. from 2 to 3. Restored
                // instances are not counted again.
                if (savedInstanceState == null && videoConfig.size() == 0) {
                    History videoDetailsHistory = History.find(this, 1L, TypeHistory.CONSULTED_VIDEO_DETAILS);

                    if (videoDetailsHistory == null) {
                        videoDetailsHistory = new History(1L, System.currentTimeMillis(), 1, TypeHistory.CONSULTED_VIDEO_DETAILS);
                        videoDetailsHistory.insert(this);

                        Log.d("videodetail", "" + videoDetailsHistory.times);
                    } else {
                        videoDetailsHistory.times++;
                        videoDetailsHistory.update(this);

                        Log.d("videodetail", "" + videoDetailsHistory.times);
                    }
                }

                // The number of videos loaded is items per page times pages, 30 × 1 = 30 with the
                // defaults, or 90 with 30 items and 3 pages.
                int nbItems = FmPreferences.getInt(this, "nb_items_video", 30);
                int nbPages = FmPreferences.getInt(this, "nb_pages_video", 1);
                videoArrayList = Video.getAll(this, (nbItems * nbPages));

                if (videoArrayList != null) {
                    // The loop runs the whole list, so with duplicate IDs the last matching index
                    // wins.
                    for (int i = 0; i < videoArrayList.size(); i++) {
                        if (videoArrayList.get(i).getIdVideo().equals(video.getIdVideo())) {
                            position = i;
                        }
                    }

                    adapter = new VideoPagerAdapter(videoArrayList, getSupportFragmentManager());

                    // The listener is added before the adapter and first page are set, so the
                    // pager reports later page changes to onPageSelected.
                    viewPager.addOnPageChangeListener(this);
                    viewPager.setAdapter(adapter);
                    viewPager.setCurrentItem(position);

                    // Posting delays the first broadcast until the main thread's queue runs after
                    // onCreate, so the video the pager opens on is announced even without a page
                    // change.
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            sendPageChanged(viewPager.getCurrentItem());
                        }
                    });
                }

                // The same variable is reused for both lookups; a missing row leaves the matching
                // flag false.
                AdvertisingValue banneliV = AdvertisingValue.getByType(this, TypeAdvertising.BANN_ADTECH);

                adtechEnabled = false;

                if (banneliV != null) {
                    adtechEnabled = banneliV.value != 0;
                }

                banneliV = AdvertisingValue.getByType(this, TypeAdvertising.BANN_INMOBI);

                inmobiEnabled = false;

                if (banneliV != null) {
                    inmobiEnabled = banneliV.value != 0;
                }

                // Tracking here only on a fresh start keeps a rotation from counting as a new
                // screen view; onPageSelected tracks each later page.
                if (savedInstanceState == null) {
                    trackScreen();
                }
            } else {
                finish();
            }
    }

    /**
     * Affiche le placement AATKit dans le conteneur de bannière
     */
    private void showBannerPlacement() {
        // Re-read from the application on each call; only a positive ID leads to any AATKit work.
        placementId = ((ValsaVik) getApplication()).bannerVideoDetailsPlacementId;

        if (placementId > 0) {
            ViewGroup container = bannerContainer;

            if (placementId > 0) {
                // Ajout de la vue du placement au conteneur
                View view = AATKit.getPlacementView(placementId);

                // A view that already has a parent is not added again, since addView refuses a
                // child that is already attached.
                if (view != null && view.getParent() == null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    container.addView(view, params);
                }
            }

            // Each display schedules a reload, which onPause cancels for the same ID.
            PlacementReloader.scheduleReload(placementId);
        }
    }

    @Override
    public void onPause() {
        // Detaching the placement view here lets the next showBannerPlacement add it to the
        // container again; the pause notice to AATKit is sent only when InMobi is enabled,
        // matching onResume.
        if (inmobiEnabled) {
            if (placementId > 0) {
                PlacementReloader.cancelReload(placementId);

                // Retrait de la vue du placement de son conteneur
                if (placementId > 0) {
                    final View view = AATKit.getPlacementView(placementId);

                    if (view != null && view.getParent() != null) {
                        final ViewGroup parent = (ViewGroup) view.getParent();
                        parent.removeView(view);
                    }
                }
            }

            // Notifie AATKit de la mise en pause de l'activité
            AATKit.onActivityPause(this);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (inmobiEnabled) {
            // Notifie AATKit de la reprise de l'activité
            AATKit.onActivityResume(this);
        }

        // Adtech takes priority; the AATKit placement is shown directly only when Adtech is off,
        // or later through the banner callback's fallback.
        if (adtechEnabled) {
            // The helper returns the banner view to use; it is loaded only when that view carries
            // an ad configuration.
            bannerView = AppUtils.configureAdtechBanner(this, bannerView, false);

            bannerView.setViewCallback(bannerCallback);

            if (bannerView != null && bannerView.getAdConfiguration() != null) {
                bannerView.load();
            }
        } else if (inmobiEnabled) {
            showBannerPlacement();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops the Adtech banner once the activity is no longer visible; onResume loads it again.
        if (bannerView != null && adtechEnabled) {
            // Stop le banner Adtech
            bannerView.stop();
        }
    }

    @Override
    public final void handleNotificationIntent(Context context, Intent intent) {
        super.handleNotificationIntent(context, intent);
    }

    /**
     * The up arrow finishes the activity and reports the item as handled; every other item goes to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Envoi des pagetracking Analytics et Wysistat pour la page courante
     */
    private void trackScreen() {
        // Envoi du Pagetracking sur Google Analytics
        if (tracker != null) {
            // Both trackers record the same screen name, so views are counted under one label in
            // each service.
            tracker.setScreenName("Détails vidéo");
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }

        // A new Wysistat counter is built on each call with the site ID from resources.
        WysistatCounter wysistat = new WysistatCounter(this, getString(R.string.wysistat_id));
        wysistat.paraPage = "Détails vidéo";
        wysistat.track();
    }

    @Override
    public final void onPageScrolled(int i, float v, int i2) {
        // nothing.
    }

    @Override
    public final void onPageSelected(int i) {
        // Each newly selected page counts as a screen view and then triggers the video-changed
        // broadcast.
        trackScreen();

        // Notifie le changement de vidéo via un broadcast
        video = adapter.getVideoAt(i);

        sendPageChanged(i);
    }

    @SuppressWarnings("ConstantConditions")
    private void sendPageChanged(int pos) {
        // The adapter exists only when the video list loaded, so no broadcast is sent before that.
        if (adapter != null) {
            video = adapter.getVideoAt(pos);

            Intent intent = new Intent("net.valsavik.mobile.VIDEO_PAGE_CHANGED");
            // The category is set to this app's package and the extra holds the new video's ID;
            // LocalBroadcastManager delivers it only to receivers registered in this process.
            intent.addCategory(getPackageName());
            intent.putExtra("net.valsavik.mobile.EXTRA_VIDEO_ID", video.getIdVideo());

            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
        // Nothing.
    }

    @Override
    public void onBackPressed() {
        // The decor view's tag is checked first so that back closes a fullscreen video before it
        // closes the screen.
        Object tag = getWindow().getDecorView().getTag();
        if (tag != null && tag instanceof FullscreenVideoChromeClient) {
            ((FullscreenVideoChromeClient) tag).exitFullscreenIfShowing();
        } else {
            super.onBackPressed();
        }
    }
}
