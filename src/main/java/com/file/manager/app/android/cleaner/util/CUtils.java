package com.file.manager.app.android.cleaner.util;

import android.app.Application;
import android.content.Context;

import com.file.manager.app.android.DocumentsApplication;
import com.file.manager.app.android.extra.AmzPrefUtil;

public final class CUtils {
    public static boolean isIgnoredPkg(Context ctx, String packageName) {
        // Entries are stored "/"-separated ("/a/b"), so only a whole entry matches.
        return (AmzPrefUtil.getString(ctx, "ignore_pgks", "") + "/").contains("/" + packageName + "/");
    }
    public static boolean isIgnoredCache(Context ctx, String cacheKey) {
        return (AmzPrefUtil.getString(ctx, "ignore_cache", "") + "/").contains("/" + cacheKey + "/");
    }
    public static long getInterval(long lastTime) {
        long r = System.currentTimeMillis() - lastTime;
        // The absolute value makes a lastTime in the future still give a positive gap in
        // milliseconds.
        return Math.abs(r);
    }
    /** The running application, for lookups made where no other context is at hand. */
    public static Application getApplication() {
        return DocumentsApplication.getInstance();
    }
}
