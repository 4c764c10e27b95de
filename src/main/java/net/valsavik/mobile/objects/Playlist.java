/*
 * Maps rows of the playlist table, whose id is text, to Playlist objects. fromCursor reads id and
 * name from the current row. findAll returns every distinct row, and findById returns the first
 * row whose id matches. Both call FmDatabase.getInstance first, print any exception and then close
 * the cursor.
 */
package net.valsavik.mobile.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Locale;

import net.valsavik.mobile.commons.FmDatabase;

public final class Playlist {
	public String	id;
	public String	name;

	public Playlist(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("`id`", this.id);
		values.put("`name`", this.name);
		return values;
	}

	private static Playlist fromCursor(Cursor cursor) {
		int columnId = cursor.getColumnIndex("id");
		String id = cursor.getString(columnId);

		columnId = cursor.getColumnIndex("name");
		String name = cursor.getString(columnId);

		return new Playlist(id, name);
	}

	public static ArrayList<Playlist> findAll(Context context) {

		FmDatabase.getInstance(context);

		ArrayList<Playlist> playlists = new ArrayList<Playlist>();

		Cursor cursor = null;

		try {
			// No ORDER BY is given, so the list order is whatever the database returns.
			String query = String.format(Locale.US,
					"SELECT DISTINCT * FROM `%s`", "playlist");
			cursor = FmDatabase.rawQuery(query);

			while (cursor.moveToNext()) {
				Playlist playlist = fromCursor(cursor);
				playlists.add(playlist);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		FmDatabase.closeCursor(cursor);

		return playlists;
	}

	public static Playlist findById(Context context, String id) {
		Playlist playlist = null;
		Cursor cursor = null;
		FmDatabase.getInstance(context);

		try {
			// The table is aliased ut so the selection can qualify the column as ut.`id`.
			String tableUser = String.format(Locale.US, "`%s` as ut",
					"playlist");
			// quotes doubled so the value stays inside the SQL literal
			String safeId = id == null ? null : id.replace("'", "''");
			// A null id is formatted as the text null, giving ut.`id`='null'.
			String strId = String.format(Locale.US, "ut.`%s`='%s'", "id", safeId);

			cursor = FmDatabase.query(tableUser, null, strId, null, null);

			if (cursor.moveToNext()) {
				playlist = fromCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Still runs after a caught exception, and null is then returned.
		FmDatabase.closeCursor(cursor);

		return playlist;
	}
}
