package com.file.manager.app.android.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.file.manager.app.android.DocumentsActivity;
import com.file.manager.app.android.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/** J9: a mount broadcast reloads the storage roots and the home grid shows them. */
@RunWith(RobolectricTestRunner.class)
public class MountReceiverTest {

    @Test
    public void mountBroadcastReloadsTheHomeGrid() {
        DocumentsActivity activity = Home.open();
        File ext = Environment.getExternalStorageDirectory();
        new File(ext, "AppBackup").mkdirs();
        assertFalse(Home.gridTitles(activity).contains("App backup"));

        // Robolectric registers manifest receivers by their actions only: no file: data here.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
        Home.idle(Duration.ofMillis(200));
        assertTrue(Home.gridTitles(activity).contains("App backup"));
    }
}
