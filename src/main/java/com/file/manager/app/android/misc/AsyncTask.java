package com.file.manager.app.android.misc;

import android.os.Handler;
import android.os.Looper;

/** Runs doInBackground on a worker thread and hands its result to onPostExecute on the main thread. */
public abstract class AsyncTask {

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    public void execute() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        }).start();
    }
}
