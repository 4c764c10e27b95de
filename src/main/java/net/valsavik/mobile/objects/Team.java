package net.valsavik.mobile.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Locale;

import net.valsavik.mobile.commons.FmDatabase;

/**
 * Classe gérant la table Team
 */
public final class Team {
    public long		id;
    public String	name;
    public String	image;
    public String	presidentName;
    public String	coachName;
    public String	stadiumName;
    public int		avAffluence;
    public int		year;
    public int		capacity;
    public String	palmares;
    public String	website;

    /**
     * on instance un objet Team
     * @param id
     * @param name
     * @param image
     * @param presidentName
     * @param coachName
     * @param stadiumName
     * @param avAffluence
     * @param year
     * @param capacity
     * @param palmares
     * @param website
     */
    public Team(long id, String name, String image, String presidentName,
                String coachName, String stadiumName, int avAffluence, int year,
                int capacity, String palmares, String website) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.presidentName = presidentName;
        this.coachName = coachName;
        this.stadiumName = stadiumName;
        this.avAffluence = avAffluence;
        this.year = year;
        this.capacity = capacity;
        this.palmares = palmares;
        this.website = website;
    }

    /**
     * Converti l'objet e ses différents attributs en ContentValues
     * @return values  ContentValues est un tableau de paires nom-valeur destiné à être utilisé avec ContentResolver.
     *                 Les clés de ses clés sont de type String et son valeur de type Byte, Short, Int, Long, Float, Double, DouBoolean, String, btye[], et null.
     */
    private ContentValues toContentValues() {
        // These keys must match the column names that fromCursor reads back. Every field is
        // written, including id.
        ContentValues values = new ContentValues();
        values.put("`id`", this.id);
        values.put("`name`", this.name);
        values.put("`image`", this.image);
        values.put("`coach_name`", this.coachName);
        values.put("`stadium_name`", this.stadiumName);
        values.put("`president_name`", this.presidentName);
        values.put("`av_affluence`", this.avAffluence);
        values.put("`capacity`", this.capacity);
        values.put("`year`", this.year);
        values.put("`palmares`", this.palmares);
        values.put("`website`", this.website);

        return values;
    }

    /**
     * Permet d'insérer dans la base les valeurs du tableau renvoyé par toContentValues()
     * @param context
     * @return l'id de la team insérée ou -1 en cas d'échec de l'insert
     */
    public long insert(Context context) {
        // Stays -1 when no database instance is available. In that case this.id is left untouched.
        long id = -1;

        if (FmDatabase.getInstance(context) != null) {
            // this.id is replaced by whatever FmDatabase.insert returns, so the id given to the
            // constructor is overwritten even when the insert reports failure.
            this.id = FmDatabase.insert("team", this.toContentValues());
            id = this.id;
        }

        return id;
    }

    /**
     * Met à jour la base pour la table team avec les paramètres passés.
     * @param context
     * @return int le nombre de records affectés, comme pour l'update().
     * */
    public int update(Context context) {
        int result = -1;

        if (FmDatabase.getInstance(context) != null) {
            // Rows are matched on this.id, so the object must carry the id of the stored row. The
            // id column is rewritten with the same value.
            result = FmDatabase.update("team", this.toContentValues(),
                    "`id`=" + this.id);
        }

        return result;
    }

    /**
     * On lit la ligne courante du cursor et on renvoie un objet Team
     * @param cursor cursor positionné sur une ligne de la table team
     */
    public static Team fromCursor(Cursor cursor) {
        // Columns are found by name, so a cursor from a t.* join works as long as no joined table
        // adds a column with the same name.
        int columnId = cursor.getColumnIndex("id");
        long id = cursor.getLong(columnId);

        columnId = cursor.getColumnIndex("name");
        String name = cursor.getString(columnId);

        columnId = cursor.getColumnIndex("image");
        String image = cursor.getString(columnId);

        columnId = cursor.getColumnIndex("coach_name");
        String coachName = cursor.getString(columnId);

        columnId = cursor.getColumnIndex("president_name");
        String presidentName = cursor.getString(columnId);

        columnId = cursor.getColumnIndex("stadium_name");
        String stadiumName = cursor.getString(columnId);

        columnId = cursor.getColumnIndex("year");
        int year = cursor.getInt(columnId);

        columnId = cursor.getColumnIndex("av_affluence");
        int avAffluence = cursor.getInt(columnId);

        columnId = cursor.getColumnIndex("capacity");
        int capacity = cursor.getInt(columnId);

        columnId = cursor.getColumnIndex("palmares");
        String palmares = cursor.getString(columnId);

        columnId = cursor.getColumnIndex("website");
        String website = cursor.getString(columnId);

        // The constructor takes presidentName before coachName and avAffluence before year, which
        // differs from the order read above.
        return new Team(id, name, image, presidentName, coachName, stadiumName,
                avAffluence, year, capacity, palmares, website);
    }

    /**
     * @param context
     * @param id
     * @return team
     */
    public static Team findById(Context context, long id) {
        // Returns null when no team has this id or the query throws.
        Team team = null;
        Cursor cursor = null;
        FmDatabase.getInstance(context);

        try {
            cursor = FmDatabase.query("team", null,
                    String.format(Locale.US, "`%s`=%d", "id", id), null, null);
            if (cursor.moveToNext()) {
                team = fromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        FmDatabase.closeCursor(cursor);

        return team;
    }

    /**
     * @param context
     * @param championshipId
     * @return la liste des équipes d'une compétition, triée par nom
     */
    public static ArrayList<Team> findAllByChampionship(Context context,
                                                        long championshipId) {
        FmDatabase.getInstance(context);

        ArrayList<Team> teams = new ArrayList<Team>();

        Cursor cursor = null;

        try {
            // championship_team links championships to teams. DISTINCT collapses a team linked
            // more than once to the same championship. Results are sorted by team name ascending
            // and are empty when nothing matches or the query throws.
            String sQuery = String
                    .format(Locale.US,
                            "SELECT DISTINCT t.* FROM `%s` ct, `%s` t "
                                    + "WHERE ct.`%s` = t.`%s` AND ct.`%s` = %d "
                                    + "ORDER BY t.`%s` ASC",
                            "championship_team", "team", "team_id", "id",
                            "championship_id", championshipId, "name");

            cursor = FmDatabase.rawQuery(sQuery);

            while (cursor.moveToNext()) {
                Team team = fromCursor(cursor);
                teams.add(team);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FmDatabase.closeCursor(cursor);
        }
        return teams;
    }
}
