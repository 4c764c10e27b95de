/*
 * Builds the pages of a match screen for a ViewPager: the id of each tab Option chooses which of
 * four fragment kinds is created for matchId, and the Option label is the page title. Only the
 * news page also receives the full matchIds list, together with a false flag.
 */
package net.valsavik.mobile.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

import net.valsavik.mobile.adapters.items.Option;
import net.valsavik.mobile.ui.base.BaseFragment;
import net.valsavik.mobile.ui.fragments.DetailFragment;
import net.valsavik.mobile.ui.fragments.NewsFragment;
import net.valsavik.mobile.ui.fragments.PlayerListFragment;
import net.valsavik.mobile.ui.fragments.PlayerStatsFragment;

/**
 * Adapter d'un match
 */
public final class MatchPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    private long matchId;
    private Context context;
    private ArrayList<Option> tabs;
    /**
     * Ids of the matches, passed unchanged to NewsFragment; the other pages only need matchId.
     */
    private ArrayList<Long> matchIds;

    /**
     * @param tabs            Liste des onglets
     * @param fm              Gestionnaire de fragments
     * @param context         Context de l'activité
     * @param matchId         Id du match
     * @param matchIds        Liste des ids des matchs
     */
    public MatchPagerAdapter(ArrayList<Option> tabs, FragmentManager fm, Context
            context, long matchId, ArrayList<Long> matchIds) {
        super(fm);
        this.tabs = tabs;
        this.matchId = matchId;
        this.context = context;
        this.matchIds = matchIds;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(final int i) {
        BaseFragment newFragment = null;
        //Comportement de chaque fragment en fonction du type demandé
        Option item = tabs.get(i);
        // Id 0 news, 1 detail with the key "player", 2 player stats, 3 player list; an id outside
        // 0 to 3 makes getItem return null.
        switch (item.id) {
            case 0:
                newFragment = NewsFragment.newInstance(matchId, matchIds, false);
                break;
            case 1:
                newFragment = DetailFragment.newInstance(matchId, "player");
                break;
            case 2:
                newFragment = PlayerStatsFragment.newInstance(matchId);
                break;
            case 3:
                newFragment = PlayerListFragment.newInstance(matchId);
                break;
        }
        return newFragment;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        // Reads the same Option that getItem used for this position, so each tab title sits over
        // the page its id selected.
        CharSequence title = null;
        Option item = tabs.get(position);
        title = item.label;
        return title;
    }
}
