/*
 * Loads the target URL of one Menu2 record, found by the id kept in the fragment arguments, into a
 * pull-to-refresh WebView with a banner slot beneath it. fragmentVisible starts false and becomes
 * true only in handleBroadcast or in an onResume that follows a pause of the visible page, so no
 * banner is loaded before the page is selected. On selection the record's URL is reloaded, its
 * name is sent as the analytics screen name and the Adtech banner is loaded. On an Adtech failure
 * or a default ad, the placement banner takes over the slot.
 */
package net.valsavik.mobile.ui.fragments.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.adtech.mobilesdk.publisher.ErrorCause;
import com.adtech.mobilesdk.publisher.view.AdtechBannerView;
import com.adtech.mobilesdk.publisher.view.AdtechBannerViewCallback;
import com.example.wysistat.WysistatCounter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.valsavik.mobile.ValsaVik;
import net.valsavik.mobile.R;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.commons.PlacementReloader;
import net.valsavik.mobile.objects.AdvertisingValue;
import net.valsavik.mobile.objects.enums.TypeAdvertising;
import net.valsavik.mobile.objects.menu.Menu2;
import net.valsavik.mobile.ui.MainActivity;
import net.valsavik.mobile.ui.listeners.PageChangeListener;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.customs.AppLinkWebViewClient;
import net.valsavik.mobile.ui.customs.JsAlertChromeClient;

/**
 * Home page showing the web view of one Menu2 entry chosen by id. It follows the same visibility
 * and banner rules as the live transfer page, with page type 9 and bannerUrlPlacementId.
 */
public final class UrlFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, PageChangeListener {

    private static String logTag = "FM-URL";

    // UI
    private WebView webView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Always the target of page; it is set on create, on refresh and on selection.
     */
    private String currentUrl;

    // Datas
    private long pageId;
    /**
     * The Menu2 record for pageId: its target is the URL to load and its name is the analytics
     * screen name.
     */
    private Menu2 page;

    private LinearLayout bannerContainer;
    private AdtechBannerView adtechBanner;

    // Google Analytics
    private Tracker tracker;
    private WysistatCounter wysistat;

    /**
     * Starts false, unlike the live transfer page, so an onPause that comes before the first type
     * 9 broadcast neither stops banners nor sets pendingResume.
     */
    private boolean fragmentVisible = false;
    private boolean pendingResume = false;

    private int adLoadState = -1;

    private boolean hasAdtechBanner = false;
    private boolean hasInMobiBanner = false;
    /**
     * Read again from ValsaVik.bannerUrlPlacementId on every insert or stop.
     */
    private int inMobiBannerId;

    /**
     * Lets insertInMobiBanner schedule a single reload until stopInMobiBanner cancels it and
     * clears the flag.
     */
    private boolean inMobiInserted = false;

    public UrlFragment() {
    }

    /**
     * The id travels in the arguments bundle under "id", which Android keeps across fragment
     * recreation, and onActivityCreated reads it back.
     */
    public static UrlFragment newInstance(long id) {
        Bundle args = new Bundle();
        UrlFragment fragment = new UrlFragment();
        args.putLong("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_home_webview, container, false);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        webView = (WebView) rootView.findViewById(R.id.webview_live);
        bannerContainer = (LinearLayout) rootView.findViewById(R.id.banner_container);
        adtechBanner = (AdtechBannerView) rootView.findViewById(R.id.banner_adtech);
        return rootView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Expects the arguments set by newInstance; getLong yields 0 when the key is absent.
        pageId = getArguments().getLong("id");
        page = Menu2.findById(getActivity(), pageId);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString(AppUtils.getUserAgent(getActivity()));

        // android allow the webview to show alert
        webView.setWebChromeClient(new JsAlertChromeClient());

        tracker = AppUtils.getAnalyticsTracker(getActivity());
        wysistat = new WysistatCounter(getActivity(), getString(R.string.wysistat_id));

        // listener
        ValsaVik valsaVikApp = (ValsaVik)getActivity().getApplication();
        valsaVikApp.addBannerListener(this);

        // The record's target is loaded as it is, with no network check and no added query
        // parameters, unlike the built URL of the live transfer page.
        currentUrl = page.target;
        webView.loadUrl(currentUrl);
        // The anonymous subclass keeps the rest of AppLinkWebViewClient and only clears the
        // refresh spinner when a page finishes.
        webView.setWebViewClient(new AppLinkWebViewClient(getActivity(), getFragmentManager()) {
            @Override
            public void onPageFinished(WebView view, String url) {
                refreshLayout.setRefreshing(false);
            }
        });

        int colorScheme1 = getResources().getColor(R.color.main_primary);
        int colorScheme2 = getResources().getColor(R.color.main_primary_dark);
        int colorScheme3 = getResources().getColor(R.color.main_primary_pressed);
        refreshLayout.setColorSchemeColors(colorScheme1, colorScheme2, colorScheme3);

        refreshLayout.setOnRefreshListener(this);

        // Check Advertising
        AdvertisingValue adtech = AdvertisingValue.getByType( getActivity(), TypeAdvertising.BANN_ADTECH );
        hasAdtechBanner = false;
        // A missing value leaves the flag false. A present one enables the type only when it is
        // nonzero.
        if (adtech!=null) {hasAdtechBanner = ( adtech.value != 0);}

        AdvertisingValue inmobi = AdvertisingValue.getByType( getActivity(), TypeAdvertising.BANN_INMOBI );
        hasInMobiBanner = false;
        if (inmobi!=null) {hasInMobiBanner = ( inmobi.value != 0);}
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
       super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onResume() {

        super.onResume();

        // Set only by an onPause that found the page visible. The page is then re-announced with
        // type 9, and fragmentVisible is set at once without waiting for the broadcast.
        if (pendingResume){
            Intent pageIntent = new Intent("net.valsavik.mobile.ACTION_PAGER_CHANGED");
            pageIntent.addCategory(getActivity().getPackageName());
            // 9: url page
            pageIntent.putExtra("net.valsavik.mobile.EXTRA_ENVIRONMENT_TYPE", 9 );

            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(pageIntent);

            pendingResume = false;
            fragmentVisible = true;
        }

        ValsaVik valsaVikApp = (ValsaVik)getActivity().getApplication();
        valsaVikApp.addBannerListener(this);
    }

    @Override
    public void onPause() {

        // Only a visible page stops its banners and asks onResume to re-announce it.
        if (fragmentVisible){
           if (hasAdtechBanner)  stopAdtechBanner();
           if (hasInMobiBanner)  stopInMobiBanner();
           pendingResume = true;
        }
        fragmentVisible = false;
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Both stops run unconditionally, and each helper checks its own flag.
        stopAdtechBanner();
        stopInMobiBanner();
        ValsaVik valsaVikApp = (ValsaVik)getActivity().getApplication();
        valsaVikApp.removeBannerListener(this);
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        // Reloads the same record target, since unlike buildUrl there is nothing to recompute.
        currentUrl = page.target;
        webView.loadUrl(currentUrl);
        refreshLayout.setRefreshing(false);
    }

    /*
     * Help
     */
    private void stopAdtechBanner(){
        // 1 - check if adtech
        Log.d(logTag, "stop adtech banner");
        // The check is needed because onStop calls this helper whatever the ad settings.
        if (hasAdtechBanner) adtechBanner.stop();
    }

    private void stopInMobiBanner(){

        Log.d(logTag, "stop aatkit banner");
        if (hasInMobiBanner){
            ValsaVik valsaVikApp = (ValsaVik)getActivity().getApplication();
            // The id is read again on every call. A value of 0 or less skips the cancel and
            // removal and leaves inMobiInserted unchanged.
            inMobiBannerId = valsaVikApp.bannerUrlPlacementId;

            if (inMobiBannerId>0) {
                // stop re schedule
                PlacementReloader.cancelReload(inMobiBannerId);
                // remove aatkit
                MainActivity.removePlacementView(inMobiBannerId);
                inMobiInserted=false;
            }
        };
    }

    private void insertInMobiBanner(){
        Log.d(logTag, "insertInMobiBanner");

        ValsaVik valsaVikApp = (ValsaVik)getActivity().getApplication();
        // Also sets the id that onHaveAd and onNoAd compare with.
        inMobiBannerId = valsaVikApp.bannerUrlPlacementId;

        if (inMobiBannerId>0) {
            // add placement view
            MainActivity.addPlacementView(inMobiBannerId, bannerContainer);
            // addPlacementView runs on every call, but a second insert before a stop does not
            // schedule a second reload.
            if (!inMobiInserted) {
                // schedule Auto reload
                PlacementReloader.scheduleReload(inMobiBannerId);
                inMobiInserted = true;
            }
        }
    }


    // Pub listener
    @Override
    public void onHaveAd( final int placementId) {

        // Here the visibility check comes first, so a hidden page ignores the event without
        // logging. State 4 is recorded only for the current placement id.
        if (fragmentVisible) {

            if (placementId == inMobiBannerId) {

                Log.d(logTag, "inmobi banner loaded");
                adLoadState = 4;
            }
        }
    }


    @Override
    public void onNoAd(final int placementId) {

        // Only logs; a missing ad triggers no fallback.
        if (fragmentVisible) {
            if (placementId == inMobiBannerId) {
                Log.d(logTag, "inmobi banner noAd");
            }
        }
    }

    /*
     * Navigation
     */
    @Override
    public void handleBroadcast(Context context, Intent pagerIntent) {
        final String action = pagerIntent.getAction();
        // Intents with any other action are ignored.
        if ("net.valsavik.mobile.ACTION_PAGER_CHANGED".equals(action)) {

            // This is too generic to predict what happened, so we retrieve the real action
            final int pageType = pagerIntent.getIntExtra("net.valsavik.mobile.EXTRA_ENVIRONMENT_TYPE", -1);

            // A missing extra yields -1 and, like every type other than 9, counts as another page
            // being selected.
            if (pageType == 9) {   // Menu active
                Log.d(logTag, "---------- URL ----------");
                if (!fragmentVisible) {
                    Log.d(logTag, "from broadcast received inmobi.onActivityResume");
                }
                fragmentVisible = true;

                // send analytics
                Log.d(logTag, "send analytics");
                // A null tracker or counter is recreated before use, and both must exist for
                // either hit to be sent.
                if (tracker == null) {
                    tracker = AppUtils.getAnalyticsTracker(getActivity());
                }
                if (wysistat == null) {
                    wysistat = new WysistatCounter(getActivity(), getString(R.string.wysistat_id));
                }

                if (tracker != null) {
                    if (wysistat != null) {
                        // No hit is sent when the record was not found.
                        if (page!=null) {
                            tracker.setScreenName(page.name);
                            tracker.send(new HitBuilders.AppViewBuilder().build());

                            wysistat.paraPage = page.name;
                            wysistat.track();
                        }
                    }
                }

                // The page is reloaded each time it becomes active.
                currentUrl = page.target;
                webView.loadUrl(currentUrl);

                if (getActivity() != null) {
                    // Adtech takes precedence. The placement banner is inserted here only when
                    // Adtech is disabled, and otherwise only through the Adtech failure path.
                    if (hasAdtechBanner) {

                        if (adtechBanner != null) {
                            // The banner is configured once, when it has no ad configuration yet,
                            // and later activations only call load.
                            if (adtechBanner.getAdConfiguration() == null) {
                                Log.d(logTag, "insertAdtechBanner");
                                adtechBanner = AppUtils.configureAdtechBanner(getActivity(), adtechBanner, false);
                                // adtechCallback is declared further down, but field initializers
                                // run during construction, so it is already set here.
                                adtechBanner.setViewCallback(adtechCallback);
                            }
                            adtechBanner.load();
                        }
                    }  else if (hasInMobiBanner) {
                        insertInMobiBanner();
                    }
                }

            // stop fragment pause
            } else if (fragmentVisible) {
                // Leaving this page stops the enabled types once, then marks the page hidden so
                // later broadcasts for other pages skip this.
                if (hasAdtechBanner) stopAdtechBanner();
                if (hasInMobiBanner) stopInMobiBanner();
                fragmentVisible = false;
            }
        }
    }

    /**
     * Callback pour bannière publicitaire AdTech.
     */
    private AdtechBannerViewCallback adtechCallback = new AdtechBannerViewCallback() {
        /**
         * bannière adtech prête à être montrée : la charger à sa place.
         */
        private void showAdtechBanner() {
            // Only a visible page changes the banner visibility and adLoadState.
            if (fragmentVisible) {
                adLoadState = 1;
                adtechBanner.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Evenement d'erreur au moment de la réception de la bannière publicitaire
         * @param cause la raison de l'erreur
         */
        private void onAdtechError(ErrorCause cause){
            // si erreur de réception
            if (cause != null) Log.d(logTag, cause.toString());
            // affichage de la bannière comme GONE
            adtechBanner.setVisibility(View.GONE);
            // stop du banner adtech
            stopAdtechBanner();
            // show inmobi banner
            if (fragmentVisible && hasInMobiBanner) insertInMobiBanner();
        }

        /**
         * Evenement de réception de bannière.
         */
        @Override
        public final void onAdSuccess() {
            // A success on a hidden page is dropped entirely, including the super call. The signal
            // variant below always calls super and leaves the visibility check to
            // showAdtechBanner.
            if (fragmentVisible) {
                super.onAdSuccess();
                Log.d(logTag, "onAdSuccess");
                showAdtechBanner();
            }
        }

        /**
         * Evenement de réception de bannière.
         *
         * @param signals Les signaux éventuels de la bannière.
         */
        @Override
        public final void onAdSuccessWithSignal(int... signals) {
            super.onAdSuccessWithSignal(signals);

            Log.d(logTag, "adtech onAdSuccessWithSignal");

            // Null or empty signals count as a real ad. Signals {2, 4} stop the loop at 4 and take
            // the failure path, while {2} shows the banner.
            if (signals != null && signals.length > 0) {

                boolean defaultAdReceived = false;

                for (int signal : signals) {
                    // signal 4: bannière par défaut reçue
                    if (signal == 4) {
                        defaultAdReceived = true;
                        break;
                    }
                }

                // onAdtechError hides and stops the Adtech banner, then inserts the placement
                // banner if the page is visible and that type is enabled.
                if (defaultAdReceived) {
                    // banner default -> appel de l'erreur
                    onAdtechError( ErrorCause.DEFAULT_AD_RECEIVED );
                } else {
                    showAdtechBanner();
                }
            } else {
                // pas de signal -> affichage de la bannière
                showAdtechBanner();
            }
        }

        /**
         * Evenement d'erreur au moment de la réception de la bannière publicitaire.
         *
         * @param cause la raison de l'erreur
         */
        @Override
        public final void onAdFailure(final ErrorCause cause) {
            Log.d(logTag + " onAdFailure", cause.toString());
            super.onAdFailure(cause);
            // Both failure callbacks share onAdtechError with the default-ad case.
            onAdtechError(cause);
        }

        @Override
        public final void onAdFailureWithSignal(ErrorCause cause, int... signals) {
            Log.d(logTag + " onAdFailureWithSignal", cause.toString());
            super.onAdFailureWithSignal(cause, signals);
            onAdtechError(cause);
        }
    };
}
