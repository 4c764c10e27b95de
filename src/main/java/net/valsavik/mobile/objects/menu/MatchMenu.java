package net.valsavik.mobile.objects.menu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import net.valsavik.mobile.commons.FmDatabase;

/**
 * Classe représentant une ligne de la table de jointure <code>match_menu</code>.
 */
public final class MatchMenu
{
    /** Identifiant du match. */
    public long matchId;

    /** Identifiant du menu. */
    private long menuId;

    /**
     * Constructeur avec remplissage des variables.
     *
     * @param menuId identifiant du menu
     * @param matchId identifiant du match
     */
    public MatchMenu(long menuId, long matchId)
    {
        // Both ids are long, so swapping the arguments compiles silently. listAll passes menuId
        // first to match this order.
        this.matchId = matchId;
        this.menuId = menuId;
    }

    /**
     * Enregistre une instance de <code>MatchMenu</code> en base de données.
     * @param context contexte d'exécution de l'application
     * @return index de la ligne créée en base de données, -1 en cas d'erreur
     */
    public final long insert(Context context)
    {
        long index = -1;

        // The insert runs only when getInstance returns an instance; otherwise -1 is returned
        // unchanged.
        if (FmDatabase.getInstance(context) != null)
        {
            ContentValues values = new ContentValues();
            // listAll reads back these same column names, id_match and id_menu.
            values.put("`id_match`", this.matchId);
            values.put("`id_menu`", this.menuId);
            index = FmDatabase.insert("match_menu", values);
        }

        return index;
    }

    /**
     * Récupère une liste de toutes les associations menu_match.
     * @param context contexte d'exécution de l'application
     * @return liste des associations
     */
    public static ArrayList<MatchMenu> listAll(Context context)
    {
        ArrayList<MatchMenu> matchMenus = new ArrayList<MatchMenu>();
        Cursor cursor = null;

        FmDatabase.getInstance(context);

        try
        {
            cursor = FmDatabase.query("match_menu", null, null, null, null);

            while (cursor.moveToNext())
            {
                long matchId = cursor.getLong(cursor.getColumnIndex("id_match"));
                long menuId = cursor.getLong(cursor.getColumnIndex("id_menu"));
                MatchMenu mm = new MatchMenu(menuId, matchId);
                matchMenus.add(mm);
            }
        }
        catch (Exception e)
        {
            // A failure partway through is printed and the rows read so far are still returned.
            e.printStackTrace();
        }
        finally
        {
            FmDatabase.closeCursor(cursor);
        }

        return matchMenus;
    }

    /**
     * Supprime les associations d'un match dans la table de jointure.
     * @param context contexte d'exécution de l'application
     * @param id identifiant du match
     * @return résultat de la suppression, -1 en cas d'erreur
     */
    public static int deleteByMatch(Context context, long id)
    {
        int count = -1;

        if (FmDatabase.getInstance(context) != null)
        {
            // The id is a long, so the concatenated clause only ever contains digits and an
            // optional minus sign. Every menu link of that match is removed.
            count = FmDatabase.delete("match_menu", "`id_match`=" + id);
        }

        return count;
    }
}
