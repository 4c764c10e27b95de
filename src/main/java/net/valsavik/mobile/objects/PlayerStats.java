/*
 * Maps rows of the stats table, keyed by the hsh text column, to PlayerStats objects. fromCursor
 * rebuilds the four stored columns. findByHash fetches one row by hash, and findAllByPlayer joins
 * team to add each row's logo, a field that toContentValues never writes back. Both finders print
 * and swallow exceptions and close the cursor in a finally block.
 */
package net.valsavik.mobile.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Locale;

import net.valsavik.mobile.commons.FmDatabase;

public final class PlayerStats {
	public String	hsh;
	public long		teamId;
	public long		playerId;
	public String	year;
	/**
	 * Filled only by findAllByPlayer from the joined team image; objects from findByHash or the
	 * constructor leave it null.
	 */
	public String	logo;

	public PlayerStats(String hsh, long teamId, long playerId, String year) {
		this.hsh = hsh;
		this.teamId = teamId;
		this.playerId = playerId;
		this.year = year;
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("`hsh`", this.hsh);
		values.put("`team_id`", this.teamId);
		values.put("`player_id`", this.playerId);
		values.put("`year`", this.year);
		return values;
	}

	private static PlayerStats fromCursor(Cursor cursor) {
		int columnId = cursor.getColumnIndex("hsh");
		String hsh = cursor.getString(columnId);

		columnId = cursor.getColumnIndex("team_id");
		long teamId = cursor.getLong(columnId);

		columnId = cursor.getColumnIndex("player_id");
		long playerId = cursor.getLong(columnId);

		columnId = cursor.getColumnIndex("year");
		String year = cursor.getString(columnId);

		return new PlayerStats(hsh, teamId, playerId, year);
	}

	public static PlayerStats findByHash(Context context, String hash) {
		PlayerStats playerStat = null;
		Cursor cursor = null;

		FmDatabase.getInstance(context);
		try {
			// quotes doubled so the value stays inside the SQL literal
			String safeHash = hash == null ? null : hash.replace("'", "''");
			// String.format prints a null hash as the text null, so a null argument matches only a
			// row whose hsh is that text.
			cursor = FmDatabase.query("stats", null, String.format(Locale.US,
					"`%s`='%s'", "hsh", safeHash), null, null);

			if (cursor.moveToNext()) {
				playerStat = fromCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FmDatabase.closeCursor(cursor);
		}

		return playerStat;
	}

	public static ArrayList<PlayerStats> findAllByPlayer(Context context,
			long playerId) {

		FmDatabase.getInstance(context);

		ArrayList<PlayerStats> statsList = new ArrayList<PlayerStats>();

		Cursor cursor = null;

		try {
			// The id is printed inside quotes, so player 42 gives ps.`player_id` = '42'; rows come
			// back in descending year order.
			String sQuery = String
					.format(Locale.US,
							"SELECT DISTINCT ps.*, t.`%s` as logo "
									+ "FROM `%s` as ps LEFT JOIN `%s` as t ON ps.`%s`=t.`%s` "
									+ "WHERE ps.`%s` = '%s' ORDER BY ps.`%s` DESC",
							"image", "stats", "team", "team_id", "id",
							"player_id", playerId, "year");

			cursor = FmDatabase.rawQuery(sQuery);

			while (cursor.moveToNext()) {
				PlayerStats playerStats = fromCursor(cursor);

				// The LEFT JOIN keeps stats rows that have no matching team, and their logo is
				// then null.
				int columnId = cursor.getColumnIndex("logo");
				playerStats.logo = cursor.getString(columnId);

				statsList.add(playerStats);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FmDatabase.closeCursor(cursor);
		}
		return statsList;
	}
}
