/*
 * Stages a fake device for CleanActivity: two installed packages with one running process each,
 * their private dirty memory set through ShadowMemoryActivityManager, and 512 KiB of files in
 * ALPHA's external cache folder. The real CacheCleanerService and MemoryCleanerService are created
 * and registered as the binders returned by bindService, and AsyncTasks run inline. scanned builds
 * the activity and idles until the scan results land. Tests then check the totals, press the fix
 * button with or without the accessibility service connected, and inspect what survived.
 * Preferences for ignored packages, ignored caches and the last clean time decide what is selected
 * and whether a scan runs at all.
 */
package com.file.manager.app.android.cleaner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.file.manager.app.android.R;
import com.file.manager.app.android.cleaner.service.CacheCleanerService;
import com.file.manager.app.android.cleaner.service.CleanAccessibilityService;
import com.file.manager.app.android.cleaner.service.MemoryCleanerService;
import com.file.manager.app.android.extra.AmzPrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/** J14: junk clean through the real cleaner services. */
@RunWith(RobolectricTestRunner.class)
public class CleanActivityTest {
    private static final String ALPHA = "com.example.alpha";
    private static final String BETA = "com.example.beta";
    /**
     * In bytes, and matching the kilobyte figures given to the memory shadow: 2048 KB times 1024
     * is 2,097,152 bytes.
     */
    private static final long ALPHA_MEM = 2048 * 1024L;
    private static final long BETA_MEM = 1024 * 1024L;
    /**
     * Size of the one cache file; with everything selected the total is 2048 + 1024 + 512 KiB,
     * which is 3,670,016 bytes.
     */
    private static final long CACHE = 512 * 1024L;

    private Application app;
    private ActivityManager am;
    private File cacheDir;
    /**
     * Kept so tearDown can destroy the accessibility service a test started; it stays null when a
     * test never starts it.
     */
    private ServiceController<CleanAccessibilityService> a11y;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // the services' tasks run on the main looper, in the order they are started
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        install(ALPHA);
        install(BETA);
        // These pids must match the process infos below: 101 is ALPHA's process and 102 is BETA's.
        ShadowMemoryActivityManager.setPrivateDirtyKb(101, 2048);
        ShadowMemoryActivityManager.setPrivateDirtyKb(102, 1024);
        // BETA's process name has a :remote suffix while its package list holds plain BETA; the
        // ignore test expects this process to survive when BETA is ignored.
        shadowOf(am).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo(ALPHA, 101, new String[]{ALPHA}),
                new ActivityManager.RunningAppProcessInfo(BETA + ":remote", 102, new String[]{BETA})));
        // Follows the Android/data/<package>/cache layout; the file sits one level deeper, in img,
        // and the first test expects cacheDir itself to remain, emptied.
        cacheDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + ALPHA + "/cache");
        File sub = new File(cacheDir, "img");
        assertTrue(sub.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(sub, "a.bin"))) {
            out.write(new byte[(int) CACHE]);
        }
        // Each service is created once, and its onBind binder is handed back for any bindService
        // with its Intent, so CleanActivity talks to these live instances.
        bind(CacheCleanerService.class);
        bind(MemoryCleanerService.class);
    }

    @After
    public void tearDown() {
        if (a11y != null) {
            a11y.destroy();
        }
    }

    /**
     * Installs a bare package labelled with its own name; no process comes with it, so processes
     * are set separately.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void bind(Class<? extends Service> cls) {
        Service service = Robolectric.buildService(cls).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, cls), new ComponentName(app, cls), service.onBind(null));
    }

    /**
     * setup runs through resume, and the idle lets the services' inline tasks and their posted
     * callbacks finish, so the scan totals are ready on return.
     */
    private CleanActivity scanned() {
        CleanActivity activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Leaves the service created and connected for the rest of the test; tearDown destroys it.
     */
    private void startAccessibilityService() {
        a11y = Robolectric.buildService(CleanAccessibilityService.class).create();
        // what the system calls once the user has turned the service on
        ReflectionHelpers.callInstanceMethod(a11y.get(), "onServiceConnected");
    }

    /**
     * Expected result line: the has-trash string, two spaces, then the formatted size with its
     * spaces removed, so a value shown as 1.0 MB becomes 1.0MB.
     */
    private String resultText(CleanActivity activity, long size) {
        return activity.getString(R.string.result_activity_has_trash) + "  "
                + Formatter.formatFileSize(activity, size).replace(" ", "");
    }

    @Test
    public void scansMemoryAndCacheThenCleansBothWhileTheServiceRuns() {
        CleanActivity activity = scanned();
        long total = ALPHA_MEM + BETA_MEM + CACHE;
        // totalSize is static, so it is read straight after the scan; the selected-trash view
        // shows the same total in short form.
        assertEquals(total, CleanActivity.totalSize);
        assertEquals(Formatter.formatShortFileSize(activity, total),
                ((TextView) activity.findViewById(R.id.selected_trash)).getText().toString());

        startAccessibilityService();
        activity.findViewById(R.id.selected_fix).performClick();
        // Five seconds of looper time lets the clean finish: the shadow then reports null running
        // processes, the cache folder is still there but empty, and the result shows the whole
        // total.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertNull(am.getRunningAppProcesses());
        assertTrue(cacheDir.isDirectory());
        assertEquals(0, cacheDir.list().length);
        TextView result = activity.findViewById(R.id.result_data);
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals(resultText(activity, total), result.getText().toString());
    }

    @Test
    public void ignoredItemsAreLeftOutOfTheSelectionAndTheClean() {
        // Each ignored name is stored preceded by a slash; with BETA's memory and ALPHA's cache
        // left out, only ALPHA's memory stays selected.
        AmzPrefUtil.saveString(app, "ignore_pgks", "/" + BETA);
        AmzPrefUtil.saveString(app, "ignore_cache", "/" + ALPHA);
        CleanActivity activity = scanned();
        assertEquals(ALPHA_MEM, CleanActivity.selectedCacheSize);

        startAccessibilityService();
        activity.findViewById(R.id.selected_fix).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));

        // Only ALPHA's process was killed, and the cache file is still in img.
        assertEquals(1, am.getRunningAppProcesses().size());
        assertEquals(BETA + ":remote", am.getRunningAppProcesses().get(0).processName);
        assertEquals(1, new File(cacheDir, "img").list().length);
        assertEquals(resultText(activity, ALPHA_MEM),
                ((TextView) activity.findViewById(R.id.result_data)).getText().toString());
    }

    @Test
    public void withoutTheServiceTheCleanAsksForOverlayThenTipsAndCleansNothing() {
        CleanActivity activity = scanned();
        View fix = activity.findViewById(R.id.selected_fix);

        // Without overlay permission, the fix button first opens the overlay settings page for
        // this package.
        ShadowSettings.setCanDrawOverlays(false);
        fix.performClick();
        Intent overlay = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());

        // With overlays allowed but no accessibility service connected, a tips dialog shows, and
        // its positive button opens accessibility settings.
        ShadowSettings.setCanDrawOverlays(true);
        fix.performClick();
        AlertDialog tips = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        tips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Even after 25 seconds nothing has been cleaned: both processes remain, the file stays,
        // and the result is still INVISIBLE.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertEquals(2, am.getRunningAppProcesses().size());
        assertEquals(1, new File(cacheDir, "img").list().length);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.result_data).getVisibility());
    }

    @Test
    public void uncheckingAnItemSubtractsAndIgnoresItCheckingRestoresBoth() {
        CleanActivity activity = scanned();
        long total = ALPHA_MEM + BETA_MEM + CACHE;
        TextView selected = activity.findViewById(R.id.selected_trash);
        // The memory group's select-all box; it should clear when a row is unchecked and set again
        // once the row is rechecked.
        CheckBox group = activity.findViewById(R.id.memory_base_item).findViewById(R.id.group_select);
        // Clicking the header expands the group; 100 ms of looper time lays out the rows so that
        // child 0 is ALPHA's row.
        activity.findViewById(R.id.memory_base_item).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView list = activity.findViewById(R.id.memory_list);
        View alphaRow = list.getChildAt(0);

        // Unchecking ALPHA subtracts its 2 MiB and appends /ALPHA to ignore_pgks; checking it
        // again restores the total and removes exactly that entry, leaving an empty string.
        list.performItemClick(alphaRow, 0, 0);
        assertEquals(total - ALPHA_MEM, CleanActivity.selectedCacheSize);
        assertEquals(Formatter.formatShortFileSize(activity, total - ALPHA_MEM), selected.getText().toString());
        assertEquals("/" + ALPHA, AmzPrefUtil.getString(app, "ignore_pgks", ""));
        assertFalse(group.isChecked());

        list.performItemClick(alphaRow, 0, 0);
        assertEquals(total, CleanActivity.selectedCacheSize);
        assertEquals(Formatter.formatShortFileSize(activity, total), selected.getText().toString());
        assertEquals("", AmzPrefUtil.getString(app, "ignore_pgks", ""));
        assertTrue(group.isChecked());
    }

    @Test
    public void recheckingAnItemKeepsAnIgnoredNameItPrefixes() {
        // Stores a name that starts with ALPHA but is longer. Unchecking ALPHA appends /ALPHA, and
        // rechecking must remove only that entry, leaving /ALPHA2 intact.
        AmzPrefUtil.saveString(app, "ignore_pgks", "/" + ALPHA + "2");
        CleanActivity activity = scanned();
        activity.findViewById(R.id.memory_base_item).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView list = activity.findViewById(R.id.memory_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("/" + ALPHA + "2", AmzPrefUtil.getString(app, "ignore_pgks", ""));
    }

    @Test
    public void withinThirtyMinutesOfACleanNoTrashShowsAndNothingIsBound() {
        // A clean 29 minutes ago falls within the thirty-minute window, so no scan runs: the
        // result shows no trash, no service is bound, both processes keep running, and each group
        // header only shows its empty toast.
        AmzPrefUtil.saveLong(app, "p_k_last_clean_time", System.currentTimeMillis() - 29 * 60 * 1000L);
        CleanActivity activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));

        TextView result = activity.findViewById(R.id.result_data);
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals(activity.getString(R.string.result_activity_no_trash), result.getText().toString());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertEquals(2, am.getRunningAppProcesses().size());

        activity.findViewById(R.id.memory_base_item).performClick();
        assertEquals(activity.getString(R.string.no_memory_junk), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.rubbish_base_item).performClick();
        assertEquals(activity.getString(R.string.no_system_junk), ShadowToast.getTextOfLatestToast());
    }
}
