/*
 * Fetches remote configuration at most once per calendar day and then triggers the upload scan.
 * getConfig asks getConfigCurrentDay, which reads and rewrites the GET_CONFIG marker in the
 * property file. Only when that marker changes does it fetch a ResultInfo, copy five of its fields
 * into the same property file through saveDataToSd, and hand off to ScanUploadtItr. Any exception
 * is printed and swallowed, so callers never see a failure.
 */
package yw;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 获取配置管理
 *
 */
public class GetConfigMgr {
	
	public void getConfig(Context context, String yeahyoo_id) {
		try {
			// 判断当前天是否取过配置信息
			boolean isTrue = getConfigCurrentDay();
			if(isTrue) {
				// true表示今天没有取过配置信息
				ConfiguratrionItr configuratrionItr = new ConfiguratrionItr();
				// 获取配置信息
				ResultInfo result = configuratrionItr.getConfigurationInfo(context, yeahyoo_id);
				// 保存配置信息
				saveDataToSd(result);
				// 扫描和发送待上传的数据
				ScanUploadtItr scanUploadtItr = new ScanUploadtItr();
				scanUploadtItr.scanUploadData(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 把配置信息保存到sd卡
	 * @param result
	 */
	private void saveDataToSd(ResultInfo result) {
		try {
			PropertyUtils.save(ParamsField.SWITCH, result.get_switch());
			PropertyUtils.save(ParamsField.VALID_HOUR_INTERVAL, result.getValidHourInterval());
			PropertyUtils.save(ParamsField.FIRST_SEND_INTERVAL, result.getFirstSendInterval());
			PropertyUtils.save(ParamsField.SEND_INTERVAL, result.getSendInterval());
			PropertyUtils.save(ParamsField.IS_CLOSE, result.getIsClose());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断当前天是否取过配置信息
	 * true表示今天没有取过配置信息
	 * @return
	 */
	private boolean getConfigCurrentDay() {
		boolean resultFlag = false;
		try {
			String getConfig = PropertyUtils.get(ParamsField.GET_CONFIG);
			LogUtils.i("上次取的时间:" + getConfig);
			SimpleDateFormat sf = new SimpleDateFormat("yy-MM-dd");
			Date date = new Date();
			String ff = sf.format(date);
			ff += "true"; // 标识已经取过配置信息
			LogUtils.i("这次取的时间:" + ff);
			// The marker is saved before the fetch runs, so a fetch that throws is not retried
			// until the date part changes.
			if(!ff.equals(getConfig)) {
				PropertyUtils.save(ParamsField.GET_CONFIG, ff);
				resultFlag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultFlag;
	}

}
