/*
 * Static checks on shared app state: whether Global's run mode is the forest mode, and whether
 * this device's model name appears in the dedicated_list resource array.
 */
package com.zalravan.fourskillbefly.utils;

import android.os.Build;

import com.zalravan.fourskillbefly.Global;
import com.zalravan.fourskillbefly.MyApplication;
import com.zalravan.fourskillbefly.R;

import java.util.Arrays;

public class CommonUtil {

	/**
	 * 숲(런처) 모드 여부
	 */
	public static boolean isForestMode() {
		return Global.appRunMode == Global.RUN_MODE_FOREST;
	}

	/**
	 * 전용 단말기 여부: 모델명이 dedicated_list에 있으면 전용 단말기다.
	 */
	public static boolean isYSDevice() {
		MyApplication app = MyApplication.getInstance();
		// With no application instance there are no resources to read, so the device is reported
		// as not dedicated.
		if (app == null) {
			return false;
		}
		return Arrays.asList(app.getResources().getStringArray(R.array.dedicated_list)).contains(Build.MODEL);
	}
}
