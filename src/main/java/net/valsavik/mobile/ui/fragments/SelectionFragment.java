package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.SelectionAdapter;
import net.valsavik.mobile.adapters.items.TimedText;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.objects.History;
import net.valsavik.mobile.objects.enums.TypeHistory;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.host.LifecycleListener;

/**
 * Shows the championship menu items in a flat list. A tap either records and selects a
 * championship or, on the last row, calls the host's showAllChampionships.
 */
public final class SelectionFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private ArrayList<TimedText> items;

    public static SelectionFragment newInstance() {
        SelectionFragment fragment = new SelectionFragment();

        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myfm_selection, container, false);
        listView = (ListView) view.findViewById(R.id.list_my_fm_selection);

        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onItemClick indexes into this same list by position, so it must be the list handed to
        // the adapter.
        items = AppUtils.getChampionshipMenuItems(getActivity());

        SelectionAdapter adapter = new SelectionAdapter(getLayoutInflater(null), items);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        AppUtils.configureActionBar(getActivity(), getString(R.string.toolbar_title_myfm_selection),
                getResources().getColor(R.color.main_primary), false);

    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The last row is checked before its type, so it always calls showAllChampionships whatever its type.
        // Among the other rows, only type 0 reacts to a tap.
        if (position == items.size() - 1) {
            ((LifecycleListener) getActivity()).showAllChampionships();

        } else if (items.get(position).type == 0) {

            // The item's timestamp field serves as the id here: it is both the History key and the
            // value passed to showChampionshipClubs.
            History history = new History(items.get(position).timestamp, System.currentTimeMillis(), 0, TypeHistory.CONSULTED_SINGLE_CHAMPIONSHIP);
            // An existing entry for the same id and type is updated rather than duplicated.
            if (History.find(getActivity(), history.historyId, history.type) == null) {
                history.insert(getActivity());
            } else {
                history.update(getActivity());
            }

            ((LifecycleListener) getActivity()).showChampionshipClubs(items.get(position).timestamp);
        }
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
                this.getActivity().finish();

                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
