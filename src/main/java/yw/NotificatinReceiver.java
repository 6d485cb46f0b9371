/*
 * Drops an ad id from the stored notification list whenever this receiver fires. The action is
 * only logged, so every delivered broadcast removes the id in its AD_ID extra.
 */
package yw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 通知接收器
 *
 */
public class NotificatinReceiver extends BroadcastReceiver {
	
	private static final String TAG = "NotificatinReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			LogUtils.i(TAG, "action=" + action);
			String adId = intent.getStringExtra(ParamsField.AD_ID);
			LogUtils.i(TAG, "adId=" + adId);
			NotificationDataUtils.remove(adId);  // 从广告列表中删除
			LogUtils.i(TAG, "从通知广告列表中，删除指定的通知广告adId=" + adId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
