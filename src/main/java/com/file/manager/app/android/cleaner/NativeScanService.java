/*
 * Runs a native storage scan of the external storage root in an AsyncTask started by
 * onStartCommand. While it runs, a Handler sends a simulated, slowing progress value to the
 * listener. When the scan finishes, the result lists go into DocumentsApplication fields and the
 * category sizes are saved to preferences. Completion is reported after a short delay. Clients
 * bind, get the instance through NativeScanServiceBuilder.getService, and set
 * scanProgressListener; onCreate records total and used storage and the saved file count
 * beforehand.
 */
package com.file.manager.app.android.cleaner;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.file.manager.app.android.DocumentsApplication;
import com.file.manager.app.android.extra.AmzPrefUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class NativeScanService extends Service {
    /**
     * File count saved under pre_key_file_count and read once in onCreate; progressUpdater treats
     * it as the 100 % mark.
     */
    private long fileCount;
    long totalStorageSize;
    long usedStorageSize;

    HashMap<String, ArrayList<String>> dataSet;

    static {
        // Loaded when the class initializes, before any native method below can be called.
        System.loadLibrary("scan");
    }

    /**
     * onPostExecute reads the keys largeFiles, apkFiles and cacheFiles from the returned map; the
     * size getters below are read only after this call has returned.
     */
    public native HashMap<String, ArrayList<String>> getFilesMap(String path);

    public native long getApkSize();

    public native long getAudioSize();

    public native long getCacheSize();

    public native long getDocSize();

    public native long getImageSize();

    public native long getLargeFileSize();

    public native long getScannedSize();

    public native long getVideoSize();

    Handler handler = new Handler() {
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Simulated progress that slows down as it approaches 100
                    if (!(fakeProgress > 99d)) {
                        if (fakeProgress > 98d) {
                            interval = 0.01d;
                        } else if (fakeProgress > 96d) {
                            interval = 0.05d;
                        } else {
                            // The step is (100 − progress) / 11, kept within bounds: at 0 it is
                            // 9.09, capped to 3; at 70 it is 2.73; at 79 it is 1.91, below 2, so
                            // it becomes 0.1. Above 96 and 98 steps shrink to 0.05 and 0.01, and
                            // above 99 progress stops rising.
                            interval = (100d - fakeProgress) / 11d;

                            if (interval < 2d) {
                                interval = 0.1d;
                            }

                            if (interval > 3d) {
                                interval = 3d;
                            }
                        }

                        fakeProgress += interval;
                        if (scanProgressListener != null) {
                            scanProgressListener.onProgressUpdate((int) (fakeProgress));
                        }
                    }
                    // Rescheduled every 230 ms even once progress stops rising; only
                    // removeMessages(1) in onPostExecute ends this loop.
                    handler.sendEmptyMessageDelayed(1, 230);
                    break;
                case 2:
                    // Marks the scan as finished before the listener is told.
                    DocumentsApplication.scanState = 2;
                    if (scanProgressListener != null) {
                        scanProgressListener.onScanCompleted();
                    }
                    break;
            }
        }
    };
    /**
     * Set by a bound client; every use checks for null, so a scan can run with no client attached.
     */
    ScanProgressListener scanProgressListener;
    /**
     * Reports scanned size over fileCount as a percentage, for example 250 of 1000 gives 25, every
     * 200 ms. With a count of 0 it reports nothing and does not reschedule.
     */
    Runnable progressUpdater = new Runnable() {
        public final void run() {
            if (fileCount != 0) {
                int p = (int) ((double) getScannedSize() / fileCount * 100);
                if (scanProgressListener != null) {
                    scanProgressListener.onProgressUpdate(p);
                }
                handler.postDelayed(this, 200);
            }
        }
    };
    /**
     * Shared by the tick handler and the scan task; it is reset to 0 in onPreExecute and, after
     * the scan, sets the completion delay.
     */
    double fakeProgress = 0d;
    double interval = 3.0;

    @Override
    public IBinder onBind(Intent intent) {

        // Returns a Binder whose getService() hands clients this service.
        return new NativeScanServiceBuilder();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent starts no scan.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        AsyncTask<Void, Integer, HashMap<String, ArrayList<String>>> nativeScan = new AsyncTask<Void, Integer, HashMap<String, ArrayList<String>>>() {
            private long startTime;

            @Override
            protected HashMap<String, ArrayList<String>> doInBackground(Void... params) {
                return getFilesMap(Environment.getExternalStorageDirectory().getPath());
            }

            @Override
            protected void onPostExecute(HashMap<String, ArrayList<String>> files) {
                if (scanProgressListener != null) {
                    // Shows 100, then removes pending ticks so a later simulated step can't lower
                    // the displayed value.
                    scanProgressListener.onProgressUpdate(100);
                }
                handler.removeMessages(1);

                dataSet = files;
                DocumentsApplication app = (DocumentsApplication) getApplication();
                app.largeFiles = dataSet.get("largeFiles");
                app.apkFiles = dataSet.get("apkFiles");
                app.cacheFiles = dataSet.get("cacheFiles");

                AmzPrefUtil.saveLong(NativeScanService.this, "pre_key_total_space", totalStorageSize);
                AmzPrefUtil.saveLong(NativeScanService.this, "pre_key_used_space", usedStorageSize);
                AmzPrefUtil.saveLong(NativeScanService.this, "pre_key_image_space", getImageSize());
                AmzPrefUtil.saveLong(NativeScanService.this, "pre_key_audio_space", getAudioSize());
                AmzPrefUtil.saveLong(NativeScanService.this, "pre_key_video_space", getVideoSize());
                AmzPrefUtil.saveLong(NativeScanService.this, "pre_key_doc_space", getDocSize());
                AmzPrefUtil.saveLong(NativeScanService.this, "pre_key_apk_space", getApkSize());
                // Everything outside the five categories counts as other space: 40 GB used minus
                // 10 + 2 + 8 + 1 + 3 GB gives 16 GB.
                AmzPrefUtil.saveLong(NativeScanService.this, "pre_key_other_space", usedStorageSize - getImageSize() - getAudioSize() - getVideoSize() - getDocSize() - getApkSize());
                AmzPrefUtil.saveLong(NativeScanService.this, "pre_key_large_file_space", getLargeFileSize());
                AmzPrefUtil.saveLong(NativeScanService.this, "pre_key_cache_space", getCacheSize());

                // Completion follows after (100 − fakeProgress) × 30 ms, for example 450 ms when
                // the simulated value had reached 85.
                handler.sendEmptyMessageDelayed(2, (long) ((100 - fakeProgress) * 30));
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                Log.d("TTTAO", "nativeScan.onPreExecute");

                // scanState stays 1 while the scan runs; handler message 2 sets it to 2.
                DocumentsApplication.scanState = 1;
                startTime = System.currentTimeMillis();

                // Each scan restarts the simulated value at 0, with the first tick after 500 ms.
                fakeProgress = 0d;
                handler.sendEmptyMessageDelayed(1, 500);
            }
        };
        nativeScan.execute();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        File storageDir = Environment.getExternalStorageDirectory();
        totalStorageSize = storageDir.getTotalSpace();
        // Used space is total minus free space on external storage; both are read once, when the
        // service is created.
        usedStorageSize = totalStorageSize - storageDir.getFreeSpace();
        fileCount = AmzPrefUtil.getLong(this, "pre_key_file_count", 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binder returned from onBind; getService gives clients this instance so they can set
     * scanProgressListener.
     */
    public final class NativeScanServiceBuilder extends Binder {
        public NativeScanService getService() {
            return NativeScanService.this;
        }
    }

    public interface ScanProgressListener {
        void onProgressUpdate(int progress);

        void onScanCompleted();
    }
}
