/*
 * Shows the two teams of one stored match and a list of its players grouped into sections, and
 * refreshes that list on pull-to-refresh. The match id arrives in the arguments bundle and is read
 * in onActivityCreated, after onCreateView has bound the views, and then loadComposition fills the
 * screen from the local store. A refresh asks ApiCalls.fetchMatch to fetch the match again. The
 * result comes back as a broadcast, which handleBroadcast answers by reloading and stopping the
 * spinner.
 */
package net.valsavik.mobile.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.CompositionAdapter;
import net.valsavik.mobile.adapters.items.TitleItem;
import net.valsavik.mobile.api.ApiCalls;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.objects.Match;
import net.valsavik.mobile.objects.Player;
import net.valsavik.mobile.objects.enums.TypePlayer;
import net.valsavik.mobile.ui.MatchExtraDetailsActivity;
import net.valsavik.mobile.ui.base.BaseFragment;

/**
 * A fragment containing the line-ups of a match.
 *
 */
public final class MatchCompositionFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	/**
	 * Loads a new instance of MatchCompositionFragment with the specified match id.
	 *
	 * @param matchId The id.
	 * @return The new instance.
	 */
	public static MatchCompositionFragment newInstance(long matchId) {
		// The id goes into the arguments bundle, which Android restores when it recreates the
		// fragment, so onActivityCreated can always read it back.
		Bundle args = new Bundle();
		args.putLong("net.valsavik.mobile.EXTRA_MATCH_ID", matchId);

		MatchCompositionFragment fragment = new MatchCompositionFragment();
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Stays 0 until onActivityCreated copies it from the arguments, and loadComposition and
	 * onRefresh both rely on that having happened.
	 */
	private long matchId;
	private CompositionAdapter compositionAdapter;

	//Views
	private SwipeRefreshLayout swipeRefresh;
	private ListView compositionList;
	private NetworkImageView team1Image;
	private TextView team1Name;
	private NetworkImageView team2Image;
	private TextView team2Name;
	/**
	 * Rebuilt from scratch on every loadComposition call, so repeated refreshes never stack up old
	 * rows.
	 */
	private ArrayList<TitleItem> compositionItems;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_match_composition, container, false);

		// The views are looked up once here; every later method assumes onCreateView has already
		// run.
		swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
		compositionList = (ListView) v.findViewById(R.id.list_composition);
		team1Image = (NetworkImageView) v.findViewById(R.id.img_team1);
		team2Image = (NetworkImageView) v.findViewById(R.id.img_team2);
		team1Name = (TextView) v.findViewById(R.id.team_name1);
		team2Name = (TextView) v.findViewById(R.id.team_name2);

		return v;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		matchId = getArguments().getLong("net.valsavik.mobile.EXTRA_MATCH_ID");

		// The spinner cycles through these three colours while it refreshes.
		swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.main_primary), getResources().getColor(R.color.main_primary_dark), getResources().getColor(R.color.main_primary_pressed));
		swipeRefresh.setOnRefreshListener(this);

		loadComposition();

	}

	@Override
	public void onRefresh() {
		// The spinner stays visible until handleBroadcast gets one of its two handled actions and
		// turns it off.
		swipeRefresh.setRefreshing(true);
		// Nothing is returned here; the outcome arrives later as a broadcast.
		ApiCalls.fetchMatch(getActivity(), matchId);
	}

	/**
	 * Fills the team headers and the line-up list from the stored match.
	 */
	private void loadComposition() {

		// Returns null if the match is not stored. In that case the headers and any adapter set by
		// an earlier load stay as they were.
		Match match = Match.getById(getActivity(), matchId);
		if (match != null) {
			team1Name.setText(match.getTeam1Name());
			team2Name.setText(match.getTeam2Name());
			team1Image.setImageUrl(match.getTeamImg1(), AppUtils.getImageLoader(getActivity()));
			team2Image.setImageUrl(match.getTeamImg2(), AppUtils.getImageLoader(getActivity()));
		}

		compositionItems = new ArrayList<TitleItem>();
		if (match == null) {
			return;
		}
		// Four queries fetch the starters by position, and a fifth fetches all substitutes of the
		// match.
		ArrayList<Player> goals = Player.getStartersByPosition(getActivity(), match.getId(), TypePlayer.GOAL);
		ArrayList<Player> defenses = Player.getStartersByPosition(getActivity(), match.getId(), TypePlayer.DEFENSE);
		ArrayList<Player> middles = Player.getStartersByPosition(getActivity(), match.getId(), TypePlayer.MIDDLE);
		ArrayList<Player> attacks = Player.getStartersByPosition(getActivity(), match.getId(), TypePlayer.ATTACK);
		ArrayList<Player> substitutes = Player.getSubstitutesByMatch(getActivity(), match.getId());

		// Each call takes the list built so far and returns it, so sections follow call order:
		// goals, defenses, middles, attacks, then replacements.
		compositionItems = AppUtils.buildPlayerItems(getString(R.string.goals), compositionItems, goals, match.getTeam1Id());
		compositionItems = AppUtils.buildPlayerItems(getString(R.string.defenses), compositionItems, defenses, match.getTeam1Id());
		compositionItems = AppUtils.buildPlayerItems(getString(R.string.middles), compositionItems, middles, match.getTeam1Id());
		compositionItems = AppUtils.buildPlayerItems(getString(R.string.attacks), compositionItems, attacks, match.getTeam1Id());
		// An empty TitleItem is added between the attack section and the replacements section.
		compositionItems.add(new TitleItem());
		compositionItems = AppUtils.buildPlayerItems(getString(R.string.replacements), compositionItems, substitutes, match.getTeam1Id());

		// A new adapter is made on every load, replacing whatever the list showed before.
		compositionAdapter = new CompositionAdapter(getLayoutInflater(null), compositionItems, getActivity());
		compositionList.setAdapter(compositionAdapter);
	}

	@Override
	public void handleBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		String message = intent.getStringExtra("net.valsavik.mobile.EXTRA_MESSAGE");
		// Defaults to false, so a broadcast with no success extra takes the failure path.
		boolean success = intent.getBooleanExtra("net.valsavik.mobile.EXTRA_SUCCESS", false);

		if ("net.valsavik.mobile.GET_CHAMPIONSHIP_CONTENT".equals(action)) {
			if (success) {
				// An exception from loadComposition is only printed, so the spinner below is still
				// stopped.
				try {
					loadComposition();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (message != null) {
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				}
			}
			// The spinner stops whether the load succeeded or failed.
			swipeRefresh.setRefreshing(false);
		} else if ("net.valsavik.mobile.ACTION_GET_MATCH".equals(action)) {
			if (success) {
				try {
					loadComposition();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (message != null) {
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				}
			}
			swipeRefresh.setRefreshing(false);
		} else {
			// Any other action is passed on to BaseFragment.
			super.handleBroadcast(context, intent);
		}
	}

	@Override
	public void onClick(View view) {

		// Only action_close is handled; clicks on any other view do nothing.
		switch (view.getId()) {

			case R.id.action_close:
				// The next statement casts the host to MatchExtraDetailsActivity, so a close click
				// needs the fragment to sit in that activity.
				getActivity().getSupportFragmentManager().popBackStack();
				((MatchExtraDetailsActivity) getActivity()).getSupportActionBar().show();
				break;
		}
	}
}
