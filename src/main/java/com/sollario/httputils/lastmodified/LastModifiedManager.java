package com.sollario.httputils.lastmodified;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Last-Modified header of each URL's last completed download in the app's preferences.
 */
public class LastModifiedManager {
    /**
     * One preferences file for all URLs, keyed by the full URL string, so two spellings of one
     * address keep separate values.
     */
    private static final String PREFS = "PS_LastModified";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The stored value for url, or null when none is stored. */
    public static String lastModified(Context context, String url) {
        return prefs(context).getString(url, null);
    }

    /** A null value removes the stored one. */
    public static void saveLastModified(Context context, String url, String lastModified) {
        // apply writes to disk in the background, but the new value is visible to lastModified at
        // once.
        prefs(context).edit().putString(url, lastModified).apply();
    }
}
