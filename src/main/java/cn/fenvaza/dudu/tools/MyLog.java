/*
 * Forwards to android.util.Log; the "" + prefix turns a null message into the text null instead of
 * passing null on.
 */
package cn.fenvaza.dudu.tools;

import android.util.Log;

public class MyLog {
	public static void e(String tag, String msg) {
		Log.e(tag, "" + msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, "" + msg);
	}
}
