/*
 * Shows a storage breakdown from sizes saved earlier in preferences, and links to per-category
 * file lists. onCreate reads the used, total and per-category byte counts once, then draws them as
 * pie slices and size labels. onResume re-reads the large-file, APK and cache sizes each time the
 * screen returns, so the three result cards match whatever values are stored at that moment. A tap
 * on a card's button goes to onBtnClick, which opens AnalysisFileListActivity with a "contentType"
 * code for that card.
 */
package com.file.manager.app.android.cleaner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.View;

import com.file.manager.app.android.R;
import com.file.manager.app.android.extra.AdmobManager;
import com.file.manager.app.android.extra.AmzPrefUtil;
import com.file.manager.app.android.extra.BaseTintActivity;
import com.file.manager.app.android.misc.FileUtils;
import com.file.manager.app.android.view.AnalysisResultItemView;
import com.file.manager.app.android.view.StorageSizeView;
import com.flurry.android.FlurryAgent;
import com.intrusoft.scatter.ChartData;
import com.intrusoft.scatter.PieChart;

import java.util.ArrayList;
import java.util.List;

public class StorageAnalysisActivity extends BaseTintActivity implements View.OnClickListener, AnalysisResultItemView.BtnOnClickListener {
    private PieChart pie_chart;

    private StorageSizeView storage_size_image;
    private StorageSizeView storage_size_doc;
    private StorageSizeView storage_size_audio;
    private StorageSizeView storage_size_apps;
    private StorageSizeView storage_size_video;
    private StorageSizeView storage_size_other;

    private AnalysisResultItemView large_files_card;
    private AnalysisResultItemView cache_files_card;
    private AnalysisResultItemView apk_files_card;

    /**
     * Built in onCreate with this screen's ad unit id; it fills cv_ad_container with an ad.
     */
    private AdmobManager mAdmobManager;
    private CardView cv_ad_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_analysis);

        pie_chart = (PieChart) findViewById(R.id.pie_chart);
        storage_size_image = (StorageSizeView) findViewById(R.id.storage_size_image);
        storage_size_doc = (StorageSizeView) findViewById(R.id.storage_size_doc);
        storage_size_audio = (StorageSizeView) findViewById(R.id.storage_size_audio);
        storage_size_apps = (StorageSizeView) findViewById(R.id.storage_size_apps);
        storage_size_video = (StorageSizeView) findViewById(R.id.storage_size_video);
        storage_size_other = (StorageSizeView) findViewById(R.id.storage_size_other);

        cv_ad_container = (CardView) findViewById(R.id.cv_ad_container);

        large_files_card = (AnalysisResultItemView) findViewById(R.id.large_files_card);
        cache_files_card = (AnalysisResultItemView) findViewById(R.id.redundancy_files_card);
        apk_files_card = (AnalysisResultItemView) findViewById(R.id.apk_files_card);

        // Sets the down-arrow focus order for D-pad or keyboard navigation: ad card, then large
        // files, then redundancy files, then APK files.
        cv_ad_container.setNextFocusDownId(R.id.large_files_card);
        large_files_card.setNextFocusDownId(R.id.redundancy_files_card);
        cache_files_card.setNextFocusDownId(R.id.apk_files_card);

        // All three cards share this activity as their listener; onBtnClick tells them apart by
        // view id.
        large_files_card.setOnBtnClickListener(this);
        cache_files_card.setOnBtnClickListener(this);
        apk_files_card.setOnBtnClickListener(this);

        mAdmobManager = AdmobManager.getAdmobManager(this, getString(R.string.admob_uid_storage_analysis_activity));

        mAdmobManager.showAdmobAd(cv_ad_container);

        // Each missing preference reads as 0, so before any stored scan the counts are all zero.
        long used_space   = AmzPrefUtil.getLong(this, "pre_key_used_space", 0L);
        long total_space  = AmzPrefUtil.getLong(this, "pre_key_total_space", 0L);
        // Free space is not stored; it is whatever part of the total is not used, for example 64
        // GB total minus 40 GB used gives 24 GB.
        long free_space   = total_space - used_space;

        long image_space  = AmzPrefUtil.getLong(this, "pre_key_image_space", 0L);
        long audio_space  = AmzPrefUtil.getLong(this, "pre_key_audio_space", 0L);
        long video_space  = AmzPrefUtil.getLong(this, "pre_key_video_space", 0L);
        long doc_space    = AmzPrefUtil.getLong(this, "pre_key_doc_space", 0L);
        long apk_space    = AmzPrefUtil.getLong(this, "pre_key_apk_space", 0L);
        long other_space  = AmzPrefUtil.getLong(this, "pre_key_other_space", 0L);

        // Each slice is its category's share of total_space as a percentage: 16 GB of images on a
        // 64 GB total gives 16 / 64 * 100 = 25.0. The six categories come first and the free-space
        // slice last, each with its own color.
        List<ChartData> dataList = new ArrayList<>();
        // The cast to double keeps the fraction; plain long division would truncate every share
        // below the total to 0.
        dataList.add(new ChartData((float) (image_space / (double) total_space * 100),
                ContextCompat.getColor(this, R.color.disk_clean_picture_color)));

        dataList.add(new ChartData((float) (audio_space / (double) total_space * 100),
                ContextCompat.getColor(this, R.color.disk_clean_audio_color)));

        dataList.add(new ChartData((float) (video_space / (double) total_space * 100),
                ContextCompat.getColor(this, R.color.disk_clean_video_color)));

        dataList.add(new ChartData((float) (doc_space / (double) total_space * 100),
                ContextCompat.getColor(this, R.color.disk_clean_doc_color)));

        dataList.add(new ChartData((float) (apk_space / (double) total_space * 100),
                ContextCompat.getColor(this, R.color.disk_clean_apk_color)));

        dataList.add(new ChartData((float) (other_space / (double) total_space * 100),
                ContextCompat.getColor(this, R.color.disk_clean_other_color)));

        dataList.add(new ChartData((float) (free_space  / (double) total_space * 100),
                ContextCompat.getColor(this, R.color.disk_clean_free_color)));

        pie_chart.setChartData(dataList);
        // The chart's centre label is the used space in readable form, not the total.
        pie_chart.setAboutChart(FileUtils.convertToHumanReadableSize(this, used_space));
        pie_chart.partitionWithPercent();

        // The legend rows show absolute sizes, while the chart above shows only percentages.
        storage_size_image.setSizeText(FileUtils.convertToHumanReadableSize(this, image_space));
        storage_size_audio.setSizeText(FileUtils.convertToHumanReadableSize(this, audio_space));
        storage_size_video.setSizeText(FileUtils.convertToHumanReadableSize(this, video_space));
        storage_size_doc.setSizeText(FileUtils.convertToHumanReadableSize(this, doc_space));
        storage_size_apps.setSizeText(FileUtils.convertToHumanReadableSize(this, apk_space));
        storage_size_other.setSizeText(FileUtils.convertToHumanReadableSize(this, other_space));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts an analytics session while the screen is visible; onStop ends it, so the two
        // calls stay paired.
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A size of 0, including the default when the key was never saved, switches the card to
        // its empty state: no subtitle, a "none found" message and no button.
        long large_file_space = AmzPrefUtil.getLong(this, "pre_key_large_file_space", 0L);

        if (large_file_space == 0) {
            large_files_card.setSecondTitle("");
            large_files_card.setContentText(getString(R.string.disk_clean_no_large_files));
            large_files_card.hideButton();
        } else {
            String large_files_size = FileUtils.convertToHumanReadableSize(this, large_file_space);
            // A non-zero size shows as a bracketed subtitle, for example "(1.2 GB)". The
            // large-file card also inserts that size into its description through the %-format
            // string.
            large_files_card.setSecondTitle("(" + large_files_size + ")");
            large_files_card.setContentText(String.format(getString(R.string.disk_clean_large_files_card_desc), large_files_size));
            large_files_card.showButton();
        }

        // Uses the same key as the APK slice in onCreate, so the card and the chart share one
        // stored value.
        long apk_file_space   = AmzPrefUtil.getLong(this, "pre_key_apk_space", 0L);

        if (apk_file_space == 0) {
            apk_files_card.setSecondTitle("");
            apk_files_card.setContentText(getString(R.string.disk_clean_no_apk_files));
            apk_files_card.hideButton();
        } else {
            String apk_files_size = FileUtils.convertToHumanReadableSize(this, apk_file_space);
            apk_files_card.setSecondTitle("(" + apk_files_size + ")");
            apk_files_card.setContentText(getString(R.string.disk_clean_apk_files_card_desc));
            apk_files_card.showButton();
        }

        // The cache total fills the card whose view id is redundancy_files_card, so the cache card
        // and the "redundancy" label in onBtnClick refer to the same view.
        long cache_file_space = AmzPrefUtil.getLong(this, "pre_key_cache_space", 0L);

        if (cache_file_space == 0) {
            cache_files_card.setSecondTitle("");
            cache_files_card.setContentText(getString(R.string.disk_clean_no_cache_files));
            cache_files_card.hideButton();
        } else {
            String cache_files_size = FileUtils.convertToHumanReadableSize(this, cache_file_space);
            cache_files_card.setSecondTitle("(" + cache_files_size + ")");
            cache_files_card.setContentText(getString(R.string.disk_clean_redundant_files_card_desc));
            cache_files_card.showButton();
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public final void onBtnClick(int id) {
        Intent intent = new Intent(this, AnalysisFileListActivity.class);

        switch (id) {
            case R.id.large_files_card: {
                FlurryAgent.logEvent("StorageAnalysisActivity_largeFile");
                intent.putExtra("contentType", 0);
            } break;

            case R.id.redundancy_files_card: {
                FlurryAgent.logEvent("StorageAnalysisActivity_redundancyFile");
                intent.putExtra("contentType", 2);
            } break;

            case R.id.apk_files_card: {
                FlurryAgent.logEvent("StorageAnalysisActivity_apkFile");
                intent.putExtra("contentType", 1);
            } break;
        }

        // The list activity is started after the switch, so an id matched by no case still opens
        // it, with no "contentType" extra.
        startActivity(intent);
    }
}
