/*
 * Runs an exam paper in a WebView one question group at a time, and also replays a finished paper
 * in review mode with the user's stored answers marked. onCreate reads the paper file and mode
 * from the launching Intent, parses the XML into a Paper, and hands that Paper to a Marker (timer,
 * grading, result sending) and a JavaScript bridge that share the same WebView. In exam mode the
 * next button or timeoutNext advances groups until none remain, then stores the Marker's result in
 * Global.examResult and sends it. In review mode the arrow buttons page back and forth, and
 * mIsLoading blocks a new page until requestEndQuestion clears it.
 */
package com.zalravan.fourskillbefly;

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
import android.widget.ImageButton;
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

public class SemesterActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Set to this activity in onCreate; being static, it refers to whichever instance ran onCreate
	 * last.
	 */
	public static Context mContext;

	private ViewerBase mWebView;
	private TextView mTvQuestionCnt, mTvQuestionTotal, mTime;
	private Button mBtnNext;
	/**
	 * The same instance is passed to Marker and JavascriptInterface in onCreate; its current-group
	 * cursor decides which group each show method renders.
	 */
	public Paper mPaper;
	private Marker mMarker;

	/**
	 * Set to true only when the next button is pressed on the last group of a non-verify exam,
	 * just before the Marker is asked to end.
	 */
	public boolean clickCheck = false;

	private LinearLayout mView;
	/**
	 * Round-tripped through the saved state bundle; otherwise it stays 0.
	 */
	private int mPageCount = 0;
	private String mFilename = "";
	private String mTitle = "";

	/**
	 * Forced to "semester_review" whenever an index extra is present; Utility.isReview on this
	 * value chooses review or exam behavior throughout.
	 */
	public String mContentType = "";
	/**
	 * When this equals "verify", pressing next on the last group just closes the activity without
	 * sending a result.
	 */
	public String mIsVerify = "";
	private String mExamListType = "";
	private int mStartIndex = 0;
	JavascriptInterface jsinterface;
	/**
	 * True while a review page is loading; both review navigation methods return early until
	 * requestEndQuestion resets it.
	 */
	private boolean mIsLoading = false;
	private LinearLayout mLlNavi;

	static final float ratio = 0.56F;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			mFilename = intent.getStringExtra("PAPER_FILE");
			mTitle = intent.getStringExtra("PAPER_TITLE");
			mContentType = intent.getStringExtra("content_type");
			if (intent.getStringExtra("index") != null) {
				// The index extra is a 0-based question index as a string, and its presence alone
				// switches to review mode, overriding content_type.
				mStartIndex = Integer.parseInt(intent.getStringExtra("index"));
				mContentType = "semester_review";
			}

			mIsVerify = intent.getStringExtra("content_verify");
			// Without content_verify the flag copies the content type, so it equals "verify" if
			// either extra says so.
			if(mIsVerify == null) {
				mIsVerify = mContentType;
			}
			mExamListType = intent.getStringExtra("exam_list_type");
		}

		mContext = this;

		// 타이틀바 설정
		TextView tvTitle = (TextView) findViewById(R.id.txt_title);
		tvTitle.setText(mTitle);

		LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = (LinearLayout) vi.inflate(R.layout.activity_semester, null, true);

		setContents(mView);

		// 한 문제에 관한 부분
		mTvQuestionCnt = (TextView) mView.findViewById(R.id.tv_question_cnt);
		mTvQuestionTotal = (TextView) mView.findViewById(R.id.tv_question_total);
		mBtnNext = (Button) mView.findViewById(R.id.btn_next);
		mBtnNext.setOnClickListener(this);
		mBtnNext.setOnTouchListener(this);
		mTime = (TextView) mView.findViewById(R.id.tv_time);
		mTime.setTextColor(getResources().getColor(R.color.warning_text_color_1));

		// 웹뷰 초기화
		mWebView = (ViewerBase) mView.findViewById(R.id.webView1);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setAllowFileAccess(true);

		// 이전에 작업하던 내용을 불러오는 부분
		if (savedInstanceState != null) {
			// After recreation the saved file name replaces the one from the Intent, before the
			// XML is loaded below.
			mPageCount = savedInstanceState.getInt("pageCount");
			mFilename = savedInstanceState.getString("fileName");
		} else {
			mPageCount = 0;
		}

		// Must run after mContentType and mStartIndex are set, because loadXML positions the
		// review cursor from them.
		mPaper = loadXML(mFilename);
		mMarker = new Marker(this, mPaper, mWebView, mTime, mBtnNext);
		mMarker.setContentType(mContentType);
		mWebView.setWebViewClient(new BeflyViewerClient(this, mMarker, mWebView));
		mWebView.setWebChromeClient(new BeflyChromeClient());
		mWebView.setLongClickable(false);
		// Returning true consumes the long press so the WebView's default long-press action does
		// not run.
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		jsinterface = new JavascriptInterface(this, mPaper);
		// Page scripts reach the bridge as JSInterface; the Marker is attached to it right after.
		mWebView.addJavascriptInterface(jsinterface, "JSInterface");
		jsinterface.setMarker(mMarker);

		mLlNavi = (LinearLayout) mView.findViewById(R.id.ll_navi);
		// Review mode shows the first group at once and wires the arrows; exam mode needs at least
		// one question, else a dialog closes the activity.
		if(Utility.isReview(mContentType)) {
			showNextReview(mPaper);
			ImageButton ibLeft = (ImageButton) findViewById(R.id.ib_left);
			ImageButton ibRight = (ImageButton) findViewById(R.id.ib_right);
			ibLeft.setOnClickListener(this);
			ibRight.setOnClickListener(this);
		} else {
			if (mPaper != null && mPaper.getQuestionCnt() > 0) {
				showNextQGroup(mPaper);
			} else {
				Dialogs.showAndFinishDialog(this, "문항 준비 중 입니다.", this);
			}
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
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
	 * Shows each arrow only when the Paper has a group in that direction; outside review mode the
	 * whole bar is GONE.
	 */
	private void ShowReviewBtn(LinearLayout root, Paper paper) {
		if (Utility.isReview(mContentType)) {
			root.setVisibility(View.VISIBLE);
			ImageButton ibLeft = (ImageButton) root.findViewById(R.id.ib_left);
			ImageButton ibRight = (ImageButton) root.findViewById(R.id.ib_right);

			if (paper.isNextQGroup()) {
				ibRight.setVisibility(View.VISIBLE);
			} else {
				ibRight.setVisibility(View.INVISIBLE);
			}

			if (paper.isPrevQGroup()) {
				ibLeft.setVisibility(View.VISIBLE);
			} else {
				ibLeft.setVisibility(View.INVISIBLE);
			}

		} else {
			root.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_next: {
			if (Utility.isReview(mContentType)) {
				// intent is not declared in this class, so this assigns an inherited field rather
				// than a local.
				intent = new Intent(getApplicationContext(), ResultSemesterActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			} else {
				// On the last group, endQuestion gates sending the result; on other groups it
				// gates the move to the next group.
				if (!mPaper.isNextQGroup()) {
					if (mIsVerify.equals("verify")) {
						finish();
						return;
					}
					clickCheck = true;
					if (mMarker.endQuestion()) {
						Global.examResult = mMarker.getExamResult();
						mMarker.sendResult(Global.exam, false);
					}
				} else {
					if (mMarker.endQuestion()) {
						Utility.playSound(Uri.parse(Global.SOUND_PATH + R.raw.start));
						showNextQGroup(mPaper);
					}
				}
			}
		}
		break;
		case R.id.ib_left: {
			// Clearing the flag lets onTouch stop swallowing touches on the next button.
			Global.isPlaying = false;
			showPrevReview(mPaper);
		}
		break;
		case R.id.ib_right: {
			Global.isPlaying = false;
			showNextReview(mPaper);

		}
		break;
		case R.id.btn_close:
			closeMenu();
			if (Utility.isReview(mContentType)) {
				sendBroadcast("com.zalravan.fourskillbefly.ACTION_APP_FINISH");
			} else {
				Utility.showPopup(this, POPUP_APP_FINISH, "그만하기", "윤선생평가를 종료하시겠습니까?\n평가 도중 종료하면\n처음부터 다시 풀게 됩니다.", "확인", "취소",
						Global.POPUP_TYPE_YES_NO);
			}
			break;
		case R.id.btn_study_list:
			closeMenu();
			if (Utility.isReview(mContentType)) {
				studyFinish();
			} else {
				Utility.showPopup(this, POPUP_STUDY_FINISH, "그만하기", "학습 목록으로 이동하겠습니까?\n 평가 도중 창을 닫으면 \n 처음부터 다시 풀게 됩니다.", "확인", "취소",
						Global.POPUP_TYPE_YES_NO);
			}
			break;
		case R.id.btn_menu:
			clickMenu();
			break;
		case R.id.btn_option: {
			closeMenu();

			intent = new Intent(this, SettingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.open_enter_anim, R.anim.open_exit_anim);
			break;
		}
		}
	}

	/**
	 * Parse errors are only logged, so a missing or bad file yields an empty Paper rather than
	 * null. In review mode the group cursor is moved to just before the group holding the question
	 * of the start index (0-based, "3" is question 4), which is the group shown next.
	 */
	private Paper loadXML(String filename) {
		DebugSet.e("TAG", "############## SIZE ####################");
		DebugSet.e("TAG", "w: " + mWebView.getWidth() + " , h: " + mWebView.getHeight() + ", fileName: " + filename);
		Paper paper = new Paper();
		try {
			FileInputStream stream = new FileInputStream(filename);
			SAXHelper.parsePaper(stream);
			paper = SAXHelper.getPaper();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mContentType.equals("semester_review")) {
			paper.getQGroupBy(paper.getQGroupByQuestionIndex(mStartIndex) - 1);
		}
		return paper;
	}

	void saveToFile(String data, int pageIndex) {
		File fileObj = new File(mFilename);
		String filename = fileObj.getName();
		// Example: "/data/x/paper.xml" with pageIndex 2 gives dirPath "/data/x/" and filename
		// "paper_2.html".
		String dirPath = fileObj.getPath().replace(filename, "");
		int dotIndex = filename.lastIndexOf(".");
		if (dotIndex != -1) {
			filename = filename.substring(0, dotIndex) + "_" + pageIndex + ".html";
		}
		// Font URLs are rewritten first; the broader asset-prefix removal below would otherwise
		// leave them as "font/" instead of "../font/".
		data = data.replace("file:///android_asset/font/", "../font/");
		data = data.replace("file:///android_asset/", "");
		// Dropping the paper's own folder prefix makes its resource URLs relative to the saved
		// file's directory.
		data = data.replace("file://" + Global.BEFLY_FULL_PATH + mPaper.getCode() + "/", "");

		Utility.StringToFile(data, dirPath + filename);

		// Asks the media scanner to index the new HTML file; from API 34 the broadcast is limited
		// to this app's package.
		intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + dirPath + filename));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) { // API 34 이상에서는 패키지 지정
			intent.setPackage(getApplicationContext().getPackageName());
		}
		sendBroadcast(intent);
	}

	/**
	 * Follows the same paths as the next button, but skips the verify check and does not wait on
	 * endQuestion.
	 */
	public void timeoutNext() {
		if (!mPaper.isNextQGroup()) {
			Global.examResult = mMarker.getExamResult();
			mMarker.sendResult(Global.exam, false);
		} else {
			Utility.playSound(Uri.parse(Global.SOUND_PATH + R.raw.start));
			showNextQGroup(mPaper);
		}
	}

	/**
	 * Reads the current group's first question after building the HTML, and only if no handoff
	 * occurs updates the counters, loads the page and starts the Marker.
	 */
	private void showNextQGroup(Paper paper) {
		if (paper == null) {
			return;
		}
		String data = ViewerHelper.makeQGroupHtml(paper);
		String isBery = "";
		if (data == null) {
			return;
		}
		isBery = paper.getCurrentQGroup().getQuestion(0).getIsBery();

		// getIsBery must hold an integer string. A positive value hands off to BridgeActivity.
		if (Integer.parseInt(isBery) > 0) {
			Intent intent = new Intent(getApplicationContext(), BridgeActivity.class);
			intent.putExtra("ACTIVITY_TITLE", mTitle);
			intent.putExtra("exam_list_type", "S");
			startActivity(intent);
			finish();
			return;
		}
		mTvQuestionCnt.setText(Utility.getOrderText(paper));
		mTvQuestionTotal.setText(paper.getQuestionCnt() + "");
		if (data != null) {
			mWebView.loadDataWithBaseURL("", data, "text/html", "utf-8", null);
			mMarker.start();
			if (DebugSet.DEBUGABLE) {
				System.out.println(data);
			}
		}
	}

	/**
	 * Passes false to makeQGroupHtml where showNextReview passes true; unlike exam mode, neither
	 * review method starts the Marker.
	 */
	private void showPrevReview(Paper paper) {
		if (mIsLoading) {
			return;
		}
		if (paper == null || !paper.isPrevQGroup()) {
			return;
		}

		String data = ViewerHelper.makeQGroupHtml(paper, false);
		if (data == null) {
			return;
		}
		mTvQuestionCnt.setText(Utility.getOrderText(paper));
		mTvQuestionTotal.setText(paper.getQuestionCnt() + "");

		if (data != null) {
			mIsLoading = true;
			mWebView.loadDataWithBaseURL("", data, "text/html", "utf-8", null);
		}
	}

	private void showNextReview(Paper paper) {
		if (mIsLoading) {
			return;
		}
		if (paper == null || !paper.isNextQGroup()) {
			return;
		}

		String data = ViewerHelper.makeQGroupHtml(paper, true);
		if (data == null) {
			return;
		}
		mTvQuestionCnt.setText(Utility.getOrderText(paper));
		mTvQuestionTotal.setText(paper.getQuestionCnt() + "");

		if (data != null) {
			mIsLoading = true;
			mWebView.loadDataWithBaseURL("", data, "text/html", "utf-8", null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// The two app-finish request codes close the whole app, while the two finish codes return to
		// the study list. Only RESULT_OK, meaning the user confirmed the popup, acts.
		Log.i("로그", "SemesterResult : 0");
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case POPUP_REVIEW_APP_FINISH:
			case POPUP_APP_FINISH: {
				sendBroadcast("com.zalravan.fourskillbefly.ACTION_APP_FINISH");
				break;
			}
			case POPUP_REVIEW_FINISH:
			case POPUP_STUDY_FINISH: {
				studyFinish();
				break;
			}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing the WebView with the activity suspends its processing while the activity is in
		// the background.
		mWebView.onPause();
	}

	@Override
	protected void onDestroy() {
		// Audio and the timer are stopped before teardown; the WebView is blanked and removed from
		// its parent before destroy(), which must be called on a detached view.
		super.onDestroy();
		if (jsinterface != null) {
			jsinterface.stopPlayer();
		}
		if (mMarker != null) {
			mMarker.stopTimer();
		}
		Utility.stopLooping();

		mWebView.loadUrl("about:blank");

		ViewGroup rootView = (ViewGroup) mWebView.getParent();
		rootView.removeView(mWebView);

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
		// Keys match those read back in onCreate.
		outState.putInt("pageCount", mPageCount);
		outState.putString("fileName", mFilename);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void drawGlass(int maskWidth, int maskHeight) {
		mWebView.setupGlass(maskWidth, maskHeight);
	}

	@Override
	public void hideGlass() {
		mWebView.releaseGlass();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (Global.isPlaying) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void requestEndQuestion() {

		mIsLoading = false;
		if (Utility.isReview(mContentType)) {
			int questionCnt = mPaper.getCurrentQGroup().getQuestionCount();

			for (int i = 0; i < questionCnt; i++) {
				String qData = mPaper.getCurrentQGroup().getQuestion(i).getQOrder();
				String answer = "";
				for (int ii = 0; ii < Global.examResult.getAnswerData().length; ii++) {
					// qOrder is normalized through parseInt, so "03" becomes "3" and matches a
					// question order of "3"; if several match, the last one wins.
					String aData = Integer.toString(Integer.parseInt(Global.examResult.getAnswerData()[ii].getqOrder()));

					if (qData.equals(aData)) {
						answer = Global.examResult.getAnswerData()[ii].getUserAnswer();
					}
				}
				// A question with no matching answer gets a single space as its selected answer;
				// marking is reset before markingAnswer runs.
				mPaper.getCurrentQGroup().getQuestion(i).setSelAnswer(answer + " ");
				mPaper.getCurrentQGroup().getQuestion(i).setMarkingChk(false);

			}

			mMarker.markingAnswer();
		}
		ShowReviewBtn(mLlNavi, mPaper);
	}
}
