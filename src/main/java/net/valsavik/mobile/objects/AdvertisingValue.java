package net.valsavik.mobile.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.Locale;

import net.valsavik.mobile.commons.FmDatabase;
import net.valsavik.mobile.objects.enums.TypeAdvertising;

/**
 * Advertising value
 */
public final class AdvertisingValue {
	/**
	 * The type is the row key, stored in the name column.
	 */
	private TypeAdvertising type;
	public int value;

	/**
	 * Advertising value
	 * @param type  Type of advertising
	 * @param value Value
	 */
	public AdvertisingValue(TypeAdvertising type, int value) {
		this.value = value;
		this.type = type;
	}

	/**
	 * Fill ContentValues object with values
	 * @return  Content values
	 */
	private ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("`value`", value);
		// The name is type.toString() and is read back through TypeAdvertising.getValue, so the
		// two must round-trip.
		values.put("`name`", type.toString());
		return values;
	}

	/**
	 * Add advertising setting in database
	 * @param context Context
	 * @return  The identifier of the inserted row
	 */
	public final long insert(Context context) {
		if (FmDatabase.getInstance(context) != null) {
			// Insert does not look for an existing row with this name, while update and getByType
			// match on the name.
			return FmDatabase.insert("advertising", toContentValues());
		}
		return -1L;
	}

	/**
	 * Update advertising setting in database
	 * @param context Context
	 * @return  The number of rows affected
	 */
	public final int update(Context context) {
		if (FmDatabase.getInstance(context) != null) {
			return FmDatabase.update("advertising", toContentValues(), "`name`='" + type.toString() + "'");
		}
		return -1;
	}

	/**
	 * Get advertising setting corresponding to a type
	 * @param context   Context
	 * @param name      Type of advertising
	 * @return  AdvertisingValue object
	 */
	public static AdvertisingValue getByType(Context context, TypeAdvertising name) {
		FmDatabase.getInstance(context);
		Cursor cur = null;

		try {
			// Only the first row with this name is read.
			cur = FmDatabase.query("advertising", null, String.format(Locale.US, "`%s`='%s'", "name", name.toString()), null, null);
			if (cur.moveToNext()) {
				TypeAdvertising type = TypeAdvertising.getValue(cur.getString(cur.getColumnIndex("name")));
				int value = cur.getInt(cur.getColumnIndex("value"));
				return new AdvertisingValue(type, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FmDatabase.closeCursor(cur);
		}
		// Returns null when no row matches or the query fails.
		return null;
	}
}
