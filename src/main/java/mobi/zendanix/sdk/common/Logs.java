/*
 * Static wrappers that forward a tag and message to android.util.Log at error, debug and info
 * levels.
 */
package mobi.zendanix.sdk.common;

import android.util.Log;

/**
 * SDK的日志输出
 */
public class Logs {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
