/*
 * Broadcast receiver that turns the intent's "Title", "SubTitle" and "Message" extras into a
 * maximum-priority notification that opens EpicActivity when tapped. On Android O and later the
 * builder uses the "others" channel id, which must already be registered for the notification to
 * appear; older versions use the builder without a channel. The id passed to notify is always 1,
 * so each new broadcast replaces the previous notification instead of adding another.
 */
package com.galnetra.crestoria_obt;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class LocalPushNotification extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String title    = intent.getStringExtra("Title");
		String subTitle = intent.getStringExtra("SubTitle");
		String message  = intent.getStringExtra("Message");

		Intent notificationIntent = new Intent(context, EpicActivity.class);
		notificationIntent.setAction("intent_action");
		// With SINGLE_TOP, an EpicActivity already at the top of its task receives the tap through
		// onNewIntent instead of another instance being stacked.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification
		// this receiver posts.
		final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// アイコン
		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
		// 通知生成
		NotificationCompat.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder = new NotificationCompat.Builder(context, "others");
		} else {
			builder = new NotificationCompat.Builder(context);
		}
		builder.setContentIntent(contentIntent);
		// subTitle serves as the ticker, the sub text and the expanded summary, while message is
		// both the collapsed text and the expanded big text.
		builder.setTicker(subTitle);
		builder.setContentTitle(title);
		builder.setSubText(subTitle);
		builder.setContentText(message);
		builder.setLargeIcon(largeIcon);
		builder.setSmallIcon(R.drawable.ic_small);
		builder.setLargeIcon(largeIcon);
		builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
		builder.setAutoCancel(true);
		builder.setPriority(Notification.PRIORITY_MAX);
		builder.setStyle(new NotificationCompat.BigTextStyle()
				.setBigContentTitle(title)
				.setSummaryText(subTitle)
				.bigText(message));

		Notification notification = builder.build();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// This is assigned after build(), so the notification is dismissed once tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(1, notification);
	}
}
