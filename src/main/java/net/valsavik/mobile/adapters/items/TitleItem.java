/*
 * Describes a list row whose viewType is chosen by the constructor used: title only, title with
 * subtitle, or a header with no text.
 */
package net.valsavik.mobile.adapters.items;

/**
 * An Item with an optional subtitle
 */
public final class TitleItem {

	public static int TYPE_SIMPLE = 0;
	public static int TYPE_WITH_SUBTITLE = 1;
	public static int TYPE_HEADER = 2;

	public String title;
	public String subtitle;
	public int viewType;

	public TitleItem(String title, String subtitle) {
		super();
		this.title = title;
		this.subtitle = subtitle;
		this.viewType = TYPE_WITH_SUBTITLE;
	}

	public TitleItem(String title) {
		super();
		this.title = title;
		this.viewType = TYPE_SIMPLE;
	}

	public TitleItem() {
		this.viewType = TYPE_HEADER;
	}
}
