/*
 * Shows a team's match results in an expandable list, with one group per championship. A map from
 * championship id to match ids arrives serialized in the arguments. onCreateView turns each map
 * entry into an ItemGroup named after the championship and filled with one MatchItem per match,
 * using labels from AppUtils and the championship color. The same groups list backs both the
 * adapter and onChildClick, which maps a tapped child to its match id and asks the host
 * ChildrenStore to open it.
 */
package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.TeamResultsAdapter;
import net.valsavik.mobile.adapters.matches.ItemGroup;
import net.valsavik.mobile.adapters.matches.MatchItem;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.objects.Championship;
import net.valsavik.mobile.objects.Match;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.host.ChildrenStore;

public final class TeamResultsFragment extends BaseFragment implements
        OnChildClickListener {

    /**
     * Keys are championship ids, and each value lists the match ids shown under that championship.
     */
    private HashMap<Long, ArrayList<Long>> resultsMap;
    private ExpandableListView listView;
    private TeamResultsAdapter adapter;
    /**
     * Holds the group currently being filled; after the loop it refers to the last group built.
     */
    private ItemGroup group;
    /**
     * Created with the fragment, so it outlives a view; clearing it in onCreateView stops a
     * recreated view from showing each group twice.
     */
    private ArrayList<ItemGroup> groups = new ArrayList<ItemGroup>();

    public static TeamResultsFragment newInstance(
            HashMap<Long, ArrayList<Long>> resultsMap) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("results", resultsMap);

        TeamResultsFragment f = new TeamResultsFragment();
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment adds no items to the options menu.
        setHasOptionsMenu(false);

    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_team_results, container,
                false);
        resultsMap = (HashMap<Long, ArrayList<Long>>) getArguments()
                .getSerializable("results");

        listView = (ExpandableListView) v.findViewById(R.id.listViewExpandable);
        groups.clear();

        // A null map leaves groups empty, and the adapter is still set with no rows.
        if (this.resultsMap != null) {
            // HashMap iteration order is unspecified, so groups are not shown in any particular
            // championship order.
            for (Map.Entry<Long, ArrayList<Long>> map : this.resultsMap
                    .entrySet()) {

                Championship championship = Championship.findById(getActivity(), map.getKey());

                this.group = new ItemGroup(championship.name);

                // Matches keep the order of their id list; each Long is unboxed for the lookup.
                for (final long id : map.getValue()) {

                    final Match match = Match.getById(getActivity(), id);
                    // Both labels are derived per match from the Match object through AppUtils.
                    String limit = AppUtils.getMinuteLabel(getActivity(),match);
                    String prolong = AppUtils.getProlongationLabel(getActivity(), match);

                    String roundLabel = match.getRoundLabel();
                    group.items.add(new MatchItem(id, match.getTeam1Name(),
                            match.getTeam2Name(), match.getScore1(), match
                                    .getScore2(), match.getTeamImg1(),
                            match.getTeamImg2(), roundLabel,
                            match.getDate(), match.getStatus(),
                            championship.color, prolong, limit));
                }
                groups.add(this.group);

            }
        }
        this.adapter = new TeamResultsAdapter(getActivity(), groups, inflater);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnChildClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id) {
        // Reads the id from groups rather than the id parameter, relying on the adapter presenting
        // groups and items in the same order as this list.
        long matchId = this.groups.get(groupPosition).items.get(childPosition).id;
        ((ChildrenStore) getActivity()).openMatch(matchId);
        // Returning true marks the click as handled.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        }
        return super.onOptionsItemSelected(item);
    }

}
