/*
 * Builds a two-level list of countries and their visible championships, and records a History
 * visit when a championship is tapped before asking the host to show that championship's clubs.
 * onActivityCreated fills the groups list once per fragment instance. onChildClick reads that list
 * back through the string "id" stored in each child map. The options menu's check action finishes
 * the host activity.
 */
package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.ChampionshipsAdapter;
import net.valsavik.mobile.adapters.items.ListItem;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.objects.Championship;
import net.valsavik.mobile.objects.Country;
import net.valsavik.mobile.objects.History;
import net.valsavik.mobile.objects.enums.TypeHistory;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.host.LifecycleListener;

public final class ChampionshipsFragment extends BaseFragment implements ExpandableListView.OnChildClickListener {
    private ExpandableListView championshipList;
    private ChampionshipsAdapter adapter;
    /**
     * Package-private and kept across view recreation for the same instance, so onActivityCreated
     * rebuilds it only while it is empty. onChildClick indexes into it by group and child
     * position, so its order must match what the adapter shows.
     */
    ArrayList<ListItem> groups = new ArrayList<>();

    public static ChampionshipsFragment newInstance() {
        ChampionshipsFragment fragment = new ChampionshipsFragment();

        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected below are not invoked
        // for this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myfm_championships, container, false);
        championshipList = (ExpandableListView) view.findViewById(R.id.listViewExpandable);

        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppUtils.configureActionBar(getActivity(), getString(R.string.toolbar_title_myfm_championship),
                getResources().getColor(R.color.main_primary), false);

        // Skipped when the list already holds groups, so the adapter is recreated over the same
        // data instead of querying again.
        if (this.groups.isEmpty()) {
            ArrayList<Country> countries = Country.listAll(getActivity());
            for (Country country : countries) {
                ArrayList<Championship> championships = Championship.listVisibleByCountry(getActivity(), country.id);

                ListItem listItem = new ListItem(country.name, country.image);

                // A country with no visible championships gets no group at all, so group positions
                // count only countries that have at least one. For example, with three countries
                // where the second has none, group position 1 is the third country.
                if (championships.size() > 0) {

                    ArrayList<HashMap<String, String>> childList = new ArrayList<>();

                    for (Championship championship : championships) {

                        // Every value is stored as a string, and onChildClick parses "id" back
                        // into a long, so it must stay a decimal number.
                        HashMap<String, String> item = new HashMap<>();

                        item.put("id", String.valueOf("" + championship.id));
                        item.put("name", championship.name);
                        item.put("color", String.valueOf("" + championship.color));

                        childList.add(item);

                        // Assigns the same list on each pass, so after the loop rows holds one map
                        // per championship in query order.
                        listItem.rows = childList;
                    }

                    groups.add(listItem);
                }
            }
        }

        // Set up our adapter
        adapter = new ChampionshipsAdapter(getActivity(), groups, getLayoutInflater(null));
        championshipList.setAdapter(adapter);
        championshipList.setOnChildClickListener(this);
    }

    @Override
    public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                      int childPosition, long id) {

        // Group and child positions map straight onto groups and rows because both lists were
        // built in the order handed to the adapter.
        String championshipId = this.groups.get(groupPosition).rows.get(childPosition).get("id");
        long idChampionship = Long.parseLong(championshipId);
        History history = new History(idChampionship, System.currentTimeMillis(), 0, TypeHistory.CONSULTED_SINGLE_CHAMPIONSHIP);
        // One History record is kept per historyId and type: the first visit inserts it, and later
        // visits call update with the record built here, which carries the current time.
        if (History.find(getActivity(), history.historyId, history.type) == null) {
            history.insert(getActivity());
        } else {
            history.update(getActivity());
        }

        ((LifecycleListener) getActivity()).showChampionshipClubs(idChampionship);
        // Returning true marks the click as consumed.
        return true;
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
                // The check action closes the whole host activity rather than popping this
                // fragment.
                this.getActivity().finish();

                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
