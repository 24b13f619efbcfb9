/*
 * Runs a screen that starts and stops an FTP server and shows its address, a tip line and a
 * start/stop button. Commands go out as START_FTPSERVER and STOP_FTPSERVER broadcasts. The UI
 * changes only when the server broadcasts STARTED, STOPPED or FAILEDTOSTART back, or when
 * connectivity changes, and both receivers are live only between onResume and onPause. setStatus,
 * both receivers and onClick all show and hide the address and tip lines through the paired
 * fadeIn/fadeOut helpers. An analytics session spans onStart to onStop, and an ad is loaded into
 * the bottom container on create.
 */
package com.file.manager.app.android.extra;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.file.manager.app.android.R;
import com.file.manager.app.android.misc.ConnectionUtils;
import com.file.manager.app.android.service.ConnectionsService;
import com.flurry.android.FlurryAgent;

public class FtpActivity extends BaseTintActivity implements View.OnClickListener {
	/**
	 * Milliseconds, shared by the height and alpha animations in fadeIn and fadeOut so that both
	 * effects end together.
	 */
	private final int ANMI_DURATION = 300;
	
	private Button ftpBtn;
	private TextView ftpAddrText;
	private TextView ftp_tip;
	/**
	 * Written only by mWifiReceiver, so it stays false until the first connectivity broadcast
	 * arrives after registration; setStatus(false) reads it to decide whether the address line may
	 * be hidden.
	 */
	private boolean isWifiConnected;
	private LinearLayout ll_ftp;
	private AdmobManager admobManager;
	private ViewGroup admob_ad_container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ftp);
		ftpAddrText = (TextView) findViewById(R.id.ftpAddressText);
		ftp_tip = (TextView) findViewById(R.id.ftp_tip);
		ftpBtn = (Button) findViewById(R.id.startStopButton);
		ftpBtn.setOnClickListener(this);
		ll_ftp = (LinearLayout) findViewById(R.id.ll_ftp);
		admob_ad_container = (ViewGroup) findViewById(R.id.admob_ad_container);
		admobManager = AdmobManager.getAdmobManager(this,
				getString(R.string.admob_uid_ftp_bottom), 0, 320);
		admobManager.showAdmobAd(admob_ad_container);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Brings the button and texts in line with the service's current state first, because
		// status broadcasts sent while the screen was paused were never received.
		setStatus(ConnectionsService.isRunning());
		// Both receivers registered here are removed in onPause, so each registration must stay
		// paired with its unregister call there.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mWifiReceiver, filter);

		IntentFilter filterI = new IntentFilter();
		filterI.addAction("com.file.manager.app.android.action.FTPSERVER_STARTED");
		filterI.addAction("com.file.manager.app.android.action.FTPSERVER_STOPPED");
		filterI.addAction("com.file.manager.app.android.action.FTPSERVER_FAILEDTOSTART");
		registerReceiver(ftpReceiver, filterI);
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(mWifiReceiver);
		unregisterReceiver(ftpReceiver);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Keeps the address line consistent with Wi-Fi availability, stopping a running server when
	 * Wi-Fi is lost.
	 */
	private BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null
					&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				isWifiConnected = true;
				// On Wi-Fi with no server running, the address line has nothing to show (it may
				// still hold the red no-wifi text), so it is collapsed.
				if (!ConnectionUtils.isServerRunning(context)) {
					fadeOut(ftpAddrText);

				}
			} else {
				isWifiConnected = false;
				ftpAddrText.setText(getString(R.string.ftp_no_wifi));
				ftpAddrText.setTextColor(ContextCompat.getColor(FtpActivity.this, R.color.material_red));
				// The server is stopped by broadcast rather than directly; when STOPPED comes
				// back, setStatus(false) sees isWifiConnected false and leaves the red no-wifi
				// message on screen.
				if (ConnectionUtils.isServerRunning(context)) {
					stopServer();
					fadeOut(ftp_tip);

				} else {
					fadeIn(ftpAddrText);
				}
			}
		}
	};

	/**
	 * Turns the server's status broadcasts into UI changes; after FAILEDTOSTART the button keeps
	 * its start appearance, so the user can retry.
	 */
	private BroadcastReceiver ftpReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.file.manager.app.android.action.FTPSERVER_STARTED".equals(action)) {
				setStatus(true);
			} else if ("com.file.manager.app.android.action.FTPSERVER_FAILEDTOSTART".equals(action)) {
				ftpAddrText.setText("Oops! Something went wrong");
				ftpAddrText.setTextColor(ContextCompat.getColor(FtpActivity.this, R.color.material_red));
				fadeIn(ftpAddrText);
				fadeOut(ftp_tip);
			} else if ("com.file.manager.app.android.action.FTPSERVER_STOPPED".equals(action)) {
				setStatus(false);
			}
		}
	};

	private void stopServer() {
		Intent intent = new Intent("com.file.manager.app.android.action.STOP_FTPSERVER");
		sendBroadcast(intent);
	}

	/**
	 * Drives the running/stopped look from a single flag: the address text and colour, the button
	 * background and label, and whether the tip is shown.
	 */
	private void setStatus(boolean status) {
		if (status) {
			ftpAddrText.setText(ConnectionUtils.getFTPAddress(FtpActivity.this));
			ftpAddrText.setTextColor(ContextCompat.getColor(this, R.color.material_blue_grey_800));
			fadeIn(ftpAddrText);
			ftpBtn.setBackgroundResource(R.drawable.bg_round_botton_2);
			ftpBtn.setText(R.string.stop_ftp);
			fadeIn(ftp_tip);

		} else {
			// Off Wi-Fi the address line carries the no-wifi message, so it is collapsed only
			// while Wi-Fi is up.
			if (isWifiConnected) {
				fadeOut(ftpAddrText);
			}
			ftpBtn.setBackgroundResource(R.drawable.bg_round_botton_1);
			ftpBtn.setText(R.string.start_ftp);
			fadeOut(ftp_tip);

		}
	}

	/**
	 * Collapses a view: its height animates from the small-progress-bar dimension down to 0 while
	 * alpha goes 1 to 0, e.g. 48 px to 0 px over 300 ms. A view already GONE is left alone.
	 */
	private void fadeOut(final View view) {
		if (view.getVisibility() == View.GONE) {
			return;
		}
		ValueAnimator valueAnimator = ValueAnimator.ofInt( getResources().getDimensionPixelOffset(R.dimen.progress_bar_small_size),0);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				view.getLayoutParams().height = value;
				view.requestLayout();
			}
		});
		valueAnimator.setDuration(ANMI_DURATION);
		valueAnimator.start();
		// Marks the view GONE once the height reaches 0, which is what later fadeOut and fadeIn
		// calls check; until then the view still reports VISIBLE, so fadeIn returns at once if
		// called during those 300 ms.
		valueAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				view.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}

			@Override
			public void onAnimationStart(Animator animator) {
			}
		});
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(ANMI_DURATION);
		view.startAnimation(alphaAnimation);
		Log.d("TTTAO", "not running ll_ftp.height" + ll_ftp.getHeight());
	}

	/**
	 * Mirror of fadeOut: height grows from 0 to the same dimension while alpha goes 0 to 1. The
	 * final height is always that dimension, whatever the layout declared.
	 */
	private void fadeIn(final View view) {
		if (view.getVisibility() == View.VISIBLE) {
			return;
		}
		// Visibility is set before animating so the growing height is actually drawn; no end
		// listener is needed.
		view.setVisibility(View.VISIBLE);
		ValueAnimator valueAnimator = ValueAnimator.ofInt(0,
				getResources().getDimensionPixelOffset(R.dimen.progress_bar_small_size));
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				view.getLayoutParams().height = value;
				view.requestLayout();
			}
		});
		valueAnimator.setDuration(ANMI_DURATION);
		valueAnimator.start();
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(ANMI_DURATION);
		view.startAnimation(alphaAnimation);
		Log.d("TTTAO", "running ll_ftp.height" + ll_ftp.getHeight());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.startStopButton:
			// A start request is sent only while on Wi-Fi; otherwise the no-wifi text is written
			// without calling fadeIn.
			if (!ConnectionsService.isRunning()) {
				if (ConnectionUtils.isConnectedToWifi(this)) {
					Intent i = new Intent(
							"com.file.manager.app.android.action.START_FTPSERVER");
					sendBroadcast(i);
				} else {
					ftpAddrText.setText(getString(R.string.ftp_no_wifi));
				}

				// Runs in both branches; after a start request the red colour lasts until STARTED
				// arrives and setStatus(true) resets it.
				ftpAddrText.setTextColor(ContextCompat.getColor(this, R.color.material_red));
			} else {
				// The button is not changed here; it flips when the STOPPED broadcast reaches
				// ftpReceiver.
				stopServer();
			}
			break;
		default:
			break;
		}
	}
}
