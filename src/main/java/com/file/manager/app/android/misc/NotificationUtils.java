package com.file.manager.app.android.misc;

import android.content.Context;

/**
 * Helpers for building the app's notifications.
 */
public final class NotificationUtils {

    /** A string resource for notification text. */
    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }
}
