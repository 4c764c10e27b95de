package net.valsavik.mobile.adapters.stats;

import java.util.ArrayList;

/**
 * A SectionGroup with a title, a subtitle, numeric values and an ArrayList of entries for the rows
 */
public final class SectionGroup {
	public String title;
	public String subtitle;
	public int sectionId;
	public int position;
	public int count;
	public ArrayList<StandingEntry> entries;

	/**
	 * The entries list is stored by reference, not copied, so later changes to it show up in this
	 * group.
	 */
	public SectionGroup(String title, String subtitle, int sectionId, int position, int count,
						ArrayList<StandingEntry> entries) {
		this.title = title;
		this.subtitle = subtitle;
		this.sectionId = sectionId;
		this.position = position;
		this.count = count;
		this.entries = entries;
	}
}
