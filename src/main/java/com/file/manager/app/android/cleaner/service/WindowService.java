/*
 * Shows a full-screen floating overlay, drawn over other apps through WindowManager, with the
 * cleaning animation and a shrinking junk-size readout. Each start command either shows the
 * overlay or, with action 1, removes it. To show it, the service inflates a fresh view, fills it
 * from the static sizes on CleanActivity and starts AnimatorUtils animations. While the service
 * lives it is registered on RxBus, and every "update_size" event subtracts from currentSize and
 * rewrites the readout. The show, hide and destroy paths share mWindowManager, mWholeView and
 * isAttached, and each of them removes the view only while it is known to be attached.
 */
package com.file.manager.app.android.cleaner.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.file.manager.app.android.R;
import com.file.manager.app.android.cleaner.CleanActivity;
import com.file.manager.app.android.cleaner.view.AnimatorUtils;
import com.file.manager.app.android.extra.AppUtils;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

public class WindowService extends Service {
    private TextView    scan_size;
    private TextView    scan_unit;
    private WindowManager mWindowManager;
    private RelativeLayout mWholeView;
    /**
     * Size the readout currently shows; each show resets it to CleanActivity.totalSize and
     * updateSize lowers it.
     */
    long currentSize;
    private AnimatorUtils animatorUtils;
    /**
     * Records whether mWholeView is in the window manager; the pre-KitKat hide path and onDestroy
     * rely on it because View.isAttachedToWindow needs API 19.
     */
    private boolean isAttached = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        animatorUtils = new AnimatorUtils();
        // Registering here, before any show, lets updateSize receive events for the service's
        // whole life; onDestroy undoes it.
        RxBus.get().register(this);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no action, so nothing is shown or hidden.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        } else {

            // Action 1 hides the overlay; any other value, including 0 for a missing extra, falls
            // through to showing it.
            int action = intent.getIntExtra("action", 0);
            if (action == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (mWindowManager != null && mWholeView != null && mWholeView.isAttachedToWindow()) {
                        mWindowManager.removeView(mWholeView);
                        isAttached = false;
                    }
                } else {
                    if (mWindowManager != null && mWholeView != null && isAttached) {
                        mWindowManager.removeView(mWholeView);
                        isAttached = false;
                    }
                }
                return super.onStartCommand(intent, flags, startId);
            }
            // Each show inflates a fresh view and replaces mWholeView, so an overlay still attached
            // is removed first and a later removal reaches the one on screen.
            if (isAttached) {
                mWindowManager.removeView(mWholeView);
            }
            mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            mWholeView = (RelativeLayout) View.inflate(this, R.layout.clean_floating_view, null);
            FrameLayout circle = (FrameLayout) mWholeView.findViewById(R.id.circle);
            RelativeLayout mainLayout = (RelativeLayout) mWholeView.findViewById(R.id.main_layout);

            // TYPE_TOAST on API 19 to 24, TYPE_PHONE below and above that range.
            int type = Build.VERSION.SDK_INT <= Build.VERSION_CODES.N &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                    WindowManager.LayoutParams.TYPE_TOAST : WindowManager.LayoutParams.TYPE_PHONE;

            // Full screen; not focusable, so key input stays with the window behind; translucent,
            // so alpha in the layout shows through.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            lp.gravity = Gravity.TOP;
            // isAttached becomes true only after addView returns, so an add that throws leaves it
            // false.
            mWindowManager.addView(mWholeView, lp);
            isAttached = true;

            TextView scan_status = (TextView) mWholeView.findViewById(R.id.scan_status);
            scan_size = (TextView) mWholeView.findViewById(R.id.scan_size);
            scan_unit = (TextView) mWholeView.findViewById(R.id.scan_unit);

            scan_status.setText(R.string.scan_status_scanned);
            scan_size.setText(AppUtils.formatFileSizeValue(this, CleanActivity.totalSize));
            scan_unit.setText(AppUtils.formatFileSizeSuffix(this, CleanActivity.totalSize));

            RelativeLayout selectedLayout = (RelativeLayout) mWholeView.findViewById(R.id.selected_layout);
            TextView       selected_item  = (TextView) mWholeView.findViewById(R.id.selected_trash);
            selected_item.setText(Formatter.formatShortFileSize(this,CleanActivity.selectedCacheSize));

            LinearLayout memoryContainer = (LinearLayout) mWholeView.findViewById(R.id.item_memory_container);
            // Only the junk row gets its icon, title and description here; the memory row keeps
            // what the layout gives it.
            LinearLayout rubbishContainer = (LinearLayout) mWholeView.findViewById(R.id.item_rubbish_container);
            ((ImageView) rubbishContainer.findViewById(R.id.item_icon)).setImageResource(R.drawable.item_rubbish_icon);
            ((TextView) rubbishContainer.findViewById(R.id.item_title)).setText(R.string.item_title_rubbish);
            ((TextView) rubbishContainer.findViewById(R.id.item_des)).setText(R.string.item_des_rubbish);

            // These four start at once: the circle shrinks, regrows and spins; the selection bar
            // drops 300 px; the rows slide off, junk first; and the background fades over 3.5 s.
            AnimatorUtils.cleanAnim(circle);
            AnimatorUtils.down(selectedLayout);
            AnimatorUtils.listViewDown(memoryContainer, rubbishContainer);
            AnimatorUtils.redToGreenBg(mainLayout);
            currentSize = CleanActivity.totalSize;
            return super.onStartCommand(intent, flags, startId);
        }
    }
    /**
     * Runs on the main thread because it writes to views. Example: with a total of 50 MB, an event
     * of 20 MB leaves 30 MB, shown as value and suffix. No lower bound at zero is applied.
     */
    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {
                    @Tag("update_size")
            }
    )
    public void updateSize(Long size) {

        currentSize = currentSize - size;
        scan_size.setText(AppUtils.formatFileSizeValue(this, currentSize));
        scan_unit.setText(AppUtils.formatFileSizeSuffix(this, currentSize));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
        // Takes the overlay off screen so no window outlives the service.
        if (isAttached) {
            mWindowManager.removeView(mWholeView);
        }
    }

}
