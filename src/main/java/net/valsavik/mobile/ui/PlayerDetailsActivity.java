/*
 * Shows one player's detail screen: a header with team, country and images, and a four-tab pager
 * built in onCreate from the locally stored player. onCreate reads that stored copy and asks
 * ApiCalls for a fresh one; the result returns through handleNotificationIntent, which reloads the
 * player and article ids and rebinds the header. A global-layout listener broadcasts
 * "tree_observer_complete", which the same handler uses to count consultations and open a tip.
 * Banners come from the AdtechBannerView or, when it is off or fails, from an AATKit placement,
 * driven by flags read in onCreate. onStart and onStop begin and end an App Indexing view action
 * built from the same player path.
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
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adtech.mobilesdk.publisher.ErrorCause;
import com.adtech.mobilesdk.publisher.view.AdtechBannerView;
import com.adtech.mobilesdk.publisher.view.AdtechBannerViewCallback;
import com.android.volley.toolbox.NetworkImageView;
import com.example.wysistat.WysistatCounter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.intentsoftware.addapptr.AATKit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.valsavik.mobile.ValsaVik;
import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.MatchPagerAdapter;
import net.valsavik.mobile.adapters.items.Option;
import net.valsavik.mobile.api.ApiCalls;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.commons.PlacementReloader;
import net.valsavik.mobile.objects.AdvertisingValue;
import net.valsavik.mobile.objects.History;
import net.valsavik.mobile.objects.Player;
import net.valsavik.mobile.objects.PushSetting;
import net.valsavik.mobile.objects.enums.TypeAdvertising;
import net.valsavik.mobile.objects.enums.TypeHistory;
import net.valsavik.mobile.objects.enums.TypePush;
import net.valsavik.mobile.ui.base.BaseActivity;
import net.valsavik.mobile.ui.customs.SlidingTabLayout;
import net.valsavik.mobile.ui.host.IdListListener;

public class PlayerDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, IdListListener {

    /**
     * Connected in onStart and disconnected in onStop; it carries only the App Indexing API.
     */
    private GoogleApiClient apiClient;

    /**
     * Found in the layout, then replaced in onResume by what AppUtils.configureAdtechBanner
     * returns; adtechCallback shows or hides it.
     */
    private AdtechBannerView adtechBanner;

    private MatchPagerAdapter pagerAdapter;
    private ViewPager pager;
    private SlidingTabLayout tabLayout;
    /**
     * Parent that showBannerPlacement adds the AATKit placement view to.
     */
    private RelativeLayout bannerContainer;

    /**
     * Read from storage in onCreate and read again after a successful fetch. onStart, onStop and
     * the menu dereference it, so onCreate calls finish whenever it ends up null.
     */
    private Player player;

    private NetworkImageView teamLogo;
    private NetworkImageView playerLogo;
    private TextView nationalityView;
    private TextView teamView;

    /**
     * True when a PushSetting exists for this player; onCreateOptionsMenu recomputes it so the add
     * and remove items follow saves and deletes.
     */
    private boolean isFavorite;
    private Toolbar toolbar;

    /**
     * Article ids from the last successful fetch, null until then; openArticle falls back to it
     * when its caller passes no list.
     */
    private ArrayList<Long> newsIds;
    /**
     * Starts as an empty map on a fresh start and is replaced by the map carried in the fetch
     * result.
     */
    private HashMap<Long, ArrayList<Long>> newsIdsByPlayer;

    /**
     * Both flags are set only on a fresh start; after a restore they stay false, so onResume sets
     * up no banner.
     */
    private boolean adtechEnabled;
    private boolean inmobiEnabled;

    /**
     * Global layout fires on every layout pass, so this flag limits the consultation counting to
     * the first broadcast this instance handles.
     */
    private boolean trackedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_details);

        pager = (ViewPager) findViewById(R.id.pager_player_details);
        bannerContainer = (RelativeLayout) findViewById(R.id.banner_container);
        tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_player_details);
        toolbar = (Toolbar) findViewById(R.id.toolbar_action_bar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text_color));

        teamLogo = (NetworkImageView) findViewById(R.id.team_logo);
        playerLogo = (NetworkImageView) findViewById(R.id.player_logo);
        nationalityView = (TextView) findViewById(R.id.player_nationality);
        teamView = (TextView) findViewById(R.id.player_team);

        adtechBanner = (AdtechBannerView) findViewById(R.id.banner_adtech);

        apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only a fresh start builds the pager, header, favourite state and ad flags; a restored
        // instance just reloads the player below.
        if (savedInstanceState == null) {
            // A missing extra gives 0, which skips all setup; player stays null and the final
            // check finishes the activity.
            long playerId = getIntent().getLongExtra("net.valsavik.mobile.EXTRA_PLAYER_ID", 0);
            // Passing false for "getContent" skips the network refresh, leaving only the stored
            // copy.
            boolean callApi = getIntent().getBooleanExtra("getContent", true);

            newsIdsByPlayer = new HashMap<>();

            if (playerId > 0) {

                // Reads the locally stored copy, with its team and country for the header. The
                // fetch below refreshes it, and its result arrives through handleNotificationIntent.
                player = Player.getPlayerWithDetails(this, playerId);

                // The "read player page" event labels itself with player.name, so it is sent only
                // when a stored player was found.
                if (player != null) trackEvent(1);
                trackScreen("Fiche joueur");

                //Call Api
                if (callApi) ApiCalls.fetchSinglePlayer(this, playerId);

                // A player missing from storage, or stored with an id of 0, closes the screen
                // instead of showing an empty pager.
                if (player != null && player.playerId > 0) {

                    // Each Option's position matches the index checked in onPageSelected: 0 news,
                    // 1 infos, 2 stats, 3 transfers.
                    ArrayList<Option> items = new ArrayList<>();
                    items.add(new Option(0, getString(R.string.pager_player_item_news), 0));
                    items.add(new Option(1, getString(R.string.pager_player_item_infos), 1));
                    items.add(new Option(2, getString(R.string.pager_player_item_stats), 2));
                    items.add(new Option(3, getString(R.string.pager_player_item_transferts), 3));

                    pagerAdapter = new MatchPagerAdapter(items,
                            getSupportFragmentManager(), this, player.playerId, newsIds);

                    pager.setAdapter(pagerAdapter);
                    pager.addOnPageChangeListener(this);
                    tabLayout.setFillViewport(true);
                    tabLayout.setViewPager(pager);

                    tabLayout.setBackgroundColor(getResources().getColor(R.color.main_primary));
                    tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                        @Override
                        public int getIndicatorColor(int position) {
                            return getResources().getColor(R.color.main_accent);
                        }
                    });

                    bindPlayerViews();

                    PushSetting playerSettings = PushSetting.getPlayerById(this, player.playerId);
                    isFavorite = playerSettings != null;

                    // The listener is never removed, so every layout pass sends this broadcast;
                    // trackedOnce in handleNotificationIntent makes only the first one count.
                    getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            Intent globalLayoutIntent = new Intent("tree_observer_complete");
                            globalLayoutIntent.addCategory(getPackageName());
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(globalLayoutIntent);

                        }
                    });

                    // A missing AdvertisingValue row leaves a network disabled; any nonzero stored
                    // value enables it.
                    AdvertisingValue adtechValue = AdvertisingValue.getByType(this, TypeAdvertising.BANN_ADTECH);

                    adtechEnabled = false;
                    if(adtechValue != null) adtechEnabled = adtechValue.value != 0;

                    AdvertisingValue inmobiValue = AdvertisingValue.getByType(this, TypeAdvertising.BANN_INMOBI);
                    inmobiEnabled = false;
                    if(inmobiValue != null) inmobiEnabled = inmobiValue.value != 0;

                } else {
                    finish();
                }

            }
        } else {
            // After recreation the player is read again by the same intent extra; if that fails,
            // the check below finishes the activity.
            player = Player.getPlayerWithDetails(this, getIntent().getLongExtra("net.valsavik.mobile.EXTRA_PLAYER_ID", 0));
        }
        // Covers the restored path as well as a fresh start whose id was 0.
        if (player == null) finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with AATKit.onActivityPause in onPause, under the same flag.
        if(inmobiEnabled) AATKit.onActivityResume(this);

        // The Adtech banner takes priority; the AATKit placement is shown here only when Adtech is
        // off, otherwise only after an Adtech failure through hideBanner.
        if (adtechEnabled) {
            adtechBanner = AppUtils.configureAdtechBanner(this, adtechBanner, false);
            adtechBanner.setViewCallback(adtechCallback);
        } else if(inmobiEnabled) {
            showBannerPlacement();
        }

        // Loading needs the configuration set by configureAdtechBanner; the outcome arrives in
        // adtechCallback.
        if(adtechBanner != null && adtechBanner.getAdConfiguration() != null
                && adtechEnabled) adtechBanner.load();
    }

    @Override
    public void onPause() {
        // Stops the reload scheduled by showBannerPlacement and detaches the placement view, so
        // the next resume can add it again; showBannerPlacement only adds a view that has no
        // parent.
        if(inmobiEnabled) {
            int placementId = ((ValsaVik) getApplication()).bannerPlayerDetailsPlacementId;
            if (placementId > 0) {
                PlacementReloader.cancelReload(placementId);
                if (placementId > 0) {
                    View adView = AATKit.getPlacementView(placementId);
                    if (adView != null) {
                        ViewGroup parent = (ViewGroup)adView.getParent();
                        if (parent != null) {
                            parent.removeView(adView);
                        }
                    }
                }
            }
            AATKit.onActivityPause(this);
        }
        super.onPause();
    }

    /**
     * Implements {@link ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)}.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Implements {@link ViewPager.OnPageChangeListener#onPageSelected(int)}: tracks the screen of the selected tab.
     */
    @Override
    public final void onPageSelected(int position) {

        // Indices match the Option list built in onCreate; returning to tab 0 re-sends the base
        // screen name first tracked in onCreate.
        if (position == 1) trackScreen("Fiche joueur - Infos");
        else if (position == 2) trackScreen("Fiche joueur - Stats");
        else if (position == 3) trackScreen("Fiche joueur - transferts");
        else if (position == 0) trackScreen("Fiche joueur");

    }

    /**
     * Implements {@link ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)}.
     */
    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onStart() {
        super.onStart();
        apiClient.connect();

        // Spaces become dashes, dots are dropped, then lower case: "A. B Cd" gives "A.-B-Cd", then
        // "A-B-Cd", then "a-b-cd".
        String realSlug = player.name.replace(" ", "-").replace(".", "").toLowerCase();

        String path = getResources().getString(R.string.index_player_http) + player.playerId + "_" + realSlug;
        String path2 = getResources().getString(R.string.index_player) + player.playerId + "_" + realSlug;
        String appUri = String.format(Locale.US, "android-app://%1$s/%2$s/%3$s", getPackageName(), "http", path2);

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                player.name,
                Uri.parse(path),
                Uri.parse(appUri)
        );
        Log.d("path", path);
        Log.d("appUri", appUri);

        AppIndex.AppIndexApi.start(apiClient, viewAction);
    }

    @Override
    public void onStop() {

        // The stop follows the currently stored Adtech value, not adtechEnabled, so it also runs
        // after a restore where the flag stayed false.
        if (adtechBanner != null) {
            AdvertisingValue adtechValue = AdvertisingValue.getByType(this, TypeAdvertising.BANN_ADTECH);
            if (adtechValue != null && adtechValue.value != 0) adtechBanner.stop();
        }

        // Must build the same slug as in onStart so the indexed view gets ended
        String realSlug = player.name.replace(" ", "-").replace(".", "").toLowerCase();

        String path = getResources().getString(R.string.index_player_http) + player.playerId + "_" + realSlug;
        String path2 = getResources().getString(R.string.index_player) + player.playerId + "_" + realSlug;
        String appUri = String.format(Locale.US, "android-app://%1$s/%2$s/%3$s", getPackageName(), "http", path2);

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                player.name,
                Uri.parse(path),
                Uri.parse(appUri)
        );
        AppIndex.AppIndexApi.end(apiClient, viewAction);
        apiClient.disconnect();
        super.onStop();
    }

    /**
     * Fills the header and action-bar title from the current player, once on a fresh start and
     * again after a successful fetch; images load through the shared loader from AppUtils.
     */
    private void bindPlayerViews() {

        nationalityView.setText(player.countryName);
        teamView.setText(player.teamName);
        AppUtils.configureActionBar(this, player.name, getResources().getColor(R.color.main_primary), false);

        teamLogo.setImageUrl(player.teamImage, AppUtils.getImageLoader(this));
        teamLogo.setImageUrl(player.teamImage, AppUtils.getImageLoader(this));
        playerLogo.setImageUrl(player.image, AppUtils.getImageLoader(this));

    }

    /**
     * Runs again after each invalidateOptionsMenu call in onOptionsItemSelected. It relies on the
     * first item being "add" and the second "remove", so exactly one of the two is visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_team_details, menu);

        PushSetting playerSettings = PushSetting.getPlayerById(this, player.playerId);
        isFavorite = playerSettings != null;

        if (isFavorite) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(true);
        } else {
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(false);
        }

        return true;
    }

    /**
     * Up closes the activity. Add saves a PLAYER PushSetting with both flags false, sends event
     * type 0 and rebuilds the menu. Remove deletes the stored setting and rebuilds the menu. When
     * player is null, or for any other item, the base class handles the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {

            finish();

        } else if (item.getItemId() == R.id.action_add_to_myfm) {

            if (player != null) {

                PushSetting setting = new PushSetting(player.playerId, false, false, TypePush.PLAYER);
                setting.save(this);
                Toast.makeText(this, getString(R.string.player_added_to_my_fm), Toast.LENGTH_SHORT).show();

                trackEvent(0);

                invalidateOptionsMenu();
            } else {
                handled = super.onOptionsItemSelected(item);
            }

        } else if (item.getItemId() == R.id.action_remove_from_myfm) {

            if (player != null) {

                // The remove item is visible only when onCreateOptionsMenu found a stored setting,
                // so the lookup result is used directly.
                PushSetting.getPlayerById(this, player.playerId).delete(this);
                Toast.makeText(this, getString(R.string.player_removed_from_my_fm), Toast.LENGTH_SHORT).show();


                invalidateOptionsMenu();
            } else {
                handled = super.onOptionsItemSelected(item);
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;

    }

    /**
     * Opens the article reader with the ids it can page through: the caller's list, or else
     * newsIds from the last fetch, which is null before one succeeds.
     */
    @Override
    public final void openArticle(long articleId, ArrayList<Long> ids) {

        Intent intent = new Intent(this, NewsDetailsActivity.class);
        intent.putExtra("net.valsavik.mobile.EXTRA_NEWS_ID", articleId);
        if (ids != null) {
            intent.putExtra("net.valsavik.mobile.EXTRA_NEWS_ARRAY", ids);
        } else {
            intent.putExtra("net.valsavik.mobile.EXTRA_NEWS_ARRAY", newsIds);

        }
        intent.putExtra("net.valsavik.mobile.EXTRA_ENVIRONMENT_TYPE", 2);
        this.startActivity(intent);

    }


    /**
     * Handles the result of the fetch started in onCreate and the local layout broadcast; any
     * other action goes to BaseActivity.
     */
    @Override
    public final void handleNotificationIntent(Context context, Intent intent) {

        String action = intent.getAction();
        String message = intent.getStringExtra("net.valsavik.mobile.EXTRA_MESSAGE");
        boolean success = intent.getBooleanExtra("net.valsavik.mobile.EXTRA_SUCCESS", false);

        if ("net.valsavik.mobile.ACTION_GET_SINGLE_PLAYER".equals(action)) {

            if (success) {

                // Both extras are keyed by string resources. The player is read again from storage
                // by its existing id, so the header picks up whatever the fetch stored.
                newsIdsByPlayer = (HashMap<Long, ArrayList<Long>>) intent.getSerializableExtra(getResources().getString(R.string.results));
                player = Player.getPlayerWithDetails(this, player.playerId);
                newsIds = (ArrayList<Long>) intent.getSerializableExtra(getResources().getString(R.string.team_articles));
                bindPlayerViews();

            } else {
                // On failure the stored copy stays on screen, and a message is toasted only if the
                // broadcast carried one.
                if (message != null) {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            }


        }else if("tree_observer_complete".equals(action)){

            // Shows the "add to my FM" tip once a player has been consulted three times
            History historyWatcher = History.find(this, 1L, TypeHistory.CONSULTED_DETAILS_ACTIVITY);
            // The History row with id 1 and type CONSULTED_DETAILS_ACTIVITY holds how many times
            // the tip has been shown. It is created at 0, and counting runs only while it is 0, so
            // once it rises to 1 no later layout counts for any player.
            if(!trackedOnce) {
                if (historyWatcher == null) {
                    historyWatcher = new History(1L, System.currentTimeMillis(), 0, TypeHistory.CONSULTED_DETAILS_ACTIVITY);
                    historyWatcher.insert(this);
                }

                if (historyWatcher.times == 0) {

                    History history = History.find(getApplicationContext(), player.playerId, TypeHistory.CONSULTED_SINGLE_PLAYER);
                    if (history == null) {
                        history = new History(player.playerId, System.currentTimeMillis(), 1, TypeHistory.CONSULTED_SINGLE_PLAYER);
                        history.insert(getApplicationContext());
                    } else {
                        // Each player's count starts at 1 and stops growing at 10. A third visit
                        // reaches 3 and opens the tip; a player already past 3 never matches.
                        if(history.times < 10) {
                            history.times++;
                            history.timestamp = System.currentTimeMillis();
                            history.update(getApplicationContext());
                        }
                    }
                    if (history.times == 3) {
                        historyWatcher.times++;
                        historyWatcher.update(this);
                        Intent intentApp = new Intent(this, TipsActivity.class);
                        intentApp.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intentApp.putExtra("net.valsavik.mobile.EXTRA_TIPS_TYPE", getResources().getString(R.string.tips_add_to_fm));
                        startActivity(intentApp);
                    }

                }
            }

            // Set even when counting was skipped, so later layout broadcasts for this instance do
            // nothing.
            trackedOnce = true;

        }else{
            super.handleNotificationIntent(context, intent);
        }
    }

    /**
     * Each screen name is sent twice: as a screen view through the Analytics tracker, and as a
     * page hit through a new WysistatCounter.
     */
    private void trackScreen(String screen) {

        Tracker tracker = AppUtils.getAnalyticsTracker(getApplicationContext());
        tracker.setScreenName(screen);
        tracker.send(new HitBuilders.AppViewBuilder().build());
        WysistatCounter wysistatCounter = new WysistatCounter(this, getString(R.string.wysistat_id));
        wysistatCounter.paraPage = screen;
        wysistatCounter.track();
        Log.d("analytics", screen);

    }

    /**
     * Type 0 is sent after adding to favourites, type 1 when the page opens with a stored player.
     * Both are labelled with player.name and share one action string, differing in category; any
     * other value sends nothing.
     */
    private void trackEvent(int type) {

        if (type == 0) {

            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setLabel(player.name);
            builder.setCategory("Fiche joueur");
            builder.setAction(getString(R.string.analytics_add_to_my_fm));

            Tracker tracker = AppUtils.getAnalyticsTracker(getApplicationContext());
            tracker.send(builder.build());
            Log.d("analytics", getString(R.string.analytics_add_to_my_fm));

        } else if (type == 1) {

            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setLabel(player.name);
            builder.setCategory("Lecture fiche joueur");
            builder.setAction(getString(R.string.analytics_add_to_my_fm));

            Tracker tracker = AppUtils.getAnalyticsTracker(getApplicationContext());
            tracker.send(builder.build());
            Log.d("analytics", getString(R.string.analytics_add_to_my_fm));

        }

    }

    /**
     * The placement id comes from the application object, and a value of 0 or less does nothing.
     * The view is added only if it has no parent, so repeated calls never add it twice, and each
     * call schedules a reload that onPause cancels.
     */
    private void showBannerPlacement() {

        int placementId = ((ValsaVik) getApplication()).bannerPlayerDetailsPlacementId;
        if (placementId > 0) {
            ViewGroup parentView = bannerContainer;
            if (placementId > 0) {
                View adView;
                adView = AATKit.getPlacementView(placementId);
                if (adView != null && adView.getParent() == null) {
                    LinearLayout.LayoutParams adParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    adParam.gravity = Gravity.CENTER;
                    parentView.addView(adView, adParam);
                }
            }
            PlacementReloader.scheduleReload(placementId);
        }

    }

    /**
     * Shows the Adtech banner on success. On failure, or on a success whose signals include 4, it
     * hides and stops the banner and falls back to the AATKit placement when that is enabled.
     */
    private AdtechBannerViewCallback adtechCallback = new AdtechBannerViewCallback() {

        private void showBanner() {
            adtechBanner.setVisibility(View.VISIBLE);
        }

        private void hideBanner() {
            adtechBanner.setVisibility(View.GONE);
            adtechBanner.stop();
            if(inmobiEnabled) showBannerPlacement();
        }

        @Override
        public final void onAdSuccess() {
            super.onAdSuccess();
            Log.d("adtech bansuccess", "onAdSuccess");
            showBanner();
        }

        @Override
        public final void onAdSuccessWithSignal(int... params) {
            super.onAdSuccessWithSignal(params);
            Log.d("PLAYER_ACT", "adtech onAdSuccessWithSignal");
            // A missing or empty signal list counts as an ordinary success.
            if(params != null && params.length > 0) {
                boolean isDefaultAdReceived = false;

                // Check possible signals
                for (int p : params) {
                    if (p == 4) {
                        isDefaultAdReceived = true;
                        break;
                    }
                }

                if (isDefaultAdReceived) {
                    ErrorCause cause = ErrorCause.DEFAULT_AD_RECEIVED;
                    hideBanner();

                } else {
                    showBanner();
                }
            }else{
                showBanner();
            }
        }

        @Override
        public final void onAdFailure(ErrorCause cause) {
            Log.d("adtech banfailure", cause.toString());
            super.onAdFailure(cause);
            hideBanner();
        }

        @Override
        public final void onAdFailureWithSignal(ErrorCause cause, int... params) {
            Log.d("adtech banfailure", cause.toString());
            super.onAdFailureWithSignal(cause,params);
            hideBanner();
        }
    };

}
