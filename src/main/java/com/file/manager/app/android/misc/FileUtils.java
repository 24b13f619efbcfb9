package com.file.manager.app.android.misc;

import android.content.Context;
import android.provider.DocumentsContract;
import android.text.format.Formatter;

import com.file.manager.app.android.extra.Futils;

import java.io.File;

public final class FileUtils {

    public static String convertToHumanReadableSize(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }

    /** A folder's mime type is the documents directory type; a file's follows its name. */
    public static String getTypeForFile(File file) {
        if (file.isDirectory()) {
            return DocumentsContract.Document.MIME_TYPE_DIR;
        }
        return getTypeForName(file.getName());
    }

    public static String getTypeForName(String name) {
        return Futils.getTypeForName(name);
    }

    /** The last part of a path: "/a/b/c.txt" gives "c.txt". */
    public static String getName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The folder that holds a file: "/a/b/c.txt" gives "/a/b". */
    public static String getPathFromFilepath(String path) {
        int slash = path.lastIndexOf('/');
        return slash > 0 ? path.substring(0, slash) : "/";
    }

    /** A folder's own name: "/a/b" gives "b". */
    public static String getDirNameFromFilepath(String path) {
        return getName(path);
    }
}
