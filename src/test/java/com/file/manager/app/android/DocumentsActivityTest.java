/*
 * Drives DocumentsActivity under Robolectric against a small tree written to the emulated external
 * storage before each test: a folder sub holding an empty b.txt, and a.txt holding four
 * characters. The first two tests start on the home screen through Home.open, tap the
 * internal-storage row, then work the one shared ListView and read its display names through
 * names. The third builds the activity from an Intent carrying a parcelled DocumentInfo under the
 * "DOC" extra. Every check reads the adapter, the activity title, view visibility, or what
 * Robolectric recorded of started activities and toasts.
 */
package com.file.manager.app.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;

import com.file.manager.app.android.misc.FileUtils;
import com.file.manager.app.android.model.DocumentInfo;
import com.file.manager.app.android.model.DocumentsContract;
import com.file.manager.app.android.provider.ExternalStorageProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J4 and J5: a root or a folder listed in place of home. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsActivityTest {
    /**
     * Root of the emulated external storage, set before each test; the third test resolves sub
     * under it.
     */
    private File ext;

    @Before
    public void files() throws Exception {
        // Runs before each test, so the tree already exists when Home.open or the activity first
        // reads the storage.
        ext = Environment.getExternalStorageDirectory();
        new File(ext, "sub").mkdirs();
        new FileWriter(new File(ext, "a.txt")).append("text").close();
        new File(ext, "sub/b.txt").createNewFile();
    }

    /** J4: the internal-storage row lists the storage root; a folder opens deeper; Back goes up, then home. */
    @Test
    public void internalStorageRowListsTheRootAndBackGoesUp() {
        DocumentsActivity activity = Home.open();
        activity.findViewById(R.id.ll_internal_root).performClick();
        ListView list = (ListView) activity.findViewById(R.id.list);
        // The expected order puts the folder sub ahead of the file a.txt.
        assertEquals(Arrays.asList("sub", "a.txt"), names(list));
        assertEquals("Internal storage", activity.getTitle().toString());

        // Position 0 is sub, so the click descends into it; the same ListView now lists sub's
        // contents and the title follows the folder name.
        list.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("b.txt"), names(list));
        assertEquals("sub", activity.getTitle().toString());

        // The first Back returns to the root listing; the second leaves the list entirely, hiding
        // it as GONE and showing the home container again.
        activity.onBackPressed();
        assertEquals(Arrays.asList("sub", "a.txt"), names(list));
        activity.onBackPressed();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container).getVisibility());
    }

    /** J4: a file opens in a viewer for its mime type, or a toast tells there is none. */
    @Test
    public void fileOpensInAViewerOrTellsThereIsNone() throws Exception {
        DocumentsActivity activity = Home.open();
        activity.findViewById(R.id.ll_internal_root).performClick();
        ListView list = (ListView) activity.findViewById(R.id.list);

        // Position 1 is a.txt; with no activity registered for ACTION_VIEW on text/plain, the
        // click can only raise the no-application toast.
        list.performItemClick(null, 1, 1);
        assertEquals(activity.getString(R.string.toast_no_application), ShadowToast.getTextOfLatestToast());

        ComponentName viewer = new ComponentName("viewer", "viewer.Viewer");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        // Once the shadow package manager knows the viewer and its filter (CATEGORY_DEFAULT is
        // required for implicit activity starts), the same click starts an ACTION_VIEW intent with
        // text/plain and a data URI ending in a.txt.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("text/plain", started.getType());
        assertEquals("a.txt", started.getData().getLastPathSegment());
    }

    /** J5: a "DOC" extra built as NewFileActivity builds it lists that folder. */
    @Test
    public void docExtraListsThatFolder() throws Exception {
        String authority = "com.file.manager.app.android.externalstorage.documents";
        File folder = new File(ext, "sub");
        // The provider's document id for sub, paired with the external-storage authority, gives
        // the derived URI the activity will list.
        String docId = ExternalStorageProvider.getInstance().getDocIdForFileMaybeCreate(folder);
        DocumentInfo doc = new DocumentInfo();
        doc.authority = authority;
        doc.derivedUri = DocumentsContract.buildDocumentUri(authority, docId);
        doc.displayName = folder.getName();
        doc.documentId = docId;
        doc.path = folder.getAbsolutePath();
        doc.mimeType = FileUtils.getTypeForFile(folder);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentsActivity.class).putExtra("DOC", doc);
        // Across activities the extra travels parcelled.
        Parcel parcel = Parcel.obtain();
        // Writing the whole Intent out and reading it back makes DocumentInfo go through its
        // Parcelable code; setDataPosition(0) rewinds before reading, and the class loader lets
        // the extras rebuild DocumentInfo.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        intent.setExtrasClassLoader(DocumentInfo.class.getClassLoader());

        // setup runs create through resume; the activity must open straight on sub's listing, with
        // the list visible, rather than on the home grid.
        DocumentsActivity activity = Robolectric.buildActivity(DocumentsActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(Arrays.asList("b.txt"), names(list));
        assertEquals("sub", activity.getTitle().toString());
    }

    /**
     * Reads display names from the adapter rather than from child views, so the result does not
     * depend on layout having run; each item must be a DocumentInfo.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((DocumentInfo) list.getAdapter().getItem(i)).displayName);
        }
        return names;
    }
}
