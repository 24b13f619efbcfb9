/*
 * Runs the manual clean screen: two bound services scan memory-holding apps and cache junk, the
 * combined size is shown, the user picks items, and a memory clean followed by a cache clean runs
 * before an animated result and a bottom panel with an ad. onCreate binds both services only when
 * the saved last-clean time is more than 30 minutes old; otherwise it posts CLEAN_NOTHING and
 * shows the no-trash result without scanning. Each service connection starts its scan, progress
 * callbacks update memorySize, cacheSize and the static totalSize, and the scan completion that
 * finds the other scan already done posts START_SCANING, which enables the fix button. On Jelly
 * Bean and later the fix button first needs the accessibility service running; cleanCache then
 * posts START_CLEANING to begin the memory clean, whose completion starts the cache clean.
 * CURRENT_PROGRESS, posted once both cleans report completion or after a 20 s fallback, saves the
 * clean time and shows the result.
 */
package com.file.manager.app.android.cleaner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.file.manager.app.android.R;
import com.file.manager.app.android.cleaner.adapter.AppAdapter;
import com.file.manager.app.android.cleaner.model.AppsListItem;
import com.file.manager.app.android.cleaner.permission.FloatWindowManager;
import com.file.manager.app.android.cleaner.service.CacheCleanerService;
import com.file.manager.app.android.cleaner.service.CleanAccessibilityService;
import com.file.manager.app.android.cleaner.service.MemoryCleanerService;
import com.file.manager.app.android.cleaner.service.WindowService;
import com.file.manager.app.android.cleaner.util.AnimUtils;
import com.file.manager.app.android.cleaner.util.CUtils;
import com.file.manager.app.android.cleaner.view.AnimatorUtils;
import com.file.manager.app.android.cleaner.view.ShowAllListView;
import com.file.manager.app.android.extra.AdmobManager;
import com.file.manager.app.android.extra.AmzPrefUtil;
import com.file.manager.app.android.extra.AppUtils;
import com.file.manager.app.android.misc.Utils;
import com.hwangjr.rxbus.RxBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Manual clean
 */
public class CleanActivity extends Activity implements View.OnClickListener , CacheCleanerService.OnActionListener , MemoryCleanerService.OnMemoryActionListener {
    /**
     * Set in the matching onServiceConnected and cleared on disconnect; both stay null on the
     * recent-clean path because nothing is bound there, which is why onClick and onDestroy check
     * them for null.
     */
    private CacheCleanerService mCacheCleanerService;
    private MemoryCleanerService mMemoryCleanerService;
    /**
     * Created at the end of onCreate on both paths, so showBottomView can fill ll_ad whichever
     * result animation calls it.
     */
    private AdmobManager admobManager;

    private RelativeLayout main_layout;
    private FrameLayout circle;
    private ImageView scaning_line_circle, scaning_baibian_circle , scaning_shanxing_circle;
    private TextView scan_status , scan_size , scan_unit , result_data;

    private LinearLayout ll_bottom , ll_ad ,item_memory_container , item_rubbish_container;

    private RelativeLayout rl_speed_up , rl_analysis , rl_cpu_cd;
    /**
     * Adapter built with type 0 over memoryApps; its selectedItems list is what the group checkbox
     * sums and what START_CLEANING hands to the memory service.
     */
    AppAdapter memoryAdapter;
    /**
     * Adapter built with type 1 over rubbishApps; its selectedItems go to the cache service in
     * onMemoryCleanCompleted.
     */
    AppAdapter rubbishAdapter;
    /**
     * Memory information
     */
    private ShowAllListView memory_list;
    private RelativeLayout memory_base_item;
    private ImageView memory_item_expand;
    private ProgressBar memory_scaning_icon;
    CheckBox memory_group_select;
    /**
     * Backing list given to memoryAdapter; onMemoryScanCompleted clears and refills this same list
     * instead of replacing it, then calls notifyDataSetChanged.
     */
    private List<AppsListItem> memoryApps = new ArrayList<>();
    /***
     * Rubbish information
     */
    private ShowAllListView rubbish_list;
    private RelativeLayout rubbish_base_item;
    private ImageView rubbish_item_expand;
    private ProgressBar rubbish_scaning_icon;
    CheckBox rubbish_group_select;
    /**
     * Backing list given to rubbishAdapter, refilled in place by onScanCompleted the same way as
     * memoryApps.
     */
    private List<AppsListItem> rubbishApps = new ArrayList<>();

    /**
     * Disabled in initViews and made clickable by START_SCANING, so a clean can only be requested
     * once both scans have completed.
     */
    private Button selected_fix;
    TextView selected_trash;
    private RelativeLayout selected_layout;
    private RelativeLayout scroll;

    /**
     * Animation helper
     */
    private AnimatorUtils animatorUtils;
    /**
     * Size of the selected junk
     */
    public static long selectedCacheSize = 0;
    /**
     * Total size of the scanned junk
     */
    public static long totalSize = 0;
    /**
     * Whether the app cache data is cleaned as well
     */
    public static boolean cleanCacheData = false;

    /**
     * The two flags without Mem track the cache service and the two with Mem track the memory
     * service. Each completion callback sets its own flag and posts the combined message only if
     * the other flag is already set. The connection callbacks also read them to decide whether a
     * rebind should scan, clean or do nothing.
     */
    private boolean mAlreadyScanned = false;
    private boolean mAlreadyCleaned = false;
    private boolean mAlreadyMemScanned = false;
    private boolean mAlreadyMemCleaned = false;
    /**
     * Latest sizes reported by the memory and cache scan progress callbacks; totalSize is their
     * sum. A zero left after a scan hides that group's expand and select controls and makes a
     * click on the group show a toast instead of opening it.
     */
    long memorySize = 0;
    long cacheSize = 0;
    /**
     * Kept so a repeated tap on the fix button does not stack a second tips dialog, and so a later
     * tap that goes on to clean can dismiss it.
     */
    private Dialog mTipsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before the branch below, because the branch uses animatorUtils,
        // main_layout and item_memory_container, which initViews sets.
        setContentView(R.layout.activity_clean);
        initViews();
        // scan again only if the last clean is older than 30 minutes
        if(CUtils.getInterval(AmzPrefUtil.getLong(this, "p_k_last_clean_time", 0)) > 1800000L){
            // each scan adds what it found when it completes
            selectedCacheSize = 0;
            // Binding only creates the connection; the scan itself starts in onServiceConnected
            // once the binder arrives.
            final Intent intent = new Intent(this, CacheCleanerService.class);
            bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            final Intent intent2 = new Intent(this, MemoryCleanerService.class);
            bindService(intent2, mMemServiceConnection, Context.BIND_AUTO_CREATE);
            animatorUtils.upMemGreenToRed(item_memory_container , item_rubbish_container);
            // The ArgbEvaluator set below is needed because ofInt alone would interpolate the
            // packed colour ints as plain numbers and pass through unrelated colours; with it each
            // channel fades from defaultColor to color_scan_result over 2000 ms.
            ObjectAnimator bgAnimator = ObjectAnimator.ofInt(main_layout, "backgroundColor",
                    main_layout.getResources().getColor(R.color.defaultColor),
                    main_layout.getResources().getColor(R.color.color_scan_result));
            bgAnimator.setDuration(2000);
            bgAnimator.setEvaluator(new ArgbEvaluator());
            bgAnimator.start();
        }else{
            // without animation scanning memory item
            item_memory_container.setVisibility(View.INVISIBLE);
            // The "no trash" result shows after 2 s. Neither service is bound on this path, so
            // both service fields stay null.
            handler.sendEmptyMessageDelayed(CLEAN_NOTHING , 2000);
        }

        // Created after the branch so it exists on both paths before any result animation reaches
        // showBottomView.
        admobManager = AdmobManager.getAdmobManager(this , getString(R.string.admob_uid_clean_complete), 0, 320);
    }

    /**
     * Message codes for the handler below: START_SCANING marks both scans done, CURRENT_PROGRESS
     * shows the cleaned result, CLEAN_NOTHING shows the no-trash result, and START_CLEANING starts
     * the memory clean.
     */
    static final int START_SCANING = 1;
    static final int CURRENT_PROGRESS = 2;
    static final int CLEAN_NOTHING = 3;
    static final int START_CLEANING = 4;
    /**
     * Built with no Looper argument, so it is tied to the thread that creates the activity, the
     * main thread; every case below changes views and therefore runs there.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            long currentTime;
            switch (msg.what){
                // Reached once both scans have completed; it switches the circle to its scanning
                // animation, shows the selected bar and enables the fix button.
                case START_SCANING:
                    AnimatorUtils.startScanningAnim(circle, scaning_line_circle, scaning_baibian_circle, scaning_shanxing_circle);
                    AnimatorUtils.showScanText(selected_layout, scan_status);

                    scan_status.setText(R.string.scan_status_scanned);
                    // Shows totalSize, the sum of the last progress sizes from both scans, not the
                    // selected size.
                    selected_trash.setText(Formatter.formatShortFileSize(CleanActivity.this, CleanActivity.totalSize));
                    selected_fix.setClickable(true);
                    break;
                case CURRENT_PROGRESS: {
                    // Drops any other CURRENT_PROGRESS still queued, such as the 20 s fallback
                    // from cleanCache when both completions arrive first, so that queued copy does
                    // not replay the result sequence.
                    handler.removeMessages(CURRENT_PROGRESS);
                    currentTime = System.currentTimeMillis();
                    // Saving the time here makes the next onCreate within 30 minutes take the
                    // no-scan path.
                    AmzPrefUtil.saveLong(CleanActivity.this, "p_k_last_clean_time", currentTime);
                    // cleanCache starts WindowService with no extra; this second start sends it
                    // action 1 once the clean result is shown.
                    Intent intent = new Intent(CleanActivity.this, WindowService.class);
                    intent.putExtra("action", 1);
                    startService(intent);
                    // The selected size is formatted and its spaces removed, so a value shown as
                    // "12 MB" becomes "12MB" in the result text.
                    String str = Formatter.formatFileSize(CleanActivity.this, selectedCacheSize).replace(" " , "");
                    result_data.setText(String.format("%s  %s", CleanActivity.this.getString(R.string.result_activity_has_trash), str));

                    // Runs after a 1000 ms start delay: hideSet (500 ms), then the 500 ms scale-in
                    // of the result text, then a 1500 ms rotationX flip to -180 and back, so the
                    // result settles about 3.5 s after this message.
                    AnimatorSet resultSet = new AnimatorSet();
                    ObjectAnimator baibianRotation = ObjectAnimator.ofFloat(scaning_baibian_circle, "rotation", 0f, 360f);
                    baibianRotation.setDuration(1000);
                    baibianRotation.setInterpolator(new DecelerateInterpolator());
                    ObjectAnimator shanxingRotation = ObjectAnimator.ofFloat(scaning_shanxing_circle, "rotation", 0f, 360f);
                    shanxingRotation.setDuration(1000);
                    shanxingRotation.setInterpolator(new DecelerateInterpolator());
                    ObjectAnimator circleHide = ObjectAnimator.ofPropertyValuesHolder(circle,
                            PropertyValuesHolder.ofFloat("scaleX", 1f, 0.5f),
                            PropertyValuesHolder.ofFloat("scaleY", 1f, 0.5f),
                            PropertyValuesHolder.ofFloat("alpha", 1f, 0f)).setDuration(200);
                    ObjectAnimator statusHide = ObjectAnimator.ofPropertyValuesHolder(scan_status,
                            PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
                            PropertyValuesHolder.ofFloat("scaleY", 1f, 0f),
                            PropertyValuesHolder.ofFloat("alpha", 1f, 0f)).setDuration(500);
                    ObjectAnimator sizeHide = ObjectAnimator.ofPropertyValuesHolder(scan_size,
                            PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
                            PropertyValuesHolder.ofFloat("scaleY", 1f, 0f),
                            PropertyValuesHolder.ofFloat("alpha", 1f, 0f)).setDuration(500);
                    ObjectAnimator unitHide = ObjectAnimator.ofPropertyValuesHolder(scan_unit,
                            PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
                            PropertyValuesHolder.ofFloat("scaleY", 1f, 0f),
                            PropertyValuesHolder.ofFloat("alpha", 1f, 0f)).setDuration(500);
                    AnimatorSet hideSet = new AnimatorSet();
                    hideSet.playTogether(baibianRotation, shanxingRotation, circleHide, statusHide, sizeHide, unitHide);
                    // setDuration on an AnimatorSet applies to every child, so the two 1000 ms
                    // rotations and the 200 ms circle hide all run for 500 ms here.
                    hideSet.setDuration(500);
                    ObjectAnimator resultShow = ObjectAnimator.ofPropertyValuesHolder(result_data,
                            PropertyValuesHolder.ofFloat("scaleX", 0.3f, 1f),
                            PropertyValuesHolder.ofFloat("scaleY", 0.3f, 1f),
                            PropertyValuesHolder.ofFloat("alpha", 0.5f, 1f)).setDuration(500);
                    // The result text becomes visible only when its scale-in starts, so it stays
                    // hidden during the start delay and the hide phase.
                    resultShow.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            result_data.setVisibility(View.VISIBLE);
                        }
                    });
                    resultSet.playSequentially(hideSet, resultShow,
                            ObjectAnimator.ofFloat(result_data, "rotationX", 0f, -180f, 0f).setDuration(1500));
                    resultSet.setStartDelay(1000);
                    resultSet.start();
                    resultSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // At the end of the whole sequence the result text is moved by half of
                            // dp_135 and the bottom panel with the ad slides in.
                            AnimUtils.upTo(result_data, getResources().getDimensionPixelOffset(R.dimen.dp_135) / 2);
                            showBottomView();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                    break;
                }
                // Same hide phase as CURRENT_PROGRESS but without the flip, with an 800 ms
                // decelerating scale-in; it does not save a clean time, so the 30-minute window
                // still counts from the last real clean.
                case CLEAN_NOTHING: {
                    result_data.setText(R.string.result_activity_no_trash);

                    AnimatorSet resultSet = new AnimatorSet();
                    ObjectAnimator baibianRotation = ObjectAnimator.ofFloat(scaning_baibian_circle, "rotation", 0f, 360f);
                    baibianRotation.setDuration(1000);
                    baibianRotation.setInterpolator(new DecelerateInterpolator());
                    ObjectAnimator shanxingRotation = ObjectAnimator.ofFloat(scaning_shanxing_circle, "rotation", 0f, 360f);
                    shanxingRotation.setDuration(1000);
                    shanxingRotation.setInterpolator(new DecelerateInterpolator());
                    ObjectAnimator circleHide = ObjectAnimator.ofPropertyValuesHolder(circle,
                            PropertyValuesHolder.ofFloat("scaleX", 1f, 0.5f),
                            PropertyValuesHolder.ofFloat("scaleY", 1f, 0.5f),
                            PropertyValuesHolder.ofFloat("alpha", 1f, 0f)).setDuration(200);
                    ObjectAnimator statusHide = ObjectAnimator.ofPropertyValuesHolder(scan_status,
                            PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
                            PropertyValuesHolder.ofFloat("scaleY", 1f, 0f),
                            PropertyValuesHolder.ofFloat("alpha", 1f, 0f)).setDuration(500);
                    ObjectAnimator sizeHide = ObjectAnimator.ofPropertyValuesHolder(scan_size,
                            PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
                            PropertyValuesHolder.ofFloat("scaleY", 1f, 0f),
                            PropertyValuesHolder.ofFloat("alpha", 1f, 0f)).setDuration(500);
                    ObjectAnimator unitHide = ObjectAnimator.ofPropertyValuesHolder(scan_unit,
                            PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
                            PropertyValuesHolder.ofFloat("scaleY", 1f, 0f),
                            PropertyValuesHolder.ofFloat("alpha", 1f, 0f)).setDuration(500);
                    AnimatorSet hideSet = new AnimatorSet();
                    hideSet.playTogether(baibianRotation, shanxingRotation, circleHide, statusHide, sizeHide, unitHide);
                    hideSet.setDuration(500);
                    ObjectAnimator resultShow = ObjectAnimator.ofPropertyValuesHolder(result_data,
                            PropertyValuesHolder.ofFloat("scaleX", 0.3f, 1f),
                            PropertyValuesHolder.ofFloat("scaleY", 0.3f, 1f),
                            PropertyValuesHolder.ofFloat("alpha", 0.5f, 1f)).setDuration(800);
                    resultShow.setInterpolator(new DecelerateInterpolator());
                    resultShow.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            result_data.setVisibility(View.VISIBLE);
                        }
                    });
                    // With the 2000 ms delay from onCreate and the 1000 ms start delay, the
                    // no-trash text finishes appearing about 2000 + 1000 + 500 + 800 = 4300 ms
                    // after onCreate.
                    resultSet.playSequentially(hideSet, resultShow);
                    resultSet.setStartDelay(1000);
                    resultSet.start();
                    resultSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            AnimUtils.upTo(result_data, getResources().getDimensionPixelOffset(R.dimen.dp_135) / 2);
                            showBottomView();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                    break;
                }
                // Posted 500 ms after cleanCache; only the memory clean starts here, and the cache
                // clean follows from onMemoryCleanCompleted.
                case START_CLEANING:
                    // kill the selected apps to free memory
                    mMemoryCleanerService.startClean(memoryAdapter.selectedItems);
                    // Moves the selected bar and both group containers down and fades the
                    // background back from red to green while the clean runs.
                    AnimatorUtils.down(selected_layout);
                    AnimatorUtils.listViewDown(item_memory_container, item_rubbish_container);
                    AnimatorUtils.redToGreenBg(main_layout);

                    break;
            }
        }
    };
    /**
     * Looks up every view, wires click listeners and builds both adapters; it is called once from
     * onCreate before any scan callback can touch these fields.
     */
    private void initViews() {
        main_layout = (RelativeLayout) findViewById(R.id.main_layout);
        circle = (FrameLayout) findViewById(R.id.circle);
        scaning_line_circle = (ImageView) findViewById(R.id.scaning_line_circle);
        scaning_baibian_circle = (ImageView) findViewById(R.id.scaning_baibian_circle);
        scaning_shanxing_circle = (ImageView) findViewById(R.id.scaning_shanxing_circle);
        scan_status = (TextView) findViewById(R.id.scan_status);
        scan_size = (TextView) findViewById(R.id.scan_size);
        scan_unit = (TextView) findViewById(R.id.scan_unit);
        item_memory_container = (LinearLayout) findViewById(R.id.item_memory_container);
        item_rubbish_container = (LinearLayout) findViewById(R.id.item_rubbish_container);
        memory_base_item = (RelativeLayout) findViewById(R.id.memory_base_item);
        memory_base_item.setOnClickListener(this);
        rubbish_base_item = (RelativeLayout) findViewById(R.id.rubbish_base_item);
        rubbish_base_item.setOnClickListener(this);
        result_data = (TextView) findViewById(R.id.result_data);
        ((ImageView) rubbish_base_item.findViewById(R.id.item_icon)).setImageResource(R.drawable.item_rubbish_icon);
        ((TextView) rubbish_base_item.findViewById(R.id.item_title)).setText(R.string.item_title_rubbish);
        ((TextView) rubbish_base_item.findViewById(R.id.item_des)).setText(R.string.item_des_rubbish);
        selected_layout = (RelativeLayout) findViewById(R.id.selected_layout);
        selected_fix = (Button) findViewById(R.id.selected_fix);
        // The listener is set before setClickable(false) because setOnClickListener makes a view
        // clickable again; the reverse order would leave the button enabled before the scans
        // finish.
        selected_fix.setOnClickListener(this);
        selected_fix.setClickable(false);
        selected_trash = (TextView) findViewById(R.id.selected_trash);

        memory_scaning_icon = ((ProgressBar) memory_base_item.findViewById(R.id.scaning_icon));
        memory_item_expand = ((ImageView) memory_base_item.findViewById(R.id.item_expand));
        memory_group_select = ((CheckBox) memory_base_item.findViewById(R.id.group_select));
        // Toggles the whole memory group: with 3 apps and all 3 selected it clears the selection,
        // with 2 of 3 selected it selects all. The checkbox is then set to match, overriding the
        // state the click itself gave it.
        memory_group_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty list the click only unchecks the box, so an empty group cannot
                // appear selected.
                if (memoryApps.size() > 0) {
                    if (memoryAdapter.selectedItems.size() == memoryApps.size()) {
                        memoryAdapter.selectedItems.clear();
                        memory_group_select.setChecked(false);
                    } else {
                        memoryAdapter.selectAll(true);
                        memory_group_select.setChecked(true);
                    }
                    // Also expands the memory list if it was collapsed, so the user sees what the
                    // toggle changed.
                    calculateSelectedItemsTrash(memory_list ,memoryApps , memoryAdapter , memory_base_item , R.string.item_des_memory);
                    // That sum is this group's alone, so the rubbish group's selection is added back.
                    for (AppsListItem item : rubbishAdapter.selectedItems) {
                        selectedCacheSize += item.getProcessMemory();
                    }
                } else {
                    memory_group_select.setChecked(false);
                }
            }
        });

        rubbish_scaning_icon = ((ProgressBar) rubbish_base_item.findViewById(R.id.scaning_icon));
        rubbish_item_expand = ((ImageView) rubbish_base_item.findViewById(R.id.item_expand));
        rubbish_group_select = ((CheckBox) rubbish_base_item.findViewById(R.id.group_select));
        rubbish_group_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the memory group, applied to the rubbish list; the memory group's
                // selection is added back the same way.
                if (rubbishApps.size() > 0) {
                    if (rubbishAdapter.selectedItems.size() == rubbishApps.size()) {

                        rubbishAdapter.selectedItems.clear();
                        rubbish_group_select.setChecked(false);
                    } else {
                        rubbishAdapter.selectAll(true);
                        rubbish_group_select.setChecked(true);
                    }
                    calculateSelectedItemsTrash(rubbish_list ,rubbishApps , rubbishAdapter , rubbish_base_item , R.string.item_des_rubbish);
                    for (AppsListItem item : memoryAdapter.selectedItems) {
                        selectedCacheSize += item.getProcessMemory();
                    }
                } else {
                    rubbish_group_select.setChecked(false);
                }

            }
        });

        // ShowAllListView instances; each adapter also serves as its list's item click listener,
        // so per-item selection lives in the adapter.
        memory_list = (ShowAllListView) findViewById(R.id.memory_list);
        rubbish_list = (ShowAllListView) findViewById(R.id.rubbish_list);

        memoryAdapter = new AppAdapter(this, this.memoryApps, 0);
        rubbishAdapter = new AppAdapter(this, this.rubbishApps, 1);
        memory_list.setAdapter(memoryAdapter);
        rubbish_list.setAdapter(rubbishAdapter);

        memory_list.setOnItemClickListener(memoryAdapter);
        rubbish_list.setOnItemClickListener(rubbishAdapter);

        scroll = (RelativeLayout) findViewById(R.id.scroll);

        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        ll_ad = (LinearLayout) findViewById(R.id.ll_ad);
        rl_speed_up = (RelativeLayout) findViewById(R.id.rl_speed_up);
        rl_analysis = (RelativeLayout) findViewById(R.id.rl_analysis);
        rl_cpu_cd = (RelativeLayout) findViewById(R.id.rl_cpu_cd);
        rl_speed_up.setOnClickListener(this);
        rl_analysis.setOnClickListener(this);
        rl_cpu_cd.setOnClickListener(this);
        // Creates the animator helper used by onCreate, then starts the centre circle's entry
        // animation on the scan texts and rings.
        animatorUtils = new AnimatorUtils();
        AnimatorUtils.showCenterCircleAnim(circle ,  scaning_line_circle ,scaning_baibian_circle ,scaning_shanxing_circle ,scan_status ,scan_size ,scan_unit);

    }

    /**
     * Called at the end of both result animations; it loads the ad into ll_ad and slides the
     * bottom panel up into view.
     */
    private void showBottomView() {
        admobManager.showAdmobAd(ll_ad);
        // The panel starts 500 px below its laid-out position and is made visible only when the
        // slide starts, so it never flashes in place first.
        ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(ll_bottom, "translationY", 500f, 0f);
        bottomAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                ll_bottom.setVisibility(View.VISIBLE);
            }
        });
        bottomAnimator.setDuration(1000);
        bottomAnimator.start();
        // Shrinks the circle from its measured height to half of it, making room for the result
        // text and the panel.
        AnimUtils.scale(circle, circle.getMeasuredHeight(), circle.getMeasuredHeight() / 2);
    }

    /**
     * startActivity throws if no activity handles the accessibility settings action; the catch
     * keeps the screen alive, and the toast is skipped in that case because it follows the call.
     */
    private void openAccessibilitySettings() {
        try {
            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            Toast.makeText(this, getString(R.string.open_service_tips, getString(R.string.app_name)), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On connect it registers this activity for callbacks and, only if the service is idle, either
     * cleans (scanned but not yet cleaned) or starts a scan (not yet scanned); a busy service is
     * left running and reports here through the listener.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            mCacheCleanerService = ((CacheCleanerService.CleanerServiceBinder) iBinder).getCleanerService();
            mCacheCleanerService.setOnActionListener(CleanActivity.this);
            if (!mCacheCleanerService.isCleaning() && !mCacheCleanerService.isScanning()) {
                // The flag is set before cleanCache so a second connect cannot start a second
                // clean.
                if (mAlreadyScanned && !mAlreadyCleaned) {
                    mAlreadyCleaned = true;
                    cleanCache();
                } else if (!mAlreadyScanned) {
                    mCacheCleanerService.startScan();
                }
            }
        }

        // Clears the listener before dropping the reference so the service stops calling into this
        // activity.
        public void onServiceDisconnected(ComponentName componentName) {
            mCacheCleanerService.setOnActionListener(null);
            mCacheCleanerService = null;
        }
    };
    /**
     * Same decision as the cache connection, driven by the two memory flags; its clean branch also
     * goes through cleanCache, which starts the memory clean first.
     */
    private ServiceConnection mMemServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            mMemoryCleanerService = ((MemoryCleanerService.MemoryCleanerServiceBinder) iBinder).getCleanerService();
            mMemoryCleanerService.setOnMemoryActionListener(CleanActivity.this);
            if (!mMemoryCleanerService.isCleaning() && !mMemoryCleanerService.isScanning()) {
                if (mAlreadyMemScanned && !mAlreadyMemCleaned) {
                    mAlreadyMemCleaned = true;
                    cleanCache();
                } else if (!mAlreadyMemScanned) {
                    mMemoryCleanerService.startScan();
                }
            }
        }

        public void onServiceDisconnected(ComponentName componentName) {
            mMemoryCleanerService.setOnMemoryActionListener(null);
            mMemoryCleanerService = null;
        }
    };

    /**
     * Static, so it reaches its Context through CUtils.getApplication. It resets the shared
     * selectedCacheSize to the sum of getProcessMemory over this adapter's selected items: two
     * selected items of 10 MB and 5 MB give 15 MB, shown in the group row as the textDes string
     * followed by "15 MB".
     */
    static void calculateSelectedItemsTrash(ShowAllListView list, List<AppsListItem> cacheInfos , AppAdapter adapter , RelativeLayout view , int textDes) {

        // A collapsed list is shown and animated open, sized by its item count, before the total
        // is recomputed.
        if (list.getVisibility() == View.GONE) {
            list.setVisibility(View.VISIBLE);
            AnimatorUtils.expand(list, cacheInfos.size());
        }

        // The reset wipes the other group's share; both checkbox listeners add that share back
        // right after this call.
        selectedCacheSize = 0;
        List<AppsListItem> selectedItems = adapter.selectedItems;

        for (AppsListItem cacheinfo : selectedItems) {
            selectedCacheSize += cacheinfo.getProcessMemory();
        }

        String DesItem = String.format("%s %s", CUtils.getApplication().getString(textDes), Formatter.formatShortFileSize(CUtils.getApplication(), selectedCacheSize));
         ((TextView) view.findViewById(R.id.item_des)).setText(DesItem);
    }

    /**
     * Collapses both lists, starts the overlay service and the circle's clean animation, then
     * schedules the clean itself; the caller must have set currentSize, which the clean progress
     * callbacks count down.
     */
    final void cleanCache() {
        memory_list.setVisibility(View.GONE);
        memory_item_expand.setImageResource(R.drawable.item_unexpand);
        rubbish_list.setVisibility(View.GONE);
        rubbish_item_expand.setImageResource(R.drawable.item_unexpand);

        startService(new Intent(this, WindowService.class));
        AnimatorUtils.cleanAnim(circle);

        // START_CLEANING runs after a 500 ms delay, giving the collapse and overlay time to begin
        // first.
        handler.sendEmptyMessageDelayed(START_CLEANING, 500);

        // Fallback: CURRENT_PROGRESS fires after 20 s even if a clean completion never arrives, so
        // the result screen still shows.
        handler.sendEmptyMessageDelayed(CURRENT_PROGRESS, 20000);

    }

    /**
     * Routes clicks for the bottom panel links, the two group header rows and the fix button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each bottom panel link opens its screen and finishes this one.
            case R.id.rl_speed_up:

                Intent intent = new Intent(this, SpeedUpActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.rl_cpu_cd:
                Intent intent2 = new Intent(this, CpuCDActivity.class);
                startActivity(intent2);
                finish();
                break;

            case R.id.memory_base_item:
                // Expanding is ignored while either service task is RUNNING, so the list is not
                // toggled during a scan or clean. A service that is not bound (as after a recent
                // clean) runs nothing.
                if ((this.mMemoryCleanerService != null && this.mMemoryCleanerService.getStatus() == AsyncTask.Status.RUNNING) || (this.mCacheCleanerService != null && this.mCacheCleanerService.getStatus() == AsyncTask.Status.RUNNING))
                    return;

                // memorySize 0 means the memory scan found nothing, so a toast replaces opening an
                // empty list.
                if(memorySize == 0){
                    Toast.makeText(this, getString(R.string.no_memory_junk), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (memory_list.getVisibility() == View.GONE) {
                    memory_list.setVisibility(View.VISIBLE);
                    memory_item_expand.setImageResource(R.drawable.item_expand);
                } else {
                    memory_list.setVisibility(View.GONE);
                    memory_item_expand.setImageResource(R.drawable.item_unexpand);
                }
                break;
            case R.id.rubbish_base_item:
                if ((this.mMemoryCleanerService != null && this.mMemoryCleanerService.getStatus() == AsyncTask.Status.RUNNING) || (this.mCacheCleanerService != null && this.mCacheCleanerService.getStatus() == AsyncTask.Status.RUNNING))
                    return;
                // cacheSize 0 works the same for the rubbish group.
                if(cacheSize == 0){
                    Toast.makeText(this, getString(R.string.no_system_junk), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (rubbish_list.getVisibility() == View.GONE) {
                    rubbish_list.setVisibility(View.VISIBLE);
                    rubbish_item_expand.setImageResource(R.drawable.item_expand);

                } else {
                    rubbish_list.setVisibility(View.GONE);
                    rubbish_item_expand.setImageResource(R.drawable.item_unexpand);
                }
                break;
            case R.id.rl_analysis:
                Intent intent1 = new Intent(this, AnalysisScanningActivity.class);
                startActivity(intent1);
                finish();
                break;

            case R.id.selected_fix:
                // Starts the on-screen countdown from the currently selected total; each clean
                // progress callback subtracts what it freed.
                currentSize =selectedCacheSize;
                // On Jelly Bean and later without the accessibility service running, no clean
                // starts: with overlay permission the tips dialog points to the accessibility
                // settings, without it the permission flow is started, and the click returns
                // either way.
                if (!CleanAccessibilityService.isRunning() && Utils.hasJellyBean()) {
                    if(Utils.hasJellyBean()){

                        FloatWindowManager fm = FloatWindowManager.getInstance();
                        if(fm.checkPermission(CleanActivity.this)){
                            // Only one tips dialog at a time; a dismissed or never-created one is
                            // rebuilt.
                            if (mTipsDialog == null || !mTipsDialog.isShowing()) {
                                View contentView = getLayoutInflater().inflate(R.layout.dialog_tips_layout, null);

                                contentView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Toast.makeText(CleanActivity.this, R.string.open_service_tips_text, Toast.LENGTH_SHORT).show();
                                    }
                                });
                                AlertDialog.Builder builder = new AlertDialog.Builder(CleanActivity.this, R.style.AlertDialogCustom);
                                builder.setTitle(R.string.open_service_title);
                                builder.setView(contentView);
                                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openAccessibilitySettings();
                                    }
                                });
                                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                // show() returns the dialog, which is stored so its state can be
                                // checked on the next tap.
                                mTipsDialog = builder.show();
                            }
                        }
                        else {
                            fm.applyOrShowFloatWindow(CleanActivity.this);
                        }

                    }

                    return;
                }
                // A dialog left open from an earlier tap is closed before the clean begins.
                if (mTipsDialog != null) {
                    mTipsDialog.dismiss();
                }
                // Cache data is marked for cleaning only on Lollipop and later with the whole
                // rubbish group checked.
                if (Utils.hasLollipop() && rubbish_group_select.isChecked()) {
                    cleanCacheData = true;
                } else {
                    cleanCacheData = false;
                }
                cleanCache();
                break;
        }
    }

    /**
     * Each service is unbound only if its field is set, that is, only if its connection had
     * completed and not yet been dropped.
     */
    @Override
    public void onDestroy() {
        // The pending "no trash" result only animates this screen, so it goes with it. A started
        // clean still finishes: CURRENT_PROGRESS saves the clean time and removes the overlay.
        handler.removeMessages(CLEAN_NOTHING);
        if (mCacheCleanerService != null) {
            unbindService(mServiceConnection);
        }
        if (mMemoryCleanerService != null) {
            unbindService(mMemServiceConnection);
        }
        super.onDestroy();
    }

    /**
     * Each progress report replaces this scan's size and recomputes the sum: memory 30 MB with
     * cache 12 MB shows 42 MB, split into the number in scan_size and the unit in scan_unit.
     */
    @Override
    public void onMemoryScanProgressUpdated(Context context, long size) {
        memorySize = size;
        totalSize = memorySize + cacheSize;
        scan_size.setText(AppUtils.formatFileSizeValue(context, totalSize));
        scan_unit.setText(AppUtils.formatFileSizeSuffix(context, totalSize));
    }

    /**
     * Cache counterpart of onMemoryScanProgressUpdated; the shared sum keeps both scans' latest
     * sizes in the big counter.
     */
    @Override
    public void onScanProgressUpdated(Context context, long size) {
        cacheSize = size;
        totalSize = memorySize + cacheSize;
        scan_size.setText(AppUtils.formatFileSizeValue(context, totalSize));
        scan_unit.setText(AppUtils.formatFileSizeSuffix(context, totalSize));
    }

    /**
     * Whichever of the two scans completes second posts START_SCANING, so the scanned state shows
     * once both lists are filled.
     */
    @Override
    public void onMemoryScanCompleted(List<AppsListItem> apps) {
        mAlreadyMemScanned = true;
        if(mAlreadyScanned){
            handler.sendEmptyMessage(START_SCANING);
        }

        // By default everything found counts as selected; selectAll then takes the ignored items
        // off. Each group adds only its own size, so neither scan undoes the other's.
        selectedCacheSize += memorySize;

        memoryApps.clear();
        if (apps != null && apps.size() > 0) {
            memoryApps.addAll(apps);
            memoryAdapter.selectAll(false);
            memoryAdapter.notifyDataSetChanged();
        }
        // The group box is checked when every item is selected; an empty result also counts,
        // because 0 selected equals 0 items.
        memory_group_select.setChecked(memoryAdapter.selectedItems.size() == memoryApps.size());
        memory_scaning_icon.setVisibility(View.GONE);

        // A scan that found nothing hides the expand arrow and group checkbox for the memory row.
        if (memorySize == 0) {
            memory_item_expand.setVisibility(View.GONE);
            memory_group_select.setVisibility(View.GONE);
        } else {
            memory_group_select.setVisibility(View.VISIBLE);
            memory_item_expand.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Cache counterpart of onMemoryScanCompleted, with the same ordering rule for START_SCANING.
     */
    @Override
    public void onScanCompleted(List<AppsListItem> apps) {
        mAlreadyScanned = true;
        if(mAlreadyMemScanned ){
            handler.sendEmptyMessage(START_SCANING);

        }
        // Adds only the cache share so a memory scan that finished first keeps its share in the
        // selected total.
        selectedCacheSize += cacheSize;

        rubbishApps.clear();
        if (apps != null && apps.size() > 0) {
            rubbishApps.addAll(apps);
            rubbishAdapter.selectAll(false);
            rubbishAdapter.notifyDataSetChanged();
        }
        // Checked when all items are selected, and also for an empty result, as in the memory
        // group.
        rubbish_group_select.setChecked(rubbishAdapter.selectedItems.size() == rubbishApps.size());
        rubbish_scaning_icon.setVisibility(View.GONE);


        if (cacheSize == 0) {
            rubbish_item_expand.setVisibility(View.GONE);
            rubbish_group_select.setVisibility(View.GONE);
        } else {
            rubbish_item_expand.setVisibility(View.VISIBLE);
            rubbish_group_select.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Remaining size shown during a clean; set from selectedCacheSize by the fix button and
     * lowered by both clean progress callbacks, so 40 MB followed by an 8 MB report shows 32 MB.
     */
    long currentSize;

    /**
     * Publishes each freed size on RxBus under "update_size", subtracts it from currentSize and
     * posts the counter update to the handler so the views change on its thread.
     */
    @Override
    public void onCleanProgressUpdated(long size) {
        RxBus.get().post("update_size", new Long(size));
        currentSize = currentSize -size;

        handler.post(new Runnable() {

            public void run() {


                scan_size.setText(AppUtils.formatFileSizeValue(CleanActivity.this, currentSize));
                scan_unit.setText(AppUtils.formatFileSizeSuffix(CleanActivity.this, currentSize));


            }
        });
    }

    /**
     * Memory counterpart of onCleanProgressUpdated; both cleans lower the same currentSize.
     */
    @Override
    public void onMemoryCleanProgressUpdated(long size) {
        RxBus.get().post("update_size", new Long(size));
        currentSize = currentSize -size;
        handler.post(new Runnable() {

            public void run() {

                scan_size.setText(AppUtils.formatFileSizeValue(CleanActivity.this, currentSize));
                scan_unit.setText(AppUtils.formatFileSizeSuffix(CleanActivity.this, currentSize));
            }
        });
    }

    /**
     * When the memory clean already finished, the result is posted 1500 ms later; if this
     * completes first, onMemoryCleanCompleted posts it instead.
     */
    @Override
    public void onCleanCompleted() {
        mAlreadyCleaned = true;
        if(mAlreadyMemCleaned){
            handler.sendEmptyMessageDelayed(CURRENT_PROGRESS, 1500);

        }

    }

    /**
     * When the cache clean already finished the result is posted at once; in either case the cache
     * clean is started next, after the memory clean.
     */
    @Override
    public void onMemoryCleanCompleted() {
        mAlreadyMemCleaned = true;
        if(mAlreadyCleaned){
            handler.sendEmptyMessage(CURRENT_PROGRESS);

        }
        // The rubbish group's checked state is passed on as the flag for the cache clean of the
        // selected rubbish items.
        if (rubbish_group_select.isChecked()) {
            mCacheCleanerService.cleanCache(rubbishAdapter.selectedItems, true);
        } else {
            mCacheCleanerService.cleanCache(rubbishAdapter.selectedItems, false);
        }
    }
}
