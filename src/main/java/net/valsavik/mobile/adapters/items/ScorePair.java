/*
 * Holds a home and an away score, both set by the constructor.
 */
package net.valsavik.mobile.adapters.items;

/**
 * A pair of scores
 */
public final class ScorePair {
	private int homeScore;
	public int awayScore;

	public ScorePair(int homeScore, int awayScore) {
		this.homeScore = homeScore;
		this.awayScore = awayScore;
	}
}
