/*
 * Lists the full results of a search once the user has asked for more in one category. It starts
 * with a searching hint and fills only when a GET_SEARCH_RESULTS broadcast arrives. Each
 * successful broadcast replaces the id lists and counts, then rebuilds the sectioned rows from
 * local storage in the order teams, championships, players. It does not read from_scratch and does
 * not save state to the host. Row clicks open a team, player or championship through the host
 * activity, which must implement SelectionStore.
 */
package net.valsavik.mobile.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.SearchResultsAdapter;
import net.valsavik.mobile.adapters.items.NoticeItem;
import net.valsavik.mobile.api.ApiCalls;
import net.valsavik.mobile.objects.Championship;
import net.valsavik.mobile.objects.Country;
import net.valsavik.mobile.objects.Player;
import net.valsavik.mobile.objects.Team;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.host.SelectionStore;

public final class SearchMoreFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	
	private ListView resultsList;
	private TextView hintView;
	
	private ArrayList<NoticeItem> items;
	private SearchResultsAdapter adapter;
	
	/**
	 * Replaced by each successful broadcast; null until the first one arrives.
	 */
	private ArrayList<Long> championshipIds;
	private ArrayList<Long> teamIds;
	private ArrayList<Long> playerIds;
	/**
	 * Totals from the response, shown in the section headers.
	 */
	private int playerCount;
	private int championshipCount;
	private int teamCount;
	private String query;
	
	private static Context context;
	
	/**
	 * The query is kept in the arguments so it survives recreating the fragment.
	 */
	public static SearchMoreFragment newInstance(String query) {
		final SearchMoreFragment fragment = new SearchMoreFragment();
		
		final Bundle args = new Bundle();
		args.putString("net.valsavik.mobile.EXTRA_QUERY", query);
		fragment.setArguments(args);

		return fragment;
	}
	
	@Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }
	
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View layoutView = inflater.inflate(R.layout.fragment_search_more, container, false);
		
		final Bundle extras = getArguments();
		
		hintView = (TextView)layoutView.findViewById(R.id.search_hint);
		resultsList = (ListView)layoutView.findViewById(R.id.search_results);
		
		items = new ArrayList<NoticeItem>();
		
		context = getActivity();
		resultsList.setOnItemClickListener(this);
		
		query = extras.getString("net.valsavik.mobile.EXTRA_QUERY");

		// The searching hint stays until the first successful broadcast; until then the list has
		// no adapter.
		hintView.setVisibility(View.VISIBLE);
		hintView.setText(getString(R.string.menu_item_search) + " ...");
		
		return layoutView;
	}
	
	@Override
	public final void handleBroadcast(final Context ctx, final Intent intent) {
		final String action = intent.getAction();
		final String message = intent.getStringExtra("net.valsavik.mobile.EXTRA_MESSAGE");
		final boolean success = intent.getBooleanExtra("net.valsavik.mobile.EXTRA_SUCCESS", false);
		
		if ("net.valsavik.mobile.GET_SEARCH_RESULTS".equals(action)) {
			if (success) {
				// Old lists are cleared, then replaced by the lists carried in the intent; a
				// missing extra leaves a field null, which drops that section.
				if (playerIds!=null)
					playerIds.clear();
				
				if (teamIds!=null)
					teamIds.clear();
				
				if (championshipIds!=null)
					championshipIds.clear();
				
				playerIds = (ArrayList<Long>) intent.getSerializableExtra("net.valsavik.mobile.EXTRA_PLAYERS");
				teamIds = (ArrayList<Long>) intent.getSerializableExtra("net.valsavik.mobile.EXTRA_TEAMS");
				championshipIds = (ArrayList<Long>) intent.getSerializableExtra("net.valsavik.mobile.EXTRA_CHAMPIONSHIPS");
				playerCount = intent.getIntExtra("net.valsavik.mobile.EXTRA_COUNT_PLAYERS", 0);
				teamCount = intent.getIntExtra("net.valsavik.mobile.EXTRA_COUNT_TEAMS", 0);
				championshipCount = intent.getIntExtra("net.valsavik.mobile.EXTRA_COUNT_CHAMPIONSHIPS", 0);
				
				// There is no zero-results check: with nothing found, the hint is hidden and the
				// list gets an empty adapter.
				hintView.setVisibility(View.GONE);
				
				items.clear();
				
				// Ids with no locally stored team are skipped, but the header with the total is
				// still added.
				if (teamIds != null && teamIds.size()>0) {
					items.add(new NoticeItem(getString(R.string.teams), teamCount));
					
					for (int i=0; i<teamIds.size(); i++) {
						Team team = Team.findById(getActivity(), teamIds.get(i));
						
						if (team!=null)
							items.add(new NoticeItem(team.name, team.image, team.id, 1));
					}
				}
				
				
				if (championshipIds != null && championshipIds.size()>0) {
					items.add(new NoticeItem(getString(R.string.championships), championshipCount));
					
					for (int i=0; i<championshipIds.size(); i++) {
						Championship champ = Championship.findById(getActivity(), championshipIds.get(i));
						
						if (champ!=null) {
							// A championship whose country is not stored locally is skipped.
							Country country = Country.findById(getActivity(), champ.idCountry);
							if (country!=null)
								items.add(new NoticeItem(champ.name, country.image, champ.id, 3));
						}
					}
				}
				
				
				if (playerIds != null && playerIds.size()>0) {
					items.add(new NoticeItem(getString(R.string.players), playerCount));
					
					for (int i=0; i<playerIds.size(); i++) {
						// Players are looked up by id, and ids missing from storage are skipped.
						Player player = Player.getPlayerById(getActivity(), playerIds.get(i));
						
						if (player!=null)
							items.add(new NoticeItem(player.name, player.image, player.playerId, 2));
					}
				}		
				
				// The adapter flag is always true on this screen.
				adapter = new SearchResultsAdapter(getLayoutInflater(null), items, getActivity(), true);
				resultsList.setAdapter(adapter);
			} else if (message != null) {
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			}
		}
		else {
			super.handleBroadcast(ctx, intent);
		}
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the tags 1 team, 2 player and 3 championship act, so clicks on section headers (tag
		// 0) do nothing; teams and championships are fetched again before the host opens them.
		if (((Integer)view.getTag()).intValue() == 1) {
			ApiCalls.fetchSingleTeam(getActivity(), id);
			((SelectionStore)getActivity()).openTeam(id);
		}
		else if (((Integer)view.getTag()).intValue() == 2) {
			((SelectionStore)getActivity()).openPlayer(id);
		}
		else if (((Integer)view.getTag()).intValue() == 3) {
			ApiCalls.fetchChampionship(getActivity(), id);
			((SelectionStore)getActivity()).openChampionship(id);
		}
	}
}
