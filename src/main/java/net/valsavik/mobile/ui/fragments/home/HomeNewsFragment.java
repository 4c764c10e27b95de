/*
 * Shows the home feed as a paged, filterable list read from local storage through AppUtils, and
 * fetches more pages from a remote endpoint. Broadcasts drive it: a pager-change broadcast with
 * environment 0 marks the fragment visible, starts ads, sends analytics and rebuilds the list,
 * while GET_HOME_CONTENT results update the paging counters and reload. Ads cascade: the adtech
 * banner is tried first when enabled, and a failure falls back to two items taken from the
 * application's native pool, then to a placement banner. Lifecycle callbacks, item clicks and ad
 * callbacks share the visible, loading, adState and resumeFromBack flags.
 */
package net.valsavik.mobile.ui.fragments.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import net.valsavik.mobile.api.ApiCalls;
import net.valsavik.mobile.api.ApiRequest;
import net.valsavik.mobile.sync.HomeContentRequest;
import net.valsavik.mobile.adapters.NewsAdapter;
import net.valsavik.mobile.adapters.items.NewsItem;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.commons.FmPreferences;
import net.valsavik.mobile.commons.NativeAdPool;
import net.valsavik.mobile.commons.PlacementReloader;
import net.valsavik.mobile.commons.RecyclerItemClickListener;
import net.valsavik.mobile.objects.AdvertisingValue;
import net.valsavik.mobile.objects.Partner;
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
 * Liste d'actus
 */
public final class HomeNewsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RecyclerItemClickListener.OnItemClickListener, PageChangeListener {

    /**
     * handleBroadcast compares incoming actions and reads extras with equals against these
     * prefixed strings, so senders must use exactly the same values; onResume also sends
     * ACTION_PAGER_CHANGED itself.
     */
    private static final String P_NAME = "net.valsavik.mobile";
    private static final String ACTION_PAGER_CHANGED = P_NAME + ".ACTION_PAGER_CHANGED";
    private static final String EXTRA_ENVIRONMENT_TYPE = P_NAME + ".EXTRA_ENVIRONMENT_TYPE";
    private static final String EXTRA_MESSAGE = P_NAME + ".EXTRA_MESSAGE";
    private static final String EXTRA_SUCCESS = P_NAME + ".EXTRA_SUCCESS";
    private static final String GET_HOME_CONTENT = P_NAME + ".GET_HOME_CONTENT";
    private static final String GET_SINGLE_VIDEO = P_NAME + ".GET_SINGLE_VIDEO";
    private static final String GET_SINGLE_ARTICLE = P_NAME + ".GET_SINGLE_ARTICLE";

    /**
     * Host for the placement banner view; loadInMobiNative hides it when pool items replace a
     * banner that was showing.
     */
    private LinearLayout bannerContainer;

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView newsList;

    private Tracker tracker;
    private WysistatCounter wysiStat;
    private LinearLayoutManager layoutManager;
    
    // Ads
    private com.intentsoftware.addapptr.ad.d nativeAd1;
    private com.intentsoftware.addapptr.ad.d nativeAd2;
    /**
     * Zero-based list indexes where pool items are placed; they stay -1 until onActivityCreated
     * finds a configured value.
     */
    private int nativePos1 = -1;
    private int nativePos2 = -1;
    private AdtechBannerView adtechBanner;
    /**
     * True while the adtech banner or the placement banner reports success; loadInMobiNative reads
     * it to decide whether a banner must be hidden before pool items are shown.
     */
    private boolean bannerShown = false; 
    private int adState = 0; // 1 - adtech, 3 - native, 4 - inmobi banner
    /**
     * Set in onActivityCreated from AdvertisingValue records: a missing record leaves a flag
     * false, and any non-zero value turns it on.
     */
    private boolean nativeEnabled, inMobiBannerEnabled, adtechEnabled;
    /**
     * adtechLoaded keeps loadAds from calling load() again on an adtech banner already loading;
     * onPause and stopAdtechBanner reset it.
     */
    private boolean adtechLoaded = false, inMobiBannerLoaded = false;
    /**
     * Placement id cached from the application; onHaveAd and onNoAd ignore callbacks for any other
     * id.
     */
    private int bannerId;

    /* News list */
    private int currentPage;
    /**
     * loadNews reads currentPage * itemsPerPage home items, for example 2 * 30 = 60, and the
     * scroll listener fetches no page beyond maxPages.
     */
    private int maxPages;
    private int itemsPerPage;
    /**
     * Set when a refresh or a scroll fetch starts and cleared when GET_HOME_CONTENT arrives or in
     * onPause, so that fetches do not overlap.
     */
    private boolean loading = false;
    private ArrayList<NewsItem> newsItems;

    private NewsAdapter newsAdapter;

    /**
     * Filter codes as branched in loadNews: 0 all, 1 flash, 2 news, 3 live, 4 video; scroll paging
     * only runs for 0.
     */
    private int filterType = 0;
    
    // Menu
    private MenuItem filterAllItem;
    private MenuItem filterNewsItem;
    private MenuItem filterFlashItem;
    private MenuItem filterLiveItem;
    private MenuItem filterVideoItem;

    /**
     * Set by item clicks and by onPause while visible; onResume then replays the home
     * pager-selection broadcast.
     */
    private boolean resumeFromBack = false;
    /**
     * True only after a pager broadcast with environment 0 and until the user leaves; ad results
     * and single-item reloads are ignored while it is false.
     */
    private boolean visible = false;
    private String logTag = "FM-HOME";
    /**
     * Set in onStop and cleared in onResume, so onResume can tell a full stop from a plain pause.
     */
    private boolean stopped = false;
    
    /**
     * Home section looked up by its code; its id selects video items and highlights, and when it
     * is null both are skipped.
     */
    private Menu2 menuSection;
    
    public static HomeNewsFragment newInstance() {
    	HomeNewsFragment fragment = new HomeNewsFragment();
        return fragment;
    }

    public HomeNewsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Caches the four views used later; setHasOptionsMenu is needed for onCreateOptionsMenu
        // and onOptionsItemSelected to be called.
        View v = inflater.inflate(R.layout.fragment_home_news, container, false);
        
        bannerContainer = (LinearLayout) v.findViewById(R.id.banner_container);
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
        newsList = (RecyclerView) v.findViewById(R.id.list_news);
        adtechBanner = (AdtechBannerView) v.findViewById(R.id.banner_adtech);

        setHasOptionsMenu(true);
        
        return v;
    }

    /**
     * Set on adtechBanner by loadAds. A success shows the banner only while visible; any failure
     * hides and stops the banner and, while visible, falls back to loadInMobiNative.
     */
    private AdtechBannerViewCallback adtechCallback = new AdtechBannerViewCallback() {
        
		// A success that arrives while hidden changes nothing, so a late result after the pager
		// moved away neither shows the banner nor sets adState.
		private void showAdtechBanner() {
			if(visible) {
				adState = 1;
			    bannerShown = true;
				adtechBanner.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public final void onAdSuccess() {
			super.onAdSuccess();
			Log.d(logTag, "adtech onAdSuccess");
			showAdtechBanner();
		}
	
        @Override
        public final void onAdSuccessWithSignal(int... signals) {
            super.onAdSuccessWithSignal(signals);
            Log.d(logTag, "adtech onAdSuccessWithSignal");
            if(signals != null && signals.length > 0) {
                boolean pubSig = false;
                for(int signal : signals) { 
                    if(signal == 4) {
                        pubSig = true;
                        break;
                    }
                }
                if(pubSig) {
                    onAdtechFailure(ErrorCause.DEFAULT_AD_RECEIVED);
                } else {
                    showAdtechBanner();
                }
            } else {
                showAdtechBanner();
            }
        }
        
		@Override
		public final void onAdFailure(ErrorCause cause) {
            Log.d(logTag, "adtech onAdFailure");
            super.onAdFailure(cause);
            onAdtechFailure(cause);
		}
        
		// A null cause only skips the log. Stopping happens before the fallback because
		// stopAdtechBanner needs adState still equal to 1, and loadInMobiNative may change it to 3
		// or 4.
		private void onAdtechFailure(ErrorCause cause) {
		    if (cause != null)
		    	Log.d(logTag, cause.toString()); 
			bannerShown = false;
			adtechBanner.setVisibility(View.GONE);
			stopAdtechBanner();
			if(visible)
				loadInMobiNative();
		}
	
		@Override
		public final void onAdFailureWithSignal(ErrorCause cause, int... signals) {
			Log.d(logTag, "adtech onAdFailureWithSignal");
			super.onAdFailureWithSignal(cause, signals);
			onAdtechFailure(cause);			
		}
	
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

	    // Pull-to-refresh calls onRefresh on this fragment; the three colors cycle in the spinner.
	    swipeRefresh.setOnRefreshListener(this);
	    swipeRefresh.setColorSchemeColors(
	            getResources().getColor(R.color.main_primary),
	            getResources().getColor(R.color.main_primary_dark),
	            getResources().getColor(R.color.main_primary_pressed)
	            );

	    layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
	    newsList.setLayoutManager(layoutManager);
        // Item taps are routed to onRecyclerItemClick with the adapter position, which is used as
        // an index into newsItems.
        newsList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),this));
        newsList.setHasFixedSize(true);

        // Defaults of 30 items, page 1 and 1 max page mean that scroll paging cannot fire until a
        // GET_HOME_CONTENT broadcast or stored preferences give a larger maxPages.
        itemsPerPage = FmPreferences.getInt(getActivity(), "nb_items_home", 30);      
        currentPage = FmPreferences.getInt(getActivity(), "nb_pages_home", 1);        
        maxPages = FmPreferences.getInt(getActivity(), "max_pages_home", 1);
        
        menuSection = Menu2.findByCode(getActivity(), getString(R.string.menu_item_home));

        ((ValsaVik) getActivity().getApplication()).addBannerListener(this);

        tracker = AppUtils.getAnalyticsTracker(getActivity());
        wysiStat = new WysistatCounter(getActivity(), getString(R.string.wysistat_id));

	    newsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
	        @Override
	        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
	            super.onScrollStateChanged(recyclerView, newState);
	            // load the next page once scrolling stops near the end of the list
	            if (newState == RecyclerView.SCROLL_STATE_IDLE && !loading) {
		            if (layoutManager != null && itemsPerPage != 0 && newsItems != null) {
		                // A fetch starts when the list holds less than one page or the last
		                // visible row is within two of the end, for example last visible 58 with
		                // 60 items gives 58 + 2 >= 60; it also needs filter 0 and currentPage <
		                // maxPages.
		                if ((newsItems.size() < itemsPerPage
		                            || layoutManager.findLastVisibleItemPosition() + 2 >= layoutManager.getItemCount())
		                            && filterType != 3
		                            && filterType == 0
		                            && currentPage < maxPages
		                            && !loading) {
	
		                    // Set before the request so the next idle scroll event cannot queue a
		                    // second fetch for the same page.
		                    loading = true;
	
		                    Log.d(logTag + "- home content", (currentPage + 1) + " is called");
	
	                        Context context = getActivity();
	                        // Asks for the page after currentPage; currentPage itself is not
	                        // advanced here but from the nb_pages_home extra in handleBroadcast.
	                        int pageNb = currentPage + 1;
	                        if(context == null) return;
	                        Log.d("FM-API_CALLER", "getHomeContent() - for homeContent & pagination");
	                        // Query carries auth, os, appid, app version and page number; the list
	                        // reloads only when a GET_HOME_CONTENT broadcast reaches
	                        // handleBroadcast.
	                        Uri.Builder url = Uri.parse("https://api.sportsnews.example/api/HomeContent").buildUpon();
	                        url.appendQueryParameter("auth", context.getResources().getString(R.string.app_auth));
	                        url.appendQueryParameter("os", context.getString(R.string.app_os));
	                        url.appendQueryParameter("appid", context.getString(R.string.app_id));
	                        url.appendQueryParameter("appver", AppUtils.getAppVersionName(context));
	                        url.appendQueryParameter("page", String.valueOf(pageNb));
	                        // HomeContentRequest in MODE_HOME is passed to ApiRequest as its
	                        // handler, so response handling happens outside this fragment.
	                        HomeContentRequest handler = new HomeContentRequest(context, HomeContentRequest.MODE_HOME);
	                        ApiRequest req = new ApiRequest(url.build().toString(),
	                                handler);
	                        // The request runs on the shared queue from AppUtils, so the listener
	                        // returns at once.
	                        AppUtils.getRequestQueue(context).add(req);
		                }
	                }
	            }
	        }
	    });
        
        // Adtech, pool and placement-banner flags are read the same way; loadAds prefers adtech
        // whenever its flag is on.
        AdvertisingValue adValue = AdvertisingValue.getByType(getActivity(), TypeAdvertising.BANN_ADTECH);
        adtechEnabled = false;
        if(adValue != null)
            adtechEnabled = (adValue.value != 0);

        AdvertisingValue nativeValue = AdvertisingValue.getByType(getActivity(), TypeAdvertising.NATIVE_INMOBI);
        nativeEnabled = false;
        if(nativeValue != null)
            nativeEnabled = (nativeValue.value != 0);
        AdvertisingValue bannerValue = AdvertisingValue.getByType(getActivity(), TypeAdvertising.BANN_INMOBI);
        inMobiBannerEnabled = false;
        if(bannerValue != null)
            inMobiBannerEnabled = (bannerValue.value != 0);

        // Positions des natives
        AdvertisingValue pos1Value = AdvertisingValue.getByType(getActivity(), TypeAdvertising.NATIVE_POS_1);
        // Configured positions are one-based, so a value of 5 becomes index 4; without a record
        // the position stays -1.
        if(pos1Value != null)
            nativePos1 = pos1Value.value - 1;
        AdvertisingValue pos2Value = AdvertisingValue.getByType(getActivity(), TypeAdvertising.NATIVE_POS_2);
        if(pos2Value != null)
            nativePos2 = pos2Value.value - 1;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_home_news, menu);

        // The menu layout must keep its first item as a submenu ordered All, News, Flash, Live,
        // Video, because the five entries are picked by index.
        MenuItem filterItem = menu.getItem(0);
        filterAllItem = filterItem.getSubMenu().getItem(0); // All
        filterNewsItem = filterItem.getSubMenu().getItem(1); // News
        filterFlashItem = filterItem.getSubMenu().getItem(2); // Flash
        filterLiveItem = filterItem.getSubMenu().getItem(3); // Live
        filterVideoItem = filterItem.getSubMenu().getItem(4); // Video

        // Coloring the title in case of active filter
        AppUtils.setMenuTitleColor(filterAllItem, getResources().getColor(R.color.main_primary), getString(R.string.submenu_filter_all_content));
        AppUtils.setMenuTitleColor(filterNewsItem, getResources().getColor(R.color.main_font_color), getString(R.string.submenu_filter_news));
        AppUtils.setMenuTitleColor(filterFlashItem, getResources().getColor(R.color.main_font_color), getString(R.string.submenu_filter_flash));
        AppUtils.setMenuTitleColor(filterVideoItem, getResources().getColor(R.color.main_font_color), getString(R.string.submenu_filter_video));
        AppUtils.setMenuTitleColor(filterLiveItem, getResources().getColor(R.color.main_font_color), getString(R.string.submenu_filter_live));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sending ACTION_PAGER_CHANGED with environment 0 reruns the home branch of
        // handleBroadcast: visible flag, ads, analytics and list reload.
        if (resumeFromBack) {
            if (!stopped) {
		        Log.d(logTag, "onResume() - fromBack");
            	// emulate onPageSelected position 0
            	Intent broadcastIntent = new Intent(ACTION_PAGER_CHANGED);
	            broadcastIntent.addCategory(getActivity().getPackageName());
	            broadcastIntent.putExtra(EXTRA_ENVIRONMENT_TYPE, 0);
	            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcastIntent);
            }
            else {
    	        // After a full stop the replay is skipped when AppUtils.shouldShowInterstitial
    	        // returns true.
    	        if (!AppUtils.shouldShowInterstitial(getActivity())) {
			        Log.d(logTag, "onResume() - fromBack");
	            	// emulate onPageSelected position 0
	            	Intent broadcastIntent = new Intent(ACTION_PAGER_CHANGED);
		            broadcastIntent.addCategory(getActivity().getPackageName());
		            broadcastIntent.putExtra(EXTRA_ENVIRONMENT_TYPE, 0);
		            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcastIntent);
    	        }
            }
            // Cleared so that a later resume does not replay the selection without a new exit.
            resumeFromBack = false;
        }
        else {
	        Log.d(logTag, "onResume() - notfromBack");
        }
        // The banner listener removed in onStop is added back here, so onHaveAd and onNoAd work
        // again.
        stopped = false;
        ((ValsaVik)getActivity().getApplication()).addBannerListener(this);
    }

    /**
     * Only a visible fragment records resumeFromBack and stops an active placement banner.
     * Clearing loading and adtechLoaded lets the next fetch and the next loadAds start again.
     */
    @Override
    public void onPause() {
    	if(getActivity() != null) {
	    	if (visible) { // from foreground to background !
	    		resumeFromBack = true;
		        Log.d(logTag,"inmobi.onActivityPause");
				if(inMobiBannerEnabled && adState == 4)
					stopInMobiBanner();				
				visible = false;
	            loading = false;
	            adtechLoaded = false;
	        }
    	}
        super.onPause();
    }

    @Override
    public void onStop() {
    	super.onStop();
        Log.d(logTag, "onStop()");
		// Both stops are called every time; each checks its own flags before acting.
		stopAdtechBanner();
		stopInMobiBanner();
        ((ValsaVik)getActivity().getApplication()).removeBannerListener(this);
        stopped = true;
    }

    /**
     * Ignored while a fetch is running; otherwise the spinner and loading flag stay set until
     * handleBroadcast handles GET_HOME_CONTENT, and loadAds runs the ad cascade again.
     */
    @Override
    public void onRefresh() {
        if (loading) {
            // Do nothing
        }
        else {
            swipeRefresh.setRefreshing(true);
            loading = true;
            ApiCalls.fetchHomeContent(getActivity());
            loadAds(); // on recharge les ads
        }
    }

    /**
     * Rebuilds newsItems from storage for the current filter, adds highlights and a partner item,
     * pushes the list to the adapter, then inserts held pool items. With filter 4 and no
     * menuSection the earlier list is kept.
     */
    private void loadNews() {
        if (filterType == 0) { // TOUT
            // Reads every page loaded so far, for example page 3 with 30 per page reads 90 items.
            newsItems = AppUtils.getHomeItems(getActivity(), currentPage * itemsPerPage);
        }
        else if (filterType == 1) { // FLASH
            newsItems = AppUtils.getFlashNews(getActivity());
        }
        else if (filterType == 2) { // NEWS
            newsItems = AppUtils.getNewsSorted(getActivity());
        }
        else if (filterType == 3) { // LIVE
            newsItems = AppUtils.getHomeLiveMatches(getActivity());
        }
        else if (filterType == 4) { // VIDEO
            if(menuSection != null) {
            	newsItems = AppUtils.getVideoItems(getActivity(), menuSection.id);
            }
        }
	        
        // Insertion d'éventuels highlights
        if(menuSection != null)
            newsItems = AppUtils.insertHighlights(getActivity(), menuSection.id, newsItems);
        
        // Pub
        Partner partner = Partner.getByScreenType(getActivity(), 0L, true);
        // The partner goes in at index 0 before the pool items are placed, so nativePos1 and
        // nativePos2 count it.
        if(partner != null)
            newsItems.add(0, partner);
        
        Log.d(logTag, "loadNewsFromDatabase");

        if (newsItems != null) {
            if (newsAdapter != null) {
                newsAdapter.replaceItems(newsItems);
            }
            else {
            	if(getActivity() != null) {
                    // The adapter is created once with the native positions; later calls use
                    // replaceItems, and no adapter is made while the fragment is detached.
                    newsAdapter = new NewsAdapter(getActivity(), newsItems, getActivity().getSupportFragmentManager(), nativePos1, nativePos2);
                    newsList.setAdapter(newsAdapter);
            	}
            }
        }
        // newsItems has just been rebuilt, so each held pool item is placed again at its position.
        if(nativeAd1 != null) {
            showAdsInList2(nativeAd1,nativePos1);
        }
        if(nativeAd2 != null) {
            showAdsInList2(nativeAd2,nativePos2);
        }
    }

    @Override
    public void onRecyclerItemClick(int position) {
        // Dispatch uses the ordinal of the item's type; the position must index newsItems exactly
        // as the adapter shows it.
        int itemType = newsItems.get(position).getNewsType().ordinal();
        
        if (TypeNews.NEWS.ordinal() == itemType ||
                TypeNews.FLASH.ordinal() == itemType ||
                TypeNews.TOP.ordinal() == itemType) {
        	
        	// résume depuis un article qui s'ouvre
        	resumeFromBack = true;

            if (getActivity() instanceof MatchActionListener) {
            	MatchActionListener activity = (MatchActionListener) getActivity();
                // Passes the filter and the number of loaded items, currentPage * itemsPerPage,
                // along with the article id.
                activity.openArticle(newsItems.get(position).getId(), 0,
                        filterType, (currentPage * itemsPerPage));
            }
        }
        else if(TypeNews.MATCH.ordinal() == itemType ){
        	// résume depuis un article qui s'ouvre
        	resumeFromBack = true;
            ((MatchActionListener) getActivity()).openMatch(newsItems.get(position).getId());
        }
        else if(TypeNews.AD.ordinal() == itemType) {
        	// résume depuis un article qui s'ouvre
        	resumeFromBack = true;
        }
        else if(TypeNews.VIDEO.ordinal() == itemType) {
        	// résume depuis un article qui s'ouvre
        	resumeFromBack = true;
            ((MatchActionListener) getActivity()).openVideo(((Video) newsItems.get(position)).getIdVideo());
        }
        else if(TypeNews.URL.ordinal() == itemType) {
        	// résume depuis un article qui s'ouvre
        	resumeFromBack = true;
            // For URL items the thumbnail URL field is the address loaded in the dialog.
            WebViewDialogFragment webViewDialog = WebViewDialogFragment.newInstance(newsItems.get(position).getImageThumbUrl());
            webViewDialog.show(getFragmentManager(), "external_link");
        }
        // Every click hides the fragment, even for types no branch handles, so ads and single-item
        // reloads stay off until the next home selection.
        visible = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(item.toString(), item.toString());
        Log.d(item.getItemId() + "", item.getItemId() + "");
        int id = item.getItemId();
        boolean retVal = true;

        // Each filter case sets filterType, rebuilds the list, colors its own entry main_primary
        // and the others main_font_color, then sends a filter event; News maps to code 2 and Flash
        // to code 1, matching loadNews.
        switch (id){
            case R.id.action_filter_all_content:
                filterType = 0;
                loadNews();
                AppUtils.setMenuTitleColor(filterAllItem, getResources().getColor(R.color.main_primary), getString(R.string.submenu_filter_all_content));
                AppUtils.setMenuTitleColor(filterNewsItem, getResources().getColor(R.color.main_font_color), getString(R.string.submenu_filter_news));
                AppUtils.setMenuTitleColor(filterFlashItem, getResources().getColor(R.color.main_font_color), getString(R.string.submenu_filter_flash));
                AppUtils.setMenuTitleColor(filterVideoItem, getResources().getColor(R.color.main_font_color), getString(R.string.submenu_filter_video));
                AppUtils.setMenuTitleColor(filterLiveItem, getResources().getColor(R.color.main_font_color), getString(R.string.submenu_filter_live));
                sendFilterAnalytics(filterType);
                retVal = true;
                break;

            case R.id.action_filter_news:
                filterType = 2;
                loadNews();
                AppUtils.setMenuTitleColor(filterAllItem, getResources().getColor(R.color.main_font_color), getString(R.string.submenu_filter_all_content));
                AppUtils.setMenuTitleColor(filterNewsItem, getResources().getColor(R.color.main_primary), getString(R.string.submenu_filter_news));
                AppUtils.setMenuTitleColor(filterFlashItem, getResources().getColor(R.color.main_font_color), getString(R.string.submenu_filter_flash));
                AppUtils.setMenuTitleColor(filterVideoItem, getResources().getColor(R.color.main_font_color), getString(R.string.submenu_filter_video));
                AppUtils.setMenuTitleColor(filterLiveItem, getResources().getColor(R.color.main_font_color), getString(R.string.submenu_filter_live));
                sendFilterAnalytics(filterType);
                retVal = true;
                break;

            case R.id.action_filter_flash:
                filterType = 1;
                loadNews();
                AppUtils.setMenuTitleColor(filterAllItem, getResources().getColor(R.color.main_font_color), getString(R.string.submenu_filter_all_content));
                AppUtils.setMenuTitleColor(filterNewsItem, getResources().getColor(R.color.main_font_color), getString(R.string.submenu_filter_news));
                AppUtils.setMenuTitleColor(filterFlashItem, getResources().getColor(R.color.main_primary), getString(R.string.submenu_filter_flash));
                AppUtils.setMenuTitleColor(filterVideoItem, getResources().getColor(R.color.main_font_color), getString(R.string.submenu_filter_video));
                AppUtils.setMenuTitleColor(filterLiveItem, getResources().getColor(R.color.main_font_color), getString(R.string.submenu_filter_live));
                sendFilterAnalytics(filterType);
                retVal = true;
                break;

            case R.id.action_filter_videos:
                filterType = 4;
                loadNews();
                AppUtils.setMenuTitleColor(filterAllItem, getResources().getColor(R.color.main_font_color), getString(R.string.submenu_filter_all_content));
                AppUtils.setMenuTitleColor(filterNewsItem, getResources().getColor(R.color.main_font_color), getString(R.string.submenu_filter_news));
                AppUtils.setMenuTitleColor(filterFlashItem, getResources().getColor(R.color.main_font_color), getString(R.string.submenu_filter_flash));
                AppUtils.setMenuTitleColor(filterVideoItem, getResources().getColor(R.color.main_primary), getString(R.string.submenu_filter_video));
                AppUtils.setMenuTitleColor(filterLiveItem, getResources().getColor(R.color.main_font_color), getString(R.string.submenu_filter_live));
                sendFilterAnalytics(filterType);
                retVal = true;
                break;

            case R.id.action_filter_live:
                filterType = 3;
                loadNews();
                AppUtils.setMenuTitleColor(filterAllItem, getResources().getColor(R.color.main_font_color), getString(R.string.submenu_filter_all_content));
                AppUtils.setMenuTitleColor(filterNewsItem, getResources().getColor(R.color.main_font_color), getString(R.string.submenu_filter_news));
                AppUtils.setMenuTitleColor(filterFlashItem, getResources().getColor(R.color.main_font_color), getString(R.string.submenu_filter_flash));
                AppUtils.setMenuTitleColor(filterVideoItem, getResources().getColor(R.color.main_font_color), getString(R.string.submenu_filter_video));
                AppUtils.setMenuTitleColor(filterLiveItem, getResources().getColor(R.color.main_primary), getString(R.string.submenu_filter_live));
                sendFilterAnalytics(filterType);
                retVal = true;
                break;

            case R.id.action_search:
                ((MatchActionListener) getActivity()).openSearch();
                retVal = true;
                break;

            default:
                // Ids not handled here go to the base class.
                retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
    }

    /**
     * Acts only when adtech is enabled and is the current source; clearing adtechLoaded lets the
     * next loadAds call load() again.
     */
    private void stopAdtechBanner() {
		Log.d(logTag, "stop adtech banner");
		if (adtechEnabled && adState == 1 && adtechEnabled) {
			adtechLoaded = false;
			adtechBanner.stop();
		}
    }
    
	/**
	 * A placement id of zero or less is skipped. Cancelling the reload and removing the view, then
	 * clearing inMobiBannerLoaded, lets insertInMobiBanner schedule again later.
	 */
	private void stopInMobiBanner() {
		if (getActivity() != null) {
			Log.d(logTag, "stop inmobi banner");
			if (inMobiBannerEnabled) {
				bannerId = ((ValsaVik) getActivity().getApplication()).bannerHomePlacementId;
				if (bannerId > 0) {
					PlacementReloader.cancelReload(bannerId);
					MainActivity.removePlacementView(bannerId);
					inMobiBannerLoaded = false;
				}
			}
		}
	}
    
    /**
     * Does nothing while detached. With adtech enabled it claims adState 1 and loads the banner,
     * and otherwise the pool or placement banner path runs.
     */
    private void loadAds() {
    	if(getActivity() != null) {
	    	// On regarde si la pub adtech doit être activée
	        if (adtechEnabled) {
	            // ADTECH ACTIVATED
	            adState = 1;
	            if (adtechBanner != null) {
	                // The first load builds the configuration and attaches adtechCallback; later
	                // loads reuse it. Both branches set adtechLoaded, so repeated calls do not
	                // reload until a pause or a stop resets it.
	                if(adtechBanner.getAdConfiguration() == null){
	                    if (!adtechLoaded) {
		            		Log.d(logTag, "insertAdtechBanner with config");
	
		                    // The location mode is set on BaseConfiguration, which applies to the
		                    // SDK as a whole, before this banner's configuration is built.
		                    BaseConfiguration.setLocationReportingMode(LocationReportingMode.SDK);
	
		                    AdtechAdConfiguration conf = new AdtechAdConfiguration(getString(R.string.app_name));
		                    conf.setAlias(getString(R.string.adtech_tag_home));
		                    conf.setDomain("a.adtech.de");
		                    conf.setNetworkId(1640);
		                    conf.setSubnetworkId(1);
		                    conf.enableImageBannerResize(true);
		                    adtechBanner.setAdConfiguration(conf);
		                    adtechBanner.setViewCallback(adtechCallback);
	
		                    Log.d(logTag, "insertAdtechBanner load()");
	                        adtechBanner.load();
	                    }
	                    adtechLoaded = true;
	                } else {
	                    if (!adtechLoaded) {
		                    adtechBanner.load();
	                    }
	                    adtechLoaded = true;
	                }
	                
	            }
	        } else if (nativeEnabled || inMobiBannerEnabled) {
	        	// ADTECH DESACTIVATED, we can  load the inMobi native or banner
	        	loadInMobiNative();
	        }
    	}
    }

    /**
     * The pool path runs only when native ads are enabled; otherwise the placement banner is
     * inserted. fillPlacements is called on every pool branch after the outcome is handled.
     */
    protected void loadInMobiNative() {
        if(nativeEnabled)  {
        	Log.d(logTag, "loadInMobiNative");            
            NativeAdPool adPool = ((ValsaVik) getActivity().getApplication()).nativeHomePool;
            // The ad space is reported to the pool before it is checked for ads.
            adPool.reportAdSpace();
            if(adPool.hasAds()) {
            	adPool.release();
                nativeAd1 = adPool.takeAdA();
                nativeAd2 = adPool.takeAdB();
                // Both items must be present; if either is missing, onNativeNotLoaded discards
                // both and falls back.
                if(nativeAd1 != null && nativeAd2 != null) {
                	if(visible) {
	                	Log.d(logTag,"NATIVE LOADED YEAHHHHHHHH");
	            		// A banner already showing is hidden and stopped so that the pool items do
	            		// not appear next to it.
	            		if(bannerShown) {
	            			bannerContainer.setVisibility(View.GONE);
	            			stopInMobiBanner();
	            		}
	                	
	                    showAdsInList2(nativeAd1, nativePos1);
	                    showAdsInList2(nativeAd2, nativePos2);
	
	                	Log.d(logTag,"mNative1: "+AATKit.getNativeAdTitle(nativeAd1));
	                	Log.d(logTag,"mNative2: "+AATKit.getNativeAdTitle(nativeAd2));
                	}
                	// Set even while hidden: the items stay held, and the next loadNews inserts
                	// them.
                	adState = 3;
                }
                else {
                	adPool.release();
                	onNativeNotLoaded();
                }
            }
            else {
            	adPool.release();
            	onNativeNotLoaded();
            }
            adPool.fillPlacements();
        } else if (inMobiBannerEnabled) {
    		insertInMobiBanner();
        }
    }

    /**
     * Claims adState 4 even when the id is -1. The reload is scheduled only once until
     * stopInMobiBanner clears inMobiBannerLoaded.
     */
    private void insertInMobiBanner() {
    	if(getActivity() != null) {
	    	adState = 4;
	    	Log.d(logTag, "insertInMobiBanner");
	        bannerId = ((ValsaVik) getActivity().getApplication()).bannerHomePlacementId;
	        if(bannerId != -1) {
		        
	        	MainActivity.addPlacementView(bannerId, bannerContainer);
	        	
		        if (!inMobiBannerLoaded) {
		        	PlacementReloader.scheduleReload(bannerId);
		        	inMobiBannerLoaded = true;
		        }
	        }
    	}
    }
    
    /**
     * Drops both held items, so loadNews inserts nothing; the banner fallback runs only while
     * visible.
     */
    private void onNativeNotLoaded() {
        nativeAd1 = null;
        nativeAd2 = null;
        if(visible) {
        	Log.d(logTag,"NATIVE NOT LOADED BOOOOOOUH");
            if (inMobiBannerEnabled) {
                insertInMobiBanner();
        	}
		}
    }
    
    /**
     * Skips a null list, a null item, or a position not below the list size. An AD,
     * AD_ADMOB_CONTENT or AD_ADMOB_INSTALL slot is replaced unless it is the same object; any
     * other item is pushed down.
     */
    private void showAdsInList2(com.intentsoftware.addapptr.ad.d nativeAd, int position) {
        Log.d(logTag,"showAdsInList()");
        if(newsItems != null && nativeAd != null && newsItems.size() > position) {
            NewsItem newItem = AppUtils.toNativeAdItem(nativeAd);
            if(newItem != null) {
            	NewsItem newsItem = newsItems.get(position);
        	    if(newsItem.getNewsType().equals(TypeNews.AD) || 
        	    		newsItem.getNewsType().equals(TypeNews.AD_ADMOB_CONTENT) || 
        	            newsItem.getNewsType().equals(TypeNews.AD_ADMOB_INSTALL)) {
        	        if(newItem != newsItem) {
        	            newsItems.remove(position);
        	            newsItems.add(position,newItem);
        	        }
        	    }
        	    else  {
        	        // Inserting shifts later rows: in a list of 10 with NEWS at index 4, the new
        	        // item takes index 4 and the old one moves to 5, growing the list to 11. When
        	        // nativePos1 is lower, nativePos2 counts the first inserted item.
        	        newsItems.add(position,newItem);
        	    }
        	    Log.d(logTag, "showAdInList position:"+position);
        	    if(newsAdapter != null) {
	        	    newsAdapter.replaceItems(newsItems);
	        	    // The adapter keeps the ad object for whichever of its two ad positions
	        	    // matches this index.
	        	    if(position == newsAdapter.firstAdPosition) {
	        	        newsAdapter.firstNativeAd = nativeAd;
	        	    }
	        	    else if(position == newsAdapter.secondAdPosition) {
	        	        newsAdapter.secondNativeAd = nativeAd;
	        	    }
	        	    newsAdapter.notifyDataSetChanged();
        	    }
            }
        }
        
    }

    /**
     * The listener is registered on the application; only a matching placement while visible
     * counts, and the adtech view is hidden so that just one banner shows.
     */
    @Override
    public void onHaveAd(int placementId) {
    	if(visible && placementId == bannerId) {
    		Log.d(logTag, "inmobi banner success");
    		adState = 4;
    		bannerShown = true;
    		adtechBanner.setVisibility(View.GONE);
    	}
    }

    /**
     * Only clears bannerShown; the banner container is left as it was.
     */
    @Override
    public void onNoAd(int placementId) {
    	if(visible && placementId == bannerId) {
    		Log.d(logTag, "inmobi banner noAd");
    		bannerShown = false;
    	}
    }
    
    @Override
    public void handleBroadcast(Context context, Intent intent) {
    	String action = intent.getAction();
    	
        String message = intent.getStringExtra(EXTRA_MESSAGE);
        boolean success = intent.getBooleanExtra(EXTRA_SUCCESS, false);
    	
        // The loading flag and spinner are cleared after every GET_HOME_CONTENT broadcast,
        // whatever its outcome or screen type.
        if (GET_HOME_CONTENT.equals(action)) {
            if (success) {

                if(getActivity() != null) {

                    // The extra key is a string resource; a missing extra defaults to 0 and is
                    // treated as home content.
                    int screenType = intent.getIntExtra(getActivity().getResources().getString(R.string.screen_type), 0);

                    if (screenType == 0) { // Home content
                        Log.d(logTag, "GET HOME CONTENT");

                        // A zero extra keeps the current value. For example nb_pages_home = 3
                        // makes the next scroll fetch ask for page 4 and loadNews read 3 *
                        // itemsPerPage items.
                        int value = intent.getIntExtra("nb_pages_home", 0);
                        if (value != 0) {
                            this.currentPage = value;
                        }
                        
                        value = intent.getIntExtra("max_pages_home", 0);
                        if (value != 0) {
                            this.maxPages = value;
                        }

                        value = intent.getIntExtra("nb_items_home", 0);
                        if (value != 0) {
                            this.itemsPerPage = value;
                        }

                        loadNews();
                    }
                }
            }
            else {
                // On failure the list stays as it was, and a toast appears only when a message was
                // sent.
                if (message != null) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }

            loading = false;
            swipeRefresh.setRefreshing(false);
        }
        else if (ACTION_PAGER_CHANGED.equals(action)) {
        	
            int envType = intent.getIntExtra(EXTRA_ENVIRONMENT_TYPE, -1);
            if(envType == 0) { // position 0 (HOME)
            	Log.d(logTag, "---------- HOME ---------- ");
                // loadAds runs only when the fragment goes from hidden to visible, so repeated
                // selections do not reload ads.
                if(!visible) {
                	visible = true;
                	loadAds();
                }
                visible = true;

                // Selecting home resets the filter to all, but the menu highlight set by
                // onOptionsItemSelected is left as it was.
                filterType = 0;
                Log.d(logTag, "send analytics");
                // The trackers are created again if missing; the hit is sent only when both exist.
                if(tracker == null)
                    tracker = AppUtils.getAnalyticsTracker(getActivity());
                if(wysiStat == null)
                    wysiStat = new WysistatCounter(getActivity(), getString(R.string.wysistat_id));

                if(tracker != null && wysiStat != null) {
                    tracker.setScreenName("Home");
                    tracker.send(new HitBuilders.AppViewBuilder().build());

                    wysiStat.paraPage = "Home";
                    wysiStat.track();
                }
                loadNews();
            }
            else {
                // A missing environment extra gives -1 and lands here; the active banner is
                // stopped only when leaving a visible state.
                if(visible) {
                	if(adState == 1)
                		stopAdtechBanner();
                	if(adState == 4)
                		stopInMobiBanner();
                }

                visible = false;
            }
        }
        else if (GET_SINGLE_VIDEO.equals(action)) {
            // Single-item results reload the list only while visible.
            if (success) {
                if(visible)
                loadNews();
            }
        }
        else if (GET_SINGLE_ARTICLE.equals(action)) {
            if (success) {
                if(visible)
                loadNews();
            }
        }
        else {
            super.handleBroadcast(context, intent);
        }
    }

    /**
     * The label comes from the filter code and stays empty for codes other than 0 to 4; the event
     * uses category Home and action Filtre, on a tracker fetched afresh from AppUtils.
     */
    private void sendFilterAnalytics(final int filter){
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        String label = "";

        if (filter == 0){ // Tout l'actualité
            label = getActivity().getString(R.string.submenu_filter_all_content);
        }
        else if (filter == 1){ // Flash
            label = getActivity().getString(R.string.submenu_filter_flash);
        }
        else if (filter == 2){ // News
            label = getActivity().getString(R.string.submenu_filter_news);
        }
        else if (filter == 3){ // Live
            label = getActivity().getString(R.string.submenu_filter_live);
        }
        else if (filter == 4){ // Video
            label = getActivity().getString(R.string.submenu_filter_video);
        }
        Log.d(logTag, "send analytics click " + label);
        // send new data
        builder.setLabel(label);
        builder.setCategory("Home");
        builder.setAction("Filtre");

        AppUtils.getAnalyticsTracker(getActivity()).send(builder.build());
    }
}
