/*
 * Tells whether a mime type starts with one of a fixed list of prefixes.
 */
package com.file.manager.app.android.misc;

public final class IconUtils {
    /** Documents and packages: the types the home screen lists among new files. */
    private static final String[] SPECIAL_MIMES = {
            "application/pdf",
            "application/msword",
            "application/vnd.ms-excel",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.",
            "application/vnd.oasis.opendocument.",
            "application/rtf",
            "application/zip",
            "application/x-rar-compressed",
            "application/x-7z-compressed",
            "application/vnd.android.package-archive",
            "text/",
    };

    public static boolean isMimeSpecial(String mimeType) {
        // A null type is never special.
        if (mimeType == null) {
            return false;
        }
        for (String special : SPECIAL_MIMES) {
            // Prefix matching: "text/plain" matches "text/", and any type beginning with
            // "application/vnd.openxmlformats-officedocument." matches that entry.
            if (mimeType.startsWith(special)) {
                return true;
            }
        }
        return false;
    }
}
