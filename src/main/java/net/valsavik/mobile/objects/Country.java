package net.valsavik.mobile.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Locale;

import net.valsavik.mobile.commons.FmDatabase;

/**
 * Classe représentant un pays pour classer les compétitions de football par pays.
 */
public final class Country {

	/**
	 * L'identifiant en base du pays.
	 */
	public long id;

	/**
	 * La position du pays, utilisée pour trier les pays.
	 */
	public int sort;

	/**
	 * Le nom du pays.
	 */
	public String name;

	/**
	 * L'URL de l'image du pays.
	 */
	public String image;

	/**
	 * Constructeur de la classe.
	 *
	 * @param id L'identifiant en base du pays.
	 * @param name Le nom du pays.
	 * @param sort La valeur permettant de trier les pays.
	 * @param image L'URL de l'image du pays.
	 */
	public Country(final long id, final String name, final int sort, final String image) {
		// The parameter order (id, name, sort, image) is not the field order. name and image are
		// both Strings, so swapping them at a call site would still compile.
		this.image = image;
		this.sort = sort;
		this.name = name;
		this.id = id;
	}

	/**
	 * Permet de récupérer un ContentValue à partir des données du pays.
	 *
	 * @return ContentValue contenant les données du pays.
	 */
	public ContentValues toContentValues() {
		final ContentValues cv = new ContentValues();

		// The keys are backquoted column names, read back by their plain names in fromCursor.
		cv.put("`id`", id);
		cv.put("`sort`", sort);
		cv.put("`name`", name);
		cv.put("`image`", image);

		return cv;
	}

	/**
	 * Permet de générer un objet de type Country à partir d'un curseur de retour de base de
	 * données.
	 *
	 * @param cursor Le curseur contenant les informations du pays.
	 *
	 * @return L'objet pays créé à partir du curseur.
	 */
	private static Country fromCursor(final Cursor cursor) {
		final long id = cursor.getLong(cursor.getColumnIndex("id"));
		final int sort = cursor.getInt(cursor.getColumnIndex("sort"));
		final String name = cursor.getString(cursor.getColumnIndex("name"));
		final String image = cursor.getString(cursor.getColumnIndex("image"));

		// The arguments follow the constructor's order, with name before sort.
		return new Country(id, name, sort, image);
	}

	/**
	 * Permet de trouver un pays à partir de son identifiant en base de données.
	 *
	 * @param context Le contexte qui permet d'avoir accès à la base de données.
	 * @param id L'identifiant en base du pays qui permet d'y accéder directement.
	 *
	 * @return Une <code>Country</code> si l'identifiant existe en base ou <code>null</code> si
	 * aucun pays ne correspond à cet identifiant en base.
	 */
	public static Country findById(final Context context, final long id) {
		FmDatabase.getInstance(context);

		Country country = null;
		Cursor cursor = null;

		try {
			// Only the first matching row is used. On any exception the method returns null, just
			// as it does when no row exists.
			cursor = FmDatabase.query("country", null,
					String.format(Locale.US, "`%s`=%d", "id", id), null, null);
			if (cursor.moveToNext()) {
				country = Country.fromCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FmDatabase.closeCursor(cursor);
		}

		return country;
	}

	/**
	 * Permet de récupérer la liste de tous les pays, triés par leur valeur de tri.
	 *
	 * @param context Le contexte qui permet d'avoir accès à la base de données.
	 *
	 * @return Une liste de pays correspondant à la requête. Peut être vide si aucun résultat n'est
	 * présent en base de données.
	 */
	public static ArrayList<Country> listAll(final Context context) {
		FmDatabase.getInstance(context);

		final ArrayList<Country> arrayList = new ArrayList<Country>();
		Cursor cursor = null;

		try {
			// DISTINCT on a single table only drops rows that are identical in every column. The
			// order is by sort ascending.
			cursor = FmDatabase.rawQuery(String.format(Locale.US,
					"SELECT DISTINCT * FROM `%s` ORDER BY `%s` ASC",
					"country", "sort"));
			while (cursor.moveToNext()) {
				arrayList.add(Country.fromCursor(cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FmDatabase.closeCursor(cursor);
		}

		// Empty, never null, when the table is empty or the query fails.
		return arrayList;
	}
}
