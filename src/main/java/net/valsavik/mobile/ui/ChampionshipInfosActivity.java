/*
 * Hosts championship screens in R.id.container. It picks the first fragment from the intent
 * extras, swaps fragments when ItemSelectionListener calls arrive, and opens MatchDetailsActivity
 * for a match. Screen views go to both Google Analytics and Wysistat through trackScreen. A
 * GET_CHAMPIONSHIP_CONTENT broadcast stores the round id that getRoundId returns, and other
 * broadcasts fall through to BaseActivity.
 */
package net.valsavik.mobile.ui;

import com.example.wysistat.WysistatCounter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.valsavik.mobile.R;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.objects.Championship;
import net.valsavik.mobile.ui.base.BaseActivity;
import net.valsavik.mobile.ui.fragments.ChampionshipFragment;
import net.valsavik.mobile.ui.fragments.ChampionshipListFragment;
import net.valsavik.mobile.ui.fragments.MyFmSelectionFragment;
import net.valsavik.mobile.ui.host.ItemSelectionListener;

public class ChampionshipInfosActivity extends BaseActivity implements ItemSelectionListener {

    private Toolbar toolbar;
    private Tracker tracker;
    private Championship mChampionship;
    /**
     * Round auquel se réfère ce championship
     */
    private long roundId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_championship_infos);

        toolbar = (Toolbar) findViewById(R.id.toolbar_action_bar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text_color));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tracker = AppUtils.getAnalyticsTracker(this);

        final long championshipId = getIntent().getLongExtra(
                "net.valsavik.mobile.EXTRA_CHAMPIONSHIP_ID", 0);
        // An id of 0 means the extra is absent. The success flag then chooses
        // MyFmSelectionFragment over the full list. Each initial fragment is placed with replace
        // semantics and no back-stack entry, so Up on it finishes the activity.
        if (championshipId == 0) {
            if (getIntent().getBooleanExtra("net.valsavik.mobile.EXTRA_SUCCESS", false)) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container, MyFmSelectionFragment.newInstance());
                fragmentTransaction.commit();
            } else {
                showAllChampionships(true);
            }
        } else {
            showChampionship(championshipId, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean handled = true;

        switch (id) {
            case android.R.id.home:
                // Up pops one fragment added with replace=false; with an empty back stack it
                // closes the activity.
                final int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
                if (backStackCount > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    finish();
                }
                break;
            default:
                // Other menu items go to the superclass, whose return value becomes the handled
                // result.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    public void trackScreen(String screenName) {
        // Recreates the tracker lazily if it is null, then sends the screen name to Google
        // Analytics.
        if (tracker == null)
            tracker = AppUtils.getAnalyticsTracker(this);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
        //=== Init wysistat ===//
        WysistatCounter counter = new WysistatCounter(this, getString(R.string.wysistat_id));
        counter.paraPage = screenName;
        counter.track();

        Log.d("analytics", screenName);
    }

    @Override
    public void showAllChampionships(boolean replace) {
        trackScreen("Résultats et classements - Toutes les compétitions");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, ChampionshipListFragment.newInstance());
        // replace=false pushes this screen as "championship_list" so Up or back returns to the
        // previous fragment.
        if (!replace) fragmentTransaction.addToBackStack("championship_list");
        fragmentTransaction.commit();
    }

    @Override
    public void showChampionship(long itemId, boolean replace) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, ChampionshipFragment.newInstance(itemId));
        // With replace=false the championship detail is pushed as "championship_infos"; with true
        // it replaces the container without history.
        if (!replace) fragmentTransaction.addToBackStack("championship_infos");
        fragmentTransaction.commit();
    }

    @Override
    public void openMatch(long id) {
        trackScreen("Match");
        // Tracks "Match" before starting the details screen, which receives the id in
        // EXTRA_MATCH_ID.
        final Intent matchIntent = new Intent(this, MatchDetailsActivity.class);
        matchIntent.putExtra("net.valsavik.mobile.EXTRA_MATCH_ID", id);
        startActivity(matchIntent);
    }

    @Override
    public void handleNotificationIntent(Context context, Intent intent) {
        final String action = intent.getAction();
        final String error = intent.getStringExtra("net.valsavik.mobile.EXTRA_MESSAGE");
        // success defaults to false, so an intent without the extra follows the error branch, and
        // a Toast appears only when an error message is present.
        final boolean success = intent.getBooleanExtra("net.valsavik.mobile.EXTRA_SUCCESS", false);
        if ("net.valsavik.mobile.GET_CHAMPIONSHIP_CONTENT".equals(action)) {
            if (success) {
                try {
                    // roundId falls back to -1 when the extra is missing. It is stored before the
                    // championship lookup, so a failing lookup still keeps the new round id.
                    roundId = intent.getLongExtra("net.valsavik.mobile.EXTRA_ROUND_ID", -1);
                    mChampionship = Championship.findById(context, mChampionship.id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (error != null) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        } else {
            super.handleNotificationIntent(context, intent);
        }
    }

    /**
     * @return l'identifiant de la journée en cours de championnat
     */
    @Override
    public long getRoundId() {
        // Returns 0 until a successful GET_CHAMPIONSHIP_CONTENT broadcast arrives, and -1 when
        // that broadcast carried no round id.
        return roundId;
    }
}
