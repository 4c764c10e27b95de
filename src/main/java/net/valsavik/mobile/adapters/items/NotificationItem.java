/*
 * Holds a notification row, kind 0 when built with data and kind 1 when empty, and matches rows by
 * key ignoring case.
 */
package net.valsavik.mobile.adapters.items;

/**
 * A notification entry, compared by its key
 */
public final class NotificationItem {

	/**
	 * Type
	 **/
	public int kind;

	public String key;

	public String title;
	public long id;
	public int count;

	public NotificationItem(long id, String title, int count, String key) {
		super();
		this.id = id;
		this.kind = 0;
		this.title = title;
		this.count = count;
		this.key = key;
	}

	public NotificationItem() {
		this.kind = 1;
	}

	/**
	 * When the other item has a key, the keys are compared ignoring case, so "Goal" equals "GOAL";
	 * otherwise the inherited identity check decides.
	 */
	@Override
	public final boolean equals(Object o) {
		if (o instanceof NotificationItem && ((NotificationItem) o).key != null) {
			return ((NotificationItem) o).key.equalsIgnoreCase(key);
		}
		return super.equals(o);
	}
}
