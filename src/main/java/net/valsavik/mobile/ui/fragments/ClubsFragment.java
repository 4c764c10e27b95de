/*
 * Shows the teams of one championship in a grid sized to the screen and lets the user confirm a
 * club selection held by the host activity. newInstance stores the championship id in the
 * arguments under "id". onActivityCreated reads that id back, loads the championship and its
 * teams, and builds the adapter. The check action writes the host's selection to favorites and
 * then pops this fragment off the back stack.
 */
package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.MyFmClubAdapter;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.objects.Championship;
import net.valsavik.mobile.objects.Team;
import net.valsavik.mobile.ui.MyFmConfigActivity;
import net.valsavik.mobile.ui.base.BaseFragment;

public final class ClubsFragment extends BaseFragment {
    private GridView gridView;
    private Championship championship;
    private MyFmClubAdapter adapter;
    private ArrayList<Team> clubs;

    public static ClubsFragment newInstance(long id) {
        Bundle bundle = new Bundle();
        // onActivityCreated reads this key. A fragment created without newInstance has no
        // arguments, and getArguments returns null there.
        bundle.putLong("id", id);

        ClubsFragment fragment = new ClubsFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myfm_clubs, container, false);
        gridView = (GridView) view.findViewById(R.id.gridview_clubs);
        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        long championshipId = bundle.getLong("id");
        // championship.name and championship.id are used right after, so the lookup must find a
        // row for this id.
        championship = Championship.findById(getActivity(), championshipId);

        AppUtils.configureActionBar(getActivity(), championship.name,
                getResources().getColor(R.color.main_primary), false);

        clubs = Team.findAllByChampionship(getActivity(), championship.id);

        // Calculate ImageView Width
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // One fifth of the screen width in pixels is passed to the adapter as the cell width. For
        // example, a 1080-pixel-wide display gives 216.
        int screen_width = displaymetrics.widthPixels / 5;

        // Set up our adapter
        adapter = new MyFmClubAdapter(clubs, screen_width, getActivity());
        adapter.notifyDataSetChanged();
        gridView.setAdapter(adapter);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_myfm_picker, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.action_check:
                // The host must be MyFmConfigActivity, since its clubSelection field is what gets
                // synced. The sync runs before the back stack is popped.
                AppUtils.syncFavorites(getActivity(), ((MyFmConfigActivity) getActivity()).clubSelection);
                getActivity().getSupportFragmentManager().popBackStack();

                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
