package com.file.manager.app.android.misc;

import android.webkit.MimeTypeMap;

public final class MimeTypes {

    /** The system's mime type for a lowercase extension ("pdf"), or null when unknown. */
    public static String getMimeTypeFromExtension(String extension) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
