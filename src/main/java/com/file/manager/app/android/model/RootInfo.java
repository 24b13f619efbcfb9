package com.file.manager.app.android.model;

import com.file.manager.app.android.misc.RootsCache;
import com.file.manager.app.android.provider.ExternalStorageProvider;

/**
 * One entry of the roots cache: a storage volume, a folder shortcut, a media type, the apps or
 * processes list, or the recent files.
 */
public class RootInfo {
    public static final String ROOT_ID_DOWNLOAD = "download";
    public static final String ROOT_ID_BLUETOOTH = "bluetooth";
    public static final String ROOT_ID_APP_BACKUP = "app_backup";
    public static final String ROOT_ID_IMAGES = "images";
    public static final String ROOT_ID_AUDIO = "audio";
    public static final String ROOT_ID_VIDEOS = "videos";
    public static final String ROOT_ID_APPS = "apps";
    public static final String ROOT_ID_PROCESSES = "processes";
    public static final String ROOT_ID_RECENTS = "recents";

    public String authority;
    public String rootId;
    public String title;
    public String summary;
    public int derivedIcon;
    public long totalBytes;
    public long availableBytes;
    /** The folder a storage or folder root lists; null for the other kinds. */
    public String path;

    private boolean is(String rootAuthority, String id) {
        return rootAuthority.equals(authority) && id.equals(rootId);
    }

    /** The primary storage volume. */
    public boolean isInternalStorage() {
        return is(RootsCache.AUTHORITY_STORAGE, ExternalStorageProvider.ROOT_ID_PRIMARY);
    }

    /** Any other mounted storage volume (an SD card). */
    public boolean isSecondaryStorage() {
        return RootsCache.AUTHORITY_STORAGE.equals(authority) && rootId != null
                && rootId.startsWith(ExternalStorageProvider.ROOT_ID_SECONDARY);
    }

    /** A whole storage volume of the external storage authority, primary or secondary. */
    public boolean isExternalStorage() {
        return isInternalStorage() || isSecondaryStorage();
    }

    public boolean isDownloadsFolder() {
        return is(RootsCache.AUTHORITY_STORAGE, ROOT_ID_DOWNLOAD);
    }

    /** The downloads root; the cache builds it as the Download folder. */
    public boolean isDownloads() {
        return isDownloadsFolder();
    }

    public boolean isBluetoothFolder() {
        return is(RootsCache.AUTHORITY_STORAGE, ROOT_ID_BLUETOOTH);
    }

    public boolean isAppBackupFolder() {
        return is(RootsCache.AUTHORITY_STORAGE, ROOT_ID_APP_BACKUP);
    }

    public boolean isImages() {
        return is(RootsCache.AUTHORITY_MEDIA, ROOT_ID_IMAGES);
    }

    public boolean isAudio() {
        return is(RootsCache.AUTHORITY_MEDIA, ROOT_ID_AUDIO);
    }

    public boolean isVideos() {
        return is(RootsCache.AUTHORITY_MEDIA, ROOT_ID_VIDEOS);
    }

    public boolean isAppPackage() {
        return is(RootsCache.AUTHORITY_APPS, ROOT_ID_APPS);
    }

    public boolean isAppProcess() {
        return is(RootsCache.AUTHORITY_APPS, ROOT_ID_PROCESSES);
    }

    public boolean isRecents() {
        return is(RootsCache.AUTHORITY_RECENTS, ROOT_ID_RECENTS);
    }
}
