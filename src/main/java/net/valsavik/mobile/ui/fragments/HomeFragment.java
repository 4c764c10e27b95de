/*
 * Hosts swipeable home tabs built from the locally stored Menu2 entries, with a sliding tab strip
 * above them. onActivityCreated turns each recognised menu code into a TeamItem with a fixed id,
 * hands the items to a NewsPagerAdapter and opens the tab named by the position argument. Page
 * changes pass through onPageSelected into two methods. broadcastPagerChanged sends the selected
 * item's id as a local broadcast, and updateTitle checks the matching entry in the host's menu.
 * All of these share currentPosition, which stops them from redoing work for the page already
 * handled.
 */
package net.valsavik.mobile.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.intentsoftware.addapptr.AATKit;

import java.util.ArrayList;
import java.util.List;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.NewsPagerAdapter;
import net.valsavik.mobile.adapters.items.TeamItem;
import net.valsavik.mobile.api.ApiCalls;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.objects.menu.Menu2;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.customs.SlidingTabWithPastillesLayout;
import net.valsavik.mobile.ui.host.MatchActionListener;

public final class HomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private ViewPager pager;

    private SlidingTabWithPastillesLayout slidingTabs;

    private String position;

    /**
     * Index of the page last handled. updateTitle and onPageSelected do nothing when they are
     * given this index.
     */
    private int currentPosition;

    private NewsPagerAdapter adapter;

    /**
     * Tab items in pager order. Their indexes line up with tabMenus in onActivityCreated.
     */
    private ArrayList<TeamItem> items;

    private String logTag = "FM-HOME-CONTAINER";

    private boolean paused = false;

    /**
     * The position string may be a menu code, a menu type or a numeric menu id, and
     * onActivityCreated tries them in that order.
     */
    public static HomeFragment newInstance(String position) {
        Bundle args = new Bundle();
        args.putString("position", position);
        HomeFragment homeFragment = new HomeFragment();
        homeFragment.setArguments(args);
        return homeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        pager = (ViewPager) view.findViewById(R.id.pager_home);
        slidingTabs = (SlidingTabWithPastillesLayout) view.findViewById(R.id.sliding_home);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("FM-HOME", "onActivityCreated, savedInstance: " + savedInstanceState);
        Bundle arguments = getArguments();
        position = arguments.getString("position");
        items = new ArrayList<TeamItem>();
        // Menus with an unrecognised code get no tab. Recognised codes get fixed ids: home 0, myfm
        // 1, live 2, videos 3, transfer 10, rubric 11 and url 9. Rubric and url items keep their
        // Menu2, while the others keep only the upper-cased name.
        List<Menu2> menuItems = Menu2.listAll(getActivity());
        List<Menu2> tabMenus = new ArrayList<Menu2>();
        for (Menu2 item : menuItems) {
            if (item.code.equalsIgnoreCase(getString(R.string.menu_item_home))) {
                items.add(new TeamItem(0, item.name.toUpperCase()));
            } else if (item.code.equalsIgnoreCase(getString(R.string.menu_item_myfm))) {
                items.add(new TeamItem(1, item.name.toUpperCase()));
            } else if (item.code.equalsIgnoreCase(getString(R.string.menu_item_live))) {
                items.add(new TeamItem(2, item.name.toUpperCase()));
            } else if (item.code.equalsIgnoreCase(getString(R.string.menu_item_videos))) {
                items.add(new TeamItem(3, item.name.toUpperCase()));
            } else if (item.code.equalsIgnoreCase(getString(R.string.menu_item_transfer))) {
                items.add(new TeamItem(10, item.name.toUpperCase()));
            } else if (item.code.equalsIgnoreCase(getString(R.string.menu_item_rubric))) {
                items.add(new TeamItem(11, item));
            } else if (item.code.equalsIgnoreCase(getString(R.string.menu_item_url))) {
                items.add(new TeamItem(9, item));
            }
            // A menu is added here only when this iteration also added a tab, so tabMenus.get(i)
            // is the menu behind pager page i. For example, for menus home, settings and live,
            // items gets ids 0 and 2 and tabMenus gets home and live, so live is page 1.
            if (tabMenus.size() < items.size()) {
                tabMenus.add(item);
            }
        }
        adapter = new NewsPagerAdapter(items, getActivity(), getChildFragmentManager());

        pager.setAdapter(adapter);

        slidingTabs.tabLayoutRes = R.layout.tab_home_pager;
        slidingTabs.titleViewId = R.id.text_title;
        slidingTabs.countViewId = R.id.text_count;
        slidingTabs.setDistributeEvenly(true);
        slidingTabs.setViewPager(pager);
        slidingTabs.setBackgroundColor(getResources().getColor(R.color.main_primary));
        SlidingTabWithPastillesLayout.PastillesTabColorizer colorizer = new SlidingTabWithPastillesLayout.PastillesTabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.main_accent);
            }
        };
        slidingTabs.setCustomTabColorizer(colorizer);
        slidingTabs.setOnPageChangeListener(this);

        int menuId = 0;
        // Each lookup is tried only if the previous one found nothing. If none matches, page 0 is
        // used.
        Menu2 menu = Menu2.findByCode(getActivity(), position);
        if (menu != null) {
            // The pager index is the menu's position among the recognised entries that got a tab.
            menuId = tabIndexOf(tabMenus, menu);
        } else {
            menu = Menu2.findByType(getActivity(), position);
            if (menu != null) {
                menuId = tabIndexOf(tabMenus, menu);
            } else {
                try {
                    // parseLong throws NumberFormatException when position is null or not numeric.
                    // The exception is printed and menuId stays 0.
                    menu = Menu2.findById(getActivity(), Long.parseLong(position));
                    if (menu != null) {
                        menuId = tabIndexOf(tabMenus, menu);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        pager.setCurrentItem(menuId);
        // Recording the starting page means updateTitle, which returns early for this index, does
        // not act on it again.
        currentPosition = menuId;
        AppUtils.configureActionBar(getActivity(), null, getResources().getColor(R.color.main_primary), true);
        Log.d(logTag, "onActivityCreated HomeFragment");
        // The first pager-changed broadcast is sent 500 ms later instead of immediately. It reads
        // currentPosition when it runs, so a page chosen during the delay is the one announced.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                broadcastPagerChanged(currentPosition);
            }
        }, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the menu check in line with the visible page. If the index equals
        // currentPosition, nothing happens.
        updateTitle(pager.getCurrentItem());
        // Resume and pause are forwarded to AATKit with the host activity, and onPause below does
        // the matching pause call.
        AATKit.onActivityResume(getActivity());
        Log.d("FM-MAIN-ACTIVITY", "AATKit.onActivityResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        AATKit.onActivityPause(getActivity());
        Log.d("FM-MAIN-ACTIVITY", "AATKit.onActivityPause()");
        paused = true;
    }

    /**
     * Searches by menu id from the start of the list. It returns 0 when the menu has no tab, so
     * such a target opens the first page.
     */
    private int tabIndexOf(List<Menu2> tabMenus, Menu2 menu) {
        for (int i = 0; i < tabMenus.size(); i++) {
            if (tabMenus.get(i).id == menu.id) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Lets the host switch pages from outside; updateTitle then checks the menu entry for the new
     * page.
     */
    public void selectPage(int page) {
        Log.d(logTag, "changePagerPosition()");
        pager.setCurrentItem(page);
        updateTitle(page);
    }

    private void updateTitle(final int position) {
        // Returns early for the page already handled, and records the new index before acting so
        // repeated calls for it are ignored. position must be a valid index into items.
        if (currentPosition != position) {
            currentPosition = position;
            if (items.size() > 0) {
                TeamItem item = items.get(position);
                if (item.id == 0) {
                    ((MatchActionListener) getActivity()).checkMenuItem(getString(R.string.menu_item_home));
                } else if (item.id == 2) {
                    ((MatchActionListener) getActivity()).checkMenuItem(getString(R.string.menu_item_live));
                } else if (item.id == 1) {
                    ((MatchActionListener) getActivity()).checkMenuItem(getString(R.string.menu_item_myfm));
                } else if (item.id == 3) {
                    ((MatchActionListener) getActivity()).checkMenuItem(getString(R.string.menu_item_videos));
                } else if (item.id == 10) {
                    ((MatchActionListener) getActivity()).checkMenuItem(getString(R.string.menu_item_transfer));
                } else if (item.id == 11) {
                    // We need to fetch the rubric content
                    Menu2 rubric = item.team;
                    // A rubric tab also requests its content through ApiCalls with the rubric's
                    // target and id. Its menu entry is checked by the rubric id instead of a code
                    // string.
                    if (rubric != null) {
                        ApiCalls.fetchRubricContent(getActivity(), 1, rubric.target, rubric.id);
                        ((MatchActionListener) getActivity()).checkMenuItem(String.valueOf(rubric.id));
                    }
                } else if (item.id == 9) {
                    // A url tab only checks its menu entry, which is identified by the menu id.
                    Menu2 url = item.team;
                    if (url != null) {
                        ((MatchActionListener) getActivity()).checkMenuItem(String.valueOf(url.id));
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The broadcast is sent before updateTitle moves currentPosition to the new page.
        if (currentPosition != position) {
            broadcastPagerChanged(position);
            updateTitle(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void broadcastPagerChanged(int position) {
        // Nothing is sent when the fragment is detached or the position is outside items, so a
        // delayed call that runs after the fragment has left sends nothing.
        if (getActivity() != null && position < items.size()) {
            TeamItem item = items.get(position);
            Intent request = new Intent("net.valsavik.mobile.ACTION_PAGER_CHANGED");
            // The category is the package name. The tab's numeric id is sent as an int extra under
            // the environment-type key, so receivers have to read it with getIntExtra.
            request.addCategory(getActivity().getPackageName());
            request.putExtra("net.valsavik.mobile.EXTRA_ENVIRONMENT_TYPE", item.id);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(request);
        }
    }

    @Override
    public void handleBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        String message = intent.getStringExtra("net.valsavik.mobile.EXTRA_MESSAGE");
        boolean success = intent.getBooleanExtra("net.valsavik.mobile.EXTRA_SUCCESS", false);
        // Only the home-content action is handled here. Other actions are not passed to the base
        // class.
        if ("net.valsavik.mobile.GET_HOME_CONTENT".equals(action)) {
            if (success) {
                if (getActivity() != null) {
                    // The extra's key comes from a string resource, and a missing extra counts as
                    // 0. In that case the adapter is told its data changed and the strip is bound
                    // to the pager again.
                    int screenType = intent.getIntExtra(getActivity().getResources().getString(R.string.screen_type), 0);
                    if (screenType == 0) {
                        adapter.notifyDataSetChanged();
                        slidingTabs.invalidate();
                        slidingTabs.setViewPager(pager);
                    }
                }
            }
        }
    }
}
