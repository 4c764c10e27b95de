/*
 * Models one row of a match event list: a separator with only a label, or a team event with
 * player, team, minute, running score, cards, assists and rating.
 */
package net.valsavik.mobile.adapters.items;

/**
 * A MatchEventItem, either a separator or a team event
 */
public final class MatchEventItem {

	public final static int TEAM_EVENT = 1;
	public final static int SEPARATOR = 0;
	public long id;
	public String player;
	public String team;
	public int minute;
	public int assists;
	public float rating;
	public int homeScore;
	public int awayScore;
	public int yellowCards;
	public int redCards;
	public int type;

	/**
	 * A separator stores its label in player and leaves every other field at zero or null.
	 */
	public MatchEventItem(String label) {
		this.player = label;
		this.type = SEPARATOR;
	}

	public MatchEventItem(long id, int minute, String playerName,
			String team, int homeScore, int awayScore, int yellowCards,
			int redCards, int assists, float rating) {
		this.id = id;
		this.type = TEAM_EVENT;
		this.player = playerName;
		this.team = team;
		this.minute = minute;
		this.homeScore = homeScore;
		this.awayScore = awayScore;
		this.yellowCards = yellowCards;
		this.redCards = redCards;
		this.assists = assists;
		this.rating = rating;
	}

}
