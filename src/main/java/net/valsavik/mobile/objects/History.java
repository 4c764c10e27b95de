/*
 * Maps rows of the "history" table to History objects and back through the static FmDatabase
 * helpers. insert and update both build their column values with toContentValues, while find and
 * findAll turn result rows back into objects with fromCursor. A row is identified by its id and
 * its type together, because update and find both filter on that pair. The static reads call
 * FmDatabase.getInstance(c) before using the static query methods, and they close the cursor on
 * every path.
 */
package net.valsavik.mobile.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Locale;

import net.valsavik.mobile.commons.FmDatabase;
import net.valsavik.mobile.objects.enums.TypeHistory;

public final class History
{

    /**
     * insert overwrites this with whatever FmDatabase.insert returns, so after an insert it holds
     * the result of that call.
     */
    public long historyId;
    public long timestamp;
    public int times;
    public TypeHistory type;

    public History(long historyId, long timestamp, int times, TypeHistory type)
    {
        super();
        this.historyId = historyId;
        this.timestamp = timestamp;
        this.times = times;
        this.type = type;
    }

    /**
     * Column keys are backtick-quoted. The type is stored as its toString() text and is read back
     * through TypeHistory.getValue in fromCursor.
     */
    private ContentValues toContentValues()
    {
        ContentValues cv = new ContentValues();
        cv.put("`id`", historyId);
        cv.put("`timestamp`", timestamp);
        cv.put("`times`", times);
        cv.put("`type`", type.toString());
        return cv;
    }

    /**
     * Returns -1 and leaves historyId untouched when getInstance returns null. Otherwise the value
     * from FmDatabase.insert is both returned and stored into historyId.
     */
    public final long insert(final Context c)
    {
        long insert = -1;
        FmDatabase db = FmDatabase.getInstance(c);

        if (db != null)
        {
            ContentValues cv = toContentValues();
            insert = FmDatabase.insert("history", cv);
            historyId = insert;
        }
        return insert;
    }

    /**
     * The where clause matches both id and type, so a row with the same id under another type is
     * not changed. Returns -1 when there is no database instance.
     */
    public final int update(final Context c)
    {
        int modif = -1;
        FmDatabase db = FmDatabase.getInstance(c);

        if (db != null)
        {
            ContentValues cv = toContentValues();
            modif = FmDatabase.update("history", cv, "`id`=" + historyId + " AND `type`='" + type.toString() + "'");
        }
        return modif;
    }

    /**
     * The cursor must already sit on a row that has the columns id, timestamp, times and type,
     * looked up by their unquoted names.
     */
    private static History fromCursor(final Cursor cursor)
    {
        long ahistoryId = cursor.getLong(cursor.getColumnIndex("id"));
        long atimestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        int atimes = cursor.getInt(cursor.getColumnIndex("times"));
        TypeHistory atype = TypeHistory.getValue(cursor.getString(cursor.getColumnIndex("type")));

        return new History(ahistoryId, atimestamp, atimes, atype);
    }

    /**
     * Only the first matching row is used. For example, type X and id 5 give the filter `type`='X'
     * AND `id`=5, and Locale.US keeps the digits ASCII. Returns null when nothing matches or when
     * anything throws.
     */
    public static History find(final Context c, final long origHistoryId, final TypeHistory type)
    {
        History result = null;
        Cursor cursor = null;
        FmDatabase.getInstance(c);

        try
        {
            final String querySelect = String.format(Locale.US, "`%s`='%s' AND `%s`=%d", "type", type.toString(), "id", origHistoryId);
            cursor = FmDatabase.query("history", null, querySelect, null, null);
            if (cursor.moveToNext())
            {
                result = fromCursor(cursor);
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
     * Returns an empty list when no row has this type. If reading fails partway, it returns the
     * rows collected before the exception.
     */
    public static ArrayList<History> findAll(final Context c, final TypeHistory type)
    {
        Cursor cursor = null;
        FmDatabase.getInstance(c);

        ArrayList<History> result = new ArrayList<History>();

        try
        {
            final String querySelect = String.format(Locale.US, "`%s`='%s'", "type", type.toString());
            cursor = FmDatabase.query("history", null, querySelect, null, null);

            while (cursor.moveToNext())
            {
                result.add(fromCursor(cursor));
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

}
