package yw;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the service that receives the ad server's pushes: that server is not here.
 * It receives nothing and sends nothing; it logs its start and stops.
 */
public class PushService extends Service {
	
	private static final String TAG = "PushService";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.i(TAG, "stand-in started");
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
