/*
 * Lists a player's transfers, read through Transfer.findAllByPlayer, in a ListView. The player id
 * travels in the arguments bundle, and onActivityCreated reads it before the first loadPlayers
 * call. Each load replaces the list and builds a fresh TransferAdapter. handleBroadcast repeats
 * that load when a team or player fetch reports success, shows the broadcast message as a toast on
 * failure, and passes any other action to BaseFragment.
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
import net.valsavik.mobile.adapters.TransferAdapter;
import net.valsavik.mobile.objects.Transfer;
import net.valsavik.mobile.ui.base.BaseFragment;

public final class PlayerListFragment extends BaseFragment {

    private long playerId;
    /**
     * Replaced wholesale on each load, never appended to.
     */
    private ArrayList<Transfer> players;
    private ListView listView;

    public static PlayerListFragment newInstance(long playerId) {

        Bundle bundle = new Bundle();
        bundle.putLong("net.valsavik.mobile.EXTRA_PLAYER_ID", playerId);

        PlayerListFragment f = new PlayerListFragment();
        f.setArguments(bundle);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater
                .inflate(R.layout.fragment_listview, container, false);
        listView = (ListView) v.findViewById(R.id.listview);
        return v;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be set before loadPlayers, which queries with this id; a missing key reads as 0.
        playerId = getArguments().getLong("net.valsavik.mobile.EXTRA_PLAYER_ID");
        // Any exception from the load is printed and swallowed, so the list is simply left without
        // a new adapter.
        try {
            loadPlayers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires listView from onCreateView, so it is only called from onActivityCreated or later.
     */
    private void loadPlayers() {
        this.players = Transfer.findAllByPlayer(getActivity(), playerId);
        TransferAdapter adapter = new TransferAdapter(
                getLayoutInflater(null), this.players, getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void handleBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        String message = intent.getStringExtra("net.valsavik.mobile.EXTRA_MESSAGE");
        // A missing success extra counts as failure, and the toast is shown only when a message
        // came with it.
        boolean success = intent.getBooleanExtra("net.valsavik.mobile.EXTRA_SUCCESS", false);

        // Both fetch actions are handled the same way: reload on success, otherwise toast the
        // message if one is present.
        if ("net.valsavik.mobile.GET_SINGLE_TEAM".equals(action)) {
            if (success) {
                try {
                    loadPlayers();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (null != message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
                        .show();
            }
        } else if ("net.valsavik.mobile.ACTION_GET_SINGLE_PLAYER".equals(action)) {
            if (success) {
                try {
                    loadPlayers();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (null != message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            super.handleBroadcast(context, intent);
        }
    }

}
