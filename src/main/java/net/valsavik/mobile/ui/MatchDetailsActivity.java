/*
 * Shows the details of one match. On first creation it reads a match id from the intent, loads the
 * stored match and starts a fetch for it. It then records consultation history, which can open a
 * one-time tip, and places a MatchDetailsFragment in the container. As the IdActionListener for
 * that fragment, it opens team details or MatchExtraDetailsActivity. View code 0, 1 or 2 in the
 * intent picks ranking, compositions or comments there. Screen views go to both the analytics
 * Tracker and the Wysistat counter; events go to the Tracker only.
 */
package net.valsavik.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.example.wysistat.WysistatCounter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.valsavik.mobile.R;
import net.valsavik.mobile.api.ApiCalls;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.objects.Match;
import net.valsavik.mobile.objects.History;
import net.valsavik.mobile.objects.enums.TypeHistory;
import net.valsavik.mobile.ui.base.BaseActivity;
import net.valsavik.mobile.ui.fragments.MatchDetailsFragment;
import net.valsavik.mobile.ui.host.IdActionListener;

public class MatchDetailsActivity extends BaseActivity implements IdActionListener {

    private Toolbar toolbar;
    private Match match;
    private long matchId;
    public Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_details);
        toolbar = (Toolbar) findViewById(R.id.toolbar_action_bar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text_color));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Obtain the shared Tracker instance.
        tracker = AppUtils.getAnalyticsTracker(getApplicationContext());

        // This block runs only on first creation. After recreation the fragment manager restores
        // the fragment, and match and matchId keep their defaults (null and 0), so event labels
        // then carry no team names.
        if (savedInstanceState == null) {
            matchId = getIntent().getLongExtra("net.valsavik.mobile.EXTRA_MATCH_ID", 0L);
            // A missing extra reads as 0L, so an absent or non-positive id closes the activity at
            // the else branch.
            if (matchId > 0) {
                History history, history1;

                // The locally stored match is read before the network fetch starts, so it may
                // still be null here; trackEvent checks for that.
                match = Match.getById(this, matchId);
                ApiCalls.fetchMatch(this, matchId);
                // History object for user activity
                history = History.find(this, 1L, TypeHistory.CONSULTED_MATCH_DETAILS_ACTIVITY);
                if(history == null) {
                    history = new History(1L, System.currentTimeMillis(), 0, TypeHistory.CONSULTED_MATCH_DETAILS_ACTIVITY);
                    history.insert(this);
                }
                // Update it (if needed) and display a dialog (only once)
                if(history.times == 0) {
                    // History object for this match
                    history1 = History.find(this, matchId, TypeHistory.CONSULTED_SINGLE_MATCH);
                    if(history1 == null) {
                        history1 = new History(matchId, System.currentTimeMillis(), 1, TypeHistory.CONSULTED_SINGLE_MATCH);
                        history1.insert(this);
                    }
                    else if(history1.times < 10) {
                        history1.times += 1;
                        history1.timestamp = System.currentTimeMillis();
                        history1.update(this);
                    }

                    // Example: opening match 42 for the first time stores times 1, so no tip is
                    // shown. Opening it again raises it to 2, which bumps the global flag to 1 and
                    // shows the push tip. After that the flag is non-zero, so this block never
                    // runs again.
                    if(history1.times == 2) {
                        // User know how to use push
                        history.times += 1;
                        history.update(this);
                        Intent intent = new Intent(this, TipsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("net.valsavik.mobile.EXTRA_TIPS_TYPE",
                                getResources().getString(R.string.tips_use_push_match));
                        startActivity(intent);
                    }
                }
                showMatch(matchId);
            } else {
                finish();
            }
        }
    }

    /**
     * The same screen name is sent to the Tracker and to a new Wysistat counter. tracker is not
     * null-checked here, so this relies on onCreate having assigned it.
     */
    private void trackScreen(String screenName) {
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());

        // FM.WYsistat
        WysistatCounter w = new WysistatCounter(this, getString(R.string.wysistat_id));
        w.paraPage = screenName;
        w.track();
        Log.d("analytics", screenName);
    }

    /**
     * The Tracker is fetched again if it is null. The label "Team1 - Team2" is added only when the
     * match was found locally, so the event is still sent without a label otherwise.
     */
    private void trackEvent(String event) {
        if(tracker == null) {
            tracker = AppUtils.getAnalyticsTracker(this);
        }
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.set("Match", event);
        eventBuilder.setCategory("Match");
        eventBuilder.setAction(event);
        if(match != null) {
            eventBuilder.setLabel(match.getTeam1Name() + " - " + match.getTeam2Name());
            Log.d("analytics", match.getTeam1Name() + " - " + match.getTeam2Name());
        }

        tracker.send(eventBuilder.build());

        Log.d("analytics", event);
    }

    /**
     * Each call, whether from onCreate or from the fragment, sends a screen view and a read event.
     * It then replaces the container content without adding a back stack entry.
     */
    @Override
    public final void showMatch(long id) {
        Log.d("match id", String.valueOf(id));

        // Analytics match
        trackScreen("Match");
        trackEvent("Lecture match");

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, MatchDetailsFragment.newInstance(id));
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up pops a back stack entry when one exists and otherwise leaves the activity.
                // showMatch adds no entries, so Up normally finishes.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    finish();
                }
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public final void openTeam(long id) {
        Intent intent = new Intent(this, TeamDetailsActivity.class);
        intent.putExtra("net.valsavik.mobile.EXTRA_TEAM_ID", id);
        startActivity(intent);
    }

    /**
     * View code 0 makes MatchExtraDetailsActivity show the ranking, built from both the
     * championship id and the match id.
     */
    @Override
    public final void openRanking(long champId, long matchId) {
        trackScreen("Match - classement");

        Intent intent = new Intent(this, MatchExtraDetailsActivity.class);
        intent.putExtra("net.valsavik.mobile.EXTRA_CHAMPIONSHIP_ID", champId);
        intent.putExtra("net.valsavik.mobile.EXTRA_MATCH_ID", matchId);
        intent.putExtra("net.valsavik.mobile.EXTRA_VIEW", 0);
        startActivity(intent);
    }

    /**
     * View code 1 selects compositions. No championship id is sent, so the target reads it as 0.
     */
    @Override
    public final void openCompositions(long matchId) {
        trackScreen("Match - composition");

        Intent intent = new Intent(this, MatchExtraDetailsActivity.class);
        intent.putExtra("net.valsavik.mobile.EXTRA_MATCH_ID", matchId);
        intent.putExtra("net.valsavik.mobile.EXTRA_VIEW", 1);
        startActivity(intent);
    }

    /**
     * View code 2 falls into the target's default branch, which loads the match locally to build
     * the comments fragment.
     */
    @Override
    public final void openComments(long matchId) {
        trackEvent(getString(R.string.analytics_fb_comments));

        Intent intent = new Intent(this, MatchExtraDetailsActivity.class);
        intent.putExtra("net.valsavik.mobile.EXTRA_MATCH_ID", matchId);
        intent.putExtra("net.valsavik.mobile.EXTRA_VIEW", 2);
        startActivity(intent);
    }

    @Override
    public final void handleNotificationIntent(Context context, Intent intent) {
        super.handleNotificationIntent(context, intent);
    }
}
