/*
 * A shared base Activity keeps the screen in sticky immersive mode and inflates a common layout
 * with a toggleable menu, a Wi-Fi or LAN icon and a battery icon. Subclasses put their own views
 * into rltWrap through setContents and override the empty hook methods. One receiver is registered
 * in onCreate and unregistered in onDestroy. It updates the icons on battery and connectivity
 * broadcasts, tracks screen on and off in is_lock, and calls appFinish on the app-finish action,
 * so one sendBroadcast call closes each registered instance. While Global.isPlaying is true, menu
 * clicks and touches are ignored.
 */
package com.zalravan.fourskillbefly;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalravan.fourskillbefly.utils.CommonUtil;
import com.zalravan.fourskillbefly.utils.Utility;

public class BaseActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	static final String TAG = "BaseActivity-->";
	
	/**
	 * Request codes for popups started with a result; only POPUP_STUDY_FINISH is acted on in
	 * onActivityResult in this class.
	 */
	static final int POPUP_APP_FINISH				= 99998;
	static final int POPUP_STUDY_FINISH			= 99999;
	static final int POPUP_REVIEW_FINISH		= 99997;
	static final int POPUP_REVIEW_APP_FINISH	= 99996;
	static final int POPUP_TEST_FINISH			= 99995;

	RelativeLayout						rltWrap;
	RelativeLayout						rltMenuSpace;
	LinearLayout							lnaMenu;
	
	Button								btnMenu;

	Button								btnOption;
	ImageView							btnOptionLine;

	Button								btnStudyList;
	ImageView							btnStudyListLine;
	
	Intent												intent;
	
	TextView												mTxtInfo;
	ImageView											mImgWifi;
	ImageView											mImgBattery;
	ImageView											mImgBluetooth;
	
	boolean									is_first		= true;
	/**
	 * Set by the receiver: true after ACTION_SCREEN_OFF, false after ACTION_SCREEN_ON.
	 */
	boolean is_lock										= false;
	
	String															mBatteryInfo;

	/**
	 * The same instance is passed to registerReceiver in onCreate and to unregisterReceiver in
	 * onDestroy, so it must not be replaced in between.
	 */
	private MyBaseReciver mBasecReceiver = new MyBaseReciver();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The immersive flags exist only from API 19, so older devices keep the normal system
		// bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    View decorView = getWindow().getDecorView();
		    // Hide the navigation bar in sticky immersive mode.
		    int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		    decorView.setSystemUiVisibility(uiOptions);
		    
		    // The system clears the hide-navigation flag when the user brings the bars back, so
		    // the listener sets it again on each change.
		    decorView.setOnSystemUiVisibilityChangeListener
		    (new View.OnSystemUiVisibilityChangeListener() {
		        @Override
		        public void onSystemUiVisibilityChange(int visibility) {
			        View decorView = getWindow().getDecorView();
			        // Hide the navigation bar again whenever the system UI changes.
			        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			        decorView.setSystemUiVisibility(uiOptions);
		        }
		    });
		}
		// This must run before the findViewById calls below. Calling setContentView again in a
		// subclass would replace this layout and its menu, which is why content goes through
		// setContents.
		setContentView(R.layout.activity_base);
		btnMenu = (Button) findViewById(R.id.btn_menu);
		btnMenu.setOnClickListener(this);
		
		lnaMenu = (LinearLayout) findViewById(R.id.lna_menu);
		// The menu starts hidden; clickMenu and touches on rltMenuSpace show or hide it.
		lnaMenu.setVisibility(View.GONE);
		
		btnOption = (Button)	findViewById(R.id.btn_option);
		btnOption.setOnClickListener(this);
		btnOptionLine = (ImageView)	findViewById(R.id.img_option);
	
		btnStudyList = (Button)	findViewById(R.id.btn_study_list);
		btnStudyList.setOnClickListener(this);
		btnStudyListLine = (ImageView)	findViewById(R.id.img_study_list);
	
		findViewById(R.id.btn_close).setOnClickListener(this);
		
		mTxtInfo = (TextView) findViewById(R.id.txt_info);

		rltWrap = (RelativeLayout) findViewById(R.id.rlt_wrap);
		rltMenuSpace = (RelativeLayout) findViewById(R.id.rlt_menu_space);
		// rltMenuSpace is a backdrop shown with the menu; touching it closes the menu in onTouch.
		rltMenuSpace.setOnTouchListener(this);

		mImgWifi = (ImageView) findViewById(R.id.img_wifi);
		mImgBattery = (ImageView) findViewById(R.id.img_battery);
		
		// In forest mode only the icon is hidden; the receiver still sets its background.
		if (CommonUtil.isForestMode()) {
			mImgBattery.setVisibility(View.GONE);
		}
		
		// Draws the network icon once at start, before any broadcast has been handled.
		wifiChk();
				
		// 브로드캐스트 리시버 수신할 신호등을 관제탑(인텐트 필터)에서 설정
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zalravan.fourskillbefly.ACTION_APP_FINISH");
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		
		// 수신자(바구니: 리시버)를 지정 + 관제탑(인텐트 필터) 설정
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
		    // From Android 13 a flag is required; NOT_EXPORTED takes the custom finish action from
		    // this app and the system's broadcasts, not other apps' broadcasts.
		    this.registerReceiver(mBasecReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		}else{
		    // Before Android 13 no export flag is passed.
		    this.registerReceiver(mBasecReceiver,intentFilter);
		}
		
		// Hide the option button when the com.zalravan.pm package is installed
		PackageInfo ime = null;		
		try 
		{
			// Throws NameNotFoundException when the package is absent, which leaves ime null and
			// keeps the option button visible.
			ime = getPackageManager().getPackageInfo("com.zalravan.pm", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(ime != null)
		{
			btnOption.setVisibility(View.GONE);
		}
	}
	
    public void goneListMenu() {
		// Hides both the button and its divider image so that no stray line remains.
		btnStudyList.setVisibility(View.GONE);
		btnStudyListLine.setVisibility(View.GONE);
    }
    
    public void goneOptionMenu() {
    }
    
    public void closeMenu() {
    	lnaMenu.setVisibility(View.GONE);
    }
    protected void clickMenu() {
    	
    	// While Global.isPlaying is true, the menu is left as it is.
    	if (Global.isPlaying) {
			//다른액션막기
		} else {
			Log.i("hy", "clickMenu");
			// The menu and its backdrop are always toggled together so that they stay in step.
			if (lnaMenu.getVisibility() == View.VISIBLE) {
				lnaMenu.setVisibility(View.GONE);
				rltMenuSpace.setVisibility(View.GONE);
			} else {
				lnaMenu.setVisibility(View.VISIBLE);
				rltMenuSpace.setVisibility(View.VISIBLE);
			}
		}
    }

	public void setContents(View v) {
		// Each call adds one more child to rltWrap; nothing is removed first.
		rltWrap.addView(v);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// delStudyData runs only for RESULT_OK from the POPUP_STUDY_FINISH request; it is empty
		// here, so a subclass override decides what gets deleted.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode==POPUP_STUDY_FINISH) {
				delStudyData();
			} 
		}
	}
	
	public void delStudyData() {
		
	}
	public void studyFinish() {
		delStudyData();
		// Opens ListActivity, then finish() removes this activity from the stack.
		intent = new Intent(getApplicationContext(), ListActivity.class);	
		startActivity(intent);

		finish();
	}
	
	public void setActivity(String _val) {
		
	};
	
	

// 브로드캐스트리시버에 의해 수신되면 동작...
	public class MyBaseReciver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		    String action = intent.getAction();
	    	Log.i("로그", "broadastRecevier : "+action);
		    // The level icon is set first and charge() may then replace it, so while charging the
		    // charge icon wins over the level icon.
		    if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
		    	batteryChange(intent);
		    	charge(intent);
		    } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action) || ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
		    	wifiChk();
		    } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
		    	// Bluetooth state changes are ignored
		    } else if (action.equals("com.zalravan.fourskillbefly.ACTION_APP_FINISH")) {
		    	// Writes a Crashlytics breadcrumb before the activity finishes.
		    	FirebaseCrashlytics.getInstance().log("앱종료"); 
		    	appFinish();
				
			} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				is_lock = false;
				Log.i("hy", "lim SCREEN_ON");
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				is_lock = true;
				Log.i("hy", "lim SCREEN_OFF");
			}
		}
	}
	
	/**
	 * Whatever _action holds, the intent always carries the app-finish action that MyBaseReciver
	 * listens for.
	 */
	public void sendBroadcast(String _action){
			intent = new Intent();
			intent.setAction("com.zalravan.fourskillbefly.ACTION_APP_FINISH");
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && 
					getApplicationContext() != null) {
				// On Android 14 and later the intent is limited to this app's package, which
				// matches the NOT_EXPORTED registration.
				intent.setPackage(getApplicationContext().getPackageName());
		    }
			// This is Context.sendBroadcast(Intent), the framework overload, not a recursive call
			// to this String method.
			sendBroadcast(intent);			
	}
	
	public void sendExamResult(String _code) {
		
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Returning false without calling super leaves the back key unhandled by the activity, so
		// the hardware back key does not close it.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void wifiChk() {
		// In forest mode, or in hybrid mode on a device other than SMT380, a LAN icon with a
		// 10-pixel right margin is shown; otherwise the Wi-Fi icon is shown.
		if ( Global.appRunMode == Global.RUN_MODE_FOREST ||
				(Global.isWooyongHybrid && !Global.IS_SMT380_DEVICE)) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 10, 0);
			mImgWifi.setLayoutParams(params);
			
			if (Utility.isEthernet(getApplicationContext())) {	// lan 연결중
				mImgWifi.setBackground(getResources().getDrawable(R.drawable.icon_lan_on));
			} else {
				mImgWifi.setBackground(getResources().getDrawable(R.drawable.icon_lan_off));
			}
		} else {
			if (Utility.isOnline(getApplicationContext())) {	// 와이파이 및 인터넷 연결중
	            WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	            int numberOfLevels = 4;
	            // With 4 levels the result is 0 to 3, so the check below always passes and the on
	            // icon is shown whenever Utility.isOnline is true.
	            int wifiLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels);

	            if (wifiLevel >= 0) {
	            	mImgWifi.setBackground(getResources().getDrawable(R.drawable.ico_wifi_on));
	            }
	        } else {
	        	mImgWifi.setBackground(getResources().getDrawable(R.drawable.ico_wifi_off));
	        }
		}
	}

	private void batteryChange(Intent intent) {

		int level = intent.getIntExtra("level", 0);
		int scale = intent.getIntExtra("scale", 100);
		// Integer percent: level 150 with scale 200 gives 75, so the middle icon; level 19 with
		// scale 100 gives 19, so the lowest icon. Missing extras give 0 and the lowest icon.
		int intBatteryLevel = level * 100 / scale;
		if (intBatteryLevel < 20) {
			mImgBattery.setBackground(getResources().getDrawable(R.drawable.topbar_battery));
		} else if (intBatteryLevel < 50) {
			mImgBattery.setBackground(getResources().getDrawable(R.drawable.topbar_battery_low));
		} else if (intBatteryLevel < 80) {
			mImgBattery.setBackground(getResources().getDrawable(R.drawable.topbar_battery_middle));
		} else {
			mImgBattery.setBackground(getResources().getDrawable(R.drawable.topbar_battery_top));
		}
	}
	
	private void charge(Intent intent) {
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
		// Only the charging status changes the icon; other statuses keep the level icon set just
		// before.
		if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
			mImgBattery.setBackground(getResources().getDrawable(R.drawable.topbar_battery_charge));
		} 
	}

	/**
	 * Empty here, so clicks on the menu, option, study-list and close buttons do nothing unless a
	 * subclass overrides this.
	 */
	@Override
	public void onClick(View _v) {
    	
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    // Full screen Mode
    	// 네비게이션 바가 사라졌다가 나타났을때 처리
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
        	// Reapplies the immersive flags each time the window regains focus, because other
        	// windows can bring the navigation bar back.
        	getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	public void appFinish(){
		// Calls Utility.stopLooping before finish().
		Utility.stopLooping();
		
		finish();
	}
		
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException if the receiver is not registered. In
		// that case Global.isPlaying is not reset, because that line comes after it.
		try {
			Log.i("로그", "base Activity onPause");
			unregisterReceiver(mBasecReceiver);
			Global.isPlaying = false;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// While Global.isPlaying is true, every touch on rltMenuSpace is consumed and nothing else
		// happens.
		if(Global.isPlaying)
		{
			return true;
		}
		
		int actionID = event.getAction();
		final int ID = v.getId();
		switch (actionID) {
		case MotionEvent.ACTION_DOWN:
			switch (ID) {
			// A press on the backdrop closes a visible menu and consumes the event; otherwise
			// false lets the touch go on.
			case R.id.rlt_menu_space:
				// Menu Popup
				if(lnaMenu.getVisibility() == View.VISIBLE)
				{
					lnaMenu.setVisibility(View.GONE);
					rltMenuSpace.setVisibility(View.GONE);
					return true;
				}
				break;
			}
		}
		return false;
	}
	
	/**
	 * Empty hooks that subclasses may override; this class never calls them.
	 */
	protected void testNaviDraw() {
		
	}
	protected void drawGlass(int x, int y) {
		
	}
	protected void hideGlass() {
		
	}
	protected void requestEndQuestion() {
		
	}
 
	protected void neatStart() { 		
	}
	protected void showNeatPopup(final String _this, final boolean _ans) 
	{
	}
	protected void neatDrawingDone(String _this)
	{
	}
}
