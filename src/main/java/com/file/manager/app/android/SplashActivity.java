/*
 * Shows a splash screen while an interstitial ad loads, then moves on to DocumentsActivity. A
 * handler message starts the load and schedules a 5-second fallback that opens the home screen. If
 * the ad loads first, the fallback is removed, DocumentsActivity is started with its parent stack,
 * and the ad is shown over it. A static flag set by the fallback stops a late ad from being shown.
 */
package com.file.manager.app.android;

import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;

public class SplashActivity extends Activity {

  private InterstitialAd mInterstitialAd;
  private final Handler mHandler=new MyHandler(this);
  /**
   * Static, so once set by the fallback it stays true for the rest of the process, including in
   * later splash instances.
   */
  private static boolean interstitialCanceled = false;

  @Override
  protected void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);

    mInterstitialAd= new InterstitialAd(SplashActivity.this);
    mInterstitialAd.setAdUnitId(getString(R.string.admob_uid_interstitial_ad));
    mInterstitialAd.setAdListener(new AdListener() {
      @Override
      public final void onAdLoaded(){
        super.onAdLoaded();
        if (!interstitialCanceled) {
          mHandler.removeMessages(MSG_LAUNCH_HOME);
          final TaskStackBuilder stackBuilder = TaskStackBuilder.create(SplashActivity.this);
          Intent intent=new Intent(SplashActivity.this, DocumentsActivity.class);
          stackBuilder.addNextIntentWithParentStack(intent);
          stackBuilder.startActivities();
          // The splash finishes only when the ad is closed, through onAdClosed.
          mInterstitialAd.show();
        }
      }

      @Override
      public final void onAdFailedToLoad(int errorCode){
        // A failed load skips the wait and opens the home screen at once.
        sendMsg(MSG_LAUNCH_HOME, 0);
      }

      @Override
      public final void onAdClosed(){
        finish();
      }
    });

    sendMsg(MSG_INTERSTITIAL_AD,0);
  }

  /**
   * Removing any pending message with the same code first means at most one message of each kind
   * is queued.
   */
  private void sendMsg(int what,long timeDelay){
    if (mHandler != null) {
      mHandler.removeMessages(what);
      mHandler.sendEmptyMessageDelayed(what, timeDelay);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if(mInterstitialAd.isLoaded()) {
      mInterstitialAd.show();
    }
  }

  private static final int MSG_INTERSTITIAL_AD = 1;
  private static final int MSG_LAUNCH_HOME = 3;
  private static final class MyHandler extends Handler{
    /**
     * A weak reference keeps a queued delayed message from holding a finished activity alive;
     * messages that arrive after the activity is collected are dropped.
     */
    private final WeakReference<SplashActivity> mActivity;

    public MyHandler(SplashActivity activity) {
      mActivity = new WeakReference<>(activity);
    }

    @Override
    public final void handleMessage(Message msg){
      if (mActivity.get() == null) {
        return;
      }
      switch (msg.what) {
        case MSG_INTERSTITIAL_AD: {
          AdRequest adRequest = new AdRequest.Builder().build();
          mActivity.get().mInterstitialAd.loadAd(adRequest);
          // Fall back to the home screen if the ad takes too long to load.
          mActivity.get().sendMsg(MSG_LAUNCH_HOME, 5000);
          break;
        }
        case MSG_LAUNCH_HOME:{
          interstitialCanceled = true;
          Intent intent = new Intent(mActivity.get(), DocumentsActivity.class);
          mActivity.get().startActivity(intent);
          mActivity.get().finish();
          break;
        }
      }
    }
  }

}
