/*
 * Writes three files of set sizes into emulated external storage, runs CleanTestActivity with
 * AsyncTasks inline, and reads its expandable list. The list must hold three groups named
 * apkFiles, largeFiles and cacheFiles, in that order, each with one child showing a written file's
 * path. A time label must show digits followed by ms.
 */
package com.file.manager.app.android.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.file.manager.app.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** J13: the test screen lists the native scan's three groups with the time taken. */
@RunWith(RobolectricTestRunner.class)
public class CleanTestActivityTest {

    /**
     * Creates the parent folders and sets the file's length without writing data, giving a file of
     * exactly size bytes; returns the path the list is expected to show.
     */
    private static String write(String name, long size) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(size);
        }
        return file.getPath();
    }

    @Test
    public void listsApkLargeAndCacheGroups() throws IOException {
        // Paths are in group order, so each file must land in exactly one group: the apk, the 11
        // MiB (11,534,336-byte) video, and the file inside a cache folder.
        String[] paths = {write("Download/a.apk", 100), write("Movies/big.mkv", 11L * 1024 * 1024),
                write("app/cache/c.tmp", 10)};
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        CleanTestActivity activity = Robolectric.buildActivity(CleanTestActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.lv_content);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        String[] groups = {"apkFiles", "largeFiles", "cacheFiles"};
        assertEquals(groups.length, adapter.getGroupCount());
        for (int i = 0; i < groups.length; i++) {
            TextView title = (TextView) adapter.getGroupView(i, false, null, list).findViewById(R.id.parent_title);
            assertEquals(groups[i], title.getText().toString());
            assertEquals(1, adapter.getChildrenCount(i));
            TextView child = (TextView) adapter.getChildView(i, 0, true, null, list).findViewById(R.id.child_title);
            assertEquals(paths[i], child.getText().toString());
        }
        // The elapsed time is checked only for its form, one or more digits then ms, since its
        // value varies.
        assertTrue(((TextView) activity.findViewById(R.id.tv_time)).getText().toString().matches("\\d+ms"));
    }
}
