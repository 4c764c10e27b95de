/*
 * Plain holder of an info row, where type tells which layout applies, and the three-argument
 * constructor accepts any type given.
 */
package net.valsavik.mobile.adapters.items;

/**
 * An info row: type 0 section title, 1 title and content, 2 palmares line
 */
public final class InfoItem {

	public int type;
	public String title;
	public String content;

	/**
	 * Section title: type 0, title and content stay null.
	 */
	public InfoItem() {
	}

	public InfoItem(int type, String title, String content) {
		this.type = type;
		this.title = title;
		this.content = content;
	}
}
