/*
 * Supplies the home screen pages, building one fragment per TeamItem and titling each page with
 * that item's name. The item's id picks the page: 0 news, 1 MyFm, 2 live, 3 videos and 10 live
 * transfers, while 11 and 9 open a rubric page or a URL page for the attached team's id. Any other
 * id, and 11 or 9 with no team, yields an empty Fragment. Being a FragmentStatePagerAdapter, it
 * destroys pages that leave the pager, keeping their saved state, and getItem builds a fresh
 * fragment when they return.
 */
package net.valsavik.mobile.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import net.valsavik.mobile.adapters.items.TeamItem;
import net.valsavik.mobile.ui.fragments.home.HomeNewsFragment;
import net.valsavik.mobile.ui.fragments.home.HomeVideosFragment;
import net.valsavik.mobile.ui.fragments.home.LiveFragment;
import net.valsavik.mobile.ui.fragments.home.LiveTransferFragment;
import net.valsavik.mobile.ui.fragments.home.MyFmFragment;
import net.valsavik.mobile.ui.fragments.home.RubricFragment;
import net.valsavik.mobile.ui.fragments.home.UrlFragment;

/**
 * News pager adapter
 *
 */
public final class NewsPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    /**
     * The list is shared with the caller and read live by getCount, getItem and getPageTitle, so
     * the pager only learns of changes through notifyDataSetChanged.
     */
    private ArrayList<TeamItem> items;

    public NewsPagerAdapter(ArrayList<TeamItem> items,
                            Context context, FragmentManager fm) {
        super(fm);
        this.items = items;
        this.context = context;
        notifyDataSetChanged();
    }

    @Override
    public final Fragment getItem(int position) {
        // A new fragment instance is returned on each call; the ids are checked in the order 0, 2,
        // 1, 3, 10, 11, 9.
        TeamItem item = items.get(position);
        if (item.id == 0) {
            return HomeNewsFragment.newInstance();
        } else if (item.id == 2) {
            return LiveFragment.newInstance();
        } else if (item.id == 1) {
            return MyFmFragment.newInstance();
        } else if (item.id == 3) {
            return HomeVideosFragment.newInstance();
        } else if (item.id == 10) {
            return LiveTransferFragment.newInstance();
        } else if (item.id == 11) {
            // A missing team gives a blank page rather than failing on item.team.id.
            if (item.team != null){
                return RubricFragment.newInstance(item.team.id);
            } else {
                return new Fragment();
            }
        } else if (item.id == 9) {
            if (item.team != null){
                return UrlFragment.newInstance(item.team.id);
            } else {
                return new Fragment();
            }
        }
        return new Fragment();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // The tab title is the item's name, whatever page the id selected.
        return items.get(position).name;
    }
}
