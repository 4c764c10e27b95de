/*
 * Builds an expandable list of championships grouped by country from the locally stored Country
 * and Championship records. When a championship is tapped, it records the visit in history,
 * requests fresh data for that championship and asks the host activity to show it. The groups are
 * built once into the categories field and shared with the adapter. onChildClick indexes that same
 * list by group and child position, so both always agree on the order. The host activity must
 * implement ItemSelectionListener.
 */
package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.ChampionshipsAdapter;
import net.valsavik.mobile.adapters.items.ListItem;
import net.valsavik.mobile.api.ApiCalls;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.objects.Championship;
import net.valsavik.mobile.objects.Country;
import net.valsavik.mobile.objects.History;
import net.valsavik.mobile.objects.enums.TypeHistory;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.host.ItemSelectionListener;

/**
 * Fragment containing list of championships grouped by country.
 */
public final class ChampionshipListFragment extends BaseFragment implements ExpandableListView.OnChildClickListener
{
    private ExpandableListView championshipList;
    private ChampionshipsAdapter adapter;

    /** Displayed country groups */
    ArrayList<ListItem> categories = new ArrayList<>();

    public static ChampionshipListFragment newInstance()
    {
        return new ChampionshipListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_myfm_championships, container, false);
        championshipList = (ExpandableListView)rootView.findViewById(R.id.listViewExpandable);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppUtils.configureActionBar(getActivity(), getString(R.string.toolbar_title_myfm_championship), getResources().getColor(R.color.main_primary), false);

        // The list is rebuilt only when it is empty. When the view is recreated on the same
        // fragment instance, the existing groups are reused instead of being appended a second
        // time.
        if(categories.isEmpty()) {
            for (Country country : Country.listAll(getActivity())) {
                ArrayList<Championship> championships = Championship.listByCountry(getActivity(), country.id);
                ListItem item = new ListItem(country.name, country.image);
                // Countries without championships get no group. Group positions therefore follow
                // the filtered order, not the order returned by listAll.
                if (championships.size() > 0) {
                    ArrayList<HashMap<String, String>> list = new ArrayList<>();

                    for (Championship championship : championships) {
                        HashMap<String, String> map = new HashMap<>();
                        // Each row is a map of strings. The id is stored as text and parsed back
                        // to a long in onChildClick.
                        map.put("id", String.valueOf(championship.id + ""));
                        map.put("name", championship.name);
                        map.put("color", String.valueOf(championship.color + ""));

                        list.add(map);
                        // The same list object is assigned on every pass, so after the loop rows
                        // holds every championship of the country.
                        item.rows = list;
                    }
                    categories.add(item);
                }
            }
        }

        // The adapter receives the categories list itself, so its group positions match the
        // indices used in onChildClick.
        adapter = new ChampionshipsAdapter(getActivity(), categories, getLayoutInflater(null));

        championshipList.setAdapter(adapter);
        championshipList.setOnChildClickListener(this);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        HashMap<String, String> item = categories.get(groupPosition).rows.get(childPosition);
        // For example, a row stored with id "42" yields championshipId 42.
        long championshipId = Long.parseLong(item.get("id"));

        // add to history
        History history = new History(championshipId, System.currentTimeMillis(), 0, TypeHistory.CONSULTED_SINGLE_CHAMPIONSHIP);
        // History is looked up by championship id and type. An existing entry is updated with the
        // new time instead of a second one being inserted.
        History h = History.find(getActivity(), history.historyId, history.type);
        if (h == null)
            history.insert(getActivity());
        else
            history.update(getActivity());

        // The fetch is started before navigating. Returning true marks the click as handled.
        ApiCalls.fetchChampionship(getActivity(), championshipId);
        ((ItemSelectionListener)getActivity()).showChampionship(championshipId, false);
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
}
