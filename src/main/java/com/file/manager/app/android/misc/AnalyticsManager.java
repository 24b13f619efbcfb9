package com.file.manager.app.android.misc;

import android.content.Context;

import com.file.manager.app.android.R;
import com.flurry.android.FlurryAgent;

/**
 * Starts the analytics SDK for the whole app; screens then open and close their sessions.
 */
public final class AnalyticsManager {

    public static void intialize(Context context) {
        new FlurryAgent.Builder()
                .withLogEnabled(false)
                .build(context, context.getString(R.string.flurry_api_key));
    }
}
