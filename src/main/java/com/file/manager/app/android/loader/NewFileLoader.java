/*
 * Loads the NewFileDb rows on a background thread and caches the last result. On start, the cached
 * list is delivered at once, and a new query runs only if content changed or nothing is cached.
 * Stopping cancels a running query. Resetting drops the cache.
 */
package com.file.manager.app.android.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.file.manager.app.android.database.NewFileDbHelper;
import com.file.manager.app.android.model.NewFileInfo;

import java.util.ArrayList;

/**
 * Reads the files recorded in NewFileDb, newest first.
 */
public class NewFileLoader extends AsyncTaskLoader<ArrayList<NewFileInfo>> {
    private ArrayList<NewFileInfo> mResult;

    public NewFileLoader(Context context) {
        super(context);
    }

    @Override
    public ArrayList<NewFileInfo> loadInBackground() {
        // Null selection and args read every row, so an empty table gives an empty list.
        return new ArrayList<NewFileInfo>(
                NewFileDbHelper.getInstance().getNewFileDb().queryAllNewFile(null, null));
    }

    @Override
    public void deliverResult(ArrayList<NewFileInfo> data) {
        // After reset, a late result from a query still in flight is dropped.
        if (isReset()) {
            return;
        }
        // Cached even while stopped, so the next onStartLoading can deliver it.
        mResult = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mResult != null) {
            deliverResult(mResult);
        }
        if (takeContentChanged() || mResult == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // Clearing the cache makes the next start run a fresh query.
        mResult = null;
    }
}
