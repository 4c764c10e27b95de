/*
 * Holds a player's statistics for one championship, stored in stats_championship with short column
 * names and keyed by hsh within a year_id. toContentValues and fromCursor mirror each other column
 * for column. color is not persisted: it is filled only by findAll from a joined championship row.
 * find fetches one row by hash, and findAll lists a year's rows. Both call
 * FmDatabase.getInstance(c) first and close the cursor in finally.
 */
package net.valsavik.mobile.objects.ranking;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Locale;

import net.valsavik.mobile.commons.FmDatabase;

public final class StatsChampionship
{

    /**
     * Key that find filters on through the hsh column.
     */
    public String hash;
    public String yearId;
    public long championshipId;
    public String championshipName;
    public int goals;
    /**
     * Not a constructor argument and not written by toContentValues; it stays 0 unless findAll
     * copies it from the championship table.
     */
    public int color;
    public int penalties;
    public int appearances;
    public int subsIn;
    public int subsOut;
    public int yellowCards;
    public int redCards;
    public int minutes;
    public int number;

    public StatsChampionship(String hash, String yearId, long championshipId, String championshipName, int goals, int penalties, int appearances, int subsIn,
            int subsOut, int yellowCards, int redCards, int minutes, int number)
    {
        super();
        this.hash = hash;
        this.yearId = yearId;
        this.championshipId = championshipId;
        this.championshipName = championshipName;
        this.goals = goals;
        this.penalties = penalties;
        this.appearances = appearances;
        this.subsIn = subsIn;
        this.subsOut = subsOut;
        this.yellowCards = yellowCards;
        this.redCards = redCards;
        this.minutes = minutes;
        this.number = number;
    }

    /**
     * The backticks matter because keys such as in are SQL keywords. The stored names are short
     * forms: pen for penalties, nma for appearances, cy and cr for cards, min for minutes and num
     * for number.
     */
    public final ContentValues toContentValues()
    {
        ContentValues cv = new ContentValues();
        cv.put("`hsh`", hash);
        cv.put("`year_id`", yearId);
        cv.put("`championship_id`", championshipId);
        cv.put("`championship_name`", championshipName);
        cv.put("`nb_goals`", goals);
        cv.put("`pen`", penalties);
        cv.put("`nma`", appearances);
        cv.put("`in`", subsIn);
        cv.put("`out`", subsOut);
        cv.put("`cy`", yellowCards);
        cv.put("`cr`", redCards);
        cv.put("`min`", minutes);
        cv.put("`num`", number);
        return cv;
    }

    /**
     * Reads columns by their unquoted names, so the cursor must expose exactly the names
     * toContentValues writes, without backticks.
     */
    private static StatsChampionship fromCursor(final Cursor cursor)
    {
        String ahash = cursor.getString(cursor.getColumnIndex("hsh"));
        String ayearId = cursor.getString(cursor.getColumnIndex("year_id"));
        long achampionshipId = cursor.getLong(cursor.getColumnIndex("championship_id"));
        String achampionshipName = cursor.getString(cursor.getColumnIndex("championship_name"));
        int agoals = cursor.getInt(cursor.getColumnIndex("nb_goals"));
        int apenalties = cursor.getInt(cursor.getColumnIndex("pen"));
        int aappearances = cursor.getInt(cursor.getColumnIndex("nma"));
        int asubsIn = cursor.getInt(cursor.getColumnIndex("in"));
        int asubsOut = cursor.getInt(cursor.getColumnIndex("out"));
        int ayellowCards = cursor.getInt(cursor.getColumnIndex("cy"));
        int aredCards = cursor.getInt(cursor.getColumnIndex("cr"));
        int aminutes = cursor.getInt(cursor.getColumnIndex("min"));
        int anumber = cursor.getInt(cursor.getColumnIndex("num"));

        return new StatsChampionship(ahash, ayearId, achampionshipId, achampionshipName, agoals, apenalties, aappearances, asubsIn, asubsOut, ayellowCards,
                aredCards, aminutes, anumber);
    }

    public static StatsChampionship find(final Context c, final String hash)
    {
        StatsChampionship result = null;
        Cursor cursor = null;
        FmDatabase.getInstance(c);

        try
        {
            // Escape single quotes for the SQL string literal
            String safeHash = hash == null ? null : hash.replace("'", "''");
            // A hash of ab'c becomes `hsh`='ab''c'. Only the first matching row is mapped.
            String query = String.format(Locale.US, "`%s`='%s'", "hsh", safeHash);
            cursor = FmDatabase.query("stats_championship", null, query, null, null);
            if (cursor.moveToNext())
            {
                result = fromCursor(cursor);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            FmDatabase.closeCursor(cursor);
        }
        // Null when no row matches or the query throws.
        return result;
    }

    public static ArrayList<StatsChampionship> findAll(final Context c, final String yearId)
    {
        Cursor cursor = null;
        FmDatabase.getInstance(c);
        ArrayList<StatsChampionship> result = new ArrayList<StatsChampionship>();

        try
        {
            // Escape single quotes for the SQL string literal
            String safeYearId = yearId == null ? null : yearId.replace("'", "''");
            // The LEFT JOIN keeps statistics rows that have no matching championship. Rows are
            // ordered by position ascending, and the extra c.color column is the only thing taken
            // from the join.
            String query = String.format(Locale.US,
                    "SELECT DISTINCT t.*, c.`%s` FROM `%s` as t LEFT JOIN `%s` as c ON t.`%s`=c.`%s` WHERE t.`%s` = '%s' ORDER BY `%s` ASC", "color",
                    "stats_championship", "championship", "championship_id", "id", "year_id", safeYearId, "position");
            cursor = FmDatabase.rawQuery(query);
            while (cursor.moveToNext())
            {
                StatsChampionship c2 = fromCursor(cursor);
                // Set after fromCursor because the constructor has no color parameter.
                c2.color = cursor.getInt(cursor.getColumnIndex("color"));
                result.add(c2);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            FmDatabase.closeCursor(cursor);
        }
        return result;
    }
}
