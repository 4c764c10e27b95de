package net.valsavik.mobile.adapters.stats;

/**
 * An entry with a name and four numeric values.
 */
public final class StandingEntry {
	public String name;
	public int rank;
	public int played;
	public int wins;
	public int points;

	/**
	 * Arguments come in the order name, rank, played, wins, points; all of them can be changed
	 * after construction.
	 */
	public StandingEntry(String name, int rank, int played, int wins,
			int points) {
		this.name = name;
		this.rank = rank;
		this.played = played;
		this.wins = wins;
		this.points = points;
	}
}
