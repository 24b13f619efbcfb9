/*
 * Shows how storage is split among file categories as a pie chart plus one size row per category,
 * and starts or follows a storage scan run through NativeScanService.
 * DocumentsApplication.scanState is shared with the rest of the app: scan() sets it to 1,
 * onScanCompleted() sets it to 2, and 0 is the state in which the button starts a scan. onCreate
 * draws sizes cached in preferences, or starts a scan when nothing is cached and storage
 * permission is granted, then binds the service. Once connected, the service reports progress,
 * which animates the donut. On completion the activity re-reads the cached sizes and redraws the
 * chart.
 */
package com.file.manager.app.android.cleaner;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;

import com.file.manager.app.android.DocumentsApplication;
import com.file.manager.app.android.R;
import com.file.manager.app.android.cleaner.view.DonutProgress;
import com.file.manager.app.android.extra.AdmobManager;
import com.file.manager.app.android.extra.AmzPrefUtil;
import com.file.manager.app.android.extra.BaseTintActivity;
import com.file.manager.app.android.misc.FileUtils;
import com.file.manager.app.android.misc.PermissionUtil;
import com.file.manager.app.android.view.StorageSizeView;
import com.intrusoft.scatter.ChartData;
import com.intrusoft.scatter.PieChart;

import java.util.ArrayList;
import java.util.List;

/**
 * 磁盘清理扫描界面
 */
public class AnalysisScanningActivity extends BaseTintActivity implements View.OnClickListener, NativeScanService.ScanProgressListener {

    private PieChart pie_chart;
    private DonutProgress donut_progress;
    private StorageSizeView storage_size_image, storage_size_doc, storage_size_audio, storage_size_apps, storage_size_video, storage_size_other;
    private Button bt_storage_view;

    private AdmobManager admobManager;
    private CardView cv_ad_container;

    /**
     * Null until onServiceConnected runs, so nothing here may touch it before the binding
     * connects.
     */
    private NativeScanService scanService;
    /**
     * Holds the result of bindService, which is true when the binding was registered even if it
     * has not connected yet.
     */
    private boolean isBindService = false;
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Detaches this activity as the listener when the connection is lost.
            scanService.scanProgressListener = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //获取Service对象
            NativeScanService.NativeScanServiceBuilder builder = (NativeScanService.NativeScanServiceBuilder) service;
            scanService = builder.getService();
            // From here the service can deliver onProgressUpdate and onScanCompleted to this
            // activity.
            scanService.scanProgressListener = AnalysisScanningActivity.this;
            isBindService = true;
            // A scan that ended before the binding connected would leave the screen in its
            // scanning layout, so completion is replayed here.
            if (DocumentsApplication.scanState == 2) {
                //已经扫描完毕
                onScanCompleted();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis_scanning);

        pie_chart = (PieChart) findViewById(R.id.pie_chart);

        donut_progress = (DonutProgress) findViewById(R.id.donut_progress);
        storage_size_image = (StorageSizeView) findViewById(R.id.storage_size_image);
        storage_size_doc = (StorageSizeView) findViewById(R.id.storage_size_doc);
        storage_size_audio = (StorageSizeView) findViewById(R.id.storage_size_audio);
        storage_size_apps = (StorageSizeView) findViewById(R.id.storage_size_apps);
        storage_size_video = (StorageSizeView) findViewById(R.id.storage_size_video);
        storage_size_other = (StorageSizeView) findViewById(R.id.storage_size_other);

        bt_storage_view = (Button) findViewById(R.id.bt_storage_view);
        // Sets where D-pad focus moves down from the button.
        bt_storage_view.setNextFocusDownId(R.id.cv_ftp);
        bt_storage_view.setOnClickListener(this);
        bt_storage_view.setVisibility(View.VISIBLE);

        //初始化硬盘信息
        initStorageSpaceData();
        cv_ad_container = (CardView) findViewById(R.id.cv_ad_container);

        findViewById(R.id.rl_clean).setOnClickListener(this);
        findViewById(R.id.rl_speed_up).setOnClickListener(this);
        findViewById(R.id.rl_cpu_cd).setOnClickListener(this);


        admobManager = AdmobManager.getAdmobManager(this, getString(R.string.admob_uid_disk_analysis_activity));
        admobManager.showAdmobAd(cv_ad_container);


        Intent intent = new Intent(this, NativeScanService.class);
        // BIND_AUTO_CREATE creates the service if needed, but binding alone does not call scan();
        // only scan() sets the scanning state.
        isBindService = bindService(intent, conn, BIND_AUTO_CREATE);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the shared state on every resume because a scan may have started or finished
        // while this screen was in the background; in state 1 the per-category spinners are shown
        // again.
        if (DocumentsApplication.scanState == 0) {
            bt_storage_view.setText(R.string.disk_clean_analysis);
        } else if (DocumentsApplication.scanState == 1) {
            bt_storage_view.setText(R.string.disk_clean_analyzing);
            storage_size_image.showProgress();
            storage_size_audio.showProgress();
            storage_size_video.showProgress();
            storage_size_doc.showProgress();
            storage_size_apps.showProgress();
            storage_size_other.showProgress();
        } else if (DocumentsApplication.scanState == 2) {
            bt_storage_view.setText(R.string.disk_clean_check);
        }
    }

    /**
     * A cached used size of 0 means no scan result is stored. In that case the method either
     * starts a scan or, without permission, draws one 100% "free" slice labelled with a size of 0.
     */
    private void initStorageSpaceData() {
        long used_space = AmzPrefUtil.getLong(this, "pre_key_used_space", 0);
        if (used_space == 0) {
            if (PermissionUtil.hasStoragePermission(this)) {
                scan();
            } else {
                List<ChartData> chartData = new ArrayList<>();
                chartData.add(new ChartData(100, ContextCompat.getColor(this, R.color.disk_clean_free_color)));
                pie_chart.setChartData(chartData);
                pie_chart.setAboutChart(FileUtils.convertToHumanReadableSize(this, 0));
                pie_chart.partitionWithPercent();
            }
        } else {
            long total_space = AmzPrefUtil.getLong(this, "pre_key_total_space", 0);
            // Free space is derived as total minus used rather than read from preferences, so the
            // free slice fills what the categories do not.
            long free_space = total_space - used_space;
            long image_space = AmzPrefUtil.getLong(this, "pre_key_image_space", 0);
            long audio_space = AmzPrefUtil.getLong(this, "pre_key_audio_space", 0);
            long video_space = AmzPrefUtil.getLong(this, "pre_key_video_space", 0);
            long doc_space = AmzPrefUtil.getLong(this, "pre_key_doc_space", 0);
            long apk_space = AmzPrefUtil.getLong(this, "pre_key_apk_space", 0);
            long other_space = AmzPrefUtil.getLong(this, "pre_key_other_space", 0);
            List<ChartData> chartData = new ArrayList<>();

            // Each slice is its share of total space as a percent, for example 8 GB of images on a
            // 64 GB total gives 12.5. The cast to double comes before the division; long division
            // would give 0 for any category smaller than the total. When the six categories add up
            // to the used space, the seven slices sum to 100.
            chartData.add(new ChartData((float) (((double) image_space / total_space) * 100), ContextCompat.getColor(this, R.color.disk_clean_picture_color)));
            chartData.add(new ChartData((float) (((double) audio_space / total_space) * 100), ContextCompat.getColor(this, R.color.disk_clean_audio_color)));
            chartData.add(new ChartData((float) (((double) video_space / total_space) * 100), ContextCompat.getColor(this, R.color.disk_clean_video_color)));
            chartData.add(new ChartData((float) (((double) doc_space / total_space) * 100), ContextCompat.getColor(this, R.color.disk_clean_doc_color)));
            chartData.add(new ChartData((float) (((double) apk_space / total_space) * 100), ContextCompat.getColor(this, R.color.disk_clean_apk_color)));
            chartData.add(new ChartData((float) (((double) other_space / total_space) * 100), ContextCompat.getColor(this, R.color.disk_clean_other_color)));
            chartData.add(new ChartData((float) (((double) free_space / total_space) * 100), ContextCompat.getColor(this, R.color.disk_clean_free_color)));
            pie_chart.setChartData(chartData);
            // The chart's centre label shows used space, not free space.
            pie_chart.setAboutChart(FileUtils.convertToHumanReadableSize(this, used_space));
            pie_chart.partitionWithPercent();
            storage_size_image.setSizeText(FileUtils.convertToHumanReadableSize(this, image_space));
            storage_size_audio.setSizeText(FileUtils.convertToHumanReadableSize(this, audio_space));
            storage_size_video.setSizeText(FileUtils.convertToHumanReadableSize(this, video_space));
            storage_size_doc.setSizeText(FileUtils.convertToHumanReadableSize(this, doc_space));
            storage_size_apps.setSizeText(FileUtils.convertToHumanReadableSize(this, apk_space));
            storage_size_other.setSizeText(FileUtils.convertToHumanReadableSize(this, other_space));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This unbinds only when the binding was registered, because unbindService throws for a
        // connection that was never registered. It may not be connected yet.
        if (isBindService) {
            unbindService(conn);
        }
    }

    /**
     * Each of the three tool rows opens its screen and finishes this one. The storage button acts
     * on scanState: in state 0 it starts a scan, in state 2 it opens the detailed analysis, and in
     * state 1 it does nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_clean:
                intent = new Intent(this, CleanActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.rl_speed_up:
                intent = new Intent(this, SpeedUpActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.rl_cpu_cd:
                intent = new Intent(this, CpuCDActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.bt_storage_view:
                if (DocumentsApplication.scanState == 0) {
                    scan();
                } else if (DocumentsApplication.scanState == 2) {
                    intent = new Intent(this, StorageAnalysisActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * startService keeps the service running on its own terms rather than only while this activity
     * is bound. The state becomes 1 before the UI changes so that onResume and onClick see the
     * scan as running. Disabling the button blocks a second scan request until onScanCompleted
     * enables it again.
     */
    private void scan() {
        Intent intent = new Intent(this, NativeScanService.class);
        startService(intent);
        DocumentsApplication.scanState = 1;
        bt_storage_view.setText(R.string.disk_clean_analyzing);
        bt_storage_view.setEnabled(false);
        storage_size_image.showProgress();
        storage_size_audio.showProgress();
        storage_size_video.showProgress();
        storage_size_doc.showProgress();
        storage_size_apps.showProgress();
        storage_size_other.showProgress();
        // The pie chart is swapped for the donut, which onProgressUpdate animates.
        pie_chart.setVisibility(View.GONE);
        donut_progress.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onScanCompleted() {
        DocumentsApplication.scanState = 2;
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

    /**
     * The highest progress value animated so far by this activity instance; each animation starts
     * from it.
     */
    int lastProgress = 0;

    @Override
    public final void onProgressUpdate(int progress) {
        // Only forward moves are animated, so a repeated or lower value is ignored and the donut
        // never runs backwards.
        if (progress > lastProgress && progress >= 0) {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator progressAnim = ObjectAnimator.ofInt(donut_progress, "progress", lastProgress, progress);
            // The donut fades in as it fills: at progress 40 its alpha reaches 0.4.
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(donut_progress, "alpha", ((float) lastProgress) / 100, ((float) progress) / 100);
            animatorSet.play(progressAnim).with(alphaAnim);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            // Duration is 30 ms per percent gained, so going from 10 to 40 takes 900 ms.
            animatorSet.setDuration((progress - lastProgress) * 30);
            animatorSet.start();
            lastProgress = progress;
        }
    }
}
