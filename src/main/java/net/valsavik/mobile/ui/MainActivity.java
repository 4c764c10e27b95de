/*
 * Hosts the app's main screen: a toolbar, a left navigation drawer, and a container that swaps the
 * home, info, help and selection fragments, while other screens open as separate activities.
 * onCreate wires the drawer, creates the two page counters, starts the content service, shows home
 * on a fresh start, and then reacts to any push extras in the launch intent by starting a fetch.
 * The push type and id are kept in the newsPush/newsId fields until handleNotificationIntent gets
 * a matching result broadcast and opens the item. onCreate then shows at most one of the update
 * prompt or the rating prompt, or counts visits to live matches for a one-time tip.
 */
package net.valsavik.mobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.wysistat.WysistatCounter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.intentsoftware.addapptr.AATKit;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.DrawerAdapter;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.commons.FmPreferences;
import net.valsavik.mobile.objects.Article;
import net.valsavik.mobile.objects.History;
import net.valsavik.mobile.objects.Match;
import net.valsavik.mobile.objects.Player;
import net.valsavik.mobile.objects.Team;
import net.valsavik.mobile.objects.Video;
import net.valsavik.mobile.objects.enums.TypeHistory;
import net.valsavik.mobile.objects.enums.TypeRegisterPush;
import net.valsavik.mobile.api.ApiCalls;
import net.valsavik.mobile.api.ApiRequest;
import net.valsavik.mobile.services.ContentManagerService;
import net.valsavik.mobile.sync.HomeContentRequest;
import net.valsavik.mobile.ui.base.BaseActivity;
import net.valsavik.mobile.ui.dialogs.WebViewDialogFragment;
import net.valsavik.mobile.ui.fragments.HelpFragment;
import net.valsavik.mobile.ui.fragments.HomeFragment;
import net.valsavik.mobile.ui.fragments.InfosFragment;
import net.valsavik.mobile.ui.fragments.MenuFragment;
import net.valsavik.mobile.ui.fragments.MyFmSelectionFragment;
import net.valsavik.mobile.ui.host.MatchActionListener;

/**
 * The MatchActionListener navigation methods are declared final, so subclasses cannot change how
 * screens open.
 */
public class MainActivity extends BaseActivity implements MatchActionListener {

    // Variable membre privé de la classe MainActivity.java.
    private DrawerLayout drawerLayout;

    // Menu de gauche
    private MenuFragment menuFragment;

    // Google Analytics tracker
    public Tracker tracker;
    /**
     * Page counter used next to the analytics tracker. Each screen method sets paraPage and then
     * calls track(), so the page name must be set first.
     */
    private WysistatCounter wysistatTracker;

    /** NOTIFICATION **/
    private String newsPush;
    /**
     * Together with newsPush, this holds a push that has not been shown yet. Both fields are
     * cleared once the item is opened, and a null newsId makes the home-content result branch
     * ignore the broadcast.
     */
    private String newsId;

    // Téléphone
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Récupère la vue DrawerLayout et la mets dans la variable privé de la classe MainActivity.java.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Téléphone
        toolbar = (Toolbar) findViewById(R.id.toolbar_action_bar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text_color));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Déclaration du menu de gauche
        menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // MenuFragment does not look up the drawer itself. The activity injects it here, and the
        // shadow, toggle and listener setup below all read this field, so this assignment must
        // come first.
        menuFragment.drawerLayout = drawerLayout;
        // Ombre du menu de gauche
        Drawable shadow = ContextCompat.getDrawable(menuFragment.drawerLayout.getContext(), R.drawable.drawer_shadow);
        menuFragment.drawerLayout.setDrawerShadow(shadow, GravityCompat.START);
        ((AppCompatActivity) menuFragment.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        menuFragment.actionBarToggle = new MenuFragment.DrawerToggle(menuFragment, menuFragment.getActivity(),
                menuFragment.drawerLayout, toolbar);
        // The toggle sync is posted, so it runs after the drawer has been laid out instead of
        // during onCreate.
        menuFragment.drawerLayout.post(new MenuFragment.DrawerToggleSync(menuFragment));
        menuFragment.drawerLayout.setDrawerListener(menuFragment.actionBarToggle);

        // Both counters are created here and used without null checks by openResults, openInfos,
        // openHelp and openSearch, so those methods rely on onCreate having run.
        tracker = AppUtils.getAnalyticsTracker(this);
        wysistatTracker = new WysistatCounter(this, getString(R.string.wysistat_id));
        // The content service is started on every onCreate, including recreations.
        startService(new Intent(this, ContentManagerService.class));

        // Only the value 1 selects the selection title. Any other value, including a missing extra
        // (default 0), shows the plain home title.
        int homePage = getIntent().getIntExtra("pager_home_position", 0);
        // When state is restored, the fragment manager brings back the previous fragment, so home
        // is built only on a fresh start.
        if (savedInstanceState == null) {
            // Créé le HomeFragment avec le composant Viewpager des articles
            showHome(homePage == 1 ? getString(R.string.menu_item_myfm) : getString(R.string.menu_item_home));
        }

        // The push type and id are read on every onCreate. They are acted on only when both are
        // present and the intent was not relaunched from the recent-apps list, so reopening from
        // recents does not replay an old push.
        newsPush = getIntent().getStringExtra("net.valsavik.mobile.EXTRA_NEWS_PUSH");
        newsId = getIntent().getStringExtra("net.valsavik.mobile.EXTRA_NEWS_ID");
        if (newsId != null && newsPush != null) {
            // Ignore si l'app est relancée depuis l'historique des applications
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
                // Type matching here ignores case. A video push fetches the single video right
                // away and skips the home-content request.
                if (newsPush.equalsIgnoreCase(TypeRegisterPush.VIDEO.toString())) {
                    ApiCalls.fetchSingleVideo(this, newsId);
                    // EXTERNAL URL
                } else if (newsPush.equalsIgnoreCase(TypeRegisterPush.URL.toString())) {
                    // For a URL push, newsId carries the address to show in the web dialog, not a
                    // numeric id.
                    WebViewDialogFragment.newInstance(newsId).show(getSupportFragmentManager(), "external_link");
                } else {
                    try {
                        // The parsed value is discarded. The parse only checks that the id is
                        // numeric, and a non-numeric id jumps to the catch block.
                        Integer.parseInt(newsId);
                        // The cache key joins the push type and id with a dash, so type T and id
                        // "42" give "T-42". The request below therefore bypasses the shared home
                        // cache for this push.
                        String cacheKey = newsPush + "-" + newsId;
                        Log.d("FM-API_CALLER", "getHomeContentNoCache()");
                        Uri.Builder builder = Uri.parse("http://appmobile.sports.example/api/HomeContent").buildUpon();
                        builder.appendQueryParameter("auth", getResources().getString(R.string.app_auth));
                        builder.appendQueryParameter("os", getString(R.string.app_os));
                        builder.appendQueryParameter("appid", getString(R.string.app_id));
                        builder.appendQueryParameter("appver", AppUtils.getAppVersionName(this));
                        builder.appendQueryParameter("cachekey", cacheKey);
                        // The request is added to the shared request queue, and HomeContentRequest
                        // in MODE_HOME handles the response. The item itself is opened later, when
                        // the home-content result broadcast reaches handleNotificationIntent.
                        ApiRequest request = new ApiRequest(builder.build().toString(),
                                new HomeContentRequest(this, HomeContentRequest.MODE_HOME));
                        AppUtils.getRequestQueue(this).add(request);
                    } catch (NumberFormatException nfe) {
                        // on rebascule en ApiCalls.fetchHomeContent();
                        newsId = null;
                        // newsId is cleared before the plain home fetch, so the GET_HOME_CONTENT
                        // branch of handleNotificationIntent ignores that result and opens
                        // nothing.
                        ApiCalls.fetchHomeContent(this);
                    }
                }
            }
        }

        Log.d("FM-HOME", "onCreate MainActivity");
        // AFFICHAGE DU POPUP DE MISE A JOUR SI ON A UNE NOUVELLE VERSION
        // Récupère la versionCode stockée en préférence lors de la dernière utilisation de l'app
        String versionPref = FmPreferences.getString(this, "current_appversion_store", "");
        // An empty stored version skips the version comparison entirely and goes straight to the
        // rating and tips check.
        if (!versionPref.isEmpty()) {
            // Récupère la versionCode de l'app en cours d'utilisation
            String currentVersionname = AppUtils.getAppVersionName(this);

            if (!currentVersionname.equalsIgnoreCase(versionPref)) {
                // Versions are split on dots. The first two parts must exist and be numeric, and
                // the third part is optional and defaults to 0.
                String[] vCurrent = currentVersionname.split("\\.");
                String[] vPref = versionPref.split("\\.");

                int v1 = Integer.valueOf(vCurrent[0]);
                int v2 = Integer.valueOf(vPref[0]);
                int i1 = Integer.valueOf(vCurrent[1]);
                int i2 = Integer.valueOf(vPref[1]);
                int b1 = 0;
                if (vCurrent.length > 2) b1 = Integer.parseInt(vCurrent[2]);
                int b2 = 0;
                if (vPref.length > 2) b2 = Integer.parseInt(vPref[2]);
                boolean isLowerMajor = false;
                boolean isLowerMinorOrBugFix = false;

                // The comparison checks the running version against the stored one, part by part.
                // Running "2.3.1" against stored "2.4" gives 2 == 2, then 3 < 4, so the update
                // branch is taken. "2.4" against "2.4.1" compares 0 < 1 and is also lower.
                if (v1 < v2) {
                    isLowerMajor = true;
                } else if (v1 == v2) {
                    if (i1 < i2) {
                        isLowerMinorOrBugFix = true;
                    } else if (i1 == i2) {
                        if (b1 < b2) {
                            isLowerMinorOrBugFix = true;
                        }
                    }
                }
                if (isLowerMajor || isLowerMinorOrBugFix) {
                    // A stored time of 0 means the prompt has never been shown, so it is shown at
                    // once.
                    long lastTimeShownPopup = FmPreferences.getLong(this, "last_popup_show", 0);
                    if (lastTimeShownPopup == 0) {
                        showUpdatePopup();
                    } else {
                        // Without a stored interval (-1), the update prompt appears only once.
                        // Later launches fall through to the rating check.
                        long intervalBetweenPopups = FmPreferences.getLong(this, "current_popup_interval", -1);

                        if (intervalBetweenPopups > -1) {
                            // The prompt repeats only after the stored interval has fully passed
                            // since it was last shown. Otherwise the rating check runs, so the two
                            // prompts never appear in the same onCreate.
                            if (lastTimeShownPopup + intervalBetweenPopups < System.currentTimeMillis()) {
                                showUpdatePopup();
                            } else {
                                checkRateAndTips();
                            }
                        } else {
                            checkRateAndTips();
                        }
                    }
                } else {
                    checkRateAndTips();
                }
            } else {
                checkRateAndTips();
            }
        } else {
            checkRateAndTips();
        }
    }

    /**
     * Builds and shows the update prompt. Its main button opens the store page for this package,
     * and cancel just dismisses the dialog.
     */
    private void showUpdatePopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.message_update)
                .setTitle(R.string.title_update)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(R.string.button_update, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(intent);
                    }
                }).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
        // The time is recorded when the prompt is shown, not when a button is pressed, so
        // dismissing it still counts for the interval check in onCreate.
        FmPreferences.putLong(this, "last_popup_show", System.currentTimeMillis());
    }

    /**
     * Counts app opens and decides between the rating prompt and the live-match tip. None of this
     * runs once has_rate is true, which includes the live-tip counting.
     */
    private void checkRateAndTips() {
        boolean hasRate = FmPreferences.getBoolean(this, "has_rate", false);
        long nbTimeOpened = FmPreferences.getLong(this, "nb_app_opened", 0);
        long timeRateDialog = FmPreferences.getLong(this, "timestapm_rate_dialog", 0);
        if (!hasRate) {
            // The open counter is incremented and saved before the test, so the 20th call of this
            // method is the one that sees exactly 20.
            FmPreferences.putLong(this, "nb_app_opened", ++nbTimeOpened);
            // The prompt shows when the count hits exactly 20, or when an earlier prompt's time is
            // known and more than a week has passed. A week is 7 × 24 × 60 × 60000 = 604,800,000
            // ms, which still fits in an int.
            if (nbTimeOpened == 20 || timeRateDialog > 0 && (System.currentTimeMillis() - timeRateDialog) > (1 * 24 * 60 * 60000 * 7)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.message_rater)
                        .setTitle(R.string.title_rater)
                        .setIcon(R.mipmap.ic_launcher)
                        .setPositiveButton(R.string.button_rate, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                FmPreferences.putBoolean(getApplicationContext(), "has_rate", true);
                                // Setting the count to 21 moves it past 20, so the exact-20 test
                                // can never fire again.
                                FmPreferences.putLong(getApplicationContext(), "nb_app_opened", 21);
                                FmPreferences.putLong(getApplicationContext(), "timestapm_rate_dialog", System.currentTimeMillis());
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                                startActivity(intent);
                            }
                        })
                        .setNeutralButton(R.string.button_later, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // "Later" resets the count and records the time. The prompt then
                                // returns after 20 more opens or after a week, whichever comes
                                // first.
                                FmPreferences.putLong(getApplicationContext(), "nb_app_opened", 0);
                                FmPreferences.putLong(getApplicationContext(), "timestapm_rate_dialog", System.currentTimeMillis());
                            }
                        })
                        .setNegativeButton(R.string.button_never, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                FmPreferences.putBoolean(getApplicationContext(), "has_rate", true);
                                FmPreferences.putLong(getApplicationContext(), "nb_app_opened", 21);
                                FmPreferences.putLong(getApplicationContext(), "timestapm_rate_dialog", System.currentTimeMillis());
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
                // Changer le sens des boutons en vertical en 5.0
                try {
                    // On Lollipop and above, the buttons' parent is cast to a LinearLayout and
                    // stacked vertically. Any failure of the cast or lookup is caught and printed,
                    // and the dialog stays as it is.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        LinearLayout llButtons = (LinearLayout) dialog.getButton(Dialog.BUTTON_POSITIVE).getParent();
                        llButtons.setOrientation(LinearLayout.VERTICAL);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (Match.getLiveMatchCount(this) > 0) {
                Log.d("ya des lives!", "ya des lives");
                // A single History row with id 1 counts how many launches found live matches. The
                // first such launch inserts it with a count of 1.
                History h = History.find(this, 1L, TypeHistory.CONSULTED_LIVES);
                if (h == null) {
                    h = new History(1L, System.currentTimeMillis(), 1, TypeHistory.CONSULTED_LIVES);
                    h.insert(this);
                } else if (h.times < 15) {
                    h.times++;
                    h.timestamp = System.currentTimeMillis();
                    h.update(this);
                    if (h.times == 10) {
                        Intent intent = new Intent(this, TipsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("net.valsavik.mobile.EXTRA_TIPS_TYPE", getResources().getString(R.string.tips_use_lives));
                        startActivity(intent);
                    }
                }
                Log.d("nb consultes", h.times + " fois");
            }
        }
    }

    /**
     * Ajoute la vue d'un placementId dans un LinearLayout
     * @param placementId wanted
     * @param llAds to show the placement
     */
    public static void addPlacementView(int placementId, ViewGroup llAds) {
        // Ids of 0 or below are ignored. The view is added only if it has no parent, because a
        // View already attached to a parent cannot be added again.
        if (placementId > 0) {
            View adView = AATKit.getPlacementView(placementId);
            if (adView != null && adView.getParent() == null) {
                LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                adParams.gravity = Gravity.CENTER;
                llAds.addView(adView, adParams);
            }
        }
    }

    /**
     * Supprime la vue d'un placementId
     * @param placementId in the view
     */
    public static void removePlacementView(int placementId) {
        if (placementId > 0) {
            View adView = AATKit.getPlacementView(placementId);
            // The view is detached from whatever parent holds it, so a later addPlacementView call
            // can attach it somewhere else.
            if (adView != null && adView.getParent() != null) {
                ViewGroup llAdsParent = (ViewGroup) adView.getParent();
                llAdsParent.removeView(adView);
            }
        }
    }

    /**
     * Méthode de la classe MainActivity.java qui permet d'afficher le menu.
     * Besoin de l’implémentation de la méthode onCreateOptionsMenu(Menu menu)
     * @param menu Menu à afficher
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When the drawer is open, the default menu handling runs. Otherwise the method returns
        // true without adding any items.
        boolean drawerOpen = menuFragment.drawerLayout != null && menuFragment.drawerLayout.isDrawerOpen(GravityCompat.START);
        if (drawerOpen) {
            return super.onCreateOptionsMenu(menu);
        } else {
            return true;
        }
    }

    /**
     * Surcharge de la gestion de l'action lorsque l'utilisateur appui sur le bouton retour de l'Activity.
     * En home, demande confirmation avant de quitter l'application.
     *
     */
    @Override
    public void onBackPressed() {
        // An empty back stack means home or a fragment swapped in without the back stack, so the
        // quit confirmation is shown. Otherwise the default back handling pops the last entry.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) { // en home

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.message_quit)
                    .setTitle(R.string.title_quit)
                    .setIcon(R.mipmap.ic_launcher)
                    .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                        // "No" does nothing beyond the dialog closing on its own.
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            builder.create().show();
        } else
            super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }



    @Override
    public final void handleNotificationIntent(Context context, Intent intent) {
        // Routes result broadcasts by action. Each handled branch reads the pending
        // newsPush/newsId pair set in onCreate, and any other action goes to the base class.
        String action = intent.getAction();
        String message = intent.getStringExtra("net.valsavik.mobile.EXTRA_MESSAGE");
        boolean success = intent.getBooleanExtra("net.valsavik.mobile.EXTRA_SUCCESS", false);

        // This branch finishes a push after the home content arrives. If the item is already
        // stored locally it opens and the pair is cleared; otherwise a single-item fetch starts
        // and the pair stays set.
        if ("net.valsavik.mobile.GET_HOME_CONTENT".equals(action)) {
            if (newsId != null) {
                // Unlike onCreate, type matching here is case-sensitive, using equals against the
                // enum's toString value.
                if (success && !newsId.isEmpty()) {
                    if (TypeRegisterPush.NEWS.toString().equals(newsPush) || TypeRegisterPush.FLASH.toString().equals(newsPush)) {
                        Article article = Article.getById(context, Long.parseLong(newsId));
                        if (article != null) {
                            newsPush = null;
                            newsId = null;
                            long idArticle = article.getId();
                            openArticle(idArticle, 0, 0, 0);
                        } else {
                            ApiCalls.fetchSingleArticle(context, Long.parseLong(newsId), newsPush);
                        }
                        // MATCHS
                    } else if (TypeRegisterPush.MATCH.toString().equals(newsPush)) {
                        long idMatch = Long.parseLong(newsId);
                        Match m = Match.getById(this, idMatch);
                        if (m != null) {
                            newsPush = null;
                            newsId = null;
                            openMatch(idMatch);
                        } else {
                            ApiCalls.fetchMatch(this, idMatch);
                        }
                        // JOUEURS
                    } else if (TypeRegisterPush.PLAYER.toString().equals(newsPush)) {
                        long idPlayer = Long.parseLong(newsId);
                        Player p = Player.getPlayerById(this, idPlayer);
                        if (p != null) {
                            newsPush = null;
                            newsId = null;
                            // Items found after the home-content fetch open with first set to
                            // true. The single-item branches below pass false.
                            openPlayer(idPlayer, true);
                        } else {
                            ApiCalls.fetchSinglePlayer(this, idPlayer);
                        }
                        // EQUIPES
                    } else if (TypeRegisterPush.TEAM.toString().equals(newsPush)) {
                        long idTeam = Long.parseLong(newsId);
                        Team t = Team.findById(this, idTeam);
                        if (t != null) {
                            newsPush = null;
                            newsId = null;
                            openTeam(idTeam, true);
                        } else {
                            ApiCalls.fetchSingleTeam(this, idTeam);
                        }
                        // VIDEOS
                    } else if (TypeRegisterPush.VIDEO.toString().equals(newsPush)) {
                        Video v = Video.getById(this, newsId);
                        if (v != null) {
                            newsPush = null;
                            newsId = null;
                            openVideo(v.getIdVideo());
                        } else {
                            ApiCalls.fetchSingleVideo(this, newsId);
                        }
                    }
                }
                // The push extras are removed whether or not the item opened, so later reads of
                // this activity's intent no longer see the push.
                getIntent().removeExtra("net.valsavik.mobile.EXTRA_NEWS_PUSH");
                getIntent().removeExtra("net.valsavik.mobile.EXTRA_NEWS_ID");
            }
        } else if ("net.valsavik.mobile.GET_SINGLE_VIDEO".equals(action)) {
            if (success) {
                // VIDEOS
                if (TypeRegisterPush.VIDEO.toString().equals(newsPush)) {
                    Video v = Video.getById(context, newsId);
                    // Here the pair is cleared before the null check, so a video that is still
                    // missing after the fetch is dropped. The match, player and team branches
                    // clear the pair only when the item is found.
                    newsPush = null;
                    newsId = null;
                    if (v != null)
                        openVideo(v.getIdVideo());
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        } else if ("net.valsavik.mobile.GET_SINGLE_ARTICLE".equals(action)) {
            if (success) {
                // ARTICLES
                if (TypeRegisterPush.NEWS.toString().equals(newsPush) || TypeRegisterPush.FLASH.toString().equals(newsPush)) {
                    // The article id is parsed as an int here, while the home-content branch
                    // parses it as a long.
                    Article a = Article.getById(context, Integer.parseInt(newsId));
                    newsPush = null;
                    newsId = null;
                    if (a != null) {
                        long idArticle = a.getId();
                        openArticle(idArticle, 0, 0, 0);
                    }
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        } else if ("net.valsavik.mobile.ACTION_GET_MATCH".equals(action)) {
            if (success) {
                // MATCHS
                if (TypeRegisterPush.MATCH.toString().equals(newsPush)) {
                    long idMatch = Long.parseLong(newsId);
                    Match match = Match.getById(this, idMatch);
                    if (match != null) {
                        newsPush = null;
                        newsId = null;
                        openMatch(idMatch);

                    }
                }
            } else {
                // On failure only a short error toast is shown, and the pending pair is left
                // unchanged.
                Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        } else if ("net.valsavik.mobile.ACTION_GET_SINGLE_PLAYER".equals(action)) {
            if (success) {
                // JOUEURS
                if (TypeRegisterPush.PLAYER.toString().equals(newsPush)) {
                    long idPlayer = Long.parseLong(newsId);
                    Player p = Player.getPlayerById(this, idPlayer);
                    if (p != null) {
                        newsPush = null;
                        newsId = null;
                        // false is passed as the first flag, unlike the home-content branch, which
                        // passes true for the same item type.
                        openPlayer(idPlayer, false);
                    }
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        } else if ("net.valsavik.mobile.GET_SINGLE_TEAM".equals(action)) {
            if (success) {
                // EQUIPES
                if (TypeRegisterPush.TEAM.toString().equals(newsPush)) {
                    long idTeam = Long.parseLong(newsId);
                    Team t = Team.findById(this, idTeam);
                    if (t != null) {
                        newsPush = null;
                        newsId = null;
                        openTeam(idTeam, false);
                    }
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Actions not listed above are left to BaseActivity.
            super.handleNotificationIntent(context, intent);
        }
    }

    @Override
    public final void showHome(String title) {
        // With a non-empty back stack, this pops one entry immediately and ignores the title. The
        // title is used only when a new HomeFragment replaces the container.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        } else {
            // Transaction pour mettre à jour le fragment de l'emplacement prévu pour les sommaires de l'application
            android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The home fragment is tagged so it can be found later by tag, and it is not added to
            // the back stack.
            ft.replace(R.id.container, HomeFragment.newInstance(title), "HOME_FRAGMENT");
            ft.commit();
        }
    }

    @Override
    public final void openVideo(String idVideo) {
        Intent intent = new Intent(this, VideoDetailsActivity.class);
        intent.putExtra("net.valsavik.mobile.EXTRA_VIDEO_ID", idVideo);
        startActivity(intent);
    }

    @Override
    public final void openArticle(long idArticle, int newsType, int category, int newsRubric) {
        Intent intent = new Intent(this, NewsDetailsActivity.class);
        // The extra keys are filled from parameters whose names differ: newsRubric goes under
        // LIMIT, category under FILTER, and newsType under ENVIRONMENT_TYPE.
        intent.putExtra("net.valsavik.mobile.EXTRA_NEWS_ID", idArticle);
        intent.putExtra("net.valsavik.mobile.EXTRA_NEWS_LIMIT", newsRubric);
        intent.putExtra("net.valsavik.mobile.EXTRA_NEWS_FILTER", category);
        intent.putExtra("net.valsavik.mobile.EXTRA_ENVIRONMENT_TYPE", newsType);
        startActivity(intent);
    }

    @Override
    public final void openMatch(long idMatch) {
// Affiche le détail d'un match
        Intent intent = new Intent(this, MatchDetailsActivity.class);
        intent.putExtra("net.valsavik.mobile.EXTRA_MATCH_ID", idMatch);
        startActivity(intent);
    }

    @Override
    public final void openMyFmSettings() {
        Intent intent = new Intent(this, MyFmConfigActivity.class);
        startActivity(intent);
    }

    @Override
    public final void openTeam(long idTeam, boolean first) {
        Intent intent = new Intent(this, TeamDetailsActivity.class);
        intent.putExtra("net.valsavik.mobile.EXTRA_TEAM_ID", idTeam);
        // The flag is passed under the plain key "getContent", and the details activity reads it
        // to decide whether to load content.
        intent.putExtra("getContent", first);
        startActivity(intent);
    }

    @Override
    public final void openPlayer(long idPlayer, boolean first) {
        Intent intent = new Intent(this, PlayerDetailsActivity.class);
        intent.putExtra("net.valsavik.mobile.EXTRA_PLAYER_ID", idPlayer);
        intent.putExtra("getContent", first);
        startActivity(intent);
    }

    @Override
    public final void openResults(boolean fromNotification) {
        // The screen view is reported to both counters before the branch, so it is counted whether
        // the results open from a notification or from the menu.
        tracker.setScreenName("Résultats et classements - Home");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        wysistatTracker.paraPage = "Résultats et classements - Home";
        wysistatTracker.track();

        Log.d("analytics", "Résultats et classements - Home");
        if (fromNotification) {
            // From a notification, the championship screen opens with id 0 and the success flag
            // set, instead of the in-app selection fragment.
            Intent intent = new Intent(this, ChampionshipInfosActivity.class);
            intent.putExtra("net.valsavik.mobile.EXTRA_CHAMPIONSHIP_ID", 0);
            intent.putExtra("net.valsavik.mobile.EXTRA_SUCCESS", true);
            startActivity(intent);
        } else {
            android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // None of the container swaps in this class call addToBackStack, so back from these
            // screens shows the quit confirmation instead of returning to home.
            ft.replace(R.id.container, MyFmSelectionFragment.newInstance());
            ft.commit();
        }
    }

    @Override
    public final void openMyFmTutorial(boolean fromHelp) {
        // The first-time flag is cleared before launching the tutorial, so it is marked as seen
        // even if the user leaves it right away.
        FmPreferences.putBoolean(this, "first_time_my_fm", false);
        Intent intent = new Intent(this, TutorialActivity.class);
        intent.putExtra("net.valsavik.mobile.EXTRA_TUTORIAL_TYPE", "myfm_tutorial");
        intent.putExtra("from_help", fromHelp);
        startActivity(intent);
    }

    @Override
    public final void openWelcomeTutorial() {
        // Pop up de tuto
        Intent intent = new Intent(this, TutorialActivity.class);
        intent.putExtra("net.valsavik.mobile.EXTRA_TUTORIAL_TYPE", "welcome_tutorial");
        // Always flagged as coming from help, unlike openMyFmTutorial, where the caller decides.
        intent.putExtra("from_help", true);
        startActivity(intent);
    }

    @Override
    public final void openInfos() {
        tracker.setScreenName("Infos");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        wysistatTracker.paraPage = "Infos";
        wysistatTracker.track();

        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, InfosFragment.newInstance());
        ft.commit();
    }

    @Override
    public final void openHelp() {
        tracker.setScreenName("Aide");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        wysistatTracker.paraPage = "Aide";
        wysistatTracker.track();

        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, HelpFragment.newInstance());
        ft.commit();

    }

    @Override
    public final void openChampionship(long idChampionship) {
        Intent intent = new Intent(this, ChampionshipInfosActivity.class);
        intent.putExtra("net.valsavik.mobile.EXTRA_CHAMPIONSHIP_ID", idChampionship);
        startActivity(intent);
    }

    /**
     * Lance l'Activity de recherche
     */
    @Override
    public final void openSearch() {
        // The search screen is counted in both trackers before the search activity starts.
        tracker.setScreenName("Recherche");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        wysistatTracker.paraPage = "Recherche";
        wysistatTracker.track();

        // CUSTOM SEARCH BOX
        Intent searchActivity = new Intent(this, SearchActivity.class);
        startActivity(searchActivity);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void checkMenuItem(String title) {
        // The position comes from the drawer adapter by title. Only positions above 0 get checked,
        // so neither the first row nor a negative result is ever marked.
        int position = ((DrawerAdapter) menuFragment.menuList.getAdapter()).findPosition(title);
        if (position > 0) menuFragment.menuList.setItemChecked(position, true);
    }
}
