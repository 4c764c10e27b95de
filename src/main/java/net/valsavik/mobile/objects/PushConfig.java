/*
 * Stores push registration ids per TypeRegisterPush in the push_config table. The type is written
 * as its toString text in type_id and read back through TypeRegisterPush.getValue, so both must
 * agree on the text form. The finders select by type alone or by id and type. insert and delete
 * act on this object's own id and type, and idsToJson turns a found list into a JSON array of ids.
 */
package net.valsavik.mobile.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Locale;

import net.valsavik.mobile.commons.FmDatabase;
import net.valsavik.mobile.objects.enums.TypeRegisterPush;

import org.json.JSONArray;

public final class PushConfig {

	public String				id;
	/**
	 * Private with no getter; used only in insert and delete to address the row.
	 */
	private TypeRegisterPush	pushType;

	public PushConfig(String id, TypeRegisterPush pushType) {
		this.id = id;
		this.pushType = pushType;
	}

	private static PushConfig fromCursor(Cursor cursor) {
		int columnId = cursor.getColumnIndex("id");
		String id = cursor.getString(columnId);

		columnId = cursor.getColumnIndex("type_id");
		String typeIdStr = cursor.getString(columnId);
		TypeRegisterPush typeId = TypeRegisterPush.getValue(typeIdStr);

		return new PushConfig(id, typeId);
	}

	public static ArrayList<PushConfig> findAllByType(Context context,
			TypeRegisterPush type) {

		FmDatabase.getInstance(context);

		ArrayList<PushConfig> pushConfigs = new ArrayList<PushConfig>();

		Cursor cursor = null;

		try {
			String table = String.format(Locale.US, "`%s` as ut",
					"push_config");
			// type must not be null: its toString call would throw inside the try, where the
			// exception is caught and printed.
			String selection = String.format(Locale.US, "ut.`%s`='%s'",
					"type_id", type.toString());

			cursor = FmDatabase.query(table, null, selection, null, null);

			while (cursor.moveToNext()) {
				PushConfig config = fromCursor(cursor);
				pushConfigs.add(config);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		FmDatabase.closeCursor(cursor);

		return pushConfigs;
	}

	public static PushConfig findByIdAndType(Context context, String id,
			TypeRegisterPush type) {
		PushConfig config = null;
		Cursor cursor = null;
		FmDatabase.getInstance(context);

		try {
			String table = String.format(Locale.US, "`%s` as ut",
					"push_config");
			// quotes doubled so the value stays inside the SQL literal
			String safeId = id == null ? null : id.replace("'", "''");
			String selection = String.format(Locale.US,
					"ut.`%s`='%s' AND ut.`%s`='%s'", "id", safeId, "type_id",
					type.toString());

			cursor = FmDatabase.query(table, null, selection, null, null);

			if (cursor.moveToNext()) {
				config = fromCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		FmDatabase.closeCursor(cursor);

		return config;
	}

	/**
	 * Returns -1 without writing when FmDatabase.getInstance gives null.
	 */
	public long insert(Context context) {
		long result = -1;

		if (FmDatabase.getInstance(context) != null) {
			ContentValues values = new ContentValues();
			values.put("`id`", this.id);
			values.put("`type_id`", this.pushType.toString());

			result = FmDatabase.insert("push_config", values);
		}

		return result;
	}

	/**
	 * Keeps list order and adds one entry per config, duplicates included; a null list throws
	 * NullPointerException.
	 */
	public static JSONArray idsToJson(ArrayList<PushConfig> list) {

		JSONArray jsonArray = new JSONArray();

		for (PushConfig conf : list) {
			jsonArray.put(conf.id);
		}

		return jsonArray;
	}

	public int delete(Context context) {
		int result = -1;

		if (FmDatabase.getInstance(context) != null) {
			// quotes doubled so the value stays inside the SQL literal
			String safeId = this.id == null ? null : this.id.replace("'", "''");
			// String concatenation uses pushType's toString, matching the text insert stored in
			// type_id.
			result = FmDatabase.delete("push_config", "`id`='" + safeId
					+ "' AND `type_id`='" + this.pushType + "'");
		}
		return result;
	}
}
