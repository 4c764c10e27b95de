/*
 * Represents one team's line in a championship standings table stored in live_ranking, where
 * group_label splits a championship into groups. fromCursor maps the stored columns. findByGroup
 * also joins the team table to fill teamName and teamImage, which toContentValues never writes.
 * find reads one row by id, and findGroupLabels lists the groups of a championship. Each read
 * calls FmDatabase.getInstance(c) first and closes its cursor in finally, and no method in this
 * class writes to the database itself.
 */
package net.valsavik.mobile.objects.ranking;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Locale;

import net.valsavik.mobile.commons.FmDatabase;

public final class LiveRanking
{

    /**
     * Not set by the constructor, so these two stay null unless findByGroup fills them from the
     * joined team row.
     */
    public String teamName;
    public String teamImage;
    public long id;
    public long championshipId;
    public long teamId;
    public String groupLabel;
    public int rank;
    public int points;
    public int played;
    public int wins;
    public int defeats;
    public int draws;
    /**
     * Stored in the diff_goals column and read back with getFloat.
     */
    public float goalDifference;

    public LiveRanking(long id, long championshipId, long teamId, String groupLabel, int rank, int points, int played, int wins, int defeats, int draws,
            float goalDifference)
    {
        super();
        this.id = id;
        this.championshipId = championshipId;
        this.teamId = teamId;
        this.groupLabel = groupLabel;
        this.rank = rank;
        this.points = points;
        this.played = played;
        this.wins = wins;
        this.defeats = defeats;
        this.draws = draws;
        this.goalDifference = goalDifference;
    }

    /**
     * Maps fields to the stored column names: draws go to nb_nul, and the played, win and defeat
     * counts go to nb_-prefixed columns. teamName and teamImage are left out because they belong
     * to the team table.
     */
    public final ContentValues toContentValues()
    {
        ContentValues cv = new ContentValues();

        cv.put("`id`", this.id);
        cv.put("`championship_id`", this.championshipId);
        cv.put("`team_id`", this.teamId);
        cv.put("`group_label`", this.groupLabel);
        cv.put("`rank`", this.rank);
        cv.put("`points`", this.points);
        cv.put("`nb_played`", this.played);
        cv.put("`nb_win`", this.wins);
        cv.put("`nb_defeat`", this.defeats);
        cv.put("`nb_nul`", this.draws);
        cv.put("`diff_goals`", this.goalDifference);

        return cv;
    }

    /**
     * Needs every live_ranking column on the current row. Extra joined columns such as teamName
     * are ignored here and read by the caller.
     */
    private static LiveRanking fromCursor(final Cursor cursor)
    {
        long id = cursor.getLong(cursor.getColumnIndex("id"));
        long chId = cursor.getLong(cursor.getColumnIndex("championship_id"));
        long teamId = cursor.getInt(cursor.getColumnIndex("team_id"));
        String groupname = cursor.getString(cursor.getColumnIndex("group_label"));
        int rank = cursor.getInt(cursor.getColumnIndex("rank"));
        int pts = cursor.getInt(cursor.getColumnIndex("points"));
        int played = cursor.getInt(cursor.getColumnIndex("nb_played"));
        int win = cursor.getInt(cursor.getColumnIndex("nb_win"));
        int defeat = cursor.getInt(cursor.getColumnIndex("nb_defeat"));
        int draw = cursor.getInt(cursor.getColumnIndex("nb_nul"));
        float diff = cursor.getFloat(cursor.getColumnIndex("diff_goals"));

        return new LiveRanking(id, chId, teamId, groupname, rank, pts, played, win, defeat, draw, diff);
    }

    /**
     * Returns null when no row has this id or when the query throws.
     */
    public static LiveRanking find(final Context c, final long liveRankingId)
    {
        LiveRanking result = null;
        Cursor cursor = null;
        FmDatabase.getInstance(c);

        try
        {
            String query = String.format(Locale.US, "SELECT * FROM `%s` WHERE `%s`=%d", "live_ranking", "id", liveRankingId);
            cursor = FmDatabase.rawQuery(query);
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
        return result;
    }

    public static ArrayList<LiveRanking> findByGroup(final Context c, final long idChampionship, final String groupName)
    {
        Cursor cursor = null;
        FmDatabase.getInstance(c);
        ArrayList<LiveRanking> result = new ArrayList<LiveRanking>();

        try
        {
            // Escape single quotes for the SQL string literal
            String safeGroupName = groupName == null ? null : groupName.replace("'", "''");
            // The LEFT JOIN keeps ranking rows whose team_id has no team row; for those, teamName
            // and teamImage come back null. Rows are ordered by rank ascending. For championship 7
            // and group A's, the filter reads `championship_id`=7 AND `group_label`='A''s'.
            String querySelect = String.format(Locale.US,
                    "SELECT ra.* , t.`%s` as teamName, t.`%s` as teamImg FROM `%s` AS ra LEFT JOIN `%s` as t ON ra.`%s`=t.`%s` WHERE `%s`=%d AND `%s`='%s' ORDER BY `%s` ASC",
                    "name", "image", "live_ranking", "team", "team_id", "id", "championship_id", idChampionship, "group_label", safeGroupName, "rank");

            cursor = FmDatabase.rawQuery(querySelect);
            while (cursor.moveToNext())
            {
                LiveRanking r = fromCursor(cursor);
                // The aliases teamImg and teamName come from the select list above, not from
                // live_ranking.
                String img = cursor.getString(cursor.getColumnIndex("teamImg"));
                String name = cursor.getString(cursor.getColumnIndex("teamName"));
                r.teamName = name;
                r.teamImage = img;
                result.add(r);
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

    /**
     * Lists each label once, sorted ascending. Returns an empty list when the championship has no
     * ranking rows.
     */
    public static ArrayList<String> findGroupLabels(final Context c, final long idChampionship)
    {
        Cursor cursor = null;
        FmDatabase.getInstance(c);
        ArrayList<String> result = new ArrayList<String>();

        try
        {
            String querySelect = String.format(Locale.US, "SELECT DISTINCT `%s` FROM `%s` WHERE `%s`=%d ORDER BY `%s` ASC", "group_label", "live_ranking",
                    "championship_id", idChampionship, "group_label");
            cursor = FmDatabase.rawQuery(querySelect);
            while (cursor.moveToNext())
            {
                result.add(cursor.getString(cursor.getColumnIndex("group_label")));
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
