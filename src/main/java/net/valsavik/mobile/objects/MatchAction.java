package net.valsavik.mobile.objects;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Locale;

import net.valsavik.mobile.R;
import net.valsavik.mobile.commons.FmDatabase;
import net.valsavik.mobile.objects.enums.TypeAction;

/**
 * Action event for match
 */
public final class MatchAction {

	private long id;
	private long matchId;
	public int minute;
	public int minuteExtra;
	public TypeAction type;
	public String label;
	private long player1;
	private long player2;

	// Display
	public Bitmap icon;
	public PointF position;
	public int color;
	public int category; // 1-ball 2-card
	/**
	 * The icons are shared by all instances and decoded once per type, on the first instance built
	 * with non-null Resources.
	 */
	private static Bitmap goalIcon;
	private static Bitmap yellowIcon;
	private static Bitmap redIcon;

	/**
	 * Match action
	 * @param res       Resources object
	 * @param id        Identifier
	 * @param matchId   Match identifier
	 * @param minute    Minute
	 * @param minuteExt Extra minute
	 * @param type      Type of action (GOAL...)
	 * @param label     Label
	 * @param p1        Player 1
	 * @param p2        Player 2
	 */
	public MatchAction(Resources res, long id, long matchId, int minute, int minuteExt, TypeAction type, String label, long p1, long p2) {
		this.id = id;
		this.matchId = matchId;
		this.minute = minute;
		this.minuteExtra = minuteExt;
		this.type = type;
		this.label = label;
		this.player1 = p1;
		this.player2 = p2;

		// A null type throws NullPointerException here. Types other than GOAL, YELLOW and RED keep
		// color 0, category 0 and a null icon.
		if (type.equals(TypeAction.GOAL)) {
			color = 0xff89b520;
			category = 1;
			// With null Resources the icon stays null for this instance, even if a later instance
			// decodes and caches it.
			if (goalIcon == null && res != null) {
				goalIcon = BitmapFactory.decodeResource(res, R.drawable.ic_ball);
			}
			icon = goalIcon;
		} else if (type.equals(TypeAction.YELLOW)) {
			color = 0xff435267;
			category = 2;
			if (yellowIcon == null && res != null) {
				yellowIcon = BitmapFactory.decodeResource(res, R.drawable.ic_card_yellow);
			}
			icon = yellowIcon;
		} else if (type.equals(TypeAction.RED)) {
			color = 0xff435267;
			category = 2;
			if (redIcon == null && res != null) {
				redIcon = BitmapFactory.decodeResource(res, R.drawable.ic_card_red);
			}
			icon = redIcon;
		}
	}

	/**
	 * Fill ContentValues object with values
	 * @return  Content values
	 */
	private ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("`id`", id);
		values.put("`match_id`", matchId);
		values.put("`minute`", minute);
		values.put("`minute_extra`", minuteExtra);
		// The type is stored by toString and read back by TypeAction.getValue, so the two must
		// round-trip.
		values.put("`type`", type.toString());
		values.put("`label`", label);
		values.put("`player1`", player1);
		values.put("`player2`", player2);
		return values;
	}

	/**
	 * Add match action in database
	 * @param context Context
	 * @return  Identifier of the inserted row
	 */
	public final long insert(Context context) {
		if (FmDatabase.getInstance(context) != null) {
			id = FmDatabase.insert("action", toContentValues());
			return id;
		}
		return -1;
	}

	/**
	 * Update match action in database
	 * @param context Context
	 * @return  The number of rows affected
	 */
	public final int update(Context context) {
		if (FmDatabase.getInstance(context) != null) {
			return FmDatabase.update("action", toContentValues(), "`id`=" + id);
		}
		return -1;
	}

	/**
	 * Conversion of Cursor object to MatchAction object
	 * @param res Resources object
	 * @param cur Cursor object
	 * @return  MatchAction object
	 */
	private static MatchAction fromCursor(Resources res, Cursor cur) {
		long id = cur.getLong(cur.getColumnIndex("id"));
		long matchId = cur.getLong(cur.getColumnIndex("match_id"));
		int minute = cur.getInt(cur.getColumnIndex("minute"));
		int minuteExtra = cur.getInt(cur.getColumnIndex("minute_extra"));
		TypeAction type = TypeAction.getValue(cur.getString(cur.getColumnIndex("type")));
		String label = cur.getString(cur.getColumnIndex("label"));
		long player1 = cur.getLong(cur.getColumnIndex("player1"));
		long player2 = cur.getLong(cur.getColumnIndex("player2"));
		return new MatchAction(res, id, matchId, minute, minuteExtra, type, label, player1, player2);
	}

	/**
	 * Get match action corresponding to an identifier
	 * @param context   Context
	 * @param actionId  Action identifier
	 * @return  MatchAction object
	 */
	public static MatchAction getById(Context context, long actionId) {
		FmDatabase.getInstance(context);
		Cursor cur = null;
		MatchAction matchAction = null;
		try {
			cur = FmDatabase.query("action", null, String.format(Locale.US, "`%s`=%d", "id", actionId), null, null);
			if (cur.moveToNext()) {
				// The Resources are passed so the action icons can be decoded.
				matchAction = fromCursor(context.getResources(), cur);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also reached after a caught exception, so the cursor is closed on that path too.
		FmDatabase.closeCursor(cur);
		return matchAction;
	}

	/**
	 * Get match actions corresponding to a match
	 * @param context   Context
	 * @param matchId   Match identifier
	 * @return  List of MatchAction objects
	 */
	public static ArrayList<MatchAction> getByMatchId(Context context, long matchId) {
		FmDatabase.getInstance(context);
		ArrayList<MatchAction> liste = new ArrayList<>();
		Cursor cur = null;
		try {
			// Latest first by minute, then added time, e.g. 90+3, 90+1, 45+2.
			cur = FmDatabase.query("action", null, String.format(Locale.US, "`%s`=%d", "match_id", matchId), "minute DESC,minute_extra DESC", null);
			while (cur.moveToNext()) {
				MatchAction matchAction = fromCursor(context.getResources(), cur);
				liste.add(matchAction);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		FmDatabase.closeCursor(cur);
		return liste;
	}
}
