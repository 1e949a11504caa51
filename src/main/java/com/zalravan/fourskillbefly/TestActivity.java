/*
 * Loads an exam paper from an XML file, shows its question groups as HTML in a WebView, and keeps
 * a grid of numbered navigation buttons in step with the current group and the marking state.
 * onCreate reads the intent extras, parses the paper and builds a Marker (timer, answers, result)
 * and a JavascriptInterface on the same WebView. It then either grades stored answers for review
 * or starts the timer at group 0. showQGroup sets __lockUi so that no other group loads until
 * requestEndQuestion clears it. The save button moves through groups or asks to submit, and
 * confirmed popups come back through onActivityResult.
 */
package com.zalravan.fourskillbefly;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalravan.fourskillbefly.model.ExamAnswer;
import com.zalravan.fourskillbefly.model.ExamResult;
import com.zalravan.fourskillbefly.model.Paper;
import com.zalravan.fourskillbefly.model.QGroup;
import com.zalravan.fourskillbefly.model.Question;
import com.zalravan.fourskillbefly.parser.SAXHelper;
import com.zalravan.fourskillbefly.utils.DebugSet;
import com.zalravan.fourskillbefly.utils.Dialogs;
import com.zalravan.fourskillbefly.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class TestActivity extends BaseActivity implements View.OnClickListener {

    static final float ratio = (float) 0.56;
    /**
     * Request code for the "unanswered questions" popup; onActivityResult has no case for it, so a
     * confirmed choice only closes the popup.
     */
    private static final int REQUEST_CODE_ALL_SUCCESS = 10;

    /**
     * Static reference set to this activity in onCreate, so it points at the most recently created
     * TestActivity.
     */
    public static Context mContext;
    private ViewerBase mWebView;
    private TextView mTime;
    private Button mBtnSave;
    /**
     * Restored from the saved instance state when there is one, otherwise 0; written back in
     * onSaveInstanceState.
     */
    private int mPageCount = 0;
    private Paper mPaper;
    private Marker mMarker;
    private JavascriptInterface jsinterface;
    /**
     * mFilename is the paper XML path; saveToFile also uses its folder and base name for the HTML
     * it writes.
     */
    private String mFilename = "", mTitle = "";

    /**
     * mContentType falls back to "testing" when the extra is missing, and mIsVerify falls back to
     * the content type; markingDraw closes the screen only when mIsVerify is "verify".
     */
    public String mContentType = "", mIsVerify = "";
    /**
     * Passed on to the Marker and forwarded to BridgeActivity when a bridge question is reached.
     */
    private String mExamListType = "";

    // 보기 화면 활성화 여부
    private boolean __lockUi = false;

    /**
     * Root view inflated from activity_test and handed to setContents; every control below is
     * looked up inside it.
     */
    private LinearLayout mView;

    /**
     * One entry per question in paper order, so index i is question number i + 1 and button id
     * 10000 + i.
     */
    ArrayList<NaviButton> mQNumber = new ArrayList<NaviButton>();

    /**
     * Redraws every button's background without touching the correct/incorrect icons.
     */
    void changeStatus() { changeStatus(false); }

    /**
     * With bAlreadyChk true each button also shows its ok or no icon, which naviBtnMarking uses
     * once grading is done.
     */
    void changeStatus(boolean bAlreadyChk) {
        Iterator<NaviButton> iterator = mQNumber.iterator();
        while( iterator.hasNext()) {
            iterator.next().draw(bAlreadyChk);
        }
    }

    /**
     * Only resets the flags; nothing is redrawn until changeStatus or draw is called.
     */
    void clearFocused() {
        Iterator<NaviButton> iterator = mQNumber.iterator();
        while( iterator.hasNext()) {
            iterator.next().setFocused(false);
        }
    }
    /**
     * Focuses the button whose id equals the view's id, unfocuses all others, and redraws each one
     * without result icons.
     */
    void setFocused(View view, boolean bool) {
        Iterator<NaviButton> iterator = mQNumber.iterator();
        while( iterator.hasNext()) {
            NaviButton btn = iterator.next();
            if ( btn.btn.getId() == view.getId() ) {
                btn.setFocused(bool);
            } else {
                btn.setFocused(false);
            }
            btn.draw();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops audio that is playing through the page script so it does not keep running once the
        // screen is hidden.
        if (Global.isPlaying) {
            mWebView.loadUrl("javascript:audioPlayer.Stop()");
        }

        // mMarker can still be null if the activity stops before onCreate reaches the Marker
        // creation.
        if (null != mMarker) {
            mMarker.stopTimer();
        }
    }

    @SuppressWarnings("static-access")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Firebase Crashlytics
        FirebaseCrashlytics.getInstance().log(getClass().getName());

        Intent firstInent = getIntent();

        if (null != firstInent) {
            mFilename = firstInent.getStringExtra("PAPER_FILE");
            mTitle = firstInent.getStringExtra("PAPER_TITLE");
            mExamListType = firstInent.getStringExtra("exam_list_type");

            if (null == (mContentType = firstInent.getStringExtra("content_type")))
                mContentType = "testing";

            // For example, with no content_verify extra and content_type "verify", mIsVerify also
            // becomes "verify".
            if (null == (mIsVerify = firstInent.getStringExtra("content_verify")))
                mIsVerify = mContentType;
        }

        // AudioFocus 요청
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Asks for transient audio focus on the music stream; the listener is empty, so later
        // focus changes are ignored.
        audioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
            }
        }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        mContext = this;

        TextView title = (TextView) findViewById(R.id.txt_title);
        title.setText(mTitle);

        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the lna_wrap container gets explicit match-parent params in
        // both directions.
        mView = (LinearLayout) inflater.inflate(R.layout.activity_test, null);

        LinearLayout menu = (LinearLayout) mView.findViewById(R.id.lna_wrap);
        menu.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // setup layout
        setContents(mView);

        /**
         * Button Listener 저장버튼
         */
        mBtnSave = (Button) mView.findViewById(R.id.btn_save);
        mBtnSave.setOnClickListener(this);
        // The activity itself is the touch listener, so it also gets the save button's touch
        // events.
        mBtnSave.setOnTouchListener(this);

        /**
         * Timer
         */
        mTime = (TextView) mView.findViewById(R.id.tv_time);
        mTime.setTextColor(getResources().getColor(R.color.warning_text_color_1));

        /**
         * WebViewSetting
         */
        mWebView = (ViewerBase) mView.findViewById(R.id.webView1);
        // JavaScript is required for the audioPlayer calls and for the JSInterface bridge added
        // below.
        mWebView.getSettings().setJavaScriptEnabled(true);
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            // Remote WebView debugging is on only in debug builds, and only on API 19 and up,
            // where the call exists.
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        }
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        // File access lets the page load the paper's local files.
        mWebView.getSettings().setAllowFileAccess(true);
        // A fixed 100% text zoom keeps the page layout from following the system font-size
        // setting.
        mWebView.getSettings().setTextZoom(100);


        // Paper Setting
        if (null != savedInstanceState) {
            mPageCount = savedInstanceState.getInt("pageCount");
            // The saved file name replaces the one from the intent, so a recreated activity
            // reopens the same paper.
            mFilename = savedInstanceState.getString("fileName");
        } else {
            mPageCount = 0;
        }

        // Must run after mWebView is assigned, because loadXML logs the WebView's width and
        // height.
        mPaper = loadXML(mFilename);
        // The Marker gets the WebView, timer text and save button, so it can update all three on
        // its own.
        mMarker = new Marker(this, mPaper, mWebView, mTime, mBtnSave);
        mMarker.setContentType(mContentType);
        mMarker.setExamListType(mExamListType);

        mWebView.setWebViewClient(new BeflyViewerClient(this, mMarker, mWebView));
        mWebView.setWebChromeClient(new BeflyChromeClient());
        mWebView.setLongClickable(false);
        // Returning true consumes every long press, so the WebView shows no text selection or
        // context menu.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        jsinterface = new JavascriptInterface(this, mPaper);
        // The bridge is registered under "JSInterface" before any page is loaded, which pages
        // loaded later need in order to reach it.
        mWebView.addJavascriptInterface(jsinterface, "JSInterface");

        jsinterface.setMarker(mMarker);

        // Needs mPaper, since one button is built per question.
        setupNaviButtons();

        // Review mode: marking is flagged as finished, toResult grades the stored answers and
        // resets the group index to 0, and naviBtnMarking draws the result icons and loads that
        // group.
        if( Utility.isReview(mContentType)) {
            mMarker.setMarkingFinish(true);
            toResult();

            naviBtnMarking();
            showQGroup(0);

            mBtnSave.setText("닫기");
        } else {
            // An empty or unparsed paper has no questions, so a dialog is shown and the screen
            // finishes.
            if ( mPaper != null && mPaper.getQuestionCnt() > 0 ) {
                showQGroup(0);
            } else {
                Dialogs.showAndFinishDialog(this, "문항 준비 중 입니다.", TestActivity.this);
            }

            mBtnSave.setText("다음 문제");

            // 타이머 동작
            mMarker.start();
        }

        goneOptionMenu();
    }

    /**
     * 버튼 클릭 처리
     */
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed are ignored.
        switch (v.getId()) {
            // 좌측 메뉴 버튼 클릭
            case R.id.btn_menu:
                clickMenu();
                break;

            // 좌측 메뉴 닫기 버튼 클릭
            case R.id.btn_close:
                closeMenu();
                // Review mode closes the app straight away; otherwise a confirmation popup is
                // shown and a confirmed choice returns as POPUP_APP_FINISH.
                if ( Utility.isReview(mContentType)) {
                    sendBroadcast("com.zalravan.fourskillbefly" + ".ACTION_APP_FINISH");
                } else {
                    Utility.showPopup(TestActivity.this, POPUP_APP_FINISH, "그만하기", "한빛평가를 종료하시겠습니까?\n평가 도중 종료하면\n<b><font color='red'>처음부터</font></b> 다시 풀게 됩니다.", "확인", "취소", Global.POPUP_TYPE_YES_NO);
                }
                break;

            // 좌측 메뉴 문제 리스트 버튼 클릭
            case R.id.btn_study_list:
                closeMenu();
                // As above, a confirmed popup returns as POPUP_STUDY_FINISH and leads to
                // studyFinish.
                if ( Utility.isReview(mContentType)) {
                    studyFinish();
                } else {
                    Utility.showPopup(TestActivity.this, POPUP_STUDY_FINISH, "그만하기", "학습 목록으로 이동하겠습니까?\n 평가 도중 창을 닫으면 \n <b><font color='red'>처음부터</font></b> 다시 풀게 됩니다.", "확인", "취소", Global.POPUP_TYPE_YES_NO);
                }
                break;

            case R.id.btn_save:
                if( Utility.isReview(mContentType) ) {
                    // In review mode the action depends on the button's label: "닫기" (set in
                    // onCreate) just finishes, any other label opens ResultActivity.
                    String strSaveText = ((Button)findViewById(R.id.btn_save)).getText().toString();
                    if( strSaveText.equals("닫기")) {
                        finish();
                    } else {
                        Intent resultInt = new Intent(getApplicationContext(), ResultActivity.class);

                        // After a finished test a sound plays and ResultActivity starts normally;
                        // other types use CLEAR_TOP | SINGLE_TOP so an existing ResultActivity is
                        // brought to the top.
                        if(mContentType.equals("testing_finish")) {
                            Utility.playSound(Uri.parse(Global.SOUND_PATH + R.raw.last_finish));
                        } else {
                            resultInt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        }

                        startActivity(resultInt);

                        finish();
                    }

                } else {
                    // The answered count decides the action: with 20 questions and 20 answers the
                    // submit popup shows; with fewer, the next group loads if there is one, or
                    // else the unanswered warning shows.
                    ExamResult objTmp = mMarker.getExamResult();
                    if( objTmp.getTotalCount() == objTmp.getiAnswerCount() ) {
                        Utility.showPopup(TestActivity.this, POPUP_TEST_FINISH, "답안지 제출", "답안지를 제출하시겠습니까?", "확인", "취소", Global.POPUP_TYPE_YES_NO);
                    } else {
                        if (mPaper.isNextQGroup()) {
                            Utility.playSound(Uri.parse(Global.SOUND_PATH + R.raw.next));

                            showNextQGroup(mPaper);
                        } else {
                            Utility.showPopup(TestActivity.this, REQUEST_CODE_ALL_SUCCESS, "평가", "풀지 않은 문제가 있습니다.\n 다시 한번 확인하세요.", "남은 문제풀기", "", Global.POPUP_TYPE_YES);
                        }
                    }
                }
                break;

            // 좌측 메뉴 설정 버튼 클릭
            case R.id.btn_option:
                closeMenu();
                Intent intent = new Intent(TestActivity.this, SettingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.open_enter_anim, R.anim.open_exit_anim); // 애니메이션 설정 함수
                break;
        }
    }

    /**
     * Runs once grading is done: plays the finish sound, stops looping playback and draws the
     * results; in verify mode the screen then closes.
     */
    public void markingDraw() {
        Utility.playSound(Uri.parse(Global.SOUND_PATH + R.raw.exam_finish));
        Utility.stopLooping();

        naviBtnMarking();

        if( mIsVerify.equals("verify")) {
            finish();
        }
    }

    /**
     * 채점 완료 후 naviBtn 모양 변경
     */
    private void naviBtnMarking() {
        // The timer is paused before the results are drawn.
        mMarker.pause();    // Timer 멈춤

        // Answer slots are indexed by question, 0 to total-1; an empty slot leaves that button's
        // result flag as it was, false by default, and "1" means correct.
        ExamAnswer[] objAns = mMarker.getExamResult().getAnswerData();
        for( int i = 0; i < mMarker.getExamResult().getTotalCount(); i++ ) {
            if( null != objAns[i] ) {
                String chk = objAns[i].getAnswerChk();  // 1 맞음, 0 틀림
                Log.i("로그", "chk (0=틀림, 1-맞음) :" + chk);
                if(chk.equals("1")) {
                    mQNumber.get(i).setSelAnswerChk(true);
                } else {
                    mQNumber.get(i).setSelAnswerChk(false);
                }
            }
        }

        // Redraws with icons, so each graded question shows its ok or no mark.
        changeStatus(true);

        mBtnSave.setText("다음");
        // Reloads the current group; this sets __lockUi until requestEndQuestion runs.
        showQGroup(mPaper.getCurrentQGroupIndex());
    }

    /**
     * Builds two-button rows: odd numbers go to the left slot and even numbers to the right, and a
     * row is added after each even number. With 5 questions the rows are 1-2, 3-4 and then 5 with
     * its right half hidden.
     */
    void setupNaviButtons() {
        // 패이회 이동 버튼의 Id를 순서대로 붙여 놓는다.
        mQNumber.clear();
        TextView btnQNumber = null;
        ImageView ivQNumber = null;

        LinearLayout simplerowbuttonbar = (LinearLayout) mView.findViewById(R.id.table);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout innerrow = (LinearLayout) inflater.inflate(R.layout.simplerow, null);
        for (int i = 0; i < mPaper.getQuestionCnt(); i++) {
            int n = i + 1;
            if (n % 2 == 0) {
                btnQNumber = (TextView) innerrow.findViewById(R.id.btn_qnum2);
                ivQNumber = (ImageView) innerrow.findViewById(R.id.iv_check2);
            } else {
                btnQNumber = (TextView) innerrow.findViewById(R.id.btn_qnum);
                ivQNumber = (ImageView) innerrow.findViewById(R.id.iv_check);
            }

            // The ids let setFocused match buttons by view id, and the tag keeps the question
            // index for the click handler.
            btnQNumber.setId(10000 + i);
            btnQNumber.setText(String.valueOf(n));
            btnQNumber.setTag(Integer.valueOf(i));

            ivQNumber.setId(20000 + i);
            ivQNumber.setTag(Integer.valueOf(i));

            mQNumber.add(new NaviButton(ivQNumber, btnQNumber) );

            btnQNumber.setOnClickListener(new View.OnClickListener() {

                // Ignored while audio plays; otherwise the question index is mapped to its group,
                // and -1 or the group already shown do nothing.
                public void onClick(View v) {
                    if (Global.isPlaying) {
                        return;
                    }
                    if (mPaper != null) {
                        Integer tag = (Integer) v.getTag();
                        int page = mPaper.getQGroupByQuestionIndex(tag);
                        if (page > -1) {
                            if (page == mPaper.getQGroupIndex()) {
                                return;
                            }
                            showQGroup(page);
                        }
                    }
                }

            });

            if (n % 2 == 0) {
                simplerowbuttonbar.addView(innerrow);
                innerrow = (LinearLayout) inflater.inflate(R.layout.simplerow, null);
            } else {
                // An odd count leaves the last row half filled, so its right side is hidden and
                // the row is added here; this is the last iteration, so the return ends the
                // method.
                if (i == mPaper.getQuestionCnt() - 1) {
                    LinearLayout spaceB = (LinearLayout) innerrow.findViewById(R.id.test_layout_right);
                    spaceB.setVisibility(View.GONE);
                    simplerowbuttonbar.addView(innerrow);
                    return;
                }
            }

        }
    }

    /**
     * Parses the file through the static SAXHelper; on any exception the new empty Paper is
     * returned, and a null filename also throws inside the try.
     */
    private Paper loadXML(String filename) {
        DebugSet.e("TAG", "############## SIZE ####################");
        DebugSet.e("TAG", "w: " + mWebView.getWidth() + " , h: " + mWebView.getHeight() + ", fileName: " + filename);

        Paper res = new Paper();

        try {
            InputStream is = new FileInputStream(filename);
            SAXHelper.parsePaper(is);
            res = SAXHelper.getPaper();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * html file save
     *
     * @param html
     * @param pageNo
     */
    void saveToFile(String html, int pageNo) {
        DebugSet.e("TAG", "[Paper] ==> " + mFilename);

        File f = new File(mFilename);
        String newFilename = f.getName();
        String path = f.getPath().replace(newFilename, "");
        int idx = newFilename.lastIndexOf(".");
        if (idx != -1) {
            newFilename = newFilename.substring(0, idx);
            newFilename += "_" + pageNo + ".html";

        }

        // 상대주소를 사용하도록 변환한다.
        html = html.replace("file:///android_asset/font/", "../font/");
        html = html.replace("file:///android_asset/", "");

        String prefx = "file://" + Global.BEFLY_FULL_PATH + mPaper.getCode() + "/";
        html = html.replace(prefx, "");

        Utility.StringToFile(html, path + newFilename);


        String filestr = "file://" + path + newFilename;
        // Asks the media scanner to index the new file; on API 34 and up the broadcast is limited
        // to this app's own package.
        intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(filestr));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            intent.setPackage(getApplicationContext().getPackageName());
        }


        sendBroadcast(intent);

    }

    @SuppressWarnings("unchecked")
    private void showQGroup(int nQGroupIndex) {
        // The player is stopped even when the lock below stops the load.
        jsinterface.stopPlayer();

        if (mPaper != null) {
            // While a group is still loading, requests to show another group are dropped until
            // requestEndQuestion clears the lock.
            if (__lockUi) {
                return;
            }
            mPaper.setQGroupIndex(nQGroupIndex);

            String h = ViewerHelper.makeHtml(mPaper);

            if (h != null) {
                mWebView.loadDataWithBaseURL("", h, "text/html", "utf-8", null);
                // The lock is set only when HTML was produced, so a null page leaves navigation
                // open.
                __lockUi = true;
            }
        }
    }

    /**
     * 다음 문제
     */
    private void showNextQGroup(Paper paper) {
        String h;

        if (paper != null) {
            // The HTML is built before the group is checked; the group checked below is whatever
            // the paper reports as current after that call.
            h = ViewerHelper.makeQGroupHtml(paper);

            if (h == null) {
                return;
            }

            // If the current group's first question has a bridge value above 0, BridgeActivity
            // starts and this screen finishes; a non-numeric value throws NumberFormatException.
            if( Integer.parseInt(paper.getCurrentQGroup().getQuestion(0).getIsBery())  > 0) {
                Intent intent = new Intent(getApplicationContext(), BridgeActivity.class);
                intent.putExtra("ACTIVITY_TITLE", mTitle);
                intent.putExtra("exam_list_type", mExamListType);
                startActivity(intent);
                finish();
            }

            if (h != null) {
                mWebView.loadDataWithBaseURL("", h, "text/html", "utf-8", null);
            }

        }
    }

    /**
     * 이전 문제
     */
    private void showPrevReview(Paper paper) {
        String h;

        if (paper != null) {
            // Passing false asks the helper for the previous group's HTML, and the result is
            // loaded only when it is not null.
            h = ViewerHelper.makeQGroupHtml(paper, false);

            if (h == null) {
                return;
            }

            if (h != null) {
                mWebView.loadDataWithBaseURL("", h, "text/html", "utf-8", null);
            }

        }
    }


    /**
     * 다음 문제
     */
    private void showNextReview(Paper paper) {

        String h;

        if (paper != null) {
            // Same as showPrevReview, with true asking for the next group's HTML.
            h = ViewerHelper.makeQGroupHtml(paper, true);

            if (h == null) {
                return;
            }

            if (h != null) {
                mWebView.loadDataWithBaseURL("", h, "text/html", "utf-8", null);
            }

        }
    }

    /**
     * The request codes match the popups above. POPUP_STUDY_FINISH and POPUP_REVIEW_FINISH return to
     * the study list, POPUP_APP_FINISH and POPUP_REVIEW_APP_FINISH finish the app, and POPUP_TEST_FINISH
     * submits the answer sheet. Only a confirmed (RESULT_OK) choice acts.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case POPUP_STUDY_FINISH:
            case POPUP_REVIEW_FINISH:
                studyFinish();
                break;

            case POPUP_APP_FINISH:
            case POPUP_REVIEW_APP_FINISH:
                sendBroadcast("com.zalravan.fourskillbefly" + ".ACTION_APP_FINISH");
                break;

            case POPUP_TEST_FINISH:
                // Only the Marker's content type changes here; the activity's mContentType keeps
                // its value.
                mMarker.setContentType("testing_finish");
                mMarker.sendResult(Global.exam, true);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The timer restarts only for a test still in progress; finished tests and reviews leave
        // it alone.
        if(mContentType.equals("testing_finish") || Utility.isReview(mContentType)) {
        } else {
            mMarker.timeRestart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses the WebView along with the activity.
        mWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Playback and the timer are stopped before the WebView is taken down.
        super.onDestroy();

        if( null != jsinterface) {
            jsinterface.stopPlayer();
        }

        if (null != mMarker) {
            mMarker.stopTimer();
        }

        // 자동재생 중지
        Utility.stopLooping();

        // The WebView is blanked, detached from its parent, emptied and cleared before destroy,
        // which must come last because the view cannot be used after it.
        mWebView.loadUrl("about:blank");
        ((ViewGroup) mWebView.getParent()).removeView(mWebView); // webview를 담고있던 레이어에서 제거한다.
        mWebView.removeAllViews(); // webview의 자식 뷰를 제거한다.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mWebView.onResume();

        // The Marker resumes only for a test whose marking is not finished; review mode skips it.
        if(Utility.isReview(mContentType)) {
        } else if (!mMarker.isMarkingFinish()) {
            mMarker.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both values are read back in onCreate, and the file name there overrides the intent's.
        outState.putInt("pageCount", mPageCount);
        outState.putString("fileName", mFilename);
        super.onSaveInstanceState(outState);
    }

    /**
     * Draws the magnifier glass through ViewerBase at the given point; hideGlass removes it.
     */
    @Override
    public void drawGlass(int x, int y) {
        mWebView.setupGlass(x, y);
    }

    @Override
    public void hideGlass() {
        mWebView.releaseGlass();
    }

    /**
     * Clears __lockUi at the end, so the next showQGroup call can load. Both branches focus the
     * buttons of the current group and run the Marker's marking, in a different order.
     */
    @Override
    protected void requestEndQuestion() {
        if (Utility.isReview(mContentType)) {    // 리뷰용 (채점 정보를 표시)
            String selAnsStr;
            int questionCount = mPaper.getCurrentQGroup().getQuestionCount();

            for (int i = 0; i < questionCount; i++) {
                // Each question with a non-empty user answer gets it as the selected answer with a
                // trailing space appended, and its marking flag is cleared.
                selAnsStr = mPaper.getCurrentQGroup().getQuestion(i).getUserAnswer();
                if (!selAnsStr.equals("")) {
                    mPaper.getCurrentQGroup().getQuestion(i).setSelAnswer(selAnsStr + " ");
                    mPaper.getCurrentQGroup().getQuestion(i).setMarkingChk(false);
                }
            }

            // 모든 포커싱 제거후 현재 Q게임만 포커싱
            QGroup group = mPaper.getCurrentQGroup();
            clearFocused();
            questionCount = group.getQuestionCount();

            for( int i = 0; i < questionCount; i++ ) {
                Question q = group.getQuestion(i);
                // A question covers getGroupCount buttons, with 0 counted as 1, starting at its
                // order minus one: order "3" with count "2" focuses the buttons at indexes 2 and
                // 3. Non-numeric values throw.
                int nGroupCount = Integer.parseInt(q.getGroupCount());;
                if(nGroupCount == 0) {
                    nGroupCount = 1;
                }
                int nStartIndex = Integer.parseInt(q.getQOrder()) - 1;
                for( int x = 0; x < nGroupCount; x++ ) {
                    mQNumber.get(nStartIndex + x).setFocused(true);
                }
            }

            changeStatus();

            mMarker.markingAnswer();
            ViewerHelper.previousJisiNum = "";
        } else {
            if( mPaper != null) {
                // 모든 포커싱 제거후 현재 Q게임만 포커싱
                clearFocused();

                QGroup group = mPaper.getCurrentQGroup();

                int questionCount = group.getQuestionCount();

                for( int i = 0; i < questionCount; i++ ) {
                    Question q = group.getQuestion(i);
                    int nGroupCount = Integer.parseInt(q.getGroupCount());

                    if(nGroupCount == 0) {
                        nGroupCount = 1;
                    }

                    int nStartIndex = Integer.parseInt(q.getQOrder()) - 1;

                    for( int x = 0; x < nGroupCount; x++ ) {
                        mQNumber.get(nStartIndex + x).setFocused(true);
                    }
                }

                ViewerHelper.previousJisiNum = "";

                // In test mode the Marker marks without the review flag, and buttons are then
                // redrawn without result icons.
                mMarker.markingAnswer(false);
                changeStatus();
            }
        }

        __lockUi = false;
    }

    /**
     * 평가완료 결과 종합 데이터를 화면 표시용으로 기록 처리 연다
     */
    private void toResult() {
        for( int i = 0; i < mPaper.getGroupTotalCnt(); i++ ) {
            QGroup group = mPaper.getQGroupBy(i);
            int questionCount = group.getQuestionCount();
            String usranswer, qnswer, strChk, ansRuls = "", mUserAnswerTmp;
            Question question = new Question();

            for( int x = 0; x < questionCount; x++ ) {  // 문항 단위로 처리한다.
                question = group.getQuestion(x);
                ansRuls = question.getAnsRule();

                qnswer = question.getAnswer();
                String[] sampleAnswer = qnswer.split("\\|\\|");

                usranswer = question.getUserAnswer();
                String[] usersAnswer = usranswer.split("\\|\\|");

                for(int n = 0; n < sampleAnswer.length; n++)
                {
                    try{
                        if (Utility.answerRuleChk(ansRuls, sampleAnswer[n].trim(), usersAnswer[n].trim())) {
                            strChk = "1";
                        } else
                            strChk = "0";
                    } catch(Exception e ) {
                        strChk = "0";
                    }

                    if(usersAnswer.length > n) {
                        mUserAnswerTmp = usersAnswer[n].trim();
                    } else {
                        mUserAnswerTmp = "";
                    }
                    String strQOrder = Utility.strAdd(question.getQOrder(), n);

                    ExamAnswer answer = new ExamAnswer(Utility.zeroAdd(strQOrder, 2), strChk, mUserAnswerTmp, question.getQType());
                    mMarker.getExamResult().addExamAnswer(Integer.parseInt(strQOrder), answer);
                }
            }
        }

        // Returns to the first group before the buttons are redrawn.
        mPaper.setQGroupIndex(0);

        testNaviDraw();
    }

    /**
     * Per-button state: a focused button gets a yellow background, else a selected one gets gray,
     * else white. The ok or no icon changes only when results are drawn, and setters never redraw.
     */
    private class NaviButton {
        boolean selected;
        boolean focused;
        boolean pressed;
        boolean selAnswerChk;
        ImageView iv;
        TextView btn;

        public NaviButton(ImageView iv, TextView btn) {
            this.iv = iv;
            this.btn = btn;
            selected = false;
            focused = false;
            pressed = false;
        }

        public void setFocused(boolean focused) {
            this.focused = focused;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void draw() {
            draw(false);
        }

        public void draw(boolean bAlreadyCheck) {
            if (focused) {
                btn.setBackground(getResources().getDrawable(R.drawable.bg_number_yellow_nor));
            } else if (selected) {
                btn.setBackground(getResources().getDrawable(R.drawable.bg_number_gray_nor));
            } else {
                btn.setBackground(getResources().getDrawable(R.drawable.bg_number_white_nor));
            }

            if( bAlreadyCheck ) {
                if( selAnswerChk ) {
                    iv.setImageResource(R.drawable.ico_test_ok);

                } else {
                    iv.setImageResource(R.drawable.ico_test_no);
                }
            }
        }

        public boolean isSelAnswerChk() {
            return selAnswerChk;
        }

        public void setSelAnswerChk(boolean selAnswerChk) {
            this.selAnswerChk = selAnswerChk;
        }
    }

    // 평가 결과용 버튼 동작 처리
    @Override
    protected void testNaviDraw() {
        boolean chk = false;
        for(int i = 0; i < mMarker.getExamResult().getTotalCount(); i++) {
            chk = mMarker.getExamResult().getAnswerChk(i);
            Log.i("로그", "chk :" + chk);
            mQNumber.get(i).setSelected(chk);
        }
        if( mMarker.getExamResult().getTotalCount() == mMarker.getExamResult().getiAnswerCount() ) {
            mBtnSave.setText("답안지 제출");
        }
    }
}
