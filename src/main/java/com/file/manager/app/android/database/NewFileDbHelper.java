/*
 * Gives the app a single static helper for the database. It is built by init from the application
 * context, so no activity is held. getNewFileDb opens the database on first use and wraps it in
 * one shared NewFileDb. Opening creates the table through onCreate, and any version change
 * rebuilds it empty.
 */
package com.file.manager.app.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the new-file database. The application calls init once at start; the file monitor
 * writes through getNewFileDb() and NewFileLoader reads through it.
 */
public class NewFileDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "new_file.db";
    private static final int DB_VERSION = 1;

    /**
     * Null until init runs, so getInstance before init returns null.
     */
    private static NewFileDbHelper sInstance;
    private NewFileDb mNewFileDb;

    private NewFileDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static void init(Context context) {
        sInstance = new NewFileDbHelper(context.getApplicationContext());
    }

    public static NewFileDbHelper getInstance() {
        return sInstance;
    }

    /**
     * Synchronized so concurrent callers share one NewFileDb instead of each wrapping their own
     * connection.
     */
    public synchronized NewFileDb getNewFileDb() {
        if (mNewFileDb == null) {
            mNewFileDb = new NewFileDb(getWritableDatabase());
        }
        return mNewFileDb;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(NewFileDb.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and recreates it, so every recorded row is lost.
        db.execSQL("DROP TABLE IF EXISTS " + NewFileDb.TABLE);
        onCreate(db);
    }
}
