package com.landadex.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

/**
 * Posts a system notification for a text message. showNotificationMessage builds the tap intent
 * and chooses the sound, and showSmallNotification assembles the notification and posts it. Each
 * notification uses Constants.NOTIFICATION_ID, so a new one replaces the previous one.
 */
public class NotificationUtils {

	private Context mContext;

	public NotificationUtils(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Showing small notification with text only
	 * */
	private void showSmallNotification(NotificationCompat.Builder mBuilder, int icon, String title, String message,
			PendingIntent resultPendingIntent, Uri alarmSound) {

		// Inbox style shows the message as a single line in the expanded view.
		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		inboxStyle.addLine(message);

		Notification notification;
		// Later setters override earlier ones: setWhen(0) is replaced by the current time, and the
		// small icon ends up as notification_icon whatever is passed. The icon argument is used
		// only as the decoded large bitmap.
		notification = mBuilder.setSmallIcon(icon).setTicker(title).setWhen(0).setAutoCancel(true).setContentTitle(title)
				.setContentIntent(resultPendingIntent).setSound(alarmSound).setStyle(inboxStyle).setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.notification_icon)
				.setLargeIcon(BitmapFactory.decodeResource(this.mContext.getResources(), icon)).setContentText(message).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
				.build();

		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(Constants.NOTIFICATION_ID, notification);
	}

	/**
	 * Showing notification with text only
	 * */
	public void showNotificationMessage(String title, String message, Intent intent) {

		// A null or empty message produces no notification.
		if (TextUtils.isEmpty(message))
			return;

		// notification icon
		final int icon = R.drawable.notification_icon;

		// CLEAR_TOP brings an existing instance of the target activity forward and closes the
		// activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent, so a tap
		// delivers this intent and its extras.
		final PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);

		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		showSmallNotification(mBuilder, icon, title, message, resultPendingIntent, alarmSound);

	}

}
