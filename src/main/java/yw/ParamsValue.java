/*
 * Code strings written to and compared against the fields of ParamsField. The same text means
 * different things per field; for example, "1" is HAS_WIFI, YI_DONG and NOT_HAS_SD.
 */
package yw;

/**
 * 参数字段的值
 *
 */
public class ParamsValue {
	
	public static final String VERSION_VALUE = "2.0";

	// 默认值
	public static final String YEAHYOO_CID_VALUE = "1";
	
	// 当前有SD卡
	public static final String HAS_SD = "0";

	/**
	 * The SD and root flags use "0" for yes, the reverse of the wifi flags.
	 */
	public static final String NOT_HAS_SD = "1";

	// 说明是root用户
	public static final String IS_ROOT = "0";

	public static final String NOT_ROOT = "1";

	/**
	 * PushAd skips the push alarm only for this exact value; a missing switch still schedules it.
	 */
	public static final String NOT_PUSH = "0";  // 不推送广告的标识
	
	public static final String HAS_WIFI = "1"; 

	public static final String NOT_HAS_WIFI = "2";
	
	public static final String CLEAR_NOTIFICATION = "1";  // 要清理通知

	public static final String NOT_CLEAR_NOTIFICATION = "0"; // 不清理通知
	
	public static final String LIAN_TONG = "2";  // 联通
	
	public static final String DIAN_XING = "3";  // 电信
	
	public static final String YI_DONG = "1";  // 移动
	
	// 其它运营商
	public static final String OTHER_PROVIDER = "4";
	
	// 上网类型
	public static final String OTHER_NETWORK = "4";  // 其它方式上网
	
	public static final String WIFI = "WIFI";
	
	public static final String CMNET = "CMNET";
	
	public static final String CMWAP = "CMWAP";
	
	// 判断是否有网络
	public static final String NONE = "0";
	
}
