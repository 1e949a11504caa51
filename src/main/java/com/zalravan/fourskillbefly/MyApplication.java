/*
 * Sets up process-wide state when the app starts. It keeps a static reference to itself, installs
 * MultiDex, chooses storage paths by Android version and storage mode, flags SM-T380 devices and
 * enables Crashlytics collection. It also copies the endpoints of the selected server mode into
 * Global and records the screen size class once. The results live in Global fields and in the
 * static instance returned by getInstance.
 */
package com.zalravan.fourskillbefly;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalravan.fourskillbefly.utils.DebugSet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MyApplication extends Application {


	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	private static final String PROPERTY_ID = "UA-00000000-0";

	public static int GENERAL_TRACKER = 0;

	/**
	 * Set in the constructor, so getInstance returns null until the framework has created the
	 * application object.
	 */
	private static MyApplication mInstance = null;

	public static MyApplication getInstance() {
		return mInstance;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed in attachBaseContext, which runs before onCreate, so later class loading can
		// use the extra dex files.
		MultiDex.install(this);
	}

	public MyApplication() {
		mInstance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Storage paths are resolved first in onCreate, before any other setup here.
		getExternalFilesDir(getApplicationContext());

		if (isSMT380Device()) {
			Global.IS_SMT380_DEVICE = true;
		}

		FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
		crashlytics.setCrashlyticsCollectionEnabled(true); // Enable Crashlytics collection

		// Each server mode picks its own set of Global endpoints. The verify mode sets only url and domain,
		// and any other value leaves all Globals unchanged.
		int serverMode = Global.serverMode;
		if (serverMode == Global.REAL_SERVER_MODE) {
			// live서버
			Global.url = Global.realServer;
			Global.domain = Global.realDomain;
			Global.domainTest = Global.realDomainTest;
			Global.localServer = "http://lms.example/";
			Global.loginServer = Global.realLoginServer;
			Global.sbmsServer = Global.realSbmsServer;
			DebugSet.DEBUGABLE = false;
		} else if (serverMode == Global.TEST_SERVER_MODE) {
			// test 서버
			Global.url = Global.testServer;
			Global.domain = Global.testDomain;
			Global.domainTest = Global.testDomainTest;
			Global.localServer = "http://lms-test.example/";
			Global.loginServer = Global.testLoginServer;
			Global.sbmsServer = Global.testSbmsServer;
			DebugSet.DEBUGABLE = true;
		} else if (serverMode == Global.VERIFY_SERVER_MODE) {
			// verify 서버
			// 평가원 테스트용 서버
			Global.url = Global.verifyServer;
			Global.domain = Global.verifyDomain;
			DebugSet.DEBUGABLE = true;
		}

		// screenLayout masked with SCREENLAYOUT_SIZE_MASK gives the size class, 1 to 4 from small
		// to xlarge, or 0 when undefined; the zero check writes it only while the Global still
		// holds 0.
		if (Global.screenSizeType == 0) {
			// 최초 한번만 초기화
			Global.screenSizeType = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * SM-T380 여부 리턴
	 * @return
	 */
	static public boolean isSMT380Device() {
		String strModel;

		try {
			// The model is URL-encoded and upper-cased before the substring test, so sm-t380
			// matches as SM-T380; if UTF-8 encoding fails, the empty string makes the check false.
			strModel = URLEncoder.encode(Build.MODEL, "UTF-8").toUpperCase();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			strModel = "";
		}
		if (strModel.contains("SM-T380")) {
			return true;
		}

		return false;
	}



	/**
	 * Sets the three storage Globals: on Android 10 and later the shared external root is used
	 * only under legacy storage, otherwise the app-specific external files directory. A null
	 * context leaves them as they were, but all three are logged either way.
	 */
	static public void getExternalFilesDir(Context context){
		if(context != null){
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				//Android 10이상일 때
				//LEGACY 일 경우 기존 디렉토리 사용
				//LEGACY 가 아닐 경우 앱 디렉토리 사용
				if(Environment.isExternalStorageLegacy()){
					Global.BEFLY_FULL_PATH = Environment.getExternalStorageDirectory().getPath()+"/FSBEFLY/";
					Global.RECORDED_DIR = Environment.getExternalStorageDirectory()+"/FSBEFLY/record/";
					Global.BEFLY_PATH = Environment.getExternalStorageDirectory().getPath();
				}else{
					Global.BEFLY_FULL_PATH = context.getExternalFilesDir(null).getPath()+"/FSBEFLY/";
					Global.RECORDED_DIR = context.getExternalFilesDir(null).getPath()+"/FSBEFLY/record/";
					Global.BEFLY_PATH = context.getExternalFilesDir(null).getPath();
				}
			}else{
				//안드로이드 10이전 버전은 기존 디렉토리 사용
				Global.BEFLY_FULL_PATH = Environment.getExternalStorageDirectory().getPath()+"/FSBEFLY/";
				Global.RECORDED_DIR = Environment.getExternalStorageDirectory()+"/FSBEFLY/record/";
				Global.BEFLY_PATH = Environment.getExternalStorageDirectory().getPath();

			}
		}



		Log.e("",Global.BEFLY_FULL_PATH);
		Log.e("",Global.RECORDED_DIR);
		Log.e("",Global.BEFLY_PATH);
	}

}
