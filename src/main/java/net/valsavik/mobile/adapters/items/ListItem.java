package net.valsavik.mobile.adapters.items;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An item with a label, a value and rows
 */
public final class ListItem {
	public String label;
	public String value;
	/**
	 * Neither constructor creates rows, so it stays null until assigned.
	 */
	public ArrayList<HashMap<String, String>> rows;

	public ListItem() {
		super();
	}

	public ListItem(String label, String value) {
		super();
		this.label = label;
		this.value = value;
	}
}
