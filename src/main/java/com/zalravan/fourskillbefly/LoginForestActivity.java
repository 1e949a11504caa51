/*
 * Runs a four-digit code login screen that works by touch or by media-key events from an external
 * controller. The four digit fields are joined and sent as a LOCAL_LOGIN request through
 * RequestRawAsync. Its JSON reply fills Global.mCustomerNo and Global.mAgencyNo, which sends a
 * second USER_LOGIN request. That XML reply is checked and parsed into Global.memId and
 * Global.memPw before ListActivity opens. Both replies come back through requestRawOnSuccess, told
 * apart by content type. A receiver registered in onCreate and unregistered in onDestroy refreshes
 * the network icon and closes the screen on the app-finish broadcast, and a MediaPlayer plays a
 * voice guide.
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
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalravan.fourskillbefly.http.HttpRequest;
import com.zalravan.fourskillbefly.http.IRequestRawResult;
import com.zalravan.fourskillbefly.http.RequestRawAsync;
import com.zalravan.fourskillbefly.utils.NumberUtil;
import com.zalravan.fourskillbefly.utils.Utility;

import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class LoginForestActivity extends Activity implements View.OnClickListener, IRequestRawResult {

	/**
	 * Request code for the exit confirmation popup; onActivityResult matches it before
	 * broadcasting the app-finish action.
	 */
	static final int POPUP_APP_FINISH = 99998;
	/**
	 * Request codes for the informational popups, which take no follow-up action here.
	 */
	public static final int POPUP_PW_EMPTY = 0;
	public static final int POPUP_LOCAL_LOGIN_ERROR = 1;

	public static final String CONTENT_TYPE_LOCAL_LOGIN = "LOCAL_LOGIN";	//센터&포레스트 로그인 -> ip & 로그인 아이디가 등록되어 있나 체크함
	public static final String CONTENT_TYPE_WAS_LOGIN = "USER_LOGIN";		//WAS 로그인

	private Context mContext;
	private Button btnClose;
	private Button mImgMenu;
	private ImageView mImgWifi;
	private Button mLoginButton;

	private LinearLayout lnaMenu;
	
	private EditText mNum1EditText;
	private EditText mNum2EditText;
	private EditText mNum3EditText;
	private EditText mNum4EditText;
	/**
	 * Filled only by parsingNewUpdate from the APP_VERSION and APP_URL elements.
	 */
	public String mNewVersion;
	public String mUpdateUrl;
	
	/**
	 * Index into mEditList of the digit field the controller keys act on; selectText moves it and
	 * cntEdit reads it.
	 */
	private int selNum = 0;
	
	private MyBaseReciver mBasecReceiver = new MyBaseReciver();
	private HttpRequest mHttpRequest = null;
	
	/**
	 * Holds the four digit fields in screen order, so an index in selNum maps to a field.
	 */
	private List<EditText> mEditList = new ArrayList<EditText>();
	
	/**
	 * Current voice guide player, or null when none is loaded; guidePlay replaces it and guideStop
	 * releases it.
	 */
	protected MediaPlayer mGuidePlayer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//DisplayMetrics 클래스를 활용한 스크린 사이즈 구하기
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		int density = dm.densityDpi;
		
		//대각선 길이 구하기
		double x = Math.pow(dm.widthPixels/dm.xdpi,2);
        double y = Math.pow(dm.heightPixels/dm.ydpi,2);
        // Diagonal in inches from pixel size over dpi; for example 1920x1200 px at 240 dpi gives 8
        // and 5 inches, so sqrt(64+25) is about 9.43.
        double screenInches = Math.sqrt(x+y);
        
		Log.d("TEST","Screen inches : " + screenInches);
		
        FirebaseCrashlytics.getInstance().log(getClass().getName());

		setContentView(R.layout.activity_login_forest);
		mContext = this;

		// Covers the app's own finish action and Wi-Fi state changes, both handled by
		// MyBaseReciver.
		IntentFilter intent_filter = new IntentFilter();
		intent_filter.addAction( "com.zalravan.fourskillbefly.ACTION_APP_FINISH" );
		intent_filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

		// From Android 13 the export flag is passed, and RECEIVER_NOT_EXPORTED limits delivery to
		// broadcasts from this app, such as the package-scoped one sent in onActivityResult.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			registerReceiver(mBasecReceiver, intent_filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBasecReceiver, intent_filter);
		}

		// One HttpRequest is shared by both login steps and is reconfigured before each task is
		// started.
		mHttpRequest = new HttpRequest(this);

		mImgWifi = (ImageView)findViewById(R.id.img_wifi);
		mImgMenu = (Button)findViewById(R.id.btn_menu);
		lnaMenu = (LinearLayout) findViewById(R.id.lna_menu);
		btnClose = (Button)findViewById(R.id.btn_close);
		btnClose.setOnClickListener(this);
		//처음에는 Menu가 보이지 않도록 한다.
		lnaMenu.setVisibility(View.GONE);

		mLoginButton = (Button) findViewById(R.id.login_btn);
		mNum1EditText = (EditText) findViewById(R.id.num1_edit);
		mNum2EditText = (EditText) findViewById(R.id.num2_edit);
		mNum3EditText = (EditText) findViewById(R.id.num3_edit);
		mNum4EditText = (EditText) findViewById(R.id.num4_edit);
		
		mEditList.add(mNum1EditText);
		mEditList.add(mNum2EditText);
		mEditList.add(mNum3EditText);
		mEditList.add(mNum4EditText);

		InputMethodManager imm = (InputMethodManager) LoginForestActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// TYPE_NULL keeps an input method from editing the text, so digit values change through
		// cntEdit driven by the controller keys.
		for (EditText edit : mEditList) {
			edit.setInputType(InputType.TYPE_NULL);
			imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
		}
		
		mLoginButton.setOnClickListener(this);
		mImgMenu.setOnClickListener(this);
		
		// 네트워크 연결 상태 아이콘 표시
		wifiChk();
		
		// 로그인 화면 안내 음성 재생
		guidePlay(R.raw.p_login);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The login button is enabled each time the screen returns to the foreground.
		mLoginButton.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_close) {
			// The popup carries request code POPUP_APP_FINISH, which onActivityResult checks for
			// an OK result.
			Utility.showPopup(LoginForestActivity.this, POPUP_APP_FINISH, "종료하기",
					"샘플선생평가를 종료하시겠습니까?", "확인", "취소", Global.POPUP_TYPE_YES_NO);
		} else if (id == R.id.btn_menu) {
			clickMenu();
		} else if (id == R.id.login_btn) {
			// Login is only requested when all four fields hold text.
			if (!userIdInputCheck()) {
				Utility.showPopup(LoginForestActivity.this, POPUP_PW_EMPTY, "비밀번호", getResources().getString(R.string.string_msg_password_is_empty), "확인", "", Global.POPUP_TYPE_YES);
			} else {
				getMemberInfo();
			}
		}
	}
	
	/**
	 * Returns true only when none of the four fields is empty; it does not check that the text is
	 * a digit.
	 */
	private boolean userIdInputCheck() {
		boolean isOk = true;
		
		String num1 = mNum1EditText.getText().toString();
		String num2 = mNum2EditText.getText().toString();
		String num3 = mNum3EditText.getText().toString();
		String num4 = mNum4EditText.getText().toString();
		
		if(num1.isEmpty() || num2.isEmpty() || num3.isEmpty() || num4.isEmpty()) {
			isOk = false;
		}
		
		return isOk;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Counter and selector keys act on key down and return false without reaching super. The
		// play key only shows the login button as pressed, leaving the login to onKeyUp so one
		// press sends one request.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) { // 왼쪽 카운터
			cntEdit(true);
			return false;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS) { // 오른쪽 카운터
			cntEdit(false);
			return false;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) { // 왼쪽 장전
			selectText(selNum, true);
			return false;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_REWIND) { // 오른쪽 장전
			selectText(selNum, false);
			return false;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY) { //엔터 버튼
			// 버튼 클릭상태 처리를 위함
            mLoginButton.setPressed(true);
		}
		
		return super.onKeyDown(keyCode, event);
	}

	// 서버에서 멤버정보 가져오기
	private void getMemberInfo() {
		// The code is the four field texts joined in order, for example "1", "2", "3", "4" gives
		// "1234".
		String code = mNum1EditText.getText().toString() +
				mNum2EditText.getText().toString() +
				mNum3EditText.getText().toString() +
				mNum4EditText.getText().toString();
		
		// Configures the shared request as LOCAL_LOGIN, so the reply returns to
		// requestRawOnSuccess with that content type.
		mHttpRequest.setMemInfo(CONTENT_TYPE_LOCAL_LOGIN, code);
		RequestRawAsync task = new RequestRawAsync(LoginForestActivity.this,this);
		task.setHttpRequest(mHttpRequest);
		// The empty argument carries no data; the request comes from setHttpRequest.
		task.execute("");
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Counter and selector key releases are swallowed here too. Releasing the play key clears
		// the pressed look and runs the same check and login as the button.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) { // 왼쪽 카운터
			return false;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS) { // 오른쪽 카운터
			return false;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) { // 왼쪽 장전
			return false;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_REWIND) { // 오른쪽 장전
			return false;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY) { //엔터 버튼
            mLoginButton.setPressed(false);

			if (userIdInputCheck()) {
				getMemberInfo();
			}
			return false;
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Moves selNum through NumberUtil.PlusMinus with bound 3, matching the four field indexes,
	 * then highlights the selected field and resets the others. The deprecated getColor and
	 * getDrawable overloads are why warnings are suppressed.
	 */
	@SuppressWarnings("deprecation")
	private void selectText(int sel, boolean bUp) {
		selNum = NumberUtil.PlusMinus(sel, bUp, 3);
		for(int i=0; i <4; i++) {
			if (i == selNum) {
				mEditList.get(i).setTextColor(getResources().getColor(R.color.color_forest_login_txt_sel));
				mEditList.get(i).setBackground(getResources().getDrawable(R.drawable.edit_f_login_sel));
			} else {
				mEditList.get(i).setTextColor(getResources().getColor(R.color.color_forest_login_txt_nor));
				mEditList.get(i).setBackground(getResources().getDrawable(R.drawable.edit_f_login_nor));
			}
		}
	}
	
	/**
	 * Steps the digit in the field chosen by selNum through NumberUtil.PlusMinus with bound 9 and
	 * writes it back as decimal text. The selected field must hold an integer, since
	 * Integer.valueOf throws NumberFormatException otherwise.
	 */
	private void cntEdit(boolean bUp) {
		switch (this.selNum) {
			case 0:
					int n1 =Integer.valueOf(mNum1EditText.getText().toString());
					mNum1EditText.setText(String.valueOf(NumberUtil.PlusMinus(n1, bUp, 9)));
					break;
					
			case 1: int n2 =Integer.valueOf(mNum2EditText.getText().toString());
					mNum2EditText.setText(String.valueOf(NumberUtil.PlusMinus(n2, bUp, 9)));
					break;
					
			case 2: int n3 =Integer.valueOf(mNum3EditText.getText().toString());
					mNum3EditText.setText(String.valueOf(NumberUtil.PlusMinus(n3, bUp, 9)));
					break;
					
			case 3: int n4 =Integer.valueOf(mNum4EditText.getText().toString());
					mNum4EditText.setText(String.valueOf(NumberUtil.PlusMinus(n4, bUp, 9)));
					break;
			}
	}

	/****************************************************************
	/**
	 * API 결과값 처리를 위함
	 * 
	 ****************************************************************/
	@Override
	public void requestRawOnSuccess(String tag, String content_type, String strXml) {
		// The LOCAL_LOGIN reply is a JSON object whose "out1" value is a JSON array encoded as a
		// string; only its first row is read.
		if(content_type.equals(CONTENT_TYPE_LOCAL_LOGIN)){
			System.out.print(strXml);

			try {
				JSONObject jObject = new JSONObject(strXml);
				
				// optString gives "" for a missing key, and new JSONArray("") throws
				// JSONException, which lands in the not-registered popup below.
				String out1JsonStr = jObject.optString("out1").toString();
				JSONArray  jObjects = new JSONArray(out1JsonStr);
				// getJSONObject(0) throws on an empty array, so a code with no matching row also
				// reaches the catch popup.
				JSONObject firstRow = jObjects.getJSONObject(0);

				// Global.mCenter "1" selects the MCode and ForestCode keys, any other value
				// selects customer_no and agency_no. A missing key yields "" and takes the
				// not-registered branch.
				if(Global.mCenter.equals("1")) {
					Global.mCustomerNo = firstRow.optString("MCode").toString();
					Global.mAgencyNo = firstRow.optString("ForestCode").toString();
				} else {
					Global.mCustomerNo = firstRow.optString("customer_no").toString();
					Global.mAgencyNo = firstRow.optString("agency_no").toString();
				}

				
				System.out.println("--------------------------------------------------");
				System.out.println("Json object :: " + Global.mCustomerNo + " / " + Global.mAgencyNo);
				System.out.println("--------------------------------------------------");
				
				// Both ids must be present before the second request, which reuses mHttpRequest
				// reconfigured by setWasLoginInfo.
				if (!Global.mCustomerNo.isEmpty() && !Global.mAgencyNo.isEmpty()) {
					//WAS에 로그인하기
					mHttpRequest.setWasLoginInfo(CONTENT_TYPE_WAS_LOGIN);
					RequestRawAsync task = new RequestRawAsync(LoginForestActivity.this,this);
					task.setHttpRequest(mHttpRequest);
					task.execute("");
				} else {
					Utility.showPopup(LoginForestActivity.this, POPUP_LOCAL_LOGIN_ERROR, "로그인", "사용자가 등록되어 있지 않습니다.\n선생님께 문의 하세요", "확인", "", Global.POPUP_TYPE_YES);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Utility.showPopup(LoginForestActivity.this, POPUP_LOCAL_LOGIN_ERROR, "로그인", "사용자가 등록되어 있지 않습니다.\n선생님께 문의 하세요", "확인", "", Global.POPUP_TYPE_YES);
			}
		} else if(content_type.equals(CONTENT_TYPE_WAS_LOGIN)){
			// 0 means the LOGIN element was not "0" and parsing succeeded; -1 otherwise.
			int RequestResult = resultChkXml(strXml);

			//데이터 삭제
			HttpRequest.destroy();

			if(RequestResult == 0){
				// Success is decided by Global.memId and Global.memPw being non-empty after
				// parsing, not by the returned code.
				parsingMemberInfo(strXml);
				//사용자 정보가져오기 성공시
				if(Global.memId.isEmpty() == false && Global.memPw.isEmpty() == false){
					Intent intent = new Intent(LoginForestActivity.this, ListActivity.class);
					startActivity(intent);
					// Finishing removes the login screen, so Back from ListActivity does not
					// return here.
					finish();
				}else{
					Utility.showPopup(LoginForestActivity.this, POPUP_LOCAL_LOGIN_ERROR, "비밀번호", "샘플닷컴 계정이 없습니다.\n샘플닷컴 회원가입이 필요합니다.\n 선생님께 문의해주세요", "확인", "", Global.POPUP_TYPE_YES);
				}
			}else{
				//사용자 정보가져오기 실패시
				Utility.showPopup(LoginForestActivity.this, POPUP_LOCAL_LOGIN_ERROR, "비밀번호", "샘플닷컴 계정이 없습니다.\n샘플닷컴 회원가입이 필요합니다.\n 선생님께 문의해주세요", "확인", "", Global.POPUP_TYPE_YES);
			}
		}
	}

	/**
	 * XML 결과값의 리턴 성공여뷰를 체크함
	 * @param strXml xml 데이터
	 * @return -1 이면 실패, 0 이면 성공
	 */
	private int resultChkXml(String strXml) {
		// Returns at the first LOGIN start tag: text "0" gives -1 and any other text gives 0, so
		// <LOGIN>1</LOGIN> gives 0. A document without LOGIN also gives 0; a parse exception gives
		// -1.
		int ret = 0;
		try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = parserFactory.newPullParser();
			xmlPullParser.setInput(new StringReader(strXml));
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tag = xmlPullParser.getName();
					if(tag.equals("LOGIN")){
						String result = Utility.getTagText(xmlPullParser);
						if("0".equals(result)) {
							return -1;
						} else {
							return 0;
						}
					}
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			ret = -1;
			e.printStackTrace();
		}
		return ret;
	}
	
	@Override
	public void requestRawOnError(String resultCode, String message) {
	}
	
	/**
	 * @param strXml xml 데이터
	 * @return -1 이면 실패, 0 이면 성공
	 */
	private int parsingMemberInfo(String strXml) {
		// Walks every start tag, and for ID and PASSWD, matched case-insensitively, URL-decodes
		// the following text as UTF-8 into Global.memId and Global.memPw. For example "a%40b"
		// becomes "a@b" and "+" becomes a space. Returns -1 when an exception is thrown.
		try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = parserFactory.newPullParser();
			xmlPullParser.setInput(new StringReader(strXml));
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tag = xmlPullParser.getName();
					if(tag.equals("REQUEST_STATUS") || tag.equals("LOGIN")){
						String result = xmlPullParser.getText();
						if("0".equals(result)) {
							return -1;
						}
						if("2".equals(result)) {
							return -1;
						}
					}
					if (tag.equalsIgnoreCase("ID")) {
						// next() moves to the element's text; for an empty element the next event
						// is END_TAG with null text, so the Global value is left unchanged.
						xmlPullParser.next();
						if(xmlPullParser.getText() != null){
							Global.memId = URLDecoder.decode(xmlPullParser.getText(), "UTF-8");
						}
					} else if (tag.equalsIgnoreCase("PASSWD")) {
						xmlPullParser.next();
						if(xmlPullParser.getText() != null){
							Global.memPw = URLDecoder.decode(xmlPullParser.getText(), "UTF-8");
						}
					}
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on an OK result from the exit popup; this activity's own receiver finishes it
		// when the broadcast arrives.
		if (RESULT_OK == resultCode && requestCode == POPUP_APP_FINISH) {
	        Intent intent = new Intent();
	        intent.setAction("com.zalravan.fourskillbefly.ACTION_APP_FINISH");
			// From API 34 the broadcast is limited to this app's package.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
				intent.setPackage(getApplicationContext().getPackageName());
			}

			sendBroadcast(intent);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the guide player, then unregisters; the IllegalArgumentException thrown for a
		// receiver that is not registered is ignored.
		guideStop();
		try {
			unregisterReceiver(mBasecReceiver);
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Inner class so it can call wifiChk and finish on the enclosing activity.
	 */
	public class MyBaseReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ( WifiManager.WIFI_STATE_CHANGED_ACTION.equals( action ) || 
				ConnectivityManager.CONNECTIVITY_ACTION.equals(action) ) {
				wifiChk();
			} else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
				// 블루투스 상태 변경은 처리하지 않는다.
			} else if ( action.equals("com.zalravan.fourskillbefly.ACTION_APP_FINISH") ) {
				finish();
			}
		}
	}
	
	private void wifiChk() {
        // The forest run mode shows the wired LAN icon with a 10-pixel right margin; other modes show Wi-Fi
        // status.
        if ( Global.appRunMode == Global.RUN_MODE_FOREST) {
        	// Layout params are replaced on every call; the margin is 10 raw pixels, not dp.
        	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		layoutParams.setMargins(0, 0, 10, 0);
    		mImgWifi.setLayoutParams(layoutParams);

        	//LAN
			if (Utility.isEthernet(getApplicationContext())) {
				//Ethernet is connected
	    		mImgWifi.setBackground(getResources().getDrawable(R.drawable.icon_lan_on));
			} else {
				//Ethernet is not connected.
	    		mImgWifi.setBackground(getResources().getDrawable(R.drawable.icon_lan_off));
			}
        	
        } else {
	        if (Utility.isOnline(getApplicationContext())) {
	            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				// With 4 levels the result is 0 to 3, so the on icon is set whenever
				// Utility.isOnline reports a connection.
				int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 4);	//신호 세기 0 ~ 3 단계
	            if(level >= 0) {
	        		mImgWifi.setBackground(getResources().getDrawable(R.drawable.ico_wifi_on));
	            }
	        }else {
        		mImgWifi.setBackground(getResources().getDrawable(R.drawable.ico_wifi_off));
	        }
        }
        
	}

	/**
	 * Stores the text after APP_VERSION and APP_URL start tags in the public fields. A parse
	 * failure shows a toast and returns -1; otherwise returns 0.
	 */
	public int parsingNewUpdate(String strXml) {
		try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = parserFactory.newPullParser();
			xmlPullParser.setInput(new StringReader(strXml));
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tag = xmlPullParser.getName();
					if(tag.equals("REQUEST_STATUS")){
						String result = xmlPullParser.getText();
						if("0".equals(result)) {
							return -1;
						}
						if("2".equals(result)) {
							return -1;
						}
					}

					if (tag.equalsIgnoreCase("APP_VERSION")) {
						xmlPullParser.next();
						mNewVersion = xmlPullParser.getText();
					} else if (tag.equalsIgnoreCase("APP_URL")) {
						xmlPullParser.next();
						mUpdateUrl = xmlPullParser.getText();
					}
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, "형시에 맞지않는 데이타입니다.", Toast.LENGTH_SHORT).show();
			return -1;
		}
		return 0;
	}
	
	// 패키지로부터 버전 정보를 가져온다.
	private String getVersionName(Context context) {
	   try {
	      // ---get the package info---
	      PackageManager pm = context.getPackageManager();
	      PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
	      return packageInfo.versionName;
	   } catch (PackageManager.NameNotFoundException e) {
	   }
	   return null;
	}

	private void closeMenu() {
		lnaMenu.setVisibility(View.GONE);
	}
	
	/**
	 * Toggles the menu panel between VISIBLE and GONE.
	 */
	private void clickMenu() {
		if(lnaMenu.getVisibility() == View.VISIBLE){
			lnaMenu.setVisibility(View.GONE);
		} else {
			lnaMenu.setVisibility(View.VISIBLE);
		}
	}
	
    /**
     * 음성안내를 재생한다.<br>
     * @param resId	재생할 Wav 리소스ID
     */
	protected void guidePlay(int resId) {
		if(mGuidePlayer != null) guideStop();	//작업중이였다면 먼저 정지한다
		mGuidePlayer = MediaPlayer.create(getBaseContext(), resId);
		if (mGuidePlayer != null) {
			mGuidePlayer.start();
		}		
	}
	
	/**
	 * 음성안내기를 중단후 메모리에서 해제한다.
	 */
	protected void guideStop() {
		if(mGuidePlayer == null) return;
		if (mGuidePlayer.isPlaying()) {
			mGuidePlayer.stop();
		}
		mGuidePlayer.release();
		mGuidePlayer = null;
	}
}
