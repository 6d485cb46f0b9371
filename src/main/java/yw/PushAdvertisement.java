/*
 * Posts an ad from a ResultInfo as a system notification. Tapping it opens MyWebActivity with the
 * ad's fields, plus the time and source from StatisticRequest, as extras. Dismissing it broadcasts
 * the ad id to NotificatinReceiver. The ad id, parsed as an int, is the notification id and the
 * request code of both pending intents, so posting the same ad again replaces its notification
 * and, through FLAG_UPDATE_CURRENT, its extras. After posting, the id is recorded with
 * NotificationDataUtils.
 */
package yw;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * 在通知栏显示推送的广告
 *
 */
public class PushAdvertisement {
	
	private static final String TAG = "PushAdvertisement";
	
	private static final String CHANNEL_ID = "push_ad";
	
	/**
	 * 发送广告通知，点击打开MyWebActivity，删除时通知NotificatinReceiver
	 * @param context
	 * @param result 广告信息
	 * @param statisticRequest 统计数据
	 * @param defaults 通知的默认效果(声音、震动等)，0表示不提醒
	 */
	public void sendNotification(Context context, ResultInfo result, StatisticRequest statisticRequest, int defaults) {
		String adId = result.getId();
		// Integer.parseInt throws NumberFormatException on a null or non-numeric id, before
		// anything is posted.
		int notificationId = Integer.parseInt(adId);
		LogUtils.i(TAG, "发送通知adId=" + adId);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// 点击打开广告页面
		Intent intent = new Intent(context, MyWebActivity.class);
		// The activity is started from the notification rather than from an activity of the
		// caller, so it needs a task of its own.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(ParamsField.AD_ID, adId);
		intent.putExtra(ParamsField.GO_URL, result.getGoUrl());
		intent.putExtra(ParamsField.TITLE, result.getTitle());
		intent.putExtra(ParamsField.DESCRIPTION, result.getDescription());
		intent.putExtra(ParamsField.CUSTOM_DATE, statisticRequest.getNotifiTime());
		intent.putExtra(ParamsField.FROM, statisticRequest.getPushType());
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// 删除通知时更新广告列表
		Intent deleteIntent = new Intent(context, NotificatinReceiver.class);
		deleteIntent.putExtra(ParamsField.AD_ID, adId);
		PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, notificationId, deleteIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder = new Notification.Builder(context);
		// From Android O a notification must name a channel; creating the same channel id on each
		// call still leaves one channel.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送广告",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(CHANNEL_ID);
		}
		builder.setSmallIcon(android.R.drawable.sym_def_app_icon)
				.setContentTitle(result.getTitle())
				.setContentText(result.getDescription())
				.setDefaults(defaults)
				.setContentIntent(contentIntent)
				.setDeleteIntent(deletePendingIntent);
		nm.notify(notificationId, builder.build());
		// 记录通知栏中的广告
		NotificationDataUtils.add(adId);
	}

}
