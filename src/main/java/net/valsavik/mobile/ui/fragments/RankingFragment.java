/*
 * Shows the standings of one championship as a list grouped by group label, either the stored
 * ranking or the live ranking of a match, chosen by the view type in the arguments.
 * onActivityCreated reads the arguments, wires the swipe refresh and row clicks, and fills the
 * list at once from rankings already stored locally. A swipe asks the API to fetch the
 * championship or the match again. handleBroadcast reacts to the matching result actions by
 * rebuilding the list from storage and stopping the refresh spinner.
 */
package net.valsavik.mobile.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.ChampionshipRankingAdapter;
import net.valsavik.mobile.adapters.items.MatchEventItem;
import net.valsavik.mobile.api.ApiCalls;
import net.valsavik.mobile.objects.ranking.LiveRanking;
import net.valsavik.mobile.objects.ranking.Ranking;
import net.valsavik.mobile.ui.ChampionshipInfosActivity;
import net.valsavik.mobile.ui.MatchExtraDetailsActivity;
import net.valsavik.mobile.ui.TeamDetailsActivity;
import net.valsavik.mobile.ui.base.BaseFragment;

public final class RankingFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

	private TextView emptyView;
	private SwipeRefreshLayout refreshLayout;
	private ListView listView;
	/**
	 * Flat list rebuilt by loadResults: for each group, one header item and then one item per
	 * team.
	 */
	private ArrayList<MatchEventItem> items;
	private long championshipId;
	/**
	 * Read from the arguments only when viewType is "live_ranking", otherwise it stays 0.
	 */
	private long matchId;
	/**
	 * "ranking" selects the stored ranking and championship refresh, "live_ranking" the live
	 * ranking and match refresh; in loadResults any value other than "ranking" takes the live
	 * branch.
	 */
	private String viewType;
	
	/**
	 * The match id is stored even for "ranking" views, where onActivityCreated never reads it.
	 */
	public static RankingFragment newInstance(long championshipId, String view, long matchId) {
		final Bundle args = new Bundle();
		args.putLong("net.valsavik.mobile.EXTRA_CHAMPIONSHIP_ID", championshipId);
		args.putLong("net.valsavik.mobile.EXTRA_MATCH_ID", matchId);
		args.putString("net.valsavik.mobile.EXTRA_VIEW", view);		
		
		final RankingFragment fragment = new RankingFragment();
		fragment.setArguments(args);

		return fragment;
	}
	
	/**
	 * Only inflates the layout and finds the views; listeners and data are set up later in
	 * onActivityCreated.
	 */
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View layoutView = inflater.inflate(R.layout.fragment_ranking, container, false);
		
		refreshLayout = (SwipeRefreshLayout) layoutView.findViewById(R.id.swipe_refresh);
		listView = (ListView)layoutView.findViewById(R.id.list_ranking);
		emptyView = (TextView) layoutView.findViewById(R.id.nothing_to_display);
		return layoutView;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle extras = getArguments();
        
        // viewType must be set before loadResults or onRefresh run, because both call equals on it
        // and a missing value would throw a NullPointerException.
        viewType = extras.getString("net.valsavik.mobile.EXTRA_VIEW");
        
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_primary),
        		getResources().getColor(R.color.main_primary_dark),
        		getResources().getColor(R.color.main_primary_pressed));
        
        refreshLayout.setOnRefreshListener(this);
        
        championshipId = extras.getLong("net.valsavik.mobile.EXTRA_CHAMPIONSHIP_ID");
        
        if (viewType.equals("live_ranking"))
        	matchId = extras.getLong("net.valsavik.mobile.EXTRA_MATCH_ID");
        
        listView.setOnItemClickListener(this);
        
        // The first fill makes no network call and shows whatever rankings are already stored;
        // fresh data only comes after a swipe.
        loadResults();

    }

	@Override
	public final void onRefresh() {
		// The spinner stays on until handleBroadcast receives a championship or match result.
		refreshLayout.setRefreshing(true);
		
		if (viewType.equals("ranking")) {
			Log.d("RANKING", "RANKING");
			ApiCalls.fetchChampionship(getActivity(), championshipId);
		}
		else if (viewType.equals("live_ranking")) {
			Log.d("LIVE RANKING", "LIVE RANKING");
			ApiCalls.fetchMatch(getActivity(), matchId);
		}
	}
	
	/**
	 * Group labels come first, then the teams of each label, so two groups of four teams give 10
	 * items: header, 4 teams, header, 4 teams.
	 */
	private void loadResults() {		
        ChampionshipRankingAdapter adapter = null;
        
        if (viewType.equals("ranking")) {
			Log.d("RANKING", "RANKING");
			
			ArrayList<String> groupLabels = Ranking.listGroupLabels(getActivity(), championshipId);
			// A new list on each call, so reloading after a broadcast does not append to the rows
			// already shown.
			items = new ArrayList<MatchEventItem>();
			
	        for (String label : groupLabels) {
	        	items.add(new MatchEventItem(label));
	        
	        	final List<Ranking> rankings = Ranking.listByChampionshipAndGroup(getActivity(), championshipId, label);
	        	
		        for (final Ranking r : rankings) {
		        	items.add(new MatchEventItem(r.teamId, r.rank, r.teamName, r.teamImg, r.points, r.nbPlayed, r.nbWin, r.nbNul, r.nbDefeat, r.diffGoals));
				}
			}
		}
		else {
			Log.d("LIVE RANKING", "LIVE RANKING");
			
			ArrayList<String> groupLabels = LiveRanking.findGroupLabels(getActivity(), championshipId);
			items = new ArrayList<MatchEventItem>();
			
	        for (String label : groupLabels) {
	        	items.add(new MatchEventItem(label));
	        
	        	final List<LiveRanking> rankings = LiveRanking.findByGroup(getActivity(), championshipId, label);
	        	
		        for (final LiveRanking r : rankings) {
		        	items.add(new MatchEventItem(r.teamId, r.rank, r.teamName, r.teamImage, r.points, r.played, r.wins, r.draws, r.defeats, r.goalDifference));
				}
			}
		}

        // Headers count too, so a group label with no teams still shows the list instead of the
        // empty view.
        if (items.size()  > 0) {
    		emptyView.setVisibility(View.GONE);
    		listView.setVisibility(View.VISIBLE);
    		
        	adapter = new ChampionshipRankingAdapter(getLayoutInflater(null), items, getActivity());
        	listView.setAdapter(adapter);
		}
		else {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}  

	@Override
	public final void handleBroadcast(final Context ctx, final Intent intent) {
		final String action = intent.getAction();
		final String message = intent.getStringExtra("net.valsavik.mobile.EXTRA_MESSAGE");
		final boolean success = intent.getBooleanExtra("net.valsavik.mobile.EXTRA_SUCCESS", false);
		
		if ("net.valsavik.mobile.GET_CHAMPIONSHIP_CONTENT".equals(action)) {
			if (success) {
				// A failure while rebuilding is only printed, so the spinner below is still
				// stopped.
				try {
					loadResults();
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			} else if (message != null)
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			
			// Runs on success and on failure alike, so the refresh indicator does not stay on.
			refreshLayout.setRefreshing(false);
		}
		else if ("net.valsavik.mobile.ACTION_GET_MATCH".equals(action)) {
			if (success) {
				try {
					loadResults();
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			} else if (message != null)
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			
			refreshLayout.setRefreshing(false);
		}
		else {
			super.handleBroadcast(ctx, intent);
		}
	}

	@Override
	public final void onClick(final View v) {
		final int id = v.getId();

		switch (id) {
		// Closing pops the back stack and shows the host's action bar again; the cast requires the
		// host to be a MatchExtraDetailsActivity.
		case R.id.action_close:
			getActivity().getSupportFragmentManager().popBackStack();
			MatchExtraDetailsActivity mda = (MatchExtraDetailsActivity)getActivity();
			mda.getSupportActionBar().show();
			break;
		}

	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row clicks act only inside ChampionshipInfosActivity, and row 0, the first group header,
		// is ignored.
		if (getActivity() instanceof ChampionshipInfosActivity) {
			if (position>0) {
					final ChampionshipInfosActivity callingActivity = (ChampionshipInfosActivity) getActivity();
	        		
					callingActivity.trackScreen("Match");
					
					final Intent intent = new Intent(callingActivity, TeamDetailsActivity.class);
			        // The adapter's row id is passed on as the team id.
			        intent.putExtra("net.valsavik.mobile.EXTRA_TEAM_ID", id);
			        callingActivity.startActivity(intent);
			}
		}
	}
}
