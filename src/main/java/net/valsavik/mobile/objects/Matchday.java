/*
 * Maps rows of the day table to Matchday objects and back. toContentValues builds the column map
 * for writes, and the private fromCursor rebuilds one object from the current cursor row. The two
 * finders build a selection from numeric ids, run it through FmDatabase and convert each returned
 * row. Both finders call FmDatabase.getInstance first, print any caught exception, then close the
 * cursor.
 */
package net.valsavik.mobile.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Locale;

import net.valsavik.mobile.commons.FmDatabase;

public final class Matchday {
	public long		id;
	public String	name;
	/**
	 * Has no getter; it is only written out by toContentValues.
	 */
	private long championshipId;

	public Matchday(long id, String name, long championshipId) {
		this.id = id;
		this.name = name;
		this.championshipId = championshipId;
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("`id`", this.id);
		values.put("`name`", this.name);
		values.put("`championship_id`", this.championshipId);

		return values;
	}

	/**
	 * Looks up each column by name, so the cursor must include id, name and championship_id and be
	 * positioned on a row.
	 */
	private static Matchday fromCursor(Cursor cursor) {
		int columnId = cursor.getColumnIndex("id");
		long id = cursor.getLong(columnId);

		columnId = cursor.getColumnIndex("name");
		String name = cursor.getString(columnId);

		columnId = cursor.getColumnIndex("championship_id");
		long championshipId = cursor.getLong(columnId);

		return new Matchday(id, name, championshipId);
	}

	public static ArrayList<Matchday> findAllByChampionship(Context context, long championshipId) {
		FmDatabase.getInstance(context);

		ArrayList<Matchday> matchdays = new ArrayList<Matchday>();

		Cursor cursor = null;

		try {
			// Locale.US keeps the digits ASCII; championship 5 gives `championship_id`=5.
			String selection = String.format(Locale.US, "`%s`=%d", "championship_id", championshipId);
			String orderBy = "id ASC";
			cursor = FmDatabase.query("day", null, selection, orderBy, null);

			while(cursor.moveToNext()) {
				Matchday day = fromCursor(cursor);
				matchdays.add(day);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Also reached after a caught exception, so the list returned then holds only the rows
		// read before the failure.
		FmDatabase.closeCursor(cursor);

		return matchdays;
	}

	public static Matchday findByChampionshipAndId(Context context, long championshipId, long id) {
		Matchday matchday = null;
		Cursor cursor = null;
		FmDatabase.getInstance(context);

		try {
			String selection = String.format(Locale.US, "`%s`=%d AND `%s`=%d", "championship_id", championshipId, "id", id);
			String orderBy = "id ASC";
			cursor = FmDatabase.query("day", null, selection, orderBy, null);

			if(cursor.moveToNext()) {
				matchday = fromCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

        FmDatabase.closeCursor(cursor);

        return matchday;
	}
}
