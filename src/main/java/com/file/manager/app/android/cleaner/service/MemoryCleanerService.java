/*
 * Bound like the cache cleaner, with one listener. startScan goes through the running processes
 * off the UI thread and skips this app, system apps and unknown packages. It merges the processes
 * of one package into one item sized by their summed private dirty memory. startClean asks the
 * system to kill each chosen package's background processes and reports, per app, the memory the
 * scan found for it. The scanning and cleaning flags are cleared in onPostExecute before the
 * listener's completion call.
 */
package com.file.manager.app.android.cleaner.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Debug;
import android.os.IBinder;
import android.text.TextUtils;

import com.file.manager.app.android.cleaner.model.AppsListItem;
import com.file.manager.app.android.misc.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the running apps (not system apps, not this app) with the memory their processes hold,
 * and frees it by killing their background processes.
 */
public class MemoryCleanerService extends Service {

    public interface OnMemoryActionListener {
        /** size: the memory found so far in this scan, in bytes. */
        void onMemoryScanProgressUpdated(Context context, long size);

        void onMemoryScanCompleted(List<AppsListItem> apps);

        /** size: the memory just freed, in bytes. */
        void onMemoryCleanProgressUpdated(long size);

        void onMemoryCleanCompleted();
    }

    public class MemoryCleanerServiceBinder extends Binder {
        public MemoryCleanerService getCleanerService() {
            return MemoryCleanerService.this;
        }
    }

    private final MemoryCleanerServiceBinder mBinder = new MemoryCleanerServiceBinder();
    private OnMemoryActionListener mOnActionListener;
    private ActivityManager mActivityManager;
    private AsyncTask<Void, Long, ?> mTask;
    private boolean mIsScanning = false;
    private boolean mIsCleaning = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Fetched once here; both tasks use it from their worker threads.
        mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setOnMemoryActionListener(OnMemoryActionListener listener) {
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
        mIsScanning = true;
        mTask = new TaskScan().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void startClean(List<AppsListItem> apps) {
        mIsCleaning = true;
        mTask = new TaskClean(new ArrayList<>(apps)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class TaskScan extends AsyncTask<Void, Long, List<AppsListItem>> {

        @Override
        protected List<AppsListItem> doInBackground(Void... params) {
            List<AppsListItem> apps = new ArrayList<>();
            PackageManager pm = getPackageManager();
            long total = 0;
            // getRunningAppProcesses can return null; the scan then completes with an empty list.
            List<ActivityManager.RunningAppProcessInfo> processes = mActivityManager.getRunningAppProcesses();
            if (processes == null) {
                return apps;
            }
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // "pkg:remote" is a second process of pkg
                String packageName = process.processName.split(":")[0];
                // Skips this app, so the cleaner never lists itself, and any system app.
                if (TextUtils.equals(packageName, getPackageName()) || Utils.isSystemApp(MemoryCleanerService.this, packageName)) {
                    continue;
                }
                ApplicationInfo info;
                try {
                    info = pm.getApplicationInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    // A process whose name prefix is not an installed package is skipped.
                    continue;
                }
                // getTotalPrivateDirty() is in kilobytes
                Debug.MemoryInfo[] memoryInfos = mActivityManager.getProcessMemoryInfo(new int[]{process.pid});
                // For example, 20480 KB becomes 20971520 bytes; the 1024L keeps the product in
                // long arithmetic.
                long memory = memoryInfos[0].getTotalPrivateDirty() * 1024L;

                // Linear search that merges processes of one package: com.app at 30 MB and
                // com.app:remote at 10 MB give one item of 40 MB.
                AppsListItem item = null;
                for (AppsListItem app : apps) {
                    if (app.mPackageName.equals(packageName)) {
                        item = app;
                        break;
                    }
                }
                if (item == null) {
                    apps.add(new AppsListItem(packageName, pm.getApplicationLabel(info).toString(), pm.getApplicationIcon(info), memory));
                } else {
                    item.mCacheSize += memory;
                }
                total += memory;
                // Progress is the running total across all processes kept so far.
                publishProgress(total);
            }
            return apps;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            if (mOnActionListener != null) {
                mOnActionListener.onMemoryScanProgressUpdated(MemoryCleanerService.this, values[0]);
            }
        }

        @Override
        protected void onPostExecute(List<AppsListItem> apps) {
            mIsScanning = false;
            if (mOnActionListener != null) {
                mOnActionListener.onMemoryScanCompleted(apps);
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
                // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission and ends
                // only processes the system treats as background.
                mActivityManager.killBackgroundProcesses(app.mPackageName);
                // The amount reported is the scan's figure for the app, not a measurement taken
                // after the kill.
                publishProgress(app.getProcessMemory());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            if (mOnActionListener != null) {
                mOnActionListener.onMemoryCleanProgressUpdated(values[0]);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // Cleared before onMemoryCleanCompleted so the activity's re-enabled controls face an
            // idle service.
            mIsCleaning = false;
            if (mOnActionListener != null) {
                mOnActionListener.onMemoryCleanCompleted();
            }
        }
    }
}
