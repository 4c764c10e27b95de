package net.valsavik.mobile.adapters.items;

/**
 * A basic object made of a {key ,value} pair
 */
public final class KeyValueItem {
	public String key;
	public String value;

	/**
	 * Both strings are stored as given; either can be null.
	 */
	public KeyValueItem(String key, String value) {
		super();
		this.key = key;
		this.value = value;
	}
}
