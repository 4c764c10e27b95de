/*
 * Holds one player's link to a match and a team, and writes it as a row of the player_match table;
 * insert is its only operation.
 */
package net.valsavik.mobile.objects;

import android.content.ContentValues;
import android.content.Context;

import net.valsavik.mobile.commons.FmDatabase;

public final class PlayerMatch {
	private long	playerId;
	private long	matchId;
	private long	teamId;
	private int		starter;

	public PlayerMatch(long playerId, long matchId, long teamId, int starter) {
		this.playerId = playerId;
		this.matchId = matchId;
		this.teamId = teamId;
		this.starter = starter;
	}

	/**
	 * Returns -1 without writing when FmDatabase.getInstance gives null, otherwise the value
	 * FmDatabase.insert returns.
	 */
	public long insert(Context context) {
		long result = -1;

		if (FmDatabase.getInstance(context) != null) {
			ContentValues values = new ContentValues();
			values.put("`id_match`", this.matchId);
			values.put("`id_player`", this.playerId);
			values.put("`id_team`", this.teamId);
			values.put("`titular`", this.starter);
			result = FmDatabase.insert("player_match", values);
		}

		return result;
	}
}
