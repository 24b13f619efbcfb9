/*
 * Binding to MemoryCleanerService starts a scan unless one is already running. The service then
 * calls back on the UI thread with progress, the found apps, the bytes freed per app, and
 * completion. The list, the group checkbox and the button share memoryAdapter's selection.
 * CleanActivity's static selectedCacheSize carries the selected total into showSelected. A clean
 * disables the controls until onMemoryCleanCompleted drops the cleaned apps and turns them back
 * on.
 */
package com.file.manager.app.android.cleaner;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.file.manager.app.android.R;
import com.file.manager.app.android.cleaner.adapter.AppAdapter;
import com.file.manager.app.android.cleaner.model.AppsListItem;
import com.file.manager.app.android.cleaner.service.MemoryCleanerService;
import com.file.manager.app.android.cleaner.view.ShowAllListView;
import com.file.manager.app.android.extra.BaseTintActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Memory boost: scans the running apps through MemoryCleanerService, lists them with their
 * memory (the unignored ones selected), and frees the selected ones.
 */
public class SpeedUpActivity extends BaseTintActivity implements View.OnClickListener, MemoryCleanerService.OnMemoryActionListener {
    private MemoryCleanerService mMemoryCleanerService;
    private RelativeLayout memory_base_item;
    private ProgressBar memory_scaning_icon;
    private CheckBox memory_group_select;
    private ShowAllListView memory_list;
    private TextView selected_trash;
    private Button bt_speed_up;
    private AppAdapter memoryAdapter;
    /**
     * Backing list handed to AppAdapter by reference; it is cleared and refilled in place so the
     * adapter keeps seeing it.
     */
    private List<AppsListItem> memoryApps = new ArrayList<>();
    /**
     * Snapshot of the selection taken when a clean starts; onMemoryCleanCompleted removes exactly
     * these items from memoryApps.
     */
    private List<AppsListItem> cleaningApps = new ArrayList<>();
    /**
     * Sum of the per-app sizes the service reports during one clean; it is reset when each clean
     * starts.
     */
    private long freedSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_up);
        memory_base_item = (RelativeLayout) findViewById(R.id.memory_base_item);
        memory_scaning_icon = (ProgressBar) memory_base_item.findViewById(R.id.scaning_icon);
        memory_group_select = (CheckBox) memory_base_item.findViewById(R.id.group_select);
        memory_group_select.setOnClickListener(this);
        memory_list = (ShowAllListView) findViewById(R.id.memory_list);
        selected_trash = (TextView) findViewById(R.id.selected_trash);
        bt_speed_up = (Button) findViewById(R.id.bt_speed_up);
        bt_speed_up.setOnClickListener(this);
        // Stays off until a scan completes with at least one app.
        bt_speed_up.setEnabled(false);

        memoryAdapter = new AppAdapter(this, memoryApps, 0);
        memory_list.setAdapter(memoryAdapter);
        // a row tap (un)selects the app, keeps the ignore list and updates selected_trash
        memory_list.setOnItemClickListener(memoryAdapter);

        // BIND_AUTO_CREATE creates the service if needed; the scan begins only once
        // onServiceConnected returns the instance.
        bindService(new Intent(this, MemoryCleanerService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mMemoryCleanerService = ((MemoryCleanerService.MemoryCleanerServiceBinder) service).getCleanerService();
            mMemoryCleanerService.setOnMemoryActionListener(SpeedUpActivity.this);
            // A scan or clean that is already running, for example after the activity is
            // recreated, is not restarted; its callbacks now reach this activity.
            if (!mMemoryCleanerService.isScanning() && !mMemoryCleanerService.isCleaning()) {
                mMemoryCleanerService.startScan();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mMemoryCleanerService.setOnMemoryActionListener(null);
            mMemoryCleanerService = null;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_select:
                // the box selects all, or clears the selection
                if (memory_group_select.isChecked()) {
                    memoryAdapter.selectAll(true);
                } else {
                    memoryAdapter.cleanSelectedItem();
                }
                memoryAdapter.notifyDataSetChanged();
                showSelected();
                break;
            case R.id.bt_speed_up:
                // With nothing selected there is nothing to send, and the controls stay enabled.
                if (memoryAdapter.selectedItems.isEmpty()) {
                    return;
                }
                bt_speed_up.setEnabled(false);
                memory_group_select.setEnabled(false);
                memory_list.setEnabled(false);
                freedSize = 0;
                // Copied so that later selection changes cannot alter the list being cleaned or
                // the list removed at the end.
                cleaningApps = new ArrayList<>(memoryAdapter.selectedItems);
                mMemoryCleanerService.startClean(cleaningApps);
                break;
        }
    }

    /** Shows the selected memory in the header row and next to the button. */
    private void showSelected() {
        CleanActivity.calculateSelectedItemsTrash(memory_list, memoryApps, memoryAdapter, memory_base_item, R.string.item_des_memory);
        selected_trash.setText(Formatter.formatShortFileSize(this, CleanActivity.selectedCacheSize));
    }

    @Override
    protected void onDestroy() {
        // The listener is cleared before unbinding, so a task still running calls back into
        // nothing.
        if (mMemoryCleanerService != null) {
            mMemoryCleanerService.setOnMemoryActionListener(null);
            unbindService(mServiceConnection);
        }
        super.onDestroy();
    }

    @Override
    public void onMemoryScanProgressUpdated(Context context, long size) {
        ((TextView) memory_base_item.findViewById(R.id.item_des)).setText(
                String.format("%s %s", getString(R.string.item_des_memory), Formatter.formatShortFileSize(this, size)));
    }

    @Override
    public void onMemoryScanCompleted(List<AppsListItem> apps) {
        memory_scaning_icon.setVisibility(View.GONE);
        memoryApps.clear();
        memoryApps.addAll(apps);
        // AppAdapter keeps the selected size in CleanActivity.selectedCacheSize
        memoryAdapter.selectAll(false);
        memoryAdapter.notifyDataSetChanged();
        if (!memoryApps.isEmpty()) {
            memory_group_select.setVisibility(View.VISIBLE);
            // The group box is checked only when every app ended up selected; for example, 4 of 5
            // selected leaves it unchecked.
            memory_group_select.setChecked(memoryAdapter.selectedItems.size() == memoryApps.size());
        }
        showSelected();
        bt_speed_up.setEnabled(!memoryApps.isEmpty());
    }

    @Override
    public void onMemoryCleanProgressUpdated(long size) {
        // Each call carries one app's bytes; the total is shown only when the clean completes.
        freedSize += size;
    }

    @Override
    public void onMemoryCleanCompleted() {
        // AppsListItem does not override equals, so removeAll drops the very objects that were
        // handed to the clean.
        memoryApps.removeAll(cleaningApps);
        memoryAdapter.cleanSelectedItem();
        memoryAdapter.notifyDataSetChanged();
        memory_group_select.setChecked(false);
        memory_group_select.setEnabled(true);
        memory_list.setEnabled(true);
        // Recomputes the header for the remaining apps, while the bottom text then shows the freed
        // total instead of the selection.
        CleanActivity.calculateSelectedItemsTrash(memory_list, memoryApps, memoryAdapter, memory_base_item, R.string.item_des_memory);
        selected_trash.setText(getString(R.string.speed_up_freed, Formatter.formatShortFileSize(this, freedSize)));
        bt_speed_up.setEnabled(!memoryApps.isEmpty());
    }
}
