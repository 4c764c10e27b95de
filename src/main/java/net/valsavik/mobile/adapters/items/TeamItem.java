package net.valsavik.mobile.adapters.items;

import net.valsavik.mobile.objects.menu.Menu2;

/**
 * A team item with an id and an upper-cased name
 */
public final class TeamItem {

	public int id;
	public String name;
	public Menu2 team;

	public TeamItem(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * The name is upper-cased in the default locale. A null team or team name throws
	 * NullPointerException.
	 */
	public TeamItem(int id, Menu2 team) {
		this.id = id;
		this.name = team.name.toUpperCase();
		this.team = team;
	}
}
