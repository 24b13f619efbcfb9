package com.file.manager.app.android.cleaner.model;

import android.graphics.drawable.Drawable;

/**
 * One app row of the cleaner lists. mCacheSize holds the bytes found for the app: its cache
 * folder size in the junk lists, or its process memory in the memory lists.
 */
public class AppsListItem {
    public String mPackageName;
    public String mApplicationName;
    public Drawable mIcon;
    public long mCacheSize;

    public AppsListItem(String packageName, String label, Drawable icon, long size) {
        mPackageName = packageName;
        mApplicationName = label;
        mIcon = icon;
        mCacheSize = size;
    }

    /** The memory (or cache) bytes this item frees when cleaned. */
    public long getProcessMemory() {
        return mCacheSize;
    }
}
