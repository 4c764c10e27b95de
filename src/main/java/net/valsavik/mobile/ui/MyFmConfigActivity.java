/*
 * Configures the MyFm settings through fragments in one container. The root is either the
 * notifications list or, when the intent flags a first visit, the club selection screen. From
 * selection, the fragments call back through LifecycleListener to push the championship list and
 * then one championship's clubs. Each of these steps adds a named back stack entry, so Up and Back
 * walk back through them. Every screen change sends its screen name to both the analytics Tracker
 * and the shared Wysistat counter.
 */
package net.valsavik.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.example.wysistat.WysistatCounter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import net.valsavik.mobile.R;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.ui.base.BaseActivity;
import net.valsavik.mobile.ui.host.LifecycleListener;
import net.valsavik.mobile.ui.fragments.ChampionshipsFragment;
import net.valsavik.mobile.ui.fragments.SelectionFragment;
import net.valsavik.mobile.ui.fragments.ClubsFragment;
import net.valsavik.mobile.ui.fragments.NotificationsFragment;

/**
 * My FM Configuration Activity.
 */
public class MyFmConfigActivity extends BaseActivity implements LifecycleListener {

    /**
     * The map is recreated empty in every onCreate, so entries placed in it do not survive
     * recreation of the activity.
     */
    public HashMap<Long, Boolean> clubSelection;
    private Toolbar toolbar;
    private int pagerHomePosition;
    /**
     * When true, the club selection screen is the root and gets no back stack entry.
     */
    boolean firstTimeMyFm = false;
    private WysistatCounter w;
    public Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfm_config);
        toolbar = (Toolbar) findViewById(R.id.toolbar_action_bar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text_color));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        clubSelection = new HashMap<Long, Boolean>();
        pagerHomePosition = getIntent().getIntExtra("pager_home_position", 0);
        firstTimeMyFm = getIntent().getBooleanExtra("first_time_my_fm", false);

        // Obtain the shared Tracker instance.
        tracker = AppUtils.getAnalyticsTracker(getApplicationContext());

        // Created before the branch because showClubSelection, showAllChampionships and
        // showChampionshipClubs all reuse this counter.
        w = new WysistatCounter(this, getString(R.string.wysistat_id));
        // Fragments are added only on first creation, and the fragment manager restores the stack
        // after recreation.
        if (savedInstanceState == null && firstTimeMyFm) {
            showClubSelection();
        } else if (savedInstanceState == null) {
            w.paraPage = "Mon FM - config pushs";
            w.track();
            tracker.setScreenName("Mon FM - config pushs");
            tracker.send(new HitBuilders.AppViewBuilder().build());
            FragmentTransaction transaction;
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, NotificationsFragment.newInstance());
            transaction.commit();
        }
    }

    @Override
    public final void handleNotificationIntent(Context context, Intent intent) {
        super.handleNotificationIntent(context, intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Example: notifications, then selection, then all championships, then clubs
                // leaves three entries. Three presses of Up return to notifications, and a fourth
                // finishes the activity.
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

    /**
     * The "notification_list" entry is added only outside the first-visit flow. That lets Back
     * return to the notifications root, while in the first-visit flow selection is itself the root
     * and Up finishes.
     */
    @Override
    public final void showClubSelection() {
        tracker.setScreenName("Mon FM - ajout club - Home");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        w.paraPage = "Mon FM - ajout club - Home";
        w.track();

        FragmentTransaction transaction;
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, SelectionFragment.newInstance());
        if (!firstTimeMyFm) {
            transaction.addToBackStack("notification_list");
        }
        transaction.commit();
    }

    /**
     * Pushed as "selection_list", so popping it returns to the selection screen.
     */
    @Override
    public final void showAllChampionships() {
        w.paraPage = "Mon FM - ajout club - Toutes les compétitions";
        w.track();
        tracker.setScreenName("Mon FM - ajout club - Toutes les compétitions");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, ChampionshipsFragment.newInstance());
        transaction.addToBackStack("selection_list");
        transaction.commit();
    }

    /**
     * The championship id chosen on the previous screen is passed to ClubsFragment. Popping
     * "clubs" returns to the championship list.
     */
    @Override
    public final void showChampionshipClubs(long idChamp) {
        w.paraPage = "Mon FM - ajout club - Liste équipes";
        w.track();
        tracker.setScreenName("Mon FM - ajout club - Liste équipes");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, ClubsFragment.newInstance(idChamp));
        transaction.addToBackStack("clubs");
        transaction.commit();
    }
}
