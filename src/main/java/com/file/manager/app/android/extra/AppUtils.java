package com.file.manager.app.android.extra;

import android.content.Context;

import com.file.manager.app.android.R;

import java.util.Locale;

public final class AppUtils {
    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** The age label the home screen groups new files by, from an age in seconds. */
    public static String formatSecond(Context context, long seconds) {
        if (seconds < 60) {
            return context.getString(R.string.time_just_now);
        } else if (seconds < 3600) {
            return context.getString(R.string.time_minutes_ago, seconds / 60);
        } else if (seconds < 86400) {
            return context.getString(R.string.time_hours_ago, seconds / 3600);
        }
        return context.getString(R.string.time_days_ago, seconds / 86400);
    }

    public static int px2dip(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static int sizeUnit(long size) {
        int unit = 0;
        double value = size;
        while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit;
    }

    /** The number part of a size, e.g. "1.5" for 1536 bytes. */
    public static String formatFileSizeValue(Context context, long size) {
        int unit = sizeUnit(size);
        if (unit == 0) {
            return String.valueOf(size);
        }
        return String.format(Locale.getDefault(), "%.1f", size / Math.pow(1024, unit));
    }

    /** The unit part of a size, e.g. "KB" for 1536 bytes. */
    public static String formatFileSizeSuffix(Context context, long size) {
        return SIZE_UNITS[sizeUnit(size)];
    }
}
