/*
 * Watches the public Downloads directory with FileObserver and posts a notification opening
 * NewFileActivity when a file is created there; every other event is only logged. Watching is
 * driven by actions in onStartCommand. The START action tears down any previous watch, creates one
 * observer per entry of paths and starts a thread that logs the observer count. The STOP action
 * and onDestroy both go through stopObserving, which ends that thread and then stops and clears
 * the observers. Binding throws.
 */
package com.file.manager.app.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IBinder;
import android.util.Log;

import com.file.manager.app.android.NewFileActivity;
import com.file.manager.app.android.R;

import java.util.ArrayList;

public class FileObService extends Service {
    /**
     * This list is filled once in onCreate with only the Downloads path, so each START creates
     * exactly one observer.
     */
    private ArrayList<String> paths = new ArrayList<String>();
    /**
     * Holds every observer created by the latest START. stopObserving stops and empties it, so
     * observers from earlier starts do not keep receiving events.
     */
    private ArrayList<FileObserver> observers = new ArrayList<FileObserver>();

    @Override
    public void onCreate() {
        super.onCreate();
        paths.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
    }

    /**
     * Holds only the most recently created observer; the observers list is what the stop logic
     * works from.
     */
    FileObserver observer;
    private Thread logThread;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent, and in that case nothing starts watching.
        if(intent != null) {
            String action = intent.getAction();
            if ("com.svgs.ACTION_COMMAND_START".equals(action)) {
                // Stopping first means a repeated START replaces the watch instead of adding a
                // second observer for the same path.
                stopObserving();
                for (int i = 0; i < paths.size(); i++) {
                    String path = paths.get(i);

                    Log.d("FileObService", "watching path:" + path);
                    // FileObserver delivers onEvent on its own background thread, not the main
                    // thread, so the notification below is posted from that thread.
                    observer = new FileObserver(path, FileObserver.ALL_EVENTS) {
                        // set up a file observer to watch this directory on sd card
                        @Override
                        public void onEvent(int event, String file) {
                            // 0x8000 is the inotify IN_IGNORED flag: the watch was removed
                            if ((event & 0x8000) != 0) {
                                Log.d("FileObService", "return !!!!!");
                            } else {
                                // Masking with ALL_EVENTS drops the flag bits above the event
                                // bits, so single events match the cases below. An event with
                                // several event bits still set falls through to the default case.
                                int sanitizedEvent = event & FileObserver.ALL_EVENTS;

                                switch (sanitizedEvent) {
                                    case FileObserver.ACCESS:
                                        Log.d("FileObService", "EVENT: ACCESS: File: " + file + "\n");
                                        break;
                                    case FileObserver.ATTRIB:
                                        Log.d("FileObService", "EVENT: ATTRIB: File: " + file + "\n");
                                        break;
                                    case FileObserver.CLOSE_NOWRITE:
                                        Log.d("FileObService", "EVENT: CLOSE_NOWRITE: File: " + file + "\n");
                                        break;
                                    case FileObserver.CLOSE_WRITE:
                                        Log.d("FileObService", "EVENT: CLOSE_WRITE: File: " + file + "\n");
                                        break;
                                    case FileObserver.CREATE:
                                        Log.d("FileObService", "EVENT: CREATE: File: " + file + "\n");
                                        Log.d("FileObService", "nofity file add path:" + file);
                                        // FLAG_UPDATE_CURRENT keeps one PendingIntent for request
                                        // code 0 and updates it on each creation instead of making
                                        // a new one.
                                        PendingIntent pi = PendingIntent.getActivity(FileObService.this, 0, new Intent(FileObService.this, NewFileActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

                                        // The title is the created file's name as FileObserver
                                        // reports it, relative to the watched directory.
                                        Notification notification = new Notification.Builder(FileObService.this)
                                                .setAutoCancel(true)
                                                .setContentTitle(file)
                                                .setContentText("describe")
                                                .setContentIntent(pi)
                                                .setSmallIcon(R.drawable.ic_launcher)
                                                .setWhen(System.currentTimeMillis())
                                                .build();

                                        NotificationManager mNotificationManager =(NotificationManager)getSystemService(NOTIFICATION_SERVICE);

                                        // The id 0 is reused, so each created file replaces the
                                        // previous notification instead of stacking a new one.
                                        mNotificationManager.notify(0, notification);
                                        break;
                                    case FileObserver.DELETE:
                                        Log.d("FileObService", "EVENT: DELETE: File: " + file + "\n");
                                        break;
                                    case FileObserver.DELETE_SELF:
                                        Log.d("FileObService", "EVENT: DELETE_SELF: File: " + file + "\n");
                                        break;
                                    case FileObserver.OPEN:
                                        Log.d("FileObService", "EVENT: OPEN: File: " + file + "\n");
                                        break;
                                    case FileObserver.MODIFY:
                                        Log.d("FileObService", "EVENT: MODIFY: File: " + file + "\n");
                                        break;
                                    case FileObserver.MOVED_FROM:
                                        Log.d("FileObService", "EVENT: MOVED_FROM: File: " + file + "\n");
                                        break;
                                    case FileObserver.MOVED_TO:
                                        Log.d("FileObService", "EVENT: MOVED_TO: File: " + file + "\n");
                                        break;
                                    case FileObserver.MOVE_SELF:
                                        Log.d("FileObService", "EVENT: MOVE_SELF: File: " + file + "\n");
                                        break;
                                    default:
                                        Log.d("FileObService", "EVENT: UNKNOWN (" + sanitizedEvent + "): File: " + file + "\n");
                                        break;
                                }
                            }
                        }
                    };

                    observers.add(observer);

                    observer.startWatching();
                }
                Log.d("FileObService", "onStart watching...");
                // Each START command launches a thread that logs the observer count every 6000 ms
                // until stopObserving interrupts it.
                logThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (true) {
                            Log.d("FileObService", "observer:" + observers.size() +"," +observers.get(0));
                            try {
                                Thread.sleep(6000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                // Returning on interrupt ends the loop, which is what lets the
                                // join in stopObserving complete.
                                return;
                            }
                        }
                    }
                });
                logThread.start();
            } else if("com.svgs.ACTION_COMMAND_STOP".equals(action)) {
                stopObserving();
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, passing a null
        // intent, which the check at the top handles.
        return Service.START_STICKY;
    }

    private void stopObserving() {
        // The logging thread ends before the list it reads is cleared.
        if (logThread != null) {
            // The interrupt wakes the thread from its six-second sleep, and join then blocks until
            // its run method has returned.
            logThread.interrupt();
            try {
                logThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        for(FileObserver observer : observers) {
            // stopWatching ends event delivery for this observer before the list is emptied.
            observer.stopWatching();
            Log.d("FileObService", "STOP: Observing: " + null +"\n");
        }
        observers.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destruction reuses the same teardown path as the STOP action, so the logging thread and
        // the observers end either way.
        stopObserving();
        Log.d("FileObService", "onDestory");
    }
}
