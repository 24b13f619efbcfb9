/*
 * Shows a dialog-style screen that splits device storage into image, audio, video, document, APK,
 * other and free space, using sizes read from preferences under the pre_key_* keys. When no used
 * size is saved, or when the button is pressed before any scan, it binds to and starts
 * NativeScanService. That service reports back through the ScanProgressListener callbacks once
 * onServiceConnected has registered this activity. Progress updates animate a donut gauge, and
 * onScanCompleted restores the size views, rereads the stored sizes into the pie chart and enables
 * the button. A later press opens StorageAnalysisActivity or relaunches the app; scanState and
 * lastProgress carry state across these callbacks.
 */
package com.file.manager.app.android.cleaner;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;

import com.file.manager.app.android.R;
import com.file.manager.app.android.cleaner.view.DonutProgress;
import com.file.manager.app.android.extra.AdmobManager;
import com.file.manager.app.android.extra.AmzPrefUtil;
import com.file.manager.app.android.misc.FileUtils;
import com.file.manager.app.android.view.StorageSizeView;
import com.flurry.android.FlurryAgent;
import com.intrusoft.scatter.ChartData;
import com.intrusoft.scatter.PieChart;

import java.util.ArrayList;
import java.util.List;

public class AnalysisDialogActivity extends Activity implements View.OnClickListener, NativeScanService.ScanProgressListener {

    /**
     * Button states: in STATE_INIT a press starts a scan, in STATE_SCANNING presses do nothing,
     * and in STATE_SCANNED a press leaves for the analysis screen.
     */
    private final int STATE_INIT = 0;
    private final int STATE_SCANNING = 1;
    private final int STATE_SCANNED = 2;
    private int scanState = STATE_INIT;

    /**
     * Until onServiceConnected runs, scanService stays null and no progress or completion
     * callbacks reach this activity.
     */
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Detaches the listener so the service no longer calls back into this activity.
            scanService.scanProgressListener = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only while the service's onBind returns a NativeScanServiceBuilder
            // binder.
            scanService = ((NativeScanService.NativeScanServiceBuilder) service).getService();
            scanService.scanProgressListener = AnalysisDialogActivity.this;
        }
    };
    private ViewGroup nativeAdContainer;
    private PieChart pie_chart;
    private DonutProgress donut_progress;
    private StorageSizeView storage_size_image;
    private StorageSizeView storage_size_doc;
    private StorageSizeView storage_size_audio;
    private StorageSizeView storage_size_apps;
    private StorageSizeView storage_size_video;
    private StorageSizeView storage_size_other;
    private Button bt_storage_view;
    private AdmobManager admobManager;
    private NativeScanService scanService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_analysis_dialog);
        pie_chart = (PieChart) findViewById(R.id.pie_chart);
        donut_progress = (DonutProgress) findViewById(R.id.donut_progress);
        storage_size_image = (StorageSizeView) findViewById(R.id.storage_size_image);
        storage_size_doc = (StorageSizeView) findViewById(R.id.storage_size_doc);
        storage_size_audio = (StorageSizeView) findViewById(R.id.storage_size_audio);
        storage_size_apps = (StorageSizeView) findViewById(R.id.storage_size_apps);
        storage_size_video = (StorageSizeView) findViewById(R.id.storage_size_video);
        storage_size_other = (StorageSizeView) findViewById(R.id.storage_size_other);
        bt_storage_view = (Button) findViewById(R.id.bt_storage_view);
        bt_storage_view.setOnClickListener(this);
        bt_storage_view.setVisibility(View.VISIBLE);
        // Runs before the scan() call below, and with no saved used size it also calls scan()
        // itself.
        initStorageSpaceData();

        //init admob
        nativeAdContainer = (ViewGroup) findViewById(R.id.native_ad_container);
        admobManager =
                AdmobManager.getAdmobManager(
                        this,
                        getString(R.string.admob_uid_analysis_dialog_activity),
                        280,
                        180);
        admobManager.showAdmobAd(nativeAdContainer);
        // Starts a scan on every creation, so the stored sizes shown above are redrawn once
        // onScanCompleted fires.
        scan();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop, so an analytics session spans the time the screen is
        // started.
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Shows the saved storage sizes in the chart and size views,
     * or starts a scan if no sizes were saved yet
     */
    private void initStorageSpaceData() {
        // A used size of 0 is read as never scanned, and the 0 default also covers a missing key.
        long usedSize = AmzPrefUtil.getLong(this, "pre_key_used_space", 0);

        //not scanned
        if (usedSize == 0) {
            scan();
            return;
        }

        long totalSize = AmzPrefUtil.getLong(this, "pre_key_total_space", 0);
        // Free space is derived rather than stored, e.g. a 64 GB total with 40 GB used gives 24 GB
        // free.
        long freeSize = totalSize - usedSize;
        long imageSize = AmzPrefUtil.getLong(this, "pre_key_image_space", 0);
        long audioSize = AmzPrefUtil.getLong(this, "pre_key_audio_space", 0);
        long videoSize = AmzPrefUtil.getLong(this, "pre_key_video_space", 0);
        long docSize = AmzPrefUtil.getLong(this, "pre_key_doc_space", 0);
        long apkSize = AmzPrefUtil.getLong(this, "pre_key_apk_space", 0);
        long otherSize = AmzPrefUtil.getLong(this, "pre_key_other_space", 0);
        List<ChartData> data = new ArrayList<>();
        // Each slice is the category's share of total space in percent, e.g. 2 GB of images on a
        // 32 GB device gives 2 / 32 * 100 = 6.25. Dividing as double keeps long division from
        // truncating the share to 0. Slices go in the fixed order image, audio, video, doc, apk,
        // other, free.
        data.add(new ChartData((float) ((imageSize / (double) totalSize) * 100),
                ContextCompat.getColor(this, R.color.disk_clean_picture_color)));
        data.add(new ChartData((float) ((audioSize / (double) totalSize) * 100),
                ContextCompat.getColor(this, R.color.disk_clean_audio_color)));
        data.add(new ChartData((float) ((videoSize / (double) totalSize) * 100),
                ContextCompat.getColor(this, R.color.disk_clean_video_color)));
        data.add(new ChartData((float) ((docSize / (double) totalSize) * 100),
                ContextCompat.getColor(this, R.color.disk_clean_doc_color)));
        data.add(new ChartData((float) ((apkSize / (double) totalSize) * 100),
                ContextCompat.getColor(this, R.color.disk_clean_apk_color)));
        data.add(new ChartData((float) ((otherSize / (double) totalSize) * 100),
                ContextCompat.getColor(this, R.color.disk_clean_other_color)));
        data.add(new ChartData((float) ((freeSize / (double) totalSize) * 100),
                ContextCompat.getColor(this, R.color.disk_clean_free_color)));
        pie_chart.setChartData(data);

        // The chart's centre text shows the used size, and the partitioning runs after the slice
        // data has been set.
        pie_chart.setAboutChart(FileUtils.convertToHumanReadableSize(this, usedSize));
        pie_chart.partitionWithPercent();
        // Free space has no size view of its own; it shows only as a chart slice.
        storage_size_image.setSizeText(FileUtils.convertToHumanReadableSize(this, imageSize));
        storage_size_audio.setSizeText(FileUtils.convertToHumanReadableSize(this, audioSize));
        storage_size_video.setSizeText(FileUtils.convertToHumanReadableSize(this, videoSize));
        storage_size_doc.setSizeText(FileUtils.convertToHumanReadableSize(this, docSize));
        storage_size_apps.setSizeText(FileUtils.convertToHumanReadableSize(this, apkSize));
        storage_size_other.setSizeText(FileUtils.convertToHumanReadableSize(this, otherSize));
    }

    private void scan() {
        Intent intent = new Intent(this, NativeScanService.class);
        // Binding routes the service to conn for callbacks, and startService also starts it, so it
        // does not rely on this binding alone to keep running.
        bindService(intent, conn, BIND_AUTO_CREATE);
        startService(intent);
        // Marks the scan as running so onClick ignores presses until onScanCompleted.
        scanState = STATE_SCANNING;
        bt_storage_view.setText(R.string.disk_clean_analyzing);
        bt_storage_view.setEnabled(false);
        storage_size_image.showProgress();
        storage_size_audio.showProgress();
        storage_size_video.showProgress();
        storage_size_doc.showProgress();
        storage_size_apps.showProgress();
        storage_size_other.showProgress();
        // The donut gauge takes the chart's place while the scan runs.
        pie_chart.setVisibility(View.GONE);
        donut_progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_storage_view) {
            // In STATE_SCANNING neither branch matches, so the press does nothing.
            if (scanState == STATE_INIT) {
                scan();
            } else if (scanState == STATE_SCANNED){
                String packageName = getPackageName();
                boolean isAlive = false;
                // Decides where to go next by searching the running processes for one whose name
                // equals this package name.
                ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
                for (int i = 0; i < processInfos.size(); i++) {
                    if (processInfos.get(i).processName.equals(packageName)) {
                        Log.i("NotificationLaunch", String.format("the %s is running, isAppAlive return true", packageName));
                        isAlive = true;
                        break;
                    }
                }
                if (!isAlive) {
                    Log.i("NotificationLaunch", String.format("the %s is not running, isAppAlive return false", packageName));
                }
                Intent intent;
                // When the process is found, StorageAnalysisActivity opens directly. Otherwise the
                // launcher intent, with NEW_TASK and RESET_TASK_IF_NEEDED, starts the app from its
                // entry screen.
                if (isAlive) {
                    intent = new Intent(this,StorageAnalysisActivity.class);
                } else {
                    Log.i("NotificationReceiver", "the app process is dead");
                    intent = this.getPackageManager().getLaunchIntentForPackage(getPackageName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                }

                startActivity(intent);
                // Closes this dialog after either launch.
                finish();
            }
        }
    }

    @Override
    public void onScanCompleted() {
        // Reverses what scan() set up and then rereads the sizes from preferences, so the chart
        // shows the values stored there.
        scanState = STATE_SCANNED;
        bt_storage_view.setText(R.string.disk_clean_check);
        bt_storage_view.setEnabled(true);
        storage_size_image.hideProgress();
        storage_size_audio.hideProgress();
        storage_size_video.hideProgress();
        storage_size_doc.hideProgress();
        storage_size_apps.hideProgress();
        storage_size_other.hideProgress();
        pie_chart.setVisibility(View.VISIBLE);
        donut_progress.setVisibility(View.GONE);
        initStorageSpaceData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the service may not be connected yet
        if (scanService != null) {
            scanService.scanProgressListener = null;
        }
        // Uses the same conn that scan() passed to bindService.
        unbindService(conn);
    }

    /**
     * Highest progress shown so far; each new animation starts from this value.
     */
    int lastProgress = 0;

    @Override
    public void onProgressUpdate(int progress) {
        // Negative values and any progress not above the last are dropped, so the gauge only moves
        // forward and a repeated value starts no animation.
        if (progress <= lastProgress || progress < 0) {
            return;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator progressAnima = ObjectAnimator.ofInt(donut_progress, "progress", lastProgress, progress);
        // Opacity rises with progress, so the gauge fades in, e.g. from 0.2 at 20 percent to 0.5
        // at 50 percent.
        ObjectAnimator alphaAnima = ObjectAnimator.ofFloat(donut_progress, "alpha", lastProgress / 100f, progress / 100f);
        animatorSet.play(progressAnima).with(alphaAnima);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        // Takes 30 ms per percent point, so going from 20 to 50 runs for 900 ms.
        animatorSet.setDuration((progress - lastProgress) * 30);
        animatorSet.start();
        // Set right after start, so the next update animates from this target even if the current
        // animation is still running.
        lastProgress = progress;
    }
}
