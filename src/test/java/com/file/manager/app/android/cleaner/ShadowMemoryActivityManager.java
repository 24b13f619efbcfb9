package com.file.manager.app.android.cleaner;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Robolectric's ActivityManager answers getProcessMemoryInfo with null. This one gives each pid
 * the private dirty memory a test set (0 KB otherwise), and killBackgroundProcesses ends the
 * package's processes as the system does. Declared for every test in robolectric.properties.
 */
@Implements(ActivityManager.class)
public class ShadowMemoryActivityManager extends ShadowActivityManager {
    private static final Map<Integer, Integer> sPrivateDirtyKb = new HashMap<>();

    /** Set by the tests that read memory; a pid keeps its value until set again. */
    public static void setPrivateDirtyKb(int pid, int kb) {
        sPrivateDirtyKb.put(pid, kb);
    }

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            Integer kb = sPrivateDirtyKb.get(pids[i]);
            infos[i].otherPrivateDirty = kb == null ? 0 : kb;
        }
        return infos;
    }

    @Override
    @Implementation
    protected void killBackgroundProcesses(String packageName) {
        super.killBackgroundProcesses(packageName);
        List<ActivityManager.RunningAppProcessInfo> processes = getRunningAppProcesses();
        if (processes != null) {
            List<ActivityManager.RunningAppProcessInfo> left = new ArrayList<>(processes);
            left.removeIf(p -> p.processName.split(":")[0].equals(packageName));
            setProcesses(left);
        }
    }
}
