/*
 * Process-wide holder. On start it records itself for getInstance, refreshes the roots cache in
 * the background, initializes the new-file database and starts the two file-watching services. Its
 * public scan fields are read directly by the activities that list scan results.
 */
package com.file.manager.app.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.file.manager.app.android.database.NewFileDbHelper;
import com.file.manager.app.android.misc.RootsCache;
import com.file.manager.app.android.service.FileMonitorService;
import com.file.manager.app.android.service.FileObService;

import java.util.ArrayList;

public class DocumentsApplication extends Application {
    /** State of the storage scan: 0 none, 1 scanning, 2 done. */
    public static int scanState = 0;
    public static boolean isHomeGridExpanded = false;

    /**
     * Set in onCreate, so getInstance returns null before the application object is created.
     */
    static DocumentsApplication sInstance;

    /** File lists of the last storage scan, set by NativeScanService. */
    public ArrayList<String> largeFiles;
    public ArrayList<String> apkFiles;
    public ArrayList<String> cacheFiles;

    private RootsCache mRoots;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        mRoots = new RootsCache(this);
        mRoots.updateAsync();

        NewFileDbHelper.init(this);

        startService(new Intent(this, FileMonitorService.class));
        startService(new Intent(this, FileObService.class).setAction("com.svgs.ACTION_COMMAND_START"));
    }

    public static DocumentsApplication getInstance() {
        return sInstance;
    }

    public static RootsCache getRootsCache(Context context) {
        // Works from any Context because it goes through the application context, which is this
        // class.
        return ((DocumentsApplication) context.getApplicationContext()).mRoots;
    }
}
