/*
 * Supplies the pages of a championship screen to a ViewPager: the id of each tab Option picks
 * which fragment gets built for that page, always for the same teamId, and the Option label
 * becomes the page title. The tabs list is kept by reference, so page count and titles follow
 * whatever it holds when the pager asks.
 */
package net.valsavik.mobile.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import net.valsavik.mobile.adapters.items.Option;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.objects.Championship;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.fragments.ChampionshipResultsFragment;
import net.valsavik.mobile.ui.fragments.RankingFragment;

/**
 * Adapter d'une page d'un championnat
 */
public final class ContentPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    private Tracker tracker;
    private Context context;
    /**
     * Id handed to every fragment built here and also passed to Championship.findById on each
     * getItem call.
     */
    private long teamId;
    private ArrayList<Option> tabs;

    /**
     * @param tabs Liste des onglets
     * @param fm   Gestionnaire de fragments
     */
    public ContentPagerAdapter(Context context, ArrayList<Option> tabs, FragmentManager fm,
                               long teamIds) {
        super(fm);
        this.tabs = tabs;
        this.teamId = teamIds;
        this.context = context;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(final int i) {
        BaseFragment newFragment = null;
        // Comportement de chaque fragment en fonction du type demandé
        Option item = tabs.get(i);
        // Runs on every page creation, before the fragment is chosen, alongside a fresh tracker
        // lookup from AppUtils.
        Championship.findById(context, teamId);
        tracker = AppUtils.getAnalyticsTracker(context);
        // Id 0 builds the results page and id 1 the ranking page with the key "ranking" and 0L;
        // any other id leaves newFragment null, and that null is what getItem returns.
        switch (item.id) {
            case 0:
                newFragment = ChampionshipResultsFragment.newInstance
                        (teamId);
                break;
            case 1:
                newFragment = RankingFragment
                        .newInstance(teamId, "ranking", 0L);
                break;
        }

        return newFragment;
    }

    @Override
    public int getCount() {
        // The count comes from the same tabs list getItem and getPageTitle index into, so every
        // position the pager asks for exists in it.
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        CharSequence title = null;
        Option item = tabs.get(position);
        title = item.label;
        return title;
    }
}
