/*
 * Turns a list of ScorePair entries into tutorial pages for a ViewPager. It builds one
 * TutorialFragment per entry on demand, and FragmentStatePagerAdapter may destroy off-screen pages
 * and save their state.
 */
package net.valsavik.mobile.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

import net.valsavik.mobile.adapters.items.ScorePair;
import net.valsavik.mobile.ui.fragments.TutorialFragment;

public final class TabPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
	// INSTANCE FIELDS
	private ArrayList<ScorePair> tabs;

	// CONSTRUCTORS
	public TabPagerAdapter(ArrayList<ScorePair> tabs,
			FragmentManager fragmentManager) {
		super(fragmentManager);
		this.tabs = tabs;
		notifyDataSetChanged();
	}

	// INSTANCE METHODS
	@Override
	public final int getCount() {
		return tabs.size();
	}

	@Override
	public final Fragment getItem(int position) {
		// The pair's awayScore holds the page's image resource id.
		return TutorialFragment.newInstance(tabs.get(position).awayScore);
	}
}
