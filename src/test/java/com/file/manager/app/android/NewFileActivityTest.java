/*
 * Fills the table behind NewFileDbHelper with rows describing files in Download, starts
 * NewFileActivity and inspects the cards it adds to view_container: their order, titles,
 * thumbnails, and their Open and Open folder buttons. showScreen makes AsyncTasks run inline and
 * idles the main looper, so loading has finished before any assertion. addViewer installs
 * activities for single mime types, so one file can be openable and another not. The audio test
 * also swaps in a MediaStore provider to fix the opened URI. The last test adds a row after start
 * and pauses and resumes the screen to check the reload.
 */
package com.file.manager.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.file.manager.app.android.database.NewFileDb;
import com.file.manager.app.android.database.NewFileDbHelper;
import com.file.manager.app.android.fragment.HomeFragmentTest;
import com.file.manager.app.android.model.DocumentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** J6: the new files screen shows a card per recorded file, newest first, and opens them. */
@RunWith(RobolectricTestRunner.class)
public class NewFileActivityTest {
    /**
     * Download folder under emulated external storage; recorded paths point into it, and the
     * open-folder check expects exactly this path.
     */
    private final File download = new File(Environment.getExternalStorageDirectory(), "Download");

    /**
     * Inserts one row straight into the NewFileDb table under the column names the screen reads;
     * data is the full path under download. Nothing is written to disk here.
     */
    private void record(long id, String name, long date, String mimeType) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("data", new File(download, name).getPath());
        values.put("date", date);
        values.put("display_name", name);
        values.put("mime_type", mimeType);
        NewFileDbHelper.getInstance().getNewFileDb().database.insert(NewFileDb.TABLE, null, values);
    }

    /** Starts the screen with NewFileLoader run inline and its result delivered. */
    private ActivityController<NewFileActivity> showScreen() {
        // The executor override is static, so it also covers tasks the screen starts later, such
        // as the reload after pause and resume.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<NewFileActivity> controller = Robolectric.buildActivity(NewFileActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String title(View card) {
        return ((TextView) card.findViewById(R.id.title)).getText().toString();
    }

    private static Drawable thumb(View card) {
        return ((ImageView) card.findViewById(R.id.icon_thumb)).getDrawable();
    }

    /**
     * Needs exact equality because findViewsWithText matches case-insensitively on containment, so
     * "Open" alone would also find "Open folder"; fails the test when no view matches.
     */
    private static void click(View card, int textId) {
        String text = card.getContext().getString(textId);
        ArrayList<View> found = new ArrayList<View>();
        card.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (text.equals(((TextView) view).getText().toString())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Installs an activity that views the given type. */
    private static void addViewer(ComponentName activity, String mimeType) throws Exception {
        // Registers the activity and an ACTION_VIEW filter with the DEFAULT category and one data
        // type, enough for an implicit view intent of that type to resolve.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(mimeType);
        packages.addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void showsRecordedFilesNewestFirstAndOpensAFileOrItsFolder() throws Exception {
        record(7, "old.txt", 1000, "text/plain");
        record(9, "new.png", 2000, "image/png");
        // Only new.png is written to disk, as a 512 by 512 PNG, so its card can show a decoded
        // thumbnail; old.txt has a row but no file.
        assertTrue(download.isDirectory() || download.mkdirs());
        FileOutputStream out = new FileOutputStream(new File(download, "new.png"));
        Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // A viewer for PNG pictures only.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.ImageActivity");
        addViewer(viewer, "image/png");

        NewFileActivity activity = showScreen().get();
        LinearLayout cards = (LinearLayout) activity.findViewById(R.id.view_container);
        assertEquals(2, cards.getChildCount());
        assertEquals("new.png", title(cards.getChildAt(0)));
        assertEquals("old.txt", title(cards.getChildAt(1)));
        // The picture shows scaled down to about 128 pixels, the text file its type's icon.
        assertEquals(128, ((BitmapDrawable) thumb(cards.getChildAt(0))).getBitmap().getWidth());
        assertEquals(R.drawable.ic_newfile_text, shadowOf(thumb(cards.getChildAt(1))).getCreatedFromResId());

        // The PNG card resolves to the installed viewer, so an ACTION_VIEW intent carrying the
        // row's mime type starts.
        click(cards.getChildAt(0), R.string.open);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/png", view.getType());

        // No viewer handles text/plain, so nothing starts and the no-application toast shows
        // instead.
        click(cards.getChildAt(1), R.string.open);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.toast_no_application), ShadowToast.getTextOfLatestToast());

        // Open folder starts DocumentsActivity with a DocumentInfo for the file's parent folder;
        // its id pairs the primary volume with the path relative to storage.
        click(cards.getChildAt(1), R.string.open_folder);
        Intent folder = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocumentsActivity.class.getName(), folder.getComponent().getClassName());
        DocumentInfo doc = folder.getParcelableExtra("DOC");
        assertEquals(download.getAbsolutePath(), doc.path);
        assertEquals("primary:Download", doc.documentId);
    }

    /** A MediaStore whose every table holds the one audio row 5. */
    public static class AudioStore extends HomeFragmentTest.MediaStoreProvider {
        /**
         * Answers every query, whatever the URI or selection, with one row of id 5 typed as audio.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[] {"_id", "media_type"});
            rows.addRow(new Object[] {5, MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO});
            return rows;
        }
    }

    @Test
    public void anAudioFileOpensByItsMediaStoreAudioUri() throws Exception {
        record(3, "song.mp3", 1000, "audio/mpeg");
        // Routes the screen's MediaStore queries to AudioStore; the expected URI is the audio
        // collection's content URI with /5 appended.
        Robolectric.setupContentProvider(AudioStore.class, MediaStore.AUTHORITY);
        ComponentName player = new ComponentName("org.example.player", "org.example.player.PlayActivity");
        addViewer(player, "audio/mpeg");

        NewFileActivity activity = showScreen().get();
        click(((LinearLayout) activity.findViewById(R.id.view_container)).getChildAt(0), R.string.open);
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/5",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void returningToTheScreenReloadsWithoutDoublingCards() {
        record(1, "a.txt", 1000, "text/plain");
        // The second row is inserted only after the first load, so only a reload can show it.
        ActivityController<NewFileActivity> controller = showScreen();
        record(2, "b.txt", 2000, "text/plain");

        // Pause then resume reloads; two cards rather than three shows the old cards were cleared
        // first, and b.txt leading shows the newer date comes first.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayout cards = (LinearLayout) controller.get().findViewById(R.id.view_container);
        assertEquals(2, cards.getChildCount());
        assertEquals("b.txt", title(cards.getChildAt(0)));
    }
}
