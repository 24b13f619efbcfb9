/*
 * Drives WindowService directly through onStartCommand and reads the overlay from the shadow
 * window manager. A start without an action adds the overlay, and a start with action 1 removes
 * it. An "update_size" event on RxBus lowers the shown figure from CleanActivity.totalSize. The
 * second test checks that a repeated show leaves one overlay that action 1 removes, and that
 * destroying the service removes a shown overlay.
 */
package com.file.manager.app.android.cleaner.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.file.manager.app.android.R;
import com.file.manager.app.android.cleaner.CleanActivity;
import com.hwangjr.rxbus.RxBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** J14's overlay: it counts the total down by each "update_size" event and goes on action 1. */
@RunWith(RobolectricTestRunner.class)
public class WindowServiceTest {

    @Test
    public void overlayCountsDownOnUpdateSizeAndIsRemovedByAction1() {
        // totalSize is static, read when the overlay is shown: 3 × 1024 × 1024 = 3 MB.
        CleanActivity.totalSize = 3 * 1024 * 1024;
        ServiceController<WindowService> controller = Robolectric.buildService(WindowService.class).create();
        WindowService service = controller.get();
        // A start with no action extra adds the overlay window.
        service.onStartCommand(new Intent(service, WindowService.class), 0, 1);
        ShadowWindowManagerImpl windowManager = (ShadowWindowManagerImpl)
                shadowOf((WindowManager) service.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windowManager.getViews();
        assertEquals(1, views.size());
        View overlay = views.get(0);

        // 3 MB minus the posted 1 MB leaves 2 MB, shown as "2.0" and "MB" in two separate views.
        RxBus.get().post("update_size", Long.valueOf(1024 * 1024));
        // Runs anything the event queued on the main looper before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2.0", ((TextView) overlay.findViewById(R.id.scan_size)).getText().toString());
        assertEquals("MB", ((TextView) overlay.findViewById(R.id.scan_unit)).getText().toString());

        service.onStartCommand(new Intent(service, WindowService.class).putExtra("action", 1), 0, 2);
        assertTrue(windowManager.getViews().isEmpty());
        controller.destroy();
        // Puts the static back so other tests start from 0.
        CleanActivity.totalSize = 0;
    }

    @Test
    public void aSecondShowReplacesTheOverlayAndDestroyRemovesIt() {
        ServiceController<WindowService> controller = Robolectric.buildService(WindowService.class).create();
        WindowService service = controller.get();
        ShadowWindowManagerImpl windowManager = (ShadowWindowManagerImpl)
                shadowOf((WindowManager) service.getSystemService(Context.WINDOW_SERVICE));
        service.onStartCommand(new Intent(service, WindowService.class), 0, 1);
        // Showing twice then removing once must leave no view, so the second show cannot stack a
        // second overlay.
        service.onStartCommand(new Intent(service, WindowService.class), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        service.onStartCommand(new Intent(service, WindowService.class).putExtra("action", 1), 0, 3);
        assertTrue(windowManager.getViews().isEmpty());

        // A shown overlay must also go when the service is destroyed, with no action 1 sent.
        service.onStartCommand(new Intent(service, WindowService.class), 0, 4);
        controller.destroy();
        assertTrue(windowManager.getViews().isEmpty());
    }
}
