/*
 * Links articles to teams or players through the article_team table, where type_id says which
 * table the link's id points into. findByArticleId returns the raw link rows. findTeams and
 * findPlayers join the links against the team or player table and hand row mapping to
 * Team.fromCursor or Player.fromCursor. countLaterArticles counts links to articles newer than a
 * date, and insert writes a single link row. Every read calls FmDatabase.getInstance(c) before the
 * static rawQuery and closes its cursor in finally.
 */
package net.valsavik.mobile.objects.article;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Locale;

import net.valsavik.mobile.commons.FmDatabase;
import net.valsavik.mobile.objects.Player;
import net.valsavik.mobile.objects.Team;

public final class ArticleTeam
{

    /**
     * Id of the linked team or player; the join queries match at.id against te.id, so this is the
     * target's id.
     */
    private long id;
    private long articleId;
    /**
     * Holds the text that findTeams and findPlayers filter on, 'team' or 'player'.
     */
    private String typeId;

    public ArticleTeam(long id, long articleId, String typeId)
    {
        super();
        this.id = id;
        this.articleId = articleId;
        this.typeId = typeId;
    }

    /**
     * DISTINCT * drops only rows that are identical in every column. Returns an empty list when
     * the article has no links, or the rows read so far if an exception occurs.
     */
    public static ArrayList<ArticleTeam> findByArticleId(final Context c, final long articleId)
    {
        Cursor cursor = null;
        FmDatabase.getInstance(c);
        ArrayList<ArticleTeam> result = new ArrayList<ArticleTeam>();

        try
        {
            String sql = String.format(Locale.US, "SELECT DISTINCT * FROM `%s` WHERE `%s`=%d", "article_team", "article_id", articleId);
            cursor = FmDatabase.rawQuery(sql);
            while (cursor.moveToNext())
            {
                long idArticle = cursor.getLong(cursor.getColumnIndex("id"));
                long articleIdA = cursor.getLong(cursor.getColumnIndex("article_id"));
                String typeId = cursor.getString(cursor.getColumnIndex("type_id"));
                result.add(new ArticleTeam(idArticle, articleIdA, typeId));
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

    public static ArrayList<Team> findTeams(final Context c, final long articleId)
    {
        Cursor cursor = null;
        FmDatabase.getInstance(c);

        ArrayList<Team> result = new ArrayList<Team>();

        try
        {

            // For article 42 this produces: at.`article_id`=42 AND at.`id`=te.`id` AND
            // at.`type_id`='team'. Selecting only te.* means Team.fromCursor sees just the team
            // table's columns. A link typed 'player' is excluded even when its id matches a team
            // id.
            String sql = String.format(Locale.US, "SELECT DISTINCT te.* FROM `%s` AS at, `%s` AS te WHERE at.`%s`=%d AND at.`%s`=te.`%s` AND at.`%s`='%s'",
                    "article_team", "team", "article_id", articleId, "id", "id", "type_id", "team");
            cursor = FmDatabase.rawQuery(sql);
            while (cursor.moveToNext())
            {
                result.add(Team.fromCursor(cursor));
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

    public static ArrayList<Player> findPlayers(final Context c, final long articleId)
    {
        Cursor cursor = null;
        FmDatabase.getInstance(c);
        ArrayList<Player> result = new ArrayList<Player>();

        try
        {
            // This is the same join as findTeams but against the player table with type_id
            // 'player', so Player.fromCursor receives only player columns.
            String sql = String.format(Locale.US, "SELECT DISTINCT te.* FROM `%s` AS at, `%s` AS te WHERE at.`%s`=%d AND at.`%s`=te.`%s` AND at.`%s`='%s'",
                    "article_team", "player", "article_id", articleId, "id", "id", "type_id", "player");
            cursor = FmDatabase.rawQuery(sql);
            while (cursor.moveToNext())
            {
                result.add(Player.fromCursor(cursor));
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

    // Counts linked articles (joined with the MyFM config) dated after the given date
    public static int countLaterArticles(final Context c, final long date)
    {
        Cursor cursor = null;
        FmDatabase.getInstance(c);
        int result = 0;

        try
        {
            // A link is counted only when its id also appears as an id in myfm_config and its
            // article's date is strictly greater than the argument. DISTINCT applies to the one
            // aggregated row, so an article with several matching links is counted once per link.
            String sql = String.format(Locale.US, "SELECT DISTINCT count(at.`%s`) FROM `%s` as at, `%s` as article, `%s` as conf WHERE conf.`%s`=at.`%s` AND at.`%s`=article.`%s` AND article.`%s`>%d",
                    "article_id", "article_team", "article", "myfm_config", "id", "id", "article_id", "id", "date", date);
            cursor = FmDatabase.rawQuery(sql);
            // Stays 0 when the query returns no row or throws.
            if (cursor.moveToNext())
            {
                result = cursor.getInt(0);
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
     * Returns -1 when getInstance gives null, and otherwise the result of FmDatabase.insert.
     * Unlike History.insert, this does not store the returned value back into any field.
     */
    public final long insert(final Context c)
    {
        long insert = -1;
        FmDatabase db = FmDatabase.getInstance(c);
        if (db != null)
        {
            ContentValues cv = new ContentValues();
            cv.put("`id`", id);
            cv.put("`article_id`", articleId);
            cv.put("`type_id`", typeId);

            insert = FmDatabase.insert("article_team", cv);
        }
        return insert;
    }
}
