/*
 * Maps rows of the rubric table, holding an id, a name and an int color, to Rubric objects.
 * findById reads the first row matching a numeric id straight from the cursor, and returns null
 * when none matches or the query throws.
 */
package net.valsavik.mobile.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.Locale;

import net.valsavik.mobile.commons.FmDatabase;

public final class Rubric {
	public long		id;
	public String	name;
	public int		color;

	public Rubric(long id, String name, int color) {
		this.id = id;
		this.name = name;
		this.color = color;
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("`id`", this.id);
		values.put("`name`", this.name);
		values.put("`color`", this.color);
		return values;
	}

	public static Rubric findById(Context context, long id) {
		Cursor cursor = null;
		Rubric rubric = null;

		FmDatabase.getInstance(context);

		try {
			// Locale.US keeps the formatted id in ASCII digits, so 7 gives `id`=7.
			cursor = FmDatabase.query("rubric", null, String.format(Locale.US, "`%s`=%d", "id", id), null, null);
			if (cursor.moveToNext()) {
				int columnId = cursor.getColumnIndex("id");
				long todayId = cursor.getLong(columnId);

				columnId = cursor.getColumnIndex("name");
				String todayName = cursor.getString(columnId);

				columnId = cursor.getColumnIndex("color");
				// The color is read as an int, the same type that toContentValues writes.
				int todayColor = cursor.getInt(columnId);

				rubric = new Rubric(todayId, todayName, todayColor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		FmDatabase.closeCursor(cursor);

		return rubric;
	}
}
