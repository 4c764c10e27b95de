/*
 * Shows every stored playlist as an id and name row in a titled list, read through
 * Playlist.findAll once the activity is created. The adapter gets the parent fragment, which under
 * ContainerDialogFragment is the Refreshable dialog that onRowChosen dismisses.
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
import java.util.List;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.PlaylistAdapter;
import net.valsavik.mobile.adapters.items.KeyValueItem;
import net.valsavik.mobile.objects.Playlist;

public final class PlaylistsDialogFragment extends DialogFragment {

    private ListView listView;

    private PlaylistAdapter adapter;

    private ArrayList<KeyValueItem> playlists;

    private TextView titleView;

    public PlaylistsDialogFragment() {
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

        // The title comes from list_playlists_title, in the layout shared with the other list
        // dialogs.
        titleView.setText(getActivity().getResources().getString(
                R.string.list_playlists_title));
        playlists = new ArrayList<>();
        // An empty result leaves the list empty.
        List<Playlist> storedPlaylists = Playlist.findAll(getActivity());

        for (Playlist playlist : storedPlaylists) {
            // Each row keeps the playlist's stored id next to its displayed name.
            playlists.add(new KeyValueItem(playlist.id, playlist.name));
        }

        adapter = new PlaylistAdapter(playlists, getActivity(),
                getParentFragment());
        listView.setAdapter(adapter);
    }

}
