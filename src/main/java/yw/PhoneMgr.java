/*
 * Reads the default display's metrics through the activity's window manager and joins width and
 * height in pixels with "x", giving for example 480x800.
 */
package yw;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 手机信息管理
 *
 */
public class PhoneMgr {
	
	/**
	 * 获取屏幕的分辨率，如"480x800"
	 * @param activity
	 * @return
	 */
	public String getScreenResolution(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels + "x" + dm.heightPixels;
	}

}
