/*
 * Lists championship shortcuts from AppUtils.getChampionshipMenuItems. When an entry is tapped, it
 * records a history visit and opens that championship through the host activity. Each entry is a
 * TimedText whose timestamp field carries the championship id and whose type 0 marks an entry that
 * can be opened. The host is MainActivity, which opens through MatchActionListener, or another
 * activity that implements ItemSelectionListener. The last entry is handled separately.
 */
package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import net.valsavik.mobile.ui.ChampionshipInfosActivity;
import net.valsavik.mobile.ui.MainActivity;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.host.ItemSelectionListener;
import net.valsavik.mobile.ui.host.MatchActionListener;

/**
 * Fragment containing the championship selection list.
 */
public final class MyFmSelectionFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
    private ListView list;

    private ArrayList<TimedText> items;

    public static MyFmSelectionFragment newInstance()
    {
        return new MyFmSelectionFragment();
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
        View rootView = inflater.inflate(R.layout.fragment_myfm_selection, container, false);

        list = (ListView)rootView.findViewById(R.id.list_my_fm_selection);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The items are kept in a field because onItemClick indexes them by list position. This
        // assumes the adapter shows them in the same order, with no extra rows.
        items = AppUtils.getChampionshipMenuItems(getActivity());

        SelectionAdapter adapter = new SelectionAdapter(getLayoutInflater(null), items);

        list.setOnItemClickListener(this);
        list.setAdapter(adapter);

        // The action bar is set up after the list, using the same title as the country-grouped
        // championship list.
        AppUtils.configureActionBar(getActivity(), getString(R.string.toolbar_title_myfm_championship), getResources().getColor(R.color.main_primary), false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View root, int position, long itemId)
    {
       // The last entry behaves differently from the others. In MainActivity it calls openChampionship
       // with id 0. In ChampionshipInfosActivity it shows all championships.
       if(position == items.size() - 1) { // last entry
           // If the host is neither activity, tapping the last entry does nothing.
           if(getActivity() instanceof MainActivity)
               ((MatchActionListener)getActivity()).openChampionship(0L);
           else if(getActivity() instanceof ChampionshipInfosActivity)
               ((ItemSelectionListener)getActivity()).showAllChampionships(false);
       } else {
           // Entries with any type other than 0 are ignored. Their timestamp is used as the
           // championship id both for history and for navigation.
           if(items.get(position).type == 0) {
               // add to history
               History history = new History(items.get(position).timestamp, System.currentTimeMillis(), 0, TypeHistory.CONSULTED_SINGLE_CHAMPIONSHIP);
               // An existing history entry for this championship and type is updated rather than
               // duplicated.
               History h = History.find(getActivity(), history.historyId, history.type);
               if (h == null)
                   history.insert(getActivity());
               else
                   history.update(getActivity());

               // Any host other than MainActivity is cast to ItemSelectionListener, so it must
               // implement that interface or the cast fails.
               if(getActivity() instanceof MainActivity)
                  ((MatchActionListener)getActivity()).openChampionship(items.get(position).timestamp);
               else
                   ((ItemSelectionListener)getActivity()).showChampionship(items.get(position).timestamp, false);
           }
       }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }
}
