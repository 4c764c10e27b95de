package net.valsavik.mobile.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Locale;

import net.valsavik.mobile.commons.FmDatabase;
import net.valsavik.mobile.objects.enums.TypePush;
import net.valsavik.mobile.objects.enums.TypeRegisterPush;

import org.json.JSONArray;

/**
 * One push preference per row of myfm_config, keyed by the pair (id, type_id). The name and image
 * fields are never written to that table; only the queries that join team or player fill them in.
 */
public final class PushSetting {
	/**
	 * push are enabled
	 */
	public boolean					pushNews;
	public boolean					pushLive;
	public long						itemId;
	public TypePush					type;

	public String					name;
	public String					image;

	/**
	 * constructeur USER du configuration of push
	 * 
	 * @param id
	 * @param pNews
	 * @param pLive
	 * @param type
	 */
	public PushSetting(long id, boolean pNews, boolean pLive, TypePush type) {
		super();
		this.itemId = id;
		this.pushNews = pNews;
		this.pushLive = pLive;
		this.type = type;
	}

	/**
	 * Name and image are not stored here. The type is written with toString() and read back by
	 * fromCursor through TypePush.getValue, so those two must stay in step.
	 */
	private ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("`id`", itemId);
		values.put("`push_news`", pushNews);
		values.put("`push_live`", pushLive);
		values.put("`type_id`", type.toString());
		return values;
	}

	/* database interface */

	public final long save(Context ctx) {
		// Returns the row id that insert gives, or -1 without a database; itemId stays the item's id.
		if (FmDatabase.getInstance(ctx) != null) {
			return FmDatabase.insert("myfm_config", toContentValues());
		}
		return -1;
	}

	public final int update(Context ctx) {
		if (FmDatabase.getInstance(ctx) != null) {
			// Rows are matched on both id and type_id. Matching on id alone would also hit a row
			// of another type that has the same id.
			return FmDatabase.update("myfm_config", toContentValues(), "`id`=" + itemId + " AND `type_id`='" + type + "'");
		}
		return -1;
	}

	public final int delete(Context ctx) {
		if (FmDatabase.getInstance(ctx) != null) {
			// Same (id, type_id) key as update, so only the row of this type is removed.
			return FmDatabase.delete("myfm_config", "`id`=" + itemId + " AND `type_id`='" + type + "'");
		}
		return -1;
	}

	/**
	 * In the joined queries both tables have an "id" column. Whichever one getColumnIndex picks
	 * holds the same value, because the join requires t.id = ut.id.
	 */
	private static PushSetting fromCursor(Cursor row) {
		// retreive the values
		long id = row.getLong(row.getColumnIndex("id"));
		// The booleans are written through ContentValues as 1 or 0. Any non-zero value reads back
		// as true.
		boolean pNews = (row.getInt(row.getColumnIndex("push_news")) != 0);
		boolean pLive = (row.getInt(row.getColumnIndex("push_live")) != 0);
		TypePush tType = TypePush.getValue(row.getString(row.getColumnIndex("type_id")));
		return new PushSetting(id, pNews, pLive, tType);
	}

	/**
	 * get list of ids config
	 * 
	 * @param userConfig
	 *            the config
	 * @param typePush
	 *            the push type
	 * @return the ids with push enabled for the given type
	 */
	public static JSONArray getIdsForPush(ArrayList<PushSetting> userConfig, TypeRegisterPush typePush) {
		// the list of elements to return
		JSONArray ids = new JSONArray();

		// && binds tighter than ||, so an id is added when (NEWS and pushNews) or (LIVE and
		// pushLive). Any other register type adds nothing. An empty list gives an empty array.
		for (PushSetting user : userConfig) {
			// push are enabled for news
			if (typePush == TypeRegisterPush.NEWS && (user.pushNews)
			// || push are enabled for live
					|| (typePush == TypeRegisterPush.LIVE && (user.pushLive))) {
				// Ids are put as strings, not numbers.
				ids.put(String.valueOf(user.itemId));
			}
		}
		return ids;
	}

	/**
	 * get all push
	 * 
	 * @param ctx
	 *            the context
	 * @return the push settings joined with their team
	 */
	public static ArrayList<PushSetting> getAll(Context ctx) {
		// ensure the database is opened
		FmDatabase.getInstance(ctx);

		// build the collection of push to return
		ArrayList<PushSetting> allUser = new ArrayList<PushSetting>();

		// No type filter is applied. Any myfm_config row whose id matches a team row is returned,
		// and a row with no matching team is left out. If an exception is thrown, the rows read so
		// far are still returned.
		Cursor items = null;
		try {
			// query myfm_config joined with team
			items = FmDatabase.query(
					String.format(Locale.US, "`%s` as ut, `%s` as t", "myfm_config", "team"), // table
							null, // columns (null = *)
							String.format(Locale.US, "t.`%s`=ut.`%s`", "id", "id"), // selection
							null, null);

			// create instances for each row in the cursor
			while (items.moveToNext()) {
				PushSetting item = fromCursor(items);
				// check the type to get name
				if (item.type.equals(TypePush.TEAM)) {
					// Name is only read for team rows; other types keep a null name.
					String itemName = items.getString(items.getColumnIndex("name"));
					item.name = itemName;
				}
				allUser.add(item);
			}
			// finally, if something goes wrong...
		} catch (Exception e) {
			// ...print the stack trace
			e.printStackTrace();
		}
		// close the cursor
		FmDatabase.closeCursor(items);
		// return the list
		return allUser;

	}

	/**
	 * get all favorites
	 * 
	 * @param ctx
	 *            the context
	 * @param isPlayer
	 *            if type player or not
	 * @return the favorites
	 */
	public static ArrayList<PushSetting> getFavorites(Context ctx, boolean isPlayer) {
		// ensure the database is opened
		FmDatabase.getInstance(ctx);

		// build the collection of push to return
		ArrayList<PushSetting> teamList = new ArrayList<PushSetting>();

		Cursor items = null;
		try {
			// isPlayer picks both the joined table and the type_id filter, so each branch only
			// returns rows of its own type.
			if (isPlayer) {
				// query myfm_config joined with player
				items = FmDatabase.query(
						String.format(Locale.US, "`%s` as ut, `%s` as t", "myfm_config", "player"), // table
								null, // columns (null = *)
								String.format(Locale.US, "t.`%s`=ut.`%s` AND ut.`%s`='%s'", "id", "id",
										"type_id", TypePush.PLAYER.toString()), // selection
								null, null);

			} else {
				// query myfm_config joined with team
				items = FmDatabase.query(
						String.format(Locale.US, "`%s` as ut, `%s` as t", "myfm_config", "team"), // table
								null, // columns (null = *)
								String.format(Locale.US, "t.`%s`=ut.`%s` AND ut.`%s`='%s'", "id", "id",
										"type_id", TypePush.TEAM.toString()), // selection
								null, null);
			}
			// create instances for each row in the cursor
			while (items.moveToNext()) {
				PushSetting item = fromCursor(items);
				// check the type to get name
				if (item.type.equals(isPlayer ? TypePush.PLAYER : TypePush.TEAM)) {
					String itemName = items.getString(items.getColumnIndex("name"));
					item.name = itemName;
				}
				teamList.add(item);
			}
			// finally, if something goes wrong...
		} catch (Exception e) {
			// ...print the stack trace
			e.printStackTrace();

		}
		// close the cursor
		FmDatabase.closeCursor(items);
		// return the list
		return teamList;

	}

	/**
	 * get all teams
	 * 
	 * @param ctx
	 *            the context
	 * @return the team settings ordered by name
	 */
	public static ArrayList<PushSetting> getTeams(Context ctx) {
		// ensure the database is opened
		FmDatabase.getInstance(ctx);

		// build the collection of push to return
		ArrayList<PushSetting> teamList = new ArrayList<PushSetting>();

		Cursor items = null;
		try {
			// DISTINCT applies to every column of both tables. Rows come out ordered by the team's
			// name, A before B. Image is read here but not in getAll or getFavorites.
			String strQuery = String.format(Locale.US,
					"SELECT DISTINCT * FROM `%s` as ut, `%s` as t WHERE t.`%s`=ut.`%s` AND ut.`%s`='%s' ORDER BY t.`%s` ASC",
					"myfm_config", "team", "id", "id",
					"type_id", TypePush.TEAM.toString(), "name");
			// query myfm_config joined with team
			items = FmDatabase.rawQuery(strQuery);
			// create instances for each row in the cursor
			while (items.moveToNext()) {
				PushSetting item = fromCursor(items);
				// check the type to get name
				if (item.type.equals(TypePush.TEAM)) {
					String itemName = items.getString(items.getColumnIndex("name"));
					String itemImage = items.getString(items.getColumnIndex("image"));
					item.name = itemName;
					item.image = itemImage;
					teamList.add(item);
				}
			}
			// finally, if something goes wrong...
		} catch (Exception e) {
			// ...print the stack trace
			e.printStackTrace();

		}
		// close the cursor
		FmDatabase.closeCursor(items);
		// return the list
		return teamList;

	}

	/**
	 * get all player(s)
	 * 
	 * @param ctx
	 *            the context
	 * @return the player settings ordered by name
	 */
	public static ArrayList<PushSetting> getPlayers(Context ctx) {
		// ensure the database is opened
		FmDatabase.getInstance(ctx);

		// build the collection of push to return
		ArrayList<PushSetting> teamList = new ArrayList<PushSetting>();
		Cursor items = null;
		try {
			// Same query as getTeams, run against the player table with the PLAYER type, ordered
			// by player name.
			String strQuery = String.format(Locale.US,
					"SELECT DISTINCT * FROM `%s` as ut, `%s` as t WHERE t.`%s`=ut.`%s` AND ut.`%s`='%s' ORDER BY t.`%s` ASC",
					"myfm_config", "player", "id", "id",
					"type_id", TypePush.PLAYER.toString(), "name");
			// query myfm_config joined with player
			items = FmDatabase.rawQuery(strQuery);
			// create instances for each row in the cursor
			while (items.moveToNext()) {
				PushSetting item = fromCursor(items);
				if (item.type.equals(TypePush.PLAYER)) {
					String itemName = items.getString(items.getColumnIndex("name"));
					String itemImage = items.getString(items.getColumnIndex("image"));
					item.name = itemName;
					item.image = itemImage;
					teamList.add(item);
				}
			}
			// finally, if something goes wrong...
		} catch (Exception e) {
			// ...print the stack trace
			e.printStackTrace();

		}
		// close the cursor
		FmDatabase.closeCursor(items);
		// return the list
		return teamList;

	}

	/**
	 * get the team by id
	 * 
	 * @param ctx
	 *            the context
	 * @param id
	 *            the id
	 * @return the team setting, or null
	 */
	public static PushSetting getTeamById(Context ctx, long id) {
		// the element to return
		PushSetting itemsConfig = null;
		Cursor items = null;
		FmDatabase.getInstance(ctx);
		try {
			// query myfm_config joined with team
			items = FmDatabase.query(
					String.format(Locale.US, "`%s` as ut, `%s` as t", "myfm_config", "team"), // table
					null, // columns (null = *)
					String.format(Locale.US, "t.`%s`=ut.`%s` AND ut.`%s`=%d AND ut.`%s`='%s'", "id", "id",
							"id", Long.valueOf(id), "type_id", TypePush.TEAM.toString()), // selection
					null, null);

			// Only the first matching row is used. The result is null when nothing matches or the
			// query throws.
			if (items.moveToNext()) {
				// and, from that, the name of team
				itemsConfig = fromCursor(items);
				String teamName = items.getString(items.getColumnIndex("name"));
				itemsConfig.name = teamName;
				String teamImage = items.getString(items.getColumnIndex("image"));
				itemsConfig.image = teamImage;

			}
			// finally, if something goes wrong...
		} catch (Exception e) {
			// ...print the stack trace
			e.printStackTrace();
		}
		// close the cursor
		FmDatabase.closeCursor(items);
		// return the item
		return itemsConfig;
	}

	/**
	 * get the player by id
	 * 
	 * @param ctx
	 *            the context
	 * @param id
	 *            the id
	 * @return the player setting, or null
	 */
	public static PushSetting getPlayerById(Context ctx, long id) {
		// the element to return
		PushSetting itemsConfig = null;
		Cursor items = null;
		// ensure the database is opened
		FmDatabase.getInstance(ctx);
		try {
			// query myfm_config joined with player
			items = FmDatabase.query(
					String.format(Locale.US, "`%s` as ut, `%s` as t", "myfm_config", "player"), // table
					null, // columns (null = *)
					String.format(Locale.US, "t.`%s`=ut.`%s` AND ut.`%s`=%d AND ut.`%s`='%s'", "id", "id",
							"id", Long.valueOf(id), "type_id", TypePush.PLAYER.toString()), // selection
					null, null);

			// Only the first matching row is used. The result is null when nothing matches or the
			// query throws.
			if (items.moveToNext()) {
				// and, from that, the name of player
				itemsConfig = fromCursor(items);
				String playerName = items.getString(items.getColumnIndex("name"));
				itemsConfig.name = playerName;

				String playerImage = items.getString(items.getColumnIndex("image"));
				itemsConfig.image = playerImage;
			}
			// finally, if something goes wrong...
		} catch (Exception e) {
			// ...print the stack trace
			e.printStackTrace();

		}
		// close the cursor
		FmDatabase.closeCursor(items);
		// return the item
		return itemsConfig;
	}

}
