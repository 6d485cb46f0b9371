/*
 * Classifies the current connection into the string codes of ParamsValue. getNetworkType does the
 * probing. checkNetworkType and checkNetwork only map its result, to a wifi flag and to a yes or
 * no for being online.
 */
package yw;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.telephony.TelephonyManager;

/**
 * 网络管理器
 *
 */
public class NetworkMgr {
	
	/**
	 * 获取连接的网络类型:wifi
	 * @param context
	 * @return
	 */
	public String checkNetworkType(Context context) {
		String netType = ParamsValue.NOT_HAS_WIFI;
		try {
			netType = getNetworkType(context);
			// Only WIFI maps to HAS_WIFI "1"; every other result, failure included, gives
			// NOT_HAS_WIFI "2".
			netType = ParamsValue.WIFI.equals(netType) ? ParamsValue.HAS_WIFI : ParamsValue.NOT_HAS_WIFI;
		} catch (Exception e) {
			LogUtils.i(e.toString());
		}
		return netType;
	}
	
	/**
	 * 确定上网的方式
	 * @param context
	 * @return
	 */
	public String getNetworkType(Context context) {
		try {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connManager.getActiveNetworkInfo();
			if (info == null || !info.isAvailable()){
				return ParamsValue.NONE;
			}
			State wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.getState();
			if (wifi == State.CONNECTED) {
				return ParamsValue.WIFI;
			}
			State gprs = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
					.getState();
			if (gprs == State.CONNECTED) {
				// The subtype is read from the active network, so a 3G mobile link matches none of
				// these three and yields CMWAP.
				if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS
						|| info.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE
						|| info.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA) {
					return ParamsValue.CMNET;
				}
				return ParamsValue.CMWAP;
			}
		} catch (Exception e) {
			LogUtils.i(e.toString());
		}
		// Reached when neither wifi nor mobile is connected, or when a lookup throws, for example
		// when getNetworkInfo returns null for a type the device lacks.
		return ParamsValue.OTHER_NETWORK;  // 其它方式上网("4")
	}
	
	/**
	 * 检查是否有网
	 * @param context
	 */
	public boolean checkNetwork(Context context) {
		String networkType = getNetworkType(context);
		if(ParamsValue.WIFI.equals(networkType) || ParamsValue.CMNET.equals(networkType) 
				|| ParamsValue.CMWAP.equals(networkType)) {
			return true;
		}
		return false;
	}
	
	
}
