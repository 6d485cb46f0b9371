/*
 * On a matching broadcast it starts a background thread that waits three minutes and then starts
 * PushService, while onReceive itself returns at once.
 */
package yw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 信号改变接收器
 *
 */
public class MySignReceiver extends BroadcastReceiver {
	
	private static final String TAG = "MySignReceiver";

	@Override
	public void onReceive(final Context context, Intent intent) {
		try {
			LogUtils.i(TAG, "信号更改");
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// 睡眠3分钟
						LogUtils.i(TAG, "睡眠3分钟后去启动服务");
						Thread.sleep(180000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The service is started even when the sleep is interrupted, since the catch
					// falls through to here.
					Intent i = new Intent(context,PushService.class);
					context.startService(i);
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
