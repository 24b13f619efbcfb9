/*
 * Drives the home screen of DocumentsActivity under Robolectric and checks its tool grid, storage
 * line, expand toggle and new-files list. Each test opens the activity with Home.open, finds views
 * by id, and calls Home.idle after an action and before checking its effect. For the new-files
 * tests, an in-memory content provider is registered under the "media" authority, so the home
 * screen's MediaStore query reads rows the test inserted. HeldMediaStore holds that query on a
 * latch so the activity can be destroyed while the query is still running. The texts helper
 * flattens one list entry into a single string for comparison.
 */
package com.file.manager.app.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.file.manager.app.android.DocumentsActivity;
import com.file.manager.app.android.DocumentsApplication;
import com.file.manager.app.android.Home;
import com.file.manager.app.android.NewFileActivity;
import com.file.manager.app.android.R;
import com.file.manager.app.android.cleaner.AnalysisScanningActivity;
import com.file.manager.app.android.cleaner.CpuCDActivity;
import com.file.manager.app.android.cleaner.SpeedUpActivity;
import com.file.manager.app.android.extra.FtpActivity;
import com.file.manager.app.android.misc.FileUtils;
import com.file.manager.app.android.model.DocumentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric supplies the Android framework, so views, intents and content providers work without
 * a device.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /** J2: the grid holds the roots and the four tools; the storage row shows free/total. */
    @Test
    public void gridListsRootsAndToolsWithStorageText() throws Exception {
        // The files are created before the activity opens, so the Downloads tile counts them; the
        // expected count is "( 2 )".
        File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        new File(download, "a.txt").createNewFile();
        new File(download, "b.txt").createNewFile();
        DocumentsActivity activity = Home.open();

        // Robolectric creates a public folder such as Bluetooth when it is asked for, so it shows.
        assertEquals(Arrays.asList("Downloads", "Images", "Audio", "Videos", "Analysis", "Speed up",
                "CPU cooler", "FTP", "Apps", "Recent", "Processes", "Bluetooth"), Home.gridTitles(activity));
        // getView with a null convertView inflates a fresh tile at each position, so every tile's
        // image is checked, not a recycled one.
        GridView grid = (GridView) activity.findViewById(R.id.gv_menu);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            assertNotNull(((ImageView) tile.findViewById(R.id.image)).getDrawable());
        }
        // Position 0 is Downloads, the first entry in the expected title order.
        View downloads = grid.getAdapter().getView(0, null, grid);
        assertEquals("( 2 )", ((TextView) downloads.findViewById(R.id.nub)).getText().toString());
        // Only the total after the "/" is compared, because the free-space part before it depends
        // on the host disk at run time.
        String size = ((TextView) activity.findViewById(R.id.tv_size)).getText().toString();
        assertTrue(size, size.endsWith("/" + FileUtils.convertToHumanReadableSize(activity,
                Environment.getExternalStorageDirectory().getTotalSpace())));
    }

    /** J2: the expand icon grows the grid from 2 rows to all 3, and back. */
    @Test
    public void expandIconTogglesTheGridHeight() {
        DocumentsActivity activity = Home.open();
        GridView grid = (GridView) activity.findViewById(R.id.gv_menu);
        View tile = grid.getAdapter().getView(0, null, grid);
        // Both measure specs are 0, which is MeasureSpec.UNSPECIFIED with size 0, so the tile
        // reports its natural height; that height is the unit for one grid row.
        tile.measure(0, 0);
        int row = tile.getMeasuredHeight();
        View gridBox = activity.findViewById(R.id.ll_grid);
        ImageView expand = (ImageView) activity.findViewById(R.id.iv_expand);
        // Collapsed, the grid box is sized to show 2 rows.
        assertEquals(2 * row, gridBox.getLayoutParams().height);

        // After the click, 300 ms of idling lets the height change finish before the height is
        // read.
        expand.performClick();
        Home.idle(Duration.ofMillis(300));
        assertEquals(3 * row, gridBox.getLayoutParams().height);
        // The expanded state is kept in a static field on DocumentsApplication.
        assertTrue(DocumentsApplication.isHomeGridExpanded);
        assertEquals(R.drawable.ic_expand_less, shadowOf(expand.getDrawable()).getCreatedFromResId());

        // A second click returns to 2 rows and to the expand_more icon.
        expand.performClick();
        Home.idle(Duration.ofMillis(300));
        assertEquals(2 * row, gridBox.getLayoutParams().height);
        assertEquals(R.drawable.ic_expand_more, shadowOf(expand.getDrawable()).getCreatedFromResId());
    }

    /** J2: each tool tile opens its screen. */
    @Test
    public void toolTilesOpenTheirScreens() {
        DocumentsActivity activity = Home.open();
        GridView grid = (GridView) activity.findViewById(R.id.gv_menu);
        List<String> titles = Home.gridTitles(activity);
        String[] tools = { "Analysis", "Speed up", "CPU cooler", "FTP" };
        Class<?>[] screens = { AnalysisScanningActivity.class, SpeedUpActivity.class,
                CpuCDActivity.class, FtpActivity.class };
        for (int i = 0; i < tools.length; i++) {
            // Each tile's position is looked up by its title, so the test does not depend on where
            // the tools sit in the grid.
            int position = titles.indexOf(tools[i]);
            // The tile view is null and the id equals the position; only the position matters to
            // the click handler.
            grid.performItemClick(null, position, position);
            // getNextStartedActivity removes the intent it returns, so each pass of the loop reads
            // the intent started by its own click.
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * J3: MediaStore's files of the last 10 days are grouped by age and folder, at most 4 a
     * folder; hidden, empty, older and other files are left out. A folder title opens the folder; "more" opens
     * NewFileActivity.
     */
    @Test
    public void newFilesAreGroupedByAgeAndFolder() {
        // MediaStore content URIs use the authority "media", so registering the provider under
        // that authority routes the home screen's query to this table.
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        String ext = Environment.getExternalStorageDirectory().getAbsolutePath();
        // date_added is stored in seconds, so times are set as now minus an age in seconds.
        long now = System.currentTimeMillis() / 1000;
        // These five Download files are all about 2 hours old, and the newest comes first. Only
        // report, app, c and d are expected, so e.txt, the oldest, is dropped by the limit of 4
        // per folder.
        media.add(ext + "/Download/report.pdf", now - 7200, 2048, "application/pdf");
        media.add(ext + "/Download/app.apk", now - 7260, 4096, "application/vnd.android.package-archive");
        media.add(ext + "/Download/c.txt", now - 7300, 10, "text/plain");
        media.add(ext + "/Download/d.txt", now - 7400, 10, "text/plain");
        media.add(ext + "/Download/e.txt", now - 7500, 10, "text/plain");
        // An age of 3 days puts this file under a separate "3 days ago" heading.
        media.add(ext + "/Documents/notes.txt", now - 3 * 86400, 10, "text/plain");
        // The next four rows are each excluded for one reason: a hidden folder, a size of 0, an
        // image type, and an age of 20 days, which is past the 10-day window.
        media.add(ext + "/Download/.hidden/secret.pdf", now - 60, 100, "application/pdf");
        media.add(ext + "/Download/empty.pdf", now - 60, 0, "application/pdf");
        media.add(ext + "/Download/photo.jpg", now - 60, 100, "image/jpeg");
        media.add(ext + "/Download/old.pdf", now - 20 * 86400, 100, "application/pdf");

        DocumentsActivity activity = Home.open();
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.ll_new_files);
        // The list fills after the query returns, so the test polls for up to 10 s, idling 10 ms
        // at a time, until the first child appears.
        long deadline = System.currentTimeMillis() + 10000;
        while (list.getChildCount() == 0 && System.currentTimeMillis() < deadline) {
            Home.idle(Duration.ofMillis(10));
        }

        List<String> shown = new ArrayList<String>();
        // The last child is the "more" entry, so it is left out of the compared texts.
        for (int i = 0; i < list.getChildCount() - 1; i++) {
            shown.add(texts(list.getChildAt(i)));
        }
        // Each age heading is one child, and each folder group is another child, made of the
        // folder title followed by the file names.
        assertEquals(Arrays.asList("2 hours ago", "Download report.pdf app.apk c.txt d.txt", "3 days ago",
                "Documents notes.txt"), shown);

        // Child 1 is the Download group. Clicking its title starts an activity that carries the
        // folder's DocumentInfo under "DOC".
        list.getChildAt(1).findViewById(R.id.txt_title).performClick();
        Intent folder = shadowOf(activity).getNextStartedActivity();
        DocumentInfo doc = folder.getParcelableExtra("DOC");
        assertEquals(ext + "/Download", doc.path);
        // The document id is the root id followed by the path under the root, the same form
        // ExternalStorageProviderTest checks.
        assertEquals("primary:Download", doc.documentId);

        // Clicking the last child, the "more" entry, must start NewFileActivity.
        list.getChildAt(list.getChildCount() - 1).performClick();
        assertEquals(NewFileActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** J3: home closed while the query of new files still runs, and none found: no crash. */
    @Test
    public void homeClosedBeforeAnEmptyNewFilesQueryEnds() {
        // The provider's query blocks until the latch is counted down, so the activity can be
        // ended while its new-files query is still pending.
        HeldMediaStore media = Robolectric.setupContentProvider(HeldMediaStore.class, "media");
        // setup() creates, starts and resumes the activity, which starts the query.
        ActivityController<DocumentsActivity> home = Robolectric.buildActivity(DocumentsActivity.class).setup();
        home.pause().stop().destroy();
        // Releasing the latch lets the query return an empty cursor after the activity has been
        // destroyed.
        media.go.countDown();
        // The test has no asserts; it passes if delivering the empty result to the destroyed
        // screen throws nothing.
        Home.idle(Duration.ofMillis(500));
    }

    /** The texts of a list entry's time, title and name views, space-separated. */
    private static String texts(View view) {
        if (view instanceof TextView) {
            // Size views return "", so file sizes stay out of the compared text.
            return view.getId() == R.id.txt_size ? "" : ((TextView) view).getText().toString();
        }
        List<String> parts = new ArrayList<String>();
        // Child views are visited recursively. A view that is neither a TextView nor a ViewGroup
        // adds nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            // Empty texts are skipped, so sizes and blank views do not leave double spaces in the
            // joined string.
            if (text.length() > 0) {
                parts.add(text);
            }
        }
        return String.join(" ", parts);
    }

    /** An empty MediaStore whose queries wait until the test lets them go. */
    public static class HeldMediaStore extends MediaStoreProvider {
        final CountDownLatch go = new CountDownLatch(1);

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            try {
                // The wait is capped at 10 s, after which the query runs anyway, so a test that
                // never counts down still finishes.
                go.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // An interrupt during the wait fails the test instead of being ignored.
                throw new AssertionError(e);
            }
            return super.query(uri, projection, selection, args, order);
        }
    }

    /** The test's MediaStore: a files table in an in-memory database, queried as asked. */
    public static class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, which exists only as long as this provider
            // instance.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER,"
                    + " _display_name TEXT, mime_type TEXT, _size INTEGER)");
            return true;
        }

        /**
         * Rows are written straight to the database, because this provider's insert() stores
         * nothing and returns null.
         */
        void add(String path, long dateAdded, long size, String mimeType) {
            ContentValues values = new ContentValues();
            values.put("_data", path);
            values.put("date_added", dateAdded);
            // The display name is the last path segment, for example ".../Download/report.pdf"
            // gives "report.pdf".
            values.put("_display_name", new File(path).getName());
            values.put("mime_type", mimeType);
            values.put("_size", size);
            db.insert("files", null, values);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            // The uri is ignored, and the caller's projection, selection and sort order go
            // straight to SQLite, so the app's own filter and order apply to the test rows.
            return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
