/*
 * Checks how ExternalStorageProvider turns a file into a document id. A file under the primary
 * external root gets "primary:" plus its path below the root. A file under no root, including a
 * sibling folder whose path text starts with the root's path, must throw FileNotFoundException.
 */
package com.file.manager.app.android.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class ExternalStorageProviderTest {

    @Test
    public void docIdIsTheRootIdAndThePathUnderTheRoot() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Download/a.pdf");
        assertEquals("primary:Download/a.pdf",
                ExternalStorageProvider.getInstance().getDocIdForFileMaybeCreate(file));
    }

    /** Outside every root, including a sibling whose path only starts like the root's. */
    @Test
    public void fileUnderNoRootIsNotFound() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The second path shares the root's text as a prefix, "root-other", so only a check on
        // whole path segments treats it as outside.
        for (File file : new File[] { new File("/outside/a.pdf"), new File(root + "-other/a.pdf") }) {
            try {
                ExternalStorageProvider.getInstance().getDocIdForFileMaybeCreate(file);
                // This is reached only if no exception was thrown; the message names the file that
                // was wrongly accepted.
                fail(file.getPath());
            } catch (FileNotFoundException expected) {
            }
        }
    }
}
