/*
 * Shows the matches of one championship round, grouped under date headers, with pull-to-refresh
 * and a button that opens a round dialog. The championship id comes from the fragment arguments
 * and the starting round from the host activity. loadMatches turns the locally stored Match
 * records into header and match rows. A refresh only starts a network request. The result arrives
 * later in handleBroadcast, which takes the new round id from the intent, reloads the rows and
 * stops the spinner. Tapping a row asks the host to open the match.
 */
package net.valsavik.mobile.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.ChampionshipResultAdapter;
import net.valsavik.mobile.adapters.items.ChampionshipResultItem;
import net.valsavik.mobile.api.ApiCalls;
import net.valsavik.mobile.objects.Championship;
import net.valsavik.mobile.objects.Match;
import net.valsavik.mobile.objects.Matchday;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.dialogs.ChampionshipDialogFragment;
import net.valsavik.mobile.ui.host.ItemSelectionListener;

/**
 * Championship results.
 */
public final class ChampionshipResultsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener
{
    private SwipeRefreshLayout swipeRefresh;
    private ListView resultsList;
    private Button roundButton;
    private TextView emptyView;
    private Championship championship;
    private long championshipId;
    private long roundId;

    ArrayList<ChampionshipResultItem> items;

    public static ChampionshipResultsFragment newInstance(long championshipId)
    {
        Bundle arguments = new Bundle();
        // The "id" key is read back in onActivityCreated, which relies on newInstance having been
        // used.
        arguments.putLong("id", championshipId);

        ChampionshipResultsFragment f = new ChampionshipResultsFragment();
        f.setArguments(arguments);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_championship_results, container, false);

        swipeRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh);
        resultsList = (ListView)rootView.findViewById(R.id.listview_results);
        roundButton = (Button)rootView.findViewById(R.id.round);
        emptyView = (TextView)rootView.findViewById(R.id.nothing_to_display);

        setHasOptionsMenu(true);

        return rootView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        // The host activity must implement ItemSelectionListener. It supplies the round shown
        // first.
        roundId = ((ItemSelectionListener)getActivity()).getRoundId();
        championshipId = bundle.getLong("id");
        championship = Championship.findById(getActivity(), championshipId);

        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.main_primary),
                getResources().getColor(R.color.main_primary_dark), getResources().getColor(R.color.main_primary_pressed));

        swipeRefresh.setOnRefreshListener(this);
        roundButton.setOnClickListener(this);
        resultsList.setOnItemClickListener(this);

        // Rows are loaded from local data right away, without waiting for a network response.
        loadMatches();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu removes any items already added to it, so none show while this
        // fragment is active.
        menu.clear();
    }

    /**
     * Pull-to-refresh handler
     */
    @Override
    public void onRefresh() {
        // The list and spinner are updated only when the GET_CHAMPIONSHIP_CONTENT broadcast
        // arrives in handleBroadcast.
        ApiCalls.fetchChampionshipRound(getActivity(), championshipId, roundId);
    }

    private void loadMatches()
    {
        ArrayList<Match> matches;
        // When roundId is zero or negative, items is not rebuilt. It stays null on the first load
        // or keeps the previous rows, and the adapter below is still created with it.
        if(roundId > 0) {
            Matchday round = Matchday.findByChampionshipAndId(getActivity(), championshipId, roundId);
            if(round != null)
                roundButton.setText(round.name);
            matches = Match.getByChampionshipAndRound(getActivity(), championshipId, roundId);

            // A fresh list is built on every call, so reloading replaces the rows instead of
            // adding to them.
            items = new ArrayList<>();

            for (Match m : matches) {
                ChampionshipResultItem header = new ChampionshipResultItem(m.getRoundDateLabel());

                boolean headerAdded = false;

                // Header rows are the items with a non-null title. A date label gets a header only
                // the first time it is seen, so each label appears once.
                for (int i = 0; i < items.size(); i++)
                    if (items.get(i).title != null && items.get(i).title.equals(m.getRoundDateLabel()))
                        headerAdded = true;

                if (!headerAdded)
                    items.add(header);

                String comment = "";

                // Penalties take precedence over extra time. With penalty scores 4 and 3 the text
                // is "4 tab 3". When both are 0 the text stays empty. Otherwise a match with
                // prolongation gets "ap".
                if (m.getWithPenalty() == 1) {
                    if (m.getPenaltyScore1() != 0 || m.getPenaltyScore2() != 0)
                        comment += m.getPenaltyScore1() + " tab " + m.getPenaltyScore2();
                } else if (m.getWithProlongation() == 1) {
                    comment += "ap";
                }

                String minute = "";
                // Only matches with status 1 get a minute label. For example, minute 45 with extra
                // 2 gives "45 + 2'", and with extra 0 gives "45'". All other statuses leave the
                // label empty.
                if (m.getStatus() == 1) {
                    minute += m.getMinute() + "";
                    if (m.getMinuteExtra() != 0) {
                        minute += " + " + m.getMinuteExtra();
                    }
                    minute += "'";
                }

                items.add(new ChampionshipResultItem(m.getId(), m.getTeam1Name(), m.getTeam2Name(),
                        m.getScore1(), m.getScore2(), m.getDisplayGoals1(), m.getDisplayGoals2(), m.getTeamImg1(), m.getTeamImg2(),
                        m.getState(), m.getRubricColor(), m.getRubricName(), comment, minute, m.getDate(), m.getPeriod()));
            }
        }
        // A new adapter is set on every load rather than the old one being updated.
        ChampionshipResultAdapter listAdapter = new ChampionshipResultAdapter(getLayoutInflater(null), items, getActivity());
        resultsList.setAdapter(listAdapter);
    }

    /**
     * Broadcast management
     */
    @Override
    public void handleBroadcast(Context context, Intent intent)
    {
        String action = intent.getAction();
        String message = intent.getStringExtra("net.valsavik.mobile.EXTRA_MESSAGE");
        boolean success = intent.getBooleanExtra("net.valsavik.mobile.EXTRA_SUCCESS", false);

        // Any other action is passed to the base class.
        if ("net.valsavik.mobile.GET_CHAMPIONSHIP_CONTENT".equals(action)) {
            if(success) {
                try {
                    // The round comes from the broadcast and defaults to 1 when the extra is
                    // missing. The championship is read again before the rows are rebuilt. Any
                    // exception during the reload is printed, and the spinner is still stopped
                    // below.
                    roundId = intent.getLongExtra("net.valsavik.mobile.EXTRA_ROUND_ID", 1L);
                    championship = Championship.findById(getActivity(), championshipId);
                    loadMatches();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if(message != null) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
            // The refresh indicator stops either way; a toast is shown only when a message is
            // present.
            swipeRefresh.setRefreshing(false);
        } else {
            super.handleBroadcast(context, intent);
        }
    }

    @Override
    public void onClick(View v)
    {
        // The dialog is given only the championship id.
        ChampionshipDialogFragment.newInstance(championshipId).show(getActivity().getSupportFragmentManager(), null);
    }

    /**
     * The id passed by the ListView comes from the adapter's item ids and is handed to the host as
     * the match id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((ItemSelectionListener)getActivity()).openMatch(id);
    }
}
