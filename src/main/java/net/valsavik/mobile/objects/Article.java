/*
 * Maps news articles to rows of a local SQLite table and back, and runs the queries that fill the
 * app's article lists. An instance holds one row; toContentValues writes its fields under
 * backquoted column names, and insert, update and delete pass those values to the shared
 * FmDatabase helper, keyed on mId. The static readers build SQL with String.format, run it through
 * FmDatabase.rawQuery, turn each row into an Article with fromCursor, and then copy the rubric
 * name, colour and picto image from joined tables onto it. Each reader calls
 * FmDatabase.getInstance first, prints and swallows any exception, and closes its cursor in a
 * finally block.
 */
package net.valsavik.mobile.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import net.valsavik.mobile.adapters.items.NewsItem;
import net.valsavik.mobile.commons.FmDatabase;
import net.valsavik.mobile.objects.enums.TypeNews;

/**
 * Most of the state used here (mId, mTitle, mDate, mRubricName and the rest) is inherited from
 * NewsItem and only assigned in this class. Serializable lets a whole article be passed around as
 * one value.
 */
public class Article extends NewsItem implements Serializable {

	/**
	 * Article-only text fields. They go to and from the content, author, url and image_label
	 * columns.
	 */
	private String author, url, imageLabel, content;
	/**
	 * Id of a row in the picto table. The list queries join on it to get the picto image URL.
	 */
	private long pictoId;
	/**
	 * Saved in the redirect column, which fromCursor reads back as an integer: zero is false,
	 * anything else is true.
	 */
	private boolean redirect;

	/**
	 * Used by fromCursor to rebuild a stored row. It leaves mUserDidRead at whatever NewsItem
	 * sets, because the article table has no column for it.
	 */
	public Article(long pId, TypeNews pType, long pDate, String pTitle, String pSubtitle, String pContent,
				   String pAuthor, String pUrl, String pImage, String pImageThumb, String pImageLabel, int pCommentsCount,
				   long pRubricId, int pIsTop, long pPictoId, boolean pRedirect) {
		// The superclass gets the display fields first, and the lines below then set them again
		// along with the rest. pRubricId lands in mChampionshipId, and toContentValues writes that
		// field back to the rubric_id column.
		super(pTitle, pSubtitle, pDate, pCommentsCount, pImageThumb, pType, pIsTop);
		mId = pId;
		mTypeNews = pType;
		mDate = pDate;
		mTitle = pTitle;
		mSubtitle = pSubtitle;
		content = pContent;
		author = pAuthor;
		url = pUrl;
		mImageUrl = pImage;
		mImageThumbUrl = pImageThumb;
		imageLabel = pImageLabel;
		mCommentsCount = pCommentsCount;
		mChampionshipId = pRubricId;
		mIsTop = pIsTop;
		pictoId = pPictoId;
		redirect = pRedirect;
	}

	/**
	 * Same as the constructor above, plus pIsReadByUser, which is stored in the inherited
	 * mUserDidRead flag.
	 */
	public Article(long pId, TypeNews pType, long pDate, String pTitle, String pSubtitle, String pContent,
				   String pAuthor, String pUrl, String pImage, String pImageThumb, String pImageLabel, int pCommentsCount,
				   long pRubricId, int pIsTop, long pPictoId, int pIsReadByUser, boolean pRedirect) {
		super(pTitle, pSubtitle, pDate, pCommentsCount, pImageThumb, pType, pIsTop);
		mId = pId;
		mTypeNews = pType;
		mDate = pDate;
		mTitle = pTitle;
		mSubtitle = pSubtitle;
		content = pContent;
		author = pAuthor;
		url = pUrl;
		mImageUrl = pImage;
		mImageThumbUrl = pImageThumb;
		imageLabel = pImageLabel;
		mCommentsCount = pCommentsCount;
		mChampionshipId = pRubricId;
		mIsTop = pIsTop;
		pictoId = pPictoId;
		mUserDidRead = pIsReadByUser;
		redirect = pRedirect;
	}

	/**
	 * Not stored in the article table. The readers fill it from the joined rubric table, so it is
	 * unset on an article built only from fromCursor.
	 */
	@Override
	public String getRubricName() {
		return mRubricName;
	}

	@Override
	public void setRubricName(String pRubricName) {
		mRubricName = pRubricName;
	}

	/**
	 * Colour read from the rubric join. The list readers leave it at 0 when the article has no
	 * matching rubric row.
	 */
	@Override
	public int getRubricColor() {
		return mRubricColor;
	}

	@Override
	public void setRubricColor(int pRubricColor) {
		mRubricColor = pRubricColor;
	}

	public long getPictoId() {
		return pictoId;
	}

	public void setPictoId(long pictoCompetitionId) {
		this.pictoId = pictoCompetitionId;
	}

	/**
	 * Shares its field with the rubric id. What is set here is what update writes to the rubric_id
	 * column.
	 */
	public long getChampionshipId() {
		return mChampionshipId;
	}

	public void setChampionshipId(long pChampionshipId) {
		mChampionshipId = pChampionshipId;
	}

	/**
	 * Filled only by the queries that join the picto table, where it takes the value of the
	 * "picto" alias. It is not saved by toContentValues.
	 */
	public String getPictoUrl() {
		return mPictoUrl;
	}

	public void setPictoUrl(String pPictoUrl) {
		mPictoUrl = pPictoUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageLabel() {
		return imageLabel;
	}

	public void setImageLabel(String imageLabel) {
		this.imageLabel = imageLabel;
	}

	public boolean isRedirect() {
		return redirect;
	}

	public void setRedirect(boolean pRedirect) {
		redirect = pRedirect;
	}

	/**
	 * Every key is wrapped in backquotes so that the names go into the SQL as quoted identifiers;
	 * names such as date and type would otherwise be read as SQL words. Rubric name, colour and
	 * picto URL are left out because they belong to other tables. Putting redirect as a Boolean
	 * stores it as 1 or 0, which matches how fromCursor reads it.
	 */
	private ContentValues toContentValues() {
		ContentValues lValues = new ContentValues();
		lValues.put("`" + Article.COL_ID + "`", mId);
		lValues.put("`" + Article.COL_TYPE + "`", mTypeNews.toString());
		lValues.put("`" + Article.COL_DATE + "`", mDate);
		lValues.put("`" + Article.COL_TITLE + "`", mTitle);
		lValues.put("`" + Article.COL_SUBTITLE + "`", mSubtitle);
		lValues.put("`" + Article.COL_CONTENT + "`", content);
		lValues.put("`" + Article.COL_AUTHOR + "`", author);
		lValues.put("`" + Article.COL_URL + "`", url);
		lValues.put("`" + Article.COL_IMAGE + "`", mImageUrl);
		lValues.put("`" + Article.COL_IMAGE_THUMB + "`", mImageThumbUrl);
		lValues.put("`" + Article.COL_IMAGE_LABEL + "`", imageLabel);
		lValues.put("`" + Article.COL_COMMENTS_COUNT + "`", mCommentsCount);
		lValues.put("`" + Article.COL_RUBRIC_ID + "`", mChampionshipId);
		lValues.put("`" + Article.COL_IS_TOP + "`", mIsTop);
		lValues.put("`" + Article.COL_PICTO_ID + "`", pictoId);
		lValues.put("`" + Article.COL_REDIRECT + "`", redirect);
		return lValues;
	}

	/**
	 * On success the id returned by FmDatabase.insert is also stored in mId, so a later update or
	 * delete on this same object targets that value. If getInstance returns null, nothing is
	 * written, mId is left as it was, and -1 is returned.
	 */
	public long insert(Context pContext) {
		if (FmDatabase.getInstance(pContext) != null) {
			mId = FmDatabase.insert(TABLE_NAME, toContentValues());
			return mId;
		}
		return -1;
	}

	/**
	 * Writes every column again, id included, to the row whose id equals mId. It returns
	 * FmDatabase.update's result, or -1 when there is no database instance.
	 */
	public int update(Context pContext) {
		if (FmDatabase.getInstance(pContext) != null) {
			return FmDatabase.update(TABLE_NAME, toContentValues(), "`" + Article.COL_ID + "`=" + mId);
		}
		return -1;
	}

	/**
	 * Deletes only the row whose id equals mId. It returns FmDatabase.delete's result, or -1 when
	 * getInstance gives null.
	 */
	public int delete(Context pContext) {
		if (FmDatabase.getInstance(pContext) != null) {
			return FmDatabase.delete(Article.TABLE_NAME, "`" + Article.COL_ID + "`=" + mId);
		}
		return -1;
	}

	/**
	 * A null where clause is passed, so the delete has no row filter at all.
	 */
	public static int deleteAll(Context pContext) {
		if (FmDatabase.getInstance(pContext) != null) {
			return FmDatabase.delete(Article.TABLE_NAME, null);
		}
		return -1;
	}

	/**
	 * The comparison is inclusive: with pMaxDate 1000, a row dated exactly 1000 is deleted too. It
	 * returns true only when a database instance exists and at least one row was removed, so an
	 * empty or already-trimmed table gives false.
	 */
	public static boolean deleteOlderArticles(Context pContext, long pMaxDate) {
		return FmDatabase.getInstance(pContext) != null && (FmDatabase.delete(Article.TABLE_NAME, "`" + COL_DATE + "`<=" + pMaxDate) > 0);
	}

	/**
	 * Reads columns by name, not by position, so the joined rubric and picto columns that follow
	 * ar.* in each query do not shift anything. The caller must have moved the cursor onto a row
	 * first. The "id" read here is the article's id, because the queries take only name and color
	 * from the rubric table and only the aliased image from picto.
	 */
	private static Article fromCursor(Cursor pCursor) {
		long lId = pCursor.getLong(pCursor.getColumnIndex(Article.COL_ID));
		TypeNews lType = TypeNews.getValue(pCursor.getString(pCursor.getColumnIndex(Article.COL_TYPE)));
		long lDate = pCursor.getLong(pCursor.getColumnIndex(Article.COL_DATE));
		String lTitle = pCursor.getString(pCursor.getColumnIndex(Article.COL_TITLE));
		String lSubtitle = pCursor.getString(pCursor.getColumnIndex(Article.COL_SUBTITLE));
		String lContent = pCursor.getString(pCursor.getColumnIndex(Article.COL_CONTENT));
		String lAuthor = pCursor.getString(pCursor.getColumnIndex(Article.COL_AUTHOR));
		String lUrl = pCursor.getString(pCursor.getColumnIndex(Article.COL_URL));
		String lImageUrl = pCursor.getString(pCursor.getColumnIndex(Article.COL_IMAGE));
		String lImageThumbUrl = pCursor.getString(pCursor.getColumnIndex(Article.COL_IMAGE_THUMB));
		String lImageLabel = pCursor.getString(pCursor.getColumnIndex(Article.COL_IMAGE_LABEL));
		int lCommentsCount = pCursor.getInt(pCursor.getColumnIndex(Article.COL_COMMENTS_COUNT));
		long lRubricId = pCursor.getLong(pCursor.getColumnIndex(Article.COL_RUBRIC_ID));
		int lIsTop = pCursor.getInt(pCursor.getColumnIndex(Article.COL_IS_TOP));
		long lPictoId = pCursor.getLong(pCursor.getColumnIndex(Article.COL_PICTO_ID));
		// SQLite has no boolean type, so the stored 1 or 0 is read as an int and any non-zero
		// value becomes true.
		boolean lRedirect = pCursor.getInt(pCursor.getColumnIndex(Article.COL_REDIRECT)) == 0 ? false : true;
		return new Article(lId, lType, lDate, lTitle, lSubtitle, lContent, lAuthor, lUrl, lImageUrl, lImageThumbUrl, lImageLabel, lCommentsCount, lRubricId, lIsTop, lPictoId, lRedirect);
	}

	/**
	 * The cursor starts at null, so the finally block can close it even if building or running the
	 * query throws. If no row matches, or an exception occurs, the result is null.
	 */
	public static Article getById(Context pContext, long pID) {
		Article lArticle = null;
		FmDatabase.getInstance(pContext);
		Cursor lCursor = null;
		try {
			// A LEFT JOIN keeps the article even when no rubric row matches its rubric_id. In that
			// case name and color come back as SQL NULL.
			String lQuery = String.format(Locale.US, "SELECT ar.*, ru.`%s`, ru.`%s` FROM `%s` as ar LEFT JOIN `%s` as ru ON ar.`%s`=ru.`%s` WHERE ar.`%s`=%d",
										  "name", "color",
										  Article.TABLE_NAME, "rubric", Article.COL_RUBRIC_ID, "id",
										  Article.COL_ID, pID);
			lCursor = FmDatabase.rawQuery(lQuery);
			// Only the first row is read. Since id is matched with equality, at most one row is
			// expected.
			if (lCursor.moveToNext()) {
				lArticle = fromCursor(lCursor);

				String lChampionship = lCursor.getString(lCursor.getColumnIndex("name"));
				int lColor = lCursor.getInt(lCursor.getColumnIndex("color"));

				lArticle.setRubricColor(lColor);
				lArticle.setRubricName(lChampionship);
			}
		}
		catch(Exception lException) {
			lException.printStackTrace();
		}
		finally {
			FmDatabase.closeCursor(lCursor);
		}
		return lArticle;
	}

	/**
	 * Lists rows whose type is TypeNews.TOP, leaving out the article with id pID, which is
	 * typically the current top story. No order is requested, so the list comes back in whatever
	 * order SQLite returns. It is an empty list, not null, when nothing matches or an exception
	 * occurs.
	 */
	public static ArrayList<Article> getOldTops(Context pContext, long pID) {
		FmDatabase.getInstance(pContext);
		ArrayList<Article> lArticles = new ArrayList<Article>();
		Cursor lCursor = null;
		try {
			String lQuery = String.format(Locale.US, "SELECT ar.*, ru.`%s`, ru.`%s` FROM `%s` as ar LEFT JOIN `%s` as ru ON ar.`%s`=ru.`%s` WHERE ar.`%s`='%s' AND ar.`%s`!=%d",
										  "name", "color",
										  Article.TABLE_NAME, "rubric", Article.COL_RUBRIC_ID, "id", Article.COL_TYPE, TypeNews.TOP,
										  Article.COL_ID, pID);
			lCursor = FmDatabase.rawQuery(lQuery);
			while (lCursor.moveToNext()) {
				Article lArticle = fromCursor(lCursor);

				String lChampionship = lCursor.getString(lCursor.getColumnIndex("name"));
				int lColor = lCursor.getInt(lCursor.getColumnIndex("color"));

				lArticle.setRubricColor(lColor);
				lArticle.setRubricName(lChampionship);

				lArticles.add(lArticle);
			}
		}
		catch(Exception lException) {
			lException.printStackTrace();
		}
		finally {
			FmDatabase.closeCursor(lCursor);
		}
		return lArticles;
	}

	/**
	 * Chooses by the is_top flag, not by the type column. With no ORDER BY, the SQL does not fix
	 * which row comes back first when several have is_top = 1. It returns null when there is none.
	 */
	public static Article getTopNews(Context pContext) {
		FmDatabase.getInstance(pContext);
		Article lArticle = null;
		Cursor lCursor = null;
		try {
			String lQuery = String.format(Locale.US, "SELECT ar.*, ru.`%s`, ru.`%s` FROM `%s` as ar LEFT JOIN `%s` as ru ON ar.`%s`=ru.`%s` WHERE ar.`%s`=%d",
										  "name", "color",
										  Article.TABLE_NAME, "rubric", Article.COL_RUBRIC_ID, "id", Article.COL_IS_TOP, 1);
			lCursor = FmDatabase.rawQuery(lQuery);
			if (lCursor.moveToNext()) {
				lArticle = fromCursor(lCursor);

				String lChampionship = lCursor.getString(lCursor.getColumnIndex("name"));
				int lColor = lCursor.getInt(lCursor.getColumnIndex("color"));

				lArticle.setRubricColor(lColor);
				lArticle.setRubricName(lChampionship);
			}
		}
		catch(Exception lException) {
			lException.printStackTrace();
		}
		finally {
			FmDatabase.closeCursor(lCursor);
		}
		return lArticle;
	}

	/**
	 * Lists the newest pLimit articles by date, for example pLimit 20 gives at most the 20 latest.
	 * The picto table's image column is renamed to picto so that it does not clash with the
	 * article's own image column, which ar.* already includes.
	 */
	public static ArrayList<Article> getAll(Context pContext, int pLimit) {
		FmDatabase.getInstance(pContext);
		ArrayList<Article> lArticles = new ArrayList<Article>();
		Cursor lCursor = null;
		try {
			String lQuery = String.format(Locale.US, "SELECT ar.*, ru.`%s`, ru.`%s`, pic.`%s` as picto FROM `%s` as ar LEFT JOIN `%s` as ru ON ar.`%s`=ru.`%s` LEFT JOIN `%s` as pic ON ar.`%s`=pic.`%s` ORDER BY ar.`%s` DESC LIMIT %d",
										  "name", "color", "image",
										  Article.TABLE_NAME, "rubric", Article.COL_RUBRIC_ID, "id",
										  "picto", Article.COL_PICTO_ID, "id", Article.COL_DATE, pLimit);

			lCursor = FmDatabase.rawQuery(lQuery);

			while (lCursor.moveToNext()) {
				Article lArticle = fromCursor(lCursor);

				// Defaults for an article with no rubric row: an empty name and colour 0, not
				// null.
				String lChampionship = "";
				String lImage = null;
				int lColor = 0;

				// Colour is read only when a rubric name exists. A missing rubric therefore keeps
				// the default of 0.
				if (lCursor.getString(lCursor.getColumnIndex("name")) != null) {
					lChampionship = lCursor.getString(lCursor.getColumnIndex("name"));
					lColor = lCursor.getInt(lCursor.getColumnIndex("color"));
				}

				lImage = lCursor.getString(lCursor.getColumnIndex("picto"));

				lArticle.setRubricColor(lColor);
				lArticle.setRubricName(lChampionship);
				// A missing picto row leaves mPictoUrl untouched instead of setting it to null.
				if(lImage != null)
					lArticle.setPictoUrl(lImage);

				lArticles.add(lArticle);
			}
		}
		catch(Exception lException) {
			lException.printStackTrace();
		}
		finally {
			FmDatabase.closeCursor(lCursor);
		}
		return lArticles;
	}

	/**
	 * In the format string, %% becomes a literal %, so the filter reads LIKE '%video-container%'.
	 * It matches any article whose content contains that text anywhere. DISTINCT removes rows that
	 * repeat exactly, and there is no limit, so every match comes back newest first.
	 */
	public static ArrayList<Article> getVideoNews(Context pContext) {
		FmDatabase.getInstance(pContext);
		ArrayList<Article> lArticles = new ArrayList<Article>();
		Cursor lCursor = null;
		try {
			String lQuery = String.format(Locale.US, "SELECT DISTINCT ar.*, ru.`%s`, ru.`%s`, pic.`%s` as picto FROM `%s` as ar LEFT JOIN `%s` as ru ON ar.`%s`=ru.`%s` LEFT JOIN `%s` as pic ON ar.`%s`=pic.`%s` WHERE ar.`%s` LIKE '%%%s%%' ORDER BY ar.`%s` DESC",
										  "name", "color", "image",
										  Article.TABLE_NAME, "rubric", Article.COL_RUBRIC_ID, "id",
										  "picto", Article.COL_PICTO_ID, "id",
										  Article.COL_CONTENT, "video-container", Article.COL_DATE);

			lCursor = FmDatabase.rawQuery(lQuery);

			while (lCursor.moveToNext()) {
				Article lArticle = fromCursor(lCursor);

				String lChampionship = "";
				String lImage = null;
				int lColor = 0;

				if (lCursor.getString(lCursor.getColumnIndex("name")) != null) {
					lChampionship = lCursor.getString(lCursor.getColumnIndex("name"));
					lColor = lCursor.getInt(lCursor.getColumnIndex("color"));
				}

				lImage = lCursor.getString(lCursor.getColumnIndex("picto"));

				lArticle.setRubricColor(lColor);
				lArticle.setRubricName(lChampionship);
				if(lImage != null)
					lArticle.setPictoUrl(lImage);

				lArticles.add(lArticle);
			}
		}
		catch(Exception lException) {
			lException.printStackTrace();
		}
		finally {
			FmDatabase.closeCursor(lCursor);
		}
		return lArticles;
	}

	/**
	 * The comma joins act as inner joins: an article is kept only if an article_team row has the
	 * article's id in article_id and its own id equals a myfm_config id. An article linked through
	 * several such rows would appear more than once, and DISTINCT collapses those copies before
	 * the date sort and the pLimit cut.
	 */
	public static ArrayList<Article> getAllFromMyFm(Context pContext, int pLimit) {
		FmDatabase.getInstance(pContext);
		ArrayList<Article> lArticles = new ArrayList<Article>();
		Cursor lCursor = null;
		try {
			String lQuery = String.format(Locale.US, "SELECT DISTINCT ar.*, ru.`%s`, ru.`%s`, pic.`%s` as picto FROM `%s` as ar, `%s` as my, `%s` as ta" +
											  " LEFT JOIN `%s` as ru ON ar.`%s`=ru.`%s` LEFT JOIN `%s` as pic ON ar.`%s`=pic.`%s`" +
											  " WHERE my.`%s`=ta.`%s` AND ta.`%s`=ar.`%s` ORDER BY ar.`%s` DESC LIMIT %d",
										  "name", "color", "image",
										  Article.TABLE_NAME, "myfm_config", "article_team",
										  "rubric", Article.COL_RUBRIC_ID, "id",
										  "picto", Article.COL_PICTO_ID, "id",
										  "id", "id", "article_id", Article.COL_ID, Article.COL_DATE, pLimit);
			lCursor = FmDatabase.rawQuery(lQuery);
			while (lCursor.moveToNext()) {
				Article lArticle = fromCursor(lCursor);

				String lChampionship = "";
				String lImage = null;
				int lColor = 0;

				if (lCursor.getString(lCursor.getColumnIndex("name")) != null) {
					lChampionship = lCursor.getString(lCursor.getColumnIndex("name"));
					lColor = lCursor.getInt(lCursor.getColumnIndex("color"));
				}

				lImage = lCursor.getString(lCursor.getColumnIndex("picto"));

				lArticle.setRubricColor(lColor);
				lArticle.setRubricName(lChampionship);
				if(lImage != null)
					lArticle.setPictoUrl(lImage);

				lArticles.add(lArticle);
			}
		}
		catch(Exception lException) {
			lException.printStackTrace();
		}
		finally {
			FmDatabase.closeCursor(lCursor);
		}
		return lArticles;
	}

	/**
	 * Keeps articles that have an article_team row whose id equals pIdTeam and whose article_id
	 * equals the article's id. This overload has no limit, and returns every match newest first.
	 */
	public static ArrayList<Article> getNewsForTeam(Context pContext, long pIdTeam) {
		FmDatabase.getInstance(pContext);
		ArrayList<Article> lArticles = new ArrayList<Article>();
		Cursor lCursor = null;
		try {
			String lQuery = String.format(Locale.US, "SELECT DISTINCT ar.*, ru.`%s`, ru.`%s`, pic.`%s` as picto FROM `%s` as ar, `%s` as ta " +
											  "LEFT JOIN `%s` as ru ON ar.`%s`=ru.`%s` LEFT JOIN `%s` as pic ON ar.`%s`=pic.`%s` " +
											  "WHERE ta.`%s`=%d AND ta.`%s`=ar.`%s` ORDER BY ar.`%s` DESC",
										  "name", "color", "image",
										  Article.TABLE_NAME, "article_team",
										  "rubric", Article.COL_RUBRIC_ID, "id",
										  "picto", Article.COL_PICTO_ID, "id",
										  "id", pIdTeam, "article_id", Article.COL_ID, Article.COL_DATE);

			lCursor = FmDatabase.rawQuery(lQuery);

			while (lCursor.moveToNext()) {
				Article lArticle = fromCursor(lCursor);

				String lChampionship = "";
				String lImage = null;
				int lColor = 0;

				if (lCursor.getString(lCursor.getColumnIndex("name")) != null) {
					lChampionship = lCursor.getString(lCursor.getColumnIndex("name"));
					lColor = lCursor.getInt(lCursor.getColumnIndex("color"));
				}

				lImage = lCursor.getString(lCursor.getColumnIndex("picto"));

				lArticle.setRubricColor(lColor);
				lArticle.setRubricName(lChampionship);
				if(lImage != null)
					lArticle.setPictoUrl(lImage);

				lArticles.add(lArticle);
			}
		}
		catch(Exception lException) {
			lException.printStackTrace();
		}
		finally {
			FmDatabase.closeCursor(lCursor);
		}
		return lArticles;
	}

	/**
	 * Same filter as the overload above, with LIMIT pLimit added after the date sort, so only the
	 * newest pLimit matches remain.
	 */
	public static ArrayList<Article> getNewsForTeam(Context pContext, long pTeamId, int pLimit) {
		FmDatabase.getInstance(pContext);
		ArrayList<Article> lArticles = new ArrayList<Article>();
		Cursor lCursor = null;
		try {
			String lQuery = String.format(Locale.US, "SELECT DISTINCT ar.*, ru.`%s`, ru.`%s`, pic.`%s` as picto FROM `%s` as ar, `%s` as ta" +
											  " LEFT JOIN `%s` as ru ON ar.`%s`=ru.`%s` LEFT JOIN `%s` as pic ON ar.`%s`=pic.`%s`" +
											  " WHERE ta.`%s`=%d AND ta.`%s`=ar.`%s` ORDER BY ar.`%s` DESC LIMIT %d",
										  "name", "color", "image",
										  Article.TABLE_NAME, "article_team",
										  "rubric", Article.COL_RUBRIC_ID, "id",
										  "picto", Article.COL_PICTO_ID, "id",
										  "id", pTeamId, "article_id", Article.COL_ID, Article.COL_DATE, pLimit);

			lCursor = FmDatabase.rawQuery(lQuery);

			while (lCursor.moveToNext()) {
				Article lArticle = fromCursor(lCursor);

				String lChampionship = "";
				String lImage = null;
				int lColor = 0;

				if (lCursor.getString(lCursor.getColumnIndex("name")) != null) {
					lChampionship = lCursor.getString(lCursor.getColumnIndex("name"));
					lColor = lCursor.getInt(lCursor.getColumnIndex("color"));
				}

				lImage = lCursor.getString(lCursor.getColumnIndex("picto"));

				lArticle.setRubricColor(lColor);
				lArticle.setRubricName(lChampionship);
				if(lImage != null)
					lArticle.setPictoUrl(lImage);

				lArticles.add(lArticle);
			}
		}
		catch(Exception lException) {
			lException.printStackTrace();
		}
		finally {
			FmDatabase.closeCursor(lCursor);
		}
		return lArticles;
	}

	/**
	 * The query is the same as getNewsForTeam with a limit: pPlayerId is matched against the id
	 * column of article_team.
	 */
	public static ArrayList<Article> getNewsForPlayer(Context pContext, long pPlayerId, int pLimit) {
		FmDatabase.getInstance(pContext);
		ArrayList<Article> lArticles = new ArrayList<Article>();
		Cursor lCursor = null;
		try {
			String lQuery = String.format(Locale.US, "SELECT DISTINCT ar.*, ru.`%s`, ru.`%s`, pic.`%s` as picto FROM `%s` as ar, `%s` as ta" +
											  " LEFT JOIN `%s` as ru ON ar.`%s`=ru.`%s` LEFT JOIN `%s` as pic ON ar.`%s`=pic.`%s`" +
											  " WHERE ta.`%s`=%d AND ta.`%s`=ar.`%s` ORDER BY ar.`%s` DESC LIMIT %d",
										  "name", "color", "image",
										  Article.TABLE_NAME, "article_team",
										  "rubric", Article.COL_RUBRIC_ID, "id",
										  "picto", Article.COL_PICTO_ID, "id",
										  "id", pPlayerId, "article_id", Article.COL_ID, Article.COL_DATE, pLimit);

			lCursor = FmDatabase.rawQuery(lQuery);

			while (lCursor.moveToNext()) {
				Article lArticle = fromCursor(lCursor);

				String lChampionship = "";
				String lImage = null;
				int lColor = 0;

				if (lCursor.getString(lCursor.getColumnIndex("name")) != null) {
					lChampionship = lCursor.getString(lCursor.getColumnIndex("name"));
					lColor = lCursor.getInt(lCursor.getColumnIndex("color"));
				}

				lImage = lCursor.getString(lCursor.getColumnIndex("picto"));

				lArticle.setRubricColor(lColor);
				lArticle.setRubricName(lChampionship);
				if(lImage != null)
					lArticle.setPictoUrl(lImage);

				lArticles.add(lArticle);
			}
		}
		catch(Exception lException) {
			lException.printStackTrace();
		}
		finally {
			FmDatabase.closeCursor(lCursor);
		}
		return lArticles;
	}

	/**
	 * Although article_menu is joined with LEFT JOIN, the WHERE test on aim.id_menu drops every
	 * row without a menu match, so in practice only articles listed for menu pId remain. DISTINCT
	 * removes duplicates from repeated article_menu rows before the pLimit cut.
	 */
	public static ArrayList<Article> getForMenuRubric(Context pContext, long pId, int pLimit) {
		FmDatabase.getInstance(pContext);
		ArrayList<Article> lArticles = new ArrayList<Article>();
		Cursor lCursor = null;
		try {
			String lQuery = String.format(Locale.US, "SELECT DISTINCT ar.*, ru.`%s`, ru.`%s`, pic.`%s` as picto FROM `%s` as ar LEFT JOIN `%s` as ru ON ar.`%s`=ru.`%s`" +
											  " LEFT JOIN `%s` as pic ON ar.`%s`=pic.`%s`" +
											  " LEFT JOIN `%s` as aim ON ar.`%s`=aim.`%s`" +
											  " WHERE aim.`%s`=%d ORDER BY ar.`%s` DESC LIMIT %d",
										  "name", "color", "image",
										  Article.TABLE_NAME, "rubric", Article.COL_RUBRIC_ID, "id",
										  "picto", Article.COL_PICTO_ID, "id",
										  "article_menu", Article.COL_ID, "id_article",
										  "id_menu", pId, Article.COL_DATE, pLimit);

			lCursor = FmDatabase.rawQuery(lQuery);

			while (lCursor.moveToNext()) {
				Article lArticle = fromCursor(lCursor);

				String lChampionship = "";
				String lImage = null;
				int lColor = 0;

				if (lCursor.getString(lCursor.getColumnIndex("name")) != null) {
					lChampionship = lCursor.getString(lCursor.getColumnIndex("name"));
					lColor = lCursor.getInt(lCursor.getColumnIndex("color"));
				}

				lImage = lCursor.getString(lCursor.getColumnIndex("picto"));

				lArticle.setRubricColor(lColor);
				lArticle.setRubricName(lChampionship);
				if(lImage != null)
					lArticle.setPictoUrl(lImage);

				lArticles.add(lArticle);
			}
		}
		catch(Exception lException) {
			lException.printStackTrace();
		}
		finally {
			FmDatabase.closeCursor(lCursor);
		}
		return lArticles;
	}

	/**
	 * The result is filtered on the article id column against the values in pTeams. article_team
	 * appears in FROM with no join condition, so each article is paired with every article_team
	 * row, and DISTINCT folds those copies back into one.
	 */
	public static ArrayList<Article> getTeamNews(Context pContext, ArrayList<Long> pTeams) {
		FmDatabase.getInstance(pContext);
		ArrayList<Article> lArticles = new ArrayList<Article>();
		Cursor lCursor = null;
		try {
			// Comma-separated id list for the IN clause
			String lIds = "";
			// Builds the list with a comma only between items: [3, 7, 9] gives "3,7,9", one item
			// gives "3", and an empty list gives an empty string, which leaves the IN clause
			// empty.
			for (int i = 0; i < pTeams.size(); i++) {
				lIds += String.valueOf(pTeams.get(i));
				if (i < pTeams.size() - 1)
					lIds += ",";
			}

			// The id list is joined into the pattern before String.format runs, so the number of
			// %s placeholders still matches the eleven arguments passed below.
			String lQuery = "SELECT DISTINCT ar.*, ru.`%s`, ru.`%s`, pic.`%s` as picto FROM `%s` as ar, `%s` as ta " +
					"LEFT JOIN `%s` as ru ON ar.`%s`=ru.`%s` LEFT JOIN `%s` as pic ON ar.`%s`=pic.`%s` " +
					"WHERE ar.`%s` IN (" + lIds + ") ORDER BY ar.`%s` DESC";
			lQuery = String.format(Locale.US, lQuery,
					"name", "color", "image",
					Article.TABLE_NAME, "article_team",
					"rubric", Article.COL_RUBRIC_ID, "id",
					"picto", Article.COL_PICTO_ID, "id",
					Article.COL_ID, Article.COL_DATE);

			lCursor = FmDatabase.rawQuery(lQuery);

			while (lCursor.moveToNext()) {
				Article lArticle = fromCursor(lCursor);

				String lChampionship = "";
				String lImage = null;
				int lColor = 0;

				if (lCursor.getString(lCursor.getColumnIndex("name")) != null) {
					lChampionship = lCursor.getString(lCursor.getColumnIndex("name"));
					lColor = lCursor.getInt(lCursor.getColumnIndex("color"));
				}

				lImage = lCursor.getString(lCursor.getColumnIndex("picto"));

				lArticle.setRubricColor(lColor);
				lArticle.setRubricName(lChampionship);
				if (lImage != null)
					lArticle.setPictoUrl(lImage);

				lArticles.add(lArticle);
			}
		} catch (Exception lException) {
			lException.printStackTrace();
		} finally {
			FmDatabase.closeCursor(lCursor);
		}
		return lArticles;
	}

	/**
	 * Takes both regular and top articles, matching the type column against the toString of
	 * TypeNews.NEWS and TypeNews.TOP, newest first with no limit. The result is an empty list, not
	 * null, on failure.
	 */
	public static ArrayList<Article> getNews(Context pContext) {
		FmDatabase.getInstance(pContext);
		ArrayList<Article> lArticles = new ArrayList<Article>();
		Cursor lCursor = null;
		try {
			String lQuery = String.format(Locale.US, "SELECT ar.*, ru.`%s`, ru.`%s`, pic.`%s` as picto FROM `%s` as ar LEFT JOIN `%s` as ru ON ar.`%s`=ru.`%s`" +
											  " LEFT JOIN `%s` as pic ON ar.`%s`=pic.`%s`" +
											  " WHERE ar.`%s`='%s' OR ar.`%s`='%s' ORDER BY ar.`%s` DESC",
										  "name", "color", "image",
										  Article.TABLE_NAME, "rubric", Article.COL_RUBRIC_ID, "id",
										  "picto", Article.COL_PICTO_ID, "id",
										  Article.COL_TYPE, TypeNews.NEWS.toString(),
										  Article.COL_TYPE, TypeNews.TOP.toString(), Article.COL_DATE);
			lCursor = FmDatabase.rawQuery(lQuery);
			while (lCursor.moveToNext()) {
				Article lArticle = fromCursor(lCursor);

				int lColor = 0;
				String lChampionship = "";
				String lImage = null;

				if (lCursor.getString(lCursor.getColumnIndex("name")) != null) {
					lChampionship = lCursor.getString(lCursor.getColumnIndex("name"));
					lColor = lCursor.getInt(lCursor.getColumnIndex("color"));
				}

				lImage = lCursor.getString(lCursor.getColumnIndex("picto"));

				lArticle.setRubricColor(lColor);
				lArticle.setRubricName(lChampionship);
				if(lImage != null)
					lArticle.setPictoUrl(lImage);

				lArticles.add(lArticle);
			}
		}
		catch(Exception lException) {
			lException.printStackTrace();
		}
		finally {
			FmDatabase.closeCursor(lCursor);
		}
		return lArticles;
	}

	/**
	 * Unlike the other list readers, this one copies the rubric name and colour without a null
	 * check. A flash with no rubric row therefore gets the raw value of the NULL name column
	 * instead of an empty string.
	 */
	public static ArrayList<Article> getFlashs(Context pContext) {
		FmDatabase.getInstance(pContext);
		ArrayList<Article> lArticles = new ArrayList<Article>();
		Cursor lCursor = null;
		try {
			String lQuery = String.format(Locale.US, "SELECT ar.*, ru.`%s`, ru.`%s`, pic.`%s` as picto FROM `%s` as ar LEFT JOIN `%s` as ru ON ar.`%s`=ru.`%s`" +
											  " LEFT JOIN `%s` as pic ON ar.`%s`=pic.`%s`" +
											  " WHERE ar.`%s`='%s' ORDER BY ar.`%s` DESC",
										  "name", "color",
										  "image", Article.TABLE_NAME,
										  "rubric", Article.COL_RUBRIC_ID, "id",
										  "picto", Article.COL_PICTO_ID, "id",
										  Article.COL_TYPE, TypeNews.FLASH.toString(), Article.COL_DATE);

			lCursor = FmDatabase.rawQuery(lQuery);

			while (lCursor.moveToNext()) {
				Article lArticle = fromCursor(lCursor);

				String lChampionship = lCursor.getString(lCursor.getColumnIndex("name"));
				int lColor = lCursor.getInt(lCursor.getColumnIndex("color"));
				String lImage = lCursor.getString(lCursor.getColumnIndex("picto"));

				lArticle.setRubricColor(lColor);
				lArticle.setRubricName(lChampionship);
				if(lImage != null)
					lArticle.setPictoUrl(lImage);

				lArticles.add(lArticle);
			}
		}
		catch(Exception lException) {
			lException.printStackTrace();
		}
		finally {
			FmDatabase.closeCursor(lCursor);
		}
		return lArticles;
	}

	/**
	 * Runs count(*) through FmDatabase.query instead of a raw SQL string, and reads the single
	 * result column by index 0. It returns 0 if the cursor has no row or an exception is thrown.
	 */
	public static int getCount(Context pContext) {
		int lCount = 0;
		Cursor lCursor = null;
		FmDatabase.getInstance(pContext);
		try {
			// The three nulls after the column list are passed straight on to FmDatabase.query.
			lCursor = FmDatabase.query(TABLE_NAME, new String[]{"count(*)"}, null, null, null);
			if (lCursor.moveToNext())
				lCount = lCursor.getInt(0);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			FmDatabase.closeCursor(lCursor);
		}
		return lCount;
	}

	/**
	 * Table and column names shared by writes and reads. toContentValues wraps them in backquotes,
	 * while fromCursor looks them up unquoted through getColumnIndex. Renaming one here changes
	 * both sides, but the SQL of every query must still match the real schema.
	 */
	public static final String TABLE_NAME = "article";
	public static final String COL_ID = "id";
	public static final String COL_TYPE = "type";
	public static final String COL_DATE = "date";
	public static final String COL_TITLE = "title";
	public static final String COL_SUBTITLE = "subtitle";
	public static final String COL_CONTENT = "content";
	public static final String COL_AUTHOR = "author";
	public static final String COL_URL = "url";
	public static final String COL_IMAGE = "image";
	public static final String COL_IMAGE_THUMB = "image_thumb";
	public static final String COL_IMAGE_LABEL = "image_label";
	public static final String COL_COMMENTS_COUNT = "comments_count";
	public static final String COL_RUBRIC_ID = "rubric_id";
	public static final String COL_IS_TOP = "is_top";
	public static final String COL_PICTO_ID = "picto_id";
	public static final String COL_REDIRECT = "redirect";

}
