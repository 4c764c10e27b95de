/*
 * Live search screen. Text changes are debounced through a static handler, which builds and queues
 * the search API request once the query has at least three characters. A GET_SEARCH_RESULTS
 * broadcast carries id lists and totals for teams, championships and players. handleBroadcast
 * stores them, and buildResults turns them into sectioned rows looked up in local storage. onPause
 * saves the ids and counts to the host activity and onResume reads them back, so the results
 * survive leaving the screen; the host must implement SelectionStore. Row clicks open an item or
 * ask for more results in one category.
 */
package net.valsavik.mobile.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.SearchResultsAdapter;
import net.valsavik.mobile.adapters.items.NoticeItem;
import net.valsavik.mobile.api.ApiCalls;
import net.valsavik.mobile.api.ApiRequest;
import net.valsavik.mobile.sync.SearchResultsRequest;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.objects.Championship;
import net.valsavik.mobile.objects.Country;
import net.valsavik.mobile.objects.Player;
import net.valsavik.mobile.objects.Team;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.host.SelectionStore;

public final class SearchFragment extends BaseFragment implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {
	
	private EditText searchText;
	private ListView resultsList;
	private ArrayList<NoticeItem> items;
	private SearchResultsAdapter adapter;
	private TextView hintView;
	private ImageButton closeButton;
	
	/**
	 * The id lists are null until a result broadcast or the host supplies them; buildResults skips
	 * a null list.
	 */
	private ArrayList<Long> championshipIds;
	private ArrayList<Long> teamIds;
	private ArrayList<Long> playerIds;
	/**
	 * Totals from the search response, shown in the section headers and compared with 5 in
	 * onItemClick to decide whether more results can be asked for.
	 */
	private int playerCount;
	private int championshipCount;
	private int teamCount;
	private String query;
	private int lastQueryLength = 0;
	
	/**
	 * Static so the static handler can reach an activity; it holds the activity last set in
	 * onCreateView, and the handler sends nothing while it is null.
	 */
	private static Context context;
	
	// Sends the search request for the query carried by the message
	private static android.os.Handler handler = new android.os.Handler() {
		@Override
		public final void handleMessage(final Message message) {
			super.handleMessage(message);
			
			final Context ctx = context;
			// obj is the CharSequence handed to onTextChanged, so its text is only read now, when
			// the delay has run out.
			final String searchQuery = message.obj.toString();
			
			if (ctx != null) {
				Log.d("FM-API_CALLER", "getSearchContent() - "+searchQuery);
				
				final String url = "http://api.service.example/api/Search";
        		final Uri.Builder builder = Uri.parse(url).buildUpon();
        		
        		// Every request carries the app's auth value, OS, app id and version name; q is
        		// the search text, encoded by Uri.Builder.
        		builder.appendQueryParameter("auth", ctx.getResources().getString(R.string.app_auth));
        		builder.appendQueryParameter("os", ctx.getString(R.string.app_os));
        		builder.appendQueryParameter("appid", ctx.getString(R.string.app_id));
        		builder.appendQueryParameter("appver", AppUtils.getAppVersionName(ctx));
        		builder.appendQueryParameter("q", searchQuery);
        		
        		final ApiRequest request = new ApiRequest(builder.build().toString(), new SearchResultsRequest(ctx, true));        		
        		// The request is only queued here; its response is handled by
        		// SearchResultsRequest.
        		AppUtils.getRequestQueue(ctx).add(request);
			}
		}
	};
	
	/**
	 * The query is always empty, so onCreateView does not prefill the field and buildResults takes
	 * the adapter branch with false.
	 */
	public static SearchFragment newInstance() {
		final SearchFragment fragment = new SearchFragment();
		
		final Bundle args = new Bundle();
		args.putString("net.valsavik.mobile.EXTRA_QUERY", "");
		fragment.setArguments(args);

		return fragment;
	}
	
	@Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }
	
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View layoutView = inflater.inflate(R.layout.fragment_search, container, false);
		
		final Bundle extras = getArguments();
		
		resultsList = (ListView)layoutView.findViewById(R.id.search_results);
		searchText = (EditText)layoutView.findViewById(R.id.search_text);
		hintView = (TextView)layoutView.findViewById(R.id.search_hint);
		closeButton = (ImageButton)layoutView.findViewById(R.id.close);
		closeButton.setOnClickListener(this);
		
		items = new ArrayList<NoticeItem>();
		
		context = getActivity();
		resultsList.setOnItemClickListener(this);
		
		query = extras.getString("net.valsavik.mobile.EXTRA_QUERY");
		
		// Prefilling here does not start a search, because the text listener is only added in
		// onResume.
		if (!query.isEmpty()) {
			searchText.setText(query);
		}
		
		return layoutView;
	}
	
	@Override
	public final void onResume() {
	    super.onResume();
	    
	    if (searchText != null) {
	    	searchText.addTextChangedListener(this);
	    	
	    	// The state saved in onPause is read back from the host, so earlier results can be
	    	// rebuilt without sending a new request.
	    	championshipIds = ((SelectionStore)getActivity()).getChampionshipIds();
	    	teamIds = ((SelectionStore)getActivity()).getTeamIds();
	    	playerIds = ((SelectionStore)getActivity()).getPlayerIds();
	    	playerCount = ((SelectionStore)getActivity()).getPlayerCount();
	    	championshipCount = ((SelectionStore)getActivity()).getChampionshipCount();
	    	teamCount = ((SelectionStore)getActivity()).getTeamCount();
	    	
	    	// If text is already present, results are rebuilt from the restored ids; otherwise the
	    	// hint is shown.
	    	if (searchText.getText().length() > 0) {
	    		hintView.setVisibility(View.GONE);
	    		
	    		buildResults();
			}
	    	else {
	    		hintView.setVisibility(View.VISIBLE);
			}
	    }
	}
	
	@Override
	public final void onPause() {
	    super.onPause();
	    
	    // The id lists and counts are handed to the host so onResume can restore them.
	    lastQueryLength = searchText.getText().toString().length();
	    
	    ((SelectionStore)getActivity()).setChampionshipIds(championshipIds);
	    ((SelectionStore)getActivity()).setTeamIds(teamIds);
	    ((SelectionStore)getActivity()).setPlayerIds(playerIds);
	    ((SelectionStore)getActivity()).setPlayerCount(playerCount);
	    ((SelectionStore)getActivity()).setChampionshipCount(championshipCount);
	    ((SelectionStore)getActivity()).setTeamCount(teamCount);
	}

	@Override
	public final void onClick(final View v) {
		// Clearing the text fires onTextChanged, which cancels any pending request and shows the
		// prompt to enter a search.
		searchText.setText("");
	}
	
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// A pending request is dropped on every change, so quick typing sends only the last text:
		// typing "abc" and then "d" within 600 ms sends one request, for "abcd".
		handler.removeMessages(0);
		
		String text =  searchText.getText().toString();
		
		int length = text.length();
		
		hintView.setVisibility(View.VISIBLE);
		hintView.setText(getString(R.string.menu_item_search) + " ...");
		
		// The list stays hidden after each change until a result broadcast shows it again.
		resultsList.setVisibility(View.GONE);
		
		// Under 3 characters nothing is sent. From 3 on, every change schedules a request.
		if (length == 0) 
			hintView.setText(getString(R.string.enter_search));
		else if(length > 0 && length < 3)
			hintView.setText("Minimum 3 caractères");
		
		else {
			hintView.setText(getString(R.string.menu_item_search) + " ...");
			// The request is sent after 600 ms without further input
			handler.sendMessageDelayed(handler.obtainMessage(0, s), 600);
			
			Log.d("call WS", "count: " + count + " mCount: " + length);
		}
		
		Log.d("start: " + start + " - end " + before, "count: " + count + " mCount: " + length);
		
	}

	@Override
	public final void afterTextChanged(Editable s) {
	}
	
	/**
	 * Sections come in the order teams, championships, players, each headed by its server total.
	 * The last NoticeItem argument (1 team, 3 championship, 2 player) uses the same numbers
	 * onItemClick checks in the row tags. Ids with no locally stored record are skipped but their
	 * header stays: team ids [4, 9] with only 4 stored give a header and one row.
	 */
	private void buildResults() {
		items.clear();
		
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
					Country country = Country.findById(getActivity(), champ.idCountry);
					items.add(new NoticeItem(champ.name, country.image, champ.id, 3));
				}
			}
		}
		
		
		if (playerIds != null && playerIds.size()>0) {
			items.add(new NoticeItem(getString(R.string.players), playerCount));
			
			for (int i=0; i<playerIds.size(); i++) {
				Player player = Player.getPlayerById(getActivity(), playerIds.get(i));
				
				if (player!=null)
					items.add(new NoticeItem(player.name, player.image, player.playerId, 2));
			}
		}

		// With a non-empty query the close button is hidden and the adapter gets true;
		// newInstance's empty query leads to the false branch.
		if (!query.isEmpty()) {
			closeButton.setVisibility(View.GONE);
			adapter = new SearchResultsAdapter(getLayoutInflater(null), items, getActivity(), true);
		}
		else {
			adapter = new SearchResultsAdapter(getLayoutInflater(null), items, getActivity(), false);
		}
		resultsList.setAdapter(adapter);
	}
	
	@Override
	public final void handleBroadcast(final Context ctx, final Intent intent) {
		final String action = intent.getAction();
		final String message = intent.getStringExtra("net.valsavik.mobile.EXTRA_MESSAGE");
		final boolean success = intent.getBooleanExtra("net.valsavik.mobile.EXTRA_SUCCESS", false);
		// Defaults to true; a broadcast with from_scratch false changes nothing, even on success.
		final boolean fromScratch = intent.getBooleanExtra("from_scratch", true);
		
		if ("net.valsavik.mobile.GET_SEARCH_RESULTS".equals(action)) {
			if (success) {
				if (fromScratch) {
					if (playerIds!=null)
						playerIds.clear();
					
					if (teamIds!=null)
						teamIds.clear();
					
					if (championshipIds!=null)
						championshipIds.clear();
					
					// The lists come straight from the intent; a missing extra leaves the field
					// null, and buildResults then shows no section for it.
					playerIds = (ArrayList<Long>) intent.getSerializableExtra("net.valsavik.mobile.EXTRA_PLAYERS");
					teamIds = (ArrayList<Long>) intent.getSerializableExtra("net.valsavik.mobile.EXTRA_TEAMS");
					championshipIds = (ArrayList<Long>) intent.getSerializableExtra("net.valsavik.mobile.EXTRA_CHAMPIONSHIPS");
					playerCount = intent.getIntExtra("net.valsavik.mobile.EXTRA_COUNT_PLAYERS", 0);
					teamCount = intent.getIntExtra("net.valsavik.mobile.EXTRA_COUNT_TEAMS", 0);
					championshipCount = intent.getIntExtra("net.valsavik.mobile.EXTRA_COUNT_CHAMPIONSHIPS", 0);
					
					// The no-results check uses the totals, not the list sizes.
					if (playerCount==0 && teamCount==0 && championshipCount==0) {
						hintView.setVisibility(View.VISIBLE);
						resultsList.setVisibility(View.GONE);
						hintView.setText(getActivity().getString(R.string.no_search_results));
					}
					else {
						hintView.setVisibility(View.GONE);
						resultsList.setVisibility(View.VISIBLE);
						
						buildResults();
					}
				}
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
		
		// If the clicked item is a notice title
		if (((Integer)view.getTag()).intValue() == 0) {
			TextView noticeTitle = (TextView)view.findViewById(R.id.title_section);		
			String[] titleLine = noticeTitle.getText().toString().split(" ", 2);
			
			if (titleLine[0].equalsIgnoreCase(getString(R.string.teams))) {
				// More results are asked for only above 5; the search is sent for the current text
				// with the category parameter, and then the host is asked to show more results.
				if (teamCount>5) {
					ApiCalls.fetchSearch(getActivity(), searchText.getText().toString(), getString(R.string.teams_param));
					((SelectionStore)getActivity()).showMoreResults(searchText.getText().toString());
				}
			}
			else if (titleLine[0].equalsIgnoreCase(getString(R.string.championships))) {
				if (championshipCount>5) {
					ApiCalls.fetchSearch(getActivity(), searchText.getText().toString(), getString(R.string.championships_param));
					((SelectionStore)getActivity()).showMoreResults(searchText.getText().toString());
				}
			}
			else if (titleLine[0].equalsIgnoreCase(getString(R.string.players))) {
				if (playerCount>5) {
					ApiCalls.fetchSearch(getActivity(), searchText.getText().toString(), getString(R.string.players_param));
					((SelectionStore)getActivity()).showMoreResults(searchText.getText().toString());
				}
			}
		
		}
		else if (((Integer)view.getTag()).intValue() == 1) {
			// A team is fetched again before the host opens it, and championships are handled the
			// same way below; players are opened without a fetch.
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
