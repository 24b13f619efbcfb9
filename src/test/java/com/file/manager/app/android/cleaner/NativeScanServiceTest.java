/*
 * Tests the native scan two ways: through the two screens that start NativeScanService, and by
 * calling the service's getFilesMap and size getters directly. setUp pauses frames and makes
 * AsyncTasks run inline. It grants storage read permission and routes bindService to one created
 * service, so every screen test talks to the instance held in the ServiceController.
 * runStartedScan delivers the screen's start intent, then moves the main looper on until
 * DocumentsApplication.scanState reaches 2. The screen tests then check the saved preference
 * sizes, the size rows and the pie chart colours. The static scanState is reset before and after
 * each test so one test's finished scan cannot carry into the next.
 */
package com.file.manager.app.android.cleaner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.file.manager.app.android.DocumentsApplication;
import com.file.manager.app.android.R;
import com.file.manager.app.android.extra.AmzPrefUtil;
import com.file.manager.app.android.misc.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The native scan (libscan) and the two screens that run it through NativeScanService (J10, J11).
 */
@RunWith(RobolectricTestRunner.class)
public class NativeScanServiceTest {
    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes; the tests expect a file of this size to be listed as
     * large, and files of a few thousand bytes not to be.
     */
    private static final long LARGE = 10L * 1024 * 1024;

    /**
     * Gives the direct getFilesMap tests a fresh directory each, apart from the external storage
     * the screen tests scan.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private ServiceController<NativeScanService> service;
    private File root;

    @Before
    public void setUp() {
        // scanState is static, so a value left by an earlier test would still be there; starting
        // from 0 lets the scanning test see setup move it to 1.
        DocumentsApplication.scanState = 0;
        // Unpaused, each frame moves the clock on, and the size rows' endless spinners never let
        // the looper go idle.
        ShadowChoreographer.setPaused(true);
        // AsyncTasks run at once; their results still come through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Files written under this directory are the ones the screens' scan is expected to count.
        root = Environment.getExternalStorageDirectory();
        // bindService hands the screens the real service's binder.
        service = Robolectric.buildService(NativeScanService.class).create();
        // The service started later by runStartedScan is this same instance, so the scan it runs
        // is the one the bound screen hears about.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NativeScanService.class), service.get().onBind(null));
    }

    @After
    public void tearDown() {
        // Leaves the static at 0 for whatever test runs next.
        DocumentsApplication.scanState = 0;
    }

    /**
     * Creates missing parent folders, then sets the length without writing any data; the expected
     * sizes come only from file lengths and names.
     */
    private static File write(File dir, String name, long size) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(size);
        }
        return file;
    }

    /** Starts the service as the screen asked (Robolectric lists bindings too) and waits for the scan. */
    private void runStartedScan() {
        Intent intent;
        // Skips recorded starts for other services; if no NativeScanService start was recorded,
        // the queue runs out, intent becomes null and the test fails with an exception on the next
        // line.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!NativeScanService.class.getName().equals(intent.getComponent().getClassName()));
        // Runs onStartCommand with the screen's own intent, as the system would after
        // startService.
        service.withIntent(intent).startCommand(0, 1);
        // With frames paused, a pending layout's barrier holds back plain messages until the
        // clock moves on, so move it in steps.
        for (int i = 0; i < 20 && DocumentsApplication.scanState != 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    private String sizeText(Activity activity, int row) {
        // Each size row is a layout whose tvSize child holds the formatted size; row is that row's
        // id.
        return ((TextView) activity.findViewById(row).findViewById(R.id.tvSize)).getText().toString();
    }

    /** Each slice is drawn in its row's colour: image, audio, video, doc, APK, other, then free. */
    private void assertSliceColors(Activity activity) {
        // Resource ids are swapped for resolved colour ints in place, because the chart's private
        // colors field holds ints in this same order.
        int[] colors = {R.color.disk_clean_picture_color, R.color.disk_clean_audio_color,
                R.color.disk_clean_video_color, R.color.disk_clean_doc_color, R.color.disk_clean_apk_color,
                R.color.disk_clean_other_color, R.color.disk_clean_free_color};
        for (int i = 0; i < colors.length; i++) {
            colors[i] = app.getColor(colors[i]);
        }
        assertArrayEquals(colors, ReflectionHelpers.getField(activity.findViewById(R.id.pie_chart), "colors"));
    }

    @Test
    public void scanningScreenScansSavesSizesAndOpensStorageAnalysis() throws IOException {
        // Each category gets its own size (1000 to 5000 bytes), so each saved preference can be
        // matched to exactly one file; the upper-case ".MP3" shows extension matching ignores
        // case.
        write(root, "Pictures/a.jpg", 1000);
        write(root, "Music/b.MP3", 2000);
        write(root, "Movies/c.mp4", 3000);
        write(root, "Documents/d.pdf", 4000);
        write(root, "Download/e.apk", 5000);
        File large = write(root, "Download/f.bin", LARGE);
        // A file under an app's cache folder is expected in the cache total (700) whatever its
        // extension.
        write(root, "Android/data/x/cache/g.tmp", 700);

        AnalysisScanningActivity activity =
                Robolectric.buildActivity(AnalysisScanningActivity.class).setup().get();
        // setup alone starts the scan, so the state is 1 (running) before the service has been
        // driven.
        assertEquals(1, DocumentsApplication.scanState);
        runStartedScan();

        assertEquals(2, DocumentsApplication.scanState);
        assertEquals(1000, AmzPrefUtil.getLong(app, "pre_key_image_space", -1));
        assertEquals(2000, AmzPrefUtil.getLong(app, "pre_key_audio_space", -1));
        assertEquals(3000, AmzPrefUtil.getLong(app, "pre_key_video_space", -1));
        assertEquals(4000, AmzPrefUtil.getLong(app, "pre_key_doc_space", -1));
        assertEquals(5000, AmzPrefUtil.getLong(app, "pre_key_apk_space", -1));
        assertEquals(LARGE, AmzPrefUtil.getLong(app, "pre_key_large_file_space", -1));
        assertEquals(700, AmzPrefUtil.getLong(app, "pre_key_cache_space", -1));
        // Used space is only checked to be above zero.
        assertTrue(AmzPrefUtil.getLong(app, "pre_key_used_space", 0) > 0);
        // The large-file list is kept on the application object, where the analysis screens read
        // it.
        assertEquals(Collections.singletonList(large.getPath()), ((DocumentsApplication) app).largeFiles);
        // The rows show the saved figures.
        assertEquals(FileUtils.convertToHumanReadableSize(app, 1000), sizeText(activity, R.id.storage_size_image));
        assertEquals(FileUtils.convertToHumanReadableSize(app, 5000), sizeText(activity, R.id.storage_size_apps));
        assertSliceColors(activity);

        activity.findViewById(R.id.bt_storage_view).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StorageAnalysisActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void scanningScreenShortcutRowsOpenTheirScreens() {
        // Parallel arrays: clicking rows[i] must start screens[i].
        int[] rows = {R.id.rl_clean, R.id.rl_speed_up, R.id.rl_cpu_cd};
        Class<?>[] screens = {CleanActivity.class, SpeedUpActivity.class, CpuCDActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // A fresh screen each round, because each click finishes the screen it was made on.
            ActivityController<AnalysisScanningActivity> controller =
                    Robolectric.buildActivity(AnalysisScanningActivity.class).setup();
            AnalysisScanningActivity activity = controller.get();
            activity.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
            // Destroys the finished screen before the next round builds another.
            controller.destroy();
        }
    }

    @Test
    public void dialogScansAndOpensStorageAnalysis() throws IOException {
        write(root, "Pictures/a.png", 1500);
        // On a device the app's own process is always running.
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo();
        own.processName = app.getPackageName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(own));

        AnalysisDialogActivity activity =
                Robolectric.buildActivity(AnalysisDialogActivity.class).setup().get();
        // The view button stays disabled until the scan has finished.
        assertFalse(activity.findViewById(R.id.bt_storage_view).isEnabled());
        runStartedScan();

        // Enabled again once runStartedScan has waited for state 2.
        assertTrue(activity.findViewById(R.id.bt_storage_view).isEnabled());
        assertEquals(FileUtils.convertToHumanReadableSize(app, 1500), sizeText(activity, R.id.storage_size_image));
        assertSliceColors(activity);
        activity.findViewById(R.id.bt_storage_view).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StorageAnalysisActivity.class.getName(), next.getComponent().getClassName());
        // Unlike the scanning screen, the dialog is expected to finish itself after opening the
        // analysis screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void apkLargeAndCacheFilesLandInTheirListsAndGetters() throws IOException {
        File dir = tmp.getRoot();
        File apk = write(dir, "a.apk", 5000);
        File large = write(dir, "big.mp4", LARGE);
        // "Cache" with a capital C and a deeper sub folder is still expected to count as cache.
        File cache = write(dir, "app/Cache/sub/x.dat", 700);
        // A .txt file falls in the doc total (300) and in none of the three lists.
        write(dir, "notes.txt", 300);

        NativeScanService scan = service.get();
        // Scans synchronously and returns the apk, large and cache lists by key; the getters then
        // report this scan's totals.
        HashMap<String, ArrayList<String>> map = scan.getFilesMap(dir.getPath());

        assertEquals(Collections.singletonList(apk.getPath()), map.get("apkFiles"));
        assertEquals(Collections.singletonList(large.getPath()), map.get("largeFiles"));
        assertEquals(Collections.singletonList(cache.getPath()), map.get("cacheFiles"));
        assertEquals(5000, scan.getApkSize());
        assertEquals(LARGE, scan.getLargeFileSize());
        // The same mp4 counts in both the large total and the video total, so the categories
        // overlap.
        assertEquals(LARGE, scan.getVideoSize());
        assertEquals(700, scan.getCacheSize());
        assertEquals(300, scan.getDocSize());
        assertEquals(0, scan.getImageSize());
        // 4 matches the four files written, so this getter counts files, not bytes.
        assertEquals(4, scan.getScannedSize());
    }

    @Test
    public void emptyFolderAfterAScanGivesEmptyListsAndZeroSizes() throws IOException {
        NativeScanService scan = service.get();
        // One file that is an apk, large and inside a cache folder fills all three lists and
        // totals at once.
        write(tmp.getRoot(), "full/cache/a.apk", LARGE);
        scan.getFilesMap(new File(tmp.getRoot(), "full").getPath());

        // The second scan, of an empty folder, must clear everything the first one set rather than
        // add to it.
        HashMap<String, ArrayList<String>> map = scan.getFilesMap(tmp.newFolder("empty").getPath());

        assertTrue(map.get("apkFiles").isEmpty());
        assertTrue(map.get("largeFiles").isEmpty());
        assertTrue(map.get("cacheFiles").isEmpty());
        long[] sizes = {scan.getApkSize(), scan.getLargeFileSize(), scan.getCacheSize(), scan.getImageSize(),
                scan.getAudioSize(), scan.getVideoSize(), scan.getDocSize(), scan.getScannedSize()};
        for (long size : sizes) {
            assertEquals(0, size);
        }
    }
}
