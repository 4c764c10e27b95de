/*
 * Builds the navigation drawer list and turns taps on it into navigation calls on the host
 * activity. onActivityCreated fills menuItems with a search entry, one entry per stored menu
 * record, then results, an empty entry, help and infos, and hands them to a DrawerAdapter.
 * onItemClick finds the tapped row in that same list by position. Entries that belong to the home
 * pager switch its page when the home fragment is visible, and otherwise ask the activity to show
 * home on that entry. drawerLayout and actionBarToggle are not assigned here, so they must be set
 * from outside before the drawer is used.
 */
package net.valsavik.mobile.ui.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.DrawerAdapter;
import net.valsavik.mobile.adapters.items.NotificationItem;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.objects.menu.Menu2;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.host.MatchActionListener;

public class MenuFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Found in onCreateView; its checked position is saved on state save and restored in
     * onActivityCreated.
     */
    public ListView menuList;

    /**
     * Not assigned in this class; onConfigurationChanged, onOptionsItemSelected and
     * DrawerToggleSync all dereference it, so it must be set before any of them run.
     */
    public ActionBarDrawerToggle actionBarToggle;

    /**
     * Row positions index straight into this list in onItemClick, and home-pager entries use
     * position minus one as their page, so the insertion order in onActivityCreated matters.
     */
    private ArrayList<NotificationItem> menuItems;

    /**
     * Closed after each matched tap in onItemClick; like actionBarToggle, it is set from outside
     * this class.
     */
    public DrawerLayout drawerLayout;

    public Tracker tracker;

    public MenuFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        menuList = (ListView) view.findViewById(R.id.list_menu);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // getCheckedItemPosition gives -1 when no row is checked, and onActivityCreated skips
        // restoring that value.
        outState.putInt("net.valsavik.mobile.EXTRA_MENU_SELECTION", menuList.getCheckedItemPosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Rebuilt from scratch each time the activity is created, so the rows follow the stored
        // menu records as they are at that moment.
        menuItems = new ArrayList<>();
        tracker = AppUtils.getAnalyticsTracker(getActivity());

        // Search is always at position 0, and its key is its own label so onItemClick can match
        // it. Its numeric id is passed exactly as written.
        menuItems.add(new NotificationItem(2131230919L, getString(R.string.menu_item_search), R.drawable.ic_menu_search, getString(R.string.menu_item_search)));

        // add all menu items
        List<Menu2> items = Menu2.listAll(getActivity());
        // Each stored record becomes one row. Known codes get their own icon and keep the code as
        // key, and any other record gets the custom icon with its id as key. For example, a record
        // with id 7 and an unknown code gets the key "7".
        for (Menu2 menuItem : items) {
            if (menuItem.code.equalsIgnoreCase(getString(R.string.menu_item_home))) {
                menuItems.add(new NotificationItem(menuItem.id, menuItem.name, R.drawable.ic_menu_home, menuItem.code));
            } else if (menuItem.code.equalsIgnoreCase(getString(R.string.menu_item_myfm))) {
                menuItems.add(new NotificationItem(menuItem.id, menuItem.name, R.drawable.ic_menu_myfm, menuItem.code));
            } else if (menuItem.code.equalsIgnoreCase(getString(R.string.menu_item_live))) {
                menuItems.add(new NotificationItem(menuItem.id, menuItem.name, R.drawable.ic_menu_live, menuItem.code));
            } else if (menuItem.code.equalsIgnoreCase(getString(R.string.menu_item_videos))) {
                menuItems.add(new NotificationItem(menuItem.id, menuItem.name, R.drawable.ic_menu_videos, menuItem.code));
            } else if (menuItem.code.equalsIgnoreCase(getString(R.string.menu_item_transfer))) {
                // Transfer shares the custom icon but keeps its code as key, so it gets its own
                // branch in onItemClick.
                menuItems.add(new NotificationItem(menuItem.id, menuItem.name, R.drawable.ic_menu_custom, menuItem.code));
            }else {
                menuItems.add(new NotificationItem(menuItem.id, menuItem.name, R.drawable.ic_menu_custom, String.valueOf(menuItem.id)));
            }
        }

        // Fixed entries follow the stored ones, each keyed by its own label string.
        menuItems.add(new NotificationItem(2131230917L, getString(R.string.menu_item_results), R.drawable.ic_menu_results, getString(R.string.menu_item_results)));

        // A no-argument item separates results from help and infos; onItemClick acts only on rows
        // whose ids match and whose keys are non-null.
        menuItems.add(new NotificationItem());

        menuItems.add(new NotificationItem(2131230911L, getString(R.string.menu_item_help), R.drawable.ic_menu_help, getString(R.string.menu_item_help)));
        menuItems.add(new NotificationItem(2131230913L, getString(R.string.menu_item_infos), R.drawable.ic_menu_infos, getString(R.string.menu_item_infos)));

        // set adapter
        DrawerAdapter adapter = new DrawerAdapter(getLayoutInflater(null), menuItems, getActivity());
        menuList.setOnItemClickListener(this);
        menuList.setAdapter(adapter);

        // A saved row is restored only when it is above 0, so search and -1 are never checked
        // again; the default when the key is missing is 1. On a first start, row 1, the first
        // stored entry, is checked.
        if (savedInstanceState != null) {
            int selection = savedInstanceState.getInt("net.valsavik.mobile.EXTRA_MENU_SELECTION", 1);
            if (selection > 0) {
                menuList.setItemChecked(selection, true);
            }
        } else {
            menuList.setItemChecked(1, true);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // keep the drawer toggle in step with the new configuration
        actionBarToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button is consumed by the toggle when its drawer indicator is enabled.
        // Everything else goes to the superclass.
        if (actionBarToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Ignores any position past the end of menuItems.
        if (position >= menuItems.size()) return;

        Log.d("analytics onMenuClick", String.valueOf(position));

        // Acts only when the id reported by the adapter equals the item's own id, so the adapter's
        // item ids must match the ids stored in menuItems.
        if (id == menuItems.get(position).id) {

            if (menuItems.get(position).key != null) {
                // Looked up once per tap; home-pager branches use it to choose between switching
                // the page in place and asking the activity to show home. Search opens without
                // checking any row.
                HomeFragment homeFragment = (HomeFragment) getActivity().getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT");
                if (menuItems.get(position).key.equalsIgnoreCase(getString(R.string.menu_item_home))) {
                    if (homeFragment != null && homeFragment.isVisible()) {
                        Log.d("position", "" + (position - 1));
                        // The page index is the row position minus one because search holds
                        // position 0; for example, a tap on row 1 selects page 0.
                        homeFragment.selectPage(position - 1);
                    } else {
                        ((MatchActionListener) getActivity()).checkMenuItem(getString(R.string.menu_item_home));
                        ((MatchActionListener) getActivity()).showHome(getString(R.string.menu_item_home));
                    }
                }else if (menuItems.get(position).key.equalsIgnoreCase(getString(R.string.menu_item_myfm))) {
                    if (homeFragment != null && homeFragment.isVisible()) {
                        Log.d("position", "" + (position - 1));
                        homeFragment.selectPage(position - 1);
                    } else {
                        ((MatchActionListener) getActivity()).checkMenuItem(getString(R.string.menu_item_myfm));
                        ((MatchActionListener) getActivity()).showHome(getString(R.string.menu_item_myfm));
                    }
                }else if (menuItems.get(position).key.equalsIgnoreCase(getString(R.string.menu_item_live))) {
                    if (homeFragment != null && homeFragment.isVisible()) {
                        Log.d("position", "" + (position - 1));
                        homeFragment.selectPage(position - 1);
                    } else {
                        ((MatchActionListener) getActivity()).checkMenuItem(getString(R.string.menu_item_live));
                        ((MatchActionListener) getActivity()).showHome(getString(R.string.menu_item_live));
                    }
                }else if (menuItems.get(position).key.equalsIgnoreCase(getString(R.string.menu_item_videos))) {
                    if (homeFragment != null && homeFragment.isVisible()) {
                        Log.d("position", "" + (position - 1));
                        homeFragment.selectPage(position - 1);
                    } else {
                        ((MatchActionListener) getActivity()).checkMenuItem(getString(R.string.menu_item_videos));
                        ((MatchActionListener) getActivity()).showHome(getString(R.string.menu_item_videos));
                    }
                }else if (menuItems.get(position).key.equalsIgnoreCase(getString(R.string.menu_item_results))) {
                    ((MatchActionListener) getActivity()).checkMenuItem(getString(R.string.menu_item_results));
                    ((MatchActionListener) getActivity()).openResults(false);
                } else if (menuItems.get(position).key.equalsIgnoreCase(getString(R.string.menu_item_help))) {
                    ((MatchActionListener) getActivity()).checkMenuItem(getString(R.string.menu_item_help));
                    ((MatchActionListener) getActivity()).openHelp();
                } else if (menuItems.get(position).key.equalsIgnoreCase(getString(R.string.menu_item_infos))) {
                    ((MatchActionListener) getActivity()).checkMenuItem(getString(R.string.menu_item_infos));
                    ((MatchActionListener) getActivity()).openInfos();
                }else if (menuItems.get(position).key.equalsIgnoreCase(getString(R.string.menu_item_transfer))) {
                    // Unlike the other home entries, transfer checks its row even when the page is
                    // switched in place.
                    if (homeFragment != null && homeFragment.isVisible()) {
                        Log.d("position", "" + (position - 1));
                        homeFragment.selectPage(position - 1);
                    } else {
                        ((MatchActionListener) getActivity()).showHome(getString(R.string.menu_item_transfer));
                    }
                    ((MatchActionListener) getActivity()).checkMenuItem(getString(R.string.menu_item_transfer));
                } else if (menuItems.get(position).key.equalsIgnoreCase(getString(R.string.menu_item_search))) {
                    ((MatchActionListener) getActivity()).openSearch();
                } else {

                    // Any remaining key is a stored record's id; it names both the row to check
                    // and the page to show when home is not visible.
                    if (homeFragment != null && homeFragment.isVisible()) {
                        Log.d("position", "" + (position - 1));
                        homeFragment.selectPage(position - 1);
                    } else {
                        ((MatchActionListener) getActivity()).checkMenuItem(String.valueOf(menuItems.get(position).id));
                        ((MatchActionListener) getActivity()).showHome(String.valueOf(menuItems.get(position).id));
                    }
                }
            }

            // hide menu after delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 50 ms after the tap on the Handler's thread; drawerLayout must still be
                    // set by then.
                    drawerLayout.closeDrawers();
                }
            }, 50);
        }
    }

    /**
     * Drawer toggle that also invalidates the activity's options menu each time the drawer
     * finishes opening or closing, so menu items are rebuilt for the new state. The isAdded check
     * skips this while the fragment is detached and getActivity would return null.
     */
    public static final class DrawerToggle extends ActionBarDrawerToggle {
        final MenuFragment fragment;

        public DrawerToggle(MenuFragment fragment, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
            super(activity, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
            this.fragment = fragment;
        }

        @Override
        public final void onDrawerClosed(View view) {
            super.onDrawerClosed(view);
            if (this.fragment.isAdded()) {
                this.fragment.getActivity().supportInvalidateOptionsMenu();
            }
        }

        @Override
        public final void onDrawerOpened(View view) {
            super.onDrawerOpened(view);
            if (this.fragment.isAdded()) {
                this.fragment.getActivity().supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Calls syncState() on the fragment's actionBarToggle, which must be non-null when this runs.
     */
    public static final class DrawerToggleSync implements Runnable {
        final MenuFragment fragment;

        public DrawerToggleSync(MenuFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void run() {
            this.fragment.actionBarToggle.syncState();
        }
    }
}
