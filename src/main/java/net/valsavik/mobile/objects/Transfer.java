/*
 * Maps rows of the transfer table, keyed by the hsh text column, to Transfer objects recording a
 * player's move between two team ids with a type, amount, date and devise. fromCursor rebuilds the
 * eight stored columns. findByHash returns one such object, while findAllByPlayer joins team twice
 * to fill the display names and images of both sides. Both finders print and swallow exceptions
 * and close the cursor in a finally block.
 */
package net.valsavik.mobile.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Locale;

import net.valsavik.mobile.commons.FmDatabase;

public final class Transfer {
	public String	hsh;
	public long		team1Id;
	public long		team2Id;
	public String	type;
	public int		amount;
	public long		date;
	public String	devise;
	public long		playerId;
	/**
	 * This field and the three below are filled only by findAllByPlayer, and toContentValues never
	 * writes them.
	 */
	public String	team1Name;
	public String	team2Name;
	public String	team1Image;
	public String	team2Image;

	public Transfer(String hsh, long team1Id, long team2Id, String type, int amount, long date, String devise, long playerId) {
		this.hsh = hsh;
		this.team1Id = team1Id;
		this.team2Id = team2Id;
		this.type = type;
		this.amount = amount;
		this.date = date;
		this.devise = devise;
		this.playerId = playerId;
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("`hsh`", this.hsh);
		values.put("`team1`", this.team1Id);
		values.put("`team2`", this.team2Id);
		values.put("`type`", this.type);
		values.put("`amount`", this.amount);
		values.put("`date`", this.date);
		values.put("`devise`", this.devise);
		values.put("`player_id`", this.playerId);

		return values;
	}

	/**
	 * Reads only columns of the transfer table itself; the caller reads the joined aliases.
	 */
	private static Transfer fromCursor(Cursor cursor) {
		int columnId = cursor.getColumnIndex("hsh");
		String hsh = cursor.getString(columnId);

		columnId = cursor.getColumnIndex("team1");
		long team1Id = cursor.getLong(columnId);

		columnId = cursor.getColumnIndex("team2");
		long team2Id = cursor.getLong(columnId);

		columnId = cursor.getColumnIndex("type");
		String type = cursor.getString(columnId);

		columnId = cursor.getColumnIndex("amount");
		int amount = cursor.getInt(columnId);

		columnId = cursor.getColumnIndex("date");
		long date = cursor.getLong(columnId);

		columnId = cursor.getColumnIndex("devise");
		String devise = cursor.getString(columnId);

		columnId = cursor.getColumnIndex("player_id");
		long playerId = cursor.getLong(columnId);

		return new Transfer(hsh, team1Id, team2Id, type, amount, date, devise, playerId);
	}

	public static Transfer findByHash(Context context, String hash) {
		Transfer transfer = null;
		Cursor cursor = null;

		FmDatabase.getInstance(context);
		try {
			// quotes doubled so the value stays inside the SQL literal
			String safeHash = hash == null ? null : hash.replace("'", "''");
			// A null hash is formatted as the text null and so matches only a row whose hsh is
			// that text; team names and images stay null on the result.
			cursor = FmDatabase.query("transfer", null, String.format(Locale.US, "`%s`='%s'", "hsh", safeHash), null, null);
			if (cursor.moveToNext()) {
				transfer = fromCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FmDatabase.closeCursor(cursor);
		}
		return transfer;
	}

	public static ArrayList<Transfer> findAllByPlayer(Context context, long playerId) {

		FmDatabase.getInstance(context);

		ArrayList<Transfer> transferList = new ArrayList<Transfer>();

		Cursor cursor = null;

		try {
			// team is joined twice, under the aliases te1 and te2, so each side gets its own
			// columns. Player 42 gives t.`player_id` = '42', and rows are ordered by date
			// ascending.
			String sQuery = String.format(Locale.US,
					"SELECT DISTINCT t.*, te1.`%s` as t1name, te1.`%s` as t1img, te2.`%s` as t2name, te2.`%s` as t2img " +
							"FROM `%s` as t LEFT JOIN `%s` as te1 ON t.`%s`=te1.`%s` " +
							"LEFT JOIN `%s` as te2 ON t.`%s`=te2.`%s` " +
							"WHERE t.`%s` = '%s' ORDER BY t.`%s` ASC",
					"name", "image",
					"name", "image",
					"transfer", "team", "team1", "id",
					"team", "team2", "id",
					"player_id", playerId, "date");

			cursor = FmDatabase.rawQuery(sQuery);

			while (cursor.moveToNext()) {
				Transfer transfer = fromCursor(cursor);

				// Because both joins are LEFT JOINs, a transfer whose team1 or team2 has no team
				// row is still listed, with null name and image for that side.
				int columnId = cursor.getColumnIndex("t1name");
				String team1Name = cursor.getString(columnId);

				columnId = cursor.getColumnIndex("t1img");
				String team1Image = cursor.getString(columnId);

				columnId = cursor.getColumnIndex("t2name");
				String team2Name = cursor.getString(columnId);

				columnId = cursor.getColumnIndex("t2img");
				String team2Image = cursor.getString(columnId);

				transfer.team1Name = team1Name;
				transfer.team2Name = team2Name;
				transfer.team1Image = team1Image;
				transfer.team2Image = team2Image;

				transferList.add(transfer);
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			FmDatabase.closeCursor(cursor);
		}
		return transferList;
	}
}
