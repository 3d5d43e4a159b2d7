/*
 * Thin static wrappers that pass a tag and message straight to android.util.Log.
 */
package app.telrilin.fkcaimi.common;

import android.util.Log;

/**
 * 日志输出
 */
public class Logs {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
