/*
 * Runs the base application setup, then initializes analytics with the application context.
 */
package com.file.manager.app.android;

import com.file.manager.app.android.misc.AnalyticsManager;

public class DocumentsApplicationFree extends DocumentsApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        AnalyticsManager.intialize(getApplicationContext());
    }

}
