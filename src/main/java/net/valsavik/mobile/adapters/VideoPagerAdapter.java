/*
 * Pages through a list of videos, creating a VideoDetailsFragment from each video's id when the
 * ViewPager asks for that page. getVideoAt lets callers map a page index back to its Video.
 */
package net.valsavik.mobile.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

import net.valsavik.mobile.objects.Video;
import net.valsavik.mobile.ui.fragments.VideoDetailsFragment;

public final class VideoPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
	// INSTANCE FIELDS
	private ArrayList<Video> videos;

	// CONSTRUCTORS
	public VideoPagerAdapter(ArrayList<Video> videos,
			FragmentManager fragmentManager) {
		super(fragmentManager);
		this.videos = videos;
		notifyDataSetChanged();
	}

	// INSTANCE METHODS
	@Override
	public final int getCount() {
		return videos.size();
	}

	/**
	 * The index uses the same list as the pages, so page position i is video i.
	 */
	public final Video getVideoAt(int i) {
		return videos.get(i);
	}

	@Override
	public final Fragment getItem(int position) {
		return VideoDetailsFragment
				.newInstance(videos.get(position).getIdVideo());
	}
}
