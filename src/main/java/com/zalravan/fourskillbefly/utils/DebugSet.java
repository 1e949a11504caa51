package com.zalravan.fourskillbefly.utils;

import android.util.Log;

/**
 * 로그 출력. MyApplication이 서버 모드에 따라 DEBUGABLE을 정한다.
 * Errors are always logged; debug and info only while DEBUGABLE is set.
 */
public class DebugSet {
	/**
	 * Public and read on every call, so changing it takes effect at once.
	 */
	public static boolean DEBUGABLE = false;

	public static void d(String tag, String msg) {
		if (DEBUGABLE) {
			// String.valueOf makes a null msg log as "null".
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUGABLE) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
