/*
 * Shows a paged, filterable news feed for the user's followed teams and players, with banner and
 * native ads placed around it. Content requests go out through ApiCalls, and their results come
 * back as a GET_HOME_CONTENT broadcast. Its handler stores the paging values and calls loadNews,
 * which reads items through AppUtils and hands them to the adapter. The tab counts as shown only
 * after an ACTION_PAGER_CHANGED broadcast with environment type 1, which sets visible, starts ads,
 * updates the consultation history and requests content; any other type hides the tab and stops
 * its banners. Scrolling, pull-to-refresh, loadNews and the broadcast handler share
 * loadingInProgress, which keeps new requests from starting while one is pending. Ads are tried in
 * order: the Adtech banner, then two native ads from a pool, then the InMobi banner.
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
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import net.valsavik.mobile.commons.RecyclerItemClickListener.OnItemClickListener;
import net.valsavik.mobile.objects.AdvertisingValue;
import net.valsavik.mobile.objects.History;
import net.valsavik.mobile.objects.PushSetting;
import net.valsavik.mobile.objects.Team;
import net.valsavik.mobile.objects.Video;
import net.valsavik.mobile.objects.enums.TypeAdvertising;
import net.valsavik.mobile.objects.enums.TypeHistory;
import net.valsavik.mobile.objects.enums.TypeNews;
import net.valsavik.mobile.ui.MainActivity;
import net.valsavik.mobile.ui.TipsActivity;
import net.valsavik.mobile.ui.listeners.PageChangeListener;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.dialogs.ContainerDialogFragment;
import net.valsavik.mobile.ui.dialogs.WebViewDialogFragment;
import net.valsavik.mobile.ui.host.MatchActionListener;

/**
 * Fragment définissant l'écran des onglets de "Tout Mon FM".
 *
 * @see BaseFragment
 * @see SwipeRefreshLayout
 * @see RecyclerView.OnScrollListener
 * @see OnItemClickListener
 * @see PageChangeListener
 */
public final class MyFmFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener,
		OnItemClickListener,
		PageChangeListener{

	// Pager
	private SwipeRefreshLayout swipeRefresh;
	// Adapter
	private RecyclerView recyclerView;
	/**
	 * Created once by the first loadNews that has items; later loads only call replaceItems on it.
	 */
	private NewsAdapter2 newsAdapter;
	// Data
	private ArrayList<NewsItem> newsItems; /**<Liste des actualités. */
	/**<Liste des équipes suivies. */
	private ArrayList<PushSetting> followedClubs;
	/**<Listes des équipes non suivies et joueurs suivis. */
	private ArrayList<PushSetting> unfollowedClubs;
    /**
     * Used by the scroll listener to compare the last visible position with the item count.
     */
    private LinearLayoutManager layoutManager;
	/**
	 * Read from preferences in onActivityCreated with defaults 30, 1 and 1, then overwritten by
	 * GET_HOME_CONTENT extras. loadNews asks for currentPage * itemsPerPage items, so 2 pages of
	 * 30 ask for 60.
	 */
	private int itemsPerPage, currentPage, maxPages;
	/**
	 * 0 means all content; any other value is the id of a submenu entry, which
	 * onPrepareOptionsMenu takes from a followed team's itemId. Paging by scroll only runs while
	 * this is 0.
	 */
	public int teamFilterId = 0;
    /**
     * Rebuilt in place by reloadClubs, teams first and then players, and passed to every content
     * request.
     */
    private ArrayList<PushSetting> allItems = new ArrayList<PushSetting>();
	private boolean firstTime = false;	/**<Premier lancement de l'écran? */
	/**
	 * Set before each request and cleared by the GET_HOME_CONTENT handler, by onPause, or at the
	 * end of a loadNews call that started no request.
	 */
	private boolean loadingInProgress = false;
    /**
     * Both positions go to the adapter constructor and to showAdInList as list indexes.
     */
    private int nativePosFirst = -1, nativePosSecond = -1;
	/**
	 * Set by onPause while the tab is visible and by every item click; onResume consumes it.
	 */
	private boolean returnFromDetail = false;   /**<Récupèrent d'un détail. */
	// Ads
	private int adState = 0;   /**<Etat de publicité (0 aucune, 1 Adtech, 3 native InMobi, 4 bannière InMobi). */
	/**
	 * Filled from the application's pool by loadNativeAds and cleared by onNativeAdsFailed. While
	 * they are non-null, every loadNews puts them back into the list at the two native positions.
	 */
	private com.intentsoftware.addapptr.ad.d nativeAdFirst, nativeAdSecond;
	// InMobi Banner
	private LinearLayout bannerContainer;
	/**
	 * Configured only the first time loadAds finds it without a configuration; every later loadAds
	 * call just reloads it.
	 */
	private AdtechBannerView adtechBanner;
	private boolean nativeInmobiEnabled,  /**<Native InMobi activé? */
		bannerInmobiEnabled,   /**<Bannière InMobi activé? */
			bannerAdtechEnabled;    /**<Bannière Adtech activé? */
    // Flags
	private boolean adtechAdLoaded = false;
	/**
	 * Becomes true on an ACTION_PAGER_CHANGED broadcast of type 1. It becomes false on a broadcast
	 * of any other type, in onPause, and after any list click. Ad callbacks, the tutorial and the
	 * tips only act while it is set.
	 */
	private boolean visible = false;
    /**
     * Stops insertInmobiBanner from scheduling the reload twice for one placement;
     * stopInmobiBanner clears it.
     */
    private boolean inmobiBannerInserted = false; /**<Bannière InMobi insérée. */

	/**
	 * Copied from the application's bannerMyFmPlacementId whenever the banner is inserted or
	 * stopped. onHaveAd and onNoAd compare incoming placement ids against it.
	 */
	private int inmobiBannerId; /**<Identifiant de la bannière InMobi. */

	// Analytics tracking
	private Tracker tracker;
	// Wysistat counter
	private WysistatCounter wysistatTracker;

	/**<Historique de consultation de Tout Mon FM. */
	private History consultHistory;

	/**<Action du menu contextuel. */
	private Menu menu;
	
	// Views
	private TextView emptyText;
    String logTag = "FM-MYFM";

	/**
	 * Méthode statique de création de l'instance du fragment.
	 *
	 * @return Instance du fragment.
	 */
	public static MyFmFragment newInstance() {
		// The bundle is empty; nothing in this class reads the arguments back.
		final Bundle args = new Bundle();
		final MyFmFragment fragment = new MyFmFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Only looks up views. Listeners, paging values and ad flags are set in onActivityCreated,
	 * which relies on these fields already being assigned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		final View rootView = inflater
				.inflate(R.layout.fragment_home_news, container, false);

		// Prepare pager
		swipeRefresh = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_refresh);
		recyclerView = (RecyclerView) rootView
				.findViewById(R.id.list_news);
		bannerContainer = (LinearLayout) rootView
				.findViewById(R.id.banner_container);
		adtechBanner = (AdtechBannerView) rootView.findViewById(R.id.banner_adtech);
		emptyText = (TextView) rootView
				.findViewById(R.id.nothing_to_display);

		// Signal que le activity peut modifier le menu
		setHasOptionsMenu(true);
		
		return rootView;
	}

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Pull-to-refresh calls onRefresh on this fragment.
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorSchemeColors(
				getResources().getColor(R.color.main_primary),
				getResources().getColor(R.color.main_primary_dark),
				getResources().getColor(R.color.main_primary_pressed));

        layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
		recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(
				getActivity(), this));
        recyclerView.setHasFixedSize(true);

		// Defaults apply until a GET_HOME_CONTENT broadcast has stored other values.
		itemsPerPage = FmPreferences.getInt(getActivity(), "nb_items_myfm",
				30);
		currentPage = FmPreferences.getInt(getActivity(), "nb_pages_myfm", 1);
		maxPages = FmPreferences.getInt(getActivity(), "max_pages_myfm", 1);

		((ValsaVik) getActivity().getApplication()).addBannerListener(this);

		// Analytics
		tracker = AppUtils.getAnalyticsTracker(getActivity());
		wysistatTracker = new WysistatCounter(getActivity(),
				getString(R.string.wysistat_id));

        // Decides whether to request the next page once scrolling stops. For example, with 60
        // items and position 58 the last one visible, 58 + 2 >= 60, so page currentPage + 1 is
        // requested. A list shorter than one page also qualifies.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 0 is RecyclerView.SCROLL_STATE_IDLE, so nothing happens while a drag or fling is
                // still running.
                if(newState != 0
                        || loadingInProgress
                        || layoutManager==null
                        || newsItems==null)
                    return;

                if(newsItems.size()<itemsPerPage ||(layoutManager.findLastVisibleItemPosition()+2
                        >= layoutManager.getItemCount()))
                {
                    // Refreshes the team and player lists so the emptiness checks and the list
                    // sent with the request match current settings.
                    reloadClubs();
                    // With currentPage 2 and maxPages 3, page 3 is requested; at 3 of 3 nothing is
                    // sent. currentPage is not advanced here; it only changes when the response
                    // carries nb_pages_myfm.
                    if((!followedClubs.isEmpty() ||
                            !unfollowedClubs.isEmpty())
                            && currentPage < maxPages
                            && !loadingInProgress
                            && teamFilterId ==0) {

                        loadingInProgress = true;
                        Log.d(logTag+"- myfm content", (currentPage+1)+" is called");
                        ApiCalls.fetchMyFmContentPage(getActivity(),
                                currentPage + 1, allItems);
                    }
                }
            }
        });

		// Ads
		AdvertisingValue advertising = AdvertisingValue.getByType(
				getActivity(), TypeAdvertising.BANN_ADTECH);
		// Each ad flag is false when no stored value exists; any non-zero value turns it on.
		bannerAdtechEnabled = false;
		if (advertising != null) {
			bannerAdtechEnabled = advertising.value != 0;
		}

		advertising = AdvertisingValue.getByType(getActivity(),
				TypeAdvertising.NATIVE_INMOBI);
		nativeInmobiEnabled = false;
		if (advertising != null) {
			nativeInmobiEnabled = advertising.value != 0;
		}

		advertising = AdvertisingValue.getByType(getActivity(),
				TypeAdvertising.BANN_INMOBI);
		bannerInmobiEnabled = false;
		if (advertising != null) {
			bannerInmobiEnabled = advertising.value != 0;
		}

		// The stored positions count from 1, and the list index counts from 0. A value of 5 gives
		// index 4. Until this runs, or with no stored value, a field stays -1.
		advertising = AdvertisingValue.getByType(getActivity(),
				TypeAdvertising.NATIVE_POS_1);
		if (advertising != null) {
			nativePosFirst = advertising.value - 1;
		}
		advertising = AdvertisingValue.getByType(getActivity(),
				TypeAdvertising.NATIVE_POS_2);
		if (advertising != null) {
			nativePosSecond = advertising.value - 1;
		}
		
	}
	
	/**
	 * Rebuilds the filter submenu on every prepare: first the all-content entry, then one entry
	 * per followed team, whose item id is the team's itemId and whose order is its index. It
	 * expects the filter item at index 1 of menu_home_myfm.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		followedClubs = PushSetting.getTeams(getActivity());
		MenuItem cMenuFilter = menu.getItem(1);
		if (cMenuFilter != null) {
			SubMenu cSubMenu = cMenuFilter.getSubMenu();
			if (cSubMenu != null) {
				// Clearing first keeps repeated prepares from adding the same entries again.
				if (cSubMenu.size() > 0) {
					cSubMenu.clear();
				}
				
				// Added without an id, so it gets Menu.NONE, which is 0. Selecting it reaches the
				// default branch of onOptionsItemSelected and sets teamFilterId to 0.
				cSubMenu.add(getResources().getString(R.string.submenu_filter_all_content));
				
				for (int clubIndex = 0; clubIndex < followedClubs.size(); clubIndex++) {
					cSubMenu.add(R.id.filter_list, (int) followedClubs
							.get(clubIndex).itemId,
							clubIndex, followedClubs.get(clubIndex).name);
				}
			}
			
			updateFilterColors();
		}
	}
	
	/**
	 * The menu is kept so updateFilterColors can reach the filter submenu later.
	 */
	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
	    super.onCreateOptionsMenu(menu, inflater);
	    inflater.inflate(R.menu.menu_home_myfm, menu);
	    this.menu = menu;
	}
	
	/**
	 * Met à jour les couleurs du filtre.
	 */
	private void updateFilterColors() {
		// Draws the active entry in the primary color and every other entry in the normal font
		// color. With teamFilterId 0, the active entry is index 0, the all-content item.
		if (menu != null && menu.size() > 0) {
			MenuItem menuItem = menu.getItem(1);
			SubMenu cSubMenu = menuItem.getSubMenu();
			if (cSubMenu != null) {
				cSubMenu.setHeaderTitle(getActivity().getString(R.string.filter_by_team));
				if (teamFilterId == 0) {
					AppUtils.setMenuTitleColor(cSubMenu.getItem(0),
							getResources().getColor(R.color.main_primary), cSubMenu
							.getItem(0).getTitle()
							.toString());
					if (cSubMenu.size() > 1) {
						for (int clubIndex = 1; clubIndex < cSubMenu
								.size(); clubIndex++) {
							AppUtils.setMenuTitleColor(cSubMenu.getItem(clubIndex),
									getResources().getColor(R.color.main_font_color),
									cSubMenu.getItem(clubIndex).getTitle()
									.toString());
						}
					}
				} else {
					// Entries are matched by item id. The all-content entry has id 0, so it never
					// matches a non-zero filter and is drawn plain.
					for (int clubIndex = 0; clubIndex < cSubMenu.size(); clubIndex++) {
						if (cSubMenu.getItem(clubIndex).getItemId() == teamFilterId) {
							AppUtils.setMenuTitleColor(cSubMenu.getItem(clubIndex),
									getResources().getColor(R.color.main_primary), cSubMenu
									.getItem(clubIndex)
									.getTitle().toString());
						} else {
							AppUtils.setMenuTitleColor(cSubMenu.getItem(clubIndex),
									getResources().getColor(R.color.main_font_color),
									cSubMenu.getItem(clubIndex).getTitle()
									.toString());
						}
					}
				}
			}
		}

	}

	/**
	 * On return from a detail screen, this rebuilds the menu, reloads the team and player lists,
	 * and drops a filter whose team is gone. It then re-announces this tab with environment type
	 * 1, so handleBroadcast marks it visible and requests content again. The banner listener is
	 * registered again because onStop removes it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		if (returnFromDetail) {
			// Return from detail
			getActivity().invalidateOptionsMenu();
			reloadClubs();
			// For example, if the user filtered on team 12 and then unfollowed it, getTeamById
			// returns null and the feed falls back to all content.
			if(teamFilterId!=0){
				if(PushSetting.getTeamById(getActivity(),teamFilterId)==null)
					teamFilterId=0;
			}

            Intent broadcastIntent=new Intent("net.valsavik.mobile.ACTION_PAGER_CHANGED");
            broadcastIntent.addCategory(getActivity().getPackageName());
            broadcastIntent.putExtra("net.valsavik.mobile.EXTRA_ENVIRONMENT_TYPE", 1);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadcastIntent);
			
			returnFromDetail = false;
		}
		
		((ValsaVik) getActivity().getApplication()).addBannerListener(this);
	}

	/**
	 * Acts only while the tab is visible. Clearing loadingInProgress lets the type 1 broadcast
	 * sent from onResume start a fresh request even if an earlier one never answered.
	 */
	@Override
	public void onPause() {
		if (getActivity() != null) {
			if (visible) {
				returnFromDetail = true;
				if (bannerInmobiEnabled
						&& adState == 4) {
					// Remove banner
					stopInmobiBanner();
				}
				visible = false;
                loadingInProgress = false;
			}
		}
		
		super.onPause();
	}
	
	/**
	 * Both banners are stopped and the listener removed each time the fragment stops; onResume and
	 * onActivityCreated register the listener again.
	 */
	@Override
	public void onStop() {
		super.onStop();
		stopAdtechBanner();
		stopInmobiBanner();
		((ValsaVik) getActivity().getApplication()).removeBannerListener(this);
	}

    /**
     * If a request is already pending, this returns at once and the spinner keeps turning until
     * the broadcast handler stops it. A request is sent only when at least one team is followed,
     * so with players alone only the ads reload and the spinner is hidden immediately.
     */
    @Override
	public void onRefresh() {
		if (loadingInProgress)
			return;
        reloadClubs();
        if (allItems.size() > 0) {
            if (followedClubs.size() > 0) {
                loadingInProgress = true;
                ApiCalls.fetchMyFmContent(getActivity(), allItems);
             }

			loadAds();
		}
		if (!loadingInProgress)
			swipeRefresh.setRefreshing(false);
    }
    /**
     * Teams come from PushSetting.getTeams and players from getPlayers; allItems always lists the
     * teams before the players.
     */
    private void reloadClubs(){
        followedClubs = PushSetting.getTeams(getActivity());
        unfollowedClubs = PushSetting.getPlayers(getActivity());
        allItems.clear();
        allItems.addAll(followedClubs);
        allItems.addAll(unfollowedClubs);
    }

	/**
	 * Charge les actualités dans la base de données, les affiche dans la liste et met en place la
	 * publicité.
	 */
	private void loadNews(final boolean fromBroadcast) {
		// Stays true unless this call starts a request itself; in that case loadingInProgress
		// stays set until the broadcast handler clears it.
		Boolean disable=true;
		//notify that the content was added
		try {
			// The next global layout sends a local "tree_observer_complete" broadcast. Any exception
			// here is printed and ignored.
			final View decorView = getActivity()
					.getWindow()
					.getDecorView();
			decorView.getViewTreeObserver()
					.addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									decorView.getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
									Intent broadcastIntent = new Intent(
											"tree_observer_complete");
									LocalBroadcastManager.getInstance(decorView.getContext())
                                            .sendBroadcast(broadcastIntent);
								}
							});
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
		if(fromBroadcast){
			// When called from the broadcast handler, this blocks the calling thread for 500 ms
			// before the items are read.
			try{Thread.sleep(500);}catch(InterruptedException e){e.printStackTrace();}
		}

		reloadClubs();
        if (allItems.size()>0) {
			if(teamFilterId  == 0) {
				// For example, on page 2 with 30 items per page, up to 60 items are asked for.
				newsItems	= AppUtils.getMyFmItems(getActivity(),
						currentPage * itemsPerPage);
				if (newsItems.size() > 0){
					// Items exist but fewer than one page, such as 12 of 30, so the current page
					// is requested again. This is skipped for broadcast calls and while another
					// request is pending.
					if(!fromBroadcast && newsItems.size()<itemsPerPage && currentPage>0 && !loadingInProgress) {
						Log.d(logTag, "!fromBroadcast && pas assez d'items mais items > 0");
						loadingInProgress = true;

						ApiCalls.fetchMyFmContentPage(getActivity(), currentPage, allItems);
						disable = false;
					}
					// A response that filled less than what was asked marks the last page. For
					// example, on page 3 with 30 per page, 75 items are fewer than 90, so maxPages
					// becomes 3 and is stored, which stops scroll paging.
					if(fromBroadcast && newsItems.size()< (currentPage*itemsPerPage)){
						maxPages=currentPage;
						FmPreferences.putInt(getActivity(), "max_pages_myfm", maxPages);
					}
					// Hide no result
					emptyText.setVisibility(View.GONE);
					recyclerView.setVisibility(View.VISIBLE);
				} else {
					// An empty list triggers a request only outside broadcast calls. Otherwise an
					// empty answer would start another request, whose answer would land here
					// again.
					if(!fromBroadcast && !loadingInProgress) {
						Log.d(logTag, "!fromBroadcast && items = 0");
						loadingInProgress = true;
						ApiCalls.fetchMyFmContentPage(getActivity(), currentPage, allItems);
						disable = false;
					}

					// Show no result
					emptyText.setVisibility(View.VISIBLE);
					recyclerView.setVisibility(View.GONE);
				}
			} else {
				// Filtered mode reads only that team's items; it never sends a request and never
				// pages.
				newsItems	= AppUtils.getTeamNewsWithCount(
						getActivity(), teamFilterId, 0);
				if (newsItems.size() == 0) {
					// Show no result
					emptyText.setVisibility(View.VISIBLE);
					emptyText.setText(getString(R.string.no_news_for_team));
					recyclerView.setVisibility(View.GONE);
				} else {
					// Hide no result
					emptyText.setVisibility(View.GONE);
					recyclerView.setVisibility(View.VISIBLE);
				}
			}
        	Log.d(logTag, "loadNewsFromDatabase");
        	Log.d(logTag, "nb news: "+newsItems.size());
			
			updateFilterColors();

			// The adapter receives the native positions only at creation; after that only its
			// items change.
			if (newsItems != null)
            {
                if (newsAdapter != null)
                {
                    newsAdapter.replaceItems(newsItems);
                }
                else
				{
					newsAdapter = new NewsAdapter2(getActivity(),
                        newsItems,getActivity().getSupportFragmentManager(), nativePosFirst, nativePosSecond);
                	recyclerView.setAdapter(newsAdapter);
                }
            }

			// Cached native ads are placed back at their positions on every reload. showAdInList
			// replaces an ad entry already at that index instead of adding a second one.
			if (nativeAdFirst != null)
				showAdInList(nativeAdFirst, nativePosFirst);

			if (nativeAdSecond != null)
				showAdInList(nativeAdSecond, nativePosSecond);
		} else {
			// Show no result
			emptyText.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.GONE);
		}
		if(disable)
			loadingInProgress = false;
	}

    /**
     * Dispatches on the item's type ordinal. News, flash and top items open an article; matches
     * and videos open through the activity; URL items open a web dialog. Ad items only mark the
     * return. visible is cleared after any click, so ad callbacks are ignored until the tab is
     * announced again.
     */
    @Override
	public void onRecyclerItemClick(int position) {
		int newsType = newsItems.get(position).getNewsType().ordinal();
		if (TypeNews.NEWS.ordinal() == newsType
				|| TypeNews.FLASH.ordinal() == newsType
				|| TypeNews.TOP.ordinal() == newsType) {
			returnFromDetail = true;
			if (getActivity() instanceof MatchActionListener) {
				MatchActionListener actionListener= (MatchActionListener) getActivity();
				// The filter and the number of loaded items go with the article id; with 2 pages
				// of 30 that count is 60.
				actionListener.openArticle(newsItems.get(position).getId(), 1, teamFilterId, itemsPerPage * currentPage);
			}
		} else if (TypeNews.MATCH.ordinal() == newsType) {
			returnFromDetail = true;
			MatchActionListener actionListener = (MatchActionListener) getActivity();
			actionListener.openMatch(newsItems.get(position).getId());
		} else if (TypeNews.AD.ordinal() == newsType) {
			returnFromDetail = true;
		} else if (TypeNews.VIDEO.ordinal() == newsType) {
			returnFromDetail = true;
			MatchActionListener actionListener = (MatchActionListener) getActivity();
			actionListener.openVideo(((Video) newsItems.get(position)).getIdVideo());
		} else if (TypeNews.URL.ordinal() == newsType) {
			returnFromDetail = true;
			// The address opened is the item's getImageThumbUrl value.
			WebViewDialogFragment.newInstance(newsItems.get(position).getImageThumbUrl())
					.show(getFragmentManager(),
							"external_link");
		}
		visible = false;
	}

	/**
	 * Team entries have ids taken from itemId, so they fall into the default branch along with the
	 * all-content entry, whose id is 0. action_filter returns true without doing anything else,
	 * because it only opens the submenu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(item.toString(), item.toString());
		Log.d(item.getItemId()+"", item.getItemId()+"");

		switch (item.getItemId()) {
			case R.id.action_list_clubs:
				// The club list dialog opens only when at least one team was followed at the last
				// reload.
				if (followedClubs.size() > 0) {
					final ContainerDialogFragment fragment = ContainerDialogFragment
							.newInstance();
					fragment.show(getActivity()
							.getSupportFragmentManager(), null);
				}
				return true;
			case R.id.action_filter_all_content:
				teamFilterId = 0;
				loadNews(false);
				trackFilter(teamFilterId);
				return true;
			case R.id.action_config_myfm:
				((MatchActionListener) getActivity()).openMyFmSettings();
				return true;
			case R.id.action_filter:
				return true;
			default:
				teamFilterId = item.getItemId();
				
				Log.d("mfilter", ""+teamFilterId);
				
				loadNews(false);
				
				trackFilter(teamFilterId);

				updateFilterColors();

				// Unlike the other cases, this returns the superclass result instead of true.
				return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Arrête la bannière InMobi.
	 */
	private void stopInmobiBanner() {
        Log.d(logTag, "stop inmobi banner");
        // The placement id is read fresh from the application. Only positive ids are handled: the
        // reload is cancelled, the view removed, and the inserted flag cleared so a later insert
        // can schedule again.
        if (bannerInmobiEnabled) {
			inmobiBannerId = ((ValsaVik) getActivity().getApplication()).bannerMyFmPlacementId;
			if (inmobiBannerId > 0) {
				PlacementReloader.cancelReload(inmobiBannerId);

				MainActivity.removePlacementView(inmobiBannerId);
				inmobiBannerInserted = false;
			}
		}
    }

	/**
	 * The banner is stopped only when Adtech is enabled and is the chosen ad, meaning adState is
	 * 1; otherwise the view is left alone.
	 */
	private void stopAdtechBanner(){
        Log.d(logTag, "stop adtech banner");
		if(bannerAdtechEnabled) {
			if (adState == 1 && bannerAdtechEnabled)
                adtechBanner.stop();
		}
	}

	/**
	 * Insère la bannière InMobi.
	 */
	private void insertInmobiBanner() {
		// The placement view is attached to bannerContainer on every call, but the periodic reload
		// is scheduled only once until stopInmobiBanner clears the flag.
		if (getActivity() != null) {
            Log.d(logTag, "insertInMobiBanner");

            inmobiBannerId = ((ValsaVik) getActivity().getApplication()).bannerMyFmPlacementId;
            if (inmobiBannerId > 0) {
                // Add the banner for display.
                MainActivity.addPlacementView(inmobiBannerId,
                        bannerContainer);
                // Reload ads regularly.
                if (!inmobiBannerInserted) {
                    PlacementReloader.scheduleReload(inmobiBannerId);
                    inmobiBannerInserted = true;
                }
            }
		}
    }

	/**
	 * With native ads enabled, this reports the ad space, takes two ads from the application's
	 * pool if it has any, and falls back to the InMobi banner on failure. The pool is refilled at
	 * the end of every path. With natives disabled, it goes straight to the InMobi banner when
	 * that is enabled.
	 */
	protected final void loadNativeAds(){
		if (nativeInmobiEnabled) {
            Log.d(logTag, "loadInMobiNative");
			NativeAdPool adPool = ((ValsaVik) getActivity()
					.getApplication()).nativeMyFmPool;
			adPool.reportAdSpace();

			if (adPool.hasAds()) {
				adPool.release();
				nativeAdFirst = adPool.takeAdA();
				nativeAdSecond = adPool.takeAdB();

				// Both ads are required; getting only one counts as a failure, and
				// onNativeAdsFailed clears both fields.
				if (nativeAdFirst != null && nativeAdSecond != null) {
					// ad has arrived
					if (visible) {
						Log.d(logTag, "NATIVE LOADED YEAHHHHHHHH");

						// If a banner has already reported loading, its container is hidden and
						// the InMobi banner stopped, so the native ads replace it.
						if (adtechAdLoaded) {
							bannerContainer.setVisibility(View.GONE);
							stopInmobiBanner();
						}

						showAdInList(nativeAdFirst, nativePosFirst);
						showAdInList(nativeAdSecond, nativePosSecond);

						Log.d(logTag, "mNative1: "
								+ AATKit.getNativeAdTitle(nativeAdFirst));
						Log.d(logTag, "mNative2: "
								+ AATKit.getNativeAdTitle(nativeAdSecond));
					}
					// adState becomes 3 even when the tab is hidden. The ads stay cached, and the
					// next loadNews places them in the list.
					adState = 3;
				} else {
					adPool.release();
					onNativeAdsFailed();
				}
			} else {
				adPool.release();
				onNativeAdsFailed();
			}
			adPool.fillPlacements();
		} else if (bannerInmobiEnabled) {
			insertInmobiBanner();
		}
	}

	/**
	 * Clearing both fields stops loadNews from putting stale ads back. The banner fallback runs
	 * only while the tab is visible.
	 */
	private void onNativeAdsFailed(){
		nativeAdFirst = null;
		nativeAdSecond = null;
		// no ad has arrived
		if (visible) {
			// show bannerInmobi
			Log.d(logTag, "NATIVE NOT LOADED BOOOOOOUH");
			if (bannerInmobiEnabled) {
				insertInmobiBanner();
			}
		}
	}

    /**
     * Adtech is tried on its own when enabled. The native and InMobi paths are then reached only
     * through handleAdFailure, which runs loadNativeAds while the tab is visible.
     */
    private void loadAds() {
		Log.d(logTag, "loadAd() called");
        if (getActivity() == null)
            return;

		if (bannerAdtechEnabled) {
			if(adtechBanner!=null){
				if(adtechBanner.getAdConfiguration()==null) {
					// Adtech only : set the sdk to choose the best location
					BaseConfiguration.setLocationReportingMode(LocationReportingMode.SDK);
					Log.d(logTag, "insertAdtechBanner");
					// adState is set to 1 while the banner is configured, before any result
					// arrives.
					adState = 1;
					AdtechAdConfiguration banner = new AdtechAdConfiguration(getString(R.string
							.app_name));
					banner.setAlias(getString(R.string.adtech_tag_other));
					banner.setDomain("a.adtech.de");
					banner.setNetworkId(1640);
					banner.setSubnetworkId(1);
					banner.enableImageBannerResize(true);

					adtechBanner.setAdConfiguration(banner);
					// The callback is attached together with the configuration, so only once per
					// view.
					adtechBanner.setViewCallback(adtechCallback);
				}
                adtechBanner.load();
            }
		} else if (nativeInmobiEnabled || bannerInmobiEnabled) {
			loadNativeAds();
		}
	}

	/**
	 * Show ad in list
	 *
	 * @param nativeAd nativeAd
	 * @param position position
	 */
	private void showAdInList(com.intentsoftware.addapptr.ad.d nativeAd,
                              int position) {
    	// Requires a list, an ad, and a position below the list size; position 4 with 3 items does
    	// nothing. An ad-type entry already at the position is replaced; any other entry is pushed
    	// down by the insert. The adapter then receives the new list and the ad for that index.
    	Log.d(logTag, "showAdsInList()");
		if (newsItems != null && nativeAd != null
				&& newsItems.size() > position) {
			NewsItem newsItem = AppUtils.toNativeAdItem(nativeAd);

			// Remove or insert the native AD
			if (newsItem != null) {
				NewsItem currentNews = newsItems.get(position);
				if (currentNews.getNewsType().equals(TypeNews.AD)
						|| currentNews.getNewsType().equals(
						TypeNews.AD_ADMOB_CONTENT)
						|| currentNews.getNewsType().equals(
						TypeNews.AD_ADMOB_INSTALL)) {
					// The check compares references: the item built from the ad replaces the
					// current entry only when it is a different object.
					if(newsItem!=currentNews) {
						newsItems.remove(position);
						newsItems.add(position, newsItem);
					}
				} else {
					newsItems.add(position, newsItem);
				}
				Log.d(logTag, "showAdInList position:"+position);
				if (newsAdapter != null) {
					newsAdapter.replaceItems(newsItems);
					newsAdapter.setNativeAd(position, nativeAd);
				}

			}	}	}

	/**
	 * Handles only this screen's placement while the tab is visible. It sets adState to 4, hides
	 * the Adtech view, and sets adtechAdLoaded, which makes a later loadNativeAds hide the banner
	 * container.
	 */
	@Override
	public void onHaveAd(int placementId) {
		if (visible && placementId == inmobiBannerId) {
			Log.d(logTag, "inmobi banner ad load");
			adState = 4;
			adtechAdLoaded = true;
			adtechBanner.setVisibility(View.GONE);
		}
	}

	/**
	 * A missing ad for this placement only clears adtechAdLoaded; the banner container is left as
	 * it is.
	 */
	@Override
	public void onNoAd(int placementId) {
		if (visible && placementId == inmobiBannerId) {
			Log.d(logTag, "inmobi banner noAd");
			adtechAdLoaded = false;
		}
	}

	/**
	 * Handles content results and tab changes; any other action goes to the base class.
	 */
	@Override
	public void handleBroadcast(Context context, Intent intent) {
		final String action = intent.getAction();
		final String message = intent
				.getStringExtra("net.valsavik.mobile.EXTRA_MESSAGE");
		final boolean success = intent
				.getBooleanExtra("net.valsavik.mobile.EXTRA_SUCCESS", false);

		if ("net.valsavik.mobile.GET_HOME_CONTENT".equals(action)) {
			if (success) {
				final int screenType = intent.getIntExtra(
						context.getResources().getString(R.string.screen_type),
						0);
                // The extra key comes from a string resource, and 1 is this screen. Each paging
                // value is stored only when its extra is non-zero, so missing extras keep the
                // earlier values.
                if (screenType == 1) {

                    int nbPages = intent.getIntExtra("nb_pages_myfm", 0);
                    if (nbPages != 0) {
                        // For example, nb_pages_myfm 2 becomes currentPage 2, both in memory and
                        // in preferences.
                        FmPreferences.putInt(context, "nb_pages_myfm",
                                nbPages);
                        currentPage = nbPages;
                    }
                    nbPages = intent.getIntExtra("max_pages_myfm", 0);
                    if (nbPages != 0) {
                        FmPreferences.putInt(context, "max_pages_myfm", nbPages);
                        maxPages = nbPages;
                    }
                    int nbItems = intent.getIntExtra("nb_items_myfm", 0);
                    if (nbItems != 0) {
                        FmPreferences.putInt(context, "nb_items_myfm", nbItems);
                        itemsPerPage = nbItems;
                    }
                    Log.d(logTag, "onReceiveBroadcast()");

                    // On the first visit, openMyFmTutorial(false) is called instead of loading news.
                    // The flag is cleared only when the activity is a MatchActionListener.
                    if (visible) {
                        firstTime = FmPreferences.getBoolean(getActivity(),
                                "first_time_my_fm", true);
                            if (firstTime) {
                                Log.d(logTag, "first time");
                                if (getActivity() instanceof MatchActionListener) {
                                    firstTime = false;
                                    FmPreferences.putBoolean(getActivity(),
                                            "first_time_my_fm", false);
                                    ((MatchActionListener) getActivity()).openMyFmTutorial(false);
                                }
                            }
                        else {
							loadNews(true);

                            // Add tips
                            ArrayList<PushSetting> clubs = PushSetting.getTeams(getActivity());
                            // The tips depend on how many times the tab has been shown. At 3 views
                            // with no followed team, the suggestion is recorded and the My FM tip
                            // opens. At 4 views without that record, or 7 with it, the push tip
                            // opens when teams are followed but none has pushLive or pushNews set.
                            if (consultHistory != null) {
                                if (consultHistory.times == 3) {
                                    if (clubs.size() == 0) {
                                        new History(1L, System.currentTimeMillis(),
                                                1, TypeHistory.USER_HAD_MYFM_SUGGESTION)
                                                .insert(getActivity());
                                        Intent intentTips = new Intent(getActivity(), TipsActivity.class);
                                        intentTips.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        intentTips.putExtra("net.valsavik.mobile.EXTRA_TIPS_TYPE", getResources().getString(R.string.tips_use_my_fm));
                                        startActivity(intentTips);
                                    }
                                } else {
                                    History history = History.find(getActivity(), 1L,
                                            TypeHistory.USER_HAD_MYFM_SUGGESTION);
                                    if ((consultHistory.times == 4 && history == null)
                                            || (consultHistory.times == 7 && history != null)) {
                                        if (clubs.size() > 0) {
                                            boolean disabled = true;
                                            ArrayList<PushSetting> myClubs = PushSetting
                                                    .getTeams(getActivity());
                                            if (myClubs.size() != 0) {
                                                for (PushSetting club : myClubs) {
                                                    if (club.pushLive || club.pushNews) {
                                                        disabled = false;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (disabled) {
                                                Intent intentTips = new Intent(
                                                        getActivity(), TipsActivity.class);
                                                intentTips.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                intentTips.putExtra(
                                                        "net.valsavik.mobile.EXTRA_TIPS_TYPE",
                                                        getResources().getString(R.string.tips_use_push));
                                                startActivity(intentTips);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
			} else {
				// On failure, the message is shown as a toast if the broadcast carried one.
				if (message != null)
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
			
			// These run for every GET_HOME_CONTENT broadcast, including those for other screen
			// types, so any such response ends this screen's loading state and spinner.
			loadingInProgress = false;
			swipeRefresh.setRefreshing(false);
		} else if ("net.valsavik.mobile.ACTION_PAGER_CHANGED".equals(action)) {
			
			// A missing extra reads as -1, which counts as another tab.
			final int environmentType = intent.getIntExtra(
					"net.valsavik.mobile.EXTRA_ENVIRONMENT_TYPE", -1);

			if (environmentType == 1) {
				Log.d(logTag, "---------- MYFM ----------");
				// Ads load only when the tab goes from hidden to visible, not on repeated
				// announcements.
				if (!visible) {
					visible = true;
					loadAds();
				}

				visible = true;
                reloadClubs();
				// Get history
				consultHistory = History.find(getActivity(), 1L,
						TypeHistory.LAST_TIME_CONSULTED_MYFM);
				if (consultHistory == null) {
					consultHistory = new History(1L,
							System.currentTimeMillis(), 1,
							TypeHistory.LAST_TIME_CONSULTED_MYFM);
					consultHistory.insert(getActivity());
				} else {
					// The count stops growing past 11: at 10 it becomes 11, and after that only
					// the timestamp changes. The tip checks at 3, 4 and 7 fall inside this range.
					if (consultHistory.times <= 10) {
						consultHistory.times++;
					}
					consultHistory.timestamp = System.currentTimeMillis();
					consultHistory.update(getActivity());
				}
				Log.d(logTag, "send analytics");
				// Analytics
				if (tracker == null) {
					tracker = AppUtils
							.getAnalyticsTracker(getActivity());
				}
				if (wysistatTracker == null) {
					wysistatTracker = new WysistatCounter(
							getActivity(),
							getString(R.string.wysistat_id));
				}
				if (tracker != null && wysistatTracker != null) {
					tracker.setScreenName("Tout Mon FM");
					tracker.send(new HitBuilders.AppViewBuilder().build());
					wysistatTracker.paraPage = "Tout Mon FM";
					wysistatTracker.track();
				}
				// Requests the full content for all followed items; the answer comes back as
				// GET_HOME_CONTENT.
				if(!loadingInProgress) {
					ApiCalls.fetchMyFmContent(getActivity(),
							allItems);
					loadingInProgress = true;
				}
			} else {
				// Banners are stopped only if the tab was visible before this change.
				if (visible) {
					if (bannerAdtechEnabled) {
						stopAdtechBanner();
					}
					if (bannerInmobiEnabled) {
						stopInmobiBanner();
					}
				}
				// If the current environment is not this one, set visible to false
				visible = false;
			}
		} else {
			super.handleBroadcast(context, intent);
		}
	}
	
	/**
	 * Tracker pour les statistiques.
	 * 
	 * @param id
	 *            Indice de l'équipe FM (0=Tous les clubs).
	 */
	private void trackFilter(final int id) {
		// The event label is the all-content text for 0, otherwise the name of the team with that
		// id; category and action are fixed.
		final HitBuilders.EventBuilder mEventBuilder = new HitBuilders.EventBuilder();
		if (id == 0) {
			mEventBuilder.setLabel(
					getActivity().getString(
							R.string.submenu_filter_all_content));
		} else {
			mEventBuilder.setLabel(Team.findById(getActivity(), id).name);
		}
		mEventBuilder.setCategory("Tout Mon FM");
		mEventBuilder.setAction("Filtre");

		AppUtils.getAnalyticsTracker(getActivity()).send(
				mEventBuilder.build());
	}

    /**
     * Adtech ad request listener
     */
    private AdtechBannerViewCallback adtechCallback = new AdtechBannerViewCallback() {
		/**
		 * Concerne succès, soit par onAdSuccess soit par onAdSuccessWithSignal
		 */
		private void handleAdSuccess(){
			// A success after the tab was left does nothing, so the view stays as it was.
			if (visible) {
				Log.d(logTag, "adtech onAdSuccess");
				adState = 1;
				adtechAdLoaded = true;
				adtechBanner.setVisibility(View.VISIBLE);

			}
		}

		/**
		 * Concerne échec, soit par onAdFailure soit par onAdFailureWithSignal
		 * @param cause cause from callback
		 */
		private void handleAdFailure(ErrorCause cause){
			// Hides and stops the banner whether or not the tab is visible, then tries the native
			// chain only while visible.
			if (cause!=null)
				Log.d(logTag, cause.toString());
			adtechAdLoaded = false;
			adtechBanner.setVisibility(View.GONE);
			// Stopping takes effect only while adState is still 1, the value loadAds set.
			stopAdtechBanner();
			if (visible) {
				loadNativeAds();
			}
		}
        @Override
        public final void onAdSuccess() {
            super.onAdSuccess();
            handleAdSuccess();
        }

		@Override
		public final void onAdSuccessWithSignal(int... signals) {
			super.onAdSuccessWithSignal(signals);
            Log.d(logTag, "adtech onAdSuccessWithSignal");
			// Signal 4 is handled as a failure
			boolean contains = false;
			// Null or empty signals count as success. For example, signals 2 and 4 are handled as
			// a failure with DEFAULT_AD_RECEIVED, while 2 alone is a success.
			if(signals!=null && signals.length>0) {
				for (int i : signals) {
					if (i == 4) {
						contains = true;
						break;
					}
				}
				if(contains){
					// has to do same as an onAdFailure
					handleAdFailure(ErrorCause.DEFAULT_AD_RECEIVED);
				} else {
					// has to do same as an onAdSuccess
					handleAdSuccess();
				}
			} else {
				// has to do same as an onAdSuccess
				handleAdSuccess();
			}
		}


        @Override
        public final void onAdFailure(final ErrorCause cause) {
            Log.d(logTag, "adtech onAdFailure ");
            super.onAdFailure(cause);
			handleAdFailure(cause);
        }

		// Both failure callbacks end in the same handler, whatever signals came with them.
		@Override
		public final void onAdFailureWithSignal(ErrorCause cause, int... signals) {
            Log.d(logTag, "adtech onAdFailureWithSignal ");
			super.onAdFailureWithSignal(cause, signals);
			handleAdFailure(cause);
		}

    };
}
