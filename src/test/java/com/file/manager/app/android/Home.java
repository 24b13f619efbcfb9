package com.file.manager.app.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Adapter;
import android.widget.TextView;

import com.file.manager.app.android.misc.RootsCache;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Shared by the home area's tests: the home screen once the app's roots are loaded. */
public final class Home {

    /** Builds DocumentsActivity as the splash starts it and waits for the roots and the grid. */
    public static DocumentsActivity open() {
        DocumentsApplication.isHomeGridExpanded = false;
        DocumentsActivity activity = Robolectric.buildActivity(DocumentsActivity.class).setup().get();
        RootsCache roots = DocumentsApplication.getRootsCache(activity);
        long deadline = System.currentTimeMillis() + 10000;
        while (roots.mRoots.get(RootsCache.AUTHORITY_MEDIA).isEmpty()
                && System.currentTimeMillis() < deadline) {
            idle(Duration.ofMillis(10));
        }
        // The rootsChange broadcast reloads the grid 100 ms later.
        idle(Duration.ofMillis(200));
        return activity;
    }

    /** Delivers work posted to the main thread, after a short real wait for worker threads. */
    public static void idle(Duration time) {
        try {
            Thread.sleep(time.toMillis());
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** The titles of the home grid's tiles as the grid's adapter shows them. */
    public static List<String> gridTitles(DocumentsActivity activity) {
        List<String> titles = new ArrayList<String>();
        Adapter adapter = ((android.widget.GridView) activity.findViewById(R.id.gv_menu)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((TextView) adapter.getView(i, null, null).findViewById(R.id.text)).getText().toString());
        }
        return titles;
    }
}
