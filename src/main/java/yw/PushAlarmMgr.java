/*
 * Schedules a repeating RTC wake-up alarm that starts PushService. It fires first after
 * firstSendInterval minutes and then every sendInterval minutes; both are read with PropertyUtils
 * and default to 5 and 60.
 */
package yw;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * 推送广告的闹钟管理
 *
 */
public class PushAlarmMgr {
	
	private static final String TAG = "PushAlarmMgr";
	
	private static final String DEFAULT_FIRST_SEND_INTERVAL = "5";  // 默认第一次推送的间隔(分钟)
	
	private static final String DEFAULT_SEND_INTERVAL = "60";  // 默认推送的间隔(分钟)
	
	/**
	 * 设定重复的闹钟，定时启动PushService
	 * @param context
	 */
	public void setPushAlarm(Context context) {
		try {
			String firstSendInterval = PropertyUtils.get(ParamsField.FIRST_SEND_INTERVAL);
			String sendInterval = PropertyUtils.get(ParamsField.SEND_INTERVAL);
			if(firstSendInterval == null) {
				firstSendInterval = DEFAULT_FIRST_SEND_INTERVAL;
			}
			if(sendInterval == null) {
				sendInterval = DEFAULT_SEND_INTERVAL;
			}
			LogUtils.i(TAG, "firstSendInterval=" + firstSendInterval + " sendInterval=" + sendInterval);
			// Minutes become milliseconds: with the defaults the first start is 5 × 60 × 1000 =
			// 300000 ms from now and the period is 3600000 ms.
			long firstTime = System.currentTimeMillis() + Long.parseLong(firstSendInterval) * 60 * 1000;
			long interval = Long.parseLong(sendInterval) * 60 * 1000;
			Intent intent = new Intent(context, PushService.class);
			// The same intent and request code 0 give the same PendingIntent on each call, so a
			// new alarm replaces the earlier one.
			PendingIntent pi = PendingIntent.getService(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, interval, pi);
		} catch (Exception e) {
			// A non-numeric interval makes parseLong throw above, and then no alarm is set.
			e.printStackTrace();
		}
	}

}
