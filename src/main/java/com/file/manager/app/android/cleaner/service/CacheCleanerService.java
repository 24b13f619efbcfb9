/*
 * A bound service that a client drives in two steps. startScan walks each installed app's external
 * cache folder off the UI thread, reporting the running total and then the apps whose folder is
 * not empty. cleanCache empties the chosen folders and reports the bytes freed per app. Results
 * reach one listener through AsyncTask's UI-thread callbacks. The scanning and cleaning flags are
 * set on start and cleared in onPostExecute, and mTask holds only the latest task, so getStatus
 * reflects whichever task began last.
 */
package com.file.manager.app.android.cleaner.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

import com.file.manager.app.android.cleaner.model.AppsListItem;
import com.file.manager.app.android.cleaner.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the installed apps whose cache folder on external storage (Android/data/<package>/cache)
 * holds bytes, and empties those folders.
 */
public class CacheCleanerService extends Service {

    public interface OnActionListener {
        /** size: the cache found so far in this scan, in bytes. */
        void onScanProgressUpdated(Context context, long size);

        void onScanCompleted(List<AppsListItem> apps);

        /** size: the bytes just freed for one app. */
        void onCleanProgressUpdated(long size);

        void onCleanCompleted();
    }

    public class CleanerServiceBinder extends Binder {
        public CacheCleanerService getCleanerService() {
            return CacheCleanerService.this;
        }
    }

    private final CleanerServiceBinder mBinder = new CleanerServiceBinder();
    private OnActionListener mOnActionListener;
    private AsyncTask<Void, Long, ?> mTask;
    private boolean mIsScanning = false;
    private boolean mIsCleaning = false;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setOnActionListener(OnActionListener listener) {
        mOnActionListener = listener;
    }

    public boolean isScanning() {
        return mIsScanning;
    }

    public boolean isCleaning() {
        return mIsCleaning;
    }

    /** The status of the current (or last) scan or clean task; PENDING before any. */
    public AsyncTask.Status getStatus() {
        return mTask == null ? AsyncTask.Status.PENDING : mTask.getStatus();
    }

    public void startScan() {
        // Set before executing so isScanning is already true when this call returns.
        mIsScanning = true;
        mTask = new TaskScan().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Empties the cache folders of the given apps. cleanAll tells that the whole group is
     * checked; apps then already holds every app of the scan.
     */
    public void cleanCache(List<AppsListItem> apps, boolean cleanAll) {
        mIsCleaning = true;
        // The list is copied so the caller may change its own list while the task runs.
        mTask = new TaskClean(new ArrayList<>(apps)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    static File getCacheDir(String packageName) {
        // For example, package com.example maps to <external
        // storage>/Android/data/com.example/cache.
        return new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName + "/cache");
    }

    /**
     * Sums file lengths recursively; a missing folder, or one whose listing fails, counts as 0, so
     * apps without a cache folder drop out of the scan.
     */
    static long getSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    private class TaskScan extends AsyncTask<Void, Long, List<AppsListItem>> {

        @Override
        protected List<AppsListItem> doInBackground(Void... params) {
            List<AppsListItem> apps = new ArrayList<>();
            PackageManager pm = getPackageManager();
            long total = 0;
            for (ApplicationInfo info : pm.getInstalledApplications(0)) {
                long size = getSize(getCacheDir(info.packageName));
                // Only apps with bytes in their folder are listed, and progress is published only
                // for them.
                if (size > 0) {
                    apps.add(new AppsListItem(info.packageName, pm.getApplicationLabel(info).toString(), pm.getApplicationIcon(info), size));
                    total += size;
                    // The value published is the running total, not this app's size.
                    publishProgress(total);
                }
            }
            return apps;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            if (mOnActionListener != null) {
                mOnActionListener.onScanProgressUpdated(CacheCleanerService.this, values[0]);
            }
        }

        @Override
        protected void onPostExecute(List<AppsListItem> apps) {
            // Cleared before the callback so that the listener sees an idle service and may start
            // another task.
            mIsScanning = false;
            if (mOnActionListener != null) {
                mOnActionListener.onScanCompleted(apps);
            }
        }
    }

    private class TaskClean extends AsyncTask<Void, Long, Void> {
        private final List<AppsListItem> mApps;

        TaskClean(List<AppsListItem> apps) {
            mApps = apps;
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (AppsListItem app : mApps) {
                File cacheDir = getCacheDir(app.mPackageName);
                // Measured before and after, so the amount reported is what was actually removed;
                // files that fail to delete are not counted.
                long before = getSize(cacheDir);
                // the folder's contents go, the folder itself stays
                File[] children = cacheDir.listFiles();
                if (children != null) {
                    for (File child : children) {
                        FileUtil.deleteFileOrDirectory(child);
                    }
                }
                // For example, 12 MB before with 2 MB of undeletable files left reports 10 MB.
                publishProgress(before - getSize(cacheDir));
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            if (mOnActionListener != null) {
                mOnActionListener.onCleanProgressUpdated(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // Cleared before onCleanCompleted so the listener sees an idle service.
            mIsCleaning = false;
            if (mOnActionListener != null) {
                mOnActionListener.onCleanCompleted();
            }
        }
    }
}
