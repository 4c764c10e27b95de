/*
 * Maps one football match row of the local SQLite table match to a list item and back, and
 * provides static queries that load matches for the app's screens. A Match is built either by the
 * long constructor or by fromCursor, which reads every stored column of a row. toContentValues
 * does the reverse mapping for insert and update, both keyed on the inherited row id. Each static
 * query joins the match row with championship and team rows, and sometimes with country,
 * match_menu or myfm_config rows. It builds the object with fromCursor, then copies the joined
 * names, images, colour and country onto it through setters. The instance methods test
 * FmDatabase.getInstance for null before touching the table; the static readers call it first and
 * then use the static FmDatabase helpers, closing the cursor in a finally block.
 */
package net.valsavik.mobile.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Locale;

import net.valsavik.mobile.R;
import net.valsavik.mobile.adapters.items.NewsItem;
import net.valsavik.mobile.commons.AppUtils;
import net.valsavik.mobile.commons.FmDatabase;
import net.valsavik.mobile.objects.enums.TypeNews;
import net.valsavik.mobile.objects.enums.TypePush;

/**
 * Extends NewsItem so a match can be held as a news item; mId, mChampionshipId, mDate,
 * mLastAction, mRubricName and mRubricColor are used here but not declared in this class, so they
 * come from the superclass.
 */
public class Match extends NewsItem {
	
	/**
	 * Table name used as the FROM target of every query below; every hand-built SQL string wraps
	 * it in backticks because MATCH is also an SQLite keyword.
	 */
	public static final String TABLE_NAME = "match";

	/**
	 * Column names as stored in the table. toContentValues quotes them with backticks for writing,
	 * while fromCursor looks them up bare, because a cursor reports column names without quotes.
	 */
	public static final String COL_ID = "id";
	public static final String COL_CHAMPIONSHIP_ID = "championship_id";
	public static final String COL_ROUND_LABEL = "round_label";
	public static final String COL_LAST_ACTION = "last_action";
	public static final String COL_STATE = "state";
	public static final String COL_PERIOD = "period";
	/**
	 * The 1 and 2 suffixes on the score, penalty, card and goal columns pair with team1 and team2,
	 * in the same way the constructor and fromCursor assign them.
	 */
	public static final String COL_SCORE1 = "score1";
	public static final String COL_SCORE2 = "score2";
	public static final String COL_RED_TEAM1 = "red1";
	public static final String COL_RED_TEAM2 = "red2";
	public static final String COL_YELLOW_TEAM1 = "yellow1";
	public static final String COL_YELLOW_TEAM2 = "yellow2";
	public static final String COL_PENALTY_SCORE1 = "penalty_score1";
	public static final String COL_PENALTY_SCORE2 = "penalty_score2";
	/**
	 * The extra-time and penalty flags are stored and read back as ints with getInt, not as
	 * booleans.
	 */
	public static final String COL_WITH_PROLONGATION = "prolongation";
	public static final String COL_WITH_PENALTY = "penalty";
	/**
	 * The start time is held as a long; the day filters in the queries compare it with the
	 * AppUtils day-start and day-end values, and every query orders by it.
	 */
	public static final String COL_DATE = "date";
	public static final String COL_MINUTE = "minute";
	public static final String COL_MINUTE_EXTRA = "minute_extra";
	public static final String COL_TEAM1_ID = "team1";
	public static final String COL_TEAM2_ID = "team2";
	public static final String COL_SHOW_IN_TAB = "show_in_tabs";
	public static final String COL_NB_COMMENTS = "nb_comments";
	public static final String COL_URL = "url";
	public static final String COL_DISPLAY_GOALS_1 = "display_goals_1";
	public static final String COL_DISPLAY_GOALS_2 = "display_goals_2";
	/**
	 * The round id, round date and round label let getByChampionshipAndRound select one round of a
	 * championship.
	 */
	public static final String COL_ROUND_ID = "round_id";
	public static final String COL_ROUND_DATE = "round_date";
	public static final String COL_ROUND_DATE_LABEL = "round_date_label";
	public static final String COL_STADIUM = "stadium";
	
	/**
	 * Persisted state mirrored one to one with the columns above: every field from here down to
	 * red2, except countryName, is written by toContentValues and read by fromCursor.
	 */
	private long team1Id, team2Id;
	private int state;
	private int score1, score2, penaltyScore1, penaltyScore2;
	private String period;
	private int withProlongation, withPenalty;
	private int minute, minuteExtra;
	private String roundLabel, showInTab;
	private int nbComments;
	private String url;
	private String displayGoals1, displayGoals2;
	private long roundId, roundDate;
	
	private String roundDateLabel;
	/**
	 * countryName is not a column of match. Only the queries that join country (getSortedMatch and
	 * getAll) fill it; it stays null on other objects and is never written back.
	 */
	private String countryName;
	private String stadium;
	private int yellow1, yellow2;
	private int red1, red2;
	
	
	/**
	 * Takes the raw column values in the exact order fromCursor passes them. The superclass
	 * receives a score text built once from both scores: score1 2 and score2 1 give "2 - 1".
	 * setScore1 and setScore2 later change only the int fields, not that text.
	 */
	public Match(long mId, long mChampionshipId, int state, String period, 
			long team1Id, long team2Id, int score1, 
			int score2, int penaltyScore1, int penaltyScore2, 
			int withProlongation, int withPenalty, long mDate, int minute, int minuteExtra, String roundLabel, 
			long mLastAction, String showInTab, int nbComments, String url, String displayGoals1, String displayGoals2, long roundId, long roundDate, String roundDateLabel, 
			String stadium, int yellow1, int yellow2, int red1, int red2) {
		
		// super gets the team ids as strings, for example team1Id 15 becomes "15". The query
		// methods supply the real names and images afterwards through setTeam1Name, setTeam2Name,
		// setTeamImg1 and setTeamImg2.
		super(String.valueOf(team1Id), String.valueOf(team2Id), String.valueOf(score1) + " - " + String.valueOf(score2), mDate, mLastAction, state);
		
		// mId, mChampionshipId, mDate and mLastAction are inherited fields set here after super;
		// mDate and mLastAction were also handed to super.
		this.mId = mId;
		this.mChampionshipId = mChampionshipId;
		this.state = state;
		this.period = period;
		this.team1Id = team1Id;
		this.team2Id = team2Id;
		this.score1 = score1;
		this.score2 = score2;
		this.penaltyScore1 = penaltyScore1;
		this.penaltyScore2 = penaltyScore2;
		this.withProlongation = withProlongation;
		this.withPenalty = withPenalty;
		this.mDate = mDate;
		this.minute = minute;
		this.minuteExtra = minuteExtra;
		this.mLastAction = mLastAction;
		this.roundLabel = roundLabel;
		this.showInTab = showInTab;
		this.nbComments = nbComments;
		this.url = url;
		this.displayGoals1 = displayGoals1;
		this.displayGoals2 = displayGoals2;
		this.roundId = roundId;
		this.roundDate = roundDate;
		this.roundDateLabel = roundDateLabel;
		
		// The card counts arrive last in the parameter list as yellow1, yellow2, red1, red2;
		// callers must keep that order, and fromCursor does.
		this.stadium = stadium;
		this.red1 = red1;
		this.red2 = red2;
		this.yellow1 = yellow1;
		this.yellow2 = yellow2;

	}

	/**
	 * Raw text from the show_in_tabs column; nothing in this class parses it.
	 */
	public String getShowInTab() {
		return showInTab;
	}
	
	public String getCountryName() {
		return countryName;
	}
	
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public void setShowInTab(String showInTab) {
		this.showInTab = showInTab;
	}

	/**
	 * State is a plain int. getLiveMatchCount counts rows where it equals 1, and getSortedMatch
	 * keeps only rows with the exact state passed in.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	/**
	 * The championship id lives in the inherited mChampionshipId field. Every query joins
	 * championship on this value to get the name, colour or position.
	 */
	public long getChampionshipId() {
		return mChampionshipId;
	}

	public void setChampionshipId(long mChampionshipId) {
		this.mChampionshipId = mChampionshipId;
	}

	/**
	 * The team ids are join keys into the team table; the queries read team1name/team1img and
	 * team2name/team2img through them.
	 */
	public long getTeam1Id() {
		return team1Id;
	}

	public void setTeam1Id(long team1Id) {
		this.team1Id = team1Id;
	}

	public long getTeam2Id() {
		return team2Id;
	}

	public void setTeam2Id(long team2Id) {
		this.team2Id = team2Id;
	}

	public void setRoundLabel(String roundLabel) {
		this.roundLabel = roundLabel;
	}
	
	public String getRoundLabel() {
		return roundLabel;
	}

	public int getScore1() {
		return score1;
	}

	public void setScore1(int score1) {
		this.score1 = score1;
	}

	public int getScore2() {
		return score2;
	}

	public void setScore2(int score2) {
		this.score2 = score2;
	}

	public int getPenaltyScore1() {
		return penaltyScore1;
	}

	public void setPenaltyScore1(int penaltyScore1) {
		this.penaltyScore1 = penaltyScore1;
	}

	public int getPenaltyScore2() {
		return penaltyScore2;
	}

	public void setPenaltyScore2(int penaltyScore2) {
		this.penaltyScore2 = penaltyScore2;
	}

	public int getWithProlongation() {
		return withProlongation;
	}

	public void setWithProlongation(int withProlongation) {
		this.withProlongation = withProlongation;
	}

	public int getWithPenalty() {
		return withPenalty;
	}

	public void setWithPenalty(int withPenalty) {
		this.withPenalty = withPenalty;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public int getMinuteExtra() {
		return minuteExtra;
	}

	public void setMinuteExtra(int minuteExtra) {
		this.minuteExtra = minuteExtra;
	}

	/**
	 * For a match, the rubric name and colour hold its championship's name and colour as set by
	 * the queries. They stay unset when a query does not select them; for example,
	 * getByChampionshipAndRound never sets the name.
	 */
	@Override
	public String getRubricName() {
		return mRubricName;
	}

	@Override
	public void setRubricName(String mRubricName) {
		this.mRubricName = mRubricName;
	}

	@Override
	public int getRubricColor() {
		return mRubricColor;
	}

	@Override
	public void setRubricColor(int mRubricColor) {
		this.mRubricColor = mRubricColor;
	}

	@Override
	public TypeNews getNewsType() {
		return TypeNews.MATCH;
	}

	@Override
	public void setNewsType(TypeNews newsType) {
		// the type of a match is always TypeNews.MATCH
	}

	public String getDisplayGoals2() {
		return displayGoals2;
	}

	public void setDisplayGoals2(String displayGoals2) {
		this.displayGoals2 = displayGoals2;
	}

	public int getNbComments() {
		return nbComments;
	}

	public void setNbComments(int nbComments) {
		this.nbComments = nbComments;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDisplayGoals1() {
		return displayGoals1;
	}

	public void setDisplayGoals1(String displayGoals1) {
		this.displayGoals1 = displayGoals1;
	}
	
	public String getRoundDateLabel() {
		return roundDateLabel;
	}

	public void setRoundDateLabel(String roundDateLabel) {
		this.roundDateLabel = roundDateLabel;
	}

	public long getRoundDate() {
		return roundDate;
	}

	public void setRoundDate(long roundDate) {
		this.roundDate = roundDate;
	}
	public long getRoundId() {
		return roundId;
	}

	public void setRoundId(long roundId) {
		this.roundId = roundId;
	}
	public String getStadium() {
		return stadium;
	}

	public void setStadium(String stadium) {
		this.stadium = stadium;
	}

	public int getYellow1() {
		return yellow1;
	}

	public void setYellow1(int yellow1) {
		this.yellow1 = yellow1;
	}

	public int getYellow2() {
		return yellow2;
	}

	public void setYellow2(int yellow2) {
		this.yellow2 = yellow2;
	}

	public int getRed1() {
		return red1;
	}

	public void setRed1(int red1) {
		this.red1 = red1;
	}

	public int getRed2() {
		return red2;
	}

	public void setRed2(int red2) {
		this.red2 = red2;
	}

	/**
	 * Builds the insert and update payload, with every persisted field keyed by its
	 * backtick-quoted column name. mId is included, so insert writes the object's own id, and
	 * update rewrites the id column with the same value it selects on.
	 */
	private ContentValues toContentValues() {
		
		ContentValues values = new ContentValues();
		// ContentValues keys become the column names of the generated statement, so the backticks
		// must be part of each key.
		values.put("`" + COL_ID + "`", mId);
		values.put("`" + COL_CHAMPIONSHIP_ID + "`", mChampionshipId);
		values.put("`" + COL_STATE + "`", state);
		values.put("`" + COL_PERIOD + "`", period);
		values.put("`" + COL_SCORE1 + "`", score1);
		values.put("`" + COL_SCORE2 + "`", score2);
		values.put("`" + COL_TEAM1_ID + "`", team1Id);
		values.put("`" + COL_TEAM2_ID + "`", team2Id);
		values.put("`" + COL_PENALTY_SCORE1 + "`", penaltyScore1);
		values.put("`" + COL_PENALTY_SCORE2 + "`", penaltyScore2);
		values.put("`" + COL_WITH_PROLONGATION + "`", withProlongation);
		values.put("`" + COL_WITH_PENALTY + "`", withPenalty);
		values.put("`" + COL_DATE + "`", mDate);
		values.put("`" + COL_MINUTE + "`", minute);
		values.put("`" + COL_MINUTE_EXTRA + "`", minuteExtra);
		values.put("`" + COL_ROUND_LABEL + "`", roundLabel);
		values.put("`" + COL_ROUND_ID + "`", roundId);
		values.put("`" + COL_ROUND_DATE + "`", roundDate);
		values.put("`" + COL_ROUND_DATE_LABEL + "`", roundDateLabel);
		values.put("`" + COL_LAST_ACTION + "`", mLastAction);
		values.put("`" + COL_SHOW_IN_TAB + "`", showInTab);
		values.put("`" + COL_NB_COMMENTS + "`", nbComments);
		values.put("`" + COL_URL + "`", url);
		values.put("`" + COL_DISPLAY_GOALS_1 + "`", displayGoals1);
		values.put("`" + COL_DISPLAY_GOALS_2 + "`", displayGoals2);
		values.put("`" + COL_ROUND_ID + "`", roundId);
		values.put("`" + COL_ROUND_DATE + "`", roundDate);
		values.put("`" + COL_ROUND_DATE_LABEL + "`", roundDateLabel);
		values.put("`" + COL_STADIUM + "`", stadium);
		values.put("`" + COL_YELLOW_TEAM1 + "`", yellow1);
		values.put("`" + COL_YELLOW_TEAM2 + "`", yellow2);
		values.put("`" + COL_RED_TEAM1 + "`", red1);
		values.put("`" + COL_RED_TEAM2 + "`", red2);
		
		return values;
	}
	
	/**
	 * Writes this match as a new row. If getInstance returns null, nothing is written, mId is kept
	 * and -1 is returned.
	 */
	public long insert(Context c) {
		
		long result = -1;
		FmDatabase db = FmDatabase.getInstance(c);
		
		if (db != null) {
			
			// mId is overwritten with whatever FmDatabase.insert returns before that value is
			// returned, so afterwards the object refers to the row the helper reports.
			mId = FmDatabase.insert(TABLE_NAME, toContentValues());
			result = mId;
		}
		
		return result;
	}
	
	/**
	 * Rewrites every column of the row whose id equals mId with the current field values. Returns
	 * the helper's result, or -1 when there is no database instance.
	 */
	public int update(Context c) {
		
		int result = -1;
		FmDatabase db = FmDatabase.getInstance(c);
		
		if (db != null) {
			// The id is formatted straight into the where clause, so mId 42 gives `id`=42; an
			// object whose mId matches no row leaves the table unchanged.
			result = FmDatabase.update(TABLE_NAME, toContentValues(), "`" + COL_ID + "`=" + mId);
		}
		return result;
	}
	
	/**
	 * Removes the row whose id equals mId; returns the helper's result, or -1 when getInstance
	 * gives null. The object itself keeps its field values and mId.
	 */
	public int delete(Context c) {
		
		int result = -1;
		FmDatabase db = FmDatabase.getInstance(c);
		
		if (db != null) {
			result = FmDatabase.delete(TABLE_NAME, "`" + COL_ID + "`=" + mId);
		}		
		return result;
	}
	
	/**
	 * Static: calls delete on the match table with no where clause, so no row filter is applied;
	 * -1 means there was no database instance.
	 */
	public static int deleteAll(Context c) {
		
		int result = -1;
		FmDatabase db = FmDatabase.getInstance(c);

		if (db != null) {
			result = FmDatabase.delete(TABLE_NAME, null);
		}
		return result;
	}
	
	/**
	 * Reads the row at the cursor's current position into a new Match. The cursor must already be
	 * on a row and must expose every column named here, which is why each query selects ma.*
	 * instead of a column list. Team names, images, rubric data and the country are not read here;
	 * callers fetch their aliased columns afterwards. The cursor is neither moved nor closed.
	 */
	private static Match fromCursor(Cursor cursor) {

		// getColumnIndex gives -1 for a column absent from the result, and Android cursors reject
		// that index, so every column read here must be present in each query's result.
		long id = cursor.getLong(cursor.getColumnIndex(COL_ID));
		long championshipId = cursor.getLong(cursor.getColumnIndex(COL_CHAMPIONSHIP_ID));
		int state = cursor.getInt(cursor.getColumnIndex(COL_STATE));
		String period = cursor.getString(cursor.getColumnIndex(COL_PERIOD));
		long team1Id = cursor.getLong(cursor.getColumnIndex(COL_TEAM1_ID));
		long team2Id = cursor.getLong(cursor.getColumnIndex(COL_TEAM2_ID));
		int score1 = cursor.getInt(cursor.getColumnIndex(COL_SCORE1));
		int score2 = cursor.getInt(cursor.getColumnIndex(COL_SCORE2));
		int penaltyScore1 = cursor.getInt(cursor.getColumnIndex(COL_PENALTY_SCORE1));
		int penaltyScore2 = cursor.getInt(cursor.getColumnIndex(COL_PENALTY_SCORE2));
		int withprolongation = cursor.getInt(cursor.getColumnIndex(COL_WITH_PROLONGATION));
		int withPenalty = cursor.getInt(cursor.getColumnIndex(COL_WITH_PENALTY));
		long startDate = cursor.getLong(cursor.getColumnIndex(COL_DATE));
		int minute = cursor.getInt(cursor.getColumnIndex(COL_MINUTE));
		int minuteExtra = cursor.getInt(cursor.getColumnIndex(COL_MINUTE_EXTRA));
		long lastAction = cursor.getLong(cursor.getColumnIndex(COL_LAST_ACTION));
		String roundLabel = cursor.getString(cursor.getColumnIndex(COL_ROUND_LABEL));
		long roundId = cursor.getLong(cursor.getColumnIndex(COL_ROUND_ID));
		long roundDate = cursor.getLong(cursor.getColumnIndex(COL_ROUND_DATE));
		String roundDateLabel = cursor.getString(cursor.getColumnIndex(COL_ROUND_DATE_LABEL));
		String showInTab = cursor.getString(cursor.getColumnIndex(COL_SHOW_IN_TAB));
		String url = cursor.getString(cursor.getColumnIndex(COL_URL));
		String displayGoals1 = cursor.getString(cursor.getColumnIndex(COL_DISPLAY_GOALS_1));
		String displayGoals2 = cursor.getString(cursor.getColumnIndex(COL_DISPLAY_GOALS_2));
		int nbComments = cursor.getInt(cursor.getColumnIndex(COL_NB_COMMENTS));

		int yellow1 = cursor.getInt(cursor.getColumnIndex(COL_YELLOW_TEAM1));
		int yellow2 = cursor.getInt(cursor.getColumnIndex(COL_YELLOW_TEAM2));
		int red1 = cursor.getInt(cursor.getColumnIndex(COL_RED_TEAM1));
		int red2 = cursor.getInt(cursor.getColumnIndex(COL_RED_TEAM2));
		String stadium = cursor.getString(cursor.getColumnIndex(COL_STADIUM));
		
		// The arguments follow the constructor's parameter order, not the order of the reads
		// above: lastAction comes after roundLabel, and the card counts come last.
		return new Match(id, championshipId, state, period, team1Id, team2Id, score1, score2, 
				penaltyScore1, penaltyScore2, withprolongation, withPenalty, startDate, minute,
				minuteExtra, roundLabel, lastAction, showInTab, nbComments, url, displayGoals1, displayGoals2, roundId, roundDate, roundDateLabel,
				stadium, yellow1, yellow2, red1, red2);
	}
	
	/**
	 * Loads a single match by id together with its championship name and both teams' names and
	 * images. Returns null when no row has that id, or when the query fails before fromCursor
	 * runs.
	 */
	public static Match getById(Context c, long id) {
		
		Match result = null;
		// The returned instance is discarded; the call only runs before the static FmDatabase
		// helpers are used, whereas the instance methods test it for null.
		FmDatabase.getInstance(c);
		Cursor cursor = null;
		
		try {
			// Each %s and %d is filled in position order from the argument list below, 18 values
			// in all, so adding a selected column means inserting its argument at the matching
			// position. Locale.US keeps %d in ASCII digits whatever the device locale: id 7
			// becomes ma.`id`=7.
			String sql = String.format(
					Locale.US,
					"SELECT ma.*, ch.`%s` as chnam, te1.`%s` as team1name, te1.`%s` as team1img, te2.`%s` as team2name, te2.`%s` as team2img "
					+ "FROM `%s` as ma "
					+ "LEFT JOIN `%s` as ch ON ma.`%s`=ch.`%s` "
					+ "LEFT JOIN `%s` as te1 ON ma.`%s`=te1.`%s` "
					+ "LEFT JOIN `%s` as te2 ON ma.`%s`=te2.`%s` "
					+ "WHERE ma.`%s`=%d "
					+ "ORDER BY ma.`%s` DESC",
			// Colonne en trop
			"name",
			"name",
			"image",
			"name",
			"image",
			// 1ere jointure
			TABLE_NAME,
			"championship",
			Match.COL_CHAMPIONSHIP_ID,
			"id",
			// 2eme jointure
			"team",
			Match.COL_TEAM1_ID,
			"id",
			// 3eme jointure
			"team",
			Match.COL_TEAM2_ID,
			"id",
			// where
			COL_ID,
			id,
			// order by
			Match.COL_DATE
			);

			// Because the joins are LEFT JOINs, a match whose championship or team rows are
			// missing still comes back, with null values in the aliased name and image columns.
			cursor = FmDatabase.rawQuery(sql);

			// On a fresh cursor, moveToNext lands on the first row; only that row is read.
			if(cursor.moveToNext()) {
				
				result = fromCursor(cursor);
				
				// The aliased columns are read after fromCursor, from the same row; each alias
				// string must match its AS name in the SQL exactly.
				String team1Name = cursor.getString(cursor.getColumnIndex("team1name"));
				String team1Img = cursor.getString(cursor.getColumnIndex("team1img"));
				String team2Name = cursor.getString(cursor.getColumnIndex("team2name"));
				String team2Img = cursor.getString(cursor.getColumnIndex("team2img"));
				String chName = cursor.getString(cursor.getColumnIndex("chnam"));
				
				result.setTeam1Name(team1Name);
				result.setTeamImg1(team1Img);
				result.setTeamImg2(team2Img);
				result.setTeam2Name(team2Name);
				// The championship name goes into the rubric name; this query selects no colour,
				// so the rubric colour is not set here.
				result.setRubricName(chName);
			}

		} catch (Exception e) {
			// Any failure, including a missing column, is printed and swallowed. result then stays
			// null, or, if fromCursor had already succeeded, holds a partly filled match.
			e.printStackTrace();
			
		} finally {
			// Runs on every path, including the one where rawQuery threw and cursor is still null.
			FmDatabase.closeCursor(cursor);
		}		
		return result;
	}

	/**
	 * Returns the matches among the given ids in which at least one team appears in myfm_config as
	 * a TEAM entry, newest first, with championship name and colour plus team names and images.
	 * ids is pasted in as the body of an IN list, so it must already be comma-separated numeric
	 * ids: "12,15" gives ma.`id` IN (12,15).
	 */
	public static ArrayList<Match> getMatchsOfMyFm(Context c, String ids) {
		
		// 1- Initialisation des var
		FmDatabase.getInstance(c);
		// The list is created before the try, so callers get an empty list rather than null when
		// nothing matches or the query fails.
		ArrayList<Match> result = new ArrayList<Match>();
		Cursor cursor = null;
		
		try {
			
			// myfm_config is added with a comma (cross) join, then narrowed in WHERE to rows whose
			// type_id equals TypePush.TEAM.toString() and whose id equals either team's id.
			// Because te1 and te2 appear in that test, a match whose team rows are both missing
			// cannot pass it, even though those joins are LEFT JOINs.
			String sql = String.format(
					Locale.US,
					"SELECT ma.*, ch.`%s` as chnam, ch.`%s` as chcolor, te1.`%s` as team1name, te1.`%s` as team1img, te2.`%s` as team2name, te2.`%s` as team2img "
					+ "FROM `%s` as ma, `%s` as mc " /* jointure entre match et myfm_config*/
					+ "LEFT JOIN `%s` as ch ON ma.`%s`=ch.`%s` "
					+ "LEFT JOIN `%s` as te1 ON ma.`%s`=te1.`%s` "
					+ "LEFT JOIN `%s` as te2 ON ma.`%s`=te2.`%s` "
					+ "WHERE ma.`%s` IN (" + ids + ") AND mc.`%s`='%s' AND (mc.`%s`=te1.`%s` OR mc.`%s`=te2.`%s`) "
					+ "ORDER BY ma.`%s` DESC",
			// Champ a remonter
			"name",
			"color",
			"name",
			"image",
			"name",
			"image",
			// 1ere jointure
			TABLE_NAME,
			"myfm_config",
			"championship",
			Match.COL_CHAMPIONSHIP_ID,
			"id",
			// 2eme jointure
			"team",
			Match.COL_TEAM1_ID,
			"id",
			// 3eme jointure
			"team",
			Match.COL_TEAM2_ID,
			"id",
			// where
			COL_ID,
			"type_id",
			TypePush.TEAM.toString(),
			"id",
			"id",
			"id",
			"id",
			// order by
			Match.COL_DATE
			);

			// The cursor holds one row per surviving match and config pairing, in date-descending
			// order.
			cursor = FmDatabase.rawQuery(sql);

			// Each row becomes one Match, appended in cursor order.
			while(cursor.moveToNext()) {
				
				// 2- rapatriement des données
				Match match = fromCursor(cursor);
				
				// chcolor is read with getInt and passed on to setRubricColor, so the colour
				// column is consumed as an integer.
				String chName = cursor.getString(cursor.getColumnIndex("chnam"));
				int chColor = cursor.getInt(cursor.getColumnIndex("chcolor"));
				String team1Name = cursor.getString(cursor.getColumnIndex("team1name"));
				String team1Img = cursor.getString(cursor.getColumnIndex("team1img"));
				String team2Name = cursor.getString(cursor.getColumnIndex("team2name"));
				String team2Img = cursor.getString(cursor.getColumnIndex("team2img"));
				
				// 3- Initialisation des objets
				match.setRubricName(chName);
				match.setTeam1Name(team1Name);
				match.setTeamImg1(team1Img);
				match.setTeamImg2(team2Img);
				match.setTeam2Name(team2Name);
				match.setRubricColor(chColor);
				
				result.add(match);
			}

		} catch (Exception e) {
			// On error, the returned list holds only the matches built before the failing row.
			e.printStackTrace();
		} finally {
			FmDatabase.closeCursor(cursor);
		}		
		return result;
	}
	
	/**
	 * Uses the same joins and myfm_config filter as getMatchsOfMyFm but without the id list, so it
	 * returns every stored match involving a configured TEAM entry. There is no state condition in
	 * the WHERE clause, so rows of every state value are included.
	 */
	public static ArrayList<Match> getMatchsOfMyFmForLive(Context c) {
		
		// 1- Initialisation des var
		FmDatabase.getInstance(c);
		ArrayList<Match> result = new ArrayList<Match>();
		Cursor cursor = null;
		
		try {
			
			// There are 24 placeholders in position order. The TEAM value sits inside quotes as
			// '%s', so it is compared as the enum's toString text, while the four id columns fill
			// the OR test on mc, te1 and te2.
			String sql = String.format(
					Locale.US,
					"SELECT ma.*, ch.`%s` as chnam, ch.`%s` as chcolor, te1.`%s` as team1name, te1.`%s` as team1img, te2.`%s` as team2name, te2.`%s` as team2img "
					+ "FROM `%s` as ma, `%s` as mc " /* jointure entre match et myfm_config*/
					+ "LEFT JOIN `%s` as ch ON ma.`%s`=ch.`%s` "
					+ "LEFT JOIN `%s` as te1 ON ma.`%s`=te1.`%s` "
					+ "LEFT JOIN `%s` as te2 ON ma.`%s`=te2.`%s` "
					+ "WHERE mc.`%s`='%s' AND (mc.`%s`=te1.`%s` OR mc.`%s`=te2.`%s`) "
					+ "ORDER BY ma.`%s` DESC",
			// Champ a remonter
			"name",
			"color",
			"name",
			"image",
			"name",
			"image",
			// 1ere jointure
			TABLE_NAME,
			"myfm_config",
			"championship",
			Match.COL_CHAMPIONSHIP_ID,
			"id",
			// 2eme jointure
			"team",
			Match.COL_TEAM1_ID,
			"id",
			// 3eme jointure
			"team",
			Match.COL_TEAM2_ID,
			"id",
			// where
			"type_id",
			TypePush.TEAM.toString(),
			"id",
			"id",
			"id",
			"id",
			// order by
			Match.COL_DATE
			);

			// Rows arrive newest first, by the match date.
			cursor = FmDatabase.rawQuery(sql);

			while(cursor.moveToNext()) {
				
				// 2- rapatriement des données
				Match match = fromCursor(cursor);
				
				String chName = cursor.getString(cursor.getColumnIndex("chnam"));
				int chColor = cursor.getInt(cursor.getColumnIndex("chcolor"));
				String team1Name = cursor.getString(cursor.getColumnIndex("team1name"));
				String team1Img = cursor.getString(cursor.getColumnIndex("team1img"));
				String team2Name = cursor.getString(cursor.getColumnIndex("team2name"));
				String team2Img = cursor.getString(cursor.getColumnIndex("team2img"));
				
				// 3- Initialisation des objets
				match.setRubricName(chName);
				match.setTeam1Name(team1Name);
				match.setTeamImg1(team1Img);
				match.setTeamImg2(team2Img);
				match.setTeam2Name(team2Name);
				match.setRubricColor(chColor);
				
				result.add(match);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FmDatabase.closeCursor(cursor);
		}		
		return result;
	}
	
	/**
	 * Returns the matches among ids that are linked to menu idMenu through match_menu, newest
	 * first, with championship name and colour plus team data. ids has the same comma-separated
	 * format as in getMatchsOfMyFm.
	 */
	public static ArrayList<Match> getHighlightMatchsForHome(Context c, long idMenu, String ids) {
		
		// 1- Initialisation des var
		FmDatabase.getInstance(c);
		ArrayList<Match> result = new ArrayList<Match>();
		Cursor cursor = null;
		
		try {
			
			// match_menu is a LEFT JOIN, but the WHERE test on mim.id_menu drops rows that have no
			// link, so only linked matches remain. DISTINCT collapses identical rows: a match
			// listed twice for the same menu comes back once.
			String sql = String.format(
					Locale.US,
					"SELECT DISTINCT ma.*, ch.`%s` as chnam, ch.`%s` as chcolor, te1.`%s` as team1name, te1.`%s` as team1img, te2.`%s` as team2name, te2.`%s` as team2img "
					+ "FROM `%s` as ma "
					+ "LEFT JOIN `%s` as ch ON ma.`%s`=ch.`%s` "
					+ "LEFT JOIN `%s` as te1 ON ma.`%s`=te1.`%s` "
					+ "LEFT JOIN `%s` as te2 ON ma.`%s`=te2.`%s` "
					+ "LEFT JOIN `%s` as mim ON ma.`%s`=mim.`%s` " /* jointure entre match_menu et match */
			     	+ "WHERE ma.`%s` IN ("+ids+") AND mim.`%s`=%d "
					+ "ORDER BY ma.`%s` DESC",
			// Champ a remonter
			"name",
			"color",
			"name",
			"image",
			"name",
			"image",
			// 1ere jointure
			TABLE_NAME,
			"championship",
			Match.COL_CHAMPIONSHIP_ID,
			"id",
			// 2eme jointure
			"team",
			Match.COL_TEAM1_ID,
			"id",
			// 3eme jointure
			"team",
			Match.COL_TEAM2_ID,
			"id",
			// table match_menu
			"match_menu",
			COL_ID,
			"id_match",
			// where
			COL_ID,
			"id_menu",
			idMenu,
			// order by
			Match.COL_DATE
			);

			// idMenu is formatted with %d, so menu 4 gives mim.`id_menu`=4.
			cursor = FmDatabase.rawQuery(sql);

			while(cursor.moveToNext()) {
				
				// 2- rapatriement des données
				Match match = fromCursor(cursor);
				
				// 3- rapatriement des données externes
				String chName = cursor.getString(cursor.getColumnIndex("chnam"));
				int chColor = cursor.getInt(cursor.getColumnIndex("chcolor"));
				String team1Name = cursor.getString(cursor.getColumnIndex("team1name"));
				String team1Img = cursor.getString(cursor.getColumnIndex("team1img"));
				String team2Name = cursor.getString(cursor.getColumnIndex("team2name"));
				String team2Img = cursor.getString(cursor.getColumnIndex("team2img"));
				
				// 4- Initialisation des objets
				match.setRubricName(chName);
				match.setTeam1Name(team1Name);
				match.setTeamImg1(team1Img);
				match.setTeamImg2(team2Img);
				match.setTeam2Name(team2Name);
				match.setRubricColor(chColor);
				
				result.add(match);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FmDatabase.closeCursor(cursor);
		}		
		return result;
	}
	
	/**
	 * Returns every match linked to menu idMenu, ordered by the country's sort value, then
	 * championship position, then date and finally id.
	 */
	public static ArrayList<Match> getHighlightMatchs(Context c, long idMenu) {
		
		// 1- Initialisation des var
		FmDatabase.getInstance(c);
		ArrayList<Match> result = new ArrayList<Match>();
		Cursor cursor = null;
		
		try {
			
			// country is joined through the championship's id_country column. The trailing ASC
			// applies only to the last key, but the other keys default to ascending too, so the
			// whole order is ascending, and id breaks ties between matches with equal dates.
			String sql = String.format(
					Locale.US,
					"SELECT DISTINCT ma.*, ch.`%s` as chnam, ch.`%s` as chcolor, te1.`%s` as team1name, te1.`%s` as team1img, te2.`%s` as team2name, te2.`%s` as team2img "
					+ "FROM `%s` as ma "
					+ "LEFT JOIN `%s` as ch ON ma.`%s`=ch.`%s` "
					+ "LEFT JOIN `%s` as te1 ON ma.`%s`=te1.`%s` "
					+ "LEFT JOIN `%s` as te2 ON ma.`%s`=te2.`%s` "
					+ "LEFT JOIN `%s` as mim ON ma.`%s`=mim.`%s` "/* jointure entre match_menu, match, country */
					+ "LEFT JOIN `%s` as c ON ch.`%s`=c.`%s` "
			     	+ "WHERE mim.`%s`=%d "
					+ "ORDER BY c.`%s`, ch.`%s`, ma.`%s`, ma.`%s` ASC",
			// Champ a remonter
			"name",
			"color",
			"name",
			"image",
			"name",
			"image",
			// 1ere jointure
			TABLE_NAME,
			"championship",
			Match.COL_CHAMPIONSHIP_ID,
			"id",
			// 2eme jointure
			"team",
			Match.COL_TEAM1_ID,
			"id",
			// 3eme jointure
			"team",
			Match.COL_TEAM2_ID,
			"id",
			// table match_menu
			"match_menu",
			COL_ID,
			"id_match",
			// table country
			"country",
			"id_country",
			"id",
			// where
			"id_menu",
			idMenu,
			// order by
			"sort",
			"position",
			Match.COL_DATE,
			Match.COL_ID
			);

			// A match whose championship has no country row still appears, since country is a LEFT
			// JOIN; its c.sort value is then null.
			cursor = FmDatabase.rawQuery(sql);

			while(cursor.moveToNext()) {
				
				// 2- rapatriement des données
				Match match = fromCursor(cursor);
				
				// 3- rapatriement des données externes
				String chName = cursor.getString(cursor.getColumnIndex("chnam"));
				int chColor = cursor.getInt(cursor.getColumnIndex("chcolor"));
				String team1Name = cursor.getString(cursor.getColumnIndex("team1name"));
				String team1Img = cursor.getString(cursor.getColumnIndex("team1img"));
				String team2Name = cursor.getString(cursor.getColumnIndex("team2name"));
				String team2Img = cursor.getString(cursor.getColumnIndex("team2img"));
				
				// 4- Initialisation des objets
				match.setRubricName(chName);
				match.setTeam1Name(team1Name);
				match.setTeamImg1(team1Img);
				match.setTeamImg2(team2Img);
				match.setTeam2Name(team2Name);
				match.setRubricColor(chColor);
				match.setRubricName(chName);
				
				result.add(match);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FmDatabase.closeCursor(cursor);
		}		
		return result;
	}
	
	/**
	 * Returns the matches of one championship and round, earliest date first, with championship
	 * colour and team data. No championship name is selected, so the rubric name is left unset.
	 */
	public static ArrayList<Match> getByChampionshipAndRound(Context c, long championshipId, long roundId) {
		
		// 1- Initialisation des var
		FmDatabase.getInstance(c);
		ArrayList<Match> result = new ArrayList<Match>();
		Cursor cursor = null;
		
		try {
			
			// championshipId and roundId are formatted with %d: 3 and 12 give (`championship_id`=3
			// AND `round_id`=12). Country is not joined here.
			String sql = String.format(
					Locale.US,
					"SELECT ma.*, ch.`%s` as chcolor, te1.`%s` as team1name, te1.`%s` as team1img, te2.`%s` as team2name, te2.`%s` as team2img "
					+ "FROM `%s` as ma "
					+ "LEFT JOIN `%s` as ch ON ma.`%s`=ch.`%s` "
					+ "LEFT JOIN `%s` as te1 ON ma.`%s`=te1.`%s` "
					+ "LEFT JOIN `%s` as te2 ON ma.`%s`=te2.`%s` "
			     	+ "WHERE (`%s`=%d AND `%s`=%d) "
					+ "ORDER BY ma.`%s` ASC",
			// Champ a remonter
			"color",
			"name",
			"image",
			"name",
			"image",
			// 1ere jointure
			TABLE_NAME,
			"championship",
			Match.COL_CHAMPIONSHIP_ID,
			"id",
			// 2eme jointure
			"team",
			Match.COL_TEAM1_ID,
			"id",
			// 3eme jointure
			"team",
			Match.COL_TEAM2_ID,
			"id",
			// where
			Match.COL_CHAMPIONSHIP_ID,
			championshipId,
			Match.COL_ROUND_ID,
			roundId,
			// order by
			Match.COL_DATE
			);

			cursor = FmDatabase.rawQuery(sql);

			while(cursor.moveToNext()) {
				
				// 2- rapatriement des données
				Match match = fromCursor(cursor);
				
				// 3- rapatriement des données externes
				int chColor = cursor.getInt(cursor.getColumnIndex("chcolor"));
				String team1Name = cursor.getString(cursor.getColumnIndex("team1name"));
				String team1Img = cursor.getString(cursor.getColumnIndex("team1img"));
				String team2Name = cursor.getString(cursor.getColumnIndex("team2name"));
				String team2Img = cursor.getString(cursor.getColumnIndex("team2img"));
				
				// 4- Initialisation des objets
				match.setTeam1Name(team1Name);
				match.setTeamImg1(team1Img);
				match.setTeamImg2(team2Img);
				match.setTeam2Name(team2Name);
				match.setRubricColor(chColor);
				
				result.add(match);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FmDatabase.closeCursor(cursor);
		}		
		return result;
	}
	
	/**
	 * Returns the matches in one state, optionally limited to yesterday, today or tomorrow,
	 * ordered by championship position then date, with championship, team and country data. date
	 * must not be null, because equalsIgnoreCase is called on it before the try block.
	 */
	public static ArrayList<Match> getSortedMatch(Context c, int state, String date) {
		
		// 1- Initialisation des var
		FmDatabase.getInstance(c);
		Cursor cursor = null;
		ArrayList<Match> result = new ArrayList<Match>();
		
		// Holds the optional day condition. It stays empty when date matches none of the three
		// labels, and the query then covers all dates.
		String query = "";
		
		// date is compared case-insensitively with the app's localized today, tomorrow and
		// yesterday strings, so callers pass one of those labels, not a formatted date. The
		// AppUtils argument is 1 for today, 2 for tomorrow and 0 for yesterday, and both bounds
		// are inclusive. The fragment starts with AND because it is appended after the state
		// condition.
		if (date.equalsIgnoreCase(c.getResources().getString(R.string.today))){
			query += String.format(Locale.US, "AND ma.`%s`>=%d AND ma.`%s`<=%d ", Match.COL_DATE, AppUtils.getDayStartMillis(1), Match.COL_DATE, AppUtils.getDayEndMillis(1));
		} else if (date.equalsIgnoreCase(c.getResources().getString(R.string.tomorrow))){
			query += String.format(Locale.US, "AND ma.`%s`>=%d AND ma.`%s`<=%d ", Match.COL_DATE, AppUtils.getDayStartMillis(2), Match.COL_DATE, AppUtils.getDayEndMillis(2));
		} else if (date.equalsIgnoreCase(c.getResources().getString(R.string.yesterday))){
			query += String.format(Locale.US, "AND ma.`%s`>=%d AND ma.`%s`<=%d ", Match.COL_DATE, AppUtils.getDayStartMillis(0), Match.COL_DATE, AppUtils.getDayEndMillis(0));
		}
		
		try {
			
			// The day fragment is concatenated between the WHERE condition and ORDER BY, which is
			// why it ends with a space. countryName is null for a match whose championship has no
			// country row.
			String sql = String.format(
					Locale.US,
					"SELECT ma.*, ch.`%s` as chcolor, ch.`%s` as chnam, te1.`%s` as team1name, te1.`%s` as team1img, te2.`%s` as team2name, te2.`%s` as team2img, c.`%s` as countryName "
					+ "FROM `%s` as ma "
					+ "LEFT JOIN `%s` as ch ON ma.`%s`=ch.`%s` "
					+ "LEFT JOIN `%s` as te1 ON ma.`%s`=te1.`%s` "
					+ "LEFT JOIN `%s` as te2 ON ma.`%s`=te2.`%s` "
					+ "LEFT JOIN `%s` as c ON ch.`%s`=c.`%s` "
			     	+ "WHERE `%s`=%d "
			     	+ query
					+ "ORDER BY ch.`%s`, ma.`%s` ASC",
			// Champ a remonter
			"color",
			"name",
			"name",
			"image",
			"name",
			"image",
			"name",
			// 1ere jointure
			TABLE_NAME,
			"championship",
			Match.COL_CHAMPIONSHIP_ID,
			"id",
			// 2eme jointure
			"team",
			Match.COL_TEAM1_ID,
			"id",
			// 3eme jointure
			"team",
			Match.COL_TEAM2_ID,
			"id",
			// 4eme jointure
			"country",
			"id_country",
			"id",
			// where
			Match.COL_STATE,
			state,
			// order by
			"position",
			Match.COL_DATE
			);

			// state is formatted with %d, so state 2 gives `state`=2 ahead of any day condition.
			cursor = FmDatabase.rawQuery(sql);

			while(cursor.moveToNext()) {
				
				// 2- rapatriement des données
				Match match = fromCursor(cursor);
				
				// 3- rapatriement des données externes
				String chName = cursor.getString(cursor.getColumnIndex("chnam"));
				int chColor = cursor.getInt(cursor.getColumnIndex("chcolor"));
				String team1Name = cursor.getString(cursor.getColumnIndex("team1name"));
				String team1Img = cursor.getString(cursor.getColumnIndex("team1img"));
				String team2Name = cursor.getString(cursor.getColumnIndex("team2name"));
				String team2Img = cursor.getString(cursor.getColumnIndex("team2img"));
				// countryName is read only by the queries that join country; setCountryName stores
				// it on the item.
				String countryName = cursor.getString(cursor.getColumnIndex("countryName"));
				
				// 4- Initialisation des objets
				match.setTeam1Name(team1Name);
				match.setTeamImg1(team1Img);
				match.setTeamImg2(team2Img);
				match.setTeam2Name(team2Name);
				match.setRubricColor(chColor);
				match.setRubricName(chName);
				match.setCountryName(countryName);
				
				result.add(match);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FmDatabase.closeCursor(cursor);
		}		
		return result;
	}
	
	/**
	 * Behaves like the other getSortedMatch, with an extra filter on the joined championship's id.
	 * Because that filter tests ch.id, a match whose championship row is missing is excluded here,
	 * even though the LEFT JOIN would otherwise keep it.
	 */
	public static ArrayList<Match> getSortedMatch(Context c, int state, long idChampionship, String date) {
		
		// 1- Initialisation des var
		FmDatabase.getInstance(c);
		Cursor cursor = null;
		ArrayList<Match> result = new ArrayList<Match>();
        // The day condition again starts with AND, since it follows the state and championship
        // tests.
        String query = "";
		
		if (date.equalsIgnoreCase(c.getResources().getString(R.string.today))){
			query += String.format(Locale.US, "AND ma.`%s`>=%d AND ma.`%s`<=%d ", Match.COL_DATE, AppUtils.getDayStartMillis(1), Match.COL_DATE, AppUtils.getDayEndMillis(1));
		} else if (date.equalsIgnoreCase(c.getResources().getString(R.string.tomorrow))){
			query += String.format(Locale.US, "AND ma.`%s`>=%d AND ma.`%s`<=%d ", Match.COL_DATE, AppUtils.getDayStartMillis(2), Match.COL_DATE, AppUtils.getDayEndMillis(2));
		} else if (date.equalsIgnoreCase(c.getResources().getString(R.string.yesterday))){
			query += String.format(Locale.US, "AND ma.`%s`>=%d AND ma.`%s`<=%d ", Match.COL_DATE, AppUtils.getDayStartMillis(0), Match.COL_DATE, AppUtils.getDayEndMillis(0));
		}
		
		try {
		
			String sql = String.format(
					Locale.US,
					"SELECT ma.*, ch.`%s` as chcolor, ch.`%s` as chnam, te1.`%s` as team1name, te1.`%s` as team1img, te2.`%s` as team2name, te2.`%s` as team2img, c.`%s` as countryName "
					+ "FROM `%s` as ma "
					+ "LEFT JOIN `%s` as ch ON ma.`%s`=ch.`%s` "
					+ "LEFT JOIN `%s` as te1 ON ma.`%s`=te1.`%s` "
					+ "LEFT JOIN `%s` as te2 ON ma.`%s`=te2.`%s` "
					+ "LEFT JOIN `%s` as c ON ch.`%s`=c.`%s` "
			     	+ "WHERE `%s`=%d AND ch.`%s`=%d "
			     	+ query
					+ "ORDER BY ch.`%s`, ma.`%s` ASC",
			// Champ a remonter
			"color",
			"name",
			"name",
			"image",
			"name",
			"image",
			"name",
			// 1ere jointure
			TABLE_NAME,
			"championship",
			Match.COL_CHAMPIONSHIP_ID,
			"id",
			// 2eme jointure
			"team",
			Match.COL_TEAM1_ID,
			"id",
			// 3eme jointure
			"team",
			Match.COL_TEAM2_ID,
			"id",
			// 4eme jointure
			"country",
			"id_country",
			"id",
			// where
			Match.COL_STATE,
			state,
			"id",
			idChampionship,
			// order by
			"position",
			Match.COL_DATE
			);

			cursor = FmDatabase.rawQuery(sql);

			while(cursor.moveToNext()) {
				
				// 2- rapatriement des données
				Match match = fromCursor(cursor);
				
				// 3- rapatriement des données externes
				String chName = cursor.getString(cursor.getColumnIndex("chnam"));
				int chColor = cursor.getInt(cursor.getColumnIndex("chcolor"));
				String team1Name = cursor.getString(cursor.getColumnIndex("team1name"));
				String team1Img = cursor.getString(cursor.getColumnIndex("team1img"));
				String team2Name = cursor.getString(cursor.getColumnIndex("team2name"));
				String team2Img = cursor.getString(cursor.getColumnIndex("team2img"));
				String countryName = cursor.getString(cursor.getColumnIndex("countryName"));
				
				// 4- Initialisation des objets
				match.setTeam1Name(team1Name);
				match.setTeamImg1(team1Img);
				match.setTeamImg2(team2Img);
				match.setTeam2Name(team2Name);
				match.setRubricColor(chColor);
				match.setRubricName(chName);
				match.setCountryName(countryName);
				
				result.add(match);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FmDatabase.closeCursor(cursor);
		}		
		return result;
	}
	
	
	/**
	 * Returns all matches, optionally limited to one day, ordered by country sort, championship
	 * position, then date, with championship, team and country data.
	 */
	public static ArrayList<Match> getAll(Context c, String date) {
		// 1- Initialisation des var
		FmDatabase.getInstance(c);
		ArrayList<Match> result = new ArrayList<Match>();
		Cursor cursor = null;
		// Here the day fragment starts with WHERE because it is the only condition. When date
		// matches none of the labels, no WHERE clause is emitted and every row is returned.
		String query = "";
		
		if (date.equalsIgnoreCase(c.getResources().getString(R.string.today))){
			query += String.format(Locale.US, "WHERE ma.`%s`>=%d AND ma.`%s`<=%d ", Match.COL_DATE, AppUtils.getDayStartMillis(1), Match.COL_DATE, AppUtils.getDayEndMillis(1));
		} else if (date.equalsIgnoreCase(c.getResources().getString(R.string.tomorrow))){
			query += String.format(Locale.US, "WHERE ma.`%s`>=%d AND ma.`%s`<=%d ", Match.COL_DATE, AppUtils.getDayStartMillis(2), Match.COL_DATE, AppUtils.getDayEndMillis(2));
		} else if (date.equalsIgnoreCase(c.getResources().getString(R.string.yesterday))){
			query += String.format(Locale.US, "WHERE ma.`%s`>=%d AND ma.`%s`<=%d ", Match.COL_DATE, AppUtils.getDayStartMillis(0), Match.COL_DATE, AppUtils.getDayEndMillis(0));
		}	
		
		try {
			// This format has 21 placeholders, with no WHERE arguments among them; the day
			// condition, if any, is already in the text through query.
			String sql = String.format(
					Locale.US,
					"SELECT ma.*, ch.`%s` as chcolor, ch.`%s` as chnam, te1.`%s` as team1name, te1.`%s` as team1img, te2.`%s` as team2name, te2.`%s` as team2img, c.`%s` as countryName "
					+ "FROM `%s` as ma "
					+ "LEFT JOIN `%s` as ch ON ma.`%s`=ch.`%s` "
					+ "LEFT JOIN `%s` as te1 ON ma.`%s`=te1.`%s` "
					+ "LEFT JOIN `%s` as te2 ON ma.`%s`=te2.`%s` "
					+ "LEFT JOIN `%s` as c ON ch.`%s`=c.`%s` "
			     	+ query
					+ "ORDER BY c.`%s`, ch.`%s`, ma.`%s` ASC",
			// Champ a remonter
			"color",
			"name",
			"name",
			"image",
			"name",
			"image",
			"name",
			// 1ere jointure
			TABLE_NAME,
			"championship",
			Match.COL_CHAMPIONSHIP_ID,
			"id",
			// 2eme jointure
			"team",
			Match.COL_TEAM1_ID,
			"id",
			// 3eme jointure
			"team",
			Match.COL_TEAM2_ID,
			"id",
			// 4eme jointure
			"country",
			"id_country",
			"id",
			// order by
			"sort",
			"position",
			Match.COL_DATE
			);
	
			cursor = FmDatabase.rawQuery(sql);
	
			while(cursor.moveToNext()) {
				
				// 2- rapatriement des données
				Match match = fromCursor(cursor);
				
				// 3- rapatriement des données externes
				String chName = cursor.getString(cursor.getColumnIndex("chnam"));
				int chColor = cursor.getInt(cursor.getColumnIndex("chcolor"));
				String team1Name = cursor.getString(cursor.getColumnIndex("team1name"));
				String team1Img = cursor.getString(cursor.getColumnIndex("team1img"));
				String team2Name = cursor.getString(cursor.getColumnIndex("team2name"));
				String team2Img = cursor.getString(cursor.getColumnIndex("team2img"));
				String countryName = cursor.getString(cursor.getColumnIndex("countryName"));
				
				// 4- Initialisation des objets
				match.setTeam1Name(team1Name);
				match.setTeamImg1(team1Img);
				match.setTeamImg2(team2Img);
				match.setTeam2Name(team2Name);
				match.setRubricColor(chColor);
				match.setRubricName(chName);
				match.setCountryName(countryName);
				
				result.add(match);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FmDatabase.closeCursor(cursor);
		}		
		return result;
	}
	
	/**
	 * Returns the matches of one championship, optionally limited to one day, ordered by
	 * championship position and date. The filter is on ma.championship_id, so matches without a
	 * championship row are still returned.
	 */
	public static ArrayList<Match> getAll(Context c, long idChampionship, String date) {
		
		// 1- Initialisation des var
		FmDatabase.getInstance(c);
		ArrayList<Match> result = new ArrayList<Match>();
		Cursor cursor = null;
		// The fragment starts with AND because it follows the championship condition.
		String query = "";
		
		if (date.equalsIgnoreCase(c.getResources().getString(R.string.today))){
			query += String.format(Locale.US, "AND ma.`%s`>=%d AND ma.`%s`<=%d ", Match.COL_DATE, AppUtils.getDayStartMillis(1), Match.COL_DATE, AppUtils.getDayEndMillis(1));
		} else if (date.equalsIgnoreCase(c.getResources().getString(R.string.tomorrow))){
			query += String.format(Locale.US, "AND ma.`%s`>=%d AND ma.`%s`<=%d ", Match.COL_DATE, AppUtils.getDayStartMillis(2), Match.COL_DATE, AppUtils.getDayEndMillis(2));
		} else if (date.equalsIgnoreCase(c.getResources().getString(R.string.yesterday))){
			query += String.format(Locale.US, "AND ma.`%s`>=%d AND ma.`%s`<=%d ", Match.COL_DATE, AppUtils.getDayStartMillis(0), Match.COL_DATE, AppUtils.getDayEndMillis(0));
		}
		
		try {
			String sql = String.format(
					Locale.US,
					"SELECT ma.*, ch.`%s` as chcolor, ch.`%s` as chnam, te1.`%s` as team1name, te1.`%s` as team1img, te2.`%s` as team2name, te2.`%s` as team2img, c.`%s` as countryName "
					+ "FROM `%s` as ma "
					+ "LEFT JOIN `%s` as ch ON ma.`%s`=ch.`%s` "
					+ "LEFT JOIN `%s` as te1 ON ma.`%s`=te1.`%s` "
					+ "LEFT JOIN `%s` as te2 ON ma.`%s`=te2.`%s` "
					+ "LEFT JOIN `%s` as c ON ch.`%s`=c.`%s` "
					+ "WHERE ma.`%s`=%d "
			     	+ query
					+ "ORDER BY ch.`%s`, ma.`%s` ASC",
			// Champ a remonter
			"color",
			"name",
			"name",
			"image",
			"name",
			"image",
			"name",
			// 1ere jointure
			TABLE_NAME,
			"championship",
			Match.COL_CHAMPIONSHIP_ID,
			"id",
			// 2eme jointure
			"team",
			Match.COL_TEAM1_ID,
			"id",
			// 3eme jointure
			"team",
			Match.COL_TEAM2_ID,
			"id",
			// 4eme jointure
			"country",
			"id_country",
			"id",
			// where
			Match.COL_CHAMPIONSHIP_ID,
			idChampionship,
			// order by
			"position",
			Match.COL_DATE
			);

			// idChampionship is formatted with %d, so championship 9 gives ma.`championship_id`=9.
			cursor = FmDatabase.rawQuery(sql);

			while(cursor.moveToNext()) {
				
				// 2- rapatriement des données
				Match match = fromCursor(cursor);
				
				// 3- rapatriement des données externes
				String chName = cursor.getString(cursor.getColumnIndex("chnam"));
				int chColor = cursor.getInt(cursor.getColumnIndex("chcolor"));
				String team1Name = cursor.getString(cursor.getColumnIndex("team1name"));
				String team1Img = cursor.getString(cursor.getColumnIndex("team1img"));
				String team2Name = cursor.getString(cursor.getColumnIndex("team2name"));
				String team2Img = cursor.getString(cursor.getColumnIndex("team2img"));
				String countryName = cursor.getString(cursor.getColumnIndex("countryName"));
				
				// 4- Initialisation des objets
				match.setTeam1Name(team1Name);
				match.setTeamImg1(team1Img);
				match.setTeamImg2(team2Img);
				match.setTeam2Name(team2Name);
				match.setRubricColor(chColor);
				match.setRubricName(chName);
				match.setCountryName(countryName);
				
				result.add(match);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FmDatabase.closeCursor(cursor);
		}		
		return result;
	}
	
	/**
	 * Counts the rows whose state equals 1 with a count(*) projection; returns 0 when the query
	 * fails or returns no row.
	 */
	public static int getLiveMatchCount(Context c) {
		
		// 1- Initialisation des var
		Cursor cursor = null;
		int result = 0;
		FmDatabase.getInstance(c);
		
		try {
			// Builds the where text directly, giving `state`=1; no selection arguments are passed
			// alongside it.
			String where = String.format(
					Locale.US,
					"`%s`=%d",
					Match.COL_STATE,
					1
					);
					
			String columns[] = { "count(*)" };
			cursor = FmDatabase.query(TABLE_NAME, columns, where, null, null);
			if(cursor.moveToNext()) {
				// count(*) is the only projected column, so index 0 reads it.
				result = cursor.getInt(0);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FmDatabase.closeCursor(cursor);
		}		
		return result;
	}

}
