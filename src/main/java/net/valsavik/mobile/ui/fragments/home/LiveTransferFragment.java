/*
 * Shows a server-built web page in a pull-to-refresh WebView and runs one banner slot beneath it.
 * The slot prefers an AdtechBannerView and falls back to a placement banner added through
 * MainActivity. fragmentVisible records whether this page is the one selected: handleBroadcast
 * sets or clears it from the page type of the page-changed broadcast, with 10 meaning this page.
 * onPause stops the banners and sets pendingResume, and onResume then re-sends a type 10
 * broadcast. Becoming active reloads the URL, sends analytics and starts the banner, and the
 * Adtech callback hands the slot to the placement banner on failure or on a default ad.
 */
package net.valsavik.mobile.ui.fragments.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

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
import net.valsavik.mobile.ui.MainActivity;
import net.valsavik.mobile.ui.listeners.PageChangeListener;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.customs.AppLinkWebViewClient;
import net.valsavik.mobile.ui.customs.JsAlertChromeClient;
import net.valsavik.mobile.ui.host.MatchActionListener;

public final class LiveTransferFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, PageChangeListener {

    /**
     * Tag for every Log.d in this class; the Adtech failure callbacks append the event name to it.
     */
    private static String logTag = "FM-Transferts";

    // UI
    private WebView webView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Last URL passed to loadUrl. buildUrl rebuilds it on create, on refresh and when the page
     * becomes active, so it is an empty string after a build made with no network.
     */
    private String currentUrl;
    private LinearLayout bannerContainer;
    private AdtechBannerView adtechBanner;

    private Tracker tracker;
    private WysistatCounter wysistat;


    /**
     * Set once in onActivityCreated from the stored advertising values. The stop helpers,
     * handleBroadcast and the Adtech fallback all check these flags, so a disabled type is not
     * started or stopped.
     */
    private boolean hasAdtechBanner;
    private boolean hasInMobiBanner;

    // Instance Variables
    private boolean pendingResume = false;
    /**
     * Starts true, so an onPause that comes before any page-changed broadcast still stops the
     * banners and sets pendingResume.
     */
    private boolean fragmentVisible = true;
    private int adLoadState = 0;
    /**
     * Read again from ValsaVik.bannerTransfersPlacementId on every insert or stop.
     * onHaveAd compares against it, so it stays 0 until one of those runs.
     */
    private int inMobiBannerId;

    /**
     * insertInMobiBanner schedules the reload only while this is false and then sets it.
     * stopInMobiBanner clears it after cancelling, so repeated inserts between two stops schedule
     * a single reload.
     */
    private boolean inMobiInserted = false;


    public static LiveTransferFragment newInstance() {
        return new LiveTransferFragment();
    }

    public LiveTransferFragment() {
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

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString( AppUtils.getUserAgent( getActivity() ) );
        webView.setWebChromeClient(new JsAlertChromeClient());

        // When there is no network, buildUrl shows a toast and returns an empty string, and that
        // empty string is what gets loaded.
        currentUrl = buildUrl();
        webView.loadUrl(currentUrl);
        // The anonymous subclass keeps the rest of AppLinkWebViewClient and only clears the
        // refresh spinner when a page finishes loading.
        webView.setWebViewClient(new AppLinkWebViewClient(getActivity(), getFragmentManager()) {
            @Override
            public void onPageFinished(WebView view, String url) {
                refreshLayout.setRefreshing(false);
            }
        });

        int colorScheme1 = getResources().getColor(R.color.main_primary);
        int colorScheme2 = getResources().getColor(R.color.main_primary_dark);
        int colorScheme3 = getResources().getColor(R.color.main_primary_pressed);
        // The spinner cycles through these three theme colors, and the fragment itself answers the
        // pull through onRefresh.
        refreshLayout.setColorSchemeColors(colorScheme1, colorScheme2, colorScheme3);
        refreshLayout.setOnRefreshListener(this);

        // Google Analytics Tracker
        tracker = AppUtils.getAnalyticsTracker( getActivity() );
        wysistat = new WysistatCounter( getActivity(), getString( R.string.wysistat_id ) );

        // listener
        ValsaVik valsaVikApp = (ValsaVik)getActivity().getApplication();
        // Registers for the onHaveAd and onNoAd placement callbacks. onResume registers again and
        // onStop removes the listener.
        valsaVikApp.addBannerListener(this);

        // Check Advertising
        AdvertisingValue adtech = AdvertisingValue.getByType( getActivity(), TypeAdvertising.BANN_ADTECH );
        // A missing advertising value leaves the flag false. A present one enables the type only
        // when its value is nonzero: a value of 0 gives false, a value of 3 gives true.
        hasAdtechBanner = false;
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

        // pendingResume is set only by an onPause that found the page visible. The intent carries
        // the same action and type 10 that handleBroadcast treats as this page being selected, so
        // a page hidden by onPause is announced as active again.
        if (pendingResume){
            Intent pageIntent = new Intent("net.valsavik.mobile.ACTION_PAGER_CHANGED");
            pageIntent.addCategory(getActivity().getPackageName());
            // 10: live transfers page
            pageIntent.putExtra("net.valsavik.mobile.EXTRA_ENVIRONMENT_TYPE", 10 );

            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(pageIntent);
            pendingResume = false;
            fragmentVisible = true;
        }
        ValsaVik valsaVikApp = (ValsaVik)getActivity().getApplication();
        valsaVikApp.addBannerListener(this);
    }

    @Override
    public void onPause() {

        // Only a visible page stops its banners and asks onResume to re-announce it. A hidden page
        // already had its banners stopped when handleBroadcast saw another page type.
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

        // Both stops run whatever the visibility; each helper checks its own flag, so a disabled
        // type is left alone.
        stopAdtechBanner();
        stopInMobiBanner();
        ValsaVik valsaVikApp = (ValsaVik)getActivity().getApplication();
        valsaVikApp.removeBannerListener(this);
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        // buildUrl is called again, so a refresh made after the network comes back gets a real URL
        // instead of the empty offline result.
        currentUrl = buildUrl();
        webView.loadUrl(currentUrl);
        refreshLayout.setRefreshing(false);
    }

    /*
     * Help
     */

    /**
     * Construction de l'URL de la vue
     *
     * @return url de la vue
     */
    private String buildUrl() {
        // Stays empty, and a short toast is shown, when AppUtils reports no network. Otherwise the
        // query carries auth, os and appid from string resources, the app version name and a fixed
        // view name, each added with appendQueryParameter so the values are URL-encoded.
        String url = "";

        if (AppUtils.isNetworkAvailable(getActivity())) {
            Uri.Builder uriBuilder = Uri.parse("https://appmobile.webapp.example/api/WebView").buildUpon();
            uriBuilder.appendQueryParameter("auth", getActivity().getString(R.string.app_auth));
            uriBuilder.appendQueryParameter("os", getActivity().getString(R.string.app_os));
            uriBuilder.appendQueryParameter("appid", getActivity().getString(R.string.app_id));
            uriBuilder.appendQueryParameter("appver", AppUtils.getAppVersionName(getActivity()));
            uriBuilder.appendQueryParameter("view", "live_transfer");
            url = uriBuilder.build().toString();

        } else {
            Toast.makeText(getActivity(), getString(R.string.message_error_unable_connect), Toast.LENGTH_SHORT).show();
        }

        return url;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(item.toString(), item.toString());
        switch (item.getItemId()) {
            // The host activity must implement MatchActionListener, or this cast throws
            // ClassCastException. All other items go to the base class.
            case R.id.action_open_results:
                ((MatchActionListener)getActivity()).openResults(true);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * Advertising
     *
     */

    /**
     * Callback pour bannière publicitaire AdTech.
     */
    private AdtechBannerViewCallback adtechCallback = new AdtechBannerViewCallback() {

        /**
         * bannière adtech prête à être montrée : la charger à sa place.
         */
        private void showAdtechBanner() {
            // A success that arrives after the page was hidden changes neither the banner
            // visibility nor adLoadState.
            if (fragmentVisible) {
                Log.d(logTag+" onAdSuccess", "onAdSuccess");
                adLoadState = 1;
                adtechBanner.setVisibility(View.VISIBLE);
            }
        }

        /**
         *  Evenement d'erreur au moment de la réception de la bannière publicitaire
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
            super.onAdSuccess();
            // A success without signals is shown at once, with no default-ad check.
            showAdtechBanner();
        }

        /**
         * bannière adtech reçue avec signaux.
         *
         * @param signals Les signaux éventuels de la bannière.
         */
        @Override
        public final void onAdSuccessWithSignal(int... signals) {
            super.onAdSuccessWithSignal(signals);

            Log.d(logTag, "adtech onAdSuccessWithSignal");

            // Null or empty signals count as a real ad. Any signal equal to 4 sends the ad down
            // the failure path: signals {2, 4} stop the loop at 4 and hide the banner, while {2}
            // shows it.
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
                // banner if the page is visible and that type is enabled, so a default ad is
                // treated like a failed one.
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
        public final void onAdFailure(ErrorCause cause) {
            Log.d(logTag+" onAdFailure", cause.toString());
            super.onAdFailure(cause);
            // Both failure callbacks share onAdtechError, which is the only route to the placement
            // banner while Adtech is enabled.
            onAdtechError(cause);
        }

        @Override
        public final void onAdFailureWithSignal(ErrorCause cause, int... signals) {
            Log.d(logTag+" onAdFailureWithSignal", cause.toString());
            super.onAdFailureWithSignal(cause, signals);
            onAdtechError(cause);
        }
    };

    /*
    * InMobi
    */

    private void stopAdtechBanner(){
        // 1 - check if adtech
        Log.d(logTag, "stop adtech banner");
        // The check is needed because onStop calls this helper unconditionally.
        if (hasAdtechBanner) adtechBanner.stop();
    }

    private void stopInMobiBanner(){

        Log.d(logTag, "stop aatkit banner");
        if (hasInMobiBanner){
            ValsaVik valsaVikApp = (ValsaVik)getActivity().getApplication();
            // The id is read again from the application on each call rather than cached. A value
            // of 0 or less skips the cancel and removal and leaves inMobiInserted unchanged.
            inMobiBannerId = valsaVikApp.bannerTransfersPlacementId;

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
        // Uses the same id source as stopInMobiBanner, and also updates the id that onHaveAd and
        // onNoAd compare with.
        inMobiBannerId = valsaVikApp.bannerTransfersPlacementId;

        if (inMobiBannerId>0) {
            // add placement view
            MainActivity.addPlacementView(inMobiBannerId, bannerContainer);
            // addPlacementView runs on every call, but the reload is scheduled once until
            // stopInMobiBanner resets the flag: two inserts in a row call addPlacementView twice
            // and scheduleReload once.
            if (!inMobiInserted) {
                // schedule Auto reload
                PlacementReloader.scheduleReload(inMobiBannerId);
                inMobiInserted = true;
            }
        }
    }

    @Override
    public void onHaveAd( final int placementId) {

        // Callbacks for other placements are ignored. For this placement, only a visible page
        // records state 4, and a hidden one just logs.
        if (placementId == inMobiBannerId) {
            if (fragmentVisible) {
                Log.d(logTag, "inmobi banner loaded - mIsFragmentVisible");
                adLoadState = 4;
            } else {
                Log.d(logTag, "inmobi banner loaded - !mIsFragmentVisible");
           }
        }
    }

    @Override
    public void onNoAd(final int placementId) {

        // Only logs; a missing ad triggers no fallback and no change of state.
        if (placementId == inMobiBannerId) {
            if (fragmentVisible) {
                Log.d(logTag, "inmobi banner noAd - mIsFragmentVisible");
            } else {
                Log.d(logTag, "inmobi banner noAd - !mIsFragmentVisible");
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

            // A missing extra yields -1 and, like every type other than 10, counts as another page
            // being selected.
            if (pageType == 10) {   // Menu active
                Log.d(logTag, "---------- TRANSFERTS ----------");
                if (!fragmentVisible) {
                    Log.d(logTag, "onActivityResume inmobi");
                }
                fragmentVisible = true;

                // send analytics
                Log.d(logTag, "send analytics");
                // A null tracker or counter is created again before use. Both must exist for
                // either hit to be sent, so a null tracker also suppresses the counter hit.
                if (tracker == null) {
                    tracker = AppUtils.getAnalyticsTracker(getActivity());
                }
                if (wysistat == null) {
                    wysistat = new WysistatCounter(getActivity(), getString(R.string.wysistat_id));
                }

                if (tracker != null) {
                    if (wysistat != null) {
                        tracker.setScreenName("Transferts en direct");
                        tracker.send(new HitBuilders.AppViewBuilder().build());

                        wysistat.paraPage = "Transferts en direct";
                        wysistat.track();
                    }
                }

                // The page is reloaded each time it becomes active, so it shows fresh content
                // after every switch back to it.
                currentUrl = buildUrl();
                webView.loadUrl(currentUrl);

                if (getActivity() != null) {
                    // Adtech takes precedence. The placement banner is inserted here only when
                    // Adtech is disabled, and otherwise only through the Adtech failure path.
                    if (hasAdtechBanner) {

                        if (adtechBanner != null) {
                            // Configuration happens once: a banner without an ad configuration is
                            // configured and given the callback, and the field takes the returned
                            // view. Later activations only call load again.
                            if (adtechBanner.getAdConfiguration() == null) {
                                Log.d(logTag, "insertAdtechBanner");
                                adtechBanner = AppUtils.configureAdtechBanner(getActivity(), adtechBanner, false);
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
                // Leaving this page stops whichever types are enabled. The fragmentVisible check
                // means that repeated broadcasts for other pages stop them only once.
                if (hasAdtechBanner) stopAdtechBanner();
                if (hasInMobiBanner) stopInMobiBanner();
                fragmentVisible = false;
            }
        }
    }
}
