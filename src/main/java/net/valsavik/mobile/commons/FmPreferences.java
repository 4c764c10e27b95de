/*
 * Reads and writes typed key/value pairs in the app's private SharedPreferences file "storage_fm"
 * through static helpers that take a Context. Each call fetches the file by name, and each put
 * commits synchronously before returning.
 */
package net.valsavik.mobile.commons;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stockage et récupération de données complémentaires à la base de données.
 * Ces informations sont stockées dans un fichier propre à l'application
 */
@SuppressWarnings("WeakerAccess")
public final class FmPreferences {
    /**
     * Every getter and putter uses this one file name; changing it would make values stored under
     * the old name unreachable.
     */
    private static final String PREFERENCES_FILE = "storage_fm";

    // Lecture et écriture d'un String
    public static String getString(Context context, String prefName, String defaultValue) {
        // Returns defaultValue when the key is absent. A key stored with another type makes
        // SharedPreferences throw ClassCastException.
        return context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE)
                .getString(prefName, defaultValue);
    }

    public static void putString(Context context, String prefName, String prefValue) {
        // Every put opens its own editor, so writing several keys makes several separate commits.
        SharedPreferences.Editor settings = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE).edit();
        settings.putString(prefName, prefValue);
        // commit writes to disk before returning and blocks the calling thread; its boolean result
        // is ignored.
        settings.commit();
    }

    // Lecture et écriture d'un Integer
    public static int getInt(Context context, String prefName, int defaultValue) {
        // Same lookup as getString; the default comes back only when the key is absent.
        return context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE)
                .getInt(prefName, defaultValue);
    }

    public static void putInt(Context context, String prefName, int prefValue) {
        SharedPreferences.Editor settings = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE).edit();
        settings.putInt(prefName, prefValue);
        settings.commit();
    }

    // Lecture et écriture d'un Long
    public static long getLong(Context context, String prefName, long defaultValue) {
        return context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE)
                .getLong(prefName, defaultValue);
    }

    public static void putLong(Context context, String prefName, long prefValue) {
        SharedPreferences.Editor settings = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE).edit();
        settings.putLong(prefName, prefValue);
        settings.commit();
    }

    // Lecture et écriture d'un Boolean
    public static boolean getBoolean(Context context, String prefName, boolean defaultValue) {
        // Booleans written by putBoolean read back here; a value stored under another type throws.
        return context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE)
                .getBoolean(prefName, defaultValue);
    }

    public static void putBoolean(Context context, String prefName, boolean prefValue) {
        SharedPreferences.Editor settings = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE).edit();
        settings.putBoolean(prefName, prefValue);
        settings.commit();
    }
}
