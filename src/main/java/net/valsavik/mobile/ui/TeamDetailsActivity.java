/*
 * Shows one team's detail screen. It reads the team id from the launching intent, loads the stored
 * team and builds a five-tab pager whose fragments call back through the ChildrenStore methods for
 * news ids, results and the championship id, and to open articles, matches or players. An optional
 * network refresh is consumed in handleNotificationIntent, which replaces those fields and reloads
 * the team. Lifecycle methods run one of two banner sources chosen from stored advertising values,
 * and open and close an app-index view action between onStart and onStop. The menu toggles a
 * stored follow setting, and a layout broadcast drives a visit counter that can launch a tip
 * screen.
 */
package net.valsavik.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adtech.mobilesdk.publisher.ErrorCause;
import com.adtech.mobilesdk.publisher.view.AdtechBannerView;
import com.adtech.mobilesdk.publisher.view.AdtechBannerViewCallback;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.intentsoftware.addapptr.AATKit;
import com.example.wysistat.WysistatCounter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.valsavik.mobile.ValsaVik;
import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.TabsPagerAdapter;
import net.valsavik.mobile.adapters.items.Option;
import net.valsavik.mobile.api.ApiCalls;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.commons.PlacementReloader;
import net.valsavik.mobile.objects.AdvertisingValue;
import net.valsavik.mobile.objects.History;
import net.valsavik.mobile.objects.PushSetting;
import net.valsavik.mobile.objects.Team;
import net.valsavik.mobile.objects.enums.TypeAdvertising;
import net.valsavik.mobile.objects.enums.TypeHistory;
import net.valsavik.mobile.objects.enums.TypePush;
import net.valsavik.mobile.ui.base.BaseActivity;
import net.valsavik.mobile.ui.dialogs.WebViewDialogFragment;
import net.valsavik.mobile.ui.host.ChildrenStore;
import net.valsavik.mobile.ui.customs.SlidingTabLayout;

/**
 * Displays the details of a team.
 */
public class TeamDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, ChildrenStore {

    /**
     * Fields below the views are filled in onCreate on every creation, including recreation
     * from saved state.
     */
    private Team team;
    /**
     * Stays null until a successful GET_SINGLE_TEAM broadcast assigns it. openArticle falls back
     * to this field when it gets no id list.
     */
    private ArrayList<Long> newsIds;
    /**
     * Keyed by long ids, with a list of ids per key. It is replaced as a whole by the broadcast's
     * serialized extra, and getResults hands out the current instance itself.
     */
    private HashMap<Long, ArrayList<Long>> results;
    private long championshipId;
    /**
     * Limits the tree_observer_complete handling to one pass per activity instance, because the
     * global-layout listener fires on every layout pass.
     */
    private boolean historyRecorded = false;
    /**
     * True when a PushSetting row exists for the team. It is recomputed in onCreate and again on
     * every onCreateOptionsMenu.
     */
    private boolean followed;

    // views
    private NetworkImageView logoView;
    private TextView websiteView;

    private ViewPager pager;
    private TabsPagerAdapter pagerAdapter;
    private SlidingTabLayout tabLayout;
    private AdtechBannerView adBanner;
    /**
     * Set in onCreate from stored advertising values. A missing row or a value of zero leaves the
     * banner off. When this flag is set, onResume uses the Adtech banner first.
     */
    private boolean adtechEnabled;
    /**
     * Enables the placement banner. It is used in onResume only when the Adtech flag is off, or as
     * the fallback when the Adtech callback hides its banner.
     */
    private boolean inMobiEnabled;
    private RelativeLayout bannerContainer;
    private Toolbar toolbar;

    /**
     * Connected in onStart. It is disconnected in onStop only inside the team check, after the
     * matching index action is ended.
     */
    private GoogleApiClient apiClient;

    // banner InMobi
    private int placementId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_details);
        // initializing UI
        pager = (ViewPager) findViewById(R.id.pager_team_details);
        bannerContainer = (RelativeLayout) findViewById(R.id.banner_container);
        tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_team_details);
        toolbar = (Toolbar) findViewById(R.id.toolbar_action_bar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text_color));
        logoView = (NetworkImageView) findViewById(R.id.team_logo);
        websiteView = (TextView) findViewById(R.id.team_website);

        adBanner = (AdtechBannerView) findViewById(R.id.banner_adtech);
        // The client carries only the App Indexing API, which onStart and onStop use to start and
        // end the view action.
        apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // tracking
        trackScreen("Page club");
        // All setup below runs on every creation, including recreation from saved state.
        {
            // retrieving the item ID
            long teamId = getIntent().getLongExtra("net.valsavik.mobile.EXTRA_TEAM_ID", 0);
            // checking if we should fetch data on network
            boolean fetch = getIntent().getBooleanExtra("getContent", true);
            // Zero until a successful GET_SINGLE_TEAM broadcast supplies the real championship,
            // and getChampionshipId reports it as is.
            championshipId = 0;
            // A fresh empty map, so fragments that ask for results before any refresh arrives get
            // an empty map.
            results = new HashMap<>();
            // verifying the item ID
            if (teamId > 0) {
                // retrieving the team object
                team = Team.findById(this, teamId);
                // checking if we should fetch the team
                if (fetch) {
                    // The "getContent" extra lets a caller skip this request. The GET_SINGLE_TEAM
                    // case in handleNotificationIntent consumes its outcome and updates results,
                    // championshipId, newsIds and the website text.
                    ApiCalls.fetchSingleTeam(this, team.id);
                }
                AppUtils.configureActionBar(this, team.name, getResources().getColor(R.color.main_primary),
                        false);
                // displaying the logo if any
                logoView.setImageUrl(team.image, AppUtils.getImageLoader(this));
                // creating the viewpager items
                ArrayList<Option> items = new ArrayList<>();
                // Each Option carries the tab index twice. onPageSelected depends on this order: 0
                // news, 1 infos, 2 effectif, 3 classement, 4 results.
                items.add(new Option(0, getString(R.string.pager_team_item_news), 0));
                items.add(new Option(1, getString(R.string.pager_team_item_infos), 1));
                items.add(new Option(2, getString(R.string.pager_team_item_effectif), 2));
                items.add(new Option(3, getString(R.string.pager_team_item_classment), 3));
                items.add(new Option(4, getString(R.string.pager_team_item_results), 4));
                // populating the viewpager
                pagerAdapter = new TabsPagerAdapter(items, getSupportFragmentManager(), this, team.id, newsIds);
                pager.setAdapter(pagerAdapter);
                pager.addOnPageChangeListener(this);
                // slinding tab layout
                tabLayout.setDistributeEvenly(true);
                tabLayout.setViewPager(pager);
                tabLayout.setBackgroundColor(getResources().getColor(R.color.main_primary));
                // customizing tabs' indicators colors
                tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

                    @Override
                    public final int getIndicatorColor(int position) {
                        // Returns the same accent color for every position, so all tab indicators
                        // look alike.
                        return getResources().getColor(R.color.main_accent);
                    }
                });

                // Without a website the view keeps its layout text, and onClick opens nothing
                // while that text is empty.
                if (team.website != null) {
                    websiteView.setText(team.website);
                }

                websiteView.setOnClickListener(this);

                // retrieving team from database
                PushSetting setting = PushSetting.getTeamById(this, team.id);
                followed = setting != null;

                // registering a ViewTreeObserver to track activity completion
                ViewTreeObserver observer = getWindow().getDecorView().getViewTreeObserver();
                // The listener is never removed, so a broadcast goes out on every layout pass. It
                // carries the package name as a category, and handleNotificationIntent uses
                // historyRecorded to act on it only once.
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public final void onGlobalLayout() {
                        Intent intent = new Intent("tree_observer_complete");
                        intent.addCategory(getPackageName());
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                });

                // retrieve advertising values
                AdvertisingValue bannerAdtech = AdvertisingValue.getByType(this, TypeAdvertising.BANN_ADTECH);
                // For example, a stored row with value 0 gives false here, just as a missing row
                // does.
                adtechEnabled = bannerAdtech != null && bannerAdtech.value != 0;
                AdvertisingValue bannerInMobi = AdvertisingValue.getByType(this, TypeAdvertising.BANN_INMOBI);
                inMobiEnabled = bannerInMobi != null && bannerInMobi.value != 0;
            } else {
                // something went really bad!
                finish();
            }
        }

    }

    /**
     * Show a new banner built with InMobi.
     */
    private void showPlacementBanner() {
        // getting app instance
        ValsaVik app = (ValsaVik) getApplication();
        // fetching placement ID from app
        placementId = app.bannerTeamDetailsPlacementId;
        // A negative id skips everything. An id of zero passes this check but fails the inner one,
        // so it schedules a reload without attaching any view.
        if (placementId >= 0) {
            int placementIdentifier = placementId;
            ViewGroup bannerContainer = this.bannerContainer;

            if (placementIdentifier > 0) {
                // getting placement instance
                View placementView = AATKit.getPlacementView(placementIdentifier);
                if (placementView != null) {
                    // ViewGroup.addView throws on a child that already has a parent. A view that
                    // is still attached is therefore left where it is, and onPause detaches it so
                    // the next onResume can add it again.
                    if (placementView.getParent() == null) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER;
                        // Centered and full width in the banner container. The params type is
                        // LinearLayout's, although the container is a RelativeLayout.
                        bannerContainer.addView(placementView, params);
                    }
                }
            }
            // Pairs with cancelReload in onPause, which is keyed by the same placement id read
            // from the application.
            PlacementReloader.scheduleReload(placementId);
        }
    }

    @Override
    public void onPause() {
        // Only the placement banner needs work here. The view is detached and its reload cancelled
        // before the SDK is told about the pause, and the call comes ahead of super.onPause.
        if (inMobiEnabled) {
            // getting app instance
            ValsaVik app = (ValsaVik) getApplication();
            // fetching placement ID from app
            int placementIdentifier = app.bannerTeamDetailsPlacementId;
            // trying to recycle banner placement
            if (placementIdentifier > 0) {
                ViewParent parent;
                // Stops the reload scheduled by showPlacementBanner for this id before the view is
                // taken off the screen.
                PlacementReloader.cancelReload(placementIdentifier);
                if (placementIdentifier > 0) {
                    // getting placement instance
                    View placementView = AATKit.getPlacementView(placementIdentifier);
                    if (placementView != null) {
                        // removing view from parent
                        parent = placementView.getParent();
                        if (parent != null) {
                            ((ViewGroup) placementView.getParent()).removeView(placementView);
                        }
                    }
                }
            }

            AATKit.onActivityPause(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The SDK resume call runs after super.onResume, mirroring the pause call that runs before
        // super.onPause.
        if (inMobiEnabled) {
            AATKit.onActivityResume(this);
        }

        // showing Adtech banner
        if (adtechEnabled) {
            // The returned banner replaces the field, and the callback is attached before any
            // load. This lets failures or default ads switch to the placement banner.
            adBanner = AppUtils.configureAdtechBanner(this, adBanner, false);
            adBanner.setViewCallback(adCallback);
        }

        else if (inMobiEnabled) {
            // Reached only when Adtech is disabled. Otherwise the placement banner appears only
            // through the Adtech callback's hide path.
            showPlacementBanner();
        }

        // Loads only if configuration produced an ad configuration and Adtech is still enabled.
        if (adBanner != null && adBanner.getAdConfiguration() != null && adtechEnabled) {
            adBanner.load();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        apiClient.connect();
        if (team != null) {
            // getting URL, application name and desired action on that URL
            String url = team.name.replace(" ", "-").toLowerCase();
            String webUrl = getResources().getString(R.string.index_team_http) + team.id + "_" + url;
            String path = getResources().getString(R.string.index_team) + team.id + "_" + url;
            String appUri = String.format(Locale.US, "android-app://%1$s/%2$s/%3$s", getPackageName(), "http", path);

            Action action = Action.newAction(
                    "http://schema.org/ViewAction",
                    team.name,
                    Uri.parse(webUrl),
                    Uri.parse(appUri)
            );

            Log.d("path", webUrl);
            Log.d("appUri", appUri);
            // Begins the view action that onStop ends with an identical action built from the same
            // team.
            AppIndex.AppIndexApi.start(apiClient, action);
        }
    }

    @Override
    public void onStop() {
        if (adBanner != null) {
            // Rereads the stored advertising value instead of using adtechEnabled, so stop is
            // called only while Adtech is still enabled in storage.
            AdvertisingValue bannerAdtech = AdvertisingValue.getByType(this, TypeAdvertising.BANN_ADTECH);
            if (bannerAdtech != null && bannerAdtech.value != 0) {
                adBanner.stop();
            }
        }

        // Rebuilds exactly the action from onStart so that end matches the earlier start call.
        if (team != null) {
            // getting URL, application name and desired action on that URL
            String url = team.name.replace(" ", "-").toLowerCase();
            String webUrl = getResources().getString(R.string.index_team_http) + team.id + "_" + url;
            String path = getResources().getString(R.string.index_team) + team.id + "_" + url;
            String appUri = String.format(Locale.US, "android-app://%1$s/%2$s/%3$s", getPackageName(), "http", path);

            Action action = Action.newAction(
                    "http://schema.org/ViewAction",
                    team.name,
                    Uri.parse(webUrl),
                    Uri.parse(appUri)
            );

            AppIndex.AppIndexApi.end(apiClient, action);
            // Disconnect happens only when a team is loaded, after the indexing call is ended.
            apiClient.disconnect();
        }

        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_team_details, menu);

        if (team != null) {
            // checking if the team is in myfm
            PushSetting setting = PushSetting.getTeamById(this, team.id);
            followed = (setting != null);
            if (followed) {
                // Relies on the menu resource order: item 0 is add and item 1 is remove. Exactly
                // one of the two is shown, matching the followed state.
                menu.getItem(0).setVisible(false);
                menu.getItem(1).setVisible(true);
            } else {
                menu.getItem(0).setVisible(true);
                menu.getItem(1).setVisible(false);
            }
        } else {
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // getting the desired action
        int id = item.getItemId();
        // checking which action was clicked
        if (id == android.R.id.home) {
            // closing the activity
            finish();
        } else if (id == R.id.action_add_to_myfm) {
            // checking if the team is not null
            if (team != null) {
                // creating the object
                PushSetting setting = new PushSetting(team.id, false, false, TypePush.TEAM);
                // Stores a TEAM-type setting for this team with both boolean options false. Its
                // presence is what later marks the team as followed.
                setting.save(this);
                Toast.makeText(this, getString(R.string.team_added_to_my_fm), Toast.LENGTH_SHORT).show();
                if (team != null) {
                    // tracking
                    HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
                    builder.setLabel(team.name);
                    builder.setCategory("Page club");
                    builder.setAction(getString(R.string.analytics_add_to_my_fm));
                    Tracker tracker = AppUtils.getAnalyticsTracker(getApplicationContext());
                    tracker.send(builder.build());
                    Log.d("analytics", getString(R.string.analytics_add_to_my_fm));
                }
                // Rebuilds the menu through onCreateOptionsMenu, which rereads storage and swaps
                // the add item for the remove item.
                invalidateOptionsMenu();
            } else {
                // With no team loaded, the item is handed to the superclass instead.
                result = super.onOptionsItemSelected(item);
            }
        } else if (id == R.id.action_remove_from_myfm) {
            // checking if the team is not null
            if (team != null) {
                // retrieving the object from database
                PushSetting setting = PushSetting.getTeamById(this, team.id);
                // Deletes the stored row, so the next onCreateOptionsMenu finds no setting and
                // shows the add item again.
                setting.delete(this);
                Toast.makeText(this, getString(R.string.team_removed_from_my_fm), Toast.LENGTH_SHORT).show();
                invalidateOptionsMenu();
            } else {
                result = super.onOptionsItemSelected(item);
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Positions follow the Option order built in onCreate.
     */
    @Override
    public final void onPageSelected(int position) {
        // tracking
        if (position == 1) {
            trackScreen("Page club - Infos");
        } else if (position == 2) {
            trackScreen("Page club - Effectif");
        } else if (position == 3) {
            trackScreen("Page club - Classement");
        } else if (position == 4) {
            trackScreen("Page club - Résultats");
        } else if (position == 0) {
            trackScreen("Page club");
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final long getChampionshipId() {
        // Stays 0 until a successful refresh broadcast supplies a value. That value also defaults
        // to 0 when the extra is missing.
        return championshipId;
    }

    @Override
    public final HashMap<Long, ArrayList<Long>> getResults() {
        return results;
    }

    @Override
    public final void openArticle(long parentId, ArrayList<Long> ids) {
        Intent intent = new Intent(this, NewsDetailsActivity.class);
        intent.putExtra("net.valsavik.mobile.EXTRA_NEWS_ID", parentId);
        // A list passed in by the caller wins over the screen's own newsIds, which can still be
        // null before the refresh.
        if (ids != null) {
            intent.putExtra("net.valsavik.mobile.EXTRA_NEWS_ARRAY", ids);
        } else {
            intent.putExtra("net.valsavik.mobile.EXTRA_NEWS_ARRAY", newsIds);
        }
        intent.putExtra("net.valsavik.mobile.EXTRA_ENVIRONMENT_TYPE", 2);
        startActivity(intent);
    }

    @Override
    public final void openMatch(long gameId) {
        Intent intent = new Intent(this, MatchDetailsActivity.class);
        intent.putExtra("net.valsavik.mobile.EXTRA_MATCH_ID", gameId);
        startActivity(intent);
    }

    @Override
    public final void openPlayer(long playerId) {
        Intent playerIntent = new Intent(this, PlayerDetailsActivity.class);
        playerIntent.putExtra("net.valsavik.mobile.EXTRA_PLAYER_ID", playerId);
        startActivity(playerIntent);
    }

    /**
     * Handles the broadcast intents received by the activity.
     *
     * @param context the context
     * @param intent  the intent
     */
    @Override
    public final void handleNotificationIntent(Context context, Intent intent) {
        // retrieving action
        String action = intent.getAction();
        String message = intent.getStringExtra("net.valsavik.mobile.EXTRA_MESSAGE");
        boolean success = intent.getBooleanExtra("net.valsavik.mobile.EXTRA_SUCCESS", false);
        if ("net.valsavik.mobile.GET_SINGLE_TEAM".equals(action)) {
            if (success) {
                // retrieving the results
                results = ((HashMap<Long, ArrayList<Long>>) intent.getSerializableExtra(getResources().getString(R.string.results)));
                championshipId = intent.getLongExtra(getResources().getString(R.string.championship_id), 0);
                // retrieving the team object
                team = Team.findById(this, team.id);
                newsIds = (ArrayList<Long>) intent.getSerializableExtra(getResources().getString(R.string.team_articles));
                // Updates the website text that onClick reads, so a website that arrives late
                // becomes clickable.
                websiteView.setText(team.website);
            } else if (message != null) {
                // if something went wrong :(
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }

        } else if ("tree_observer_complete".equals(action)) {
            // Record id 1 of this type tracks, across all teams, whether the tip has been offered.
            // Its times field is 0 until then.
            History history = History.find(this, 1, TypeHistory.CONSULTED_DETAILS_ACTIVITY);

            if (!historyRecorded) {
                if (history == null) {
                    // First use creates the global record with a count of 0, meaning the tip has
                    // not been shown yet.
                    history = new History(1, System.currentTimeMillis(), 0, TypeHistory.CONSULTED_DETAILS_ACTIVITY);
                    history.insert(this);
                }

                // if the tip was not shown yet -> update history
                if (history.times == 0) {
                    // get history of team
                    History teamHistory = History.find(getApplicationContext(), team.id, TypeHistory.CONSULTED_SINGLE_TEAM);

                    // if null, create one
                    if (teamHistory == null) {
                        if (team != null) {
                            // A team's first recorded visit starts its counter at 1.
                            teamHistory = new History(team.id, System.currentTimeMillis(), 1, TypeHistory.CONSULTED_SINGLE_TEAM);
                            teamHistory.insert(getApplicationContext());
                        }
                    } else {
                        // The counter stops at 10. For example, a stored 2 becomes 3 on this
                        // visit, which triggers the tip below.
                        if (teamHistory.times < 10) {
                            // incrementing the times
                            teamHistory.times++;
                            // updating the timestamp
                            teamHistory.timestamp = System.currentTimeMillis();
                            teamHistory.update(getApplicationContext());
                        }
                    }

                    // The tip fires only when the count is exactly 3. Raising the global record's
                    // times to 1 keeps the block above from running again, so later visits are no
                    // longer counted.
                    if (teamHistory.times == 3) {
                        history.times++;
                        history.update(this);
                        Intent intentTips = new Intent(this, TipsActivity.class);
                        intentTips.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intentTips.putExtra("net.valsavik.mobile.EXTRA_TIPS_TYPE", getResources().getString(R.string.tips_add_to_fm));
                        startActivity(intentTips);
                    }
                }
            }

            // Set even when the block was skipped, so later layout passes leave the history alone.
            historyRecorded = true;
        } else {
            // Any other action goes to the base activity's handler.
            super.handleNotificationIntent(context, intent);
        }
    }

    /**
     * Fires a Google Analytics tracking call.
     *
     * @param value the tracking value
     */
    private void trackScreen(String value) {
        // Each call sends one screen view to the analytics tracker and one page hit to the second
        // counter, using the same label for both.
        Tracker tracker = AppUtils.getAnalyticsTracker(getApplicationContext());
        tracker.setScreenName(value);
        tracker.send(new HitBuilders.AppViewBuilder().build());

        // track on Wysistat
        WysistatCounter wys = new WysistatCounter(this, getString(R.string.wysistat_id));
        wys.paraPage = value;
        wys.track();
        Log.d("analytics", value);

    }

    @Override
    public void onClick(View view) {
        // Reads the URL from the view rather than from team, so it reflects the text last set in
        // onCreate or by the refresh.
        String url = websiteView.getText().toString();

        if (!url.isEmpty()) {
            // opening the website dialog
            WebViewDialogFragment dialog = WebViewDialogFragment.newInstance(url);
            dialog.show(getSupportFragmentManager(), "external_link");
        }
    }

    // Advertising callback
    private AdtechBannerViewCallback adCallback = new AdtechBannerViewCallback() {

        private void showAdBanner() {
            adBanner.setVisibility(View.VISIBLE);
        }

        private void hideAdBanner() {
            // Stops the hidden banner. If the placement source is enabled, it shows that banner
            // instead, which makes it the fallback for Adtech failures.
            adBanner.setVisibility(View.GONE);
            adBanner.stop();
            if (inMobiEnabled) {
                showPlacementBanner();
            }
        }

        @Override
        public final void onAdSuccess() {
            super.onAdSuccess();
            Log.d("onAdSuccess", "onAdSuccess");
            showAdBanner();
        }

        @Override
        public final void onAdSuccessWithSignal(int... signals) {
            super.onAdSuccessWithSignal(signals);
            Log.d("TEAM_ACT", "adtech onAdSuccessWithSignal");
            // A null or empty signal array counts as a normal success and shows the banner.
            if (signals != null && signals.length > 0) {
                boolean defaultReceived = false;
                for (int sig : signals) {
                    // A signal of 4 is taken as the default-ad case and sends the flow to the hide
                    // path.
                    if (sig == 4) {
                        defaultReceived = true;
                        break;
                    }
                }

                // if default ad is shown
                if (defaultReceived) {
                    ErrorCause cause = ErrorCause.DEFAULT_AD_RECEIVED;
                    hideAdBanner();
                } else {
                    showAdBanner();
                }

            } else {
                showAdBanner();
            }

        }

        @Override
        public final void onAdFailure(ErrorCause cause) {
            Log.d("onAdFailure", cause.toString());
            super.onAdFailure(cause);
            // Every failure, whatever its cause, hides the banner and may switch to the placement
            // banner.
            hideAdBanner();
        }

        @Override
        public final void onAdFailureWithSignal(ErrorCause cause, int... signals) {
            Log.d("onAdFailureWithSignal", cause.toString());
            super.onAdFailureWithSignal(cause, signals);
            // Behaves like onAdFailure; the signals go only to the superclass.
            hideAdBanner();
        }
    };
}
