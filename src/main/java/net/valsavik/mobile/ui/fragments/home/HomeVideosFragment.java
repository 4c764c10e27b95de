/*
 * Shows the home screen's videos tab: a paged, pull-to-refresh list of stored videos, a banner ad
 * and analytics hits sent while the tab is selected. Fetches start from onRefresh, from the scroll
 * listener or from a pager-change broadcast, and all go through ApiCalls.fetchVideos. Their result
 * comes back as a GET_VIDEOS broadcast to handleBroadcast, which updates the page counters and
 * refills the adapter from Video.getAll. Visibility follows ACTION_PAGER_CHANGED broadcasts with
 * tab type 3, and onPause sets pendingPagerChange so onResume can re-send that broadcast. When
 * AdTech is enabled its banner is tried first; its failure, or a default ad, switches to the
 * placement banner inside bannerContainer.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adtech.mobilesdk.publisher.ErrorCause;
import com.adtech.mobilesdk.publisher.view.AdtechBannerView;
import com.adtech.mobilesdk.publisher.view.AdtechBannerViewCallback;
import com.example.wysistat.WysistatCounter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import net.valsavik.mobile.ValsaVik;
import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.VideoAdapter;
import net.valsavik.mobile.api.ApiCalls;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.commons.PlacementReloader;
import net.valsavik.mobile.commons.RecyclerItemClickListener;
import net.valsavik.mobile.objects.AdvertisingValue;
import net.valsavik.mobile.objects.History;
import net.valsavik.mobile.objects.Playlist;
import net.valsavik.mobile.objects.Video;
import net.valsavik.mobile.objects.enums.TypeAdvertising;
import net.valsavik.mobile.objects.enums.TypeHistory;
import net.valsavik.mobile.ui.MainActivity;
import net.valsavik.mobile.ui.TipsActivity;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.dialogs.ContainerDialogFragment;
import net.valsavik.mobile.ui.host.MatchActionListener;
import net.valsavik.mobile.ui.listeners.PageChangeListener;

/**
 * Fragment Home For Videos Tab
 */
public final class HomeVideosFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RecyclerItemClickListener.OnItemClickListener, PageChangeListener {

    /**
     * Tag for debug logs; the failure callback appends " onAdFailure" to it.
     */
    private static String logTag = "FM-VIDEO";

    /**
     * Overwritten by the nb_pages_video extra of each successful result and reset to 1 by
     * onRefresh; the scroll listener requests nbPages + 1.
     */
    private int nbPages;                            // Number of loaded pages
    /**
     * Taken from the max_pages_video extra; scroll fetches stop once nbPages reaches it, unless it
     * equals 1.
     */
    private int maxPages;                           // Number of available pages
    /**
     * Taken from the nb_items_video extra and 0 until a result arrives, which keeps the scroll
     * listener from fetching; nbItems * nbPages is the count passed to Video.getAll.
     */
    private int nbItems;

    private SwipeRefreshLayout swipeRefresh;        // Pull-to-refresh
    private RecyclerView recyclerView;              // Container for the list of videos
    private VideoAdapter adapter;                   // Videos list adapter
    private ArrayList<Video> videos;                // Videos
    private LinearLayoutManager layoutManager;      // RecyclerView layout
    /**
     * Set before each fetch and cleared when any GET_VIDEOS broadcast arrives, whether it
     * succeeded or not.
     */
    private boolean loading = false;                // Has a fetching request in progress

    private RelativeLayout bannerContainer;
    private AdtechBannerView adtechBanner;        // AdTech banner
    private Tracker tracker;                        // Google analytics tracker
    private WysistatCounter wysistatTracker;
    /**
     * True while the videos tab is the selected pager page and the fragment is resumed; the ad
     * callbacks ignore results while it is false.
     */
    private boolean visible = false;

    /**
     * Both flags are read from stored advertising values in onActivityCreated, and any non-zero
     * value enables the network.
     */
    private boolean adtechEnabled;
    private boolean inmobiEnabled;
    /**
     * Set in onPause when visible and on item click, so the next onResume re-broadcasts the pager
     * change and restores visibility.
     */
    private boolean pendingPagerChange = false;

    /**
     * Set to 1 when the AdTech banner is revealed and to 4 when the placement reports an ad.
     */
    private int bannerState = 0;

    /**
     * Copied from the application's bannerVideoPlacementId whenever the placement banner is shown
     * or stopped; onHaveAd and onNoAd compare incoming ids against it.
     */
    private int bannerId;
    /**
     * Keeps showInmobiBanner from scheduling a second reload for a placement that is already
     * shown; stopInmobiBanner clears it.
     */
    private boolean bannerShown = false;

    /**
     * Callback for adtech events
     */
    private AdtechBannerViewCallback adtechCallback = new AdtechBannerViewCallback() {
        // The ad may finish loading after the user has switched tabs, so the banner is revealed
        // only while the tab is still visible.
        private void showBanner() {
            if (visible) {
                bannerState = 1;
                adtechBanner.setVisibility(View.VISIBLE);
            }
        }

        // Hides and stops the AdTech banner, then falls back to the placement banner if it is
        // enabled and the tab is visible; error is logged only when non-null.
        private void onBannerFailed(ErrorCause error) {
            if (error != null) {
                Log.d(logTag, error.toString());
            }
            adtechBanner.setVisibility(View.GONE);
            stopAdtechBanner();
            if (visible && inmobiEnabled) {
                showInmobiBanner();
            }
        }

        @Override
        public final void onAdSuccess() {
            // A success that arrives while hidden is dropped entirely, including the super call.
            if (visible) {
                super.onAdSuccess();
                Log.d(logTag, "onAdSuccess");
                showBanner();
            }
        }

        @Override
        public final void onAdSuccessWithSignal(int... signaledPartners) {
            super.onAdSuccessWithSignal(signaledPartners);
            Log.d(logTag, "adtech onAdSuccessWithSignal");
            // A success that signals partner 4 is treated as a default ad and goes through the
            // failure path, so the fallback is shown; for example signals {2, 4} fail over, while
            // {2} or no signals reveal the AdTech banner.
            if (signaledPartners != null && signaledPartners.length > 0) {
                boolean hasDefault = false;
                for (int id : signaledPartners) {
                    if (id == 4) {
                        hasDefault = true;
                        break;
                    }
                }
                if (hasDefault) {
                    onBannerFailed(ErrorCause.DEFAULT_AD_RECEIVED);
                } else {
                    showBanner();
                }
            } else {
                showBanner();
            }
        }

        // Both failure callbacks end in onBannerFailed, so the fallback runs whichever variant the
        // SDK reports.
        @Override
        public final void onAdFailure(final ErrorCause error) {
            Log.d(logTag + " onAdFailure", error.toString());
            super.onAdFailure(error);
            onBannerFailed(error);
        }

        @Override
        public final void onAdFailureWithSignal(final ErrorCause error, final int... signaledPartners) {
            super.onAdFailureWithSignal(error, signaledPartners);
            onBannerFailed(error);
        }
    };

    /**
     * New instance
     *
     * @return HomeVideosFragment
     */
    public static HomeVideosFragment newInstance() {
        // No arguments are stored; all state is set up in onCreateView and onActivityCreated.
        return new HomeVideosFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only view lookups happen here; listeners, the layout manager and ad flags are wired in
        // onActivityCreated, which needs the activity.
        View v = inflater.inflate(R.layout.fragment_home_videos, container, false);
        // Get views
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
        recyclerView = (RecyclerView) v.findViewById(R.id.list_news);
        bannerContainer = (RelativeLayout) v.findViewById(R.id.banner_container);
        adtechBanner = (AdtechBannerView) v.findViewById(R.id.banner_adtech);
        // Options menu
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Refresh listener
        swipeRefresh.setOnRefreshListener(this);
        // Refresh layout colors
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.main_primary), getResources().getColor(R.color.main_primary_dark), getResources().getColor(R.color.main_primary_pressed));
        // Layout manager
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // RecyclerView actions
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), this));
        recyclerView.setHasFixedSize(true);
        // Add banner listener
        ((ValsaVik) getActivity().getApplication()).addBannerListener(this);
        // Analytics
        tracker = AppUtils.getAnalyticsTracker(getActivity());
        // The counter is created here, and handleBroadcast recreates it if it is null.
        wysistatTracker = new WysistatCounter(getActivity(), getString(R.string.wysistat_id));
        // Load other videos
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Fetches the next page only when scrolling has stopped, no fetch is pending
                    // and nbItems is known. It also needs fewer than nbItems videos loaded or the
                    // last visible row within two of the end, plus nbPages < maxPages unless
                    // maxPages is 1. Example: with nbPages 2, maxPages 5, 40 items and last
                    // visible position 38, 38 + 2 >= 40, so page 3 is requested.
                    if (!loading && layoutManager != null && nbItems != 0 && (videos.size() < nbItems || layoutManager.findLastVisibleItemPosition() + 2 >= layoutManager.getItemCount()) && (nbPages < maxPages && !loading || maxPages == 1)) {
                        loading = true;
                        ApiCalls.fetchVideos(getActivity(), nbPages + 1);
                    }
                }
            }
        });

        // A missing stored value leaves the flag false; when both networks are enabled,
        // handleBroadcast loads AdTech and reaches the placement banner only through the AdTech
        // failure path.
        AdvertisingValue adtechValue = AdvertisingValue.getByType(getActivity(), TypeAdvertising.BANN_ADTECH);
        adtechEnabled = false;
        if (adtechValue != null) {
            adtechEnabled = adtechValue.value != 0;
        }

        AdvertisingValue inmobiValue = AdvertisingValue.getByType(getActivity(), TypeAdvertising.BANN_INMOBI);
        inmobiEnabled = false;
        if (inmobiValue != null) {
            inmobiEnabled = inmobiValue.value != 0;
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflate the menu
        if (Playlist.findAll(getActivity()).size() > 0) {
            inflater.inflate(R.menu.menu_home_videos, menu);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // After returning, for example from the video player opened by an item click, the pager
        // change for tab type 3 is broadcast again so the videos tab is treated as selected once
        // more.
        if (pendingPagerChange) {
            // In case we come back from video player
            Intent broadcastIntent = new Intent("net.valsavik.mobile.ACTION_PAGER_CHANGED");
            broadcastIntent.addCategory(getActivity().getPackageName());
            broadcastIntent.putExtra("net.valsavik.mobile.EXTRA_ENVIRONMENT_TYPE", 3);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcastIntent);
            pendingPagerChange = false;
            // visible is also set at once, so ad callbacks are accepted before the broadcast is
            // handled.
            visible = true;
        }
        ((ValsaVik) getActivity().getApplication()).addBannerListener(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Both banners are stopped and the banner listener is removed here; onResume adds the
        // listener back.
        stopAdtechBanner();
        stopInmobiBanner();
        ((ValsaVik) getActivity().getApplication()).removeBannerListener(this);
    }

    @Override
    public final void onPause() {
        // Only a fragment that was visible records the pending change, so one paused while another
        // tab was selected stays hidden on resume.
        if (visible) {
            pendingPagerChange = true;
            if (adtechEnabled) {
                stopAdtechBanner();
            }
            if (inmobiEnabled) {
                stopInmobiBanner();
            }
        }
        visible = false;
        super.onPause();
    }

    @Override
    public final void onRefresh() {
        // Ignored while a fetch is pending, so repeated pulls start at most one fetch from this
        // path.
        if (!loading) {
            loading = true;
            swipeRefresh.setRefreshing(true);
            if (AppUtils.isNetworkAvailable(getActivity())) {
                // A refresh restarts from page 1; the counters are then replaced by the values in
                // the result broadcast.
                nbPages = 1;
                ApiCalls.fetchVideos(getActivity(), nbPages);
            } else {
                // Without a network no result broadcast will come, so the flag and spinner are
                // reset here.
                loading = false;
                swipeRefresh.setRefreshing(false);
                Toast.makeText(getActivity(), getString(R.string.message_error_unable_connect), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * position indexes videos directly; handleBroadcast fills the adapter from that same list, so
     * positions match. The activity must implement MatchActionListener.
     */
    @Override
    public final void onRecyclerItemClick(int position) {
        ((MatchActionListener) getActivity()).openVideo(videos.get(position).getIdVideo());
        // Re-send the pager change when coming back
        pendingPagerChange = true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;

        switch (item.getItemId()) {
            case R.id.action_list_playlist:
                // Shows the playlist dialog through the activity's fragment manager and consumes
                // the item.
                ContainerDialogFragment.newInstance(0L).show(getActivity().getSupportFragmentManager(), null);
                consumed = true;
                break;

            default:
                // Any other item is passed to the base implementation.
                consumed = super.onOptionsItemSelected(item);

        }

        return consumed;
    }

    /**
     * Stop adtech banner
     */
    private void stopAdtechBanner() {
        Log.d(logTag, "stop adtech banner");
        // stop() is called only when AdTech is enabled, the only case in which the banner is
        // configured and loaded.
        if (adtechEnabled) {
            adtechBanner.stop();
        }
    }

    /**
     * Stop inmobi banner
     */
    private void stopInmobiBanner() {
        Log.d(logTag, "stop aatkit banner");
        // The placement id is re-read from the application, and an id of 0 or below means there is
        // no placement to cancel or remove.
        if (inmobiEnabled) {
            // Remove view from banner container
            bannerId = ((ValsaVik) getActivity().getApplication()).bannerVideoPlacementId;
            if (bannerId > 0) {
                PlacementReloader.cancelReload(bannerId);
                MainActivity.removePlacementView(bannerId);
                bannerShown = false;
            }
        }
    }

    /**
     * Load inmobi banner
     */
    private void showInmobiBanner() {
        // The placement view is attached to bannerContainer on every call, but the reload is
        // scheduled only once until stopInmobiBanner clears bannerShown.
        bannerId = ((ValsaVik) getActivity().getApplication()).bannerVideoPlacementId;
        if (bannerId > 0) {
            MainActivity.addPlacementView(bannerId, bannerContainer);
            if (!bannerShown) {
                PlacementReloader.scheduleReload(bannerId);
                bannerShown = true;
            }
        }
    }

    @Override
    public final void onHaveAd(int placementId) {
        // Only reports for the current placement while the tab is visible are counted.
        if (visible) {
            if (bannerId == placementId) {
                Log.d(logTag, "inmobi loaded");
                bannerState = 4;
            }
        }
    }

    @Override
    public final void onNoAd(int placementId) {
        if (visible) {
            if (bannerId == placementId) {
                Log.d(logTag, "inmobi no ad");
            }
        }
    }

    /**
     * Handle broadcast receiver
     */
    @Override
    public final void handleBroadcast(Context context, Intent intent) {
        // Shared handler for every broadcast this fragment receives; after any branch the refresh
        // spinner is hidden.
        String action = intent.getAction();
        String message = intent.getStringExtra("net.valsavik.mobile.EXTRA_MESSAGE");
        boolean success = intent.getBooleanExtra("net.valsavik.mobile.EXTRA_SUCCESS", false);

        if ("net.valsavik.mobile.GET_VIDEOS".equals(action)) {
            // Cleared on both success and failure so later refreshes and scroll fetches are not
            // blocked.
            loading = false;
            if (success) {
                // Get number of pages
                int currentNbPages = intent.getIntExtra("nb_pages_video", 0);
                // Zero extras keep the previous values, so a result without a count does not reset
                // the counters.
                if (currentNbPages != 0) {
                    nbPages = currentNbPages;
                }
                // Get max number of pages
                int currentMaxPages = intent.getIntExtra("max_pages_video", 0);
                if (currentMaxPages != 0) {
                    maxPages = currentMaxPages;
                }
                // Get number of items
                int currentNbItems = intent.getIntExtra("nb_items_video", 0);
                if (currentNbItems != 0) {
                    nbItems = currentNbItems;
                }
                // Get adapter
                adapter = (VideoAdapter) recyclerView.getAdapter();
                // Get all videos
                videos = Video.getAll(getActivity(), nbItems * nbPages);
                // Video.getAll is asked for nbItems * nbPages videos, for example 20 × 3 = 60; a
                // null result leaves the adapter untouched.
                if (videos != null) {
                    // Update adapter
                    if (adapter != null) {
                        // The existing adapter's list is replaced in place so click positions line
                        // up with videos.
                        adapter.videos.clear();
                        adapter.videos.addAll(videos);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new VideoAdapter(getActivity(), videos, getActivity().getSupportFragmentManager());
                        recyclerView.setAdapter(adapter);
                    }
                }
            } else {
                // Display error message
                if (message != null) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }
        } else if ("net.valsavik.mobile.ACTION_PAGER_CHANGED".equals(action)) {
            // Current tab type
            int tabType = intent.getIntExtra("net.valsavik.mobile.EXTRA_ENVIRONMENT_TYPE", -1);
            // 3 is the same value onResume sends for this fragment; any other value means another
            // tab was selected.
            if (tabType == 3) {
                Log.d(logTag, "---------- VIDEO ----------");
                visible = true;

                // tips management here

                if (visible) {
                    // The tip is shown once. While no USER_KNOWS record exists, each selection
                    // adds one to the list-view count. When video details have been consulted more
                    // than 4 times and the list count also passes 4, the record is stored and
                    // TipsActivity is opened. For example, the list count starts at 1, so the
                    // fifth selection brings it to 5 and qualifies.
                    History history = History.find(getActivity(), 1L, TypeHistory.USER_KNOWS_HOW_TO_REGISTER_PUSH_VIDEOS);
                    if (history == null) {
                        // add one page load
                        History detailsHistory = History.find(
                                getActivity(),
                                1L,
                                TypeHistory.CONSULTED_VIDEO_DETAILS);
                        History listHistory = History.find(
                                getActivity(),
                                1L,
                                TypeHistory.CONSULTED_VIDEO_LIST);
                        if (listHistory == null) {
                            listHistory = new History(1L, System.currentTimeMillis(), 1, TypeHistory.CONSULTED_VIDEO_LIST);
                            listHistory.insert(getActivity());
                        } else {
                            listHistory.times++;
                            listHistory.update(getActivity());
                        }

                        if (detailsHistory != null && detailsHistory.times > 4 && listHistory.times > 4) {
                            // add it to DB
                            history = new History(1L, System.currentTimeMillis(), 1, TypeHistory.USER_KNOWS_HOW_TO_REGISTER_PUSH_VIDEOS);
                            history.insert(getActivity());
                            // show tips
                            Intent tips = new Intent(getActivity(), TipsActivity.class);
                            tips.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            tips.putExtra("net.valsavik.mobile.EXTRA_TIPS_TYPE", getResources().getString(R.string.tips_use_push_videos));
                            startActivity(tips);
                        }
                    }
                }

                // Call Video Web service
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    // Selecting the tab always asks for page 1 when a network is available.
                    ApiCalls.fetchVideos(getActivity(), 1);
                    loading = true;
                }

                if (getActivity() != null) {
                    if (adtechEnabled) {
                        if (adtechBanner != null) {
                            // The banner is configured and given the callback only when it has no
                            // ad configuration yet; later selections just reload it.
                            if (adtechBanner.getAdConfiguration() == null) {
                                Log.d(logTag, "insertAdtechBanner");
                                adtechBanner = AppUtils.configureAdtechBanner(getActivity(), adtechBanner, false);
                                adtechBanner.setViewCallback(adtechCallback);
                            }
                            adtechBanner.load();
                        }
                    } else if (inmobiEnabled) {
                        showInmobiBanner();
                    }
                }
                // Send analytics
                Log.d(logTag, "send analytics");
                // Google analytics
                if (tracker == null) {
                    // Either tracker is recreated if it is missing, and the screen hit is sent
                    // only when both exist.
                    tracker = AppUtils.getAnalyticsTracker(getActivity());
                }
                if (wysistatTracker == null) {
                    wysistatTracker = new WysistatCounter(getActivity(), getString(R.string.wysistat_id));
                }
                if (tracker != null && wysistatTracker != null) {
                    tracker.setScreenName("Vidéos - Home");
                    tracker.send(new HitBuilders.AppViewBuilder().build());
                    wysistatTracker.paraPage = "Vidéos - Home";
                    wysistatTracker.track();
                }
            } else {
                // Banners are stopped only if this tab was the visible one.
                if (visible) {
                    if (adtechEnabled) {
                        stopAdtechBanner();
                    }
                    if (inmobiEnabled) {
                        stopInmobiBanner();
                    }
                }
                visible = false;
            }
        } else {
            // Any other action is passed to BaseFragment.
            super.handleBroadcast(context, intent);
        }
        // Runs for every action, including those passed to BaseFragment.
        swipeRefresh.setRefreshing(false);
    }
}
