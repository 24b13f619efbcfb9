/*
 * Checks the speed up screen end to end. It installs two packages, gives their processes known
 * memory through ShadowMemoryActivityManager, and binds MemoryCleanerService to a real created
 * service. The screen must show the summed memory and, after its button is pressed, report that
 * memory as freed. The shadow's killBackgroundProcesses takes each killed package off the process
 * list.
 */
package com.file.manager.app.android.cleaner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.format.Formatter;
import android.widget.TextView;

import com.file.manager.app.android.R;
import com.file.manager.app.android.cleaner.service.MemoryCleanerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

/** J16: speed up scans the running apps' memory and frees it through MemoryCleanerService. */
@RunWith(RobolectricTestRunner.class)
public class SpeedUpActivityTest {

    @Test
    public void showsTheRunningAppsMemoryAndTheButtonKillsThem() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Both packages are installed so the package manager knows the apps whose processes run
        // below.
        for (String pkg : new String[]{"com.example.alpha", "com.example.beta"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // 3072 KB + 1024 KB = 4096 KB, the 4096 × 1024 bytes the screen is expected to show.
        ShadowMemoryActivityManager.setPrivateDirtyKb(301, 3072);
        ShadowMemoryActivityManager.setPrivateDirtyKb(302, 1024);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The pids 301 and 302 match those given memory above; a pid without a value would read as
        // 0 KB.
        shadowOf(am).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo("com.example.alpha", 301, null),
                new ActivityManager.RunningAppProcessInfo("com.example.beta", 302, null)));
        MemoryCleanerService service = Robolectric.buildService(MemoryCleanerService.class).create().get();
        // Hands the screen the real service's binder when it binds with this intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MemoryCleanerService.class),
                new ComponentName(app, MemoryCleanerService.class), service.onBind(null));

        SpeedUpActivity activity = Robolectric.buildActivity(SpeedUpActivity.class).setup().get();
        // AsyncTasks run inline, but their results arrive through the main looper, so it must idle
        // before the text is read.
        shadowOf(getMainLooper()).idle();
        String memory = Formatter.formatShortFileSize(activity, 4096 * 1024L);
        TextView selected = (TextView) activity.findViewById(R.id.selected_trash);
        assertEquals(memory, selected.getText().toString());
        assertEquals(activity.getString(R.string.item_des_memory) + " " + memory,
                ((TextView) activity.findViewById(R.id.item_des)).getText().toString());

        activity.findViewById(R.id.bt_speed_up).performClick();
        shadowOf(getMainLooper()).idle();
        // Both packages were killed, so the shadow's list is left empty and is reported as null.
        assertNull(am.getRunningAppProcesses());
        // The freed message uses the same formatted 4096 KB figure as the selected text.
        assertEquals(activity.getString(R.string.speed_up_freed, memory), selected.getText().toString());
    }
}
