/*
 * Runs the test screen: it reads a paper file path from the launching intent or from saved state,
 * parses it into a Paper, and shows one question group at a time in a web view. One Marker is
 * shared by the button handler, the web view client and the JavaScript bridge, so all three act on
 * the same marking and timer state. The next button either ends the current question through the
 * Marker or, once marking is finished, moves to the next group or closes the screen. While
 * Global.isPlaying is set, both the touch and the click on that button are blocked.
 */
package com.zalravan.fourskillbefly;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravan.fourskillbefly.model.Paper;
import com.zalravan.fourskillbefly.parser.SAXHelper;
import com.zalravan.fourskillbefly.utils.DebugSet;
import com.zalravan.fourskillbefly.utils.Dialogs;
import com.zalravan.fourskillbefly.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 시험 보는 화면
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {


    /**
     * Root inflated from activity_main and handed to setContents; the widget lookups below go
     * through it.
     */
    private LinearLayout mView;
    private TextView mTvQuestionCnt, mTime;
    private Button mBtnNext;

    private ViewerBase mWebView;
    private Marker mMarker;
    /**
     * Parsed paper; showQGroup renders its current question group, and onClick asks it through
     * isNextQGroup whether another group follows.
     */
    private Paper mPaper;

    private int mPageCount = 0;
    private String mFilename = "", mTitle = "";
    private String mType = "1";

    static final float ratio = 0.56f;

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("MainActivity", "===> Main creation start");


        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields null, which replaces the field defaults above.
            mFilename = intent.getStringExtra("PAPER_FILE");
            mTitle = intent.getStringExtra("PAPER_TITLE");
            mType = intent.getStringExtra("PAPER_TYPE");
        }

        ((TextView)findViewById(R.id.txt_title)).setText(mTitle);

        LayoutInflater mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the third argument has no effect, so the view comes back unattached
        // until setContents places it.
        mView = (LinearLayout) mInflater.inflate(R.layout.activity_main, null, true);
        setContents(mView);

        mTvQuestionCnt = (TextView) mView.findViewById(R.id.tv_question_cnt);
        mBtnNext = (Button) mView.findViewById(R.id.btn_next);
        mBtnNext.setOnClickListener(this);
        mBtnNext.setOnTouchListener(this);
        // 시간 관련 위젯
        mTime = (TextView) mView.findViewById(R.id.tv_time);
        mTime.setTextColor(getResources().getColor(R.color.warning_text_color_1));

        // mWebView must be assigned here, before loadXML runs, because loadXML reads its width and
        // height for logging.
        mWebView = (ViewerBase) mView.findViewById(R.id.webView1);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);

        mWebView.getSettings().setAllowFileAccess(true);

        // A saved file name overrides the one from the intent, so a recreated activity reloads the
        // same paper.
        if (savedInstanceState != null) {
            mPageCount = savedInstanceState.getInt("pageCount");
            mFilename = savedInstanceState.getString("fileName");
        } else {
            mPageCount = 0;
        }
        this.mPaper = loadXML(mFilename);
        // The Marker is built before the client and the bridge below because both receive it.
        mMarker = new Marker(this, this.mPaper, mWebView, mTime, mBtnNext);

        mWebView.setWebViewClient(new BeflyViewerClient(this, mMarker, mWebView));
        mWebView.setWebChromeClient(new BeflyChromeClient());
        mWebView.setLongClickable(false);
        // Returning true consumes every long press, so the web view's own long-press handling
        // never runs.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });

        JavascriptInterface js = new JavascriptInterface(this, this.mPaper);
        js.setMarker(mMarker);
        // Page script reaches this bridge as JSInterface; it is added before showQGroup loads the
        // first page, because a bridge added later only appears after the next load.
        mWebView.addJavascriptInterface(js, "JSInterface");

        // loadXML returns an empty Paper when parsing fails, so the count check catches a bad
        // file; the null check covers SAXHelper.getPaper returning null.
        if (mPaper != null && mPaper.getQuestionCnt() > 0) {
            // 문항을 보여줌
            showQGroup(mPaper);
        } else {
            // 문항이 존재하지 않음. 창 닫음.
            Dialogs.showAndFinishDialog(this, "\ubb38\ud56d \uc900\ube44 \uc911 \uc785\ub2c8\ub2e4.", this);
        }

        // Clearing this window flag keeps the layout within the screen bounds.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_next: {
                // 재생 중에는 클릭을 무시함
                if (Global.isPlaying) {
                    return;
                }
                // Two-step button: a press ends the running question, and once the Marker reports
                // marking finished, the next press moves on.
                if (mMarker.isMarkingFinish()) {

                    // With no further group the screen closes; otherwise showQGroup renders the
                    // group the paper now points at.
                    if (!mPaper.isNextQGroup()) {
                        finish();
                    }
                    else {
                        showQGroup(mPaper);
                    }
                } else {
                    mMarker.endQuestion();
                }
            }
        }


    }


    /**
     * Parses the file with SAXHelper and returns its result; any exception, including a missing
     * file, is printed, and the empty Paper created first is returned instead.
     */
    private Paper loadXML(String filename) {

        DebugSet.e("TAG", "############## SIZE ####################");
        DebugSet.e("TAG", "w: " + mWebView.getWidth() + " , h: " + mWebView.getHeight() + ", fileName: " + filename);


        Paper paper = new Paper();

        try {
            SAXHelper.parsePaper(new FileInputStream(filename));
            paper = SAXHelper.getPaper();
        } catch (IOException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();

        }
        return paper;
    }


    /**
     * Writes rendered HTML next to the paper file with the page number in its name, then asks the
     * media scanner to index it. Example: mFilename /sdcard/FSBEFLY/P1/p.xml and pageNo 3 give
     * path /sdcard/FSBEFLY/P1/ and name p_3.html; a name with no dot is kept unchanged.
     */
    void saveToFile(String cont, int pageNo) {
        File file = new File(mFilename);
        String name = file.getName();
        String path = file.getPath().replace(name, "");
        int index = name.lastIndexOf(".");
        if (index != -1) {
            name = name.substring(0, index);
            name += "_" + pageNo + ".html";
        }

        // Font URLs are rewritten first because the next replace strips the asset prefix, which
        // would leave font/ instead of ../font/.
        cont = cont.replace("file:///android_asset/font/", "../font/");
        cont = cont.replace("file:///android_asset/", "");
        // Removing the paper folder prefix makes references under that folder relative.
        cont = cont.replace("file://" + Global.BEFLY_FULL_PATH + mPaper.getCode() + "/", "");
        Utility.StringToFile(cont, path + name);

        intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path + name));
        // From API 34 the broadcast is limited to this app's own package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            intent.setPackage(getApplicationContext().getPackageName());
        }
        sendBroadcast(intent);
    }

    /**
     * Renders the paper's current question group: it builds the HTML, closes the screen when the
     * first question has a positive getIsBery value, sets the counter, loads the HTML and starts
     * the Marker. Example: first question order 3 in a 10-question paper gives a counter ending in
     * 3/10.
     */
    private void showQGroup(Paper paper) {
        if (paper != null) {
            // 문항용 HTML그룹을 만듦
            String html = ViewerHelper.makeQGroupHtml(paper);
            if (html == null) {
                // 문제 정보를 담고 있는 html이 아니면 리턴 한다.
                return;
            }

            // getIsBery must hold an integer string; a non-numeric value throws
            // NumberFormatException.
            if (Integer.parseInt(paper.getCurrentQGroup().getQuestion(0).getIsBery()) > 0) {
                // 베리 문항이면 화면을 닫는다.
                finish();
                return;
            }

            // 문항 현재 / 전체
            String qMsg = "\ubb38\ud56d : " + paper.getCurrentQGroup().getQuestion(0).getQOrder()
                    + "/" + paper.getQuestionCnt();
            mTvQuestionCnt.setText(qMsg);

            if (html != null) {
                // 웹뷰에 문항을 뿌려줌
                mWebView.loadDataWithBaseURL("", html, "text/html", "utf-8", null);

                // 문제 시작
                mMarker.start();
            }

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("min", "ActivityResult : 0");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping pauses the Marker, and onRestart resumes its timer when the screen comes back.
        mMarker.pause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mMarker.timeRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The page is blanked and the view detached from its parent before destroy, so destroy
        // runs on a view that is no longer in the hierarchy.
        mWebView.loadUrl("about:blank");
        ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        mWebView.removeAllViews();
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mWebView.onResume();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These are the keys onCreate reads back.
        outState.putInt("pageCount", mPageCount);
        outState.putString("fileName", mFilename);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void drawGlass(int width, int height) {
        // Glass drawing is delegated to the web view's setupGlass, and hideGlass undoes it through
        // releaseGlass.
        mWebView.setupGlass(width, height);
    }

    @Override
    public void hideGlass() {
        mWebView.releaseGlass();
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // Returning true consumes the touch, so onClick is not reached during playback; false lets
        // the button handle it normally.
        if (Global.isPlaying){
            return true;
        }

        return false;
    }
}
