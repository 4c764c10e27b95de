package net.valsavik.mobile.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Locale;

import net.valsavik.mobile.objects.enums.TypeHighlight;
import net.valsavik.mobile.commons.FmDatabase;

/**
 * Classe représentant une notoriété, liée à un objet cible par son type et son identifiant.
 */
public final class Highlight {

	/**
	 * L'identifiant en base de la notoriété.
	 */
	public long id;

	/**
	 * La date à partir de laquelle se montre la notoriété.
	 */
	public long dateStart;

	/**
	 * La date jusqu'à laquelle se montre la notoriété.
	 */
	public long dateEnd;

	/**
	 * La variable qui permet de gérer l'ordre des notoriétés les unes par rapport aux autres.
	 */
	public int position;

	/**
	 * Le type de l'objet qui a servi à créer la notoriété.
	 */
	public TypeHighlight type;

	/**
	 * Le code associé à la notoriété.
	 */
	public String code;

	/**
	 * L'identifiant de l'objet qui a servi à faire la notoriété.
	 */
	public long idTarget;

	/**
	 * L'url associée à la notoriété.
	 */
	public String url;

	/**
	 * Le titre de la notoriété.
	 */
	public String title;

	/**
	 * Le sous-titre de la notoriété.
	 */
	public String subtitle;

	/**
	 * L'URL vers l'image de la notoriété.
	 */
	public String image;


	/**
	 * Constructeur de la classe.
	 *
	 * @param id L'identifiant en base de la notoriété.
	 * @param dateStart La date de début d'affichage.
	 * @param dateEnd La date de fin d'affichage.
	 * @param position La position de la notoriété.
	 * @param type Le type de l'objet lié.
	 * @param code Le code de la notoriété.
	 * @param idTarget L'identifiant de l'objet lié.
	 * @param url L'url associée.
	 * @param title Le titre.
	 * @param subtitle Le sous-titre.
	 * @param image L'URL de l'image.
	 */
	public Highlight(final long id, final long dateStart, final long dateEnd, final int position,
					final TypeHighlight type, final String code, final long idTarget,
					final String url, final String title, final String subtitle,
					final String image) {
		this.id = id;
		this.dateStart = dateStart;
		this.dateEnd = dateEnd;
		this.position = position;
		this.type = type;
		this.code = code;
		this.idTarget = idTarget;
		this.url = url;
		this.title = title;
		this.subtitle = subtitle;
		this.image = image;
	}

	/**
	 * Permet de récupérer un ContentValue à partir des données de la notoriété.
	 *
	 * @return ContentValue contenant les données de la notoriété.
	 */
	public ContentValues toContentValues() {
		final ContentValues cv = new ContentValues();

		cv.put("`id`", id);
		cv.put("`date_start`", dateStart);
		cv.put("`date_end`", dateEnd);
		cv.put("`position`", position);
		// type must not be null here, or toString throws a NullPointerException.
		cv.put("`type`", type.toString());
		cv.put("`code`", code);
		cv.put("`id_target`", idTarget);
		cv.put("`url`", url);
		cv.put("`title`", title);
		cv.put("`subtitle`", subtitle);
		cv.put("`image`", image);

		return cv;
	}

	/**
	 * Builds a Highlight from the current row of the cursor. The type text must be readable by
	 * TypeHighlight.getValue, so it must match what toContentValues writes.
	 */
	private static Highlight fromCursor(final Cursor cursor) {
		final long id = cursor.getLong(cursor.getColumnIndex("id"));
		final long dateStart = cursor.getLong(cursor.getColumnIndex("date_start"));
		final long dateEnd = cursor.getLong(cursor.getColumnIndex("date_end"));
		final int position = cursor.getInt(cursor.getColumnIndex("position"));
		final TypeHighlight type = TypeHighlight.getValue(
				cursor.getString(cursor.getColumnIndex("type")));
		final String code = cursor.getString(cursor.getColumnIndex("code"));
		final long idTarget = cursor.getLong(cursor.getColumnIndex("id_target"));
		final String url = cursor.getString(cursor.getColumnIndex("url"));
		final String title = cursor.getString(cursor.getColumnIndex("title"));
		final String subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
		final String image = cursor.getString(cursor.getColumnIndex("image"));

		return new Highlight(id, dateStart, dateEnd, position, type, code, idTarget, url, title,
				subtitle, image);
	}

	/**
	 * Permet de récupérer la liste des notoriétés actuellement affichables (date courante entre
	 * la date de début et la date de fin) liées au menu envoyé en paramètre.
	 *
	 * @param context Le contexte requis pour l'accès à la base de données.
	 * @param idMenu L'identifiant du menu sélectionné.
	 *
	 * @return La liste des notoriétés liées au menu demandé. Ne peut jamais être <code>null</code>.
	 */
	public static ArrayList<Highlight> listByMenu(final Context context, final long idMenu) {
		FmDatabase.getInstance(context);

		final ArrayList<Highlight> highlights = new ArrayList<Highlight>();
		Cursor cursor = null;

		try {
			// Dates are compared with System.currentTimeMillis, so date_start and date_end must be
			// stored in epoch milliseconds. Both bounds are strict. With date_start 1000 and
			// date_end 5000, the highlight shows for a current time from 1001 to 4999, not at 1000
			// or 5000. The current time is read twice, so the two bounds can differ by a few
			// milliseconds. The condition on m.`id_menu` drops highlights that have no link row
			// for idMenu.
			cursor = FmDatabase.rawQuery(String.format(Locale.US,
					"SELECT h.*, m.* FROM `%s` as h LEFT JOIN `%s` as m ON h.`%s`="
							+ "m.`%s` WHERE (h.`%s`<%d AND h.`%s`>%d AND m.`%s`=%d)",
					"highlight", "highlight_menu",
					"id", "id_highlight", "date_start", System.currentTimeMillis(),
					"date_end", System.currentTimeMillis(), "id_menu", idMenu));

			while (cursor.moveToNext()) {
				highlights.add(Highlight.fromCursor(cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This is outside any finally block. It is still reached after an Exception, because the
		// catch above does not rethrow, but an Error would skip it.
		FmDatabase.closeCursor(cursor);

		return highlights;
	}

	/**
	 * Retourne la notoriété correspondant à l'identifiant, ou <code>null</code> si aucune.
	 */
	public static Highlight findById(final Context context, final long id) {
		FmDatabase.getInstance(context);

		Highlight highlight = null;
		Cursor cursor = null;

		try {
			cursor = FmDatabase.query("highlight", null,
					String.format(Locale.US, "`%s`=%d", "id", id), null, null);
			if (cursor.moveToNext()) {
				highlight = Highlight.fromCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FmDatabase.closeCursor(cursor);
		}

		return highlight;
	}
}
