/*
 * Shows the matchdays of one championship as a list. Tapping a row fetches that round through
 * ApiCalls and dismisses the fragment. The championship id is stored in the arguments by
 * newInstance and read back in onActivityCreated before the list is built.
 */
package net.valsavik.mobile.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.api.ApiCalls;
import net.valsavik.mobile.adapters.SpinnerRoundAdapter;
import net.valsavik.mobile.objects.Matchday;

/**
 * Fragment pour afficher les journées d'un championnat.
 */
public final class ChampionshipDialogFragment extends DialogFragment
        implements AdapterView.OnItemClickListener {

    private ListView listView;

    private SpinnerRoundAdapter adapter;

    private long championshipId;

    private TextView titleView;

    public ChampionshipDialogFragment() {
    }

    /**
     * Keeping the id in the arguments bundle lets it survive fragment recreation.
     */
    public static ChampionshipDialogFragment newInstance(final long id) {
        Bundle args = new Bundle();
        ChampionshipDialogFragment frag = new ChampionshipDialogFragment();
        args.putLong("net.valsavik.mobile.EXTRA_CHAMPIONSHIP_ID", id);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        // getDialog is null when the fragment is added into a container, as
        // ContainerDialogFragment does, so the title feature is requested only for a real dialog.
        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View layout = inflater.inflate(
                R.layout.dialog_checkable_list, null);
        listView = (ListView) layout.findViewById(R.id.listview);
        titleView = (TextView) layout.findViewById(R.id.title_dialog);
        return layout;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        championshipId = getArguments().getLong("net.valsavik.mobile.EXTRA_CHAMPIONSHIP_ID");
        // The title view of the shared layout is hidden for this list.
        titleView.setVisibility(View.GONE);

        ArrayList<Matchday> datas = Matchday.findAllByChampionship(
                getActivity(), championshipId);
        adapter = new SpinnerRoundAdapter(datas, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view,
            final int position, final long id) {
        // The adapter must set each row's tag to a Long round id, or the unboxing cast fails. The
        // id is narrowed to int for the API call, so only its low 32 bits are passed.
        long roundId = ((long) view.getTag());
        ApiCalls.fetchChampionshipRound(getActivity(), championshipId,
                (int) roundId);
        this.dismiss();
    }
}
