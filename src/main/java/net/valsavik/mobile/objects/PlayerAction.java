package net.valsavik.mobile.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.Locale;

import net.valsavik.mobile.commons.FmDatabase;

/**
 * a player action
 */
public final class PlayerAction {
	/**
	 * Only set by the constructor or replaced by save.
	 */
	private long	id;
	/**
	 * action name
	 */
	public String	name;
	/**
	 * team id
	 */
	public long		teamId;

	/**
	 * builder
	 * 
	 * @param id
	 *            the id
	 * @param name
	 *            the name
	 * @param teamId
	 *            the team id
	 */
	public PlayerAction(long id, String name, long teamId) {
		super();
		this.id = id;
		this.name = name;
		this.teamId = teamId;
	}

	private ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("`id`", id);
		values.put("`name`", name);
		values.put("`team_id`", teamId);
		return values;
	}

	/* database interface */
	/**
	 * save the action
	 * 
	 * @param ctx
	 *            the context
	 * @return the id saved
	 */
	public final long save(Context ctx) {
		if (FmDatabase.getInstance(ctx) != null) {
			// The id is overwritten with the insert result. Without a database this returns -1 and
			// the id is kept.
			id = FmDatabase.insert("player_action", toContentValues());
			return id;
		}
		return -1;
	}

	/**
	 * update the pa
	 * 
	 * @param ctx
	 *            the context
	 * @return the update result, or -1 without database
	 */
	public final int update(Context ctx) {
		if (FmDatabase.getInstance(ctx) != null) {
			// Rows are matched on id only.
			return FmDatabase.update("player_action", toContentValues(), "`id`=" + id);
		}
		return -1;
	}

	/**
	 * get pa by id
	 * 
	 * @param ctx
	 *            the context
	 * @param id
	 *            the action id
	 * @return the pa
	 */
	public static PlayerAction getPlayerActionById(Context ctx, long id) {
		// Null when no action has this id or the query throws. The cursor is closed in finally
		// either way.
		FmDatabase.getInstance(ctx);
		PlayerAction res = null;
		Cursor items = null;
		try {
			items = FmDatabase.query("player_action", null, String.format(Locale.US, "`%s`=%d", "id", Long.valueOf(id)), null,
					null);
			if (items.moveToNext()) {
				long nId = items.getLong(items.getColumnIndex("id"));
				String nName = items.getString(items.getColumnIndex("name"));
				long tId = items.getLong(items.getColumnIndex("team_id"));
				res = new PlayerAction(nId, nName, tId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FmDatabase.closeCursor(items);
		}
		return res;
	}
}
