package net.valsavik.mobile.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.Locale;

import net.valsavik.mobile.adapters.items.NewsItem;
import net.valsavik.mobile.commons.FmDatabase;
import net.valsavik.mobile.objects.enums.TypeNews;

/**
 * Video object
 */
public class Video extends NewsItem {
	/** Table name */
	public static final String TABLE_NAME = "video";

	// Columns
	public static final String COL_ID = "id";
	public static final String COL_DATE = "date";
	public static final String COL_TITLE = "title";
	public static final String COL_THUMB = "thumb";
	public static final String COL_VIEWS = "views";
	public static final String COL_DESCRIPTION = "description";

	// Data
	private String idVideo;
	private long date;
	private String thumb;
	private String title;
	private long views;
	private String description;

	/**
	 * Video object
	 * @param idVideo       Identifier
	 * @param date          Date of upload
	 * @param title         Title of video
	 * @param thumb         Image of video
	 * @param views         View count
	 * @param description   Description of video
	 */
	public Video(String idVideo, long date, String title, String thumb, long views, String description) {
		// The long view count is narrowed to int for the base class. 3,000,000,000 views becomes
		// -1,294,967,296.
		super(title, description, date, (int) views, thumb, TypeNews.VIDEO, 0);

		// These fields shadow the base values; the overridden getters and setters use only these
		// copies.
		this.idVideo = idVideo;
		this.date = date;
		this.thumb = thumb;
		this.title = title;
		this.views = views;
		this.description = description;

		// The comments counter holds the view count, with the same int narrowing as above.
		this.mCommentsCount = (int) views;
	}

	public String getIdVideo() {
		return idVideo;
	}

	public void setIdVideo(String idVideo) {
		this.idVideo = idVideo;
	}

	@Override
	public long getDate() {
		return date;
	}

	@Override
	public void setDate(long date) {
		this.date = date;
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

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	public long getViews() {
		return views;
	}

	public void setViews(long views) {
		this.views = views;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Conversion of object to ContentValues object
	 * @return  ContentValues object
	 */
	private ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("`" + COL_ID + "`", idVideo);
		values.put("`" + COL_DATE + "`", date);
		values.put("`" + COL_TITLE + "`", title);
		values.put("`" + COL_DESCRIPTION + "`", description);
		values.put("`" + COL_THUMB + "`", thumb);
		values.put("`" + COL_VIEWS + "`", views);
		return values;
	}

	/**
	 * Add video in database
	 * @param context Context
	 * @return  Identifier of inserted row
	 */
	public String insert(Context context) {
		if (FmDatabase.getInstance(context) != null) {
			return String.valueOf(FmDatabase.insert(TABLE_NAME, toContentValues()));
		}
		return "";
	}

	/**
	 * Update video in database
	 * @param context Context
	 * @return  Number of affected rows
	 */
	public int update(Context context) {
		if (FmDatabase.getInstance(context) != null) {
			// sqlEscapeString wraps the id in single quotes and doubles any quote inside it, so
			// ids containing an apostrophe still match.
			return FmDatabase.update(TABLE_NAME, toContentValues(), "`" + COL_ID + "`=" + DatabaseUtils.sqlEscapeString(idVideo));
		}
		return -1;
	}

	/**
	 * Delete video in database
	 * @param context Context
	 * @return  Number of affected rows
	 */
	public int delete(Context context) {
		if (FmDatabase.getInstance(context) != null) {
			return FmDatabase.delete(TABLE_NAME, "`" + COL_ID + "`=" + DatabaseUtils.sqlEscapeString(idVideo));
		}
		return -1;
	}

	/**
	 * Delete all videos in database
	 * @param context Context
	 * @return  Number of affected rows
	 */
	public static int deleteAll(Context context) {
		if (FmDatabase.getInstance(context) != null) {
			// A null where clause removes every row.
			return FmDatabase.delete(TABLE_NAME, null);
		}
		return -1;
	}

	/**
	 * Conversion of Cursor object to Video object
	 * @param cur Cursor object
	 * @return  Video object
	 */
	private static Video fromCursor(Cursor cur) {
		// All six columns must be present. A missing one gives index -1, and the read then throws,
		// which the callers catch.
		String id = cur.getString(cur.getColumnIndex(COL_ID));
		String title = cur.getString(cur.getColumnIndex(COL_TITLE));
		long date = cur.getLong(cur.getColumnIndex(COL_DATE));
		String thumb = cur.getString(cur.getColumnIndex(COL_THUMB));
		long views = cur.getLong(cur.getColumnIndex(COL_VIEWS));
		String description = cur.getString(cur.getColumnIndex(COL_DESCRIPTION));
		return new Video(id, date, title, thumb, views, description);
	}

	/**
	 * Get all videos
	 * @param context   Context
	 * @param limit     Count limit
	 * @return  List of Videos objects
	 */
	public static ArrayList<Video> getAll(Context context, int limit) {
		FmDatabase.getInstance(context);
		Cursor cur = null;
		ArrayList<Video> videos = new ArrayList<>();

		try {
			// Newest videos come first, capped at limit rows.
			cur = FmDatabase.query(TABLE_NAME, null, null, COL_DATE + " DESC", String.valueOf(limit));
			while (cur.moveToNext()) {
				Video video = fromCursor(cur);
				videos.add(video);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FmDatabase.closeCursor(cur);
		}
		return videos;
	}

	/**
	 * Get video corresponding to an identifier
	 * @param context   Context
	 * @param itemId    Video identifier
	 * @return  Video object
	 */
	public static Video getById(Context context, String itemId) {
		FmDatabase.getInstance(context);
		Cursor cur = null;
		Video video = null;
		try {
			// The identifier is escaped as an SQL string literal
			cur = FmDatabase.query(TABLE_NAME, null, String.format(Locale.US, "`%s`=%s", COL_ID, DatabaseUtils.sqlEscapeString(itemId)), null, null);
			if (cur.moveToNext()) {
				video = fromCursor(cur);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FmDatabase.closeCursor(cur);
		}
		return video;
	}
}
