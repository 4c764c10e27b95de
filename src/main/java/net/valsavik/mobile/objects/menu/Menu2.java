package net.valsavik.mobile.objects.menu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Locale;

import net.valsavik.mobile.commons.FmDatabase;

/**
 * Classe de représentation d'un menu.
 */
public final class Menu2
{
    /** Identifiant. */
    public long id;

    /** Code. */
    public String code;

    /** Nom. */
    public String name;

    /** Ordre de classement. */
    public int order;

    /** Type. */
    public String type;

    /** Lien vers la cible du menu. */
    public String target;

    /**
     * Constructeur avec remplissage des variables membres.
     *
     * @param id    identifiant du menu
     * @param code  code du menu
     * @param name  nom du menu
     * @param order  ordre du menu
     * @param type  type du menu
     * @param target cible du menu
     */
    public Menu2(long id,
                String code,
                String name,
                int order,
                String type,
                String target)
    {
        this.id = id;
        this.code = code;
        this.name = name;
        this.order = order;
        this.type = type;
        this.target = target;
    }

    /**
     * Convertit une instance de <code>Menu2</code> en une structure
     * de valeurs.
     *
     * @return structure de valeurs
     */
    public final ContentValues toContentValues()
    {
        ContentValues values = new ContentValues();

        // The backquoted keys match the column names read by fromCursor. The field order is stored
        // under the column name ordre.
        values.put("`id`", this.id);
        values.put("`code`", this.code);
        values.put("`name`", this.name);
        values.put("`ordre`", this.order);
        values.put("`type`", this.type);
        values.put("`target`", this.target);

        return values;
    }

    /**
     * Renvoie une instance de <code>Menu2</code> à partir d'un
     * curseur de base de données.
     *
     * @param cursor curseur de base de données
     * @return instance de <code>Menu2</code>
     */
    private static Menu2 fromCursor(Cursor cursor)
    {
        long id = cursor.getLong(cursor.getColumnIndex("id"));
        String code = cursor.getString(cursor.getColumnIndex("code"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        // The field is named order, but the column is ordre. Keep this, toContentValues and the
        // ORDER BY in listAll in sync.
        int order = cursor.getInt(cursor.getColumnIndex("ordre"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        String target = cursor.getString(cursor.getColumnIndex("target"));

        return new Menu2(id, code, name, order, type, target);
    }

    /**
     * Récupère un menu en base de données à partir de son identifiant.
     *
     * @param context contexte d'exécution de l'application
     * @param id      identifiant
     * @return instance de <code>Menu2</code> ou <code>null</code>
     */
    public static Menu2 findById(Context context, long id)
    {
        Menu2 m = null;
        Cursor cursor = null;

        FmDatabase.getInstance(context);

        try
        {
            // Locale.US keeps %d as ASCII digits, for example 42, whatever the device locale.
            cursor = FmDatabase.query("menu", null, String.format(Locale.US, "`%s`=%d", "id", id), null, null);
            // Only the first row is used. With no match the method returns null.
            if (cursor.moveToNext())
            {
                m = Menu2.fromCursor(cursor);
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

        return m;
    }

    /**
     * Récupère un menu en base de données à partir de son code.
     *
     * @param context contexte d'exécution de l'application
     * @param code    code du menu
     * @return instance de <code>Menu2</code> ou <code>null</code>
     */
    public static Menu2 findByCode(Context context, String code)
    {
        Menu2 m = null;
        Cursor cursor = null;

        FmDatabase.getInstance(context);

        // Échappement des apostrophes pour la valeur insérée dans la requête
        String escapedCode = code != null ? code.replace("'", "''") : null;

        try
        {
            // After the apostrophes are doubled the value is wrapped in quotes, for example O'Neil
            // becomes 'O''Neil'.
            cursor = FmDatabase.query("menu", null, String.format(Locale.US, "`%s`='%s'", "code", escapedCode), null, null);
            if (cursor.moveToNext())
            {
                m = Menu2.fromCursor(cursor);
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

        return m;
    }

    /**
     * Récupère un menu en base de données à partir de son type.
     *
     * @param context contexte d'exécution de l'application
     * @param type    type du menu
     * @return instance de <code>Menu2</code> ou <code>null</code>
     */
    public static Menu2 findByType(Context context, String type)
    {
        Menu2 m = null;
        Cursor cursor = null;

        FmDatabase.getInstance(context);

        // Échappement des apostrophes pour la valeur insérée dans la requête
        String escapedType = type != null ? type.replace("'", "''") : null;

        try
        {
            // Several menus can share a type. Only the first returned row is kept, and without an
            // ORDER BY SQLite decides which row that is.
            cursor = FmDatabase.query("menu", null, String.format(Locale.US, "`%s`='%s'", "type", escapedType), null, null);
            if (cursor.moveToNext())
            {
                m = Menu2.fromCursor(cursor);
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

        return m;
    }

    /**
     * Récupère une liste de tous les menus en base de données.
     *
     * @param context contexte d'exécution de l'application
     * @return liste de menus
     */
    public static ArrayList<Menu2> listAll(Context context)
    {
        ArrayList<Menu2> menus = new ArrayList<Menu2>();
        Cursor cursor = null;

        FmDatabase.getInstance(context);

        // Sorting by ordre gives the display order. Menus with equal ordre values come back in no
        // fixed order.
        String sql = String.format(Locale.US, "SELECT * FROM `%s` ORDER BY `%s` ASC", "menu", "ordre");

        try
        {
            cursor = FmDatabase.rawQuery(sql);
            while (cursor.moveToNext())
            {
                Menu2 m = Menu2.fromCursor(cursor);
                menus.add(m);
            }
        }
        catch (Exception e)
        {
            // A failure partway through is printed and the menus read so far are still returned.
            e.printStackTrace();
        }
        finally
        {
            FmDatabase.closeCursor(cursor);
        }

        // Never null: empty when the table is empty or the query fails.
        return menus;
    }
}
