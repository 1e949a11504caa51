/*
 * Runs one timed speaking question. It loads a question record (Neat) from the JSON file named in
 * the launch intent and shows it in a WebView page from the app assets, with a JavascriptInterface
 * bridge and an mm:ss countdown. Calls into the page go through javascript: URLs, while the
 * overridden hooks neatStart, neatDrawingDone and showNeatPopup bring control back to Java, the
 * last one opening the help or self-check popup. After the question the recording is uploaded and
 * the self-check choices are saved, and then a next-question check decides whether to download the
 * next item, open the bridge screen or show results. The timer and the page lock are paired across
 * onResume and onStop, and the isHelpCheck and isSelfCheck flags keep the timer stopped while
 * those popups are open.
 */
package com.zalravan.fourskillbefly;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalravan.fourskillbefly.http.HttpRequest;
import com.zalravan.fourskillbefly.http.IRequestRawResult;
import com.zalravan.fourskillbefly.http.RequestRawAsync;
import com.zalravan.fourskillbefly.model.Neat;
import com.zalravan.fourskillbefly.popup.IAfterAction;
import com.zalravan.fourskillbefly.popup.NeatPopup;
import com.zalravan.fourskillbefly.utils.CustomAnimation;
import com.zalravan.fourskillbefly.utils.Dialogs;
import com.zalravan.fourskillbefly.utils.SharedPref;
import com.zalravan.fourskillbefly.utils.TimeSpan;
import com.zalravan.fourskillbefly.utils.UITimer;
import com.zalravan.fourskillbefly.utils.Utility;

import java.io.File;
import java.io.StringReader;
import java.util.Calendar;

import me.grantland.widget.AutofitTextView;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SpeakingActivity extends BaseActivity
        implements View.OnClickListener, IRequestRawResult, IAfterAction {

    /**
     * Request code 0 is also the code every error popup in this class passes to Utility.showPopup,
     * so a RESULT_OK from any of them is handled by the REQUEST_ANSWER_EMPTY case in
     * onActivityResult.
     */
    static final int REQUEST_ANSWER_EMPTY = 0;
    /**
     * Bridge object exposed to the page as JSInterface; it also holds the upload parameters, the
     * record list and the timeout flag that doRecordUpload and requestRawOnSuccess read.
     */
    JavascriptInterface jsinterface;
    int __height;
    final private Handler handler = new Handler();
    static final float ratio = 0.56f;
    private Context mContext = this;
    private View mView;
    private ViewerBase mWebView;
    private Neat mNeat;
    private TextView mTime;
    private UITimer mTimer;
    /**
     * Flipped on every tick while time remains; it gates the decrement and picks which warning
     * color is shown.
     */
    private boolean blinkState = false;
    /**
     * Seconds remaining, filled from the Neat record when drawing finishes and counted down by
     * runMethod; it never drops below zero because the decrement only runs while it is positive.
     */
    private int mLimitTime;
    private FrameLayout mHintFrame;
    private Button mBtnHint;
    private RelativeLayout mRltSave;
    private String mFilename = "";
    private String mTitle = "";
    private String mType = "1";
    private String mExamListType = "";
    private String mContentType = "";
    /**
     * Set from the content_verify extra, or from the content type when that extra is absent; the
     * value verify makes the next button simply close the screen.
     */
    public String mIsVerify = "";
    private Button btn_next;

    /**
     * Raised while the self-check or help popup is shown, so onResume does not restart the timer
     * or unlock the page under it.
     */
    private boolean isSelfCheck = false;
    private boolean isHelpCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseCrashlytics.getInstance().log(getClass().getName());

        // The layout is inflated and handed to the base class's setContents, so most lookups below
        // go through mView; the title view is found on the activity instead.
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.activity_speaking, null);
        LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        mView.setLayoutParams(pm);
        setContents(mView);

        TextView mTxtTitle = (TextView) findViewById(R.id.txt_title);

        mBtnHint = (Button) mView.findViewById(R.id.btn_hint);
        mBtnHint.setOnClickListener(this);
        mHintFrame = (FrameLayout) mView.findViewById(R.id.hintFrame);
        mTime = (TextView) mView.findViewById(R.id.tv_time);
        // Ticks every 500 ms through timerHandler; it is not started here but after drawing
        // finishes or on a later resume, and mLimitTime stays 0 until then.
        mTimer = new UITimer(timerHandler, runMethod, 500);
        mLimitTime = 0;

        mWebView = mView.findViewById(R.id.webView1);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(false);

        mWebView.getSettings().setDisplayZoomControls(false);

        mWebView.setWebViewClient(new MyNeatViewerClient(this));
        mWebView.setWebChromeClient(new MyNeatChromeClient(this));

        // Allow FileAccess
        mWebView.getSettings().setAllowFileAccess(true);

        // Debugging Chrome
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // In a debug build page content can be inspected from a desktop browser on API 19 and above.
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        }
        // Consuming long clicks keeps the WebView from starting its own text selection or context
        // menu.
        mWebView.setLongClickable(false);
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            mExamListType = intent.getStringExtra("exam_list_type");
            mFilename = intent.getStringExtra("NEAT_FILE");
            mTitle = intent.getStringExtra("NEAT_TITLE");
            mContentType = intent.getStringExtra("content_type");
            // Content type falls back to an empty string so the equals calls below and in onClick
            // can run on it.
            if (mContentType == null) mContentType = "";
            mTxtTitle.setText(mTitle);

            mIsVerify = intent.getStringExtra("content_verify");
            if (mIsVerify == null) mIsVerify = mContentType;
        }

        btn_next = (Button) mView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        // Review mode gives the button the close label rather than the save label, matching the
        // onClick branch that goes to results instead of the self-check.
        if (mContentType.equals("speaking_review")) {
            btn_next.setText("닫기");
        } else {
            btn_next.setText("저장");
        }
        // A null result means the JSON could not be read or parsed; the screen shows the file name
        // in a toast and finishes before the WebView gets its bridge or page.
        mNeat = loadNeat(mFilename);
        if (mNeat == null) {
            Toast.makeText(this,
                    mFilename+" - file load fail !!!",
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The bridge is registered before loadUrl so the page can reach JSInterface as soon as its
        // scripts run.
        jsinterface = new JavascriptInterface(this, mWebView, mNeat);
        mWebView.addJavascriptInterface(jsinterface, "JSInterface");
        mWebView.loadUrl("file:///android_asset/neat/neatspeaking.html");

        goneOptionMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Review mode and open popups leave the timer alone; the first resume after creation only
        // clears is_first because neatDrawingDone starts the timer; every later resume restarts
        // the timer, unlocks the page and pushes the remaining seconds to it, undoing what onStop
        // did.
        if (Utility.isReview(mContentType) || isSelfCheck || isHelpCheck) {
        } else if (is_first) {
            is_first = false;
        } else {
            mTimer.start();
            mWebView.loadUrl("javascript:isLock(false);");
            mWebView.loadUrl("javascript:setTimer(" + mLimitTime + ");");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pairs with the restart in onResume so time does not run while the screen is hidden, and
        // the page stays locked until then.
        mTimer.stop();
        mWebView.loadUrl("javascript:isLock(true);");
    }

    //==============================================================================================
    //
    // Action
    //
    //==============================================================================================
    @Override
    public void onClick(View v) {
        // Close and study-list confirm through popups whose results arrive in onActivityResult,
        // except in review mode, where they act at once.
        switch (v.getId()) {
            case R.id.btn_close:
                closeMenu();
                if (Utility.isReview(mContentType)) {
                    sendBroadcast("com.zalravan.fourskillbefly.ACTION_APP_FINISH");
                } else {
                    Utility.showPopup(this, POPUP_APP_FINISH,
                            "그만하기", "윤선생평가를 종료하시겠습니까?\n평가 도중 종료하면\n현재 문제부터 다시 풀게 됩니다.", "확인", "취소", Global.POPUP_TYPE_YES_NO);
                }
                break;
            case R.id.btn_option:
                closeMenu();
                // If a SettingActivity is already in the task, these flags bring it back and drop
                // the activities above it instead of starting a second copy.
                intent = new Intent(this, SettingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.open_enter_anim, R.anim.open_exit_anim);
                break;
            case R.id.btn_study_list:
                closeMenu();
                if (Utility.isReview(mContentType)) {
                    studyFinish();
                } else {
                    Utility.showPopup(this, POPUP_STUDY_FINISH, "그만하기", "학습 목록으로 이동하겠습니까?\n 평가 도중 창을 닫으면 \n 현재 문제부터 다시 풀게 됩니다.", "확인", "취소", Global.POPUP_TYPE_YES_NO);
                }
                break;
            case R.id.btn_menu:
                clickMenu();
                break;
            case R.id.btn_hint:
                if (mNeat != null) {
                    toggleLayoutVisible(v);
                }
                break;
            case R.id.btn_next:
                // Three exits: review goes straight to results, verify just closes, and the normal
                // case asks the page to open its popCheck popup.
                if (mContentType.equals("speaking_review")) {
                    Intent intent = new Intent(getApplicationContext(), ResultActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                } else if (mIsVerify.equals("verify")) {
                    finish();
                } else {
                    mWebView.loadUrl("javascript:popOpen('popCheck')"); // SelfCheck 저장
                }
                break;

            default:
                break;
        }
    }

    //==============================================================================================
    //
    // Layout Animation
    //
    //==============================================================================================
    void toggleLayoutVisible(View v) {
        //Visibility
        if (mHintFrame.getVisibility() != View.VISIBLE) {
            AutofitTextView tv_hint = (AutofitTextView) mView.findViewById(R.id.tv_hint);
            String hintStr = mNeat.getHint();
            // A hint that is empty after trimming shows a fixed placeholder; otherwise the hint is
            // rendered as HTML markup.
            tv_hint.setText(Html.fromHtml("".equals(hintStr.trim()) ? "없음" : hintStr));
            mHintFrame.setVisibility(View.VISIBLE);
        } else {
            mHintFrame.setVisibility(View.GONE);
        }
    }

    private void layoutAnimationHide(View v) {
        // Animates the hint frame over 500 ms with mode 1, where the show path uses mode 0;
        // afterwards __height is set to 50 for the next show.
        CustomAnimation a = new CustomAnimation(mHintFrame, 500, 1);
        a.getHeight();
        this.__height = 50;
        mHintFrame.startAnimation(a);

    }

    private void layoutAnimationShow(View v) {
        CustomAnimation a = new CustomAnimation(mHintFrame, 500, 0);
        // Starts from the height kept in __height, which is 0 before either animation method has
        // run and 50 after.
        a.setHeight(this.__height);
        this.__height = 50;
        mHintFrame.startAnimation(a);
    }

    //==============================================================================================
    //
    // WebView
    //
    //==============================================================================================
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The player is stopped first, then the page is blanked and the view detached from its
        // parent before destroy, since WebView.destroy is meant for a view already removed from
        // the view system.
        if (jsinterface != null) {
            jsinterface.stopPlayer();
        }
        mWebView.loadUrl("about:blank");
        ((ViewGroup) mWebView.getParent()).removeView(mWebView);

        mWebView.removeAllViews();
        mWebView.clearCache(true);

        mWebView.clearHistory();
        mWebView.destroy();
    }

    //==============================================================================================
    //
    // Neat Data loading
    //
    //==============================================================================================
    Neat loadNeat(String fileName) {
        // Any exception while reading or parsing is printed and swallowed, leaving null for
        // onCreate to treat as a failed load.
        Neat neat = null;
        Log.e("TAG", "############## LoadJSON ####################");
        Log.e("TAG", "w: " + mWebView.getWidth() + " , h: " + mWebView.getHeight() + ", fileName: " + fileName);

        try {
            JSONObject jso = Utility.getJSONObjectFromFile(fileName);
            neat = new Neat(jso);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return neat;
    }

    //==============================================================================================
    //
    //  Timer
    //
    //==============================================================================================
    Handler timerHandler = new Handler();
    Runnable runMethod = new Runnable() {
        @Override
        public void run() {
            // Ticks every 500 ms; the remaining time drops once per two ticks
            if (mLimitTime > 0) {
                blinkState = !blinkState;
                if (blinkState) {
                    mLimitTime--;
                }
            }
            // Example: with 90 seconds, the first tick sets blinkState true and drops to 89,
            // showing 01:29; the second tick only flips blinkState back, so each second spans two
            // ticks.
            int minute = mLimitTime / 60;
            int sec = mLimitTime % 60;
            String str = String.format("%02d:%02d", minute, sec);
            mTime.setText(str);

            // Inside the warning window the color alternates with blinkState on each tick; the
            // equality test holds on both ticks that share the threshold second. At 0 blinkState
            // stops flipping while true, so the text stays in the first color.
            if (Global.TIMER_WARNING_TIME >= mLimitTime) {
                if (Global.TIMER_WARNING_TIME == mLimitTime) {
                    Utility.playLooping(Uri.parse(Global.SOUND_PATH + R.raw.time_attack1), true);
                }

                if (blinkState) {
                    mTime.setTextColor(mContext.getResources().getColor(R.color.warning_text_color_1));
                } else {
                    mTime.setTextColor(mContext.getResources().getColor(R.color.warning_text_color_2));
                }
            } else {
                mTime.setTextColor(mContext.getResources().getColor(R.color.warning_text_color_1));
            }
        }
    };

    //==============================================================================================
    //
    // Override base function
    //
    //==============================================================================================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only confirmed popups act; any other result code leaves the screen as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // POPUP_APP_FINISH and POPUP_STUDY_FINISH are the request codes passed to showPopup
                // for the close and study-list buttons. On confirm, the close path ends the app and the list path
                // returns to studying, and both stop the warning sound and the timer first.
                case POPUP_REVIEW_APP_FINISH:
                case POPUP_APP_FINISH:
                    Utility.stopLooping();
                    mTimer.stop();
                    sendBroadcast("com.zalravan.fourskillbefly.ACTION_APP_FINISH");
                    break;
                case POPUP_REVIEW_FINISH:
                case POPUP_STUDY_FINISH:
                    Utility.stopLooping();
                    mTimer.stop();
                    studyFinish();
                    break;
                // Reached through the error popups, which all use request code 0; confirming one
                // stops the timer and ends the app.
                case REQUEST_ANSWER_EMPTY:
                    mTimer.stop();
                    sendBroadcast("com.zalravan.fourskillbefly.ACTION_APP_FINISH");
                    break;
            }
        }
    }

    @Override
    protected void neatStart() {
        // Only the exact speaking_review type counts as review here, whereas onResume and
        // neatDrawingDone ask Utility.isReview.
        boolean _isReview = "speaking_review".equals(mContentType);
        mWebView.loadUrl("javascript:neatStart(" + _isReview + ")");
    }

    @Override
    protected void neatDrawingDone(String html) {
        mWebView.loadUrl("javascript:SetupViewer()");

        //display time
        if (!Utility.isReview(mContentType)) {
            if (mNeat != null) {
                mLimitTime = mNeat.getLimitTime();
                mTimer.start();
            }
        }

        // Saves the drawn page beside the question file with an .html extension. Example: for
        // /data/q/123.json, filePath becomes /data/q/ and the name becomes 123.html, so the page
        // is written to /data/q/123.html.
        File file = new File(mFilename);
        String svFileName = file.getName();
        String svPath = file.getPath();
        String filePath = "";

        filePath = svPath.replace(svFileName, "");

        int lastDotPos = svFileName.lastIndexOf(".");
        if (lastDotPos != -1) {
            svFileName = svFileName.substring(0, lastDotPos) + ".html";
        }

        String relativeHtml = html.replace("file://" + Global.BEFLY_FULL_PATH + mNeat.getPaperNo() + "/", "");

        Utility.StringToFile(relativeHtml, filePath + svFileName);
    }


    //==============================================================================================
    //==============================================================================================
    // Action Layout
    @Override
    protected void showNeatPopup(String popup, boolean isShow) {

        if (isShow) {
            //=====================================
            // Popup
            if (popup.equalsIgnoreCase("Help")) {
                // The help popup can be muted: when the stored check is set and more than 30 whole
                // days by TimeSpan.getDays have passed since the stored date, help is shown again
                // and the next button is relabeled; within 30 days the page goes straight on with
                // GetHtmlFromJSON. Review mode never shows the popup.
                SharedPref sharedPref = new SharedPref(this);
                boolean showPopup = sharedPref.getBoolean("pref_speaking_month_check", false);
                if (showPopup) {
                    long startedDateMillis = sharedPref.getLong("pref_speaking_month_date", 0);
                    long endDateMillis = Calendar.getInstance().getTimeInMillis();
                    long diffTimeStamp = endDateMillis - startedDateMillis;

                    TimeSpan ts = new TimeSpan(diffTimeStamp);
                    Log.e("TAG", "#### TimeSpan days(): " + ts.getDays());

                    if (ts.getDays() > 30) {
                        btn_next.setText("닫기");
                        if (!Utility.isReview(mContentType)) {
                            // isHelpCheck stays true until actionResult handles Help or HelpClose,
                            // so onResume does not restart the timer meanwhile.
                            NeatPopup.showHelpSpeaking(this, this).show();
                            isHelpCheck = true;
                        } else {
                            mWebView.loadUrl("javascript:GetHtmlFromJSON();");
                        }
                    } else {
                        mWebView.loadUrl("javascript:GetHtmlFromJSON();");
                    }
                } else {
                    if (!Utility.isReview(mContentType)) {
                        NeatPopup.showHelpSpeaking(this, this).show();
                        isHelpCheck = true;
                    } else {
                        mWebView.loadUrl("javascript:GetHtmlFromJSON();");
                    }
                }
            } else if (popup.equalsIgnoreCase("SelfCheck")) {
                // The SelfCheck request starts the recording upload; the self-check popup opens
                // only after it or when there is nothing to upload.
                doRecordUpload();
            }
        } else {
            NeatPopup.hide();
        }
    }

    // ActionResult
    @Override
    public void actionResult(Object... objects) {
        // objects[0] names the popup action; for Help objects[1] is the checkbox state, and for
        // SelfCheck it is an int array that needs at least five entries, since the log reads
        // indices 0 to 4.
        String activity_title = (String) objects[0];
        if (activity_title.equalsIgnoreCase("HelpClose")) {
            isHelpCheck = false;
            mTimer.start();
            NeatPopup.hide();
            mWebView.loadUrl("javascript:GetHtmlFromJSON();");
        } else if (activity_title.equalsIgnoreCase("Help")) {
            // Checking the box stores the flag together with the current time, which showNeatPopup
            // later compares against to skip help for 30 days.
            boolean isChecked = (boolean) objects[1];
            if (isChecked) {
                Log.e("TAG", "[SpeakingActivity::ActionResult ] isChecked=" + isChecked);
                SharedPref sharedPref = new SharedPref(this);
                sharedPref.SetUpdateMode();
                sharedPref.setBoolean("pref_speaking_month_check", isChecked);
                sharedPref.setLong("pref_speaking_month_date", Calendar.getInstance().getTimeInMillis());
                sharedPref.UpdateFinish();
            }
            // Both help exits clear isHelpCheck, start the timer and tell the page to continue
            // with GetHtmlFromJSON.
            isHelpCheck = false;
            mTimer.start();
            NeatPopup.hide();
            mWebView.loadUrl("javascript:GetHtmlFromJSON();");
        } else if (activity_title.equalsIgnoreCase("SelfCheck")) {
            int[] checked = (int[]) objects[1];

            Log.d("TAG", "#### checked : " + checked[0] + "," + checked[1] + "," + checked[2] + "," + checked[3] + "," + checked[4]);

            doSelfCheck(checked);
        }
    }

    private void doSelfCheck(int[] checked) {
        HttpRequest request = new HttpRequest(this);

        // FinalSave is the subname that requestRawOnSuccess matches to run nextBridge when the
        // save reports a count above zero.
        request.setSelfCheck("FinalSave", "selfCheckSaveSpeaking", checked, mNeat);
        RequestRawAsync requestRawAsync = new RequestRawAsync(this, this, "SELFCHECK");
        requestRawAsync.setHttpRequest(request);
        requestRawAsync.execute("");
    }

    private void doRecordUpload() {

        // The warning sound and the countdown stop before uploading and stay stopped through the
        // self-check popup.
        Utility.stopLooping();
        mTimer.stop();

        String param = jsinterface._param;
        String recordList = jsinterface._recordList;

        // With no upload parameters the upload is skipped and the self-check popup opens at once;
        // isSelfCheck then keeps onResume from restarting the timer.
        if (param.length() <= 0) {
            NeatPopup.showSelfCheckSpeaking(this, mNeat, this).show();
            mTimer.stop();
            isSelfCheck = true;
            return;
        }

        try {
            HttpRequest request = new HttpRequest(this);
            request.setRecordUpload("RecordUpload", param, recordList);
            RequestRawAsync requestRawAsync = new RequestRawAsync(this, this, "SPEAKING");
            requestRawAsync.setHttpRequest(request);
            requestRawAsync.execute("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestRawOnSuccess(String callName, String subname, String content) {
        Log.d("TAG", "[SpeakingActivity::requestRawOnSuccess]" + subname + "," + content);

        // Responses are read as key=value text with newlines removed. For Result=1, temp[1] is 1,
        // so the upload counts as saved and the self-check popup opens, while 0 or less opens a
        // retry popup with request code 0.
        String resContent = content.replaceAll("\n","");
        String[] temp = resContent.split("=");

        if ("RecordUpload".equalsIgnoreCase(subname)) {

            // Only a body containing Result is parsed; otherwise the only possible message is the
            // timeout alert below.
            if(resContent.contains("Result")) {

                if (Integer.parseInt(temp[1]) > 0) {
                    NeatPopup.showSelfCheckSpeaking(this, mNeat, this).show();
                    mTimer.stop();
                    isSelfCheck = true;

                } else {
                    Utility.showPopup(this, 0, "", "네트워크 문제로 녹음파일을 \n 저장하지 못했습니다.", "종료", "다시시도", Global.POPUP_TYPE_YES_NO);
                }
            }

            // The bridge's timeout flag adds an alert after the upload result, whether or not the
            // upload succeeded.
            if ( jsinterface._isTimeout ) {
                Dialogs.showAlertDlg(this, "제한 시간 초과로 문제 풀이가\n종료 되었습니다.");
            }
        } else if ("FinalSave".equalsIgnoreCase(subname)) {

            // A count above zero moves on to the next-question check; anything else offers exit or
            // retry through a code-0 popup.
            if (Integer.parseInt(temp[1]) > 0) {

                nextBridge();

            } else {
                Utility.showPopup(this, 0, "", "네트워크 문제로 체크결과를 \n 저장하지 못했습니다.", "종료", "다시시도", Global.POPUP_TYPE_YES_NO);

            }

        }else if ("NextNeatCheck".equalsIgnoreCase(subname)) {
            Log.d("다음 체크값@@@ ",resContent);

            // true opens DownActivity for the next speaking item and leaves this screen open;
            // false ends this screen, going to the bridge screen when Global.bridgeInfo asks for
            // it and otherwise to results with a start sound.
            boolean resultChk = resultChkXml(resContent);
            Log.d("resultChk@@@@","체크값@@ "+resultChk);

            if(resultChk) {

                Intent intent = new Intent(getApplicationContext(), DownActivity.class);
                intent.putExtra("content_type", "speaking");
                intent.putExtra("exam_list_type",mExamListType);
                startActivity(intent);
            } else {
                if (Global.bridgeInfo.getNextBridgeChk()) {
                    intent = new Intent(this, BridgeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("ACTIVITY_TITLE", mTitle);
                } else {
                    intent = new Intent(this, ResultActivity.class);
                    Utility.playSound(Uri.parse(Global.SOUND_PATH + R.raw.page_start));
                }
                intent.putExtra("exam_list_type",mExamListType);
                startActivity(intent);
                finish();
            }

        }
    }

    /**
     * Scans parser events up to the first start tag named hasNextQuestion and returns true only
     * when its text, read by Utility.getTagText, equals true in any case. Example:
     * <r><hasNextQuestion>TRUE</hasNextQuestion></r> gives true, while a missing tag, other text
     * or a parse error gives false.
     */
    static boolean resultChkXml(String responseXml) {
        boolean result = false;
        try {
            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserCreator.newPullParser();

            parser.setInput(new StringReader(responseXml));
            int parserEvent = parser.getEventType();
            String errTag = "";

            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                switch (parserEvent) {
                    case XmlPullParser.START_TAG:
                        errTag = parser.getName();
                        if (errTag.equals("hasNextQuestion")) {
                            String _code = Utility.getTagText(parser);
                            if ("true" .equalsIgnoreCase(_code)) {
                                result = true;
                            }else {
                                result = false;
                            }
                            return result;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.END_TAG: {
                        errTag = "";
                    }
                    break;
                }

                parserEvent = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Asks the server, under the NextNeatCheck label, whether a further speaking question exists;
     * the answer returns through requestRawOnSuccess.
     */
    public void nextBridge() {
        try {
            HttpRequest request = new HttpRequest(this);
            request.setNextNeatCheck("NextNeatCheck", "neatSpeaking");
            RequestRawAsync requestRawAsync = new RequestRawAsync(this, this, "NEAT_NEXT_CHECK");

            requestRawAsync.setHttpRequest(request);
            requestRawAsync.execute("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestRawOnError(String callName, String message) {
        Log.d("TAG", "[SpeakingActivity::requestRawOnError]" + callName + "," + message);
        // Every failed request shows the message in a code-0 popup, so a RESULT_OK from it ends
        // the app through onActivityResult.
        Utility.showPopup(this, 0, "", message + "\n\n- 잠시후 다시 시도해 주세요.", "종료", "다시시도", Global.POPUP_TYPE_YES_NO);
    }


    /**
     * Logs page events only; returning false from shouldOverrideUrlLoading lets the WebView load
     * each link itself.
     */
    class MyNeatViewerClient extends WebViewClient {
        Context mContext;

        public MyNeatViewerClient(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("TAG", "[SpeakingActivity::onPageStarted:] " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("TAG", "SpeakingActivity::onPageFinished:] " + url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Log.d("TAG", "SpeakingActivity::onLoadResource] " + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("TAG", "SpeakingActivity::shouldOverrideUrlLoading] " + url);
            return false;
        }

    }

    /*
     * NEAT 웹뷰에서 코딩한 공통 popup을 처리하기 위한 클라이언트
     * */
    class MyNeatChromeClient extends WebChromeClient {

        Context mContext;

        public MyNeatChromeClient(Context mContext) {
            this.mContext = mContext;
        }

        /**
         * Page alert() calls are shown in the app's own popup; confirming JsResult when the dialog
         * is dismissed lets the blocked alert() call return, and returning true keeps WebView from
         * showing its default dialog.
         */
        @Override
        public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
            Dialog dialog = NeatPopup.showNeatPopup(mContext, message);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    result.confirm();
                }
            });
            dialog.show();
            return true;
        }
    }

}
