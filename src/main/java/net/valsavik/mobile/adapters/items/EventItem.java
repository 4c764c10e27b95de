/*
 * Plain holder of one match event row, set entirely by its constructor from an icon resource id
 * and two display strings.
 */
package net.valsavik.mobile.adapters.items;

/**
 * A match event: icon drawable, label and minute text ("90 + 3'")
 */
public final class EventItem {

	public int iconResId;
	public String label;
	public String minute;

	public EventItem(int iconResId, String label, String minute) {
		this.iconResId = iconResId;
		this.label = label;
		this.minute = minute;
	}
}
