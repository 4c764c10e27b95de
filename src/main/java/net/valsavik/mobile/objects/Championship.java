package net.valsavik.mobile.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Locale;

import net.valsavik.mobile.commons.FmDatabase;

/**
 * Classe représentant un championnat de football. Un championnat ne peut être rattaché qu'à un
 * seul pays (mais un pays peut avoir plusieurs championnats).
 */
public final class Championship {

	/**
	 * L'identifiant en base du championnat.
	 */
	public long id;

	/**
	 * La position du championnat, utilisée pour trier les championnats.
	 */
	public int position;

	/**
	 * L'identifiant du pays dans lequel est organisé le championnat.
	 */
	public long idCountry;

	/**
	 * Le nom du championnat.
	 */
	public String name;

	/**
	 * Le type de championnat.
	 */
	public String type;

	/**
	 * Une variable qui indique si le championnat doit apparaitre (1) ou non dans les listes de
	 * championnats visibles.
	 */
	public int inFm;

	/**
	 * La couleur associée au championnat.
	 */
	public int color;

	/**
	 * La variable qui dit si le championnat doit (1) ou non apparaitre dans la liste des
	 * championnats "top".
	 */
	public int top;

	/**
	 * Le constructeur de l'objet nécessitant toutes les infos nécessaires.
	 *
	 * @param id L'identifiant du championnat en base.
	 * @param position La position du championnat.
	 * @param idCountry L'identifiant du pays auquel se rattache le championnat.
	 * @param name Le nom du championnat.
	 * @param type Le type de championnat.
	 * @param inFm Une variable donnant une certaine visibilité dans les listes à choix présentées
	 * à l'utilisateur.
	 * @param color La couleur liée au championnat.
	 * @param top Variable qui donne une certaine visibilité dans la liste des gros championnats
	 * (top).
	 */
	public Championship(final long id, final int position, final long idCountry, final String name,
								final String type, final int inFm, final int color, final int top) {
		this.id = id;
		this.position = position;
		this.idCountry = idCountry;
		this.name = name;
		this.type = type;
		this.inFm = inFm;
		this.color = color;
		this.top = top;
	}

	/**
	 * Permet de récupérer un ContentValue à partir des données du championnat.
	 *
	 * @return ContentValue contenant les données du championnat.
	 */
	private ContentValues toContentValues() {
		final ContentValues cv = new ContentValues();

		// The keys carry backquoted column names, while fromCursor reads the same columns back by
		// their plain names.
		cv.put("`id`", id);
		cv.put("`position`", position);
		cv.put("`id_country`", idCountry);
		cv.put("`name`", name);
		cv.put("`type`", type);
		cv.put("`in_fm`", inFm);
		cv.put("`color`", color);
		cv.put("`top`", top);

		return cv;
	}

	/**
	 * Permet d'ajouter le championnat en base de données.
	 *
	 * @return L'identifiant retourné par l'insertion, ou -1 si la base n'est pas accessible.
	 */
	public long insert(final Context context) {
		// -1 is kept only when getInstance returns null; otherwise the value from the insert is
		// returned as is.
		long id = -1;

		if (FmDatabase.getInstance(context) != null) {
			id = FmDatabase.insert("championship", toContentValues());

			// The object's id is overwritten with whatever the insert returned, so it can differ
			// from the id that was put in the values.
			this.id = id;
		}

		return id;
	}

	/**
	 * Permet de mettre à jour les données du championnat en base de données.
	 *
	 * @return le nombre de ligne mise à jour, ou -1 si la base n'est pas accessible.
	 */
	public int update(final Context context) {
		int line = -1;

		if (FmDatabase.getInstance(context) != null) {
			// The row is matched on the current id, so this object must hold the id the row was
			// stored under. A long is concatenated as plain digits, with no locale applied.
			line = FmDatabase.update("championship", toContentValues(), "`id`=" + id);
		}

		return line;
	}

	/**
	 * Permet de générer un objet de type Championship à partir d'un curseur de retour de base de
	 * données.
	 *
	 * @param cursor Le curseur contenant les informations du championnat.
	 *
	 * @return L'objet championnat créé à partir du curseur.
	 */
	private static Championship fromCursor(final Cursor cursor) {
		// The cursor must already sit on a row, and every column must be present. A missing column
		// gives index -1 and makes the getter throw, which the callers catch.
		final long id = cursor.getLong(cursor.getColumnIndex("id"));
		final String name = cursor.getString(cursor.getColumnIndex("name"));
		final String type = cursor.getString(cursor.getColumnIndex("type"));
		final int position = cursor.getInt(cursor.getColumnIndex("position"));
		final long idCountry = cursor.getLong(cursor.getColumnIndex("id_country"));
		final int inFm = cursor.getInt(cursor.getColumnIndex("in_fm"));
		final int color = cursor.getInt(cursor.getColumnIndex("color"));
		final int top = cursor.getInt(cursor.getColumnIndex("top"));

		return new Championship(id, position, idCountry, name, type, inFm, color, top);
	}

	/**
	 * Retourne le championnat trouvé à partir de l'identifiant envoyé en paramètre.
	 *
	 * @param context Le contexte pour accéder à la base de données.
	 * @param id L'identifiant du championnat en base qu'on souhaite retrouver.
	 *
	 * @return Le championnat correspondant en base ou <code>null</code> si aucun ne correspond.
	 */
	public static Championship findById(final Context context, final long id) {
		FmDatabase.getInstance(context);

		Championship championship = null;
		Cursor cursor = null;

		try {
			cursor = FmDatabase.query("championship", null,
					String.format(Locale.US, "`%s`=%d", "id", id), null, null);
			if (cursor.moveToNext()) {
				championship = Championship.fromCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FmDatabase.closeCursor(cursor);
		}

		return championship;
	}

	/**
	 * Permet de récupérer la liste des championnats visibles (in_fm à 1) pour le pays sélectionné.
	 *
	 * @param context Le contexte pour accéder à la base de données.
	 * @param idCountry L'identifiant du pays dont nous voulons la liste des championnats associés.
	 *
	 * @return La liste des championnats associés aux caractéristiques demandées.
	 */
	public static ArrayList<Championship> listVisibleByCountry(final Context context,
																															final long idCountry) {
		FmDatabase.getInstance(context);

		final ArrayList<Championship> arrayList = new ArrayList<Championship>();
		Cursor cursor = null;

		try {
			// %s on a long prints the same digits as %d. Only rows with in_fm at 1 are kept,
			// sorted by name.
			cursor = FmDatabase.rawQuery(String.format(Locale.US,
					"SELECT DISTINCT * FROM `%s` WHERE `%s`=%s AND `%s`=%d ORDER BY `%s` ASC",
					"championship", "id_country", idCountry, "in_fm", 1, "name"));
			// The list is empty, never null, when no row matches or when the query fails part way;
			// rows read before a failure are kept.
			while (cursor.moveToNext()) {
				arrayList.add(Championship.fromCursor(cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FmDatabase.closeCursor(cursor);
		}

		return arrayList;
	}

	/**
	 * Permet de récupérer la liste de tous les championnats pour le pays sélectionné.
	 *
	 * @param context Le contexte pour accéder à la base de données.
	 * @param idCountry L'identifiant du pays dont nous voulons la liste des championnats associés.
	 *
	 * @return La liste des championnats associés aux caractéristiques demandées.
	 */
	public static ArrayList<Championship> listByCountry(final Context context,
																											final long idCountry) {
		FmDatabase.getInstance(context);

		final ArrayList<Championship> arrayList = new ArrayList<Championship>();
		Cursor cursor = null;

		try {
			// Unlike listVisibleByCountry, this does not filter on in_fm, so hidden championships
			// are included.
			cursor = FmDatabase.rawQuery(String.format(Locale.US,
					"SELECT DISTINCT * FROM `%s` WHERE `%s`=%s ORDER BY `%s` ASC",
					"championship", "id_country", idCountry, "name"));
			while (cursor.moveToNext()) {
				arrayList.add(Championship.fromCursor(cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FmDatabase.closeCursor(cursor);
		}

		return arrayList;
	}

	/**
	 * Permet de récupérer la liste des championnats où il y aurait au moins un match (ou plus)
	 * enregistré dans la base de données quelque soit la date.
	 *
	 * @param context Le contexte pour accéder à la base de données.
	 *
	 * @return La liste des championnats voulus.
	 */
	public static ArrayList<Championship> listWithMatches(final Context context) {
		FmDatabase.getInstance(context);

		final ArrayList<Championship> arrayList = new ArrayList<Championship>();
		Cursor cursor = null;

		try {
			// The join yields one row per match. DISTINCT on ch.* folds these rows back, so a
			// championship with 3 matches appears once rather than 3 times. The order is by
			// position ascending.
			cursor = FmDatabase.rawQuery(String.format(Locale.US,
					"SELECT DISTINCT ch.* FROM `%s` as ch INNER JOIN `%s` as ma ON "
							+ "ma.`%s`=ch.`%s` ORDER BY ch.`%s` ASC",
					"championship", "match", "championship_id", "id", "position"));
			while (cursor.moveToNext()) {
				arrayList.add(Championship.fromCursor(cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FmDatabase.closeCursor(cursor);
		}

		return arrayList;
	}

	/**
	 * Permet de récupérer la liste des championnats visibles considérés dans cette application
	 * comme étant les championnats "top", triés par position décroissante.
	 *
	 * @param context Le contexte pour accéder à la base de données.
	 *
	 * @return La liste des championnats considérés dans cette application comme les championnats
	 * "top".
	 */
	public static ArrayList<Championship> listTop(final Context context) {
		Cursor cursor = null;
		FmDatabase.getInstance(context);

		final ArrayList<Championship> arrayList = new ArrayList<Championship>();

		try {
			// Both flags must equal 1. The fourth argument carries the sort, position descending,
			// which is the reverse of listWithMatches.
			cursor = FmDatabase.query("championship", null,
					String.format(Locale.US, "`%s`=%d AND `%s`=%d", "in_fm", 1, "top", 1),
					String.format(Locale.US, "`%s` DESC", "position"), null);
			while (cursor.moveToNext()) {
				arrayList.add(Championship.fromCursor(cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FmDatabase.closeCursor(cursor);
		}

		return arrayList;
	}
}
