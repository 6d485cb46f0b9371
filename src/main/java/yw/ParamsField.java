/*
 * String keys shared by Intent extras, the property file and JSON fields, so the sender and the
 * reader must use the same constant.
 */
package yw;

/**
 * 参数字段
 *
 */
public class ParamsField {

	public static final String AD_ID = "adid";

	public static final String DESCRIPTION = "description";

	public static final String GO_URL = "goUrl";

	public static final String DATE = "date";

	public static final String APP_LIST = "appList";

	public static final String VERSION = "version";

	public static final String WIFI = "wifi";

	public static final String VALID_HOUR_INTERVAL = "validHourInterval";

	public static final String FIRST_SEND_INTERVAL = "firstSendInterval";

	public static final String SEND_INTERVAL = "sendInterval";
	
	public static final String HAS_SD = "hasSD";

	public static final String IS_ROOT = "isRoot";
	
	public static final String TYPE = "type";
	
	public static final String AD_PUSH_TYPE = "adPushType";
	
	public static final String FIRST_SEND_TIME = "firstSendTime";
	
	public static final String SWITCH = "switch";
	
	public static final String DEVICE_RESOLUTION = "deviceResolution";
	
	public static final String TITLE = "title";
	
	public static final String ID = "id";
	
	/**
	 * Same text as TYPE, so both address the same entry in any map or request they are written to.
	 */
	public static final String STATISTIC_TYPE = "type";
	
	public static final String IS_CLOSE = "isClose";
	
	public static final String ADLIST = "adlist";
	
	/**
	 * Property key whose value is the last day's fetch marker, written by GetConfigMgr.
	 */
	public static final String GET_CONFIG = "getConfig";
	
	/**
	 * Same key as DATE; MyWebActivity reads the notification time under it.
	 */
	public static final String CUSTOM_DATE = "date";  // 记录的当前操作时间
	
	public static final String ICON_URL = "iconUrl";
	
	public static final String FROM = "from";  // 广告来源
	
	public static final String IMEI = "imei";
	
	public static final String IMSI = "imsi";
	
	public static final String DEVICE_NAME = "deviceName";
	
	/**
	 * Saved to the property file by PushAd after being read from the assets JSON under this same
	 * name.
	 */
	public static final String YEAHYOO_ID = "yeahyoo_id";
	
	public static final String YEAHYOO_CID = "yeahyoo_cid";  // 渠道号
	
	public static final String NET_TYPE = "netType";
	
}
