/*
 * Turns four broadcast actions into control of the FTP connection service and its status
 * notification. Start and stop requests start or stop ConnectionsService. Started and stopped
 * events post or cancel an ongoing notification. The notification's stop button sends the
 * STOP_FTPSERVER action back to this same receiver, so a tap on it runs through the stop branch.
 * Posting and cancelling share the id 916, which ties the two event branches together.
 */
package com.file.manager.app.android.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;

import com.file.manager.app.android.DocumentsActivity;
import com.file.manager.app.android.R;
import com.file.manager.app.android.misc.ConnectionUtils;
import com.file.manager.app.android.misc.NotificationUtils;
import com.file.manager.app.android.misc.Utils;
import com.file.manager.app.android.service.ConnectionsService;
import com.file.manager.app.android.setting.SettingUtils;

public class ConnectionsReceiver extends BroadcastReceiver {
	static final String TAG = ConnectionsReceiver.class.getSimpleName();

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.file.manager.app.android.action.START_FTPSERVER".equals(action)) {
			Intent i = new Intent(context, ConnectionsService.class);
			// The start is skipped when ConnectionsService reports it is already running, so
			// repeated start broadcasts do not issue another start.
			if (!ConnectionsService.isRunning()) {
				context.startService(i);
			}
		} else if ("com.file.manager.app.android.action.STOP_FTPSERVER".equals(action)) {
			Intent i = new Intent(context, ConnectionsService.class);
			context.stopService(i);
		} else if ("com.file.manager.app.android.action.FTPSERVER_STARTED"
				.equals(action)) {

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			long when = System.currentTimeMillis();

			String title = NotificationUtils.getString(context,
					R.string.ftp_notif_title);

			// The FTP address from ConnectionUtils is substituted into the ftp_notif_text format
			// string to build the body text.
			String contentText = ConnectionUtils.getFTPAddress(context);
			String message = String.format(NotificationUtils.getString(context,
					R.string.ftp_notif_text), contentText);

			String contentTitle = NotificationUtils.getString(context,
					R.string.ftp_notif_starting);

			String disconnect = NotificationUtils.getString(context,
					R.string.ftp_notif_stop_server);

			Intent notificationIntent = new Intent(context, DocumentsActivity.class);
			// CLEAR_TOP together with SINGLE_TOP makes a tap bring an existing DocumentsActivity
			// to the front instead of stacking a new copy on top.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, 0);

			Intent discIntent = new Intent(
					"com.file.manager.app.android.action.STOP_FTPSERVER");
			// FLAG_ONE_SHOT lets this stop broadcast be sent only once.
			PendingIntent discPending = PendingIntent.getBroadcast(context, 0,
					discIntent, PendingIntent.FLAG_ONE_SHOT);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context);

            int smallIcon = R.drawable.ic_devices_white_24dp;
            int clearIcon = R.drawable.ic_clear_white_24dp;
            // On Lollipop and later, both icons switch from the white 24dp drawables to the
            // ic_root_* ones.
            if(Utils.hasLollipop()) {
                smallIcon = R.drawable.ic_root_connections;
                clearIcon = R.drawable.ic_root_cleaner;
            }

			builder.setContentTitle(title).setContentText(message)
					.setContentIntent(pendingIntent).setSmallIcon(smallIcon).setTicker(contentTitle)
					.setWhen(when).setOngoing(true)
                    .setColor(SettingUtils.getActionBarColor())
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
					.addAction(clearIcon, disconnect, discPending)
                    .setShowWhen(false);

			Notification notification = builder.build();

			// The id 916 must match the cancel call in the FTPSERVER_STOPPED branch. Posting again
			// with the same id replaces the existing notification.
			notificationManager.notify(916, notification);
		} else if ("com.file.manager.app.android.action.FTPSERVER_STOPPED".equals(action)) {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(916);
		}
	}
}
