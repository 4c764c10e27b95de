package net.valsavik.mobile.objects;

import android.content.Context;
import android.database.Cursor;

import java.util.Locale;

import net.valsavik.mobile.commons.FmDatabase;

/**
 * Classe représentant les cotes d'un match sur betclick.
 */
public final class BetClickOdds {

    /**
     * L'identifiant en base du match correspondant.
     */
    public long matchId;

    /**
     * L'url de la page du match (sur le bookmaker).
     */
    public String url;

    /**
     * La cote en cas de victoire de l'équipe 1.
     */
    public double odd1;

    /**
     * La cote en cas de victoire de l'équipe 2.
     */
    public double odd2;

    /**
     * La cote en cas de match nul.
     */
    public double oddN;

    /**
     * Constructeur de la classe.
     *
     * @param matchId L'id en base du match auquel correspond les données.
     * @param url L'url de la page du match sur le site du bookmaker.
     * @param odd1 La cote en cas de victoire de l'équipe 1.
     * @param odd2 La cote en cas de victoire de l'équipe 2.
     * @param oddN La cote en cas de match nul.
     */
    public BetClickOdds(final long matchId, final String url, final double odd1, final double odd2,
                        final double oddN) {
        this.matchId = matchId;
        this.url = url;
        this.odd1 = odd1;
        this.odd2 = odd2;
        this.oddN = oddN;
    }

    /**
     * Essaie de récupérer les données de la base de données pour le match envoyé en paramètre.
     *
     * @param context Le contexte pour accéder à la base de données.
     * @param matchId L'identifiant en base du match dont on veut les données.
     *
     * @return Les données de la base de données ou <code>null</code> si aucun match correspondant
     * à cet identifiant.
     */
    public static BetClickOdds findByMatchId(final Context context, final long matchId) {
        // The result is ignored, so the query below runs even when no database instance is
        // available; any failure is caught below.
        FmDatabase.getInstance(context);

        BetClickOdds betClickOdds = null;
        Cursor cursor = null;

        try {
            // Locale.US keeps the digits of the id in ASCII whatever the device locale. A match id
            // of 42 gives the condition "`match_id`=42".
            cursor = FmDatabase.query("betclick_odds", null,
                    String.format(Locale.US, "`%s`=%d", "match_id", matchId), null, null);
            // Only the first matching row is read; any further rows for the same match are
            // ignored.
            if (cursor.moveToNext()) {
                final long id = cursor.getLong(cursor.getColumnIndex("match_id"));
                final String url = cursor.getString(cursor.getColumnIndex("url"));
                final double odd1 = cursor.getDouble(cursor.getColumnIndex("odd_1"));
                final double oddN = cursor.getDouble(cursor.getColumnIndex("odd_n"));
                final double odd2 = cursor.getDouble(cursor.getColumnIndex("odd_2"));

                // The columns are read by name, so their read order is free. The constructor takes
                // odd2 before oddN, and both are doubles, so swapping them would still compile.
                betClickOdds = new BetClickOdds(id, url, odd1, odd2, oddN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs even when the query threw, so the cursor may still be null here.
            FmDatabase.closeCursor(cursor);
        }

        return betClickOdds;
    }
}
