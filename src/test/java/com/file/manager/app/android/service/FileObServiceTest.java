/*
 * Runs FileObService under Robolectric against a real folder on disk. A file created in the public
 * Downloads folder must produce a notification titled with the file's name that opens
 * NewFileActivity. After the stop action, a later file must post nothing. A second test checks
 * that repeated start commands leave exactly one of the service's logging threads alive, and that
 * stop or destroy ends it. File events arrive on another thread, so the tests wait with sleeps and
 * latches instead of idling a looper.
 */
package com.file.manager.app.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;

import com.file.manager.app.android.NewFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * J8: a file created in Downloads posts a notification titled with its name; STOP stops watching.
 * Robolectric's FileObserver hands the observer the events of a java.nio WatchService on the folder.
 */
@RunWith(RobolectricTestRunner.class)
public class FileObServiceTest {

    /**
     * Reads the title the notification builder stored under EXTRA_TITLE.
     */
    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void aFileCreatedInDownloadsPostsItsNameUntilStop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The folder must exist before the service starts watching it; mkdirs runs only when it is
        // missing.
        assertTrue(downloads.isDirectory() || downloads.mkdirs());
        // Started-service intents are popped until FileObService's intent comes up, and that
        // intent is used to start the service.
        Intent start = shadowOf(app).getNextStartedService();
        while (!FileObService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        ServiceController<FileObService> service =
                Robolectric.buildService(FileObService.class, start).create().startCommand(0, 1);
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        assertTrue(new File(downloads, "report.pdf").createNewFile());
        // Polls up to 500 times at 20 ms, about 10 s, for the first notification.
        for (int i = 0; i < 500 && notifications.size() == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals("report.pdf", title(notifications.getNotification(0)));
        assertEquals(NewFileActivity.class.getName(), shadowOf(notifications.getNotification(0)
                .contentIntent).getSavedIntent().getComponent().getClassName());

        // The same intent with the stop action is sent as start id 2.
        service.withIntent(new Intent(start).setAction("com.svgs.ACTION_COMMAND_STOP")).startCommand(0, 2);
        // A watcher of the test's own sees the next file; the service's, stopped, posts nothing.
        final CountDownLatch seen = new CountDownLatch(1);
        // This observer on the same folder watches only CREATE. Its latch proves the event for
        // late.txt was delivered, so a missing notification is not just a late one.
        FileObserver witness = new FileObserver(downloads.getPath(), FileObserver.CREATE) {
            @Override
            public void onEvent(int event, String path) {
                seen.countDown();
            }
        };
        witness.startWatching();
        assertTrue(new File(downloads, "late.txt").createNewFile());
        assertTrue(seen.await(10, TimeUnit.SECONDS));
        witness.stopWatching();
        // Extra time in which the service could still post if it were still watching.
        Thread.sleep(200);
        // The notification with id 0 still carries report.pdf's title, so late.txt did not replace
        // it.
        assertEquals("report.pdf", title(notifications.getNotification(0)));
    }

    /** The service's logging threads now alive. */
    private static long loggers() throws InterruptedException {
        // The pause lets threads finish starting or ending before they are counted.
        Thread.sleep(200);
        // Counts live threads that have, somewhere in their stack, a run method of a class nested
        // in FileObService (its name starts with FileObService's name plus "$").
        return Thread.getAllStackTraces().keySet().stream().filter(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(e -> e.getClassName().startsWith(FileObService.class.getName() + "$")
                        && e.getMethodName().equals("run"))).count();
    }

    @Test
    public void repeatedStartsKeepOneLoggingThreadAndStopOrDestroyEndsIt() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FileObService.class)
                .setAction("com.svgs.ACTION_COMMAND_START");
        ServiceController<FileObService> service = Robolectric.buildService(FileObService.class, start)
                .create().startCommand(0, 1).startCommand(0, 2).startCommand(0, 3);
        assertEquals(1, loggers());
        // The stop action must end the logging thread.
        service.withIntent(new Intent(start).setAction("com.svgs.ACTION_COMMAND_STOP")).startCommand(0, 4);
        assertEquals(0, loggers());
        // A new start followed by destroy, with no stop, must also leave no logging thread.
        service.withIntent(start).startCommand(0, 5).destroy();
        assertEquals(0, loggers());
    }
}
