/*
 * Entry point of the push SDK. init runs on the caller's thread: it turns logging on, prepares the
 * property file, reports statistic node 7 in the background, stores the screen resolution and
 * calls pushAd. pushAd does the rest on a new thread: it reads yeahyoo_id from the bundled asset,
 * saves it, runs the daily configuration fetch, and schedules the push alarm unless the stored
 * switch is "0".
 */
package yw;

import android.app.Activity;
import android.content.Context;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * 广告推送系统的入口类
 *
 */
public class PushAd {
	
	private static final String TAG = "PushAd";
	
	/**
	 * 推送广告的开始
	 * @param context
	 */
	public static void pushAd(final Context context) {
		try {
			new Thread() {
				@Override
				public void run() {
					String yeahyoo_id = getYeahyooId(context);
					LogUtils.i(TAG, "yeahyoo_id=" + yeahyoo_id);
					PropertyUtils.save(ParamsField.YEAHYOO_ID, yeahyoo_id);
					// 获取配置信息
					GetConfigMgr getConfigMgr = new GetConfigMgr();
					// Runs before the switch is read, so on the first fetch of a day the alarm
					// decision uses the switch just saved.
					getConfigMgr.getConfig(context, yeahyoo_id);
					// 验证开关的状态
					String _switch = PropertyUtils.get(ParamsField.SWITCH);
					if(!ParamsValue.NOT_PUSH.equals(_switch)) {  // "0"：不推送广告
						// 创建设定推送广告的闹钟对象
						PushAlarmMgr pushAlarm = new PushAlarmMgr();
						pushAlarm.setPushAlarm(context);
					}
				};
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
			WriteDataToSd.saveToSDCard(e.toString());
		}
	}
	
	/**
	 * 解析assets下的yeahyoo_config.txt的json文件，得到其中的yeahyoo_id字段的值
	 * @param context
	 * @return
	 */
	private static String getYeahyooId(Context context) {
		String str = "";
		try {
			InputStream in = context.getResources().getAssets().open("yeahyoo_config.txt");
			StreamUtil su = new StreamUtil();
			String json = su.inputStreamToString(in);
			LogUtils.i(TAG, "json=" + json);
			JSONObject job = new JSONObject(json);
			JsonUtil ju = new JsonUtil();
			str = ju.parseJSON(job, ParamsField.YEAHYOO_ID);
			LogUtils.i(TAG, "str=" + str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Empty when the asset is missing, unreadable or has no yeahyoo_id field; that empty value
		// is still saved and passed to the configuration fetch.
		return str;
	}
	
	/**
	 * 开放的初始化功能
	 * 参数1：activity
	 */
	public static void init(final Activity activity) {
		try {
			LogUtils.setLogSwitch(true);
			PropertyUtils.init();
			// 统计节点7
			new Thread() {
				@Override
				public void run() {
					LogUtils.i("统计节点:7");
					StatisticItr statistic = new StatisticItr();
					StatisticRequest statisticRequest = new StatisticRequest();
					statisticRequest.setNotifiTime(System.currentTimeMillis() + "");
					statistic.sendStatisticData(activity, "7", statisticRequest);
				};
			}.start();
			// 保存屏幕的分辨率
			PhoneMgr phoneMgr = new PhoneMgr();
			String deviceResolution = phoneMgr.getScreenResolution(activity);
			PropertyUtils.save(ParamsField.DEVICE_RESOLUTION, deviceResolution);
			pushAd(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
  	}

}
