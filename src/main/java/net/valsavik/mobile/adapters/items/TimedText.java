/*
 * Holds a text line either with a timestamp and type 0, or with a given type and a timestamp left
 * at zero.
 */
package net.valsavik.mobile.adapters.items;

/**
 * An Item with an optional timestamp
 */
public final class TimedText {

	public long timestamp;
	public String text;
	public int type;

	public TimedText(String text, long timestamp) {
		super();
		this.type = 0;
		this.text = text;
		this.timestamp = timestamp;
	}

	public TimedText(String text, int type) {
		super();
		this.type = type;
		this.text = text;
	}
}
