/*
 * Runs a settings screen that opens system Wi-Fi, Bluetooth, display and date screens, shows free
 * and total space under the app's storage path, can wipe stored learning data, and checks for and
 * installs a newer build. The update path runs from doVersionCheck through RequestRawAsync to
 * requestRawOnSuccess. There parsingNewUpdate fills mNewVersion and mUpdateUrl, and a newer
 * version raises a yes/no popup. A yes returns through onActivityResult, which starts UpdateAsync
 * to download the file and pass it to ExecuteApk for the package installer. mUpdateUrl must
 * already be parsed before that popup answer arrives, since the download reads it. Failures at
 * either stage show a dialog through Dialogs.showAndFinishDialog with this activity passed in.
 */
package com.zalravan.fourskillbefly;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalravan.fourskillbefly.http.HttpErrorType;
import com.zalravan.fourskillbefly.http.HttpRequest;
import com.zalravan.fourskillbefly.http.IDownloadResult;
import com.zalravan.fourskillbefly.http.IRequestRawResult;
import com.zalravan.fourskillbefly.http.RequestRawAsync;
import com.zalravan.fourskillbefly.popup.PopupYesNo;
import com.zalravan.fourskillbefly.utils.CustomProgressbarDialog;
import com.zalravan.fourskillbefly.utils.DebugSet;
import com.zalravan.fourskillbefly.utils.Dialogs;
import com.zalravan.fourskillbefly.utils.Utility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Acts as its own listener for both the raw version request and the file download, so all results
 * of the update flow come back into this activity.
 */
public class SettingActivity extends Activity implements
        IRequestRawResult, IDownloadResult {
    TextView txtVersion;
    /**
     * Set from the APP_VERSION element by parsingNewUpdate and compared against the installed
     * version name; it stays null until a response containing that element is parsed.
     */
    private String mNewVersion;
    /**
     * Set from APP_URL by parsingNewUpdate; UpdateAsync downloads from it and names the saved file
     * after its last path segment.
     */
    private String mUpdateUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        FirebaseCrashlytics.getInstance().log(getClass().getName());

        findViewById(R.id.btn_close).setOnClickListener(clickListener);
        txtVersion = (TextView) findViewById(R.id.txt_version);
        txtVersion.setText("v" + Utility.getVersionName(getApplicationContext()));
        Button btnWIFI = (Button) findViewById(R.id.btn_wifi);
        // The Wi-Fi button works only in classroom run mode; in any other mode it is hidden and
        // gets no listener.
        if (Global.appRunMode == Global.RUN_MODE_CLASSROOM) {
            btnWIFI.setOnClickListener(clickListener);
        } else {
            btnWIFI.setVisibility(View.GONE);
        }
        findViewById(R.id.btn_bluetooth).setOnClickListener(clickListener);
        findViewById(R.id.btn_display).setOnClickListener(clickListener);
        findViewById(R.id.btn_date).setOnClickListener(clickListener);
        findViewById(R.id.btn_clear).setOnClickListener(clickListener);
        findViewById(R.id.btn_update).setOnClickListener(clickListener);

        TextView initLog = (TextView) findViewById(R.id.txt_data_chk);
        // When storage is not mounted read-write, both sizes come back as -1 and formatSize prints
        // them as "-1" with no unit.
        initLog.setText("사용가능한 메모리 : " + formatSize(getExternalMemorySize())
                + " / 전체 메모리 :" + formatSize(getTotalExternalMemorySize()));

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
     * Shared by every button registered in onCreate and dispatches on the clicked view's id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.btn_close:
                    finish();
                    overridePendingTransition(R.anim.close_enter_anim, R.anim.close_exit_anim);
                    break;

                case R.id.btn_wifi:
                    intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                    intent.putExtra("extra_prefs_show_button_bar", true);
                    intent.putExtra("extra_prefs_set_next_text", "");
                    intent.putExtra("extra_prefs_set_back_text", getString(R.string.string_common_close));
                    // Request code 0 has no case in onActivityResult, so whatever the Wi-Fi screen
                    // returns is ignored.
                    startActivityForResult(intent, 0);
                    break;

                case R.id.btn_bluetooth:
                    // Targets a fixed activity class inside the system settings package rather
                    // than a public settings action.
                    intent = new Intent(Intent.ACTION_MAIN).setComponent(
                            new ComponentName("com.android.settings", "com.android.settings.bluetooth.BluetoothSettings"));
                    intent.putExtra("extra_prefs_show_button_bar", true);
                    intent.putExtra("extra_prefs_set_next_text", "");
                    intent.putExtra("extra_prefs_set_back_text", getString(R.string.string_common_close));
                    startActivity(intent);
                    break;

                case R.id.btn_display:
                    intent = new Intent(Intent.ACTION_MAIN).setComponent(
                            new ComponentName("com.android.settings", "com.android.settings.DisplaySettings"));
                    intent.putExtra("extra_prefs_show_button_bar", true);
                    intent.putExtra("extra_prefs_set_next_text", "");
                    intent.putExtra("extra_prefs_set_back_text", getString(R.string.string_common_close));
                    startActivity(intent);
                    break;

                case R.id.btn_date:
                    intent = new Intent(Intent.ACTION_MAIN).setComponent(
                            new ComponentName("com.android.settings", "com.android.settings.DateTimeSettingsSetupWizard"));
                    startActivity(intent);
                    break;

                case R.id.btn_clear:
                    String message = "저장된 학습 데이타를 삭제하여 저장공간을 확보합니다. \r\n초기화를 하시겠습니까?";
                    intent = new Intent(SettingActivity.this, PopupYesNo.class);
                    intent.putExtra("message", message);
                    intent.putExtra("yes", "예");
                    intent.putExtra("no", "아니오");
                    // Request code 1000 is matched in onActivityResult, where a yes answer deletes
                    // the learning data.
                    startActivityForResult(intent, 1000);
                    break;
                case R.id.btn_update:
                    doVersionCheck();
                    break;
            }
        }
    };

    /**
     * 설치일 출력(초기설치 정보 + 업데이트 정보 모두 가져옴)
     */
    public String getInstallTime() {
        // Formats the package's last update time and falls back to the build date only when that
        // string is empty; any exception, including a failed package lookup that leaves
        // myPackageInfo null, yields "". The "hh" pattern gives 12-hour clock hours.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo myPackageInfo = null;
            try {
                myPackageInfo = pm.getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String appInstallDate = DateUtils.getDate("yyyy-MM-dd hh:mm", myPackageInfo.lastUpdateTime);
            String appBuildDate = DateUtils.getDate("yyyy-MM-dd hh:mm", DateUtils.getBuildDate(this));
            DebugSet.i("TAG", "appBuildDate = " + appBuildDate);
            DebugSet.i("TAG", "appInstallDate = " + appInstallDate);

            return "".equals(appInstallDate) ? appBuildDate : appInstallDate;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 내장메모리 전체크기 확인
     *
     * @return long codetype = byte
     */
    private long getTotalExternalMemorySize() {

        // isStorage(true) accepts only a read-write mount, so a read-only card also reports -1.
        if (isStorage(true)) {
            File path = new File(Global.BEFLY_PATH);
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();

            // Size in bytes is block count times block size; for example 1,000,000 blocks of 4096
            // bytes gives 4,096,000,000.
            return totalBlocks * blockSize;

        } else {
            return -1;
        }
    }

    /**
     * 사용가능한 내장메모리 크기 확인
     *
     * @return long codetype = byte
     */
    private long getExternalMemorySize() {

        if (isStorage(true)) {
            File path = new File(Global.BEFLY_PATH);
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();

            // Counts only the blocks available to the app, times block size, so this can be less
            // than the raw free space.
            return availableBlocks * blockSize;

        } else {
            return -1;
        }
    }

    /**
     * check storage status
     *
     * @param isReadOnly if false, a read-only mount also counts as available
     * @return true if mounted, otherwise false
     */
    private boolean isStorage(boolean isReadOnly) {

        boolean isAvailable = false;

        String state = Environment.getExternalStorageState();

        // With isReadOnly true, only MEDIA_MOUNTED counts; with false, MEDIA_MOUNTED_READ_ONLY is
        // accepted as well.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            isAvailable = true;
        } else if (!isReadOnly && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            isAvailable = true;
        }

        return isAvailable;
    }


    /**
     * byte를 ,가 붙어져 있고, kb mb가 붙어있는 단위로 변경한다.
     *
     * @param size = byte
     * @return = ,, kb, mb
     */
    private String formatSize(long size) {

        String suffix = null;

        // Divides by 1024 at most twice, so MB is the largest unit. For example 5,000,000,000
        // bytes becomes 4,882,812 KB, then 4,768 MB, printed as "4,768MB". Values under 1024 stay
        // as bare bytes without a suffix.
        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // Commas go in from right to left, so each insertion leaves the earlier, lower offsets
        // valid: "1234567" gets a comma at 4, then at 1, giving "1,234,567". For "-1" the offset
        // starts negative and no comma is added.
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null) {

            resultBuffer.append(suffix);
        }

        return resultBuffer.toString();
    }

    /**
     * 버전 체크
     */
    void doVersionCheck() {
        // The member id is appended to the check URL. The reply arrives in requestRawOnSuccess or
        // requestRawOnError because this activity is passed as the listener, and only a
        // VERSION_CHECK doc type is acted on.
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.setEncoder("utf-8");
        String url = Global.url + "/mb/mb_checkVersion.jsp?";
        url += "MCode=" + Global.memId;
        httpRequest.setNewUpdate(url);
        RequestRawAsync async = new RequestRawAsync(this, this);
        async.setHttpRequest(httpRequest);
        async.execute("");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code first and the request code second, so the same popup id can
        // mean different actions for yes and for cancel.
        switch (resultCode) {
            case RESULT_OK: // 확인버튼 클릭
                switch (requestCode) {
                    case Global.POPUP_TYPE_UPDATE: // 업데이트 수행
                        // LoginActivity와 같이 앱 폴더에 받아 FileProvider로 설치 화면에 넘긴다
                        String sdPath = Global.BEFLY_FULL_PATH + "update";
                        // Creates the update folder first so FileOutputStream in UpdateAsync can
                        // open a file inside it.
                        new File(sdPath).mkdirs();
                        new UpdateAsync(this, mUpdateUrl, sdPath, this).execute("");
                        break;
                    case 1000: // 학습 데이터 초기화
                        // Removes the whole app data tree under BEFLY_FULL_PATH, which includes
                        // the update download folder.
                        Utility.deleteDir(new File(Global.BEFLY_FULL_PATH));
                        break;
                }
                break;

            case RESULT_CANCELED:   // 나가기, 종료버튼 클릭
                switch (requestCode) {
                    case Global.POPUP_TYPE_UPDATE:
                        // Declining the update closes this screen.
                        finish();
                        break;
                }
                break;
            default:
                break;
        }
    }


    /**
     * Inner class, so it calls the activity's sendBroadcast and getApplicationContext directly;
     * resCode and resMsg carry the failure text out to the error callbacks.
     */
    class UpdateAsync extends AsyncTask<String, Object, Object> {
        private CustomProgressbarDialog mStartDialog = null;
        Activity mParent;
        ProgressDialog dialog = null;
        String mSrc, mTarget;
        String resCode;
        String resMsg;
        IDownloadResult iResult;

        public UpdateAsync(Activity _parent, String _src, String _target, IDownloadResult _iResult) {
            mParent = _parent;
            mSrc = _src;
            mTarget = _target;
            iResult = _iResult;
        }

        /**
         * 진행바형 dialog
         */
        private void showLoadingDialog() {
            mStartDialog =
                    CustomProgressbarDialog.show(mParent, "최신 버전 다운로드 중...");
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
            // With no network it cancels, so onCancelled runs instead of onPostExecute and reports
            // resMsg.
            if (!Utility.isNetworkAvailable()) {
                resMsg = HttpErrorType.getMessage("00001");
                cancel(false);
                return null;
            }
            try {
                URL url = new URL(mSrc);
                // The saved name is the last segment of the source path, e.g. "a/b/x.apk" gives
                // "x.apk".
                String target_filename = new File(mSrc).getName();
                String target_file_path = mTarget + "/" + target_filename;
                OutputStream bos = new BufferedOutputStream(new FileOutputStream(target_file_path));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10 * 1000);
                conn.setReadTimeout(30 * 1000);
                // The progress bar maximum is the server's Content-Length; HttpURLConnection
                // returns -1 when the header is absent.
                CustomProgressbarDialog.setMax(conn.getContentLength());

                // The stream buffer and the read array both use 8109 bytes.
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream(), 8109);
                byte[] data = new byte[8109];
                int size;
                // 읽은 바이트수가 -1이면 반복을 종료한다.
                while ((size = bis.read(data)) != -1) {
                    bos.write(data, 0, size);
                    // Publishes only this chunk's byte count; onProgressUpdate adds it to the
                    // bar's current value so the bar shows the running total.
                    publishProgress(size);
                }
                bis.close();
                bos.close();
                Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + mTarget + "/" + target_filename));
                // From API 34 the scan broadcast is limited to this app's own package.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    mediaScanIntent.setPackage(getApplicationContext().getPackageName());
                }
                sendBroadcast(mediaScanIntent);//scan
                // Runs on the worker thread and goes straight into ExecuteApk, which launches the
                // installer and finishes the activity.
                downloadOnSuccess("VERSION_CHECK", mTarget, target_filename);
                return null;

            } catch (SocketTimeoutException e) {
                resCode = "00444";
                resMsg = "네트워크 연결시간 초과";
            } catch (UnknownHostException e) {
                resCode = "00443";
                resMsg = "서버 요청 오류";
            } catch (IOException ex) {
                resCode = "";
                resMsg = "네트워크 설정을 확인 해주세요.";
            }
            iResult.downloadOnError(
                    "VERSION_CHECK", "최신버전 어플 다운로드 실패 ! \n\n" + resMsg);
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // Adds the chunk size to the current progress rather than replacing it.
            CustomProgressbarDialog.setProgress(
                    (Integer) values[0] + CustomProgressbarDialog.getProgress());
        }

        @Override
        protected void onPostExecute(Object o) {
            // Only hides the dialog, because success and error were already reported from
            // doInBackground.
            hideLoadingDialog();
        }

        @Override
        protected void onCancelled() {
            hideLoadingDialog();
            iResult.downloadOnError(
                    "VERSION_CHECK", "최신버전 어플 다운로드 실패 ! \n\n" + resMsg);
        }
    }

    private void ExecuteApk(String path, String apkfile) {
        try {
            File f = new File(path + "/" + apkfile);
            // The authority string must match the FileProvider declared for this app, or
            // getUriForFile throws and the catch below only prints the stack trace.
            Uri apkURI = FileProvider.getUriForFile(this, "com.zalravan.fourskillbefly.fileprovider", f);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(apkURI, "application/vnd.android.package-archive");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Lets the installer read the content URI it is handed. NEW_TASK starts the installer
            // in its own task, and finish() then closes this screen.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(i);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 업데이트 확인시 서버 응답 데이타 파싱
     *
     * @param xml : 서버로부터 응답받은 xml
     * @return : 정상 0, 이상 -1
     */
    public int parsingNewUpdate(String xml) {
        // Returns -1 at once when REQUEST_STATUS is "0" or "2" and on any parse exception, which
        // also shows a toast. Otherwise it returns 0 even if APP_VERSION or APP_URL never appear,
        // leaving those fields unchanged.
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag_name = parser.getName();
                    if (tag_name.equals("REQUEST_STATUS") &&
                            Utility.getTagText(parser).matches("0|2")) {
                        return -1;
                    } else if (tag_name.equalsIgnoreCase("APP_VERSION")) {
                        // Steps from the start tag to the following event so getText returns the
                        // element's content.
                        eventType = parser.next();
                        mNewVersion = parser.getText();
                    } else if (tag_name.equalsIgnoreCase("APP_URL")) {
                        eventType = parser.next();
                        mUpdateUrl = parser.getText();
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "형식에 맞지않는 데이타입니다.", Toast.LENGTH_SHORT).show();
            return -1;
        }
        return 0;
    }


    /**
     * getDate with one argument formats the current time; getDate with two arguments formats a
     * millisecond timestamp; getBuildDate returns the timestamp of the classes.dex entry in the
     * installed APK.
     */
    static class DateUtils {
        public static String getDate(String pPattern) {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dayTime = new SimpleDateFormat(pPattern, Locale.getDefault());

            return dayTime.format(calendar.getTime());
        }

        public static String getDate(String pPattern, long pTime) {
            SimpleDateFormat dayTime = new SimpleDateFormat(pPattern, Locale.getDefault());

            return dayTime.format(pTime);
        }

        public static long getBuildDate(Context context) {
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                ZipFile zf = new ZipFile(ai.sourceDir);
                ZipEntry ze = zf.getEntry("classes.dex");
                // A missing classes.dex entry makes ze null, and the resulting exception is caught
                // below, returning 0.
                return ze.getTime();
            } catch (Exception e) {
                return 0;
            }
        }
    }

    @Override
    public void requestRawOnSuccess(String resultCode, String docType, String result) {
        DebugSet.i("TAG", "[LoginActivity::requestRawOnSuccess]" + result);
        try {
            // 버전 체크 결과 값 체크
            if ("VERSION_CHECK".equals(docType) && parsingNewUpdate(result) == 0) {
                String currVersion = Utility.getVersionName(this);
                // Equal versions, and differing versions that compareVersion does not rank newer,
                // both show the already-latest alert. Only a strictly newer server version opens
                // the popup, whose answer returns to onActivityResult under POPUP_TYPE_UPDATE.
                if (!mNewVersion.equals(currVersion)) {
                    if (Utility.compareVersion(mNewVersion, currVersion) > 0) {
                        Utility.showPopup(
                                this, Global.POPUP_TYPE_UPDATE, "업데이트",
                                "최신버전으로 업데이트를 해야합니다. \n 업데이트를 진행하시겠습니까?",
                                "확인", "종료", Global.POPUP_TYPE_YES_NO);
                    } else {
                        Dialogs.showAlertDlg(this, "최신 버전입니다.");
                    }
                } else {
                    Dialogs.showAlertDlg(this, "최신 버전입니다.");
                }
            }
        } catch (Exception e) {
            // Exceptions raised while comparing versions, such as mNewVersion still being null,
            // are only printed.
            e.printStackTrace();
        }
    }

    @Override
    public void requestRawOnError(String TAG, String errMsg) {
        // Request failures show the message through showAndFinishDialog, with this activity passed
        // in.
        Dialogs.showAndFinishDialog(this, errMsg, this);
    }

    @Override
    public void downloadOnSuccess(String TAG, String targetPath, String filename) {
        DebugSet.e("TAG", "[LoginActivity::downloadOnSuccess]"
                + TAG + "," + targetPath + "," + filename);
        // Hands the downloaded file straight to the installer.
        ExecuteApk(targetPath, filename);
    }

    @Override
    public void downloadOnError(String TAG, final String msg) {
        // Posts to the UI thread because UpdateAsync calls this from doInBackground on a worker
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialogs.showAndFinishDialog(SettingActivity.this, msg, SettingActivity.this);
            }
        });
    }
}
