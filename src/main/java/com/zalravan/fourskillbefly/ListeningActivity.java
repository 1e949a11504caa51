/*
 * Runs a listening exam screen: it loads a question paper from the XML file named in the launching
 * intent, shows one question group at a time as HTML in a JavaScript-enabled viewer, and leaves
 * timing and grading to a Marker that shares the same Paper. In review mode (or the test flag)
 * groups are browsed with left/right arrows. Otherwise already-answered questions are graded up
 * front, the display starts near the first unanswered group, and the next button ends the
 * question, then advances, then submits the results after the last group. mIsLoading blocks review
 * navigation from the start of a page load until requestEndQuestion clears it.
 */
package com.zalravan.fourskillbefly;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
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

public class ListeningActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes for the error popups; a confirmed popup comes back through onActivityResult
	 * with the same code.
	 */
	private final static int RIVIEW_REQUEST_ERROR = 400;
	private final static int LIST_REQUEST_ERROR = 500;
	
	private  ImageButton left,right;
	/**
	 * Restored from saved state and, in debug builds, set to the group index so each dumped HTML
	 * file gets a distinct suffix.
	 */
	private int mPageCount = 0;
	private String mFilename = "";
	private String mTitle = "";
	private Paper mPaper;
	private Marker mMarker;
	private LinearLayout mView;
	private ViewerBase mWebView;
	private TextView mTvQuestionCnt, mTvQuestionTotal, mTime;
	private Button mBtnNext;
	JavascriptInterface jsinterface;
	public String mContentType = "";
	public String mIsVerify = "";
	private String mExamListType = "";
	private String mEcode = ""; //모의고사 ecode
	private String mPcode = ""; //모의고사 pcode
	
	static final float ratio = 0.56f;
	
	/**
	 * Set when a review page starts loading and cleared in requestEndQuestion; while true,
	 * showPrevReview and showNextReview return at once, so repeated arrow taps cannot start
	 * overlapping loads.
	 */
	private boolean mIsLoading = false;
	
	//문제 번호
	private int mQno = 1;
	/**
	 * End of the displayed number range in unit_wrong mode; 0 when no range is showing.
	 */
	private int mQno2 = 0;
	/**
	 * Span of question numbers covered by the current group, computed by wrongOrderText before
	 * each render.
	 */
	private int groupCnt = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FirebaseCrashlytics.getInstance().log(this.getClass().getName());

		// Any extra that is absent stays null, which replaces the empty-string defaults above.
		Intent it = getIntent();
		if(null != it) {
			mExamListType = it.getStringExtra("exam_list_type");
			mFilename = it.getStringExtra("PAPER_FILE");
			mTitle = it.getStringExtra("PAPER_TITLE");
			mContentType = it.getStringExtra("content_type");
			mIsVerify = it.getStringExtra("content_verify");
			mEcode = it.getStringExtra("eCode");
			mPcode = it.getStringExtra("pCode");

			// Without an explicit verify flag the content type stands in for it, so the
			// end-of-paper check in onClick still has a value to compare.
			if(mIsVerify==null){
				mIsVerify = mContentType;
			}
		}

		((TextView)findViewById(R.id.txt_title)).setText(mTitle);
		// The layout is inflated without a parent, so its own layout params are not applied;
		// lna_wrap gets full-size params in code before setContents places the view.
		LayoutInflater _inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = (LinearLayout)_inflater.inflate(R.layout.activity_listening, null);
		mView.findViewById(R.id.lna_wrap).setLayoutParams(new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		setContents(mView);
		mTvQuestionCnt		= (TextView) mView.findViewById(R.id.tv_question_cnt);
		mTvQuestionTotal	= (TextView) mView.findViewById(R.id.tv_question_total);
		mTvQuestionCnt.setOnClickListener(this);
		mTvQuestionTotal.setOnClickListener(this);
		
		mBtnNext			= (Button) mView.findViewById(R.id.btn_next);
		mBtnNext.setOnClickListener(this);
		mBtnNext.setOnTouchListener(this);
		mTime = (TextView) mView.findViewById(R.id.tv_time);
		mTime.setTextColor(getResources().getColor(R.color.warning_text_color_1));
		
		left = (ImageButton) findViewById(R.id.ib_left);
		right = (ImageButton) findViewById(R.id.ib_right);
		mWebView = (ViewerBase) mView.findViewById(R.id.webView1);
		// JavaScript is needed for the JSInterface bridge and for the audioPlayer.Stop() call in
		// onStop; autoplay without a gesture lets the page start audio on load, and file access
		// lets it reach local paper resources.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSaveFormData(false);
		mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		mWebView.clearFormData();
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setAllowFileAccess(true);
		
		// setWebContentsDebuggingEnabled needs API 19, and it is switched on only for debug
		// builds.
		if(Build.VERSION.SDK_INT >= 19) {
			mWebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
		}
		
		// A fixed 100% zoom keeps the system font scale from resizing the question layout.
		mWebView.getSettings().setTextZoom(100);

		// After recreation the saved file name replaces the one from the intent.
		if(savedInstanceState != null) {
			mPageCount = savedInstanceState.getInt("pageCount");
			mFilename = savedInstanceState.getString("fileName");
		} else {
			mPageCount = 0;
		}

		mPaper = new Paper();
		mMarker = null;

		// XML 파일 읽음
		Log.i("로그", " 초기화 완료 ");
		// The paper has to be parsed before the Marker and JSInterface are built, because both
		// receive this Paper instance; reassigning mPaper later would not reach them.
		mPaper = loadXML(mFilename);
		mMarker = new Marker(this, mPaper, mWebView, mTime, mBtnNext);
		mMarker.setContentType(mContentType);
		mMarker.setExamListType(mExamListType);
		mWebView.setWebViewClient(new BeflyViewerClient(ListeningActivity.this, mMarker, mWebView));
		mWebView.setWebChromeClient(new BeflyChromeClient());
		mWebView.setLongClickable(false);
		// Consuming every long click keeps the viewer from starting text selection or a context
		// menu.
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
         });
		jsinterface = new JavascriptInterface(this, mPaper);
		// Page scripts reach the bridge under the name JSInterface.
		mWebView.addJavascriptInterface(jsinterface, "JSInterface");
		jsinterface.setMarker(mMarker);
		
		
		if(Utility.isReview(mContentType) || Global.TEST) {
			showNextReview(mPaper); //처음 문제 로딩
			
			left.setVisibility(View.VISIBLE);
			right.setVisibility(View.VISIBLE);
			left.setOnClickListener(this);
			right.setOnClickListener(this);
			
		}else{
			//탐색 시작 문제를 알아온다.
			int qNum = startQuestion(mPaper);
			Log.i("로그", "시작문제 : " + qNum);
			// The stored index is one less than the group found; for example, a first unanswered
			// group at index 2 is stored as 1.
			mPaper.setQGroupIndex(qNum-1);
			
			// 이전문제, 다음문제로 이동 숨김
			left.setVisibility(View.GONE);
			right.setVisibility(View.GONE);
			
			if(mPaper != null && mPaper.getQuestionCnt() > 0) {
				
				showNextQGroup(mPaper);
			} else {
				// A paper with no questions, including the blank Paper loadXML returns when
				// parsing fails, ends the screen through this dialog.
				Dialogs.showAndFinishDialog(this, "문항 준비 중 입니다.", this);
			}
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// 왼쪽 메뉴 제거
		goneOptionMenu();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Audio is stopped through the page script only while the global playing flag is set; the
		// marker's timer is stopped whenever a Marker exists.
		if(Global.isPlaying) {
			mWebView.loadUrl("javascript:audioPlayer.Stop()");
		}
		if(mMarker != null) {
			mMarker.stopTimer();
		}
	}
	
	/**
	 * Walks groups and their questions in order. The first question with an empty user answer
	 * fixes the result at its group index, and setting i to the total ends the outer loop too.
	 * Answered questions are split on "||" into one part per group count, and each part is graded
	 * and stored via setExamResult. For example, key "A||B" and answer "A||C" with group count 2
	 * give "1" then "0". A missing part grades as "0". In unit_wrong mode empty answers are graded
	 * too, so the result stays 0.
	 */
	private int startQuestion(Paper paper) {
		int result = 0;
		
		for(int i=0; i<paper.getGroupTotalCnt(); i++) {// 문제 갯수
			
			int questionCnt = paper.getQGroupBy(i).getQuestionCount();
			
			for(int j=0; j<questionCnt; j++) {//답안 갯수
				
				Question question = paper.getQGroupBy(i).getQuestion(j);
				if(TextUtils.isEmpty(question.getUserAnswer()) && !"unit_wrong".equals(mContentType)) {
					result = i;
					i = paper.getGroupTotalCnt();
					break;
				}else{
					int grpCnt = Integer.parseInt(question.getGroupCount());
					
					String[] useranswer =question.getUserAnswer().split("\\|\\|");
					String[] answer = question.getAnswer().split("\\|\\|");
					
					for(int g=0; g<grpCnt; g++) {// 서브 문제 갯수
						
						String isCorrect = "0";

						try {
							isCorrect = (Utility.answerRuleChk(question.getAnsRule(), answer[g], useranswer[g])) == true ? "1" : "0";
						}catch(Exception e) {
							isCorrect = "0";
						}
						try{
							mMarker.
							setExamResult(question.getQOrder(),g, isCorrect, 
									useranswer[g], question.getQType());
						}catch(Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * In review or QA mode an arrow is made INVISIBLE, keeping its space, when there is no
	 * neighbouring group in that direction; otherwise both arrows are GONE.
	 */
	private void ShowReviewBtn(Paper paper) {
		if(Utility.isReview(mContentType) || Global.TEST_QA) {
			left.setVisibility(View.VISIBLE);
			right.setVisibility(View.VISIBLE);
			if(paper.isNextQGroup()) {
				right.setVisibility(View.VISIBLE);
			} else {
				right.setVisibility(View.INVISIBLE);
			}
			if(paper.isPrevQGroup()) {
				left.setVisibility(View.VISIBLE);
			} else {
				left.setVisibility(View.INVISIBLE);
			}
		} else {
			left.setVisibility(View.GONE);
			right.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_menu:
				clickMenu();
				break;
			case R.id.btn_close:
				closeMenu();
				
				// 부모창에 상태값 보냄
				if(Utility.isReview(mContentType)) {
					
					sendExamResult("com.zalravan.fourskillbefly.ACTION_APP_FINISH");
				} else {
					Utility.showPopup(ListeningActivity.this, POPUP_APP_FINISH, "그만하기", "한빛평가를 종료하시겠습니까?", "확인", "취소", Global.POPUP_TYPE_YES_NO);
				}
				break;
			case R.id.btn_study_list:
				closeMenu();
				
				if(Utility.isReview(mContentType)) {
					// 학습목록으로 이동
					studyFinish();
					
				} else {
					Utility.showPopup(this, POPUP_STUDY_FINISH, "그만하기", "학습 목록으로 이동하겠습니까?", "확인", "취소", Global.POPUP_TYPE_YES_NO);
				}
				break;
			case R.id.btn_next:
				if(Utility.isReview(mContentType)) {
					finish();
				} else {
					// Outside review, the first tap on a group ends the question; only after
					// marking has finished does the next tap advance or, on the last group,
					// submit.
					if(mMarker.isMarkingFinish()) {
						if(mPaper.isNextQGroup()) {
							Utility.playSound(Uri.parse(Global.SOUND_PATH + R.raw.w0005));
							showNextQGroup(mPaper);
							Utility.stopLooping();
							
						} else { //모든 문제 끝났으면
							// 정답 여부 결과값 보냄
							Log.i(ListeningActivity.class.getSimpleName(), "====> mIsVerify : "+mIsVerify);
							// In verify mode the screen just closes and no result is sent.
							if(mIsVerify.equals("verify")) {
								finish();
								return;
							} else {
								mMarker.setContentType("unit");
								// A re-solve of wrong questions reports through sendReResult with
								// the exam codes; every other case uses the regular sendResult.
								if("unit_wrong".equals(mContentType)) {
									// 틀린문항 다시풀기시
									ExamResult examResult = mMarker.getExamResult();
									mMarker.sendReResult("study_finish", mPcode, mEcode, examResult.getTotalCount(), examResult.getAnswerData());
								} else {
									mMarker.sendResult(Global.exam, false);
								}
							}
						}
					} else {
						// 현재 문제 답안 제출하고 문제 마무리
						mMarker.endQuestion();
					}
				}
				break;
			case R.id.btn_option:
				closeMenu();
				intent = new Intent(this, SettingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.open_enter_anim, R.anim.open_exit_anim);
				break;
			// The playing flag is cleared before a group change so the new page does not treat
			// audio as still running.
			case R.id.ib_left:
 				Global.isPlaying = false;
 				showPrevReview(mPaper);
				break;
				
			case R.id.ib_right:
 				Global.isPlaying = false;
 				showNextReview(mPaper);
				break;
				
				//이전
			case R.id.tv_question_cnt:
				// The question counters double as previous/next controls, but only while the
				// matching arrow is visible.
				if(left.getVisibility() == View.VISIBLE) {
					Global.isPlaying = false;
					showPrevReview(mPaper);
				}
				break;
				//다음
			case R.id.tv_question_total:
				if(right.getVisibility() == View.VISIBLE) {
					Global.isPlaying = false;
					showNextReview(mPaper);
				}
				break;
			default: 
				break;
		}
		// The base class still receives every click, including ids handled here.
		super.onClick(v);
	}

	/**
	 * The parser keeps its result itself, so the paper is fetched after parsing. Any failure is
	 * logged and the blank Paper created here is returned instead.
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
	 * Debug-only dump of the rendered HTML beside the paper file: "/dir/paper.xml" with page 3
	 * becomes "/dir/paper_3.html". A name without a dot is kept as is.
	 */
	void saveToFile(String str, int page) {
		DebugSet.e("TAG", "[Paper] " + mFilename);

		File src = new File(mFilename);
		String filename = src.getName();
		String srcPath = src.getPath().replace(filename, "");

		int pos = filename.lastIndexOf(".");
		if(pos != -1) {
			filename = filename.substring(0, pos) + "_" + page + ".html";
		}

		// Asset and paper-folder URLs are rewritten as relative paths so the saved page resolves
		// its fonts and media from its own folder.
		str = str.replace("file:///android_asset/font/", "../font/");
		str = str.replace("file:///android_asset/", "");
		str = str.replace("file://" + Global.BEFLY_FULL_PATH + mPaper.getCode() + "/", "");
		
		Utility.StringToFile(str, srcPath + filename);
		
		intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + srcPath + filename));
		// From API 34 the media-scanner broadcast is limited to this app's package.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			intent.setPackage(getApplicationContext().getPackageName());
		}
		sendBroadcast(intent);
	}

	/*
	 *  문제 그룹 단위로 현재 문제를 보여줌
	 * @param paper
	 */
	private void showNextQGroup(Paper paper) {

		if(paper != null) {
			try{
				// A null HTML result leaves the current page and counters untouched.
				String html = ViewerHelper.makeQGroupHtml(paper);
				
				if(html == null) {
					return;
				}

				// A first question with an isBery value above zero hands the flow to
				// BridgeActivity and closes this screen before anything is rendered.
				if(Integer.parseInt(paper.getCurrentQGroup().getQuestion(0).getIsBery()) > 0) {
					Intent intt = new Intent(getApplicationContext(), BridgeActivity.class);
					intt.putExtra("ACTIVITY_TITLE", mTitle);
					intt.putExtra("exam_list_type", mExamListType);
					startActivity(intt);
					finish();
					return;
				}
				
				//유닛틀린문제 일 경우 문항번호 표시
				if("unit_wrong".equals(mContentType)) {
					// Worked numbers: a group whose first qOrder is 3 and whose last question has
					// qOrder 8 and group count 3 gives groupCnt (8+3-1)-3 = 7. With mQno 1, a
					// range label reads "1~8", and mQno then becomes 1+1+7 = 9.
					wrongOrderText(paper);
					mQno2 = mQno + groupCnt;
					
					if(Utility.getOrderTextForWrong(paper)) {
						mTvQuestionCnt.setText(String.valueOf(mQno) + "~" + String.valueOf(mQno2));
						// groupCnt is the range's span: with it added below, the next number is mQno2 + 1
						mQno++;
					}else {
						mTvQuestionCnt.setText(String.valueOf(mQno));
					}
					
					mQno += groupCnt;
					mQno2 = 0;
				    
				}else {
					mTvQuestionCnt.setText(Utility.getOrderText(paper));
				}

				mTvQuestionTotal.setText(paper.getQuestionCnt() + "");
				if(html != null) {
					mWebView.loadDataWithBaseURL("", html, "text/html", "utf-8", null);
					// The Marker is started only after the new page load has been requested.
					mMarker.start();
					
					if(DebugSet.DEBUGABLE) {
						mPageCount = paper.getQGroupIndex();
						saveToFile(html, mPageCount);
						DebugSet.e("TAG", "html >> " + html);
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
				// Confirming this popup returns as LIST_REQUEST_ERROR, which opens the study list.
				Utility.showPopup(this, LIST_REQUEST_ERROR, "다운로드", "학습 데이터 다운로드를 실패하였습니다. \n 학습 목록으로 이동합니다.", "확인", "", Global.POPUP_TYPE_YES);
			}
		}
	}

	/*
	 *  이전 문제 그룹을 보여줌
	 * @param paper
	 */
	private void showPrevReview(Paper paper) {

		try {
			// A review page still loading blocks the move; the flag is cleared in
			// requestEndQuestion.
			if(mIsLoading) {
				return;
			}
			if(paper != null && paper.isPrevQGroup()) {
				// The direction flag passed to makeQGroupHtml is false here and true in
				// showNextReview.
				String html = ViewerHelper.makeQGroupHtml(paper, false);

				if(html == null) {
					return;
				}
				
				//유닛틀린문제 일 경우 문항번호 표시
				if("unit_wrong".equals(mContentType)) {
					// Going back steps the unit_wrong counters down by one, or by two when the
					// group shows a range, before the label is set.
					mQno--;
					mQno2--;
					if(Utility.getOrderTextForWrong(paper)) {
						mQno--;
						mQno2--;
						mTvQuestionCnt.setText(String.valueOf(mQno) + "~" + String.valueOf(mQno2));
				    }else {
				        mTvQuestionCnt.setText(String.valueOf(mQno));
					}
				}else {
					mTvQuestionCnt.setText(Utility.getOrderText(paper));
				}
				mTvQuestionTotal.setText(paper.getQuestionCnt() + "");
				if(html != null) {
					// The flag is set just before loading, so navigation stays blocked until
					// requestEndQuestion clears it.
					mIsLoading = true;
					mWebView.loadDataWithBaseURL("", html, "text/html", "utf-8", null);
					
					if(DebugSet.DEBUGABLE) {
						mPageCount = paper.getQGroupIndex();
						saveToFile(html, mPageCount);
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			Utility.showPopup(this, RIVIEW_REQUEST_ERROR, "다운로드", "학습 데이터 다운로드를 실패하였습니다. \n 결과표로 이동합니다.", "확인", "", Global.POPUP_TYPE_YES);
		}
	}
	
	/*
	 *  다음 문제 그룹을 보여줌
	 * @param paper
	 */
	private void showNextReview(Paper paper) {
		
		try {
			if(mIsLoading) {
				return;
			}
			if(paper != null && paper.isNextQGroup()) {
				String html = ViewerHelper.makeQGroupHtml(paper, true);
				
				if(html == null) {
					return;
				}

				mTvQuestionCnt.setText(Utility.getOrderText(paper));
				mTvQuestionTotal.setText(paper.getQuestionCnt() + "");
				if(html != null) {
					mIsLoading = true;
					mWebView.loadDataWithBaseURL("", html, "text/html", "utf-8", null);
					
					if(DebugSet.DEBUGABLE) {
						mPageCount = paper.getQGroupIndex();
						saveToFile(html, mPageCount);
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			Utility.showPopup(this, RIVIEW_REQUEST_ERROR, "다운로드", "학습 데이터 다운로드를 실패하였습니다. \n 결과표로 이동합니다.", "확인", "", Global.POPUP_TYPE_YES);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("min", "ActivityResult : 0");
		// Only confirmed popups (RESULT_OK) are handled; a cancel or any other result leaves the
		// screen as it is.
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
			case POPUP_REVIEW_APP_FINISH:
				sendBroadcast("com.zalravan.fourskillbefly.ACTION_APP_FINISH");
				break;
			case POPUP_REVIEW_FINISH:  //학습목록으로 이동
				studyFinish();
				break;
			case POPUP_APP_FINISH: //그만하기 확인
				sendExamResult("com.zalravan.fourskillbefly.ACTION_APP_FINISH");
				break;
			case POPUP_STUDY_FINISH://학습목록
				// 부모창에 상태를 보냄
				sendExamResult("study_finish");
				break;
			case RIVIEW_REQUEST_ERROR:
				// 결과표로 이동
				intent = new Intent(getApplicationContext(), ResultActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				break;
			case LIST_REQUEST_ERROR:// 학습 목록으로 이동
				intent = new Intent(getApplicationContext(), ListActivity.class);
				startActivity(intent);
				finish();
				break;
			case 1:
				sendBroadcast("com.zalravan.fourskillbefly.ACTION_APP_FINISH");
				break;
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
		mWebView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Audio, the timer and looping sound are stopped before the viewer is torn down.
		if(jsinterface != null) {
			jsinterface.stopPlayer();
		}
		if(mMarker != null) {
			mMarker.stopTimer();
		}
		Utility.stopLooping();

		//@취약성 관련 webview destroy 전 아래와 같이 처리
		mWebView.loadUrl("about:blank");

		// The viewer is detached from its parent and cleared before destroy(), because it cannot
		// be used once destroyed.
		ViewGroup webContainer = (ViewGroup)mWebView.getParent();
		webContainer.removeView(mWebView);
		mWebView.removeAllViews();

		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.destroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWebView.onResume();

		// The Marker is resumed only outside review and while the current question is still being
		// marked.
		if(!Utility.isReview(mContentType) && !mMarker.isMarkingFinish()) {
			mMarker.onResume();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read back in onCreate.
		outState.putInt("pageCount", mPageCount);
		outState.putString("fileName", mFilename);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void drawGlass(int top, int bottom) {
		mWebView.setupGlass(top, bottom);
	}

	@Override
	public void hideGlass() {
		mWebView.releaseGlass();
	}

	@Override
	protected void requestEndQuestion() {
		// Clearing the flag lets review navigation run again. In review mode each stored user
		// answer is copied into the selected answer with a trailing space and its marking flag is
		// cleared before markingAnswer redraws the group; the arrows are then updated.
		mIsLoading = false;
		
		// 문제 다 풀 때
		if(Utility.isReview(mContentType)) {
			int cnt = mPaper.getCurrentQGroup().getQuestionCount();
			for(int i=0; i<cnt; i++) {
				String answer = mPaper.getCurrentQGroup().getQuestion(i).getUserAnswer();
				mPaper.getCurrentQGroup().getQuestion(i).setSelAnswer(answer + " ");
				mPaper.getCurrentQGroup().getQuestion(i).setMarkingChk(false);
			}
			mMarker.markingAnswer();
		}
		ShowReviewBtn(mPaper);
	}

	@Override
	public void sendExamResult(String id) {
		// Results go through the Marker only when answers exist and no pcode was given. Otherwise
		// an app-finish id becomes a package-scoped broadcast and any other id opens the study
		// list. The base class is called in every case.
		if (mMarker.getExamResult().getAnswerEmpty() == false && (mPcode == null || mPcode.length() == 0)) {
			mMarker.sendResult(Global.exam, false, id);
		} else {
			if(id.equals("com.zalravan.fourskillbefly.ACTION_APP_FINISH")) {
				intent = new Intent();
				intent.setAction("com.zalravan.fourskillbefly.ACTION_APP_FINISH");

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
					this.intent.setPackage(getApplicationContext().getPackageName());
				}
				sendBroadcast(intent);
			} else {
				intent = new Intent(getApplicationContext(), ListActivity.class);
				startActivity(intent);
				finish();
			}
		}
		super.sendExamResult(id);
	}
	
	//유닛 틀린문제 처리
	private void wrongOrderText(Paper paper) {
		// Sets groupCnt for the current group. With several questions it is the last qOrder plus
		// that question's group count, minus one, minus the first qOrder. With one question it is
		// the group count minus one, or 1 when the group count is 1; for example, a count of 4
		// gives 3.
		int questionCnt = paper.getCurrentQGroup().getQuestionCount();
		
		if(questionCnt>1) {
	    	//3~10 중간 값 처리
		    groupCnt = 
		    		(Integer.parseInt(
		    				paper.getCurrentQGroup().getQuestion(questionCnt-1)
		    				.getQOrder()) 
		    		+ (Integer.parseInt(
		    				paper.getCurrentQGroup().getQuestion(questionCnt-1)
		    				.getGroupCount()))-1)   
		    		- Integer.parseInt(
		    				paper.getCurrentQGroup().getQuestion(0)
		    				.getQOrder());
		}else {
			int grpCnt=Integer.parseInt(
    				paper.getCurrentQGroup().getQuestion(0)
    				.getGroupCount());
			int qOrder=Integer.parseInt(
    				paper.getCurrentQGroup().getQuestion(0)
    				.getQOrder());
			if(grpCnt>1) groupCnt = grpCnt-1;
			else groupCnt = 1;
		}
	}
}
