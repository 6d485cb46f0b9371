/*
 * Wraps android.util.Log behind one static switch, logSwitch, which starts false and is turned on
 * by PushAd.init. Every overload without a tag uses TAG. The Context overloads resolve a string
 * resource first and then delegate, so each chain ends in one gated call to Log.
 */
package yw;

import android.content.Context;

public class LogUtils {


	public static boolean isLogSwitch() {
		return logSwitch;
	}

	/**
	 * A static flag shared by all threads; setting it affects every later call in the process.
	 */
	public static void setLogSwitch(boolean logSwitch) {
		LogUtils.logSwitch = logSwitch;
	}

	/**
	 * logcat  总开关
	 */
	private static boolean logSwitch = false;
	
	private final static String TAG = "logUtils";
	
	public static void v(Context context, int resId) {
		// The resource lookup runs even when logging is off; only the final Log call is skipped.
		String msg = context.getString(resId);
		v(msg);
	}

	public static void v(String msg) {
		v(TAG, msg);
	}

	public static void v(String msg, Throwable tr) {
		v(TAG, msg, tr);
	}

	public static void v(String tag, String msg) {
		// Nothing reaches logcat while the switch is false, whatever level Log itself would allow.
		if(logSwitch) {
			android.util.Log.v(tag, msg);
		}
	}

	public static void v(String tag, String msg, Throwable tr) {
		if(logSwitch) {
			android.util.Log.v(tag, msg, tr);
		}
	}

	public static void d(Context context, int resId) {
		String msg = context.getString(resId);
		d(msg);
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String msg, Throwable tr) {
		d(TAG, msg, tr);
	}

	public static void d(String tag, String msg) {
		if(logSwitch) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if(logSwitch) {
			android.util.Log.d(tag, msg, tr);
		}
	}

	public static void i(Context context, int resId) {
		String msg = context.getString(resId);
		i(msg);
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String msg, Throwable tr) {
		i(TAG, msg, tr);
	}

	public static void i(String tag, String msg) {
		if(logSwitch) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if(logSwitch) {
			android.util.Log.i(tag, msg, tr);
		}
	}

	public static void w(Context context, int resId) {
		String msg = context.getString(resId);
		w(msg);
	}

	public static void w(String msg) {
		w(TAG, msg);
	}

	public static void w(String msg, Throwable tr) {
		w(TAG, msg, tr);
	}

	public static void w(String tag, String msg) {
		if(logSwitch) {
			android.util.Log.w(tag, msg);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if(logSwitch) {
			android.util.Log.w(tag, msg, tr);
		}
	}

	public static void e(Context context, int resId) {
		String msg = context.getString(resId);
		e(msg);
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String msg, Throwable tr) {
		e(TAG, msg, tr);
	}

	public static void e(String tag, String msg) {
		if(logSwitch) {
			android.util.Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if(logSwitch) {
			android.util.Log.e(tag, msg, tr);
		}
	}

	public static boolean isLoggable(int level) {
		return isLoggable(TAG, level);
	}

	public static boolean isLoggable(String tag, int level) {
		// With the switch off this reports false for any level, so callers that test it first skip
		// building their messages.
		if(logSwitch) {
			return android.util.Log.isLoggable(tag, level);
		}
		return false;
	}

	public static void println(int priority, String msg) {
		println(priority, TAG, msg);
	}

	public static void println(int priority, String tag, String msg) {
		// priority is passed straight to Log.println, so it takes Log's level constants such as
		// Log.INFO.
		if(logSwitch) {
			android.util.Log.println(priority, tag, msg);
		}
	}

	public static String getStackTraceString(Throwable tr) {
		// Returns an empty string instead of the trace while the switch is off, so output built
		// from it is empty rather than null.
		if(logSwitch) {
			return android.util.Log.getStackTraceString(tr);
		}
		return "";
	}
	
}
