/*
 * Supplies a view pager with a team page's tabs. getCount and getPageTitle read the Option list
 * stored at construction, and getItem turns the Option at a position into a new fragment for that
 * tab. The team id and id list go into the news, detail and squad fragments. The standings and
 * results tabs read their data from the hosting context instead.
 */
package net.valsavik.mobile.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import net.valsavik.mobile.adapters.items.Option;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.fragments.DetailFragment;
import net.valsavik.mobile.ui.fragments.LiveStandingWebFragment;
import net.valsavik.mobile.ui.fragments.NewsFragment;
import net.valsavik.mobile.ui.fragments.TeamEffectivesFragment;
import net.valsavik.mobile.ui.fragments.TeamResultsFragment;
import net.valsavik.mobile.ui.host.ChildrenStore;

/**
 * Builds one fragment per tab of a team page, choosing the fragment from each Option's id.
 */
public final class TabsPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Option> items;
    private long teamId;
    private Context context;
    private ArrayList<Long> ids;

    public TabsPagerAdapter(final ArrayList<Option> items, final FragmentManager fm, final Context context,
                            final long teamId, final ArrayList<Long> ids) {

        super(fm);
        this.items = items;
        this.teamId = teamId;
        this.context = context;
        this.ids = ids;
        this.notifyDataSetChanged();
    }

    @Override
    public final Fragment getItem(final int index) {
        BaseFragment fragment = null;

        // The switch keys on the Option's id, not on the position, so tabs can sit in any order in
        // items. An id outside 0 to 4 leaves fragment null, and null is returned.
        switch (items.get(index).id) {
        case 0:
            fragment = NewsFragment.newInstance(teamId, ids, true);
            break;
        case 1:
            fragment = DetailFragment.newInstance(teamId, "team");
            break;
        case 2:
            fragment = TeamEffectivesFragment.newInstance(teamId);
            break;
        case 3:
            // The cast requires the context to implement ChildrenStore for ids 3 and 4; any other
            // context throws ClassCastException here.
            fragment = LiveStandingWebFragment.newInstance(((ChildrenStore) context).getChampionshipId());
            break;
        case 4:
            fragment = TeamResultsFragment.newInstance(((ChildrenStore) context).getResults());
            break;
        }

        return fragment;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final CharSequence getPageTitle(final int position) {
        return items.get(position).label;
    }
}
