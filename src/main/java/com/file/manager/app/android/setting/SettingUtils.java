/*
 * Reads the action bar colour resource; the no-argument form takes CUtils.getApplication() as its
 * context, for callers that have no Context.
 */
package com.file.manager.app.android.setting;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.file.manager.app.android.R;
import com.file.manager.app.android.cleaner.util.CUtils;

public final class SettingUtils {

    public static int getActionBarColor(Context context) {
        return ContextCompat.getColor(context, R.color.actionbar_color);
    }

    public static int getActionBarColor() {
        return getActionBarColor(CUtils.getApplication());
    }
}
