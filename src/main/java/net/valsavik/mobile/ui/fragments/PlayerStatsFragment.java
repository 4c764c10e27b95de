/*
 * Shows a player's statistics grouped by season in an expandable list, each season header carrying
 * totals summed from its per-championship rows. onActivityCreated reads the player id from the
 * arguments, clears the groups and calls loadStats. loadStats queries the stats, builds the groups
 * and attaches a new adapter with the first group expanded. A successful player broadcast clears
 * the groups and repeats the same load.
 */
package net.valsavik.mobile.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.PlayerStatsAdapter;
import net.valsavik.mobile.adapters.stats.SectionGroup;
import net.valsavik.mobile.adapters.stats.StandingEntry;
import net.valsavik.mobile.objects.PlayerStats;
import net.valsavik.mobile.objects.ranking.StatsChampionship;
import net.valsavik.mobile.ui.base.BaseFragment;

public final class PlayerStatsFragment extends BaseFragment implements ExpandableListView.OnChildClickListener {
    private ExpandableListView statsList;
    private PlayerStatsAdapter adapter;
    private long playerId;
    /**
     * Package-private and kept for the life of the instance. loadStats only fills it while it is
     * empty, so callers clear it first to force a reload.
     */
    ArrayList<SectionGroup> groups = new ArrayList<>();

    public static PlayerStatsFragment newInstance(long id) {
        Bundle bundle = new Bundle();
        bundle.putLong("net.valsavik.mobile.EXTRA_PLAYER_ID", id);

        PlayerStatsFragment fragment = new PlayerStatsFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_stats, container, false);
        statsList = (ExpandableListView) view.findViewById(R.id.stats);

        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        // Bundle.getLong returns 0 if the argument is missing, and stats are then queried for
        // player id 0.
        playerId = bundle.getLong("net.valsavik.mobile.EXTRA_PLAYER_ID");

        // A view created again for the same instance needs the groups rebuilt and its adapter.
        groups.clear();
        loadStats();

        statsList.setOnChildClickListener(this);
    }

    private void loadStats() {

        // Everything, including creating and attaching the adapter, happens only when groups is
        // empty. A call with groups already filled changes nothing on screen.
        if (groups.isEmpty()) {

            ArrayList<PlayerStats> stats = PlayerStats.findAllByPlayer(getActivity(), playerId);

            for (PlayerStats stat : stats) {
                int totalAppearances = 0;
                int totalGoals = 0;
                int totalMinutes = 0;

                // Each season row links to its championship rows through its hsh value.
                ArrayList<StatsChampionship> championships = StatsChampionship.findAll(getActivity(), stat.hsh);

                ArrayList<StandingEntry> entries = new ArrayList<>();
                for (StatsChampionship championship : championships) {
                    StandingEntry entry = new StandingEntry(championship.championshipName, championship.appearances, championship.goals,
                            championship.minutes, championship.color);
                    entries.add(entry);

                    // Season totals are plain int sums over the championship rows. For example,
                    // rows of 10 appearances, 3 goals, 900 minutes and 5, 1, 400 give 15, 4 and
                    // 1300.
                    totalAppearances += championship.appearances;
                    totalGoals += championship.goals;
                    totalMinutes += championship.minutes;
                }

                SectionGroup group = new SectionGroup(stat.year, stat.logo, totalAppearances, totalGoals, totalMinutes, entries);
                groups.add(group);
            }

            // A new adapter is attached on each rebuild instead of notifying the old one.
            adapter = new PlayerStatsAdapter(getActivity(), groups, getLayoutInflater(null));
            statsList.setAdapter(adapter);
            // Only the first group is expanded, and only if at least one season was found; with no
            // stats the list stays empty.
            if (groups.size() > 0) {
                statsList.expandGroup(0);
            }
        }
    }

    @Override
    public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                      int childPosition, long id) {

        // Consumes every child click without any action.
        return true;

    }

    @Override
    public final void handleBroadcast(Context context, Intent intent) {
        String actionReceived = intent.getAction();
        String message = intent.getStringExtra("net.valsavik.mobile.EXTRA_MESSAGE");
        boolean success = intent.getBooleanExtra("net.valsavik.mobile.EXTRA_SUCCESS", false);

        if ("net.valsavik.mobile.ACTION_GET_SINGLE_PLAYER".equals(actionReceived)) {
            if (success) {
                try {
                    // Clear the groups so they are rebuilt
                    if (groups.size() > 0) {
                        // Needed because loadStats does nothing while groups holds data.
                        groups.clear();
                    }

                    loadStats();
                } catch (Exception e) {
                    // Exceptions while rebuilding are printed and not rethrown.
                    e.printStackTrace();
                }
            } else {
                // A failure that carries no message shows nothing.
                if (message != null) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Other actions go to the base class handling.
            super.handleBroadcast(context, intent);
        }
    }
}
