/*
 * Shows a login dialog as an activity, sends the entered ID and a SHA-256 hash of the password
 * through RequestRawAsync, and on an accepted JSON reply stores the credentials in Global,
 * optionally remembers them in Preferences, then starts a version-check request. Both requests
 * report back through requestRawOnSuccess, which branches on the content type each request
 * carried: login replies are read as JSON, version replies as XML by parsingNewUpdate. The
 * activity finishes with RESULT_OK only after a version reply parses, and with RESULT_CANCELED
 * from the close button or the back key. Global.isLoginPopup stays true from onCreate until
 * onDestroy clears it.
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
import com.zalravan.fourskillbefly.utils.Preferences;
import com.zalravan.fourskillbefly.utils.SHA256;
import com.zalravan.fourskillbefly.utils.Utility;

import java.io.StringReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class LoginPopup extends Activity implements View.OnClickListener , IRequestRawResult {

    /**
     * Content-type tags given to outgoing requests; requestRawOnSuccess compares the returned
     * contentType with them to tell a login reply from a version-check reply.
     */
    public static final String CONTENT_TYPE_LOCAL_LOGIN = "LOCAL_LOGIN";
    public static final String CONTENT_TYPE_VERSION_CHECK = "VERSION_CHECK";

    InputMethodManager imm;

    private LinearLayout layout_root;
    private Button btn_close;
    private Button btn_login;
    private EditText edit_id;
    private EditText edit_pw;
    private CheckBox check_login;

    /**
     * Filled by parsingNewUpdate from the APP_VERSION text; when the reply has no such tag it
     * keeps its previous value, null at first, and null is treated as up to date.
     */
    public String mNewVersion;

    public String mUpdateUrl;
    /**
     * Used by login(); doVersionCheck replaces it with a fresh instance after calling
     * HttpRequest.destroy().
     */
    private HttpRequest mHttpRequest = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From KitKat on, hides the navigation bar and hides it again on every system UI
        // visibility change, because the hide flag is cleared when the user touches the screen.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            });

        }

        Global.isLoginPopup = true;
        setContentView(R.layout.popup_login);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        TextView textView = (TextView)this.findViewById(R.id.textView1);


        // Renders an HTML anchor; without the movement method set on the next line the link would
        // show but not respond to taps.
        textView.setText(Html.fromHtml("<br><a href='http://mobile.learning.example/member/find.do'>아이디/비밀번호 찾기</a>"));
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        layout_root = (LinearLayout)findViewById(R.id.layout_root);
        edit_id = (EditText)findViewById(R.id.edit_id);
        edit_pw = (EditText)findViewById(R.id.edit_pw);
        btn_close = (Button)findViewById(R.id.btn_close);
        btn_login = (Button)findViewById(R.id.btn_login);
        check_login = (CheckBox)findViewById(R.id.check_login);

        btn_close.setOnClickListener(this);
        btn_login.setOnClickListener(this);

        mHttpRequest = new HttpRequest(this);

        // Clears earlier session credentials first; if a customer ID was remembered, both fields
        // are pre-filled and the box ticked. The saved password is the raw text, so login() hashes
        // it again just as if it were typed.
        Global.memId = "";
        Global.memPw = "";
        if(!"".equals(Preferences.getCustomerId(LoginPopup.this))) {
            check_login.setChecked(true);
            edit_id.setText(Preferences.getCustomerId(LoginPopup.this));
            edit_pw.setText(Preferences.getCustomerPw(LoginPopup.this));
        }

        // Tapping the background hides the soft keyboard, using the window token of whichever view
        // has focus.
        layout_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        });
    }

    /**
     * Reapplies the hidden navigation flag each time the window regains focus.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (hasFocus) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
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
        // Puts the cursor in the ID field on every resume.
        edit_id.requestFocus();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.hardKeyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
        } else if (newConfig.hardKeyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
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

    /**
     * Close cancels. Login first requires both trimmed fields to be non-empty, otherwise shows a
     * toast and stays open; for example an ID of three spaces trims to "" and is rejected.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_close:
                setResult(RESULT_CANCELED, null);
                finish();
                break;
            case R.id.btn_login:
                String memId = edit_id.getText().toString().trim();
                String memPw = edit_pw.getText().toString().trim();
                if("".equals(memId) || "".equals(memPw)) {
                    Toast.makeText(LoginPopup.this,"아이디와 비밀번호를 입력해주세요.",Toast.LENGTH_SHORT).show();
                    return;
                }
                login();
                break;
        }
    }

    /**
     * Back acts like the close button and returns true so the default back handling does not also
     * run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setResult(RESULT_CANCELED, null);
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads and trims both fields again, hashes the password, and sends them with
     * CONTENT_TYPE_LOCAL_LOGIN so the reply can be matched in requestRawOnSuccess.
     */
    private void login(){
        String memId = edit_id.getText().toString().trim();
        String memPw = SHA256.encryptBySHA256(edit_pw.getText().toString().trim());
        mHttpRequest.setLoginInfo(CONTENT_TYPE_LOCAL_LOGIN, memId, memPw);
        RequestRawAsync asyncReq = new RequestRawAsync(this, this, true);
        asyncReq.setHttpRequest(mHttpRequest);
        asyncReq.execute("");
    }

    /**
     * A login reply that is accepted triggers doVersionCheck, whose reply comes back here as
     * VERSION_CHECK. In that branch a parse result of 0 ends with RESULT_OK whether the server
     * version is null, equal, higher or lower; a result of -1 leaves the popup open.
     */
    @Override
    public void requestRawOnSuccess(String resultCode, String contentType, String result) {
        if(CONTENT_TYPE_VERSION_CHECK.equals(contentType)) {
            if(parsingNewUpdate(result) == 0) {
                String curVersion = getVersionName(LoginPopup.this);
                // The comparison is lexicographic on strings: "1.10".compareTo("1.9") is negative
                // because '1' sorts before '9'.
                if(mNewVersion == null || mNewVersion.equals(curVersion)) {
                    setResult(Activity.RESULT_OK, null);
                    finish();
                } else if (mNewVersion.compareTo(curVersion) > 0) {
                    // 모든 버젼은 통과 시킨다.
                    setResult(Activity.RESULT_OK, null);
                    finish();
                } else {
                    setResult(Activity.RESULT_OK, null);
                    finish();
                }
            }
        } else if(contentType.equals(CONTENT_TYPE_LOCAL_LOGIN)) {
            System.out.print(result);
            try {
                // out2 of "-1" or "0" means rejected and keeps the popup open; any other value,
                // including a missing key for which optString gives "", is taken as success.
                JSONObject jsonobject = new JSONObject(result);
                String reqResult = jsonobject.optString("out2");
                if(reqResult.equals("-1") || reqResult.equals("0")){
                    Toast.makeText(LoginPopup.this,"아이디와 비밀번호를 확인해주세요.",Toast.LENGTH_SHORT).show();
                }else{
                    String memId = edit_id.getText().toString().trim();
                    // Recomputed from the field so Global.memPw holds the same hash that login()
                    // sent.
                    String memPw = SHA256.encryptBySHA256(edit_pw.getText().toString().trim());

                    // If out1 is missing or empty a JSONException is thrown before Global is
                    // touched; the catch below only logs it, so the popup stays open.
                    JSONArray poArr = jsonobject.getJSONArray("out1");
                    JSONObject tmpObj = poArr.getJSONObject(0);
                    Global.memId = memId;
                    Global.memPw = memPw;
                    // With remember-me the raw trimmed password is stored, matching what onCreate
                    // puts back into the field; unchecked, both entries are blanked so onCreate's
                    // non-empty check fails next time.
                    if(check_login.isChecked()) {
                        Preferences.setCustomerId(LoginPopup.this, memId);
                        Preferences.setCustomerPw(LoginPopup.this, edit_pw.getText().toString().trim());
                    } else {
                        Preferences.setCustomerId(LoginPopup.this, "");
                        Preferences.setCustomerPw(LoginPopup.this, "");
                    }
                    // doVersionCheck reads Global.memId, so it must run after the assignment
                    // above; customer_no is copied afterwards and is not part of the version
                    // request.
                    doVersionCheck();
                    Global.mCustomerNo = tmpObj.optString("customer_no");



                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Discards the login request state, builds a query-string URL on Global.url carrying member
     * ID, agency number, app version name and MAC address, and sends it tagged VERSION_CHECK so
     * the reply reaches the XML branch of requestRawOnSuccess.
     */
    void doVersionCheck() {

        // 값 초기화
        HttpRequest.destroy();
        mHttpRequest = new HttpRequest(this);
        mHttpRequest.setEncoder("utf-8");
        String versionServerAddr = Global.url + "/mb/";

        StringBuilder sb = new StringBuilder(versionServerAddr).append("mb_checkVersion.jsp?");
        sb.append("MCode=").append(Global.memId);           // MCode       멤버 코드
        sb.append("&ACode=").append(Global.mAgencyNo);      // Agency Code 기관 코드
        sb.append("&Version=").append(Utility.getVersionName(LoginPopup.this));       // Version Name 어플리케이션 버전
        sb.append("&MAC=").append(Utility.getMacAddress(LoginPopup.this)); // 현재 단말기의 mac addr을 구한다

        // This tag is what requestRawOnSuccess compares to pass the reply to parsingNewUpdate.
        mHttpRequest.mContentType = CONTENT_TYPE_VERSION_CHECK;  //콘텐츠 판별
        mHttpRequest.setNewUpdate(sb.toString());

        RequestRawAsync asyncReq = new RequestRawAsync(LoginPopup.this, this);
        asyncReq.setHttpRequest(mHttpRequest);
        asyncReq.execute("");

    }


    /**
     * Failures of either request are ignored here, so the popup stays open and login can be
     * pressed again.
     */
    @Override
    public void requestRawOnError(String resultCode, String message) {}

    // xml 파싱을 하면서 업데이트 여부를 판단함
    public int parsingNewUpdate(String xml) {
        // Walks the start tags: a REQUEST_STATUS of "0" or "2" returns -1 immediately; APP_VERSION
        // and APP_URL, matched in any letter case, have their following text stored; any exception
        // shows a toast and returns -1; otherwise 0. REQUEST_STATUS is matched case-sensitively.
        XmlPullParserFactory factory;
        XmlPullParser parser;
        try {
            factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String strName = parser.getName();
                    //서버 응답 결과
                    if (strName.equals("REQUEST_STATUS")) {
                        String status = Utility.getTagText(parser);
                        if ("0".equals(status) || "2".equals(status)) return -1;
                    }
                    //버젼 정보
                    else if (strName.equalsIgnoreCase("APP_VERSION")) {
                        // Steps to the event after the start tag; for an empty element that event
                        // is END_TAG and getText() returns null, which requestRawOnSuccess treats
                        // as up to date.
                        parser.next();
                        mNewVersion = parser.getText();
                    }
                    else if (strName.equalsIgnoreCase("APP_URL")) {
                        parser.next();
                        mUpdateUrl = parser.getText();
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(LoginPopup.this, "형식에 맞지않는 데이타입니다.", Toast.LENGTH_SHORT).show();
            return -1;
        }
        return 0;
    }
    /**
     * Returns the installed package's versionName, or null when the package lookup fails.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
