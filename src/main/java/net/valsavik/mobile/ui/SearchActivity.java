/*
 * Starts on SearchFragment with the action bar hidden; showMoreResults puts SearchMoreFragment on
 * the back stack behind a titled bar, and Up or Back pops it and hides the bar again. Fragments
 * write and read results through the SelectionStore setters and getters, and open detail screens
 * through openPlayer, openTeam and openChampionship. Results are plain references that the setters
 * replace without copying.
 */
package net.valsavik.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.ui.base.BaseActivity;
import net.valsavik.mobile.ui.fragments.SearchFragment;
import net.valsavik.mobile.ui.fragments.SearchMoreFragment;
import net.valsavik.mobile.ui.host.SelectionStore;

/**
 * Hosts the search screen and its "more results" screen, and keeps the latest result ids and
 * counts for its fragments, by kind: players, teams and championships.
 */
public class SearchActivity extends BaseActivity implements SelectionStore {

    private Toolbar toolbar;

    /**
     * Each list is null until its setter runs, and is held as given.
     */
    private ArrayList<Long> playerResults;
    private ArrayList<Long> teamResults;
    private ArrayList<Long> championshipResults;

    /**
     * Counts default to 0 and are set apart from the lists, so a count need not equal its list's
     * size.
     */
    private int playerCount;
    private int teamCount;
    private int championshipCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        toolbar = (Toolbar) findViewById(R.id.toolbar_action_bar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.toolbar_text_color));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The first screen has no title and a transparent background; showMoreResults switches to
        // the primary color and a title.
        AppUtils.configureActionBar(this, null, getResources().getColor(android.R.color.transparent), false);

        // The search fragment is the root screen, so the bar starts hidden; after a recreation
        // with a back stack entry it stays shown.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            getSupportActionBar().hide();
        }

        // A restored instance keeps the fragment already in the container instead of adding a
        // second one.
        if (savedInstanceState == null) {
            SearchFragment searchFragment = SearchFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, searchFragment);
            transaction.commit();
        }

    }

    @Override
    public final void handleNotificationIntent(Context context, Intent intent) {
        super.handleNotificationIntent(context, intent);
    }


    /**
     * With name "lyon" the title becomes "<search label>: lyon". The back stack entry lets Up or
     * Back return to the search fragment.
     */
    @Override
    public final void showMoreResults(String name) {

        getSupportActionBar().show();
        AppUtils.configureActionBar(this, getResources().getString(R.string.menu_item_search) + ": " + name, getResources().getColor(R.color.main_primary), false);
        SearchMoreFragment moreFragment = SearchMoreFragment.newInstance(name);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, moreFragment);
        transaction.addToBackStack("search_extra");
        transaction.commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // With a back stack entry, Up pops back to the search fragment and hides the bar
                // to match it; otherwise it closes the activity.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                    getSupportActionBar().hide();
                } else {
                    finish();
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;

    }

    /**
     * Back pops the more-results screen the same way Up does, so the bar is hidden again here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        getSupportActionBar().hide();
    }

    /**
     * openPlayer, openTeam and openChampionship open the page of the given id.
     */
    @Override
    public final void openPlayer(long id) {

        Log.d("playerId", String.valueOf(id));
        Intent intent = new Intent(this, PlayerDetailsActivity.class);
        // Uses the same extra key that PlayerDetailsActivity reads in onCreate.
        intent.putExtra("net.valsavik.mobile.EXTRA_PLAYER_ID", id);
        startActivity(intent);

    }

    @Override
    public final void openTeam(long id) {

        Intent intent = new Intent(this, TeamDetailsActivity.class);
        intent.putExtra("net.valsavik.mobile.EXTRA_TEAM_ID", id);
        startActivity(intent);

    }

    @Override
    public final void openChampionship(long id) {

        Intent intent = new Intent(this, ChampionshipInfosActivity.class);
        intent.putExtra("net.valsavik.mobile.EXTRA_CHAMPIONSHIP_ID", id);
        startActivity(intent);

    }

    @Override
    public final ArrayList<Long> getPlayerIds() {
        return playerResults;
    }

    @Override
    public final ArrayList<Long> getChampionshipIds() {
        return championshipResults;
    }

    @Override
    public final ArrayList<Long> getTeamIds() {
        return teamResults;
    }


    @Override
    public final void setPlayerIds(ArrayList<Long> ids) {
        playerResults = ids;
    }

    @Override
    public final void setTeamIds(ArrayList<Long> ids) {
        teamResults = ids;
    }

    @Override
    public final void setChampionshipIds(ArrayList<Long> ids) {
        championshipResults = ids;
    }

    @Override
    public final int getPlayerCount() {
        return playerCount;
    }

    @Override
    public final int getTeamCount() {
        return teamCount;
    }

    @Override
    public final int getChampionshipCount() {
        return championshipCount;
    }

    @Override
    public final void setPlayerCount(int count) {
        playerCount = count;
    }

    @Override
    public final void setTeamCount(int count) {
        teamCount = count;
    }

    @Override
    public final void setChampionshipCount(int count) {
        championshipCount = count;
    }

}
