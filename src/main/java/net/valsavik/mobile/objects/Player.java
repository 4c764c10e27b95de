package net.valsavik.mobile.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Locale;

import net.valsavik.mobile.commons.FmDatabase;
import net.valsavik.mobile.objects.enums.TypePlayer;

/**
 * One row of the player table. teamName, teamImage and countryName are not stored; only
 * getPlayerWithDetails fills them.
 */
public final class Player {

	public long			playerId;
	public String		teamName;
	public String		teamImage;
	public String		countryName;
	public TypePlayer	position;
	public String		name;
	public int			age;
	public int			nbMatch;
	public int			nbGoals;
	public int			number;
	public long			teamId;
	public String		image;
	public int			order;
	public String firstName;
	public String lastName;
	public int size;
	public int weight;
	public long countryId;
	public String birthday;
	public String foot;

	/**
	 * constructeur USER
	 * 
	 * @param idUser
	 * @param position
	 * @param name
	 * @param imageV
	 * @param age
	 * @param nbMatch
	 * @param nbGoals
	 * @param number
	 * @param teamId
	 * @param order
	 */
	public Player(long idUser, TypePlayer position, String name, String imageV, int age, int nbMatch, int nbGoals, int number, long teamId, int order,
			String firstName, String lastName, int size, int weight, long countryId, String birthday, String foot) {
		super();
		this.playerId = idUser;
		this.position = position;
		this.name = name;
		this.image = imageV;
		this.age = age;
		this.nbMatch = nbMatch;
		this.nbGoals = nbGoals;
		this.number = number;
		this.teamId = teamId;
		this.order = order;
		this.firstName = firstName;
		this.lastName = lastName;
		this.size = size;
		this.weight = weight;
		this.countryId = countryId;
		this.birthday = birthday;
		this.foot = foot;

	}

	/**
	 * position must not be null, since toString() is called on it. It is read back through
	 * TypePlayer.getValue, so the two must agree.
	 */
	private ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("`id`", playerId);
		values.put("`position`", this.position.toString());
		values.put("`name`", this.name);
		values.put("`age`", this.age);
		values.put("`nb_match`", this.nbMatch);
		values.put("`nb_goals`", this.nbGoals);
		values.put("`number`", this.number);
		values.put("`team_id`", this.teamId);
		values.put("`image`", this.image);
		values.put("`order`", this.order);
		values.put("`first_name`", this.firstName);
		values.put("`last_name`", this.lastName);
		values.put("`size`", this.size);
		values.put("`weight`", this.weight);
		values.put("`country_id`", this.countryId);
		values.put("`birthday`", this.birthday);
		values.put("`foot`", this.foot);
		return values;
	}

	/* database interface */

	public final long save(Context ctx) {
		if (FmDatabase.getInstance(ctx) != null) {
			// Returns the row id that insert gives; playerId stays the player's id.
			return FmDatabase.insert("player", toContentValues());
		}
		return -1;
	}

	public final int update(Context ctx) {
		if (FmDatabase.getInstance(ctx) != null) {
			// Rows are matched on id only.
			return FmDatabase.update("player", toContentValues(), "`id`=" + playerId);
		}
		return -1;
	}

	/**
	 * create a Player from a cursor
	 * 
	 * @param row
	 *            the cursor
	 * @return a new player
	 */
	public static Player fromCursor(Cursor row) {
		// retreive the values
		long idUser = row.getLong(row.getColumnIndex("id"));

		TypePlayer pos = TypePlayer.getValue(row.getString(row.getColumnIndex("position")));

		String name = row.getString(row.getColumnIndex("name"));
		int age = row.getInt(row.getColumnIndex("age"));
		int nbMatch = row.getInt(row.getColumnIndex("nb_match"));
		int nbGoals = row.getInt(row.getColumnIndex("nb_goals"));
		int number = row.getInt(row.getColumnIndex("number"));
		long teamId = row.getLong(row.getColumnIndex("team_id"));

		String imageV = row.getString(row.getColumnIndex("image"));
		int order = row.getInt(row.getColumnIndex("order"));

		String firstName = row.getString(row.getColumnIndex("first_name"));
		String lastName = row.getString(row.getColumnIndex("last_name"));
		int size = row.getInt(row.getColumnIndex("size"));
		int weight = row.getInt(row.getColumnIndex("weight"));
		long countryId = row.getLong(row.getColumnIndex("country_id"));
		String birthday = row.getString(row.getColumnIndex("birthday"));
		String foot = row.getString(row.getColumnIndex("foot"));

		Player item = new Player(idUser, pos, name, imageV, age, nbMatch, nbGoals, number, teamId, order, firstName, lastName, size, weight, countryId,
				birthday, foot);
		// and return a new object with these values
		return item;
	}


	/**
	 * get the player by id
	 * @param ctx context
	 * @param playerId id player
	 * @return player
	 */
	public static Player getPlayerById(Context ctx, long playerId) {
		Player player = null;
		FmDatabase.getInstance(ctx);

		Cursor items = null;
		try {
			
			// Null when no player has this id or the query throws.
			String strQuery = String.format(Locale.US,
					"SELECT * FROM `%s` WHERE `%s`=%d",
					"player",  "id", Long.valueOf(playerId));
			
			items = FmDatabase.rawQuery(strQuery);

			if (items.moveToNext()) {
				player = fromCursor(items);
			}
		} catch (Exception e) {
			// ...print the stack trace
			e.printStackTrace();
		}finally {
			// finally, close the cursor
			FmDatabase.closeCursor(items);
		}

		return player;
	}

	
	/**
	 * get the player details
	 * @param ctx context
	 * @param playerId id player
	 * @return player
	 */
	public static Player getPlayerWithDetails(Context ctx, long playerId) {
		Player player = null;
		FmDatabase.getInstance(ctx);

		Cursor items = null;
		try {
			
			// The LEFT JOINs still return the player when no country or team row matches; cname,
			// tname and timg are then null. Aliases are needed because country and team both have
			// a "name" column, and team an "image" column. Without them those columns would clash
			// with p.name and p.image, which fromCursor reads.
			String strQuery = String.format(Locale.US,
					"SELECT p.*, c.`%s` as cname, t.`%s` as tname, t.`%s` as timg FROM `%s` as p LEFT JOIN `%s` as c ON p.`%s`=c.`%s` LEFT JOIN `%s` as t ON p.`%s`=t.`%s` WHERE p.`%s`=%d",
					"name", "name", "image", "player", "country", "country_id", "id", "team", "team_id", "id", "id", Long.valueOf(playerId));
			
			items = FmDatabase.rawQuery(strQuery);

			if (items.moveToNext()) {
				String tName, tImage, cName;
				player = fromCursor(items);
				tName = items.getString(items.getColumnIndex("tname"));
				tImage = items.getString(items.getColumnIndex("timg"));
				cName = items.getString(items.getColumnIndex("cname"));
				player.teamName = tName;
				player.countryName = cName;
				player.teamImage = tImage;
			}
		} catch (Exception e) {
			// ...print the stack trace
			e.printStackTrace();
		}finally {
			// finally, close the cursor
			FmDatabase.closeCursor(items);
		}

		return player;
	}
	/**
	 * get the players of specific position
	 * 
	 * @param ctx
	 *            the context
	 * @param tId
	 *            the id team
	 * @param position
	 *            the position
	 * @return the list of players
	 */
	public static ArrayList<Player> getTeamPlayersByPosition(Context ctx, long tId, TypePlayer position) {
		FmDatabase.getInstance(ctx);
		ArrayList<Player> players = new ArrayList<Player>();
		Cursor items = null;
		try {
			// Players of one team at one position, the most matches played first. The position is
			// compared as its toString() text.
			String strQuery = String.format(Locale.US,
					"SELECT DISTINCT * FROM `%s` WHERE `%s`=%d AND `%s`='%s' ORDER BY `%s` DESC",
					"player", "team_id", Long.valueOf(tId), "position", position.toString(), "nb_match");
			items = FmDatabase.rawQuery(strQuery);

			while (items.moveToNext()) {
				Player player = fromCursor(items);
				players.add(player);
			}
		} catch (Exception e) {
			// ...print the stack trace
			e.printStackTrace();
		} finally {
			FmDatabase.closeCursor(items);
		}
		return players;
	}

	/**
	 * get starters player by position
	 * 
	 * @param ctx
	 *            the context
	 * @param matchId
	 *            the match id
	 * @param position
	 *            the position
	 * @return the list of players
	 */
	public static ArrayList<Player> getStartersByPosition(Context ctx, long matchId, TypePlayer position) {
		FmDatabase.getInstance(ctx);
		ArrayList<Player> players = new ArrayList<Player>();
		Cursor items = null;
		try {
			// starters of the match at the given position, ordered by number
			String strQuery = String.format(Locale.US,
					"SELECT p.* FROM `%s` as p, `%s` as pfm WHERE p.`%s`=pfm.`%s` AND pfm.`%s`=%d AND p.`%s`='%s' AND pfm.`%s`=%d ORDER BY p.`%s` ASC",
					"player", "player_match", "id", "id_player",
					"titular", 1, "position", position.toString(), "id_match", Long.valueOf(matchId), "number");

			items = FmDatabase.rawQuery(strQuery);
			while (items.moveToNext()) {
				Player player = fromCursor(items);
				players.add(player);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		FmDatabase.closeCursor(items);

		return players;
	}

	/**
	 * get the number of player(s) for a game
	 * 
	 * @param ctx
	 *            the context
	 * @param matchId
	 *            the match id
	 * @return the nb player(s)
	 */
	public static int countMatchPlayers(Context ctx, long matchId) {
		int nb = 0;
		Cursor items = null;
		FmDatabase.getInstance(ctx);
		try {
			// Counts every player_match row of the match, starters and substitutes alike. The
			// result stays 0 when there are none or the query throws.
			String strQuery = String.format(Locale.US, "`%s`=%d", "id_match", Long.valueOf(matchId));
			// count the player_match rows of the match
			items = FmDatabase.query("player_match", // table
					new String[] { "count(*)" }, // columns
					strQuery, null, null);

			// if there's a result, retreive the data
			if (items.moveToNext()) {
				// Column 0 is count(*), the only column selected.
				nb = items.getInt(0);
			}
		} catch (Exception ex) {
			// print stacktrace if something goes wrong
			ex.printStackTrace();
		} finally {
			FmDatabase.closeCursor(items);
		}

		// return the count
		return nb;
	}

	/**
	 * get substitutes by match
	 * 
	 * @param ctx
	 *            the context
	 * @param matchId
	 *            the match id
	 * @return the list of substitutes players
	 */
	public static ArrayList<Player> getSubstitutesByMatch(Context ctx, long matchId) {
		FmDatabase.getInstance(ctx);
		ArrayList<Player> players = new ArrayList<Player>();
		Cursor items = null;
		try {
			// substitutes of the match, ordered by number
			String strQuery = String.format(Locale.US, "SELECT p.* FROM `%s` as p, `%s` as pfm WHERE p.`%s`=pfm.`%s` AND pfm.`%s`=%d AND pfm.`%s`=%d ORDER BY p.`%s` ASC",
					"player", "player_match", "id", "id_player",
					"titular", 0, "id_match", Long.valueOf(matchId), "number");

			items = FmDatabase.rawQuery(strQuery);
			while (items.moveToNext()) {
				Player player = fromCursor(items);
				players.add(player);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		FmDatabase.closeCursor(items);

		// return the players
		return players;
	}

}
