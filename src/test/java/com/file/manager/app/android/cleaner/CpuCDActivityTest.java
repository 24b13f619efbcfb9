/*
 * Tests CpuCDActivity against four running services set on the shadow ActivityManager, one of them
 * from a system-flagged package. AsyncTasks run inline, so the app list is loaded after setup and
 * an idle. The main test uses an adapter observer to count the rows left after each removal while
 * the cool-down runs, then opens the screen again to see the completed state. Two other tests
 * cover an empty service list, and opening one minute after a cool-down recorded in the
 * p_k_last_cd_time preference.
 */
package com.file.manager.app.android.cleaner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.file.manager.app.android.R;
import com.file.manager.app.android.extra.AmzPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J15: the CPU cooler lists the running non-system apps and removes them one by one. */
@RunWith(RobolectricTestRunner.class)
public class CpuCDActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        // Three non-system packages and one system package.
        services.add(running("com.example.one", 201, false));
        services.add(running("com.example.two", 202, false));
        services.add(running("com.example.system", 203, true));
        services.add(running("com.example.three", 204, false));
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(services);
    }

    /**
     * Installs the package with the given system flag and a blank icon, then returns a
     * RunningServiceInfo naming a service in that package with the given pid.
     */
    private ActivityManager.RunningServiceInfo running(String pkg, int pid, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Robolectric has no default icon for getApplicationIcon(String)
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable());
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(pkg, pkg + ".Worker");
        service.pid = pid;
        return service;
    }

    @Test
    public void coolDownRemovesTheRowsOneByOneThenReopeningShowsCompleted() {
        CpuCDActivity activity = Robolectric.buildActivity(CpuCDActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_apps);
        // Three rows: the system package is left out, and the rows follow the order of the service
        // list.
        assertEquals(3, list.getChildCount());
        assertEquals("com.example.one", ((TextView) list.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
        assertEquals("com.example.three", ((TextView) list.getChildAt(2).findViewById(R.id.app_name)).getText().toString());

        final List<Integer> rowsLeft = new ArrayList<>();
        final RecyclerView.Adapter adapter = list.getAdapter();
        // Records the adapter's item count after every removal notice, giving the sequence of rows
        // left.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                rowsLeft.add(adapter.getItemCount());
            }
        });
        View firstRow = list.getChildAt(0);
        activity.findViewById(R.id.bt_cool_down).performClick();
        // The click removes the first row at once, leaving 2; the rest go as the looper runs.
        assertEquals(Arrays.asList(2), rowsLeft);
        // the animations move Robolectric's clock on with each frame, so the steps are counted
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList(2, 1, 0), rowsLeft);
        // its slide-out ended and the row was taken away (the panel is gone before the last one)
        assertEquals(-1, list.indexOfChild(firstRow));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_cd_suc).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_cd_completed).getVisibility());

        // A second activity opened right after the cool-down has nothing to list: the apps panel
        // is GONE and the completed panel shows.
        CpuCDActivity again = Robolectric.buildActivity(CpuCDActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.rv_apps)).getAdapter().getItemCount());
        assertEquals(View.GONE, again.findViewById(R.id.rl_apps).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_cd_completed).getVisibility());
    }

    @Test
    public void coolDownWithNoAppsFoundShowsTheCompletedPanel() {
        // With no running services, pressing cool down goes straight to the success and completed
        // panels.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(new ArrayList<>());
        CpuCDActivity activity = Robolectric.buildActivity(CpuCDActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.bt_cool_down).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_cd_suc).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_cd_completed).getVisibility());
    }

    @Test
    public void openingWithinThirtyMinutesOfACoolDownShowsTheCooledDownPanel() {
        // One minute ago is within thirty minutes, so the activity opens on the cooled-down panel.
        AmzPrefUtil.saveLong(app, "p_k_last_cd_time", System.currentTimeMillis() - 60 * 1000);
        ActivityController<CpuCDActivity> controller = Robolectric.buildActivity(CpuCDActivity.class).create();
        // The pre-draw listener is added after create but before the screen is shown, so it
        // records the panel's scale at every frame of its entrance.
        final View panel = controller.get().findViewById(R.id.ll_cd_suc);
        final List<Float> scales = new ArrayList<>();
        panel.getViewTreeObserver().addOnPreDrawListener(() -> scales.add(panel.getScaleX()));
        controller.start().resume().visible();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, panel.getVisibility());
        // it scales in once, from 30% to full size, and never jumps back to 30% part way
        for (int i = 1; i < scales.size(); i++) {
            assertTrue(scales.get(i) >= scales.get(i - 1));
        }
    }
}
