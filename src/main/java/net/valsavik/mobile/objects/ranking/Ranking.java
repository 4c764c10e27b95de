package net.valsavik.mobile.objects.ranking;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Locale;

import net.valsavik.mobile.commons.FmDatabase;

/**
 * Classe représentant un classement.
 */
public final class Ranking
{
    /** Identifiant. */
    public long id;

    /** Identifiant du championnat. */
    public long championshipId;

    /** Identifiant de l'équipe. */
    public long teamId;

    /** Libellé du groupe. */
    public String groupLabel;

    /** Rang. */
    public int rank;

    /** Points. */
    public int points;

    /** Nombre de matches joués. */
    public int nbPlayed;

    /** Nombre de matches gagnés. */
    public int nbWin;

    /** Nombre de matches perdus. */
    public int nbDefeat;

    /** Nombre de matches nuls. */
    public int nbNul;

    /** Différence de buts. */
    public float diffGoals;

    /** Nom de l'équipe. */
    public String teamName;

    /** Image de l'équipe. */
    public String teamImg;

    /**
     * Constructeur avec remplissage des variables.
     *
     * @param id          identifiant du classement
     * @param championshipId identifiant du championnat
     * @param teamId  identifiant de l'équipe
     * @param groupLabel  libellé du groupe
     * @param rank        rang dans le groupe
     * @param points      points gagnés
     * @param nbPlayed    nombre de matches joués
     * @param nbWin       nombre de matches gagnés
     * @param nbDefeat    nombre de matches perdus
     * @param nbNul       nombre de matches nuls
     * @param diffGoals   différence de buts
     */
    public Ranking(long id, long championshipId, long teamId,
                   String groupLabel,
                   int rank, int points, int nbPlayed, int nbWin,
                   int nbDefeat, int nbNul, float diffGoals)
    {
        // teamName and teamImg are left null here. Only listByChampionshipAndGroup fills them,
        // from the joined team row.
        this.id = id;
        this.championshipId = championshipId;
        this.teamId = teamId;
        this.groupLabel = groupLabel;
        this.rank = rank;
        this.points = points;
        this.nbPlayed = nbPlayed;
        this.nbWin = nbWin;
        this.nbDefeat = nbDefeat;
        this.nbNul = nbNul;
        this.diffGoals = diffGoals;
    }

    /**
     * Convertit une instance de <code>Ranking</code> en une structure
     * de valeurs.
     *
     * @return structure de valeurs
     */
    public final ContentValues toContentValues()
    {
        ContentValues values = new ContentValues();

        // The backquoted keys are the same column names that fromCursor reads without quotes.
        // teamName and teamImg are not stored; they come from the team table at read time.
        values.put("`id`", this.id);
        values.put("`championship_id`", this.championshipId);
        values.put("`team_id`", this.teamId);
        values.put("`group_label`", this.groupLabel);
        values.put("`rank`", this.rank);
        values.put("`points`", this.points);
        values.put("`nb_played`", this.nbPlayed);
        values.put("`nb_win`", this.nbWin);
        values.put("`nb_defeat`", this.nbDefeat);
        values.put("`nb_nul`", this.nbNul);
        values.put("`diff_goals`", this.diffGoals);

        return values;
    }

    /**
     * Renvoie une instance de <code>Ranking</code> à partir d'un
     * curseur de base de données.
     *
     * @param cursor curseur de base de données
     * @return instance de <code>Ranking</code>
     */
    private static Ranking fromCursor(Cursor cursor)
    {
        // Columns are looked up by name, so the extra joined columns in listByChampionshipAndGroup
        // do no harm. A missing column gives index -1, and reading it throws inside the callers'
        // try blocks.
        long id = cursor.getLong(cursor.getColumnIndex("id"));
        long championshipId = cursor.getLong(cursor.getColumnIndex("championship_id"));
        long teamId = cursor.getInt(cursor.getColumnIndex("team_id"));
        String groupLabel = cursor.getString(cursor.getColumnIndex("group_label"));
        int rank = cursor.getInt(cursor.getColumnIndex("rank"));
        int points = cursor.getInt(cursor.getColumnIndex("points"));
        int nbPlayed = cursor.getInt(cursor.getColumnIndex("nb_played"));
        int nbWin = cursor.getInt(cursor.getColumnIndex("nb_win"));
        int nbDefeat = cursor.getInt(cursor.getColumnIndex("nb_defeat"));
        int nbNul = cursor.getInt(cursor.getColumnIndex("nb_nul"));
        // Read back as a float, matching the float value written by toContentValues.
        float diffGoals = cursor.getFloat(cursor.getColumnIndex("diff_goals"));

        Ranking ranking = new Ranking(
                id,
                championshipId,
                teamId,
                groupLabel,
                rank,
                points,
                nbPlayed,
                nbWin,
                nbDefeat,
                nbNul,
                diffGoals
        );

        return ranking;
    }

    /**
     * Récupère un classement en base de données à partir de son identifiant.
     *
     * @param context contexte d'exécution de l'application
     * @param id identifiant du classement à récupérer
     * @return instance de <code>Ranking</code> ou <code>null</code>
     */
    public static Ranking findById(Context context, long id)
    {
        Ranking ranking = null;
        Cursor cursor = null;

        // The returned instance is unused; the call only has to run before the static FmDatabase
        // calls below.
        FmDatabase.getInstance(context);

        // Locale.US keeps %d as plain ASCII digits (for example 1234), so the SQL text stays
        // parseable whatever the device locale.
        String sql = String.format(
                Locale.US,
                "SELECT * FROM `%s` WHERE `%s`=%d",
                "ranking",
                "id",
                id
        );

        try
        {
            cursor = FmDatabase.rawQuery(sql);
            // Only the first row is used. With no matching row the method returns null.
            if (cursor.moveToNext())
            {
                ranking = Ranking.fromCursor(cursor);
            }
        }
        catch (Exception e)
        {
            // Any failure while querying or reading is printed and swallowed, so the caller gets
            // null, exactly as if no row matched.
            e.printStackTrace();
        }
        finally
        {
            // Runs on every path. The cursor is still null here if rawQuery threw.
            FmDatabase.closeCursor(cursor);
        }

        return ranking;
    }

    /**
     * Récupère les classements d'un groupe d'un championnat, avec le nom
     * et l'image de chaque équipe.
     *
     * @param context      contexte d'exécution de l'application
     * @param championshipId identifiant du championnat
     * @param groupLabel      libellé du groupe
     * @return liste des classements, triée par rang
     */
    public static ArrayList<Ranking> listByChampionshipAndGroup(Context context,
                                                                long championshipId,
                                                                String groupLabel)
    {
        ArrayList<Ranking> rankings = new ArrayList<Ranking>();
        Ranking ranking = null;
        Cursor cursor = null;

        FmDatabase.getInstance(context);

        // Échappement des apostrophes pour la valeur insérée dans la requête
        String escapedGroupLabel = groupLabel != null ? groupLabel.replace("'", "''") : null;

        // The LEFT JOIN keeps rankings with no matching team row, and their teamName and teamImg
        // are then null. ORDER BY rank makes the list index follow the rank.
        String sql = String.format(
                Locale.US,
                "SELECT ra.* , t.`%s` as teamName, " +
                "t.`%s` as teamImg FROM `%s` AS ra LEFT JOIN `%s` as t ON " +
                "ra.`%s`=t.`%s` WHERE `%s`=%d AND `%s`='%s' " +
                "ORDER BY `%s` ASC",
                "name",
                "image",
                "ranking",
                "team",
                "team_id",
                "id",
                "championship_id",
                championshipId,
                "group_label",
                escapedGroupLabel,
                "rank"
        );

        try
        {
            cursor = FmDatabase.rawQuery(sql);
            // If reading fails partway, the rows already added stay in the returned list.
            while (cursor.moveToNext())
            {
                ranking = Ranking.fromCursor(cursor);
                // These names are the column aliases set in the SELECT above and must stay in sync
                // with it.
                ranking.teamImg = cursor.getString(cursor.getColumnIndex("teamImg"));
                ranking.teamName = cursor.getString(cursor.getColumnIndex("teamName"));
                rankings.add(ranking);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            FmDatabase.closeCursor(cursor);
        }

        // Never null: empty when nothing matches or when the query fails.
        return rankings;
    }

    /**
     * Récupère les libellés distincts des groupes d'un championnat.
     *
     * @param context      contexte d'exécution de l'application
     * @param championshipId identifiant du championnat
     * @return liste des libellés de groupe, triée par ordre alphabétique
     */
    public static ArrayList<String> listGroupLabels(Context context, long championshipId)
    {
        ArrayList<String> champoons = new ArrayList<String>();
        FmDatabase.getInstance(context);

        Cursor cursor = null;

        // DISTINCT returns each label once, even though every team of a group repeats it. In
        // ascending order SQLite places a NULL label first.
        String sql = String.format(
                Locale.US,
                "SELECT DISTINCT `%s` FROM `%s` WHERE `%s`=%d ORDER BY `%s` ASC",
                "group_label",
                "ranking",
                "championship_id",
                championshipId,
                "group_label"
        );

        try
        {
            cursor = FmDatabase.rawQuery(sql);
            while (cursor.moveToNext())
            {
                String champoon = cursor.getString(cursor.getColumnIndex("group_label"));
                champoons.add(champoon);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            FmDatabase.closeCursor(cursor);
        }

        // Never null: empty when the championship has no rows or the query fails.
        return champoons;
    }
}
