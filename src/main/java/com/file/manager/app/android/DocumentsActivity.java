/*
 * Shows either the home fragment or one list that stands in for it. The list is filled from one of
 * three sources: a folder on disk, a MediaStore query, or the installed apps and running
 * processes. onRootPicked and the "DOC" extra choose the source; showFolder, queryFiles, listApps
 * or listProcesses fill mItems; and showList swaps the list in for home. mRoot, mDir and mTopDir
 * are the shared state that titles the list and lets Back walk up folders to the one a root or the
 * extra started at, then return home. Tapping a listed folder opens it in place, and tapping a
 * file hands it to another app.
 */
package com.file.manager.app.android;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.file.manager.app.android.extra.BaseTintActivity;
import com.file.manager.app.android.extra.Futils;
import com.file.manager.app.android.fragment.HomeFragment;
import com.file.manager.app.android.misc.FileUtils;
import com.file.manager.app.android.misc.RootsCache;
import com.file.manager.app.android.misc.Utils;
import com.file.manager.app.android.model.DocumentInfo;
import com.file.manager.app.android.model.RootInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The main screen: the home fragment, or the list of a root's or a folder's items in its place.
 */
public class DocumentsActivity extends BaseTintActivity implements AdapterView.OnItemClickListener {
    /**
     * Cap on rows for the recents root; the media roots pass Integer.MAX_VALUE instead, so they
     * keep every row the query returns.
     */
    private static final int RECENTS_MAX = 50;

    private View mHome;
    private ListView mList;
    /**
     * Rows shown by mAdapter; each filler clears or appends here on the UI thread before showList
     * or showHome calls notifyDataSetChanged.
     */
    private final List<DocumentInfo> mItems = new ArrayList<DocumentInfo>();
    private final ItemAdapter mAdapter = new ItemAdapter();

    /** The root being listed; null at home or for a folder opened by the "DOC" extra. */
    private RootInfo mRoot;
    /** The folder listed (null for a root that is not a folder), and the one Back leaves from. */
    private File mDir;
    /**
     * Folder that a root or the "DOC" extra opened first. Back stops going up here, and showFolder
     * titles it with the root's title instead of its folder name.
     */
    private File mTopDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documents);
        mHome = findViewById(R.id.container);
        mList = (ListView) findViewById(R.id.list);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

        // Only on a fresh start: after a restore the fragment manager re-adds the saved
        // HomeFragment, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, new HomeFragment()).commit();
        }

        // A DocumentInfo with a path opens straight into that folder; mRoot stays null, so the
        // title is the folder's own name even at the top.
        DocumentInfo doc = getIntent().getParcelableExtra("DOC");
        if (doc != null && doc.path != null) {
            mRoot = null;
            mTopDir = new File(doc.path);
            showFolder(mTopDir);
        }
    }

    /**
     * A root with a filesystem path is browsed as a folder. Any other root is virtual: its rows
     * come from MediaStore, the package manager or the process list, and Back goes straight home
     * from it. closeDrawer is not read here.
     */
    public void onRootPicked(RootInfo root, boolean closeDrawer) {
        mRoot = root;
        if (root.path != null) {
            mTopDir = new File(root.path);
            showFolder(mTopDir);
            return;
        }
        // With mDir null, onBackPressed skips the go-up branch and returns home.
        mDir = null;
        mTopDir = null;
        mItems.clear();
        if (root.isImages()) {
            queryFiles(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.MAX_VALUE);
        } else if (root.isAudio()) {
            queryFiles(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Integer.MAX_VALUE);
        } else if (root.isVideos()) {
            queryFiles(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Integer.MAX_VALUE);
        } else if (root.isRecents()) {
            // Recents reads MediaStore's general files table, newest first, cut to RECENTS_MAX
            // rows.
            queryFiles(MediaStore.Files.getContentUri("external"), RECENTS_MAX);
        } else if (root.isAppPackage()) {
            listApps();
        } else if (root.isAppProcess()) {
            listProcesses();
        }
        // A root that matches none of the kinds above still shows, as an empty list titled with
        // the root.
        showList(root.title);
    }

    private void showFolder(File dir) {
        mDir = dir;
        mItems.clear();
        // listFiles returns null for a missing or unreadable folder; the list then shows empty
        // rather than failing.
        File[] files = dir.listFiles();
        if (files != null) {
            // Folders first, then by name.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) {
                        // For example, folder "b" sorts before file "a.txt", and within each group
                        // "Apple" and "apple" compare equal.
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File file : files) {
                DocumentInfo doc = new DocumentInfo();
                doc.displayName = file.getName();
                doc.path = file.getAbsolutePath();
                doc.mimeType = FileUtils.getTypeForFile(file);
                // Folders get size 0 so the adapter shows the browse hint for them rather than a
                // byte count.
                doc.size = file.isDirectory() ? 0 : file.length();
                mItems.add(doc);
            }
        }
        // For example, a root "Storage" at /sdcard is titled "Storage" at /sdcard itself and
        // "DCIM" one level down.
        showList(mRoot != null && dir.equals(mTopDir) ? mRoot.title : dir.getName());
    }

    private void showList(String title) {
        setTitle(title);
        mAdapter.notifyDataSetChanged();
        // Jumps to the top so a new list does not open at the previous list's scroll position.
        mList.setSelection(0);
        mList.setVisibility(View.VISIBLE);
        mHome.setVisibility(View.GONE);
    }

    private void showHome() {
        // Resetting all three means that after home is shown, the next Back, with the list hidden,
        // falls through to the system's Back.
        mRoot = null;
        mDir = null;
        mTopDir = null;
        mItems.clear();
        mAdapter.notifyDataSetChanged();
        setTitle(R.string.app_name);
        mList.setVisibility(View.GONE);
        mHome.setVisibility(View.VISIBLE);
    }

    /** MediaStore's files of a table, newest first, folders left out. */
    private void queryFiles(Uri uri, int max) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, null, null, null,
                    MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
            if (cursor == null) {
                return;
            }
            // getColumnIndex gives -1 for a column the table lacks; the size and MIME lookups
            // below check for that.
            int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
            int typeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
            // max counts rows kept, not rows read, so skipped rows do not use up the cap;
            // onRootPicked cleared mItems, so size() counts only this query's rows.
            while (cursor.moveToNext() && mItems.size() < max) {
                String path = cursor.getString(dataIndex);
                // The files table lists folders too; they are dropped so that only files are
                // shown.
                if (path == null || new File(path).isDirectory()) {
                    continue;
                }
                DocumentInfo doc = new DocumentInfo();
                doc.path = path;
                doc.displayName = FileUtils.getName(path);
                String mimeType = typeIndex < 0 ? null : cursor.getString(typeIndex);
                // Falls back to guessing from the file name when there is no type column or its
                // value is null.
                doc.mimeType = mimeType == null ? FileUtils.getTypeForName(path) : mimeType;
                doc.size = sizeIndex < 0 ? 0 : cursor.getLong(sizeIndex);
                mItems.add(doc);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void listApps() {
        PackageManager pm = getPackageManager();
        for (ApplicationInfo info : RootsCache.getUserApps(this)) {
            DocumentInfo doc = new DocumentInfo();
            doc.displayName = pm.getApplicationLabel(info).toString();
            // documentId holds the package name and path stays null, so onItemClick ignores taps
            // on these rows.
            doc.documentId = info.packageName;
            if (info.sourceDir != null) {
                // The size shown is the length of the app's APK file.
                doc.size = new File(info.sourceDir).length();
            }
            mItems.add(doc);
        }
    }

    private void listProcesses() {
        PackageManager pm = getPackageManager();
        for (ActivityManager.RunningAppProcessInfo process : RootsCache.getProcesses(this)) {
            DocumentInfo doc = new DocumentInfo();
            doc.documentId = process.processName;
            doc.displayName = process.processName;
            // A process is named by the app it runs, when that is known.
            if (process.pkgList != null && process.pkgList.length > 0) {
                try {
                    doc.displayName = pm.getApplicationLabel(
                            pm.getApplicationInfo(process.pkgList[0], 0)).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            mItems.add(doc);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DocumentInfo doc = mItems.get(position);
        // Apps and processes are listed only.
        if (doc.path == null) {
            return;
        }
        // A path can name a folder from showFolder or a file from MediaStore; isDirectory is
        // checked at tap time.
        File file = new File(doc.path);
        if (file.isDirectory()) {
            showFolder(file);
        } else {
            openFile(file, doc.mimeType);
        }
    }

    private void openFile(File file, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Lets the receiving app read the content URI without holding storage permission itself.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = Futils.fileToContentUri(this, file);
        intent.setDataAndType(uri != null ? uri : Uri.fromFile(file), mimeType);
        // Checked first so that a missing handler shows the toast instead of throwing; a failed
        // launch also falls through to the toast.
        if (Utils.isIntentAvailable(this, intent)) {
            try {
                startActivity(intent);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(this, getResources().getText(R.string.toast_no_application),
                Toast.LENGTH_LONG).show();
    }

    /** Back goes up a folder, then from the list to home, then leaves. */
    @Override
    public void onBackPressed() {
        // A hidden list means home is showing, so Back leaves the activity as usual.
        if (mList.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        } else if (mDir != null && !mDir.equals(mTopDir) && mDir.getParentFile() != null) {
            showFolder(mDir.getParentFile());
        } else {
            showHome();
        }
    }

    private final class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they change whenever mItems is refilled.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused and only their two texts are rewritten, so text2 is always
            // set, even to an empty string.
            if (convertView == null) {
                convertView = LayoutInflater.from(DocumentsActivity.this)
                        .inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            DocumentInfo doc = mItems.get(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(doc.displayName);
            String summary = "";
            // Folder rows say browse and files show their size; size 0 (an empty file, or an app
            // whose sourceDir is null) shows nothing.
            if (doc.path != null && new File(doc.path).isDirectory()) {
                summary = getString(R.string.browse_folder);
            } else if (doc.size > 0) {
                summary = FileUtils.convertToHumanReadableSize(DocumentsActivity.this, doc.size);
            }
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(summary);
            return convertView;
        }
    }
}
