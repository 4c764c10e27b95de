/*
 * Holds one row of a results list, either a group title or a match. Which kind a row is depends on
 * the constructor used: the one-argument constructor sets type 0 and only the title, and the long
 * one sets type 1 and every match field. Fields a constructor leaves unset keep Java defaults, so
 * a title row has null names and zero scores.
 */
package net.valsavik.mobile.adapters.items;

/**
 * A row of a results list: a group title (type 0) or a match (type 1)
 */
public final class ChampionshipResultItem {

	/**
	 * Set to 0 or 1 by the constructors, and readers branch on it to pick the row kind.
	 */
	public int type;

	/**
	 * Group title; null for a match.
	 */
	public String title;

	public long id;
	public String team1Name;
	public String team2Name;
	public int team1Score;
	public int team2Score;
	public String goals1Text;
	public String goals2Text;
	public String team1Image;
	public String team2Image;

	/**
	 * 0 not started, 1 live, 2 finished.
	 */
	public int state;
	public int indicatorColor;

	/**
	 * Penalty or extra time text ("4 tab 3", "ap"), never null.
	 */
	public String statusText;

	/**
	 * Minute text of a live match.
	 */
	public String stateText;
	public long date;

	/**
	 * The match period, compared with the half-time label.
	 */
	public String stateLabel;

	public ChampionshipResultItem(String title) {
		this.type = 0;
		this.title = title;
	}

	/**
	 * rubricName is not shown by the results lists.
	 */
	public ChampionshipResultItem(long id, String team1Name, String team2Name, int team1Score, int team2Score,
			String goals1Text, String goals2Text, String team1Image, String team2Image, int state,
			int indicatorColor, String rubricName, String statusText, String stateText, long date, String stateLabel) {
		// The rubricName argument is dropped because no field receives it, so callers may pass
		// anything there.
		this.type = 1;
		this.id = id;
		this.team1Name = team1Name;
		this.team2Name = team2Name;
		this.team1Score = team1Score;
		this.team2Score = team2Score;
		this.goals1Text = goals1Text;
		this.goals2Text = goals2Text;
		this.team1Image = team1Image;
		this.team2Image = team2Image;
		this.state = state;
		this.indicatorColor = indicatorColor;
		this.statusText = statusText;
		this.stateText = stateText;
		this.date = date;
		this.stateLabel = stateLabel;
	}
}
