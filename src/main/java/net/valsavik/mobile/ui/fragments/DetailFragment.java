/*
 * Shows either a team's or a player's details as label and value rows in a list. newInstance
 * stores an id and an environment type in the fragment arguments. onActivityCreated reads them,
 * loads a Team when the type is "team" and a Player otherwise, and then populateList turns that
 * object into InfoItem rows behind a new TeamDetailsAdapter. handleBroadcast reloads the object
 * and rebuilds the list when a single-team or single-player fetch reports success, and otherwise
 * shows the broadcast's message. populateList needs environmentType and the matching object to be
 * set first, so onActivityCreated must run before any rebuild.
 */
package net.valsavik.mobile.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.TeamDetailsAdapter;
import net.valsavik.mobile.adapters.items.InfoItem;
import net.valsavik.mobile.objects.Player;
import net.valsavik.mobile.objects.Team;
import net.valsavik.mobile.objects.enums.TypePlayer;
import net.valsavik.mobile.ui.base.BaseFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DetailFragment extends BaseFragment {

    private ListView listView;

    /**
     * Rows for the adapter. Each populateList call replaces this list with a new one instead of
     * clearing it.
     */
    private ArrayList<InfoItem> items;

    private Team team;

    private Player player;

    /**
     * Only the exact string "team" selects the team branch, and any other non-null value is
     * handled as a player. A null value throws on the equals call in onActivityCreated, which is
     * outside the try.
     */
    private String environmentType;

    private long id;

    /**
     * Both values go into the arguments bundle, which Android restores when it recreates the
     * fragment; plain fields are not restored.
     */
    public static DetailFragment newInstance(long id, String environmentType) {
        Bundle args = new Bundle();
        args.putLong("net.valsavik.mobile.EXTRA_TEAM_ID", id);
        args.putString("net.valsavik.mobile.EXTRA_ENVIRONMENT_TYPE", environmentType);
        DetailFragment detailFragment = new DetailFragment();
        detailFragment.setArguments(args);
        return detailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(
                R.layout.fragment_listview, container, false);
        listView = (ListView) view.findViewById(R.id.listview);
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        id = arguments.getLong("net.valsavik.mobile.EXTRA_TEAM_ID");
        environmentType = arguments.getString("net.valsavik.mobile.EXTRA_ENVIRONMENT_TYPE");
        // The object is loaded before populateList because populateList dereferences team or
        // player without a null check.
        if (environmentType.equals("team")) {
            team = Team.findById(getActivity(), id);
        } else {
            player = Player.getPlayerById(getActivity(), id);
        }
        // Any exception, such as a JSONException from a malformed palmares string, is only
        // printed. The adapter is set only at the end of populateList, so the list then keeps its
        // previous adapter, or none on first creation.
        try {
            populateList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 1 rows pair a label from resources with a value. The branch follows environmentType,
     * not the broadcast that caused a rebuild.
     */
    private void populateList() throws JSONException {
        if (environmentType.equals("team")) {
            items = new ArrayList<InfoItem>();
            items.add(new InfoItem(1, getResources().getString(
                    R.string.president), team.presidentName));
            items.add(new InfoItem(1, getResources().getString(
                    R.string.trainee_name), team.coachName));
            items.add(new InfoItem(1, getResources().getString(R.string.year),
                    String.valueOf(team.year)));
            items.add(new InfoItem(1, getResources()
                    .getString(R.string.stadium), team.stadiumName));
            items.add(new InfoItem(1, getResources().getString(
                    R.string.capacity), String.valueOf(team.capacity)));
            items.add(new InfoItem(1, getResources().getString(
                    R.string.average_affluence), String.valueOf(team.avAffluence)));
            // Trophy data is optional. When present it is a JSON array of objects, each with an
            // int "win" and a string "cha", and an empty InfoItem is added once before those rows.
            if (team.palmares != null) {
                JSONArray palmares = new JSONArray(team.palmares);
                items.add(new InfoItem());
                for (int i = 0; i < palmares.length(); i++) {
                    JSONObject palmaresItem = palmares.getJSONObject(i);
                    // For example, {"win":3,"cha":"Cup"} becomes the type 2 row ("3", "Cup"). A
                    // missing key makes getInt or getString throw JSONException, which abandons
                    // the whole rebuild.
                    items.add(new InfoItem(2, String.valueOf(palmaresItem.getInt("win")), palmaresItem.getString("cha")));
                }
            }
        } else {
            // Any position other than the four compared below, including null, shows the "other"
            // text.
            String position = new String();
            if (player.position == TypePlayer.ATTACK) {
                position = getString(R.string.attack);
            } else if (player.position == TypePlayer.GOAL) {
                position = getString(R.string.goal);
            } else if (player.position == TypePlayer.MIDDLE) {
                position = getString(R.string.middle);
            } else if (player.position == TypePlayer.DEFENSE) {
                position = getString(R.string.defense);
            } else
                position = getString(R.string.other);
            items = new ArrayList<InfoItem>();
            // Numbers are joined to unit strings, so a size of 180 shows as 180 followed by the cm
            // resource text.
            items.add(new InfoItem(1, getResources()
                    .getString(R.string.height), player.size
                    + getActivity().getString(R.string.cm)));
            items.add(new InfoItem(1, getResources()
                    .getString(R.string.weight), player.weight
                    + getActivity().getString(R.string.kg)));
            items.add(new InfoItem(1, getResources().getString(
                    R.string.position), position));
            items.add(new InfoItem(1, getResources().getString(R.string.foot),
                    player.foot));
            items.add(new InfoItem(1, getResources().getString(R.string.years),
                    player.age + getString(R.string.years_old)));
            items.add(new InfoItem(1, getResources().getString(
                    R.string.birthday), player.birthday));
        }
        // A new adapter replaces the old one on every call, so a rebuild never mixes new rows with
        // old ones.
        TeamDetailsAdapter inboxAdapter = new TeamDetailsAdapter(
                getLayoutInflater(null), items, getActivity());
        listView.setAdapter(inboxAdapter);
    }

    @Override
    public void handleBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        String message = intent.getStringExtra("net.valsavik.mobile.EXTRA_MESSAGE");
        boolean success = intent.getBooleanExtra("net.valsavik.mobile.EXTRA_SUCCESS",
                false);
        // On success the team is reread by id; the intent itself carries no team data that is used
        // here.
        if ("net.valsavik.mobile.GET_SINGLE_TEAM".equals(action)) {
            if (success) {
                try {
                    team = Team.findById(getActivity(), id);
                    populateList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (message != null) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
                        .show();
            }
        } else if ("net.valsavik.mobile.ACTION_GET_SINGLE_PLAYER".equals(action)) {
            if (success) {
                try {
                    // A rebuild rereads the player through getPlayerWithDetails, whereas the first
                    // load uses getPlayerById.
                    player = Player.getPlayerWithDetails(getActivity(), id);
                    populateList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (message != null) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            super.handleBroadcast(context, intent);
        }
    }

}
