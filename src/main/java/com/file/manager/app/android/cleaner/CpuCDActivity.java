/*
 * Lists running non-system apps with the private memory each uses, removes the rows one by one
 * after a button tap, and then shows a completion panel with an ad and links to other screens.
 * onCreate reads the last tap time and either starts TaskAppScan or jumps straight to the
 * completed state. TaskAppScan reads running services or app processes off the main thread and
 * fills appsListItemList on the main thread. After the tap, delOneByOne and the Handler pass
 * messages back and forth: message 1 removes the next row and message 2 starts showCDCompleted.
 */
package com.file.manager.app.android.cleaner;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.file.manager.app.android.R;
import com.file.manager.app.android.cleaner.adapter.CoolDownAdapter;
import com.file.manager.app.android.cleaner.model.AppsListItem;
import com.file.manager.app.android.cleaner.util.AnimUtils;
import com.file.manager.app.android.cleaner.util.CUtils;
import com.file.manager.app.android.cleaner.view.SlideInRightAnimator;
import com.file.manager.app.android.extra.AdmobManager;
import com.file.manager.app.android.extra.AmzPrefUtil;
import com.file.manager.app.android.extra.BaseTintActivity;
import com.file.manager.app.android.misc.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class CpuCDActivity extends BaseTintActivity implements View.OnClickListener {
    private ActivityManager activityManager;
    private Button bt_cool_down;
    private LinearLayout ll_cd_suc;
    private ProgressBar native_progress_bar;
    private RecyclerView rv_apps;
    private CoolDownAdapter mAdapter;
    /**
     * Rows shown by mAdapter; TaskAppScan.onPostExecute fills it on the main thread and
     * delOneByOne empties it from the front, notifying the adapter after each change.
     */
    private List<AppsListItem> appsListItemList = new ArrayList<>();
    private TextView tv_msg_cd;
    /**
     * Runs the removal loop on the thread that creates the activity: message 1 removes the next
     * row and message 2 shows the completion panel. Both are queued by delOneByOne and cleared in
     * onDestroy.
     */
    Handler handler = new Handler() {
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                delOneByOne();
            } else if (msg.what == 2) {
                showCDCompleted();
            }
        }
    };
    private LinearLayout ll_cd_completed;
    private RelativeLayout rl_apps;
    private LinearLayout ll_ad;
    private RelativeLayout rl_clean;
    private RelativeLayout rl_speed_up;
    private RelativeLayout rl_analysis;
    private AdmobManager admobManager;

    /**
     * Set once the list background fade has started, so later removal steps don't start it again.
     */
    boolean isChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cd);
        activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        bt_cool_down = (Button) this.findViewById(R.id.bt_cool_down);
        bt_cool_down.setOnClickListener(this);

        rv_apps = (RecyclerView) this.findViewById(R.id.rv_apps);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_apps.setLayoutManager(layoutManager);
        mAdapter = new CoolDownAdapter(this, appsListItemList);
        ll_cd_completed = (LinearLayout) findViewById(R.id.ll_cd_completed);
        ll_ad = (LinearLayout) findViewById(R.id.ll_ad);

        rl_clean = (RelativeLayout) findViewById(R.id.rl_clean);
        rl_speed_up = (RelativeLayout) findViewById(R.id.rl_speed_up);
        rl_analysis = (RelativeLayout) findViewById(R.id.rl_analysis);

        rl_clean.setOnClickListener(this);
        rl_speed_up.setOnClickListener(this);
        rl_analysis.setOnClickListener(this);

        rv_apps.setAdapter(mAdapter);
        rv_apps.setItemAnimator(new SlideInRightAnimator());

        rl_apps = (RelativeLayout) findViewById(R.id.rl_apps);
        native_progress_bar = (ProgressBar) findViewById(R.id.native_progress_bar);

        tv_msg_cd = (TextView) findViewById(R.id.tv_msg_cd);

        ll_cd_suc = (LinearLayout) findViewById(R.id.ll_cd_suc);

        // The last tap time decides the path: if CUtils.getInterval returns more than 1000 * 60 *
        // 30 = 1,800,000 ms (30 minutes), running apps are scanned again; otherwise the screen
        // goes straight to the completed state.
        long lastCDTime = AmzPrefUtil.getLong(this, "p_k_last_cd_time", 0);
        long interval = CUtils.getInterval(lastCDTime);
        if (interval > 1000 * 60 * 30) {
            new TaskAppScan().execute();
        } else {
            // The list panel takes its final alert color and is hidden, and the message is hidden
            // too, so showCDCompleted skips the message animation and starts the panel animation
            // directly.
            rl_apps.setBackgroundColor(getResources().getColor(R.color.defaultAlertColor));
            rl_apps.setVisibility(View.GONE);
            tv_msg_cd.setVisibility(View.GONE);
            showCDCompleted();
        }

        // Assigned after the branch above may already have started the panel animation; the ad is
        // only shown when that 500 ms animation ends, after onCreate has returned.
        admobManager = AdmobManager.getAdmobManager(this, getString(R.string.admob_uid_cool_down_complete), 0, 320);
    }

    /**
     * Runs two animations in sequence: the message shrinks and fades over 300 ms, then the success
     * panel grows from 30 % to full size and from half to full opacity over 500 ms. If the message
     * is already hidden, the first stage is skipped.
     */
    private void showCDCompleted() {
        final ObjectAnimator msgHideAnimator = ObjectAnimator.ofPropertyValuesHolder(tv_msg_cd, PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.0f),
                PropertyValuesHolder.ofFloat("alpha", 1.0f, 0f)).setDuration(300);
        final ObjectAnimator panelShowAnimator = ObjectAnimator.ofPropertyValuesHolder(ll_cd_suc, PropertyValuesHolder.ofFloat("scaleX", 0.3f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 0.3f, 1.0f),
                PropertyValuesHolder.ofFloat("alpha", 0.5f, 1f)).setDuration(500);

        msgHideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once shrunk, the message is taken out of the layout before the panel animation
                // starts.
                tv_msg_cd.setVisibility(View.GONE);
                panelShowAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        panelShowAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The panel becomes visible only as its animation begins, so it first appears
                // scaled down rather than at full size.
                ll_cd_suc.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end the ad is loaded into ll_ad and the completed section is revealed.
                // The panel is then passed to AnimUtils.scale with its measured height and half of
                // it, for example 400 and 200 pixels.
                admobManager.showAdmobAd(ll_ad);
                ll_cd_completed.setVisibility(View.VISIBLE);

                AnimUtils.scale(ll_cd_suc, ll_cd_suc.getMeasuredHeight(), ll_cd_suc.getMeasuredHeight() / 2);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        if (tv_msg_cd.getVisibility() == View.VISIBLE) {
            msgHideAnimator.start();
        } else {
            panelShowAnimator.start();
        }
    }

    @Override
    public void onClick(View v) {
        // Each of the three tiles opens another screen and finishes this one so it is not left on
        // the back stack. The cool-down button first records the tap time, which a later onCreate
        // compares with the 30-minute limit. It then starts the removal loop and slides itself 300
        // pixels down over 500 ms.
        switch (v.getId()) {
            case R.id.rl_clean:
                startActivity(new Intent(this, CleanActivity.class));
                finish();
                break;
            case R.id.rl_speed_up:
                startActivity(new Intent(this, SpeedUpActivity.class));
                finish();
                break;
            case R.id.rl_analysis:
                startActivity(new Intent(this, AnalysisScanningActivity.class));
                finish();
                break;
            case R.id.bt_cool_down:
                AmzPrefUtil.saveLong(this, "p_k_last_cd_time", System.currentTimeMillis());
                // One tap starts the removal; a second one would start another chain beside it.
                bt_cool_down.setClickable(false);
                delOneByOne();

                ObjectAnimator animator = ObjectAnimator.ofFloat(bt_cool_down, "translationY", 0.0F, 300F);
                animator.setDuration(500);
                animator.start();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal steps still queued would run on this finished screen.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Removes the first row and schedules the next call 500 ms later until the list is empty.
     * After the last row, message 2 shows the completion panel. On an empty list the list panel
     * is hidden and message 2 is posted at once.
     */
    private void delOneByOne() {
        if (!appsListItemList.isEmpty()) {
            // ramRemain is the row count after this removal. With 5 rows, the first call leaves 4
            // and the second leaves 3, which starts the fade with a duration of 3 × 500 = 1500 ms
            // to match the three 500 ms steps still to come. When 0 remain, message 2 follows 500
            // ms later.
            int ramRemain = appsListItemList.size() - 1;
            appsListItemList.remove(0);
            mAdapter.notifyItemRemoved(0);
            if (ramRemain < 4 && !isChange) {
                // ArgbEvaluator blends the two colors channel by channel instead of interpolating
                // the packed ints as plain numbers; when the fade ends the list panel is hidden.
                ObjectAnimator anim = ObjectAnimator.ofInt(rl_apps, "backgroundColor", new int[]{getResources().getColor(R.color.white), getResources().getColor(R.color.defaultAlertColor)});
                // If the list held a single row, ramRemain is 0 and so is the duration, so the
                // panel turns the alert color and hides at once.
                anim.setDuration(ramRemain * 500);
                anim.setEvaluator(new ArgbEvaluator());
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        rl_apps.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                anim.start();
                isChange = true;
            }

            if (ramRemain > 0) {
                handler.sendEmptyMessageDelayed(1, 500);
            } else {
                handler.sendEmptyMessageDelayed(2, 500);
            }
        } else {
            rl_apps.setVisibility(View.GONE);
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Collects running third-party apps off the main thread. onPostExecute runs on the main
     * thread, appends them to the shared list, shows the list and the cool-down button, and hides
     * the progress bar.
     */
    private final class TaskAppScan extends AsyncTask<Void, Long, List<AppsListItem>> {
        protected final List<AppsListItem> doInBackground(Void... voidArgs) {
            return scanApps();
        }

        protected final void onPostExecute(List<AppsListItem> apps) {
            appsListItemList.addAll(apps);
            rv_apps.setVisibility(View.VISIBLE);
            bt_cool_down.setVisibility(View.VISIBLE);
            native_progress_bar.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        }

        /**
         * One branch reads up to 1000 running services, the other all running app processes. Each
         * entry whose package is neither a system app nor this app goes to addPackage with its
         * private dirty memory. Android reports that memory in kilobytes, so it is multiplied by
         * 1024 to get bytes: 2048 KB becomes 2,097,152 bytes.
         */
        private List<AppsListItem> scanApps() {
            List<AppsListItem> apps = new ArrayList<>();

            if (Utils.hasNougat()) {
                List<ActivityManager.RunningServiceInfo> processList = activityManager.getRunningServices(1000);
                int totalProcessCount = processList.size();
                if (totalProcessCount > 1)
                    publishProgress(0L, (long) totalProcessCount, 0L);
                // The latch starts at the entry count and is counted down once per loop pass, so
                // await returns as soon as the loop has visited every entry.
                CountDownLatch countDownLatch = new CountDownLatch(totalProcessCount);
                try {
                    for (ActivityManager.RunningServiceInfo process : processList) {
                        if (!Utils.isSystemApp(CpuCDActivity.this, process.service.getPackageName()) && !TextUtils.equals(process.service.getPackageName(), getPackageName())) {
                            synchronized (apps) {
                                addPackage(apps, process.service.getPackageName(), activityManager.getProcessMemoryInfo(new int[]{process.pid})[0].getTotalPrivateDirty() * 1024);
                            }
                        }
                        synchronized (countDownLatch) {
                            countDownLatch.countDown();
                        }
                    }
                    countDownLatch.await();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
                int totalProcessCount = processes.size();
                if (totalProcessCount > 1)
                    publishProgress(0L, (long) totalProcessCount, 0L);
                CountDownLatch countDownLatch = new CountDownLatch(totalProcessCount);
                try {
                    for (ActivityManager.RunningAppProcessInfo process : processes) {
                        if (!Utils.isSystemApp(CpuCDActivity.this, process.processName) && !TextUtils.equals(process.processName, getPackageName())) {
                            synchronized (apps) {
                                addPackage(apps, process.processName, activityManager.getProcessMemoryInfo(new int[]{process.pid})[0].getTotalPrivateDirty() * 1024);
                            }
                        }
                        synchronized (countDownLatch) {
                            countDownLatch.countDown();
                        }
                    }
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return new ArrayList<>(apps);
        }

        /**
         * Merges memory per package: if a row with the same package name exists its size grows,
         * otherwise a new row with the app's label and icon is appended. For example, two services
         * of one package at 3 MB and 1 MB give a single 4 MB row. If the name is not an installed
         * application, nothing is added and 0 is returned; otherwise the added size is returned.
         */
        private long addPackage(List<AppsListItem> list, String packageName, long cacheSize) {
            long cacheSizeTemp = cacheSize;

            try {
                PackageManager packageManager = getPackageManager();
                ApplicationInfo app = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                Iterator<AppsListItem> iterator = list.iterator();

                AppsListItem appsListItem;
                while (true) {
                    if (!iterator.hasNext()) {
                        list.add(new AppsListItem(packageName, packageManager.getApplicationLabel(app).toString(), packageManager.getApplicationIcon(packageName), cacheSizeTemp));
                        break;
                    }

                    appsListItem = iterator.next();
                    if (appsListItem.mPackageName.equals(packageName)) {
                        appsListItem.mCacheSize += cacheSizeTemp;
                        break;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                cacheSizeTemp = 0;
            }

            return cacheSizeTemp;
        }
    }
}
