/*
 * Lists every team and then every player that has a stored push setting, as ClubItem rows in a
 * titled list. The adapter receives the parent fragment. Under ContainerDialogFragment, that
 * parent is a Refreshable whose onRowChosen dismisses the dialog.
 */
package net.valsavik.mobile.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.TeamLinkAdapter;
import net.valsavik.mobile.adapters.items.ClubItem;
import net.valsavik.mobile.objects.PushSetting;

public final class ClubsDialogFragment extends DialogFragment {

    private ListView listView;

    private TeamLinkAdapter adapter;

    private ArrayList<ClubItem> clubs;

    private TextView titleView;

    public ClubsDialogFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        View layout = inflater.inflate(
                R.layout.dialog_checkable_list, null);
        listView = (ListView) layout.findViewById(R.id.listview);
        titleView = (TextView) layout.findViewById(R.id.title_dialog);
        return layout;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title comes from list_clubs_title, whereas the championship list hides its title.
        titleView.setText(getActivity().getResources().getString(
                R.string.list_clubs_title));
        clubs = new ArrayList<>();
        ArrayList<PushSetting> teams = PushSetting.getTeams(getActivity());
        // The player settings are tagged "player" and follow all teams.
        ArrayList<PushSetting> players = PushSetting.getPlayers(getActivity());

        for (PushSetting team : teams) {
            // Each team becomes a row keyed by its itemId and tagged "team"; the tag separates a
            // team from a player that shares the same id.
            clubs.add(new ClubItem(team.itemId, team.name, team.image, "team"));
        }

        for (PushSetting player : players) {
            clubs.add(new ClubItem(player.itemId, player.name, player.image, "player"));
        }

        adapter = new TeamLinkAdapter(clubs, getActivity(), getParentFragment());
        listView.setAdapter(adapter);
    }

}
