/*
 * Shows articles in a swipeable ViewPager. The article list is rebuilt from intent extras on every
 * creation, and the pager opens on the requested article. Each article shown sends a read event
 * and screen view. Page changes also check History records to show swipe and share tips once,
 * reset the ad flag, and send a local broadcast with the new article id. The activity also drives
 * the AATKit banner through resume and pause, inserts or detaches the placement view on request,
 * opens comments as a back-stack fragment, and lets Back leave fullscreen video first.
 */
package net.valsavik.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.example.wysistat.WysistatCounter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.intentsoftware.addapptr.AATKit;

import java.util.ArrayList;

import net.valsavik.mobile.ValsaVik;
import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.ArticlePagerAdapter;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.commons.PlacementReloader;
import net.valsavik.mobile.objects.AdvertisingValue;
import net.valsavik.mobile.objects.Article;
import net.valsavik.mobile.objects.History;
import net.valsavik.mobile.objects.enums.TypeAdvertising;
import net.valsavik.mobile.objects.enums.TypeHistory;
import net.valsavik.mobile.objects.enums.TypeNews;
import net.valsavik.mobile.objects.menu.Menu2;
import net.valsavik.mobile.ui.base.BaseActivity;
import net.valsavik.mobile.ui.customs.FullscreenVideoChromeClient;
import net.valsavik.mobile.ui.fragments.CommentsFragment;
import net.valsavik.mobile.ui.host.NamedValueListener;

public class NewsDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, NamedValueListener {

    private Toolbar toolbar;
    private ViewPager pager;
    private ArticlePagerAdapter pagerAdapter;
    private int currentPosition;
    private Article article;
    private long articleId;
    private boolean hasAdtechBanner;
    private boolean hasInmobiBanner;
    private WysistatCounter wysistat;
    private Tracker tracker;
    private History history;
    private boolean adAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);
        pager = (ViewPager) findViewById(R.id.pager_news);
        // The pager keeps one page on each side of the current one alive.
        pager.setOffscreenPageLimit(1);
        toolbar = (Toolbar) findViewById(R.id.toolbar_action_bar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text_color));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AppUtils.configureActionBar(NewsDetailsActivity.this, null,
                getResources().getColor(android.R.color.transparent), false);

        // The pager is built from the intent on every creation, including after recreation.
        {
            // This local articleId shadows the field, which is set only once the id is known to be
            // positive.
            long articleId = getIntent().getLongExtra("net.valsavik.mobile.EXTRA_NEWS_ID", 0L);
            // The default limit is 1. A limit of 0 under home filter 0 restricts the list to the
            // opened article.
            int newsLimit = getIntent().getIntExtra("net.valsavik.mobile.EXTRA_NEWS_LIMIT", 1);
            ArrayList<Article> articles = new ArrayList<Article>();
            article = Article.getById(this, articleId);

            // The default of -1 matches no case below, so the list stays empty and the pager gets
            // an adapter with no pages.
            int environmentType = getIntent().getIntExtra("net.valsavik.mobile.EXTRA_ENVIRONMENT_TYPE", -1);

            // A missing or non-positive id reads as 0 or less and finishes the activity.
            if (articleId > 0) {
                this.articleId = article.getId();
                if (articles.size() == 0) {
                    // Environment 2 uses a serialized list passed in the intent, 0 uses home
                    // filters, 1 uses MyFm or team news, and 3 uses a menu rubric.
                    switch (environmentType) {
                        case 2:
                            articles = Article.getTeamNews(this, (ArrayList) getIntent()
                                    .getSerializableExtra("net.valsavik.mobile.EXTRA_NEWS_ARRAY"));
                            break;

                        case 0:
                            int filterType = getIntent().getIntExtra("net.valsavik.mobile.EXTRA_NEWS_FILTER", -1);
                            // Filter 0 gives the home news up to newsLimit, 1 the flashes, 2 the
                            // highlights of the home menu, and 4 the sorted videos. Any other
                            // filter keeps the empty list.
                            switch (filterType) {
                                case 0:
                                    if (newsLimit == 0) {
                                        articles = new ArrayList<Article>();
                                        articles.add(article);
                                    } else {
                                        articles = AppUtils.getHomeNews(this, newsLimit);
                                    }
                                    break;
                                case 1:
                                    articles = Article.getFlashs(this);
                                    break;
                                case 2:
                                    Menu2 menu = Menu2.findByCode(this, getString(R.string.menu_item_home));
                                    articles = AppUtils.getNewsWithHighlights(this, menu.id);
                                    break;
                                case 4:
                                    articles = AppUtils.getVideoNewsSorted(this);
                                    break;
                            }
                            break;
                        case 1:
                            // The same EXTRA_NEWS_FILTER extra is read here as a team id, and 0
                            // selects all MyFm news up to newsLimit.
                            int teamId = getIntent().getIntExtra("net.valsavik.mobile.EXTRA_NEWS_FILTER", -1);
                            if (teamId == 0) {
                                articles = Article.getAllFromMyFm(this, newsLimit);
                            } else {
                                articles = Article.getNewsForTeam(this, teamId);
                            }
                            break;

                        case 3:
                            articles = AppUtils.getMenuRubricArticles(this, getIntent().getIntExtra(
                                    "net.valsavik.mobile.EXTRA_NEWS_FILTER", -1), newsLimit);
                            break;
                    }
                }

                // A source returning null leaves the pager without an adapter and the banner flags
                // false.
                if (articles != null) {
                    // The last matching index wins. If the article is absent, the position stays
                    // 0. Example: ids [5, 9, 12] with article 9 give position 1.
                    for (int i = 0; i < articles.size(); i++) {
                        if (articles.get(i).getId() == article.getId()) {
                            currentPosition = i;
                        }
                    }

                    pagerAdapter = new ArticlePagerAdapter(articles, getSupportFragmentManager(), article.getId());
                    pager.setAdapter(pagerAdapter);
                    pager.addOnPageChangeListener(this);
                    pager.setCurrentItem(currentPosition);

                    // Opening at index 0 changes no page, so no selection callback follows and the
                    // read is tracked here. Other start positions reach onPageSelected, registered
                    // above. This is limited to first creation.
                    if(currentPosition == 0 && savedInstanceState == null) {
                        trackArticleRead();
                    }

                    AdvertisingValue advertisingValue = AdvertisingValue.getByType(this,
                            TypeAdvertising.BANN_ADTECH);
                    hasAdtechBanner = advertisingValue != null ? advertisingValue.value != 0 : false;
                    advertisingValue = AdvertisingValue.getByType(this,
                            TypeAdvertising.BANN_INMOBI);
                    // A missing advertising row or a value of 0 disables the banner. The InMobi
                    // flag gates the AATKit work in onResume and onPause.
                    hasInmobiBanner = advertisingValue != null ? advertisingValue.value != 0 : false;
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public final void handleNotificationIntent(Context context, Intent intent) {
        super.handleNotificationIntent(context, intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // AATKit is resumed first, then a reload is scheduled for the stored placement id unless
        // it is -1.
        if (hasInmobiBanner) {
            AATKit.onActivityResume(this);

            final ValsaVik application = (ValsaVik) getApplication();
            if (application.bannerNewsDetailsPlacementId != -1) {
                PlacementReloader.scheduleReload(application.bannerNewsDetailsPlacementId);
            }
        }
    }

    @Override
    public void onPause() {
        // The reload is cancelled before AATKit is paused, and both happen before super.onPause.
        if (hasInmobiBanner) {
            final ValsaVik application = (ValsaVik) getApplication();
            if (application.bannerNewsDetailsPlacementId > 0) {
                PlacementReloader.cancelReload(application.bannerNewsDetailsPlacementId);
            }
            AATKit.onActivityPause(this);
        }
        super.onPause();
    }

    /* Insert ad into the activity */
    public final void showAdPlacement(int placementId, ViewGroup container) {
        // adAdded limits insertion to one per page, and onPageSelected resets it. Placement ids of
        // 0 or less are ignored.
        if (placementId > 0 && !adAdded) {
            View adPlacementView = AATKit.getPlacementView(placementId);
            if (adPlacementView != null) {
                // A view can have only one parent, so it is detached from its current parent before
                // addView. addView would throw if the view were still attached.
                if (adPlacementView.getParent() != null) {
                    // removeAdPlacement acts only while adAdded is false, which still holds at
                    // this point.
                    removeAdPlacement(placementId);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                container.addView(adPlacementView, params);
                adAdded = true;
            }
        }
    }

    /* Remove ad from the activity */
    public final void removeAdPlacement(int placementId) {
        // This does nothing once an ad has been added for the current page, or for ids of 0 or
        // less.
        if (placementId > 0 && !adAdded) {
            View adPlacementView = AATKit.getPlacementView(placementId);
            if (adPlacementView != null && adPlacementView.getParent() != null) {
                ((ViewGroup)adPlacementView.getParent()).removeView(adPlacementView);
            }
        }
    }

    /**
     * The Tracker and Wysistat counter are created on first use. NEWS and TOP articles are
     * reported under "News", and every other type under "Flash". The event label is the article
     * title.
     */
    private void trackArticleRead() {
        if(tracker == null) {
            tracker = AppUtils.getAnalyticsTracker(getApplicationContext());
        }

        if(wysistat == null) {
            wysistat = new WysistatCounter(this, getString(R.string.wysistat_id));
        }

        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        if (article.getNewsType() == TypeNews.NEWS || article.getNewsType() == TypeNews.TOP) {

            eventBuilder.set("News", article.getTitle());
            eventBuilder.setCategory("News");
            eventBuilder.setAction(getString(R.string.analytics_read_news));

            tracker.setScreenName("News");
            tracker.send(new HitBuilders.AppViewBuilder().build());

            wysistat.paraPage = "News";
            wysistat.track();
            Log.d(getString(R.string.analytics_read_news), article.getTitle());
        } else {
            eventBuilder.set("Flash", article.getTitle());
            eventBuilder.setCategory("Flash");
            eventBuilder.setAction(getString(R.string.analytics_read_flash));

            tracker.setScreenName("Flash");
            tracker.send(new HitBuilders.AppViewBuilder().build());

            wysistat.paraPage = "Flash";
            wysistat.track();
            Log.d(getString(R.string.analytics_read_flash), article.getTitle());
        }
        eventBuilder.setLabel(article.getTitle());
        tracker.send(eventBuilder.build());
    }

    /**
     * This uses the tracker field without a null check, so it depends on an earlier
     * trackArticleRead having created it. The comments fragment is pushed as "comments", so Back
     * returns to the pager.
     */
    @Override
    public final void openComments(String commentUrl, String commentTitle) {
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        if (article.getNewsType() == TypeNews.NEWS || article.getNewsType() == TypeNews.TOP) {
            eventBuilder.set("News", article.getTitle());
            eventBuilder.setCategory("News");
        } else {
            eventBuilder.set("Flash", article.getTitle());
            eventBuilder.setCategory("Flash");
        }
        eventBuilder.setAction(getString(R.string.analytics_fb_comments));
        eventBuilder.setLabel(article.getTitle());
        tracker.send(eventBuilder.build());

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, CommentsFragment.newInstance(commentUrl, commentTitle));
        transaction.addToBackStack("comments");
        transaction.commit();
    }

    @Override
    public final void openTeam(long id) {
        Intent intent = new Intent(this, TeamDetailsActivity.class);
        intent.putExtra("net.valsavik.mobile.EXTRA_TEAM_ID", id);
        startActivity(intent);
    }

    @Override
    public final void openPlayer(long id) {
        Intent intent = new Intent(this, PlayerDetailsActivity.class);
        intent.putExtra("net.valsavik.mobile.EXTRA_PLAYER_ID", id);
        startActivity(intent);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // The current article becomes the one at the newly selected index of the adapter's list.
        article = pagerAdapter.articles.get(position);
        trackArticleRead();

        // Show user tips if needed
        if(history == null && articleId != article.getId()) {
            history = new History(1L, System.currentTimeMillis(), 1,
                    TypeHistory.USER_KNOWS_HOW_TO_SWIPE);
            history.insert(this);
        }
        history = History.find(this, 1L, TypeHistory.USER_KNOWS_HOW_TO_SWIPE);
        // The swipe tip opens only when no swipe record exists and more than 3 single-news records
        // are stored, for example 4. Its record is inserted first, so it opens once.
        if(history == null && History.findAll(this, TypeHistory.CONSULTED_SINGLE_NEWS).size() > 3) {
            history = new History(1L, System.currentTimeMillis(), 1,
                    TypeHistory.USER_KNOWS_HOW_TO_SWIPE);
            history.insert(this);
            Intent intent = new Intent(this, TipsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("net.valsavik.mobile.EXTRA_TIPS_TYPE", getResources().getString(R.string.tips_swipe));
            startActivity(intent);
        }

        // Other Tips
        if(History.find(this, 1L, TypeHistory.USER_KNOWS_HOW_TO_SHARE) == null &&
                History.findAll(this, TypeHistory.CONSULTED_SINGLE_NEWS).size() > 38) {
            new History(1L, System.currentTimeMillis(), 1,
                    TypeHistory.USER_KNOWS_HOW_TO_SHARE).insert(this);
            Intent intent = new Intent(this, TipsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("net.valsavik.mobile.EXTRA_TIPS_TYPE",
                    getResources().getString(R.string.tips_share_news));
            startActivity(intent);
        }

        // Resetting the flag lets the new page insert its ad. The broadcast carries the new
        // article id and the package name as its category.
        adAdded = false;
        Intent intent = new Intent("net.valsavik.mobile.ACTION_NEWS_PAGE_CHANGED");
        intent.addCategory(getPackageName());
        intent.putExtra("net.valsavik.mobile.EXTRA_NEWS_ID", article.getId());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // A FullscreenVideoChromeClient stored as the decor view tag means video may be
        // fullscreen. Back then calls exitFullscreenIfShowing instead of leaving, and any other
        // tag falls through to normal Back.
        Object tag = getWindow().getDecorView().getTag();
        if(tag != null && tag instanceof FullscreenVideoChromeClient) {
            FullscreenVideoChromeClient chromeClient = (FullscreenVideoChromeClient) tag;
            chromeClient.exitFullscreenIfShowing();
        } else {
            super.onBackPressed();
        }
    }
}
