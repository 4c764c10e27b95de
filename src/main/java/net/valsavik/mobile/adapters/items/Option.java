package net.valsavik.mobile.adapters.items;

/**
 * An option with an id, a label and a value
 */
public final class Option {
	public int id;

	public String label;

	private int value;

	/**
	 * The value is set only here and cannot be read outside this class.
	 */
	public Option(int id, String label, int value) {
		this.id = id;
		this.label = label;
		this.value = value;
	}
}
