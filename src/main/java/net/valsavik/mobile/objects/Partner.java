package net.valsavik.mobile.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.Locale;

import net.valsavik.mobile.adapters.items.NewsItem;
import net.valsavik.mobile.commons.FmDatabase;

/**
 * Partner object
 */
public class Partner extends NewsItem {

	/** Table */
	public static final String TABLE_NAME = "partner";

	// Columns
	public static final String COL_HTML = "html";
	public static final String COL_TYPE_SCREEN = "type_screen";
	public static final String COL_REDIRECT = "redirect";
	public static final String COL_START = "start";
	public static final String COL_END = "end";

	private String html;
	private long typeScreen;
	private boolean redirect;
	private long start;
	private long end;

	/**
	 * @param html          Partner HTML ad
	 * @param typeScreen    Type of screen
	 * @param redirect      Flag for redirection
	 * @param start         Start date of diffusion
	 * @param end           End date of diffusion
	 */
	public Partner(String html, long typeScreen, boolean redirect, long start, long end) {
		super(html, redirect);
		this.html = html;
		this.typeScreen = typeScreen;
		this.redirect = redirect;
		this.start = start;
		this.end = end;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public long getTypeScreen() {
		return typeScreen;
	}

	public void setTypeScreen(long typeScreen) {
		this.typeScreen = typeScreen;
	}

	public boolean isRedirect() {
		return redirect;
	}

	public void setRedirect(boolean redirect) {
		this.redirect = redirect;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	@Override
	public String getRubricName() {
		return null;
	}

	@Override
	public void setRubricName(String rubricName) {
	}

	@Override
	public int getRubricColor() {
		return 0;
	}

	@Override
	public void setRubricColor(int rubricColor) {
	}

	/**
	 * Conversion of object to ContentValues object
	 * @return  ContentValues object
	 */
	private ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		// Keys are backquoted so "start" and "end" are read as column names; END is a keyword in
		// SQLite.
		values.put("`" + COL_HTML + "`", html);
		values.put("`" + COL_TYPE_SCREEN + "`", typeScreen);
		values.put("`" + COL_REDIRECT + "`", redirect);
		values.put("`" + COL_START + "`", start);
		values.put("`" + COL_END + "`", end);
		return values;
	}

	/**
	 * Add partner ad in database
	 * @param context Context
	 * @return  Identifier of inserted row
	 */
	public long insert(Context context) {
		if (FmDatabase.getInstance(context) != null) {
			return FmDatabase.insert(TABLE_NAME, toContentValues());
		}
		return -1;
	}

	/**
	 * Update partner ad in database
	 * @param context Context
	 * @return  Number of affected rows
	 */
	public int update(Context context) {
		if (FmDatabase.getInstance(context) != null) {
			// Rows are keyed by type_screen; every row with this value is updated.
			return FmDatabase.update(TABLE_NAME, toContentValues(), "`" + COL_TYPE_SCREEN + "`=" + typeScreen);
		}
		return -1;
	}

	/**
	 * Delete partner ad in database
	 * @param context Context
	 * @return  Number of affected rows
	 */
	public int delete(Context context) {
		if (FmDatabase.getInstance(context) != null) {
			// Every row with this type_screen is deleted.
			return FmDatabase.delete(TABLE_NAME, "`" + COL_TYPE_SCREEN + "`=" + typeScreen);
		}
		return -1;
	}

	/**
	 * Get partner ad corresponding to a screen
	 * @param context           Context
	 * @param typeScreen        Type of screen
	 * @param checkInterval     Check flag for time period of diffusion
	 * @return  Partner object
	 */
	public static Partner getByScreenType(Context context, long typeScreen, boolean checkInterval) {
		FmDatabase.getInstance(context);
		Cursor cur = null;
		Partner partner = null;
		try {
			// Only the first matching row is read; with no ordering, which row wins among
			// duplicates is not fixed.
			cur = FmDatabase.query(TABLE_NAME, null, String.format(Locale.US, "`%s`=%d", COL_TYPE_SCREEN, typeScreen), null, null);
			if (cur.moveToNext()) {
				long rowTypeScreen = cur.getLong(cur.getColumnIndex(COL_TYPE_SCREEN));
				String html = cur.getString(cur.getColumnIndex(COL_HTML));
				// The boolean is stored as an integer; only 1 reads back as true.
				boolean redirect = cur.getInt(cur.getColumnIndex(COL_REDIRECT)) == 1;
				long rowStart = cur.getLong(cur.getColumnIndex(COL_START));
				long rowEnd = cur.getLong(cur.getColumnIndex(COL_END));
				partner = new Partner(html, rowTypeScreen, redirect, rowStart, rowEnd);
				// A zero start or end means that bound is open. With start=1000 and end=2000,
				// now=500 or now=2500 gives null, while now=2000 still returns the ad because the
				// end test is strict.
				if (checkInterval) {
					long now = System.currentTimeMillis();
					long start = partner.getStart();
					long end = partner.getEnd();
					if (start == 0) {
						if (end != 0 && now > end) {
							partner = null;
						}
					} else {
						if (start > now) {
							partner = null;
						} else {
							if (end != 0 && now > end) {
								partner = null;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including when the query threw and cur is still
			// null.
			FmDatabase.closeCursor(cur);
		}
		return partner;
	}
}
