/*
 * Models one timeline row: a separator showing only a title, or a team event with the player as
 * title, the team as subtitle, the minute and the running score.
 */
package net.valsavik.mobile.adapters.items;

/**
 * A timeline Event, either a separator or a team event
 */
public final class TimelineEvent {
	public final static int SEPARATOR = 0;
	public final static int TEAM_EVENT = 1;
	public String title;
	public String subtitle;
	public long id;
	public int minute;
	public int homeScore;
	public int awayScore;
	public int type;

	/**
	 * A separator leaves id, minute and both scores at zero and subtitle null.
	 */
	public TimelineEvent(String label) {
		super();
		this.title = label;
		this.type = SEPARATOR;
	}

	public TimelineEvent(long id, String playerName, String team,
			int homeScore, int awayScore, int minute) {
		this.id = id;
		this.type = TEAM_EVENT;
		this.subtitle = team;
		this.title = playerName;
		this.minute = minute;
		this.homeScore = homeScore;
		this.awayScore = awayScore;
	}

}
