package net.valsavik.mobile.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.Locale;

import net.valsavik.mobile.commons.FmDatabase;

/**
 * a small pictogram
 */
public final class Pictogram {
	/**
	 * picto id
	 */
	public long		pictoId;
	/**
	 * tag id
	 */
	public long		tagId;
	/**
	 * pictogram order
	 */
	public int		order;
	/**
	 * pictogram image
	 */
	public String	image;

	/**
	 * builder
	 * 
	 * @param pId
	 *            the picto id
	 * @param tId
	 *            the tag id
	 * @param order
	 *            the picto order
	 * @param image
	 *            the picto image
	 */
	public Pictogram(long pId, long tId, int order, String image) {
		this.pictoId = pId;
		this.tagId = tId;
		this.order = order;
		this.image = image;
	}

	/**
	 * "order" is an SQL keyword, which is why the column names are quoted with backticks. tagId
	 * goes into the column named "tag".
	 */
	public final ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("`id`", pictoId);
		values.put("`tag`", tagId);
		values.put("`order`", order);
		values.put("`image`", image);
		return values;
	}

	/**
	 * get pictogram
	 * 
	 * @param ctx
	 *            the context
	 * @param id
	 *            the pictogram id
	 * @return the pictogram, or null
	 */
	public static Pictogram getPictogramById(Context ctx, long id) {
		// to return
		Pictogram pictogram = null;
		// open database
		FmDatabase.getInstance(ctx);
		// a cursor
		Cursor items = null;
		// The result is null when no row has this id or the query throws. The finally block closes
		// the cursor on both paths.
		try {
			// get the cursor
			items = FmDatabase.query("picto", null, String.format(Locale.US, "`%s`=%d", "id", Long.valueOf(id)),
					null, null);
			// get data for pictogram
			if (items.moveToNext()) {
				// get values
				long pictoId = items.getLong(items.getColumnIndex("id"));
				long tagId = items.getLong(items.getColumnIndex("tag"));
				// getColumnIndex takes the bare column name, without the backticks used when
				// writing.
				int order = items.getInt(items.getColumnIndex("order"));
				String image = items.getString(items.getColumnIndex("image"));

				// and use values to create the element to return
				pictogram = new Pictogram(pictoId, tagId, order, image);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// finally, close the cursor
			FmDatabase.closeCursor(items);
		}
		// return pictogram
		return pictogram;
	}
}
