/*
 * Builds a team's squad list, grouped by playing position. onActivityCreated reads the team id
 * from the arguments, finds the team, and queries its players once for each of five positions. The
 * results are flattened into a single TimelineEvent list in a fixed order (goal, defense, middle,
 * attack, other), with a header row in front of each non-empty group. Clicking a row with a
 * positive id asks the host activity, through ChildrenStore, to open that player.
 */
package net.valsavik.mobile.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.TeamEffectivesAdapter;
import net.valsavik.mobile.adapters.items.TimelineEvent;
import net.valsavik.mobile.objects.Player;
import net.valsavik.mobile.objects.Team;
import net.valsavik.mobile.objects.enums.TypePlayer;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.host.ChildrenStore;

public final class TeamEffectivesFragment extends BaseFragment implements
        OnItemClickListener {

    /**
     * Loaded in onActivityCreated; its id is the key for every position query.
     */
    private Team team;
    private ListView listView;
    private ArrayList<TimelineEvent> items;

    public static TeamEffectivesFragment newInstance(long idTeam) {

        Bundle bundle = new Bundle();
        bundle.putLong("net.valsavik.mobile.EXTRA_TEAM_ID", idTeam);
        TeamEffectivesFragment f = new TeamEffectivesFragment();
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_team_effectives, container,
                false);
        listView = (ListView) v.findViewById(R.id.list_effectives);

        return v;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing key reads as 0 and is passed straight to Team.findById.
        long teamId = getArguments().getLong("net.valsavik.mobile.EXTRA_TEAM_ID");

        team = Team.findById(getActivity(), teamId);

        listView.setOnItemClickListener(this);
        ArrayList<Player> goalkeeper = Player.getTeamPlayersByPosition(
                getActivity(), team.id, TypePlayer.GOAL);
        ArrayList<Player> defender = Player.getTeamPlayersByPosition(
                getActivity(), team.id, TypePlayer.DEFENSE);
        ArrayList<Player> midfielder = Player.getTeamPlayersByPosition(
                getActivity(), team.id, TypePlayer.MIDDLE);
        ArrayList<Player> attacker = Player.getTeamPlayersByPosition(
                getActivity(), team.id, TypePlayer.ATTACK);
        ArrayList<Player> others = Player.getTeamPlayersByPosition(
                getActivity(), team.id, TypePlayer.OTHER);
        // Rebuilt from scratch on each call, so the list never carries rows from an earlier pass.
        items = new ArrayList<TimelineEvent>();

        // A position with no players adds neither a header nor rows. With 2 keepers and 0
        // defenders the list starts with the goals header and 2 player rows, followed directly by
        // the middles header if there are midfielders.
        if (goalkeeper.size() > 0) {
            // The single-string constructor makes a section header; the six-argument form used
            // below makes a player row.
            items.add(new TimelineEvent(getResources().getString(
                    R.string.goals)));
            for (Player g : goalkeeper) {
                // Each player row carries the player id, which the adapter can supply to
                // onItemClick.
                items.add(new TimelineEvent(g.playerId, g.name, g.image, g.age,
                        g.nbMatch, g.nbGoals));
            }
        }
        if (defender.size() > 0) {
            items.add(new TimelineEvent(getResources().getString(
                    R.string.defenses)));
            for (Player d : defender) {
                items.add(new TimelineEvent(d.playerId, d.name, d.image, d.age,
                        d.nbMatch, d.nbGoals));
            }
        }
        if (midfielder.size() > 0) {
            items.add(new TimelineEvent(getResources().getString(
                    R.string.middles)));
            for (Player d : midfielder) {
                items.add(new TimelineEvent(d.playerId, d.name, d.image, d.age,
                        d.nbMatch, d.nbGoals));
            }
        }
        if (attacker.size() > 0) {
            items.add(new TimelineEvent(getResources().getString(
                    R.string.attacks)));
            for (Player d : attacker) {
                items.add(new TimelineEvent(d.playerId, d.name, d.image, d.age,
                        d.nbMatch, d.nbGoals));
            }
        }
        if (others.size() > 0) {
            items.add(new TimelineEvent(getResources().getString(
                    R.string.others)));
            for (Player d : others) {
                items.add(new TimelineEvent(d.playerId, d.name, d.image, d.age,
                        d.nbMatch, d.nbGoals));
            }
        }
        // The adapter receives the flattened list, so list positions line up with items.
        TeamEffectivesAdapter teamCompoAdapter = new TeamEffectivesAdapter(
                getLayoutInflater(null), items, getActivity());
        listView.setAdapter(teamCompoAdapter);

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
        // Only positive ids open a player; rows reporting 0 or less are ignored. The cast requires
        // the host activity to implement ChildrenStore, otherwise it throws ClassCastException.
        if (id > 0) {
            ((ChildrenStore) getActivity()).openPlayer(id);
        }
    }
}
