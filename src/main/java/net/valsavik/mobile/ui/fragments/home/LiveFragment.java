/*
 * Shows a day's football matches on one page of a pager. At the top is a horizontal strip of live
 * matches. Below it is a list grouped under "country - rubric" headers, filtered by a status tab,
 * by the calendar day (yesterday, today or tomorrow) and optionally by championship.
 * Swipe-refresh, date picks and page activation all call ApiCalls.fetchLiveContent. The result
 * comes back as an ACTION_GET_LIVES broadcast, and handleBroadcast then rebuilds the list and the
 * filter menu from stored data through refreshMatches and refreshFilterMenu. ACTION_PAGER_CHANGED
 * broadcasts switch pagerActive, which gates the banner ads and analytics. onPause and onResume
 * re-send an activation broadcast, so an active page reactivates after the user returns.
 */
package net.valsavik.mobile.ui.fragments.home;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adtech.mobilesdk.publisher.ErrorCause;
import com.adtech.mobilesdk.publisher.view.AdtechBannerView;
import com.adtech.mobilesdk.publisher.view.AdtechBannerViewCallback;
import com.example.wysistat.WysistatCounter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.api.ApiCalls;
import net.valsavik.mobile.adapters.ChampionshipResultAdapter2;
import net.valsavik.mobile.adapters.LiveTopAdapter;
import net.valsavik.mobile.adapters.items.ChampionshipResultItem;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.commons.PlacementReloader;
import net.valsavik.mobile.commons.RecyclerItemClickListener;
import net.valsavik.mobile.objects.AdvertisingValue;
import net.valsavik.mobile.objects.Championship;
import net.valsavik.mobile.objects.Match;
import net.valsavik.mobile.objects.enums.MatchStatus;
import net.valsavik.mobile.objects.enums.TypeAdvertising;
import net.valsavik.mobile.objects.menu.Menu2;
import net.valsavik.mobile.ui.MainActivity;
import net.valsavik.mobile.ui.base.BaseFragment;

/**
 * The fragment is its own listener for swipe-refresh, tab clicks, list-row clicks and strip taps.
 * Because it registers with the application through addBannerListener, placement results also
 * arrive here in onHaveAd and onNoAd.
 */
public final class LiveFragment extends BaseFragment implements
    SwipeRefreshLayout.OnRefreshListener, android.view.View.OnClickListener, 
    AdapterView.OnItemClickListener,
    RecyclerItemClickListener.OnItemClickListener,
    net.valsavik.mobile.ui.listeners.PageChangeListener {

  /**
   * This is the screen name sent when the page becomes active. It has the same text as the one the
   * "all" tab reports in onClick.
   */
  private static final String TODAY_SCREEN_NAME = "Live - Tous";  
  private android.support.v4.widget.SwipeRefreshLayout mSwipeRefreshLayout;
  
  private RecyclerView topMatchesList;
  private TextView upcomingTab;
  private TextView finishedTab;
  private TextView inProgressTab;
  private TextView allTab;
  private TextView topMatchLabel;
  private android.widget.ListView matchList;
  private LiveTopAdapter topMatchesAdapter;
  private ChampionshipResultAdapter2 matchAdapter;
  private Menu menu;
  private SubMenu filterMenu;
  private android.view.MenuItem calendarItem;
  private android.view.MenuItem yesterdayItem;
  private android.view.MenuItem todayItem;
  private android.view.MenuItem tomorrowItem;
  private ArrayList<Match> matches;
  private LinearLayout tabsContainer;
  private View headerView;
  private LayoutInflater layoutInflater;
  private ArrayList<Match> liveMatches;
  private ArrayList<Championship> championships;
  private ArrayList<ChampionshipResultItem> listItems;
  /**
   * Holds one of the localized today, yesterday or tomorrow strings. onRefresh and handleBroadcast
   * compare it with equals to pick the fetch date, and refreshMatches passes it to the Match
   * queries as the day key.
   */
  private String selectedDate;
  /**
   * Zero means no championship filter. Any other value is a championship id, which is also the
   * item id of that championship's entry in the filter submenu.
   */
  private long filterChampionshipId;
  /**
   * Selects the query in refreshMatches: 0 is all, 1 is in progress (LIVE), 2 is finished and 3 is
   * upcoming. This order differs from the order of the tab views in onClick.
   */
  private int tabIndex;
  public Tracker analyticsTracker;
  private WysistatCounter statsTracker;
  private android.view.View separator;
  /**
   * Set to true for yesterday and tomorrow. While it is true, refreshMatches hides the status tabs
   * and the separator.
   */
  private boolean dateFiltered;
  private AdtechBannerView adtechBanner;
  private LinearLayout bannerContainer;
  private boolean hasAdtechBanner;
  private boolean hasInMobiBanner;
  private int inMobiBannerId;
  /**
   * Set when the page leaves the screen while active or opens a match. onResume then re-sends a
   * type-2 pager broadcast to reactivate it.
   */
  private boolean pendingPagerEvent = false;
  /**
   * True only while this page is the visible pager page. Showing the ad banner, falling back to
   * the placement banner and reacting to placement callbacks all check it first.
   */
  private boolean pagerActive = false;
  /**
   * Ensures PlacementReloader.scheduleReload runs once per insert cycle. stopInMobiBanner clears
   * it.
   */
  private boolean inMobiLoaded = false;  
  /**
   * -1 until an ad result arrives. It becomes 1 once the Adtech banner is shown and 4 once the
   * placement ad is received. stopAdtechBanner only calls stop() when it is 1.
   */
  private int adtechStatus = -1;
  
  private String logTag = "FM-LIVE";
  
  /**
   * New instance.
   * @return the fragment
   */
  public static LiveFragment newInstance() {
    return new LiveFragment();
  }

  @Override
  public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    android.view.View view = inflater.inflate(R.layout.fragment_home_live, container, false);

    matchList = (android.widget.ListView) view.findViewById(R.id.listview);
    mSwipeRefreshLayout = (android.support.v4.widget.SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
    
    this.adtechBanner = (AdtechBannerView)view.findViewById(R.id.banner_adtech);
    this.bannerContainer = (LinearLayout)view.findViewById(R.id.banner_container);
    
    // Without this call the fragment never gets onCreateOptionsMenu, onPrepareOptionsMenu or
    // onOptionsItemSelected.
    this.setHasOptionsMenu(true);

    return view;
  }

  
  @SuppressLint("SetJavaScriptEnabled") @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    
    //couleur du loader
    mSwipeRefreshLayout.setColorSchemeColors(this.getResources().getColor(R.color.main_primary), this
        .getResources().getColor(R.color.main_primary_dark), this
        .getResources().getColor(R.color.main_primary_pressed));
    mSwipeRefreshLayout.setOnRefreshListener(this);
    this.layoutInflater = this.getActivity().getLayoutInflater();
    // The header is inflated without a parent because it is not attached here. refreshMatches adds
    // it later as a non-selectable ListView header, at most once.
    this.headerView = layoutInflater.inflate(R.layout.item_header_live, null);
    this.separator = this.headerView.findViewById(R.id.separator);
    this.topMatchesList = (RecyclerView) this.headerView.findViewById(R.id.list_top_matchs);
    this.tabsContainer = (LinearLayout) this.headerView.findViewById(R.id.tabs_container);
    this.topMatchLabel = (TextView) this.headerView.findViewById(R.id.top_match);
    
    allTab = (TextView)this.headerView.findViewById(R.id.all);
    finishedTab = (TextView)this.headerView.findViewById(R.id.finished);
    upcomingTab = (TextView)this.headerView.findViewById(R.id.upcoming);
    inProgressTab = (TextView)this.headerView.findViewById(R.id.in_progress);
    
    allTab.setOnClickListener(this);
    finishedTab.setOnClickListener(this);
    upcomingTab.setOnClickListener(this);
    inProgressTab.setOnClickListener(this);
    
    LinearLayoutManager mLayoutManager =  new LinearLayoutManager(this.getActivity(), LinearLayoutManager.HORIZONTAL, false);
    topMatchesList.setLayoutManager(mLayoutManager);
    // Taps on the strip are reported to onRecyclerItemClick with the adapter position, which
    // indexes liveMatches.
    topMatchesList.addOnItemTouchListener(new RecyclerItemClickListener(this.getActivity(), this));
    topMatchesList.setHasFixedSize(true);
    matchList.setOnItemClickListener(this);
    // Sets the starting state: the "all" tab, today, and no date filter. selectedDate has to be
    // set before refreshMatches runs, because every Match query uses it.
    tabIndex = 0;
    dateFiltered = false;
    this.listItems = new ArrayList<ChampionshipResultItem>();
    this.analyticsTracker = AppUtils.getAnalyticsTracker(this.getActivity());
    this.statsTracker = new WysistatCounter(this.getActivity(), this.getString(R.string.wysistat_id));
    matches = new ArrayList<Match>();
    selectedDate = this.getActivity().getString(R.string.today);
    
    net.valsavik.mobile.ValsaVik app = (net.valsavik.mobile.ValsaVik)getActivity().getApplication();
    // Registers for placement callbacks. onResume registers again and onStop unregisters, so the
    // registration follows the started state.
    app.addBannerListener(this);
    
    
    // Builds the first view from data already stored, without waiting for a fetch.
    this.refreshMatches();
    AdvertisingValue adtech = AdvertisingValue.getByType(this.getActivity(), TypeAdvertising.BANN_ADTECH);
    this.hasAdtechBanner = false;
    // A missing setting or a value of 0 disables the Adtech banner. Any other value enables it.
    // The placement banner flag below follows the same rule.
    if(adtech != null) this.hasAdtechBanner = adtech.value == 0 ? false : true;
    
    AdvertisingValue inmobi = AdvertisingValue.getByType(this.getActivity(), TypeAdvertising.BANN_INMOBI);
    this.hasInMobiBanner = false;
    if(inmobi != null) this.hasInMobiBanner = inmobi.value == 0 ? false : true;
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_home_live, menu);
    this.menu = menu;
    
    // Depends on the order in menu_home_live. Index 2 is the calendar item, whose submenu holds
    // yesterday, today and tomorrow at 0, 1 and 2. refreshFilterMenu uses index 1 as the
    // championship filter.
    this.calendarItem = this.menu.getItem(2);
    yesterdayItem = this.calendarItem.getSubMenu().getItem(0);
    todayItem = this.calendarItem.getSubMenu().getItem(1);
    tomorrowItem = this.calendarItem.getSubMenu().getItem(2);
    // Highlights "today" to match the default selectedDate.
    AppUtils.setMenuTitleColor(todayItem, this.getResources().getColor(R.color.main_primary), this.getString(R.string.today));
    
  }
  
  /**
   * Rebuilds the championship submenu from championships that have matches. The "all content"
   * entry comes first, followed by one entry per championship in list order. The current filter is
   * highlighted in the primary colour and every other entry uses the normal font colour. Nothing
   * happens until the options menu has been created.
   */
  private void refreshFilterMenu () {
    this.championships = Championship.listWithMatches(this.getActivity());
    if (menu != null) {
      MenuItem filterMenuParent = menu.getItem(1);
      if (null != filterMenuParent) {
        this.filterMenu = filterMenuParent.getSubMenu();
        if (null != this.filterMenu) {
          this.filterMenu.clear();
          // This entry is added with add(CharSequence), so its item id is Menu.NONE (0). When it
          // is chosen, onOptionsItemSelected handles it in the default branch, which sets
          // filterChampionshipId to 0.
          this.filterMenu.add(this.getResources().getString(R.string.submenu_filter_all_content));
          int k = 0;
          for(Championship camp : this.championships) {
            // The item id carries the championship id. That lets the default branch of
            // onOptionsItemSelected use it directly as the filter and to look up the name.
            this.filterMenu.add(R.id.filter_list, (int)camp.id, k, camp.name);
            k++;
          }
          this.filterMenu.setHeaderTitle(this.getActivity().getString(R.string.filter_by_championship));
          // Example: with filterChampionshipId at 0, entry 0 ("all content") is highlighted and
          // entries 1 to n are reset. With a filter of 12, only the entry whose item id is 12 is
          // highlighted, and the "all" entry with id 0 can never match.
          if (this.filterChampionshipId == 0) {
            AppUtils
                .setMenuTitleColor(
                    this.filterMenu.getItem(0),
                    this.getResources().getColor(R.color.main_primary),
                    this.filterMenu.getItem(0).getTitle()
                        .toString());
            if(this.filterMenu.size() > 1) for (int i = 1; i < this.filterMenu.size(); i++) {
              AppUtils.setMenuTitleColor(this.filterMenu.getItem(i), this.getResources()
                  .getColor(R.color.main_font_color), this.filterMenu.getItem(i)
                  .getTitle().toString());
            }
          } else {
            for (int i = 0; i < this.filterMenu.size(); i++) {
              if (this.filterMenu.getItem(i).getItemId() == this.filterChampionshipId) {
                // menu.getItem(1).getSubMenu() is the same submenu as filterMenu, so this
                // recolours the entry that was just compared.
                AppUtils.setMenuTitleColor(menu.getItem(1).getSubMenu().getItem(i), this
                    .getResources().getColor(R.color.main_primary),
                    this.filterMenu.getItem(i).getTitle().toString());
              } else {
                AppUtils.setMenuTitleColor(menu.getItem(1).getSubMenu().getItem(i), this
                    .getResources().getColor(R.color.main_font_color),
                    this.filterMenu.getItem(i).getTitle().toString());
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Runs each time the menu is about to show, so newly stored championships appear in the filter
   * list.
   */
  @Override public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    this.championships = Championship.listWithMatches(this.getActivity());
    this.refreshFilterMenu();
  }
  
  @Override public void onResume() {
    super.onResume();

    net.valsavik.mobile.ValsaVik app = (net.valsavik.mobile.ValsaVik)getActivity().getApplication();
    
    Log.d(logTag, "onResume()");
    
    // Re-sends the activation that onPause or a match click deferred. It uses the same action and
    // environment type 2 that handleBroadcast treats as this page becoming active, which restarts
    // banners, refetches and tracks.
    if(this.pendingPagerEvent) {
      Intent i = new Intent("net.valsavik.mobile.ACTION_PAGER_CHANGED");
      i.addCategory(getActivity().getPackageName());
      i.putExtra("net.valsavik.mobile.EXTRA_ENVIRONMENT_TYPE", 2);
      LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
      this.pendingPagerEvent = false;
    }
    app.addBannerListener(this);
  }
  
  @Override
  public void onPause() {
    // Only a page that was active records a pending reactivation and takes down its placement
    // banner. Clearing pagerActive means later ad results are not shown while the page is away.
    if(this.getActivity() != null) {
      if(this.pagerActive) {
        this.pendingPagerEvent = true;
        if(this.hasInMobiBanner) {
          this.stopInMobiBanner();
        }
      }
      this.pagerActive = false;
    }
    
    super.onPause();
  }
  
  /**
   * Both banners are stopped whether or not the page is active. stopAdtechBanner still only acts
   * when the Adtech banner was actually shown.
   */
  @Override public void onStop() {
    super.onStop();

    this.stopAdtechBanner();
    this.stopInMobiBanner();
    net.valsavik.mobile.ValsaVik app = (net.valsavik.mobile.ValsaVik)getActivity().getApplication();
    app.removeBannerListener(this);
  }
 
  /**
   * The fetch is asynchronous. The spinner started here is stopped in handleBroadcast when
   * ACTION_GET_LIVES arrives, whether it succeeded or failed. A null date means today.
   */
  @Override public void onRefresh() {
    // Fetch live content for the selected day
    if (this.selectedDate.equals(this.getString(R.string.today))) {
      ApiCalls.fetchLiveContent(this.getActivity(), null);
    } else if (this.selectedDate.equals(this.getString(R.string.yesterday))) {
      ApiCalls.fetchLiveContent(this.getActivity(), AppUtils.getYesterdayDate());
    } else if (this.selectedDate.equals(this.getString(R.string.tomorrow))) {
      ApiCalls.fetchLiveContent(this.getActivity(), AppUtils.getTomorrowDate());
    }
    // Start refreshing
    mSwipeRefreshLayout.setRefreshing(true);
  }
  
  /**
   * Rebuilds the top strip and the grouped list from stored data without any network call. The
   * existing top adapter is refilled from liveMatches, so its positions stay aligned with
   * onRecyclerItemClick.
   */
  private void refreshMatches() {
    // Reuses the strip's current adapter when there is one. On the first call the RecyclerView has
    // no adapter yet, so one is created below.
    this.topMatchesAdapter = (LiveTopAdapter) topMatchesList.getAdapter();
    
    Menu2 liveMenu = Menu2.findByCode(this.getActivity(), this.getString(R.string.menu_item_live));
    
    // The live matches are loaded through the menu entry found by the live menu code, using that
    // entry's id.
    this.liveMatches = AppUtils.getLiveMatches(this.getActivity(), (int) liveMenu.id);
    if (this.liveMatches.size() > 0) {
      this.topMatchLabel.setVisibility(android.view.View.VISIBLE);
      this.topMatchesList.setVisibility(android.view.View.VISIBLE);
      
      if (this.topMatchesAdapter != null) {
        this.topMatchesAdapter.matches.clear();
        this.topMatchesAdapter.matches.addAll(this.liveMatches);
        this.topMatchesAdapter.notifyDataSetChanged();
      } else {
        this.topMatchesAdapter = new LiveTopAdapter(this.getActivity(), this.liveMatches, this.getActivity()
           .getSupportFragmentManager());
        this.topMatchesList.setAdapter(this.topMatchesAdapter);
      }
      // The header view holds both the strip and the tabs. It is added when either one is visible,
      // and the header count check keeps it from being added twice. Once added it stays, even if
      // later both parts are hidden.
      if(this.matchList.getHeaderViewsCount() == 0) this.matchList.addHeaderView(this.headerView, null, false);
    }
    
    else {
      this.topMatchLabel.setVisibility(android.view.View.GONE);
      this.topMatchesList.setVisibility(android.view.View.GONE);
    }
    // A date filter hides the status tabs. The date handlers in onOptionsItemSelected reset
    // tabIndex to 0 at the same time, so the "all" query runs.
    if(this.dateFiltered) {
      this.tabsContainer.setVisibility(android.view.View.GONE);
      this.separator.setVisibility(android.view.View.GONE);
    } else {
      this.tabsContainer.setVisibility(android.view.View.VISIBLE);
      this.separator.setVisibility(android.view.View.VISIBLE);
      if(this.matchList.getHeaderViewsCount() == 0) this.matchList.addHeaderView(this.headerView, null, false);
    }
    
    // Picks one of eight queries from the championship filter and the tab. For example, filter 12
    // on tab 2 loads finished matches of championship 12 for selectedDate. An unknown tabIndex
    // keeps the previous matches.
    if (this.filterChampionshipId == 0) {
      switch (tabIndex) {
      case 0:
        this.matches = Match.getAll(this.getActivity(), this.selectedDate);
        break;
      case 1:
        this.matches = Match.getSortedMatch(this.getActivity(), MatchStatus.LIVE.ordinal(), this.selectedDate);
        break;
      case 2:
        this.matches = Match.getSortedMatch(this.getActivity(), MatchStatus.FINISHED.ordinal(), this.selectedDate);
        break;
      case 3:
        this.matches = Match.getSortedMatch(this.getActivity(), MatchStatus.UPCOMING.ordinal(), this.selectedDate);
        break;
      default:
        break;
      }
    } else {
      switch (tabIndex) {
      case 0:
        
        this.matches = Match.getAll(this.getActivity(), this.filterChampionshipId, this.selectedDate);
        break;
      case 1:
        this.matches = Match.getSortedMatch(this.getActivity(),
            MatchStatus.LIVE.ordinal(), this.filterChampionshipId, this.selectedDate);
        break;
      case 2:
        this.matches = Match.getSortedMatch(this.getActivity(),
            MatchStatus.FINISHED.ordinal(), this.filterChampionshipId, this.selectedDate);
        break;
      case 3:
        this.matches = Match.getSortedMatch(this.getActivity(),
            MatchStatus.UPCOMING.ordinal(), this.filterChampionshipId, this.selectedDate);
        break;
      default:
        break;
      }
    }
    
    this.listItems.clear();
    // First pass: collects the distinct group titles in the order they first appear. A match with
    // no country or no rubric gets the localized "unknown" title.
    ArrayList<ChampionshipResultItem> headerParts = new ArrayList<ChampionshipResultItem>();
    for (Match match : this.matches) {
      ChampionshipResultItem headerItem;
      
      if (match.getCountryName() != null && match.getRubricName() != null)
        headerItem = new ChampionshipResultItem(match.getCountryName() + " - " + match.getRubricName());
      else headerItem = new ChampionshipResultItem(this.getActivity().getString(R.string.unknown));   
      boolean found = false;
      // Titles are compared by value, so a second match from the same country and rubric adds no
      // new header.
      for (ChampionshipResultItem item : headerParts) {
        if (item.title.equals(headerItem.title)) { found = true; break; }
      }
      if (!found)
      headerParts.add(headerItem);
    }
    
    // Second pass: for each header, appends the header row and then, in query order, every match
    // belonging to it. Example: with matches A (France, Ligue 1), B (rubric null) and C (France,
    // Ligue 1), the result is the "France - Ligue 1" header, A, C, the unknown header, B.
    for (ChampionshipResultItem item : headerParts) {
      this.listItems.add(item);

      for (Match match : this.matches) {
        // Under the unknown header, only matches whose rubric name is null are listed.
        if (item.title.equals(this.getActivity().getString(R.string.unknown))) {
          if (match.getRubricName() == null) {
            String penalties = "";
            // Builds the extra score text. A penalty match with either penalty score nonzero
            // gives, for example, "4 tab 3". A match that went to extra time without penalties
            // gives "ap". Otherwise the text stays empty.
            if (match.getWithPenalty() == 1) {
              if (match.getPenaltyScore1() != 0 || match.getPenaltyScore2() != 0)
                penalties = match.getPenaltyScore1() + " tab " + match.getPenaltyScore2();
            } else if (match.getWithProlongation() == 1) {
              penalties = "ap";
            }
            String minuteText = "";
            // Only status 1 gets a minute label. For example, minute 90 with 3 extra gives "90 +
            // 3'" and minute 67 gives "67'". When the period equals the half-time string (ignoring
            // case), the half-time abbreviation is used instead.
            if (match.getStatus() == 1) {
              if (!match.getPeriod().equalsIgnoreCase(
                  this.getActivity().getString(R.string.middle_time))) {
                  minuteText = "" + match.getMinute();
                  if (match.getMinuteExtra() != 0) {
                    minuteText = minuteText + " + " + match.getMinuteExtra() + "'";
                  } else {
                    minuteText = minuteText + "'";
                  }
              } else
                minuteText = this.getActivity().getString(R.string.middle_time_abrv);
            }
            // Matches in the unknown group carry the literal rubric name "Inconnu" instead of
            // their own.
            this.listItems.add(new ChampionshipResultItem(match.getId(),
                match.getTeam1Name(), match.getTeam2Name(),
                match.getScore1(), match.getScore2(), "", "",
                match.getTeamImg1(), match.getTeamImg2(),
                match.getState(), match.getRubricColor(), "Inconnu", penalties, minuteText,
                match.getDate(), match.getPeriod()));
          }
        } else {
          // A match goes under a header whose title contains both its country name and its rubric
          // name.
          if (match.getCountryName() != null
              && match.getRubricName() != null
              && item.title.contains(match.getCountryName())
              && item.title.contains(match.getRubricName())) {
            String penalties = "";
            if (match.getWithPenalty() == 1) {
              if (match.getPenaltyScore1() != 0 || match.getPenaltyScore2() != 0)
                penalties = match.getPenaltyScore1() + " tab " + match.getPenaltyScore2();
            } else if (match.getWithProlongation() == 1) {
              penalties = "ap";
            }
            String minuteText = "";
            if (match.getStatus() == 1) {
              if (!match.getPeriod().equalsIgnoreCase(
                  this.getActivity().getString(R.string.middle_time))) {
                  minuteText = "" + match.getMinute();
                  if (match.getMinuteExtra() != 0) {
                    minuteText = minuteText + " + " + match.getMinuteExtra() + "'";
                  } else {
                    minuteText = minuteText + "'";
                  }
              } else
                minuteText = this.getActivity().getString(R.string.middle_time_abrv);
            }
            this.listItems.add(new ChampionshipResultItem(match.getId(),
                match.getTeam1Name(), match.getTeam2Name(),
                match.getScore1(), match.getScore2(), "", "",
                match.getTeamImg1(), match.getTeamImg2(),
                match.getState(), match.getRubricColor(),
                match.getRubricName(), penalties, minuteText,
                match.getDate(), match.getPeriod()));
          }
        }
      }
    }
    // A new adapter is built on every rebuild over the shared listItems, which was cleared and
    // refilled above.
    this.matchAdapter = new ChampionshipResultAdapter2(this.getActivity().getLayoutInflater(), listItems, 
        this.getActivity());
    this.matchList.setAdapter(matchAdapter);
  }
  
  /**
   * Consumes every item by returning true. The filter and calendar parents only open their
   * submenus. The date entries reset the championship filter and the tab, move the highlight and
   * start a fetch, and the list is rebuilt only when ACTION_GET_LIVES arrives.
   */
  @Override public boolean onOptionsItemSelected(android.view.MenuItem item) {
    Log.d(item.toString(), item.toString());
    switch(item.getItemId()) {
    case R.id.action_filter:
    case R.id.action_calendar: 
      break;
    case R.id.action_open_results:
      ((net.valsavik.mobile.ui.host.MatchActionListener)this.getActivity()).openResults(true);
      break;
    case R.id.action_calendar_yesterday:
      this.selectedDate = this.getString(R.string.yesterday);
      this.filterChampionshipId = 0;
      this.dateFiltered = true;
      this.tabIndex = 0;
      AppUtils.setMenuTitleColor(yesterdayItem, this.getResources().getColor(R.color.main_primary), this.getString(R.string.yesterday));
      AppUtils.setMenuTitleColor(todayItem, this.getResources().getColor(R.color.main_font_color), this.getString(R.string.today));
      AppUtils.setMenuTitleColor(tomorrowItem, this.getResources().getColor(R.color.main_font_color), this.getString(R.string.tomorrow));
      this.trackEvent(true, this.getString(R.string.yesterday));
      ApiCalls.fetchLiveContent(this.getActivity(), AppUtils.getYesterdayDate());
      break;
    case R.id.action_calendar_today:
      this.selectedDate = this.getString(R.string.today);
      this.trackEvent(true, this.getString(R.string.today));
      this.filterChampionshipId = 0;
      this.dateFiltered = false;
      this.tabIndex = 0;
      AppUtils.setMenuTitleColor(yesterdayItem, this.getResources().getColor(R.color.main_font_color), this.getString(R.string.yesterday));
      AppUtils.setMenuTitleColor(todayItem, this.getResources().getColor(R.color.main_primary), this.getString(R.string.today));
      AppUtils.setMenuTitleColor(tomorrowItem, this.getResources().getColor(R.color.main_font_color), this.getString(R.string.tomorrow));
      ApiCalls.fetchLiveContent(this.getActivity(), null);
      break;
    case R.id.action_calendar_tomorrow:
      this.selectedDate = this.getString(R.string.tomorrow);
      this.trackEvent(true, this.getString(R.string.tomorrow));
      this.dateFiltered = true;
      this.filterChampionshipId = 0;
      this.tabIndex = 0;
      AppUtils.setMenuTitleColor(yesterdayItem, this.getResources().getColor(R.color.main_font_color), this.getString(R.string.yesterday));
      AppUtils.setMenuTitleColor(todayItem, this.getResources().getColor(R.color.main_font_color), this.getString(R.string.today));
      AppUtils.setMenuTitleColor(tomorrowItem, this.getResources().getColor(R.color.main_primary), this.getString(R.string.tomorrow));
      ApiCalls.fetchLiveContent(this.getActivity(), AppUtils.getTomorrowDate());
      break;
    // This id is checked here, but refreshFilterMenu clears the submenu and re-adds "all content"
    // with id 0, which reaches the default branch.
    case R.id.action_filter_all_content:
      this.trackEvent(false, this.getString(R.string.submenu_filter_all_content));
      this.filterChampionshipId = 0;
      refreshFilterMenu();
      this.refreshMatches();
      break;
    // Championship entries land here, with the item id as the championship id. The list is rebuilt
    // immediately from stored data with no fetch. The name is tracked only when the championship
    // is found.
    default:
      this.filterChampionshipId = item.getItemId();
      Championship c = Championship.findById(this.getActivity(), item.getItemId());
      if(c != null) this.trackEvent(false, c.name);
      this.refreshMatches();
      refreshFilterMenu();
      break;
    }

    return true;
  }

  /**
   * position indexes liveMatches, the same list the strip adapter was filled from. Setting
   * pendingPagerEvent and clearing pagerActive here makes onResume reactivate the page after the
   * match screen closes.
   */
  @Override
  public void onRecyclerItemClick(int position) {
    ((net.valsavik.mobile.ui.host.MatchActionListener)this.getActivity()).openMatch(this.liveMatches.get(position).getId());
    this.pendingPagerEvent = true;
    this.pagerActive = false;
  }
  
  /**
   * id is passed on as the match id, so this relies on the list adapter returning match ids from
   * getItemId. pagerActive stays true here, and onPause then sets pendingPagerEvent as well.
   */
  @Override public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
    ((net.valsavik.mobile.ui.host.MatchActionListener)this.getActivity()).openMatch(id);
    this.pendingPagerEvent = true;
  }

  /**
   * Each tab highlights itself, resets the other three, reports its own screen name, and rebuilds
   * from stored data without fetching. Mapping: all is 0, in_progress is 1, finished is 2 and
   * upcoming is 3.
   */
  @Override
  public void onClick(android.view.View view) {
    switch(view.getId()) {
    case R.id.all:
      this.trackScreen("Live - Tous");
      allTab.setTextColor(this.getResources().getColor(R.color.fab_material_white));
      allTab.setBackgroundColor(this.getResources().getColor(R.color.main_primary));
      upcomingTab.setTextColor(this.getResources().getColor(R.color.main_font_color));
      upcomingTab.setBackgroundResource(0);
      finishedTab.setTextColor(this.getResources().getColor(R.color.main_font_color));
      finishedTab.setBackgroundResource(0);
      inProgressTab.setTextColor(this.getResources().getColor(R.color.main_font_color));
      inProgressTab.setBackgroundResource(0);
      tabIndex = 0;
      this.refreshMatches();
      break;
    case R.id.finished:
      
      this.trackScreen("Live - Terminés");
      allTab.setTextColor(this.getResources().getColor(R.color.main_font_color));
      allTab.setBackgroundResource(0);
      upcomingTab.setTextColor(this.getResources().getColor(R.color.main_font_color));
      upcomingTab.setBackgroundResource(0);
      finishedTab.setTextColor(this.getResources().getColor(R.color.fab_material_white));
      finishedTab.setBackgroundColor(this.getResources().getColor(R.color.main_primary));
      inProgressTab.setTextColor(this.getResources().getColor(R.color.main_font_color));
      inProgressTab.setBackgroundResource(0);
      tabIndex = 2;
      this.refreshMatches();
      break;
    case R.id.upcoming:
      this.trackScreen("Live - A venir");
      allTab.setTextColor(this.getResources().getColor(R.color.main_font_color));
      allTab.setBackgroundResource(0);
      upcomingTab.setTextColor(this.getResources().getColor(R.color.fab_material_white));
      upcomingTab.setBackgroundColor(this.getResources().getColor(R.color.main_primary));
      finishedTab.setTextColor(this.getResources().getColor(R.color.main_font_color));
      finishedTab.setBackgroundResource(0);
      inProgressTab.setTextColor(this.getResources().getColor(R.color.main_font_color));
      inProgressTab.setBackgroundResource(0);
      tabIndex = 3;
      this.refreshMatches();
      break;
    case R.id.in_progress:
      this.trackScreen("Live - En cours");
      allTab.setTextColor(this.getResources().getColor(R.color.main_font_color));
      allTab.setBackgroundResource(0);
      upcomingTab.setTextColor(this.getResources().getColor(R.color.main_font_color));
      upcomingTab.setBackgroundResource(0);
      finishedTab.setTextColor(this.getResources().getColor(R.color.main_font_color));
      finishedTab.setBackgroundResource(0);
      inProgressTab.setTextColor(this.getResources().getColor(R.color.fab_material_white));
      inProgressTab.setBackgroundColor(this.getResources().getColor(R.color.main_primary));
      tabIndex = 1;
      this.refreshMatches();
      break;
    default:
      break;
    }
    
  }
  
  /**
   * Handles Adtech banner results. The banner is shown only while the page is active. Failures and
   * default ads hide and stop it, then fall back to the placement banner.
   */
  private AdtechBannerViewCallback adtechCallback = new AdtechBannerViewCallback() {

    @Override
    public final void onAdSuccess() {
      super.onAdSuccess();
      Log.d(logTag, "onAdSuccess");
      this.showAdBanner();
    }

    @Override
    public final void onAdSuccessWithSignal(int... signals) {
      super.onAdSuccessWithSignal(signals);
      Log.d(logTag, "adtech onAdSuccessWithSignal");
      // A null or empty signal list counts as a plain success. Otherwise a single signal of 4
      // anywhere in the list sends it down the error path.
      if(signals != null && signals.length > 0) { 
        boolean inhouse = false;
        
        // signal 4 marks a default (fallback) ad
        for(int signal : signals) {
          if(signal == 4) {
            inhouse = true;
            break;
          }
        }
        
        if(inhouse) this.handleAdError(ErrorCause.DEFAULT_AD_RECEIVED);
        else this.showAdBanner();
      }
      
      else this.showAdBanner();
    }
    
    @Override
    public final void onAdFailure(ErrorCause error) {
      Log.d(logTag, "failed -" + error.toString());
      super.onAdFailure(error);
      this.handleAdError(error);
    }

    @Override
    public final void onAdFailureWithSignal(ErrorCause error, int... signals) {
      Log.d(logTag, "failed with sig -" + error.toString());
      super.onAdFailureWithSignal(error, signals);
      this.handleAdError(error);
    }
    
    // When the page is no longer active, the banner stays hidden and adtechStatus is not set to 1,
    // so stopAdtechBanner will later skip stop() for it.
    private void showAdBanner () {
      if(pagerActive) {
        adtechStatus = 1;
        adtechBanner.setVisibility(View.VISIBLE);
      }
    }
    
    // error may be null. Hiding happens before stopping, and stopAdtechBanner only acts if the
    // banner had been shown. The placement banner is inserted only when the page is active and
    // that banner is enabled.
    private void handleAdError (ErrorCause error) {
      if(error != null) {
        Log.d(logTag, error.toString());
      }
      
      adtechBanner.setVisibility(View.GONE);
      stopAdtechBanner();
      
      if(pagerActive && hasInMobiBanner) {
        insertInMobiBanner();
      }
    }
  };
  
  private void stopAdtechBanner() {
    Log.d(logTag, "stop adtech banner");
    
    // All three conditions must hold: the view exists, an ad was shown (status 1) and Adtech is
    // enabled. Status 4 or -1 skips stop().
    if(adtechBanner != null && adtechStatus == 1 && hasAdtechBanner) {
      adtechBanner.stop();
    }
  }
  
  private void stopInMobiBanner() {
    Log.d(logTag, "stop aatkit banner");
    if(hasInMobiBanner) {
      // The placement id is read from the application each time. A value of 0 or less means no
      // placement exists, and nothing is cancelled or removed.
      inMobiBannerId = ((net.valsavik.mobile.ValsaVik)getActivity().getApplication()).bannerLivePlacementId;
      if(inMobiBannerId > 0) {
        PlacementReloader.cancelReload(inMobiBannerId);
        MainActivity.removePlacementView(inMobiBannerId);
        // Clearing this lets the next insertInMobiBanner schedule reloads again.
        inMobiLoaded = false;
      }  
    }
  }
  
  /**
   * Attaches the application's placement view to bannerContainer on every call. Reloads are
   * scheduled only when none are running. Example: two activations with no stop in between add the
   * view twice but schedule only once.
   */
  private void insertInMobiBanner() {
    Log.d(logTag, "insertInMobiBanner");
    inMobiBannerId = ((net.valsavik.mobile.ValsaVik)getActivity().getApplication()).bannerLivePlacementId;
    
    if(inMobiBannerId > 0) {
      
      MainActivity.addPlacementView(inMobiBannerId, bannerContainer);
      if(!inMobiLoaded) {
        PlacementReloader.scheduleReload(inMobiBannerId);
        inMobiLoaded = true;
      }
    }
  }


  /**
   * Ignores inactive pages and other placements. Setting status 4 records a placement ad, and
   * since stopAdtechBanner only stops on status 1, the Adtech banner is no longer stopped after
   * this.
   */
  @Override
  public void onHaveAd(int placementId) {
    if(this.pagerActive) {
      if(placementId == inMobiBannerId) {
        Log.d(logTag, "inmobi banner loaded");
        adtechStatus = 4;
      }
    }
  }

  @Override
  public void onNoAd(int placementId) {
    if(this.pagerActive) {
      if(placementId == inMobiBannerId) {
        Log.d(logTag, "inmobi banner noAd");
      }
    }
  }
  
  /**
   * Handles three cases. Fetch results rebuild the list, pager changes start or stop this page,
   * and any other action goes to BaseFragment.
   */
  @Override public void handleBroadcast(Context context, Intent intent) {
    String action = intent.getAction();
    
    String message = intent.getStringExtra("net.valsavik.mobile.EXTRA_MESSAGE");
    boolean success = intent.getBooleanExtra("net.valsavik.mobile.EXTRA_SUCCESS", false);
    if ("net.valsavik.mobile.ACTION_GET_LIVES".equals(action)) {

      // On failure the list keeps its current content, and a toast appears only if a message was
      // sent.
      if (!success) {
        if (message != null) Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

      }

      else {
        // Any exception from the rebuild is printed instead of thrown, so the spinner below is
        // still stopped.
        try {
          Log.d(logTag, "UPDATE LIVE CONTENT");
          this.refreshMatches();
          this.refreshFilterMenu();
        }
        catch (Exception ex) { ex.printStackTrace(); }
      }

      mSwipeRefreshLayout.setRefreshing(false);
    } else if("net.valsavik.mobile.ACTION_PAGER_CHANGED".equals(action)) {
      int type = intent.getIntExtra("net.valsavik.mobile.EXTRA_ENVIRONMENT_TYPE", -1);
      
      // Type 2 means this page became visible. Any other type means another page did, and this
      // page then stops its banners.
      if(type == 2) {
        if(this.getActivity() != null) {
          Log.d(logTag, "---------- LIVE ----------");
          // Banners load only on the transition from inactive to active. A repeated type-2
          // broadcast skips this step but still refetches and tracks below.
          if(!pagerActive) {
            pagerActive = true;
            Log.d(logTag, "loadBanner()");
            if(this.getActivity() != null) {
              if(this.hasAdtechBanner) {
                if(this.adtechBanner != null) {
                  // A null configuration means the banner has not been configured yet. It is
                  // configured and given the callback once, then load() runs on each activation.
                  if(this.adtechBanner.getAdConfiguration() == null) {
                    Log.d(logTag, "insertAdtechBanner");
                    this.adtechBanner = AppUtils.configureAdtechBanner(getActivity(), this.adtechBanner, false);
                    this.adtechBanner.setViewCallback(this.adtechCallback);
                  }

                  this.adtechBanner.load();
                } 
              } else if(hasInMobiBanner) {
                this.insertInMobiBanner();
              }
            }
          }
          
          pagerActive = true;
          // selectedDate is null until onActivityCreated runs, and that case fetches today.
          if(this.selectedDate == null) ApiCalls.fetchLiveContent(this.getActivity(), null);
          else if (this.selectedDate.equals(this.getString(R.string.today))) {
            ApiCalls.fetchLiveContent(this.getActivity(), null);
          } else if (this.selectedDate.equals(this.getString(R.string.yesterday))) {
            ApiCalls.fetchLiveContent(this.getActivity(), AppUtils.getYesterdayDate());
          } else if (this.selectedDate.equals(this.getString(R.string.tomorrow))) {
            ApiCalls.fetchLiveContent(this.getActivity(), AppUtils.getTomorrowDate());
          }
          
          Log.d(logTag, "send analytics");
          // The trackers are created lazily in case this broadcast arrives before
          // onActivityCreated has set them. The screen is reported only when both exist.
          if(this.analyticsTracker == null) this.analyticsTracker = AppUtils.getAnalyticsTracker(this.getActivity());
          if(this.statsTracker == null) this.statsTracker = new WysistatCounter(this.getActivity(), this.getString(R.string.wysistat_id));
          
          if(this.analyticsTracker != null && this.statsTracker != null) {
            this.analyticsTracker.setScreenName(TODAY_SCREEN_NAME);
            this.analyticsTracker.send(new HitBuilders.AppViewBuilder().build());
            this.statsTracker.paraPage = TODAY_SCREEN_NAME;
            this.statsTracker.track();
          }
        }
      }
      
      else {          
        // Banners are stopped only if this page was active, so broadcasts about other pages do
        // nothing here while it is away.
        if(pagerActive) {
          if(hasAdtechBanner) this.stopAdtechBanner();
          if(hasInMobiBanner) this.stopInMobiBanner();
        }
        
        pagerActive = false;
      }
    } else {
      super.handleBroadcast(context, intent);
    }
  }
  
  /**
   * Reports a screen view to the analytics tracker, creating it if needed. It also builds a fresh
   * counter on each call instead of reusing statsTracker.
   */
  private void trackScreen(String screenName) {
    if(this.analyticsTracker == null) this.analyticsTracker = AppUtils.getAnalyticsTracker(this.getActivity());
    this.analyticsTracker.setScreenName(screenName);
    this.analyticsTracker.send(new HitBuilders.AppViewBuilder().build());
    
    WysistatCounter tracker = new WysistatCounter(this.getActivity(), this.getString(R.string.wysistat_id));
    tracker.paraPage = screenName;
    tracker.track();
    Log.d(logTag, "analytics " +   screenName);
  }
  
  /**
   * Sends one analytics event with category "Live". The action is "Filtre date" or "Filtre
   * championnat", chosen by filterByDate, and the filter text is both the label and a "Live"
   * parameter. Nothing goes to the counter.
   */
  private void trackEvent(boolean filterByDate, String filter) {
    if(this.analyticsTracker == null) this.analyticsTracker = AppUtils.getAnalyticsTracker(this.getActivity());
    HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
    builder.set("Live", filter);
    builder.setCategory("Live");
    if(filterByDate) builder.setAction("Filtre date");
    else builder.setAction("Filtre championnat");
    builder.setLabel(filter);
    this.analyticsTracker.send(builder.build());
    Log.d(logTag, "analytics " + filter);
  }
}
