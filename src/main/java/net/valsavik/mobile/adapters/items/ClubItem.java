/*
 * Plain holder of a followed team or player, filled once by its constructor, where the type string
 * tells which kind the id refers to.
 */
package net.valsavik.mobile.adapters.items;

/**
 * A followed team or player: id, name, image url and kind ("team" or "player")
 */
public final class ClubItem {

	public long id;
	public String name;
	public String image;
	public String type;

	public ClubItem(long id, String name, String image, String type) {
		this.id = id;
		this.name = name;
		this.image = image;
		this.type = type;
	}
}
