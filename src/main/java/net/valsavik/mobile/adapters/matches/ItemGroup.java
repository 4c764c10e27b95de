package net.valsavik.mobile.adapters.matches;

import java.util.ArrayList;
import java.util.List;

/**
 * A Group item with a title and its match items
 */
public final class ItemGroup {

	public String title;
	/**
	 * Final and created empty, so callers add matches to it and never replace it.
	 */
	public final List<MatchItem> items = new ArrayList<MatchItem>();

	/**
	 * The date argument becomes the group title as given.
	 */
	public ItemGroup(String date) {
		super();
		this.title = date;
	}
}
