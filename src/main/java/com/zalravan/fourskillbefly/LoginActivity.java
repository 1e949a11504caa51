/*
 * Runs the app's entry screen. After a one-second delay it requests runtime permissions. It then
 * shows a web notice page if the notice server answers. After that it starts the login and
 * version-check path chosen by Global.appRunMode and Global.isWooyongHybrid. Requests are built on
 * the shared mHttpRequest and sent by RequestRawAsync. Replies come back through the
 * IRequestRawResult callbacks, which branch on the CONTENT_TYPE_* key stored in
 * mHttpRequest.mContentType. Popups return through onActivityResult by request code and lead to an
 * APK download in UpdateAsync, a market page, or handlerMenu, which opens the next screen 1.5
 * seconds later. Credentials and customer, agency and teacher numbers live in static Global fields
 * that other screens read. A broadcast with the app's finish action closes this activity only
 * while its receiver is registered, from onResume until onStop or the NOTIFICATION handler
 * unregisters it.
 */
package com.zalravan.fourskillbefly;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalravan.fourskillbefly.http.HttpErrorType;
import com.zalravan.fourskillbefly.http.HttpRequest;
import com.zalravan.fourskillbefly.http.IDownloadResult;
import com.zalravan.fourskillbefly.http.IRequestRawResult;
import com.zalravan.fourskillbefly.http.RequestRawAsync;
import com.zalravan.fourskillbefly.utils.CustomProgressbarDialog;
import com.zalravan.fourskillbefly.utils.DebugSet;
import com.zalravan.fourskillbefly.utils.Dialogs;
import com.zalravan.fourskillbefly.utils.Preferences;
import com.zalravan.fourskillbefly.utils.Utility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Acts as the result sink for raw requests and for the update download, and as the click listener
 * for the three buttons that are visible only in test builds.
 */
public class LoginActivity extends Activity implements IRequestRawResult, IDownloadResult, View.OnClickListener {

    public static final String TAG = "LoginActivity";

    /**
     * Context used for preferences, the version name and the content resolver; it is the activity
     * itself.
     */
    Context mContext = this;

    // 메뉴(Activity 타입)
    Button btnExamList;
    /**
     * Set up in initLayout; Global.TEST decides which of these buttons can be seen.
     */
    Button btnList;
    Button btnVerify;

    /**
     * Shared by many methods for whatever was last started or broadcast. UpdateAsync also writes
     * it from its background thread, so its value after any call is not meaningful to later code.
     */
    private Intent intent = null;

    /**
     * Authority of a separate login app's provider. doGetUserInfo and initData call its
     * "getCustomer()" method, and initData treats a call that does not throw as proof that this
     * login app is present.
     */
    public static final String AUTHORITY = "com.zalravan.hssb.login";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Popup request code handled in onActivityResult; pressing OK on this popup finishes the
     * activity.
     */
    public static final int POPUP_LOCAL_LOGIN_ERROR = 1;

    /**
     * These keys are stored as mHttpRequest.mContentType before each request and come back as
     * syncKey, which requestRawOnSuccess compares to pick the parser and the next step.
     */
    public static final String CONTENT_TYPE_VERSION_CHECK = "VERSION_CHECK";
    public static final String CONTENT_TYPE_LOCAL_LOGIN = "LOCAL_LOGIN";
    public static final String CONTENT_TYPE_VERSION_CHECK_F = "VERSION_CHECK_F";
    public static final String CONTENT_TYPE_VERSION_CHECK_G = "VERSION_CHECK_G";
    public static final String CONTENT_TYPE_WAS_LOGIN = "USER_LOGIN";
    public static final String CONTENT_TYPE_WAS_AGENCY = "USER_AGENCY";

    /**
     * Filled by parsingNewUpdate from the APP_VERSION and APP_URL tags. mUpdateUrl is the source
     * that UpdateAsync downloads after the update popup is accepted.
     */
    public String mNewVersion;
    public String mUpdateUrl;

    /**
     * Set only by initData when the launching intent carries a nonzero CustomerNo; getInfo sends
     * the WAS login request only when this is true.
     */
    public boolean mAppCall = false;

    /**
     * Set from the IS_FORCE tag, where "1" means true. It chooses the OK-only update popup in the
     * VERSION_CHECK_G branch, and in onActivityResult it makes cancelling a classroom update
     * finish the app.
     */
    public boolean isForce = false;

    HttpRequest mHttpRequest;

    NewPackageReceiver mReceiver;

    /**
     * 이 앱이 보내는 종료 이벤트를 받기위한 리시버
     * (메뉴에서 finish 이벤트가 있을때 값을 받기 위함)
     */
    private MyBaseReciver mBaseReceiver = new MyBaseReciver();
    /**
     * Guards against double registration or unregistration. The register and unregister methods
     * set or clear it in finally blocks, so it changes even when the system call throws.
     */
    private boolean isBaseReceiverRegistered = false;

    private CustomProgressbarDialog mLodingDialog = null;

    /**
     * True when the login app's provider call succeeds. It sends modeStart down the
     * integrated-login path and skips the market redirect when an update is accepted.
     */
    private boolean isLoginApp = false;

    /**
     * Set after a successful LOCAL_LOGIN reply. The following VERSION_CHECK reply then goes
     * straight to the menu instead of offering an update.
     */
    private boolean isAutoLogin = false;

    private WebView webView = null;

    /**
     * chk_noti becomes true once the second notice page has been requested, so the next
     * NOTIFICATION message continues to initSetting. is_noti holds the checkbox state that
     * setConfig turns into a three-day hide deadline.
     */
    private boolean chk_noti = false;
    private boolean is_noti = false;

    /**
     * Time of the first back press, in milliseconds; a second press within 2000 ms of it exits
     * while the first notice is shown.
     */
    private long backKeyPressedTime = 0;

    /**
     * Matched in onRequestPermissionsResult so that results for other request codes are ignored.
     */
    private final int REQUEST_PERMISSIONS_CODE = 1000;

    /**
     * Shows a toast with intent.getPackage() when an install or replace broadcast arrives; other
     * actions are ignored.
     */
    public class NewPackageReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("android.intent.action.PACKAGE_ADDED") || action.equals("android.intent.action.PACKAGE_REPLACED")) {
                Toast.makeText(context, "## Package Name : " + intent.getPackage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns this package's versionName, or null if the package manager cannot find it. Update
     * replies compare mNewVersion against this value.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View decorView = getWindow().getDecorView();
            // Sticky immersive mode hides the navigation bar. The listener puts the flags back
            // whenever the system changes visibility, so bars revealed by a swipe do not stay.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Note that system bars will only be "visible" if none of the
                    // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            });
        }

        setContentView(R.layout.activity_login);

        FirebaseCrashlytics.getInstance().log(getClass().getName());

        // All later startup work, including permissions, the notice page and initSetting, starts
        // from this delayed runnable one second after the layout is set.
        mHandler.postDelayed(taskPermission, 1000);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the immersive flags whenever the window gets focus back, for example after a
        // dialog closes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with registerBaseReceiver in onResume. Finish broadcasts sent while this screen is
        // stopped do not reach it.
        unregisterBaseReceiver();
    }

    void doGetUserInfo() throws Exception {
        // Reads customer data from the login app and copies the number, id and password into
        // Global. Any exception, such as a missing provider or a null bundle, propagates to
        // modeStart, which shows its dialog instead of continuing.
        Bundle bundle = mContext.getContentResolver().call(CONTENT_URI, "getCustomer()", null, null);
        String name = bundle.getString("mCustomerName");
        String id = bundle.getString("mId");
        int num = bundle.getInt("mCustomerNo");
        // getInt gives 0 for a missing key, so Global.mCustomerNo becomes "0" rather than empty.
        Global.mCustomerNo = String.valueOf(num);
        String password = bundle.getString("mPassword");
        // 로그 확인용
        DebugSet.i("bundle_value", "name = " + name);
        DebugSet.i("bundle_value", "id = " + id);
        DebugSet.i("bundle_value", "num = " + num);
        // Only whether a password exists is logged, never its value.
        DebugSet.i("bundle_value", "password = " + (password != null ? "****" : null));
        if (DebugSet.DEBUGABLE == true) {
            Set<String> keys = bundle.keySet();

            for (String key : keys) {
                System.out.println("_key == " + key + ":" + bundle.get(key));
            }
        }
        Global.memId = id;
        Global.memPw = password;
        HttpRequest.destroy();
    }

    /**
     * 멀티 스코어 에서 Lanching 될때 로그인 정보를 가져온다.
     */
    private void doGetSBLoginInfo() {
        // Global.memId and memPw are always overwritten. They get the extras only when both mId
        // and mPassword are non-empty; otherwise both become "". For example, mId "user1" with
        // mPassword "ab12c" gives memPw "AB12C", while mId "user1" with no password leaves both
        // fields empty.
        String id = "";
        String password = "";
        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                if (bundle.getString("mId") != null && bundle.getString("mId").length() > 0) {
                    if (bundle.getString("mPassword") != null && bundle.getString("mPassword").length() > 0) {
                        id = bundle.getString("mId");
                        password = bundle.getString("mPassword").toUpperCase();// 전달받은 비밀번호를 대문자로 바꾼다
                        HttpRequest.destroy();
                    }
                }
            }
        }
        Global.memId = id;
        Global.memPw = password;
    }

    /**
     * Connects the test buttons and builds the version label. For example, versionName "2.1.0" on
     * the test server in forest mode, without the hybrid flag, shows "ver 2.1.0(test server) ⓕ".
     * The hybrid mark replaces the forest mark when both apply.
     */
    private void initLayout() {
        btnExamList = (Button) findViewById(R.id.btn_exam_list);
        btnExamList.setOnClickListener(this);

        btnList = (Button) findViewById(R.id.btn_list);
        btnList.setOnClickListener(this);

        btnVerify = (Button) findViewById(R.id.btn_verify);
        btnVerify.setOnClickListener(this);

        TextView txtVersion = (TextView) findViewById(R.id.app_version);

        String serverStatus = "";

        if (Global.serverMode == Global.TEST_SERVER_MODE) {
            serverStatus = "(test server)";
        } else if (Global.serverMode == Global.VERIFY_SERVER_MODE) {
            serverStatus = "(verify)";
        }

        String appMode = "";

        if (Global.isWooyongHybrid == true) {
            appMode = " ⓦ";
        } else {
            if (Global.appRunMode == Global.RUN_MODE_FOREST) {
                appMode = " ⓕ";
            }
        }

        txtVersion.setText("ver " + getVersionName(mContext) + serverStatus + appMode);

        // btnList is hidden in both branches; only the exam list and verify buttons depend on
        // Global.TEST.
        if (Global.TEST) {
            btnExamList.setVisibility(View.VISIBLE);
            btnList.setVisibility(View.GONE);
            btnVerify.setVisibility(View.VISIBLE);
        } else {
            btnExamList.setVisibility(View.GONE);
            btnList.setVisibility(View.GONE);
            btnVerify.setVisibility(View.GONE);
        }
    }

    /**
     * Receives Global.NOTIFICATION each time a notice is closed, fails to load or returns a
     * non-200 code. It either requests the second notice page or moves on to initSetting.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "---------handleMessage:");

            switch (msg.what) {
                case Global.NOTIFICATION: // NOTI WEBVIEW 닫기.

                    // The second page is requested only while the stored value passes
                    // Utility.isDiffOfDate and chk_noti is still false. chk_noti is set before
                    // loading, so the next NOTIFICATION always reaches initSetting.
                    if (Utility.isDiffOfDate(Preferences.getIsShowNoti(mContext), 0)) { // 저장된 값은 기한(체크한 날 + 3일)
                        if (!chk_noti) {
                            chk_noti = true;
                            findViewById(R.id.intro_notification_btn_layout).setVisibility(View.VISIBLE);
                            findViewById(R.id.intro_notification_webView_close).setVisibility(View.GONE);
                            checkNotification("https://app.company.example/mobile/notice/m4sb/n.html");
                        } else {
                            // The receiver is removed first because initSetting broadcasts the app
                            // finish action, which this activity's own receiver would otherwise
                            // catch, closing this screen.
                            unregisterBaseReceiver();
                            initSetting();

                        }
                    } else {
                        unregisterBaseReceiver();
                        initSetting();

                    }

                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    // 실행 모드에 맞는 다음 화면으로 이동
    Handler handlerMenu = new Handler() {

        // Opens ListActivity in classroom mode or LoginForestActivity in forest mode and finishes
        // this screen. In any other run mode nothing opens. Every caller posts this message with a
        // 1500 ms delay.
        @Override
        public void handleMessage(Message msg) {
            if (Global.appRunMode == Global.RUN_MODE_CLASSROOM) {
                intent = new Intent(LoginActivity.this, ListActivity.class);
                startActivity(intent);
                finish();
            } else if (Global.appRunMode == Global.RUN_MODE_FOREST) {
                intent = new Intent(LoginActivity.this, LoginForestActivity.class);
                startActivity(intent);
                finish();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Posted from onCreate, so the permission dialog appears only after the layout has been on
     * screen for one second.
     */
    private Runnable taskPermission = new Runnable() {

        @Override
        public void run() {
            checkPermissions();
        }
    };

    /**
     * Asks only for the permissions not yet granted and then moves on to the first notice page. On
     * API 33 and above the set is audio and notifications; below that it is storage read and write
     * plus audio.
     */
    private void checkPermissions() {
        //필요한 퍼미션들을 정의
        String[] permissions;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //필요한 퍼미션들을 정의
            permissions = new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.POST_NOTIFICATIONS
            };
        } else {
            //필요한 퍼미션들을 정의
            permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
            };
        }

        // Collects the missing permissions. If the list is empty, the notice is loaded at once
        // without any system dialog.
        List<String> permissionList = new ArrayList<>();
        for (String s : permissions) {
            if (ActivityCompat.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(s);
            }
        }
        //모든 퍼미션이 허용되어 있는지 확인
        if (permissionList.size() > 0) {
            //거부된 퍼미션이 있으면 퍼미션설정을 요청
            String[] reqPermissions = new String[permissionList.size()];
            reqPermissions = permissionList.toArray(reqPermissions);

            //퍼미션 요청
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // The result arrives in onRequestPermissionsResult. Below API 23 permissions are
                // granted at install time, so the notice is loaded directly.
                requestPermissions(reqPermissions, REQUEST_PERMISSIONS_CODE);

            } else {
                checkNotification("https://app.company.example/mobile/notice/m4sb/uc.html");

            }
        } else {
            // 필요한 퍼미션이 설정 되었을 때
            checkNotification("https://app.company.example/mobile/notice/m4sb/uc.html");

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The first denied entry shows a toast and finishes the activity 1.5 seconds later; the
        // loop stops there. An empty grantResults array counts as all granted, so the notice is
        // loaded.
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            boolean isDenied = false;
            //권한을 모두 허용 했는지 체크
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isDenied = true;
                    Toast.makeText(this, "권한 동의 후 사용가능합니다.", Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1500);
                    break;
                }
            }
            if (!isDenied) {
                //모든 권한을 허용했을경우, 정의된다음 액션을 수행한다.
                checkNotification("https://app.company.example/mobile/notice/m4sb/uc.html");

            }
        }
    }

    /**
     * Opens the notice page with a blocking HTTPS request on the calling thread. Only a 200 reply
     * shows it in the WebView. Any other code, or any exception such as a timeout or a URL whose
     * connection is not HTTPS, sends NOTIFICATION so that startup goes on without a notice.
     */
    private void checkNotification(String url) {
        try {
            URL u = new URL(url);
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // StrictMode is relaxed on this thread just before the request, because the request
            // runs on the main thread.
            HttpsURLConnection connection = (HttpsURLConnection) u.openConnection();
            // 화면 스레드에서 기다리므로 응답 없는 공지 서버는 몇 초 뒤 건너뛴다
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);

            Log.e("ResponseCode", "" + connection.getResponseCode());

            if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                webView = (WebView) findViewById(R.id.intro_notification_webview);

                webView.setWebViewClient(new WebViewClient()); // 새창띄우기 않기
                webView.getSettings().setJavaScriptEnabled(true); // 자바 스크립트 사용 유무
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
                }
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);

                // This client replaces the one set a few lines above. After each load it clears
                // history and cache, so WebView back navigation sees only pages opened since then.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        view.clearHistory();
                        view.clearCache(true);
                        super.onPageFinished(view, url);

                        // Only the first notice page reveals the WebView close button, which
                        // broadcasts the finish action and so ends the activity.
                        if (url.contains("https://app.company.example/mobile/notice/m4sb/uc.html")) {
                            findViewById(R.id.intro_notification_webView_close).setVisibility(View.VISIBLE);
                        }

                    }
                });
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }
                webView.loadUrl(url);

                // The notice layout becomes visible only here. onBackPressed relies on that,
                // because a visible layout means webView has been assigned.
                findViewById(R.id.intro_notification_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.intro_notification_btn_chkbox).setOnClickListener(onClickListener);
                findViewById(R.id.intro_notification_btn_close).setOnClickListener(onClickListener);
                findViewById(R.id.intro_notification_webView_close).setOnClickListener(onClickListener);
            } else {
                mHandler.sendEmptyMessage(Global.NOTIFICATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(Global.NOTIFICATION);
        }
    }

    //configuration 정보 변경
    //공지사항 3일간 보지않기 체크 시 sharedPreference에 기한을 저장한다.
    //기한을 넘겨 값을 가지고 있으면 비교연산을 통해 다시 보여줘야 할 공지사항인지 판단한다.
    //저장 후 핸들러를 만들어 현재 activity작업을 이어나간다.
    private void setConfig() {
        Calendar cal = Calendar.getInstance();
        // When the checkbox is ticked, Calendar.add rolls over month and year ends when it moves
        // three days ahead. Utility.getCurrentYYYYMMDD2 then formats the result before it is
        // saved.
        if (is_noti) {
            cal.add(Calendar.DATE, 3);
            Preferences.setShowNoti(mContext, Utility.getCurrentYYYYMMDD2(cal));
        } else {
            Preferences.setShowNoti(mContext, "");
        }
        mHandler.sendEmptyMessage(Global.NOTIFICATION);
    }

    //onclicklistener 제작
    //checkBox클릭 ,webView 닫기, 공지사항에서 확인 누르기 3가지 종료
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        // The close button calls setConfig before hiding the layout. The message setConfig sends
        // is handled in a later loop pass, so the layout is already hidden when initSetting runs.
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.intro_notification_btn_chkbox:

                    ImageView check = (ImageView) findViewById(R.id.intro_notification_btn_chkbox);
                    // Each tap flips the flag and swaps the checked or unchecked image to match.
                    is_noti = !is_noti;
                    if (is_noti) {
                        check.setImageDrawable(getResources().getDrawable(R.drawable.btn_check_sel));
                    } else {
                        check.setImageDrawable(getResources().getDrawable(R.drawable.btn_check_nor));
                    }
                    break;
                case R.id.intro_notification_btn_close:
                    setConfig();
                    findViewById(R.id.intro_notification_layout).setVisibility(View.GONE);

                    break;
                case R.id.intro_notification_webView_close:
                    // The action string passed here does not change what is sent; the overload
                    // below always sends the finish action.
                    sendBroadcast("com.zalravan.fourskillbefly.ACTION_APP_FINISH");
                    break;
            }
        }
    };

    // 앱 종료 브로드캐스트 전송 (액션은 항상 ACTION_APP_FINISH)
    public void sendBroadcast(String action) {
        // Sends the finish action to any of the app's receivers. On API 34 and above setPackage
        // limits delivery to this app's own package.
        intent = new Intent();
        intent.setAction("com.zalravan.fourskillbefly.ACTION_APP_FINISH");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            intent.setPackage(getApplicationContext().getPackageName());
        }
        sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while no notice layout is visible, which covers the whole login flow
        // after the notice closes.
        if (findViewById(R.id.intro_notification_layout).getVisibility() == View.GONE) {
            return;
        }

        // While the first notice is shown, two presses within 2000 ms end the process. For
        // example, pressing at time t shows a toast; pressing again at t+1500 exits, while
        // pressing at t+2500 shows the toast again and restarts the window.
        if (!chk_noti) {

            if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
                backKeyPressedTime = System.currentTimeMillis();
                Toast.makeText(this, "뒤로가기 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
                return;
            }
            if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {

                ActivityCompat.finishAffinity(this);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
                finish();
            }
        } else {

            // On the second notice page, back first walks the WebView history and then behaves
            // like the close button.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                setConfig();
                findViewById(R.id.intro_notification_layout).setVisibility(View.GONE);

            }
        }
    }

    //초기화 시작
    private void initSetting() {

        // initData must run first so that isLoginApp, mAppCall and the Global numbers are set
        // before modeStart reads them. mHttpRequest must also exist before the version-check
        // methods use it.
        initData();

        mHttpRequest = new HttpRequest(this);
        initLayout();

        // 여기서 처음부터 시작
        modeStart();

        // Sent after the receiver was unregistered by the NOTIFICATION handler, so this activity
        // keeps running while other receivers of the action finish.
        intent = new Intent();
        intent.setAction("com.zalravan.fourskillbefly.ACTION_APP_FINISH");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            intent.setPackage(getApplicationContext().getPackageName());
        }
        sendBroadcast(intent);
    }


    /**
     * 버전 업데이트 체크 응답 파싱
     *
     * @param data 서버 응답 XML
     */
    public int parsingNewUpdate(String data) {

        // Walks the XML once and stores the text that follows the APP_VERSION, APP_URL and
        // IS_FORCE tags, matched without regard to case. It returns 0 when parsing ends normally.
        // For example, <APP_VERSION>2.1.0</APP_VERSION><IS_FORCE>1</IS_FORCE> sets mNewVersion to
        // "2.1.0" and isForce to true. Tags that are absent leave the earlier field values in
        // place.
        XmlPullParserFactory factory = null;
        XmlPullParser parser = null;

        try {
            factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();

            parser.setInput(new StringReader(data));
            int eventType = parser.getEventType();
            String tag = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        if (tag.equals("REQUEST_STATUS")) {
                            if ("0".equals(parser.getText()) || "2".equals(parser.getText()))
                                return -1;
                        }
                        // Each matched tag advances one event to its text node. The loop's own
                        // next() then skips the end tag.
                        if (tag.equalsIgnoreCase("APP_VERSION")) {
                            eventType = parser.next();
                            mNewVersion = parser.getText();
                        } else if (tag.equalsIgnoreCase("APP_URL")) {
                            eventType = parser.next();
                            mUpdateUrl = parser.getText();
                        } else if (tag.equalsIgnoreCase("IS_FORCE")) {
                            eventType = parser.next();

                            if (parser.getText().equals("1")) {
                                isForce = true;
                            } else {
                                isForce = false;
                            }
                        }

                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // A parse failure shows a dialog through Dialogs.showAndFinishDialog and returns -1.
            // Callers then do nothing further.
            e.printStackTrace();
            Dialogs.showAndFinishDialog(this, "사용자 정보를 찾을 수 없습니다.\r\n\r\n로그인 후 다시 시도해 주세요.", this);
            return -1;
        }

        return 0;

    }

    /**
     * The exam list button finishes this screen. The list and verify buttons open their screens on
     * top of it and leave it in the back stack.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_exam_list) {
            intent = new Intent(LoginActivity.this, PaperListActivity.class);
            startActivity(intent);
            finish();
        } else {
            if (viewId == R.id.btn_list) {

                intent = new Intent(LoginActivity.this, PaperListActivity.class);
                startActivity(intent);

            } else {
                if (viewId == R.id.btn_verify) {
                    intent = new Intent(LoginActivity.this, VerifyActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Handles results from the popups shown by Utility.showPopup, keyed by the popup type passed
     * as the request code. A RESULT_OK on the update popup either opens the market page or starts
     * the APK download.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case Global.POPUP_TYPE_UPDATE:

                    // The market page is used only for the standalone classroom app, meaning it is
                    // not the login app, not forest mode and not hybrid. Every other case
                    // downloads mUpdateUrl into Global.BEFLY_FULL_PATH plus "update".
                    if (isLoginApp == false && Global.appRunMode != Global.RUN_MODE_FOREST && Global.isWooyongHybrid == false) {
                        Intent marketIntent = new Intent(android.content.Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("market://details?id=" + Global.MARKET_PACKAGE_NAME));
                        startActivity(marketIntent);
                        finish();
                        break;
                    }
                    String path = Global.BEFLY_FULL_PATH + "update";
                    new UpdateAsync(this, mUpdateUrl, path, this).execute("");

                    break;

                case Global.POPUP_TYPE_LOGIN:
                    // After the login popup succeeds, the menu opens 1.5 seconds later, and
                    // Crashlytics tags later reports with the customer number.
                    handlerMenu.sendEmptyMessageDelayed(0, 1500);
                    FirebaseCrashlytics.getInstance().setUserId(Global.mCustomerNo);
                    break;
                case POPUP_LOCAL_LOGIN_ERROR:
                    finish();
                    break;
                case Global.POPUP_TYPE_NOT_LOGIN:
                    finish();
                    break;
                default:
                    break;
            }
        } else {
            // Cancel on the update popup: in standalone classroom mode a forced update finishes
            // and an optional one shows the login popup. Standalone non-classroom, non-forest
            // modes finish. The login app and forest mode go on to the menu.
            if (resultCode == RESULT_CANCELED) {
                switch (requestCode) {
                    case Global.POPUP_TYPE_UPDATE:
                        //업데이트를 선택하면 일단 cancelable 팝업을 그냥 날려보내고 리슨너에서 처리한다.
                        //finish는 취소 눌렀을때 코딩한다.
                        if (isLoginApp == false && Global.appRunMode != Global.RUN_MODE_FOREST) {
                            if (Global.appRunMode == Global.RUN_MODE_CLASSROOM) {
                                if (isForce) {
                                    finish();
                                } else {
                                    Utility.loginPopup(this);
                                }
                            } else {
                                finish();
                            }
                            break;
                        }
                        handlerMenu.sendEmptyMessageDelayed(0, 1500);

                        break;
                    case Global.POPUP_TYPE_LOGIN:

                        // Cancelling the login popup closes every screen that has the finish
                        // receiver registered, then this one.
                        intent = new Intent();
                        intent.setAction("com.zalravan.fourskillbefly.ACTION_APP_FINISH");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            intent.setPackage(getApplicationContext().getPackageName());
                        }
                        sendBroadcast(intent);

                        finish();
                        break;
                    case Global.POPUP_TYPE_NOT_LOGIN:
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * 업데이트가 되었을 경우
     */
    private void ExecuteApk(String path, String name) {
        // Opens the system installer for the downloaded APK. On API 24 and above the file is
        // shared through the app's FileProvider with a read grant, and it is started from the
        // application context, which needs FLAG_ACTIVITY_NEW_TASK. Older versions use a file Uri
        // and finish this screen.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                Uri apkURI = FileProvider.getUriForFile(getApplicationContext(), "com.zalravan.fourskillbefly.fileprovider", new File(path + "/" + name));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkURI, "application/vnd.android.package-archive");

                getApplicationContext().startActivity(intent);


            } else {
                Uri apkUri = Uri.fromFile(new File(path + "/" + name));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Routes each reply by syncKey. VERSION_CHECK offers an optional update only when the server
     * version differs from the current one, Utility.compareVersion returns a positive value and
     * this is not an auto-login. Otherwise the menu opens after 1.5 seconds. A parse failure stops
     * here, because parsingNewUpdate has already shown its dialog.
     */
    @Override
    public void requestRawOnSuccess(String tag, String syncKey, String rawValue) {
        Log.i("4skil", "[LoginActivity::requestRawOnSuccess]" + rawValue);
        try {
            if (CONTENT_TYPE_VERSION_CHECK.equals(syncKey)) {
                if (parsingNewUpdate(rawValue) == 0) {
                    // 업데이트가 필요한 경우
                    String curVer = getVersionName(mContext);
                    if (!mNewVersion.equals(curVer)) {
                        if (Utility.compareVersion(mNewVersion, curVer) > 0 && isAutoLogin == false)
                            Utility.showPopup(this, Global.POPUP_TYPE_UPDATE, "업데이트", getString(R.string.string_update_command), "확인", "다음에", Global.POPUP_TYPE_YES_NO);
                        else {
                            handlerMenu.sendEmptyMessageDelayed(0, 1500);
                        }
                        return;
                    } else {

                        // 업데이트가 필요없는 경우
                        handlerMenu.sendEmptyMessageDelayed(0, 1500);
                        return;
                    }
                }
            } else if (CONTENT_TYPE_WAS_LOGIN.equals(syncKey)) {
                // A new HttpRequest is created after destroy(), so later requests from this screen
                // do not reuse the old instance.
                int isLogin = resultChkXml(rawValue);
                HttpRequest.destroy();
                mHttpRequest = new HttpRequest(this);
                // 로그인 데이터 셋팅 성공일경우
                if ((isLogin == 0)) {
                    parsingMemberInfo(rawValue);

                    // ListActivity opens only when both parsed credentials are non-empty.
                    // Otherwise this screen stays without a further step.
                    if (!Global.memId.isEmpty() && !Global.memPw.isEmpty()) {
                        Intent i = new Intent(this, ListActivity.class);
                        startActivity(i);
                        finish();

                    }
                } else {
                    // 아무것도 안떳으면
                    Utility.showPopup(this, POPUP_LOCAL_LOGIN_ERROR, "비밀번호", "예시닷컴 계정이 없습니다.\n예시닷컴 회원가입이 필요합니다.\n 선생님께 문의해주세요", "확인", "", Global.POPUP_TYPE_YES);
                }
            } else if (CONTENT_TYPE_WAS_AGENCY.equals(syncKey)) {
                // 기관번호 가져옴.

                JSONObject jObject = new JSONObject(rawValue);
                // The agency number comes from the JSON field "out1". A missing field gives an
                // empty string, and the forest version check still runs with it.
                Global.mAgencyNo = jObject.optString("out1").toString();
                doVersionCheckF();
            } else if (CONTENT_TYPE_VERSION_CHECK_F.equals(syncKey)) {
                if (parsingNewUpdate(rawValue) == 0) {

                    // 업데이트가 필요한 경우
                    String curVer = getVersionName(mContext);
                    if (!mNewVersion.equals(curVer)) {

                        if (Utility.compareVersion(mNewVersion, curVer) > 0)
                            Utility.showPopup(this, Global.POPUP_TYPE_UPDATE, "업데이트", getString(R.string.string_update_command), "확인", "다음에", Global.POPUP_TYPE_YES_NO);
                        else {
                            if (Global.isWooyongHybrid) {
                                checkAutoLogin();
                            }else{
                                getInfo();
                            }

                        }
                        return;
                    } else {
                        if (Global.isWooyongHybrid) {
                            checkAutoLogin();
                        }else{
                            getInfo();
                        }
                    }
                }
            } else if (CONTENT_TYPE_VERSION_CHECK_G.equals(syncKey)) {
                if (parsingNewUpdate(rawValue) == 0) {

                    // 업데이트가 필요한 경우
                    String curVer = getVersionName(mContext);
                    if (!mNewVersion.equals(curVer)) {
                        if (Utility.compareVersion(mNewVersion, curVer) > 0) {
                            // 업데이트를 해야 하는 경우에
                            if (isForce) {
                                // 업데이트 필수
                                Utility.showPopup(this, Global.POPUP_TYPE_UPDATE, "업데이트", getString(R.string.string_update_command), "확인", "다음에", Global.POPUP_TYPE_YES);
                            } else {
                                // 업데이트 선택
                                Utility.showPopup(this, Global.POPUP_TYPE_UPDATE, "업데이트", getString(R.string.string_update_command), "확인", "다음에", Global.POPUP_TYPE_YES_NO);
                            }
                        } else {
                            checkAutoLogin();
                        }
                    } else {
                        // 자동로그인
                        checkAutoLogin();
                    }


                }

            } else if (syncKey.equals(CONTENT_TYPE_LOCAL_LOGIN)) {
                System.out.print(rawValue);
                try {
                    JSONObject jObject = new JSONObject(rawValue);

                    String out2 = jObject.optString("out2").toString();
                    if (out2.equals("-1") || out2.equals("0")) {
                        Global.memId = "";
                        Global.memPw = "";
                        Utility.loginPopup(this);
                    } else {
                        JSONArray jArray = jObject.getJSONArray("out1");

                        JSONObject firstRow = jArray.getJSONObject(0);

                        isAutoLogin = true;
                        doVersionCheck();
                        Global.mCustomerNo = firstRow.optString("customer_no").toString();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        } catch (Exception e) {
            // Any other failure, such as a null mNewVersion or syncKey, ends the activity.
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Failed raw requests show the server or error message through Dialogs.showAndFinishDialog.
     */
    @Override
    public void requestRawOnError(String resultCode, String message) {
        Dialogs.showAndFinishDialog(this, message, this);
    }

    /**
     * Called directly from UpdateAsync.doInBackground, so the installer is launched from the
     * background thread before the progress dialog is hidden.
     */
    @Override
    public void downloadOnSuccess(String syncKey, String path, String name) {
        DebugSet.e("TAG", "[LoginActivity::downloadOnSuccess]" + syncKey + "," + path + "," + name);
        ExecuteApk(path, name);
    }

    /**
     * Returns -1 when the first LOGIN element's text is "0" or when parsing throws. It returns 0
     * for any other LOGIN text or when no LOGIN tag exists. For example, <LOGIN>1</LOGIN> gives 0.
     */
    private int resultChkXml(String data) {
        try {
            XmlPullParserFactory factory = null;
            XmlPullParser parser = null;

            factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();

            parser.setInput(new StringReader(data));
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("LOGIN")) {
                            if ("0".equals(Utility.getTagText(parser))) {
                                return -1;
                            } else {
                                return 0;
                            }

                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return 0;
    }

    /**
     * Copies the text after ID and PASSWD into Global after URL-decoding it as UTF-8. For example,
     * "a%40b" becomes "a@b", and a literal "+" becomes a space. Null text leaves the field as it
     * was. The caller ignores the return value.
     */
    private int parsingMemberInfo(String data) {
        try {
            XmlPullParserFactory factory = null;
            XmlPullParser parser = null;

            factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();

            parser.setInput(new StringReader(data));
            int eventType = parser.getEventType();
            String tag = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        if (tag.equals("REQUEST_STATUS")) {
                            if ("0".equals(parser.getText()) || "2".equals(parser.getText())) {
                                return -1;
                            }
                        } else if (tag.equalsIgnoreCase("ID")) {
                            eventType = parser.next();
                            if (parser.getText() != null) {
                                Global.memId = URLDecoder.decode(parser.getText(), "UTF-8");
                            }
                        } else if (tag.equalsIgnoreCase("PASSWD")) {
                            eventType = parser.next();
                            if (parser.getText() != null) {
                                Global.memPw = URLDecoder.decode(parser.getText(), "UTF-8");
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    @Override
    /**
     * UpdateAsync 의 백그라운드 스레드에서 호출되므로
     * runOnUiThread( Runnable )을 통해 다이얼로그를 띄운다.
     */
    public void downloadOnError(String syncKey, final String msg) {
        // onCancelled also calls this method, but on the main thread, where runOnUiThread runs the
        // dialog at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialogs.showAndFinishDialog(LoginActivity.this, msg, LoginActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        // Registered on every resume, so finish broadcasts reach this screen again after it
        // returns to the foreground.
        super.onResume();
        registerBaseReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            Log.i("로그","base Activity onPause");
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * 업데이트 파일다운로드 비동기 태스크
     *
     */
    class UpdateAsync extends AsyncTask<String, Object, Object> {
        /**
         * Downloads the update APK into mTarget under the last path segment of mSrc. It reports
         * bytes to the shared progress dialog, announces the file to the media scanner, and hands
         * the file to downloadOnSuccess. Failures reach iResult.downloadOnError with a message
         * that includes resMsg.
         */
        ProgressDialog dialog = null;
        Activity mParent;
        String mSrc;
        String mTarget;
        String resCode;
        String resMsg;
        IDownloadResult iResult;
        private CustomProgressbarDialog mStartDialog = null;

        public UpdateAsync(Activity parent, String src, String target, IDownloadResult _iResult) {
            mParent = parent;
            mSrc = src;
            mTarget = target;
            iResult = _iResult;
        }

        private void showLoadingDialog() {
            mStartDialog = CustomProgressbarDialog.show(mParent, "최신 버전 다운로드 중...");
        }

        private void hideLoadingDialog() {
            if (mStartDialog != null) {
                mStartDialog.dismiss();
                mStartDialog = null;
            }
        }

        @Override
        protected void onPreExecute() {
            showLoadingDialog();
        }

        @Override
        protected Object doInBackground(String... params) {
            URL url;

            // Without a network, cancel(false) makes the framework call onCancelled instead of
            // onPostExecute. onCancelled hides the dialog and reports resMsg.
            if (!Utility.isNetworkAvailable()) {
                resMsg = HttpErrorType.getMessage("00001");
                cancel(false);
                return null;
            }

            try {
                // 경로가 존재하지 않을 경우를 대비해서 새로 만들어 준다.
                File dir = new File(mTarget);
                // mkdirs creates missing parent folders as well. Its result is not checked, so a
                // failure shows up as an IOException when the output file opens.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                url = new URL(mSrc);
                // The file name is everything after the last '/'. For example, a source ending in
                // "/files/app.apk" is saved as mTarget + "/app.apk".
                String fileName = new File(mSrc).getName();
                String target = mTarget + "/" + fileName;
                OutputStream output = new BufferedOutputStream(new FileOutputStream(target));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(30000);
                int bufferLength = 8109;
                // getContentLength is -1 when the server sends no length, and that value becomes
                // the dialog's maximum.
                CustomProgressbarDialog.setMax(conn.getContentLength());
                BufferedInputStream is = new BufferedInputStream(conn.getInputStream(), bufferLength);
                byte data[] = new byte[bufferLength];
                int read = 0;
                while (true) {
                    if ((read = is.read(data)) == -1) {
                        break;
                    } else {
                        output.write(data, 0, read);
                        // Each chunk's byte count is added to the current progress in
                        // onProgressUpdate, so the bar shows the running total. For example,
                        // chunks of 8109 and 500 bytes give 8609.
                        publishProgress(read);
                    }
                }
                is.close();
                output.close();

                intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + mTarget + "/" + fileName));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    intent.setPackage(getApplicationContext().getPackageName());
                }
                sendBroadcast(intent);
                // Reached only after both streams have closed, so the installer sees the complete
                // file.
                downloadOnSuccess(CONTENT_TYPE_VERSION_CHECK, mTarget, fileName);
                return null;
            } catch (SocketTimeoutException e1) {
                resCode = "00444";
                resMsg = "네트워크 연결시간 초과";
            } catch (UnknownHostException e) {
                resCode = "00443";
                resMsg = "서버 요청 오류";
            } catch (IOException e) {
                resCode = "";
                resMsg = "네트워크 설정을 확인 해주세요.";
            }
            // Each of the three caught network errors falls through to here with its own resMsg.
            // Other exception types are not caught by this block.
            iResult.downloadOnError(CONTENT_TYPE_VERSION_CHECK, "최신버전 어플 다운로드 실패 ! \n\n" + resMsg);
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // Adds the chunk size to the dialog's current value rather than setting it, which
            // keeps the count cumulative across updates.
            CustomProgressbarDialog.setProgress(CustomProgressbarDialog.getProgress()
                    + ((Integer) values[0]).intValue());
        }

        @Override
        protected void onPostExecute(Object result) {
            hideLoadingDialog();
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute after cancel(false), so the dialog is dismissed on
            // this path too.
            hideLoadingDialog();
            iResult.downloadOnError(CONTENT_TYPE_VERSION_CHECK, "최신버전 어플 다운로드 실패 ! \n\n" + resMsg);
        }
    }

    /**
     * Resets the customer and agency numbers and checks for the login app. It then takes the int
     * extras CustomerNo, AgencyNo and TeacherNo. For example, CustomerNo 1234 with AgencyNo 56
     * sets "1234" and "56" and marks mAppCall. A missing or zero CustomerNo leaves both empty and
     * mAppCall false.
     */
    private void initData() {

        // CustomerNo초기화
        Global.mCustomerNo = "";
        Global.mAgencyNo = "";

        // 1. ContentProvider로 정보 조회
        try {
            // The result is discarded. Only whether the call throws matters, because it decides
            // isLoginApp.
            mContext.getContentResolver().call(CONTENT_URI, "getCustomer()", null, null);
            isLoginApp = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        if (extras.getInt("CustomerNo") == 0) {
            return;
        } else {
            Global.mCustomerNo = Integer.toString(extras.getInt("CustomerNo"));
            Global.mAgencyNo = Integer.toString(extras.getInt("AgencyNo"));
            Global.mTeacherNo = Integer.toString(extras.getInt("TeacherNo"));
            mAppCall = true;
        }
    }

    /**
     * Finishes this activity when the app's finish action arrives; other actions are ignored.
     */
    public class MyBaseReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.zalravan.fourskillbefly.ACTION_APP_FINISH"))
            {
                LoginActivity.this.finish();
            }

        }
    }

    /**
     * 이 앱의 종료 이벤트를 받기위한 리시버를 등록 (다른 앱의 브로드캐스트는 받지 않는다)
     */
    private void registerBaseReceiver() {
        if (this.mBaseReceiver != null) {
            if (isBaseReceiverRegistered == false) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // On API 33 and above the receiver is registered as not exported, so only
                        // broadcasts from this app can reach it.
                        registerReceiver(this.mBaseReceiver, new IntentFilter("com.zalravan.fourskillbefly.ACTION_APP_FINISH"), RECEIVER_NOT_EXPORTED);
                    } else {
                        registerReceiver(this.mBaseReceiver, new IntentFilter("com.zalravan.fourskillbefly.ACTION_APP_FINISH"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The flag is set even when registration threw, so no retry happens until
                    // unregisterBaseReceiver clears it.
                    isBaseReceiverRegistered = true;
                }
            }
        }
    }

    /**
     * 이 앱의 종료 이벤트를 받기위한 리시버를 해제
     */
    private void unregisterBaseReceiver() {
        if (this.mBaseReceiver != null) {
            if (isBaseReceiverRegistered == true) {
                try {
                    // An IllegalArgumentException means the receiver was not registered; it is
                    // logged, and the flag is cleared in either case.
                    unregisterReceiver(this.mBaseReceiver);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "Receiver not registered");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    isBaseReceiverRegistered = false;
                }
            }
        }
    }

    /**
     * Picks the startup path. Classroom hybrid reads credentials from the intent and then the
     * agency. Standalone classroom reads the intent and then the general version check. The login
     * app reads the provider and then either VERSION_CHECK or a not-logged-in popup. Forest mode
     * goes straight to the agency lookup. Any exception shows a dialog that ends this screen.
     */
    private void modeStart() {
        try {
            if (Global.appRunMode == Global.RUN_MODE_CLASSROOM) {

                // 멀티스코어인경우
                if (Global.isWooyongHybrid) {
                    doGetSBLoginInfo();
                    getAgencyInfo();

                } else {
                    // 일반 실행인 경우
                    if (!isLoginApp) { // 로그인앱이 아닌경우
                        // 멀티스코어 런칭이나 ------------------------------ 개별로 실행되는 경우
                        doGetSBLoginInfo(); // 먼저 회원정보를 받아두고 --
                        doVersionCheckG(); //  일반 업데이트 체크를 하고 회원정보까서 로그인 요청하고  ---
                    } else { // 통합로그인 런칭
                        // 업데이트부터 하고 넘어간다.
                        doGetUserInfo(); // 고객번호 데이터를 가져와야 함.
                        // The not-logged-in popup appears only when both id and password are
                        // empty; one value alone still goes on to the version check.
                        if (TextUtils.isEmpty(Global.memId) && TextUtils.isEmpty(Global.memPw)) { // 로그인앱에 사용자가 없으면 null
                            Utility.showPopup(this, Global.POPUP_TYPE_NOT_LOGIN, "", getString(R.string.string_no_login), "확인", "다음에", Global.POPUP_TYPE_YES);
                        } else {
                            doVersionCheck();
                        }


                    }
                }
            } else if (Global.appRunMode == Global.RUN_MODE_FOREST) {
                // 런쳐 검색모드
                // 기관번호가져옴 - 선생님번호
                getAgencyInfo();
            }

        } catch (Exception e) {
            Dialogs.showAndFinishDialog(this, "사용자 정보를 찾을 수 없습니다.\r\n\r\n로그인 후 다시 시도해 주세요.", this);
        }
    }

    private void getAgencyInfo() {


        // Hybrid builds that Utility.isExistAgencyInfo accepts skip the intent lookup and go
        // straight to auto-login.
        if(Global.isWooyongHybrid && Utility.isExistAgencyInfo(this)){
            checkAutoLogin();
            return;
        }

        // On this device type the manual login popup replaces the whole agency and server setup.
        if (Global.IS_SMT380_DEVICE) {
            Utility.loginPopup(this);
            return;
        }

        // 기관번호 가져옴.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        Global.mAgencyNo = intent.getStringExtra("AgencyNo");
        Global.mTeacherNo = intent.getStringExtra("TeacherNo");

        try {
            // 4skillBefly, LMSbefly 실행상태확인
            Global.mLMSStatus = intent.getStringExtra("KEY_LMS_STATUS");
            // A missing extra becomes "0", and so does any exception while reading it; the
            // KEY_CENTER read below does the same.
            if (null == Global.mLMSStatus) {
                Global.mLMSStatus = "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
            Global.mLMSStatus = "0";
        }

        try {
            // LMS 서버/로컬서버 판단
            Global.mCenter = intent.getStringExtra("KEY_CENTER");
            if (null == Global.mCenter) {
                Global.mCenter = "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
            Global.mCenter = "0";
        }

        // KEY_CENTER "0", or a missing value, selects the local server address; any other value
        // selects the remote LMS host.
        if (Global.mCenter.equals("0")) {
            Global.localServer = "http://192.168.0.2/"; // 로컬 서버
        } else {
            Global.localServer = "http://lms.company.example/"; // 원격 서버
        }

        // 원격 테스트서버 사용
        String testUrl = intent.getStringExtra("TestUrl");
        if (null != testUrl) {
            Global.localServer = "http://" + testUrl + "/";
        }

        Log.i(TAG, "Global.localServer->" + Global.localServer);

        doVersionCheckF();
    }

    private void getInfo() {
        // Only a launch with a nonzero CustomerNo sends the WAS login request. Any other launch
        // opens the menu after 1.5 seconds.
        if (mAppCall) {
            if (mHttpRequest != null)
                HttpRequest.destroy();

            mHttpRequest = new HttpRequest(this);
            // When either number is empty, no request is sent and no screen opens.
            if (!Global.mCustomerNo.isEmpty() && !Global.mAgencyNo.isEmpty()) {
                mHttpRequest.setWasLoginInfo(CONTENT_TYPE_WAS_LOGIN);
                RequestRawAsync task = new RequestRawAsync(this, this);
                task.setHttpRequest(mHttpRequest);
                task.execute("");
            }
        } else {
            handlerMenu.sendEmptyMessageDelayed(0, 1500);
        }
    }

    /**
     * Builds the classroom version-check query from the member id, agency number, version name and
     * MAC address. It sends the query on the shared mHttpRequest, and the reply is routed to the
     * VERSION_CHECK branch. For example, memId "user1" with an empty agency gives
     * "...MCode=user1&ACode=&Version=...".
     */
    void doVersionCheck() {
        mHttpRequest.setEncoder("utf-8");

        String url = Global.url + "/mb/";
        url += "mb_checkVersion.jsp?";
        url += "MCode=" + Global.memId;
        url += "&ACode=" + Global.mAgencyNo;
        url += "&Version=" + Utility.getVersionName(mContext);
        url += "&MAC=" + Utility.getMacAddress(mContext);
        mHttpRequest.mContentType = CONTENT_TYPE_VERSION_CHECK;
        mHttpRequest.setNewUpdate(url);

        RequestRawAsync task = new RequestRawAsync(this, this);
        task.setHttpRequest(mHttpRequest);
        task.execute("");

        FirebaseAnalytics.getInstance(this).setUserProperty("APP_KIND", "교실");
        FirebaseCrashlytics.getInstance().log("교실용");
    }

    // 멀티스코어 업데이트 체크
    void doVersionCheckF() {
        // Builds the forest check on the shared request; its reply is routed to VERSION_CHECK_F.
        // Hybrid builds with a null or empty agency number send the fixed in2 and in3 values shown
        // below. All other cases send Global.mAgencyNo and Global.mTeacherNo.
        mHttpRequest.setEncoder("utf-8");

        String url = Global.url + "/mb/";
        url += "mb_FcheckLauncher_center.jsp?";
        url += "p_nm=QlNfUEtHX000U0JfQ09NTU9OLlNQX0NIRUNLX1ZFUlNJT05fQ0VOVEVSX0ZPUkVTVA==";

        // 하이브리드 버전에서 기관번호가 없으면 기본 기관번호와 선생님번호를 사용한다
        if (Global.isWooyongHybrid && (Global.mAgencyNo == null || "".equals(Global.mAgencyNo))) {
            // 기본 기관 검색정보
            url += "&in2=6680222976";
            url += "&in3=0";
        } else {
            // 기관번호가져옴 - 선생님번호
            url += "&in2=" + Global.mAgencyNo;
            url += "&in3=" + Global.mTeacherNo;
        }
        Log.i("hy", url);
        mHttpRequest.mContentType = CONTENT_TYPE_VERSION_CHECK_F;
        mHttpRequest.setNewUpdate(url);

        RequestRawAsync task = new RequestRawAsync(this, this);
        task.setHttpRequest(mHttpRequest);
        task.execute("");
        FirebaseCrashlytics.getInstance().log("숲용");


        FirebaseAnalytics.getInstance(this).setUserProperty("APP_KIND", "숲");
    }

    // 일반용 업데이트 체크
    void doVersionCheckG() {
        // The agency number may still be the empty string set by initData, so ACode can be sent
        // empty. The reply is routed to VERSION_CHECK_G.
        mHttpRequest.setEncoder("utf-8");

        String url = Global.url + "/mb/";
        url += "mb_GcheckVersion.jsp?";
        url += "ACode=" + Global.mAgencyNo;
        url += "&Version=" + Utility.getVersionName(mContext);
        url += "&MAC=" + Utility.getMacAddress();

        mHttpRequest.mContentType = CONTENT_TYPE_VERSION_CHECK_G;
        mHttpRequest.setNewUpdate(url);

        RequestRawAsync task = new RequestRawAsync(this, this);
        task.setHttpRequest(mHttpRequest);
        task.execute("");

        FirebaseAnalytics.getInstance(this).setUserProperty("APP_KIND", "범용");
        FirebaseCrashlytics.getInstance().log("범용");
    }


    private void checkAutoLogin() {
        // The login popup appears only when both values are empty. If just one is present, login
        // still sends it.
        if ("".equals(Global.memId) && "".equals(Global.memPw))
            Utility.loginPopup(this);
        else {
            login();
        }
    }

    /**
     * Sends the stored credentials as a LOCAL_LOGIN request on the shared HttpRequest. The reply
     * sets the customer number and starts VERSION_CHECK.
     */
    private void login() {
        String id = Global.memId;
        String pw = Global.memPw;
        mHttpRequest.setLoginInfo(CONTENT_TYPE_LOCAL_LOGIN, id, pw);
        RequestRawAsync task = new RequestRawAsync(this, this, true);
        task.setHttpRequest(mHttpRequest);
        task.execute("");
    }

    private void delFile() {
        if (Global.appRunMode == Global.RUN_MODE_CLASSROOM) {
            try {

                Process localProcess = Runtime.getRuntime().exec("su");
                DataOutputStream out = new DataOutputStream(localProcess.getOutputStream());
                out.writeBytes("mount -o remount,rw /system\n");
                out.writeBytes("rm -f /system/app/FourSkillBefly.apk\n");
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
}
