package com.file.manager.app.android.extra;

import java.io.File;

public final class CounterUtils {

    /** The number of entries directly inside a folder; 0 when it is missing or unreadable. */
    public static int getFileCount(String path) {
        String[] names = new File(path).list();
        return names == null ? 0 : names.length;
    }
}
