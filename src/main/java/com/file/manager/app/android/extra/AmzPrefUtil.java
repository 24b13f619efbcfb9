/*
 * Reads and writes single values in one private preferences file named "amz_pref". Every call
 * looks the file up again through the given context, so no state is kept here.
 */
package com.file.manager.app.android.extra;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own saved values (scan figures, last clean times, ignore lists).
 */
public final class AmzPrefUtil {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("amz_pref", Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void saveLong(Context context, String key, long value) {
        // apply writes to disk asynchronously, but reads through the same preferences in this
        // process see the value at once.
        prefs(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
