/*
 * Checks that FileMonitorService reacts to a change on MediaStore's files URI. It must store the
 * newest file in the new-file database once, even when the same row changes twice, and post a
 * notification whose intent opens DocumentsActivity and then NewFileActivity. MediaProvider keeps
 * rows in an in-memory SQLite table and calls notifyChange after each insert and update, which is
 * what reaches the service's content observer. After each write, idleObserverThread runs whatever
 * is queued on the looper thread named "file_Observer", so the service handles that change before
 * the next write or the asserts.
 */
package com.file.manager.app.android.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.file.manager.app.android.DocumentsActivity;
import com.file.manager.app.android.NewFileActivity;
import com.file.manager.app.android.R;
import com.file.manager.app.android.database.NewFileDbHelper;
import com.file.manager.app.android.model.NewFileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** J7: a MediaStore change records the newest file once and posts the new-file notification. */
@RunWith(RobolectricTestRunner.class)
public class FileMonitorServiceTest {
    /**
     * This is the URI the test writes to and the URI notifyChange reports; the service's observer
     * must react to changes on it.
     */
    private static final Uri FILES = MediaStore.Files.getContentUri("external");

    /** The MediaStore stand-in: a files table that sorts as asked and notifies on each write. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Package-private so the test can seed a row directly, without a change notification.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER, mime_type TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("files", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert("files", null, values);
            // Without this notification, no content observer would be told of the write and the
            // service would record nothing.
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // The update notifies too, so a rename of an existing row reaches the service as a
            // second change.
            int count = db.update("files", values, selection, args);
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /**
     * Builds one row of the files table; every row gets the PDF mime type.
     */
    private static ContentValues file(long id, String path, long date) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("_data", path);
        values.put("date_added", date);
        values.put("mime_type", "application/pdf");
        return values;
    }

    /** Runs what the service's observer thread has been handed. */
    private static void idleObserverThread() {
        // Every looper is checked, and only the one on the thread named "file_Observer" is idled,
        // which runs its queued messages on the test thread.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("file_Observer".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
    }

    @Test
    public void aMediaStoreChangeRecordsTheNewestFileOnceAndPostsTheNotification() {
        Application app = RuntimeEnvironment.getApplication();
        // The provider is registered under MediaStore's real authority, so resolver calls to
        // FILES, and the service's queries, reach this table.
        MediaProvider media = Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY).get();
        // Row 1, with date 100, exists before the service starts and is written without a
        // notification, so it is older than anything the service is told about.
        media.db.insert("files", null, file(1, "/sdcard/Download/older.pdf", 100));
        // The queue of started-service intents can hold other services, so it is popped until
        // FileMonitorService's intent comes up, and that intent is used to start the service.
        Intent started = shadowOf(app).getNextStartedService();
        while (!FileMonitorService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(FileMonitorService.class, started).create().startCommand(0, 1);

        ContentResolver resolver = app.getContentResolver();
        // Row 2 has date 200, newer than row 1, and its insert sends a notification.
        resolver.insert(FILES, file(2, "/sdcard/Download/new.pdf", 200));
        idleObserverThread();
        // Notified again after MediaStore renamed the same file: its row is updated, not added.
        resolver.update(FILES, file(2, "/sdcard/Download/renamed.pdf", 200), "_id = ?", new String[] {"2"});
        idleObserverThread();

        List<NewFileInfo> recorded = NewFileDbHelper.getInstance().getNewFileDb().queryAllNewFile(null, null);
        // One recorded row, with id 2 and the renamed path, shows the second change updated the
        // stored file rather than adding a new one.
        assertEquals(1, recorded.size());
        assertEquals(2, recorded.get(0).id);
        assertEquals("/sdcard/Download/renamed.pdf", recorded.get(0).data);
        // The display name is derived from the new path's last segment.
        assertEquals("renamed.pdf", recorded.get(0).displayName);
        assertEquals("application/pdf", recorded.get(0).mimeType);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts the notification with id 0.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals(app.getString(R.string.new_file_found),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The content intent holds two intents in order, DocumentsActivity first and then
        // NewFileActivity, so opening it lands on NewFileActivity above the main screen.
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(DocumentsActivity.class.getName(), opens[0].getComponent().getClassName());
        assertEquals(NewFileActivity.class.getName(), opens[1].getComponent().getClassName());
    }
}
