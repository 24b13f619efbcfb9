/*
 * Reads the rows of one SQLite table into NewFileInfo objects, using the open database it is given
 * by NewFileDbHelper. A query copies every matching row's columns into a new object and returns
 * them as a list ordered by date, newest first.
 */
package com.file.manager.app.android.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.file.manager.app.android.model.NewFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The files FileMonitorService found, one row per MediaStore _ID.
 */
public class NewFileDb {
    public static final String TABLE = "t_new_file_info";
    /**
     * id INTEGER PRIMARY KEY makes id the rowid, so each id appears in at most one row.
     */
    static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " ("
            + "id INTEGER PRIMARY KEY, data TEXT, date INTEGER, display_name TEXT, mime_type TEXT)";

    public SQLiteDatabase database;

    NewFileDb(SQLiteDatabase database) {
        this.database = database;
    }

    /** Rows matching where (with ? args; null for all), newest first. */
    public List<NewFileInfo> queryAllNewFile(String where, String[] args) {
        List<NewFileInfo> list = new ArrayList<NewFileInfo>();
        // Null columns selects all of them; with no matching rows the list comes back empty.
        Cursor cursor = database.query(TABLE, null, where, args, null, null, "date DESC");
        try {
            while (cursor.moveToNext()) {
                NewFileInfo info = new NewFileInfo();
                info.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                info.data = cursor.getString(cursor.getColumnIndexOrThrow("data"));
                info.date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
                info.displayName = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
                info.mimeType = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
                list.add(info);
            }
        } finally {
            // Closed in finally, so the cursor is released even if getColumnIndexOrThrow throws
            // for a missing column.
            cursor.close();
        }
        return list;
    }
}
