/*
 * A login screen with two tabs: a short-code tab and an ID/password tab. The ID/password tab
 * hashes the typed password with SHA-256 and sends a LOCAL_LOGIN request. The code tab first works
 * out an agency number, once per popup, and sends it with the code as a CENTER_LOGIN request. The
 * server's user_id and password from that reply are stored in Global and sent on as a LOCAL_LOGIN.
 * Every reply comes back through requestRawOnSuccess, which routes it by content type; a
 * successful local login starts a VERSION_CHECK request whose XML reply closes the popup.
 */
package com.zalravan.fourskillbefly.popup;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalravan.fourskillbefly.Global;
import com.zalravan.fourskillbefly.R;
import com.zalravan.fourskillbefly.http.HttpRequest;
import com.zalravan.fourskillbefly.http.IRequestRawResult;
import com.zalravan.fourskillbefly.http.RequestRawAsync;
import com.zalravan.fourskillbefly.http.RequestSBMPhpPost;
import com.zalravan.fourskillbefly.utils.CommonUtil;
import com.zalravan.fourskillbefly.utils.Preferences;
import com.zalravan.fourskillbefly.utils.SHA256;
import com.zalravan.fourskillbefly.utils.UserInfoContact;
import com.zalravan.fourskillbefly.utils.Utility;

import java.io.StringReader;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Callers get RESULT_CANCELED from the close button or Back, and RESULT_OK only after a
 * version-check reply that parses with status 0.
 */
public class WYHybridLoginPopup extends Activity implements View.OnClickListener, IRequestRawResult {
	private static final String TAG = WYHybridLoginPopup.class.getSimpleName();
	private LinearLayout layout_root;
	private Button btn_close;
	private Button btn_login;
	private CheckBox check_login;
	private EditText edit_id;
	private EditText edit_pw;

	private Button btn_simple;
	private Button btn_idpw;
	private LinearLayout layout_simple;
	private LinearLayout layout_idpw;
	private EditText edit_simple;
	private Button btn_simple_login;

	private HttpRequest mHttpRequest = null;
	/**
	 * Each request is tagged with one of these values, and requestRawOnSuccess uses the tag to
	 * tell the replies apart.
	 */
	public final static String CONTENT_TYPE_LOCAL_LOGIN = "LOCAL_LOGIN";
	public final static String CONTENT_TYPE_CENTER_LOGIN = "CENTER_LOGIN";
	public final static String CONTENT_TYPE_VERSION_CHECK = "VERSION_CHECK";

	/**
	 * Starts true, so the first initTab call opens on the code tab.
	 */
	private boolean isSimple = true;

	/**
	 * Stays null until getAgencyInfo or the server-info callback stores a value; checkCenterLogin
	 * only proceeds when it has at least 4 characters.
	 */
	private String mAgencyNo;
	/**
	 * Set on the first code-login attempt, so the agency lookup runs at most once per popup even
	 * when it finds nothing.
	 */
	private boolean isAgencyNoChecked = false;

	InputMethodManager imm;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Immersive sticky mode is set here, and the listener sets it again each time the system
		// UI visibility changes, so the navigation bar stays hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				}
			});
		}

		// Stays true while the popup exists and is reset in onDestroy.
		Global.isLoginPopup = true;

		setContentView(R.layout.popup_login_wyhybrid);

		DisplayMetrics outMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

		DisplayMetrics metrics = new DisplayMetrics();
		WYHybridLoginPopup.this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		TextView linkTxt = findViewById(R.id.textView1);
		linkTxt.setText(Html.fromHtml("<br><a href='http://portal.example/member/find.do'>아이디/비밀번호 찾기</a>"));
		linkTxt.setMovementMethod(LinkMovementMethod.getInstance());


		layout_root = (LinearLayout) findViewById(R.id.layout_root);
		edit_id = (EditText) findViewById(R.id.edit_id);
		edit_pw = (EditText) findViewById(R.id.edit_pw);
		btn_close = (Button) findViewById(R.id.btn_close);
		btn_login = (Button) findViewById(R.id.btn_login);
		check_login = (CheckBox) findViewById(R.id.check_login);
		btn_simple = (Button) findViewById(R.id.btn_simple);
		btn_idpw = (Button) findViewById(R.id.btn_idpw);
		layout_simple = (LinearLayout) findViewById(R.id.simple_wrapper);
		layout_idpw = (LinearLayout) findViewById(R.id.idpw_wrapper);
		edit_simple = (EditText) findViewById(R.id.edit_simple);
		btn_simple_login = (Button)findViewById(R.id.btn_simple_login);
		btn_close.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_simple.setOnClickListener(this);
		btn_idpw.setOnClickListener(this);
		btn_simple_login.setOnClickListener(this);

		mHttpRequest = new HttpRequest(this);

		// The credentials are cleared, so the LOCAL_LOGIN success branch reads the text fields
		// unless a center login has filled these first.
		Global.memId = "";
		Global.memPw = "";
		// The saved password is the trimmed plain text the user typed, not the hash, because
		// requestRawOnSuccess stores edit_pw's text.
		if (!"".equals(Preferences.getCustomerId(WYHybridLoginPopup.this))) {
			check_login.setChecked(true);
			edit_id.setText(Preferences.getCustomerId(WYHybridLoginPopup.this));
			edit_pw.setText(Preferences.getCustomerPw(WYHybridLoginPopup.this));
		}
		layout_root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				// Tapping empty space closes the soft keyboard of whichever view currently has
				// focus.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		});

		initTab();
	}

	private void initTab() {
		if (isSimple) {
			btn_simple.setSelected(true);
			btn_idpw.setSelected(false);
			// The code tab forces the checkbox off, so a login that starts from this tab clears
			// any saved ID and password on success.
			check_login.setChecked(false);
			check_login.setEnabled(false);
			layout_simple.setVisibility(View.VISIBLE);
			layout_idpw.setVisibility(View.GONE);
			edit_simple.requestFocus();
		} else {
			btn_simple.setSelected(false);
			btn_idpw.setSelected(true);
			check_login.setEnabled(true);
			// Returning to the ID/password tab re-ticks the box only when an ID is already saved.
			if (!"".equals(Preferences.getCustomerId(WYHybridLoginPopup.this))) {
				check_login.setChecked(true);
			}
			layout_simple.setVisibility(View.GONE);
			layout_idpw.setVisibility(View.VISIBLE);
			edit_id.requestFocus();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus changes can bring back the system bars, so the flags are applied again when focus
		// returns.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Global.isLoginPopup = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		edit_id.requestFocus();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {

		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// 검증
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			setResult(RESULT_CANCELED, null);
			finish();
			break;
		case R.id.btn_login:
			String user_id = edit_id.getText().toString().trim();
			String user_pw = edit_pw.getText().toString().trim();
			// Both fields are checked after trimming; login() then reads and trims them again by
			// itself.
			if ("".equals(user_id) || "".equals(user_pw)) {
				Toast.makeText(this, "아이디와 비밀번호를 입력해주세요.", Toast.LENGTH_SHORT).show();
			} else {
				login();
			}
			break;
		case R.id.btn_simple:
			isSimple = true;
			initTab();
			break;
		case R.id.btn_idpw:
			isSimple = false;
			initTab();
			break;
		case R.id.btn_simple_login:
			String pw = edit_simple.getText().toString().trim();
			// Only the length is checked: "123" is rejected, while "1234" and "12345" both pass to
			// checkCenterLogin.
			if ("".equals(pw) || pw.length() < 4) {
				Toast.makeText(this, "비밀번호 4자리를 입력해주세요.", Toast.LENGTH_SHORT).show();
			} else {
				checkCenterLogin();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back works like the close button and is consumed here; other keys go to the default
		// handler.
		case KeyEvent.KEYCODE_BACK:
			 setResult(RESULT_CANCELED, null);
			 finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void login() {
		String user_id = edit_id.getText().toString().trim();
		String user_pw = edit_pw.getText().toString().trim();
		// Only the SHA-256 hash of the password is sent.
		user_pw = SHA256.encryptBySHA256(user_pw);
		login(user_id, user_pw);
	}

	/**
	 * The password is sent as given: login() passes a hash, while the center-login path passes the
	 * server's password field unchanged.
	 */
	private void login(String id, String pw) {
		mHttpRequest.setLoginInfo(CONTENT_TYPE_LOCAL_LOGIN, id, pw);
		RequestRawAsync rawAsync = new RequestRawAsync(this, this);
		rawAsync.setHttpRequest(mHttpRequest);
		rawAsync.execute("");
	}

	private void centerLogin() {
		String password = edit_simple.getText().toString().trim();
		// mAgencyNo has already passed checkCenterLogin's length check of at least 4 characters.
		mHttpRequest.setCenterLoginInfo(CONTENT_TYPE_CENTER_LOGIN, mAgencyNo, password);
		RequestRawAsync rawAsync = new RequestRawAsync(this, this);
		rawAsync.setHttpRequest(mHttpRequest);
		rawAsync.execute("");
	}

	private void requestServerInfo() {
		new RequestSBMPhpPost(this) {
			@Override
			protected void onPostExecute(Map<String, String> result) {
				super.onPostExecute(result);

				String retCode = result.get("ret_code");
				// The agency code is stored only when ret_code equals "0000"; otherwise mAgencyNo
				// stays as it was.
				if ("0000".equals(retCode) == false) {
				} else {
					mAgencyNo = result.get("i_forestcode");
					Log.i("", "ss99km01 forestcode => " + result.get("i_forestcode"));
					Log.i("", "ss99km01 teachercode => " + result.get("i_teachercode"));
					Log.i("", "ss99km01 lmsstatus => " + result.get("i_lmsstatus"));
					Log.i("", "ss99km01 centralization => " + result.get("centralization"));
				}
				// This call comes after isAgencyNoChecked is already true, so it skips the lookup
				// and goes straight to the length check.
				checkCenterLogin();
			}
		}.getServerInfo();
	}

	/**
	 * On a YS device the first call starts an asynchronous server-info request and returns; the
	 * callback calls this method again. On other devices getAgencyInfo runs synchronously and the
	 * check continues in the same call.
	 */
	private void checkCenterLogin() {
		if (isAgencyNoChecked == false) {
			isAgencyNoChecked = true;
			if (CommonUtil.isYSDevice()) {
				requestServerInfo();
				return;
			} else {
				getAgencyInfo();
			}
		}
		// If the lookup found nothing, every later tap shows the toast, because the lookup is not
		// repeated.
		if (mAgencyNo != null && mAgencyNo.length() >= 4) {
			centerLogin();
		} else {
			Toast.makeText(this, "센터 정보를 확인할 수 없습니다.\n선생님에게 문의해주세요.", Toast.LENGTH_SHORT).show();
		}
	}

	private void getAgencyInfo() {
		UserInfoContact.UserInfo userInfo = UserInfoContact.getUserInfo(this);
		try {
			// Integer.valueOf throws on null or non-digit text, and the catch below absorbs that.
			// The original string is kept, so "0012" parses to 12, passes, and is stored with its
			// zeros; "012" fails the length check.
			int agencyNo = Integer.valueOf(userInfo.getAgency_no());
			if (agencyNo > 0) {
				String agencyNoText = userInfo.getAgency_no();
				if (agencyNoText != null && agencyNoText.length() >= 4) {
					mAgencyNo = agencyNoText;
					Log.d(TAG, "mAgencyNo = " + mAgencyNo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void requestRawOnSuccess(String resultCode, String contentType, String result) {
		if (CONTENT_TYPE_VERSION_CHECK.equals(contentType)) {
			// On a -1 parse result the popup stays open; on 0 it closes with RESULT_OK whether the
			// versions match or not.
			if (parsingNewUpdate(result) == 0) {
				String strOldVersion = getVersionName(WYHybridLoginPopup.this);
				if (mNewVersion == null || mNewVersion.equals(strOldVersion)) {
					setResult(RESULT_OK, null);
					finish();
				} else {
					mNewVersion.compareTo(strOldVersion);
					setResult(RESULT_OK, null);
					finish();
				}
			}
		} else {
			String user_id = "";
			String user_pw = "";
			// The reply to a LOCAL_LOGIN request.
			if (contentType.equals(CONTENT_TYPE_LOCAL_LOGIN)) {
				System.out.print(result);
				try {
					JSONObject jsonRootObject = new JSONObject(result);

					String out2 = jsonRootObject.optString("out2");
					// optString gives "" when out2 is missing, so that case goes on to the out1
					// lookup, which throws and is caught below.
					if (out2.equals("-1") || out2.equals("0")) {
						Toast.makeText(WYHybridLoginPopup.this, "아이디와 비밀번호를 확인해주세요.", Toast.LENGTH_SHORT).show();
					} else {
						JSONArray jsonArray = jsonRootObject.getJSONArray("out1");
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						// Non-empty values in Global mean the credentials came from a center
						// login, so they are used as they are; otherwise the field password is
						// hashed again to match what was sent.
						if (Global.memId != null && Global.memPw != null && !Global.memId.isEmpty() && !Global.memPw.isEmpty()) {
							user_id = Global.memId;
							user_pw = Global.memPw;
						} else {
							user_id = edit_id.getText().toString().trim();
							user_pw = edit_pw.getText().toString().trim();
							user_pw = SHA256.encryptBySHA256(user_pw);
							Global.memId = user_id;
							Global.memPw = user_pw;
						}
						if (check_login.isChecked()) {
							Preferences.setCustomerId(WYHybridLoginPopup.this, user_id);
							// The plain text from edit_pw is saved, not the hash in user_pw, so
							// onCreate can fill the field again.
							Preferences.setCustomerPw(WYHybridLoginPopup.this, edit_pw.getText().toString().trim());
						} else {
							Preferences.setCustomerId(WYHybridLoginPopup.this, "");
							Preferences.setCustomerPw(WYHybridLoginPopup.this, "");
						}
						// doVersionCheck reads Global.memId, so it must run after the credentials
						// are stored above.
						doVersionCheck();
						Global.mCustomerNo = jsonObject.optString("customer_no");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (contentType.equals(CONTENT_TYPE_CENTER_LOGIN)) {
				try {
					JSONObject jsonRootObject = new JSONObject(result);
					JSONArray jsonArray = jsonRootObject.getJSONArray("out1");
					String id = "";
					String pw = "";
					// An empty out1 array, or an empty user_id or password, leaves both strings
					// empty and leads to the unregistered-code toast.
					if (jsonArray.length() > 0) {
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						id = jsonObject.getString("user_id");
						pw = jsonObject.getString("password");
						if (id == null || id.isEmpty() || pw == null || pw.isEmpty()) {
							id = "";
							pw = "";
						}
					}
					if (id.isEmpty() || pw.isEmpty()) {
						Toast.makeText(WYHybridLoginPopup.this, "등록되지 않은 코드입니다.\n선생님에게 문의해주세요.", Toast.LENGTH_SHORT).show();
					} else {
						Global.memId = id;
						Global.memPw = pw;
						login(id, pw);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(WYHybridLoginPopup.this, "등록되지 않은 코드입니다.\n선생님에게 문의해주세요.", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void requestRawOnError(String resultCode, String message) {
	}

	void doVersionCheck() {
		// The static HttpRequest.destroy() is called before a new request object is built with
		// UTF-8 encoding.
		HttpRequest.destroy();
		mHttpRequest = new HttpRequest(this);
		mHttpRequest.setEncoder("utf-8");

		// The URL is mb_checkVersion.jsp under Global.url, with MCode from Global.memId, ACode
		// from the static Global.mAgencyNo, the app version name and the MAC value.
		String strUrl = Global.url + "/mb/";
		strUrl += "mb_checkVersion.jsp?";
		strUrl += "MCode=" + Global.memId;
		strUrl += "&ACode=" + Global.mAgencyNo;
		strUrl += "&Version=" + Utility.getVersionName(this);
		strUrl += "&MAC=" + Utility.getMacAddress(this);

		mHttpRequest.mContentType = CONTENT_TYPE_VERSION_CHECK;
		mHttpRequest.setNewUpdate(strUrl);

		RequestRawAsync rawAsync = new RequestRawAsync(this, this);
		rawAsync.setHttpRequest(mHttpRequest);
		rawAsync.execute("");
	}

	/**
	 * 업데이트 정보 파싱
	 */
	public int parsingNewUpdate(String result) {
		// Returns 0 unless the reply's REQUEST_STATUS text is "0" or "2", or parsing throws; both
		// of those give -1. Matching tags fill mNewVersion and mUpdateUrl as a side effect.
		int ret = 0;

		String strVersion = "";
		String strUrl = "";

		try {
			XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
			xpp.setInput(new StringReader(result));

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String name = xpp.getName();
					// REQUEST_STATUS is matched case-sensitively; the two tags below ignore case.
					if (name.equals("REQUEST_STATUS")) {
						eventType = xpp.next();
						String strReturn = xpp.getText();
						// Returns as soon as this status is seen, so version tags that come after
						// it are not read.
						if ("0".equals(strReturn) || "2".equals(strReturn)) {
							return -1;
						}
					} else if (name.equalsIgnoreCase("APP_VERSION")) {
						eventType = xpp.next();
						strVersion = xpp.getText();
						mNewVersion = strVersion;
					} else if (name.equalsIgnoreCase("APP_URL")) {
						eventType = xpp.next();
						strUrl = xpp.getText();
						mUpdateUrl = strUrl;
					}
				}
				// After a matched tag, next() has already moved onto its text, so this call moves
				// past the text.
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "형식에 맞지않는 데이타입니다.", Toast.LENGTH_SHORT).show();
			ret = -1;
		}
		return ret;
	}

	public String mNewVersion;
	public String mUpdateUrl;
	/**
	 * Gives null when the package manager cannot find this app's own package.
	 */
	public static String getVersionName(Context context) {
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		return packageInfo.versionName;
	}
}
