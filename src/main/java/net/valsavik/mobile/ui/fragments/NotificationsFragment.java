/*
 * Lists the push notification settings for teams and then for players in one list. It also offers
 * an add action that asks the host to show club selection. The settings are read once in
 * onActivityCreated and handed to the adapter, and the menu comes from menu_myfm_notifications.
 */
package net.valsavik.mobile.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.NotificationAdapter;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.objects.PushSetting;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.host.LifecycleListener;

public final class NotificationsFragment extends BaseFragment {
    private ListView listView;

    public static NotificationsFragment newInstance() {
        NotificationsFragment fragment = new NotificationsFragment();

        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu and onOptionsItemSelected below to be called for this
        // fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myfm_notifications, container, false);
        listView = (ListView) view.findViewById(R.id.list_notifications);

        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppUtils.configureActionBar(getActivity(), getString(R.string.toolbar_title_myfm_notifications),
                getResources().getColor(R.color.main_primary), false);

        ArrayList<PushSetting> teamSettings = PushSetting.getTeams(getActivity());
        ArrayList<PushSetting> playersSettings = PushSetting.getPlayers(getActivity());
        // Team settings come first and player settings follow, each in the order returned. For
        // example, with two teams and three players, the players occupy positions 2 to 4.
        ArrayList<PushSetting> settings = new ArrayList<>();

        for (PushSetting setting : teamSettings) {
            settings.add(setting);
        }

        for (PushSetting playersSetting : playersSettings) {
            settings.add(playersSetting);
        }

        // The adapter is built fresh on every onActivityCreated from the settings read just above.
        NotificationAdapter adapter = new NotificationAdapter(getLayoutInflater(savedInstanceState), getActivity(), settings);
        listView.setAdapter(adapter);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_myfm_notifications, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            // The host must implement LifecycleListener. The add action calls its showClubSelection
            // and reports the item as handled.
            case R.id.action_add:
                ((LifecycleListener) getActivity()).showClubSelection();

                handled = true;
                break;

            default:
                // Items other than add fall through to the base class, whose result is returned.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
