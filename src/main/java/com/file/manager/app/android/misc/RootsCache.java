/*
 * Builds and holds the roots for each authority. The constructor gives each of the four listed
 * authorities an empty list and makes the recents root, which lives outside the map. updateAsync
 * loads all four lists through loadRoots in the task's background step and swaps them in on
 * post-execute, while updateRoots reloads one list of the application's shared cache on the
 * calling thread. Both send BROADCAST_ACTION only once the map holds the new lists. The getters
 * look a root up by authority and id and fall back to the recents root.
 */
package com.file.manager.app.android.misc;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.file.manager.app.android.DocumentsApplication;
import com.file.manager.app.android.R;
import com.file.manager.app.android.model.RootInfo;
import com.file.manager.app.android.provider.ExternalStorageProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The roots the home grid and the browse list show, built from the device: storage volumes and
 * folders, MediaStore types, installed apps, running processes and recent files.
 */
public class RootsCache {
    public static final String AUTHORITY_STORAGE = "com.file.manager.app.android.externalstorage.documents";
    public static final String AUTHORITY_MEDIA = "com.file.manager.app.android.media.documents";
    public static final String AUTHORITY_APPS = "com.file.manager.app.android.apps.documents";
    public static final String AUTHORITY_USB = "com.file.manager.app.android.usbstorage.documents";
    public static final String AUTHORITY_RECENTS = "com.file.manager.app.android.recents";
    /** HomeFragment reloads its grid on this broadcast. */
    public static final String BROADCAST_ACTION = "com.file.manager.app.androidaction.rootsChange";

    /**
     * Recents is left out: it has no list in mRoots, and its single root is mRecentsRoot, so
     * loadRoots is never asked for it here.
     */
    private static final String[] AUTHORITIES = {
            AUTHORITY_STORAGE, AUTHORITY_MEDIA, AUTHORITY_APPS, AUTHORITY_USB };

    private final Context mContext;

    /** Roots by authority; each authority has a list, empty until its roots are loaded. */
    public final HashMap<String, List<RootInfo>> mRoots = new HashMap<String, List<RootInfo>>();
    public final RootInfo mRecentsRoot;

    public RootsCache(Context context) {
        mContext = context;
        // Filling every listed authority up front means mRoots.get never returns null for them,
        // which findRoot depends on before the first load finishes.
        for (String authority : AUTHORITIES) {
            mRoots.put(authority, new ArrayList<RootInfo>());
        }
        mRecentsRoot = newRoot(AUTHORITY_RECENTS, RootInfo.ROOT_ID_RECENTS,
                R.string.root_recent, R.drawable.ic_menu_recent);
    }

    /** Loads every authority's roots off the main thread, then announces the change. */
    public void updateAsync() {
        new AsyncTask() {
            @Override
            protected Object doInBackground() {
                // The new lists are built in a separate map, so the shared map is not changed
                // until the post-execute step.
                HashMap<String, List<RootInfo>> roots = new HashMap<String, List<RootInfo>>();
                for (String authority : AUTHORITIES) {
                    roots.put(authority, loadRoots(authority));
                }
                return roots;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object result) {
                // putAll replaces each authority's list as a whole rather than merging, so roots
                // that vanished, such as an unplugged volume, drop out.
                mRoots.putAll((HashMap<String, List<RootInfo>>) result);
                // Sent after the swap, so a receiver that reads the cache sees the new lists.
                mContext.sendBroadcast(new Intent(BROADCAST_ACTION));
            }
        }.execute();
    }

    /** Reloads one authority's roots of the app's cache and announces the change. */
    public static void updateRoots(Context context, String authority) {
        // Works on the application's shared cache, not on a new instance, so every screen reading
        // that cache sees the reload.
        RootsCache cache = DocumentsApplication.getRootsCache(context);
        // loadRoots runs on the calling thread here, including the storage, MediaStore and package
        // queries.
        cache.mRoots.put(authority, cache.loadRoots(authority));
        context.sendBroadcast(new Intent(BROADCAST_ACTION));
    }

    public RootInfo getDownloadRoot() {
        return findRoot(AUTHORITY_STORAGE, RootInfo.ROOT_ID_DOWNLOAD);
    }

    public RootInfo getProcessRoot() {
        return findRoot(AUTHORITY_APPS, RootInfo.ROOT_ID_PROCESSES);
    }

    /**
     * While no Bluetooth folder exists this returns the recents root, as the other getters do for
     * their own roots.
     */
    public RootInfo getBluetoothRoot() {
        return findRoot(AUTHORITY_STORAGE, RootInfo.ROOT_ID_BLUETOOTH);
    }

    public RootInfo getAppBackUpRoot() {
        return findRoot(AUTHORITY_STORAGE, RootInfo.ROOT_ID_APP_BACKUP);
    }

    /** The root with that id, or the recents root while there is none. */
    private RootInfo findRoot(String authority, String rootId) {
        // Compares only rootId inside the given authority's list; with two equal ids, the first in
        // list order wins.
        for (RootInfo root : mRoots.get(authority)) {
            if (rootId.equals(root.rootId)) {
                return root;
            }
        }
        return mRecentsRoot;
    }

    private List<RootInfo> loadRoots(String authority) {
        List<RootInfo> roots = new ArrayList<RootInfo>();
        if (AUTHORITY_STORAGE.equals(authority) || AUTHORITY_USB.equals(authority)) {
            // Storage and USB share one scan of the volumes; the flag decides which side of isUsb
            // each volume falls on.
            boolean usbWanted = AUTHORITY_USB.equals(authority);
            for (Map.Entry<String, File> volume : ExternalStorageProvider.getStorageVolumes(mContext).entrySet()) {
                File dir = volume.getValue();
                // Each volume lands in exactly one of the two lists: a volume that isUsb flags
                // goes only to USB, and every other one only to storage.
                if (isUsb(dir) != usbWanted) {
                    continue;
                }
                // Example: the key "primary" under the storage authority gets the internal storage
                // title, a key such as "secondaryXXXX-XXXX" gets the secondary title, and any USB
                // volume gets the USB title whatever its key.
                int title = usbWanted ? R.string.root_usb_storage
                        : ExternalStorageProvider.ROOT_ID_PRIMARY.equals(volume.getKey())
                        ? R.string.root_internal_storage : R.string.root_secondary_storage;
                RootInfo root = newFolderRoot(authority, volume.getKey(), title, R.drawable.ic_menu_rom, dir);
                // File.getTotalSpace and getFreeSpace return 0 when the path cannot be read, so a
                // missing volume shows zero sizes instead of failing.
                root.totalBytes = dir.getTotalSpace();
                root.availableBytes = dir.getFreeSpace();
                roots.add(root);
            }
            // The folder shortcuts belong only to the storage list, after the volumes.
            if (!usbWanted) {
                // Downloads is added even when the folder is missing, whereas Bluetooth and
                // AppBackup are added only when their folder is a directory, so only
                // getDownloadRoot always finds its own root.
                roots.add(newFolderRoot(authority, RootInfo.ROOT_ID_DOWNLOAD, R.string.root_downloads,
                        R.drawable.ic_menu_download,
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)));
                File bluetooth = Environment.getExternalStoragePublicDirectory("Bluetooth");
                if (bluetooth.isDirectory()) {
                    roots.add(newFolderRoot(authority, RootInfo.ROOT_ID_BLUETOOTH, R.string.root_bluetooth,
                            R.drawable.ic_menu_bluetooth, bluetooth));
                }
                File backup = new File(Environment.getExternalStorageDirectory(), "AppBackup");
                if (backup.isDirectory()) {
                    roots.add(newFolderRoot(authority, RootInfo.ROOT_ID_APP_BACKUP, R.string.root_app_backup,
                            R.drawable.ic_menu_backup, backup));
                }
            }
        } else if (AUTHORITY_MEDIA.equals(authority)) {
            roots.add(newMediaRoot(RootInfo.ROOT_ID_IMAGES, R.string.root_images,
                    R.drawable.ic_menu_image, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
            roots.add(newMediaRoot(RootInfo.ROOT_ID_AUDIO, R.string.root_audio,
                    R.drawable.ic_menu_music, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
            roots.add(newMediaRoot(RootInfo.ROOT_ID_VIDEOS, R.string.root_videos,
                    R.drawable.ic_menu_video, MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        } else if (AUTHORITY_APPS.equals(authority)) {
            RootInfo apps = newRoot(authority, RootInfo.ROOT_ID_APPS, R.string.root_apps, R.drawable.ic_menu_app);
            // The summary is the count in brackets, for example "( 12 )" for twelve non-system
            // apps.
            apps.summary = "( " + getUserApps(mContext).size() + " )";
            roots.add(apps);
            RootInfo processes = newRoot(authority, RootInfo.ROOT_ID_PROCESSES, R.string.root_processes,
                    R.drawable.ic_menu_process);
            processes.summary = "( " + getProcesses(mContext).size() + " )";
            roots.add(processes);
        }
        // Any other authority, recents among them, gets an empty list.
        return roots;
    }

    /** Whether the volume is a removable USB drive (known from Android 7 on). */
    private boolean isUsb(File dir) {
        // Before Android 7 the volume description cannot be read this way, so no volume counts as
        // USB and the USB list stays empty.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        StorageManager storageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        StorageVolume volume = storageManager.getStorageVolume(dir);
        String description = volume == null ? null : volume.getDescription(mContext);
        // Example: a removable volume described as "USB drive" matches, since the upper-cased text
        // contains "USB"; an SD card described without "USB" does not.
        return volume != null && volume.isRemovable() && description != null
                && description.toUpperCase().contains("USB");
    }

    private RootInfo newRoot(String authority, String rootId, int title, int icon) {
        RootInfo root = new RootInfo();
        root.authority = authority;
        root.rootId = rootId;
        root.title = mContext.getString(title);
        root.derivedIcon = icon;
        return root;
    }

    private RootInfo newFolderRoot(String authority, String rootId, int title, int icon, File dir) {
        RootInfo root = newRoot(authority, rootId, title, icon);
        root.path = dir.getAbsolutePath();
        return root;
    }

    /** A media type's root; its summary counts MediaStore's rows of that type. */
    private RootInfo newMediaRoot(String rootId, int title, int icon, Uri uri) {
        RootInfo root = newRoot(AUTHORITY_MEDIA, rootId, title, icon);
        // Stays 0 when the query returns null or throws, so the root still shows, as "( 0 )".
        int count = 0;
        Cursor cursor = null;
        try {
            // Only the _ID column is asked for, since just the row count is used.
            cursor = mContext.getContentResolver().query(uri, new String[] { BaseColumns._ID }, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (SecurityException e) {
            // No storage permission: the root stays, with nothing counted.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        root.summary = "( " + count + " )";
        return root;
    }

    /** The installed apps that are not part of the system. */
    public static List<ApplicationInfo> getUserApps(Context context) {
        List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            // Keeps apps whose FLAG_SYSTEM bit is clear.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                apps.add(info);
            }
        }
        return apps;
    }

    public static List<ActivityManager.RunningAppProcessInfo> getProcesses(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null from the system becomes an empty list, so callers such as loadRoots can call
        // size() without checking.
        return processes == null ? new ArrayList<ActivityManager.RunningAppProcessInfo>() : processes;
    }
}
