package com.umeng.socialize.utils;

/** Stand-in for the Umeng social SDK's Log (not served): forwards to android.util.Log. */
public class Log {
	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
