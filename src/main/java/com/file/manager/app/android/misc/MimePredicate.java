package com.file.manager.app.android.misc;

public final class MimePredicate {

    /** Packages and archives: the apps that open them want a plain file Uri. */
    public static final String[] SPECIAL_MIMES = new String[] {
            "application/vnd.android.package-archive",
            "application/zip",
            "application/rar",
            "application/vnd.rar",
            "application/x-rar-compressed",
            "application/x-7z-compressed",
            "application/x-tar",
            "application/gzip",
            "application/x-gzip" };

    /** True when test matches one of the filters; a filter may have a wildcard subtype, as "image/*". */
    public static boolean mimeMatches(String[] filters, String test) {
        if (test == null) {
            return false;
        }
        for (String filter : filters) {
            if (mimeMatches(filter, test)) {
                return true;
            }
        }
        return false;
    }

    private static boolean mimeMatches(String filter, String test) {
        if (filter.equals(test) || "*/*".equals(filter)) {
            return true;
        }
        return filter.endsWith("/*")
                && test.startsWith(filter.substring(0, filter.length() - 1));
    }
}
