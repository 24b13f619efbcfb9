/*
 * Watches MediaStore external content for changes. For each change it records the newest matching
 * row in the new-file table and posts a notification that leads to NewFileActivity. onCreate
 * starts a background HandlerThread and registers one MediaContentObserver on four URIs (files,
 * images, video and audio), so change callbacks run on that thread rather than the main thread.
 * Each callback queries the changed URI, inserts or updates the row by id in t_new_file_info, and
 * then notifies. onDestroy unregisters the observer and quits the thread, and binding throws.
 */
package com.file.manager.app.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.file.manager.app.android.DocumentsActivity;
import com.file.manager.app.android.NewFileActivity;
import com.file.manager.app.android.R;
import com.file.manager.app.android.database.NewFileDb;
import com.file.manager.app.android.database.NewFileDbHelper;
import com.file.manager.app.android.misc.FileUtils;
import com.file.manager.app.android.model.NewFileInfo;

import java.util.List;

public class FileMonitorService extends Service {
    /**
     * One observer instance is shared by all four registrations, so the single unregister call in
     * onDestroy removes every one of them.
     */
    private ContentObserver mExternalObserver;
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private String TAG = "FileMonitorService";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG,"FileMonitorService.onCreate");
        mHandlerThread = new HandlerThread("file_Observer");
        mHandlerThread.start();
        // The looper exists only after start(), so the thread must be started before the Handler
        // is built from it.
        mHandler = new Handler(mHandlerThread.getLooper());
        mExternalObserver = new MediaContentObserver(mHandler);
        // Files
        getContentResolver().registerContentObserver(MediaStore.Files.getContentUri("external"), false, mExternalObserver);
        // Images
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mExternalObserver);
        // Videos
        getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, mExternalObserver);
        // Audios
        getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, false, mExternalObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "FileMonitorService.onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mExternalObserver != null) {
            // Unregistering before the looper quits means no further changes are dispatched to the
            // handler that is being shut down.
            getContentResolver().unregisterContentObserver(mExternalObserver);
        }
        mHandlerThread.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private final class MediaContentObserver extends ContentObserver {

        public MediaContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public final void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            Cursor cursor = null;
            try {
                // The sort clause appends "limit 1", so the cursor holds at most one row: the one
                // with the largest DATE_ADDED. For example, of rows added at 100 and 250, only the
                // row added at 250 is returned.
                cursor = getContentResolver().query(uri, null, null, null, MediaStore.MediaColumns.DATE_ADDED + " desc limit 1");
                if (cursor == null) {
                    return;
                }
                if (cursor.moveToFirst()) {
                    String authority = uri.getAuthority();
                    final int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    final int dateIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED);
                    final int display_nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                    final int _idIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                    final int mimeTypeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
                    final int media_type = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);

                    String data = cursor.getString(dataIndex);
                    long date = cursor.getLong(dateIndex);
                    String mimeType = cursor.getString(mimeTypeIndex);
                    long id = cursor.getLong(_idIndex);

                    NewFileInfo newFile = new NewFileInfo();
                    newFile.id = id;
                    newFile.data = data;
                    newFile.date = date;
                    newFile.mimeType = mimeType;
                    // The display name is derived from the file path through FileUtils.getName,
                    // not read from the DISPLAY_NAME column.
                    newFile.displayName = FileUtils.getName(data);

                    // insert or update database
                    final NewFileDb db = NewFileDbHelper.getInstance().getNewFileDb();
                    ContentValues values = new ContentValues();
                    values.put("id", newFile.id);
                    values.put("data", newFile.data);
                    values.put("date", newFile.date);
                    values.put("display_name", newFile.displayName);
                    values.put("mime_type", newFile.mimeType);
                    String where = "id = ? ";
                    String[] selectionArgs = {String.valueOf(newFile.id)};
                    // An existing row is looked up by MediaStore id, so an item reported more than
                    // once is updated in place instead of being inserted again.
                    List<NewFileInfo> list = db.queryAllNewFile(where, selectionArgs);
                    NewFileInfo dbFile = null;
                    if (!list.isEmpty()) {
                        dbFile = list.get(0);
                    }

                    if (dbFile != null) {
                        db.database.update("t_new_file_info", values, "id = ?", new String[]{String.valueOf(newFile.id)});
                    } else {
                        db.database.insert("t_new_file_info", null, values);
                    }

                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                    ComponentName target = new ComponentName(FileMonitorService.this, DocumentsActivity.class);
                    Intent rootIntent = Intent.makeRestartActivityTask(target);
                    Intent newFileIntent = new Intent(FileMonitorService.this, NewFileActivity.class);
                    Intent[] intents = {rootIntent, newFileIntent};
                    // This is a two-intent stack: a tap restarts the DocumentsActivity task as the
                    // root and opens NewFileActivity above it. FLAG_UPDATE_CURRENT reuses a
                    // matching PendingIntent with request code 0 and refreshes it.
                    PendingIntent pendingIntent = PendingIntent.getActivities(FileMonitorService.this, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Action action = new NotificationCompat.Action(R.drawable.icon_apk, getString(R.string.open_folder), pendingIntent);
                    NotificationCompat.Action action1 = new NotificationCompat.Action(R.drawable.icon_apk, getString(R.string.open), pendingIntent);

                    Notification notification = new android.support.v7.app.NotificationCompat.Builder(FileMonitorService.this)
                            .setAutoCancel(true)
                            .setContentTitle(getString(R.string.new_file_found))
                            .setContentText(data)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setLargeIcon(BitmapFactory.decodeResource(FileMonitorService.this.getResources(), R.drawable.ic_launcher))
                            .setContentIntent(pendingIntent)
                            .setFullScreenIntent(pendingIntent, false)
                            .setWhen(System.currentTimeMillis())
                            .build();

                    // The id 0 is reused on every change, so each new notification replaces the
                    // previous one instead of adding another.
                    notificationManager.notify(0, notification);
                }
            } catch (Exception e) {
                // Any failure in the query, the database write or the notification is printed and
                // swallowed, so a single bad change does not escape the callback.
                e.printStackTrace();
            } finally {
                // Closing in the finally block covers both the success path and any exception
                // thrown after the query returned a cursor.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }
}
