/*
 * Shows one news rubric as a swipe-to-refresh list that loads more pages as the user scrolls, and
 * runs a chain of ads over it. Fetches go out through ApiCalls.fetchRubricContent and come back as
 * broadcasts to handleBroadcast, which updates the paging counters and rebuilds the list from the
 * database in loadNewsFromDatabase. A pager-changed broadcast with environment type 11 marks the
 * fragment visible, fetches page 1, sends analytics and starts the ads; any other type hides it
 * and stops its banners. The ad chain tries the Adtech banner first; if that fails it tries two
 * pooled native ads spliced into the list, and then the placement banner. The shared flags
 * loading, visible and resumePending control when fetches may start, when ad results are used, and
 * whether onResume must re-announce the page.
 */
package net.valsavik.mobile.ui.fragments.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.adtech.mobilesdk.publisher.BaseConfiguration;
import com.adtech.mobilesdk.publisher.ErrorCause;
import com.adtech.mobilesdk.publisher.LocationReportingMode;
import com.adtech.mobilesdk.publisher.configuration.AdtechAdConfiguration;
import com.adtech.mobilesdk.publisher.view.AdtechBannerView;
import com.adtech.mobilesdk.publisher.view.AdtechBannerViewCallback;
import com.example.wysistat.WysistatCounter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.intentsoftware.addapptr.AATKit;

import java.util.ArrayList;

import net.valsavik.mobile.ValsaVik;
import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.NewsAdapter2;
import net.valsavik.mobile.adapters.items.NewsItem;
import net.valsavik.mobile.api.ApiCalls;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.commons.FmPreferences;
import net.valsavik.mobile.commons.NativeAdPool;
import net.valsavik.mobile.commons.PlacementReloader;
import net.valsavik.mobile.commons.RecyclerItemClickListener;
import net.valsavik.mobile.objects.AdvertisingValue;
import net.valsavik.mobile.objects.Video;
import net.valsavik.mobile.objects.enums.TypeAdvertising;
import net.valsavik.mobile.objects.enums.TypeNews;
import net.valsavik.mobile.objects.menu.Menu2;
import net.valsavik.mobile.ui.MainActivity;
import net.valsavik.mobile.ui.listeners.PageChangeListener;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.dialogs.WebViewDialogFragment;
import net.valsavik.mobile.ui.host.MatchActionListener;

/**
 * Gets list data only through broadcasts routed to handleBroadcast, and gets banner placement
 * results through onHaveAd and onNoAd once it is registered as a banner listener.
 */
public final class RubricFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RecyclerItemClickListener.OnItemClickListener, PageChangeListener {

    private static String TAG = "FM-RUBRIC";

    /**
     * Read from the "target" argument; rubric is looked up from it, and all later fetches and
     * preference keys use rubric.id.
     */
    private long rubricId;
    private Menu2 rubric;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayoutManager layoutManager;

    private NewsAdapter2 mAdapter;
    private ArrayList<NewsItem> news;

    /**
     * Set true before each fetch and cleared when a GET_HOME_CONTENT broadcast arrives or on
     * pause, so that refresh and scroll never start a second fetch while one is in flight.
     */
    private boolean loading = false;
    /**
     * Items per page, pages loaded so far, and the page limit for this rubric, seeded from
     * preferences and overwritten by non-zero values in the content broadcast.
     */
    private int itemCount, pageCount, maxPages;
    /**
     * Zero-based list index of the first native ad, taken from a 1-based configured value (a value
     * of 3 gives index 2); stays -1 when nothing is configured.
     */
    private int nativePos1 = -1;
    private int nativePos2 = -1;

    /**
     * The two pooled native ads; loadInMobiNative leaves them either both set or both null.
     */
    private com.intentsoftware.addapptr.ad.d nativeAd1;
    private com.intentsoftware.addapptr.ad.d nativeAd2;
    private LinearLayout bannerContainer;
    private Tracker tracker;
    private WysistatCounter wysistat;
    private AdtechBannerView adtechBanner;

    /**
     * Each is true only when its advertising entry exists and has a non-zero value.
     */
    private boolean useAdtechBanner, useInMobiNative, useInMobiBanner;
    private boolean adsPaused = false;
    /**
     * True after an Adtech success or a placement-banner ad; a native pair that arrives while this
     * is true hides the banner container and stops the placement banner.
     */
    private boolean adLoaded = false;
    private int adState = 0;
    /**
     * Set when the user leaves a visible page through a pause or an item click, so that onResume
     * sends the pager broadcast again and the page becomes visible.
     */
    private boolean resumePending = false;
    /**
     * Set true only by the pager broadcast of type 11; while false, ad successes are ignored and
     * native ads are not placed in the list.
     */
    private boolean visible = false;
    /**
     * Makes sure a placement reload is scheduled only once per showing; stopInMobiBanner resets
     * it.
     */
    private boolean inMobiBannerShown = false;
    private int inMobiBannerId;

    /**
     * Stores the rubric id under "target"; onActivityCreated skips all setup when the id is zero
     * or negative.
     */
    public static RubricFragment newInstance(long idRubric) {
        Bundle bundle = new Bundle();
        RubricFragment fragment = new RubricFragment();
        bundle.putLong("target", idRubric);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_news, container, false);
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
        bannerContainer = (LinearLayout) v.findViewById(R.id.banner_container);
        recyclerView = (RecyclerView) v.findViewById(R.id.list_news);
        adtechBanner = (AdtechBannerView) v.findViewById(R.id.banner_adtech);
        // Lets the fragment take part in the options menu, although both menu callbacks only call
        // super.
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A zero or negative id leaves the listeners, paging counters and ad flags unset.
        rubricId = getArguments().getLong("target");
        if (rubricId > 0) {
            rubric = Menu2.findById(getActivity(), rubricId);
            swipeRefresh.setOnRefreshListener(this);
            swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.main_primary), getResources().getColor(R.color.main_primary_dark), getResources().getColor(R.color.main_primary_pressed));
            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), this));
            recyclerView.setHasFixedSize(true);
            // The preference keys end with the rubric id so each rubric keeps its own paging; the
            // defaults are 30 items, page 1 and a 1-page limit.
            itemCount = FmPreferences.getInt(getActivity(), "nb_items_rubric" + rubric.id, 30);
            pageCount = FmPreferences.getInt(getActivity(), "nb_pages_rubric" + rubric.id, 1);
            maxPages = FmPreferences.getInt(getActivity(), "max_pages_rubric" + rubric.id, 1);
            ((ValsaVik) getActivity().getApplication()).addBannerListener(this);
            tracker = AppUtils.getAnalyticsTracker(getActivity());
            wysistat = new WysistatCounter(getActivity(), getString(R.string.wysistat_id));
            // Infinite paging: each time the list settles it checks whether the next page should
            // be requested.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Acts only when scrolling has fully stopped, no fetch is running and a page
                    // size is known.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !loading && layoutManager != null && itemCount != 0) {
                        // Loads more when the list is shorter than one page or the last visible
                        // row is within two of the end, and the limit is not reached; with 30 rows
                        // and row 28 visible, 28 + 2 >= 30, so page pageCount + 1 is requested if
                        // pageCount < maxPages.
                        if ((news.size() < itemCount || layoutManager.findLastVisibleItemPosition() + 2 >= layoutManager.getItemCount()) && pageCount < maxPages) {
                            if (!loading) {
                                loading = true;
                                Log.d(TAG, "page " + pageCount + "1 is called");
                                // The result arrives later as a GET_HOME_CONTENT broadcast, which
                                // updates pageCount and clears loading.
                                ApiCalls.fetchRubricContent(getActivity(), pageCount + 1, rubric.target, rubric.id);
                            }
                        }
                    }
                }
            });
            // A missing advertising entry turns the ad type off; the same pattern follows for the
            // native and placement banners.
            AdvertisingValue ad = AdvertisingValue.getByType(getActivity(), TypeAdvertising.BANN_ADTECH);
            useAdtechBanner = false;
            if (ad != null) {
                useAdtechBanner = ad.value != 0;
            }
            ad = AdvertisingValue.getByType(getActivity(), TypeAdvertising.NATIVE_INMOBI);
            useInMobiNative = false;
            if (ad != null) {
                useInMobiNative = ad.value != 0;
            }
            ad = AdvertisingValue.getByType(getActivity(), TypeAdvertising.BANN_INMOBI);
            useInMobiBanner = false;
            if (ad != null) {
                useInMobiBanner = ad.value != 0;
            }
            // Without an entry, the position keeps its -1 default.
            ad = AdvertisingValue.getByType(getActivity(), TypeAdvertising.NATIVE_POS_1);
            if (ad != null) {
                nativePos1 = ad.value - 1;
            }
            ad = AdvertisingValue.getByType(getActivity(), TypeAdvertising.NATIVE_POS_2);
            if (ad != null) {
                nativePos2 = ad.value - 1;
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-sends the type-11 pager broadcast so that handleBroadcast marks this page visible
        // again, then re-fetches page 1, sends analytics and restarts ads after the user returns
        // from an opened item.
        if (resumePending) {
            Intent intent = new Intent("net.valsavik.mobile.ACTION_PAGER_CHANGED");
            intent.addCategory(getActivity().getPackageName());
            intent.putExtra("net.valsavik.mobile.EXTRA_ENVIRONMENT_TYPE", 11);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            resumePending = false;
        }
        ((ValsaVik) getActivity().getApplication()).addBannerListener(this);
    }

    @Override
    public void onPause() {
        // Only a visible page owns running banners; resumePending makes sure it becomes visible
        // again on resume.
        if (visible) {
            resumePending = true;
            Log.d(TAG, "inmobi.onActivityPause");
            if (getActivity() != null) {
                if (useAdtechBanner)
                    stopAdtechBanner();
                if (useInMobiBanner)
                    stopInMobiBanner();

            }
            visible = false;
            // Clearing loading lets the next refresh or scroll start a fetch without waiting for
            // the outstanding response.
            loading = false;
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Called without checking the flags because each stop method checks its own; the listener
        // removal balances the registration made at setup and on each resume.
        stopAdtechBanner();
        stopInMobiBanner();
        ((ValsaVik) getActivity().getApplication()).removeBannerListener(this);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page 1 and restarts the ad chain; it is ignored while a fetch
        // runs, and handleBroadcast stops the spinner.
        if (!loading) {
            swipeRefresh.setRefreshing(true);
            loading = true;
            ApiCalls.fetchRubricContent(getActivity(), 1, rubric.target, rubric.id);
            insertAdtechBanner();
        }
    }

    private void loadNewsFromDatabase() {
        Log.d(TAG, "LoadNewsFromDatabase RUBRIC");
        // Loads every row of the pages fetched so far, for example 2 pages × 30 items = 60 rows;
        // highlights are merged in only when at least one row came back.
        news = AppUtils.getMenuRubricItems(getActivity(), rubric.id, pageCount * itemCount);
        if (news.size() > 0) {
            news = AppUtils.insertHighlightsIndexed(getActivity(), rubric.id, news);
        }
        if (news != null) {
            // The adapter is created once with the native positions; later loads only swap its
            // items.
            if (mAdapter != null) {
                mAdapter.replaceItems(news);
            } else {
                mAdapter = new NewsAdapter2(getActivity(), news, getActivity().getSupportFragmentManager(), nativePos1, nativePos2);
                recyclerView.setAdapter(mAdapter);
            }
        }
        // Reloading replaces the list, so any native ads already held are spliced back in at their
        // positions.
        if (nativeAd1 != null) {
            showAdInList(nativeAd1, nativePos1);
        }
        if (nativeAd2 != null) {
            showAdInList(nativeAd2, nativePos2);
        }
    }

    @Override
    public void onRecyclerItemClick(int position) {
        // Opens the tapped item by type; every branch sets resumePending so that coming back
        // re-announces the page, and visible is cleared afterwards.
        switch (news.get(position).getNewsType()) {
            case NEWS:
            case FLASH:
            case TOP:
                resumePending = true;
                if (getActivity() instanceof MatchActionListener) {
                    ((MatchActionListener) getActivity()).openArticle(news.get(position).getId(), 3, (int) rubric.id, pageCount * itemCount);
                }
                break;
            case MATCH:
                resumePending = true;
                ((MatchActionListener) getActivity()).openMatch(news.get(position).getId());
                break;
            // Ad rows open nothing here; only the resume flag is set.
            case AD:
                resumePending = true;
                break;
            case VIDEO:
                resumePending = true;
                Video video = (Video) news.get(position);
                ((MatchActionListener) getActivity()).openVideo(video.getIdVideo());
                break;
            case URL:
                resumePending = true;
                // For URL items, the thumbnail URL field is the address loaded in the web view
                // dialog.
                WebViewDialogFragment dialogFragment = WebViewDialogFragment.newInstance(news.get(position).getImageThumbUrl());
                dialogFragment.show(getFragmentManager(), "external_link");
                break;

        }
        visible = false;
    }

    public void stopAdtechBanner() {
        Log.d(TAG, "stop adtech banner");
        // Does nothing when the Adtech banner is turned off.
        if (useAdtechBanner) {
            adtechBanner.stop();
        }
    }

    private void stopInMobiBanner() {
        Log.d(TAG, "stop aatkit banner");
        if (useInMobiBanner) {
            // The placement id is read again from the application; a non-positive id means no
            // placement exists to cancel or detach.
            inMobiBannerId = ((ValsaVik) getActivity().getApplication()).bannerRubricPlacementId;
            if (inMobiBannerId > 0) {
                PlacementReloader.cancelReload(inMobiBannerId);
                MainActivity.removePlacementView(inMobiBannerId);
                inMobiBannerShown = false;
            }
        }
    }

    /**
     * Start of the ad chain: the Adtech banner when enabled, otherwise the native or
     * placement-banner path.
     */
    private void insertAdtechBanner() {
        if (getActivity() != null) {
            if (useAdtechBanner) {
                if (adtechBanner != null) {
                    // The configuration and callback are set only once per view, so later calls
                    // such as a refresh just call load again.
                    if (adtechBanner.getAdConfiguration() == null) {
                        BaseConfiguration.setLocationReportingMode(LocationReportingMode.SDK);
                        Log.d(TAG, "insertAdtechBanner");
                        adState = 1;
                        AdtechAdConfiguration adConfiguration = new AdtechAdConfiguration(getString(R.string.app_name));
                        adConfiguration.setAlias(getString(R.string.adtech_tag_other));
                        adConfiguration.setDomain("a.adtech.de");
                        adConfiguration.setNetworkId(1640);
                        adConfiguration.setSubnetworkId(1);
                        // Turn on image banner resizing
                        adConfiguration.enableImageBannerResize(true);
                        adtechBanner.setAdConfiguration(adConfiguration);
                        adtechBanner.setViewCallback(adtechCallback);
                    }
                    adtechBanner.load();
                }
            } else if (useInMobiNative || useInMobiBanner) {
                loadInMobiNative();
            }
        }
    }

    /**
     * Takes two native ads from the shared pool and places them in the list, or falls back to the
     * placement banner when native ads are off or the pool cannot supply both.
     */
    protected void loadInMobiNative() {
        if (useInMobiNative) {
            Log.d(TAG, "loadInMobiNative");
            NativeAdPool adPool = ((ValsaVik) getActivity().getApplication()).nativeRubricPool;
            // The steps run in order: report the ad space, check for ads, release the pool, then
            // take ads A and B.
            adPool.reportAdSpace();
            if (adPool.hasAds()) {
                adPool.release();
                nativeAd1 = adPool.takeAdA();
                nativeAd2 = adPool.takeAdB();
                // Both ads are needed; if either is missing, both are dropped and clearNativeAds
                // tries the banner.
                if (nativeAd1 != null && nativeAd2 != null) {
                    // While hidden, the pair is kept and placed by the next loadNewsFromDatabase.
                    if (visible) {
                        Log.d(TAG, "NATIVE LOADED YEAHHHHHHHH");
                        // When a banner is already showing, it is hidden and its placement stopped
                        // so the native ads replace it.
                        if (adLoaded) {
                            bannerContainer.setVisibility(View.GONE);
                            stopInMobiBanner();
                        }
                        showAdInList(nativeAd1, nativePos1);
                        showAdInList(nativeAd2, nativePos2);
                        Log.d(TAG, "mNative1: " + (AATKit.getNativeAdTitle(nativeAd1)));
                        Log.d(TAG, "mNative2: " + (AATKit.getNativeAdTitle(nativeAd2)));
                    }
                    adState = 3;
                } else {
                    adPool.release();
                    clearNativeAds();
                }
            } else {

                adPool.release();
                clearNativeAds();
            }
            // Runs in every native branch so the pool can fill again for the next request.
            adPool.fillPlacements();
        } else if (useInMobiBanner) {
            insertInMobiBanner();
        }
    }

    private void insertInMobiBanner() {
        if (getActivity() != null) {
            Log.d(TAG, "insertInMobiBanner");
            inMobiBannerId = ((ValsaVik) getActivity().getApplication()).bannerRubricPlacementId;
            if (inMobiBannerId > 0) {
                // The placement view is attached to the container on every call, but a reload is
                // scheduled only on the first showing.
                MainActivity.addPlacementView(inMobiBannerId, bannerContainer);
                if (!inMobiBannerShown) {
                    PlacementReloader.scheduleReload(inMobiBannerId);
                    inMobiBannerShown = true;
                }
            }
        }
    }

    /**
     * Drops both native ads; while visible, falls back to the placement banner when that banner is
     * enabled.
     */
    private void clearNativeAds() {
        nativeAd1 = null;
        nativeAd2 = null;
        if (visible) {
            Log.d(TAG, "NATIVE NOT LOADED BOOOOOOUH");
            if (useInMobiBanner) {
                insertInMobiBanner();
            }
        }
    }

    /**
     * Routes Adtech results: a success reveals the banner view, and any failure hides and stops it
     * and then goes on to the native path.
     */
    private AdtechBannerViewCallback adtechCallback = new AdtechBannerViewCallback() {

        private void showAdSuccess() {
            // A success that arrives while the page is hidden leaves the banner view as it is.
            if (visible) {
                adState = 1;
                Log.d(TAG, "adtech onAdSuccess");
                adLoaded = true;
                adtechBanner.setVisibility(View.VISIBLE);
            }
        }

        private void showAdFailure(ErrorCause errorCause) {
            if (errorCause != null) {
                Log.d(TAG, errorCause.toString());
            }

            // The failure path runs even while hidden, but the native fallback runs only when
            // visible.
            adLoaded = false;
            adtechBanner.setVisibility(View.GONE);

            stopAdtechBanner();
            if (visible) {
                loadInMobiNative();
            }
        }

        @Override
        public final void onAdSuccess() {
            super.onAdSuccess();
            showAdSuccess();
        }

        @Override
        public final void onAdSuccessWithSignal(int... signals) {
            super.onAdSuccessWithSignal(signals);
            Log.d(TAG, "adtech onAdSuccessWithSignal");
            boolean isDefaultAdReceived = false;
            // Null or empty signals count as a normal success.
            if (signals != null && signals.length > 0) {
                for (int signal : signals) {
                    // signal 4: a default ad was delivered instead of a real one
                    if (signal == 4) {
                        isDefaultAdReceived = true;
                        break;
                    }
                }
                if (isDefaultAdReceived) {
                    showAdFailure(ErrorCause.DEFAULT_AD_RECEIVED);
                } else {

                    showAdSuccess();
                }
            } else {
                showAdSuccess();
            }
        }

        @Override
        public final void onAdFailure(ErrorCause errorCause) {
            Log.d(TAG, "adtech onAdFailure");
            super.onAdFailure(errorCause);
            showAdFailure(errorCause);
        }

        @Override
        public final void onAdFailureWithSignal(ErrorCause errorCause, int... signals) {
            Log.d(TAG, "failed with sig -" + errorCause.toString());
            super.onAdFailureWithSignal(errorCause, signals);
            showAdFailure(errorCause);
        }

    };

    /**
     * Puts a native ad at a zero-based position, which must be below the list size, by replacing
     * an ad row there or inserting in front of a content row; inserting at 4 over a news item
     * moves that item to 5.
     */
    private void showAdInList(com.intentsoftware.addapptr.ad.d nativeAd, int position) {
        Log.d(TAG, "showAdsInList()");
        if (news != null && nativeAd != null && news.size() > position) {
            // A new row is built from the ad each call, so the identity check below does not match
            // a row placed by an earlier call, and an existing ad row is replaced.
            NewsItem mNativeAd = AppUtils.toNativeAdItem(nativeAd);
            if (mNativeAd != null) {
                NewsItem newsItem = news.get(position);
                if (newsItem.getNewsType().equals(TypeNews.AD) || newsItem.getNewsType().equals(TypeNews.AD_ADMOB_CONTENT) || newsItem.getNewsType().equals(TypeNews.AD_ADMOB_INSTALL)) {
                    if (mNativeAd != newsItem) {
                        news.remove(position);
                        news.add(position, mNativeAd);
                    }
                } else {
                    news.add(position, mNativeAd);
                }
                Log.d(TAG, "showAdInList position:" + position);
                if (mAdapter != null) {
                    // The adapter gets the whole updated list and the raw ad for that row.
                    mAdapter.replaceItems(news);
                    mAdapter.setNativeAd(position, nativeAd);
                }
            }
        }
    }

    @Override
    public void onHaveAd(int idPlacement) {
        if (visible && idPlacement == inMobiBannerId) {
            Log.d(TAG, "inmobi banner success");
            adState = 4;
            adLoaded = true;
        }
    }

    @Override
    public void onNoAd(int idPlacement) {
        if (visible && idPlacement == inMobiBannerId) {
            Log.d(TAG, "inmobi banner noAd");
            adLoaded = false;
        }

    }

    /**
     * Handles content responses, single-item updates and page changes, and passes all other
     * actions to the base fragment.
     */
    @Override
    public final void handleBroadcast(Context context, Intent intent) {
        final String action = intent.getAction();
        final String message = intent.getStringExtra("net.valsavik.mobile.EXTRA_MESSAGE");
        final boolean success = intent.getBooleanExtra("net.valsavik.mobile.EXTRA_SUCCESS", false);
        if ("net.valsavik.mobile.GET_HOME_CONTENT".equals(action)) {
            if (success) {
                if (getActivity() != null) {
                    // Only responses whose screen type extra equals 2 update this rubric's list.
                    int type = intent.getIntExtra(getActivity().getResources().getString(R.string.screen_type), 0);
                    if (type == 2) {
                        Log.d("GET RUBRIC CONTENT", "GET RUBRIC CONTENT");
                        // The extras are keyed with the rubric id like the preferences; a missing
                        // or zero value keeps the current number.
                        int rubricIndex = intent.getIntExtra("nb_pages_rubric" + rubric.id, 0);
                        if (rubricIndex != 0) {
                            pageCount = rubricIndex;
                        }
                        int maxPagesRubric = intent.getIntExtra("max_pages_rubric" + rubric.id, 0);
                        if (maxPagesRubric != 0) {
                            maxPages = maxPagesRubric;
                        }
                        int nbItemsRubric = intent.getIntExtra("nb_items_rubric" + rubric.id, 0);
                        if (nbItemsRubric != 0) {
                            itemCount = nbItemsRubric;
                        }
                        loadNewsFromDatabase();
                    }
                }
            } else if(message!=null){
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
            // Cleared for every content response, whether it succeeded or failed and whatever its
            // screen type, so paging and refresh can resume.
            loading = false;
            swipeRefresh.setRefreshing(false);
        } else if ("net.valsavik.mobile.GET_SINGLE_VIDEO".equals(action)) {
            if (success) {
                loadNewsFromDatabase();
            }
        }else if ("net.valsavik.mobile.GET_SINGLE_ARTICLE".equals(action)) {
            if (success) {
                loadNewsFromDatabase();
            }
        } else if ("net.valsavik.mobile.ACTION_PAGER_CHANGED".equals(action)) {
            // Type 11 means this rubric page became current; any other value means another page
            // did, so running banners stop.
            if (intent.getIntExtra("net.valsavik.mobile.EXTRA_ENVIRONMENT_TYPE", -1) == 11) {
                Log.d(TAG, "---------- RUBRIC ----------");
                visible = true;
                if (rubric != null) {
                    ApiCalls.fetchRubricContent(getActivity(), 1, rubric.target, rubric.id);
                }
                Log.d(TAG, "send analytics");

                // The tracker and counter are recreated if missing, and a hit is sent only when
                // both exist and the rubric is known.
                if (tracker == null)
                    tracker = AppUtils.getAnalyticsTracker(getActivity());
                if (wysistat == null)
                    wysistat = new WysistatCounter(getActivity(), getString(R.string.wysistat_id));
                if (tracker != null && wysistat != null && rubric != null) {
                    tracker.setScreenName(rubric.name);
                    tracker.send(new HitBuilders.AppViewBuilder().build());
                    wysistat.paraPage = rubric.name;
                    wysistat.track();
                }
                insertAdtechBanner();
            } else {
                if (visible) {
                    if (useAdtechBanner)
                        stopAdtechBanner();
                    if (useInMobiBanner) {
                        stopInMobiBanner();
                    }
                }
                visible = false;
            }
        } else {
            // Unmatched actions go to the base fragment's handler.
            super.handleBroadcast(context, intent);
        }
    }
}
