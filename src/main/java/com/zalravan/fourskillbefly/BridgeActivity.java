/*
 * Shows the step screen between picking a lesson and studying it. On the first resume it asks the
 * server for the lesson's bridge list, parses that XML into Global.bridgeInfo, shows one panel per
 * study kind and highlights the current step. Pressing Start sends a second request whose content
 * type comes from the chosen bridge, or from semester mode "S". requestRawOnSuccess routes each
 * reply by that type, checks and parses it, then opens DownActivity with a matching content_type
 * extra. Failures raise a popup with BRIDGE_REQUEST_ERROR, and its OK result in onActivityResult
 * returns to ListActivity.
 */
package com.zalravan.fourskillbefly;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalravan.fourskillbefly.http.HttpRequest;
import com.zalravan.fourskillbefly.http.IRequestRawResult;
import com.zalravan.fourskillbefly.http.RequestRawAsync;
import com.zalravan.fourskillbefly.model.Bridge;
import com.zalravan.fourskillbefly.model.BridgeInfo;
import com.zalravan.fourskillbefly.model.Exam;
import com.zalravan.fourskillbefly.model.Paper;
import com.zalravan.fourskillbefly.utils.Utility;

import java.io.StringReader;
import java.net.URLDecoder;

import me.grantland.widget.AutofitTextView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class BridgeActivity extends BaseActivity implements IRequestRawResult, View.OnClickListener {

	/**
	 * Request code for every failure popup here. When that popup comes back with RESULT_OK,
	 * onActivityResult opens ListActivity and closes this screen.
	 */
	private static final int BRIDGE_REQUEST_ERROR = 400;

	private Button btn_Start;
	private TextView txt_Title;
	String mTitle = "";
	String mActivity = "";
	String mPaperFile = "";
	Paper _paper;
	/**
	 * Read from the "exam_list_type" extra in both onCreate and onResume, and passed on to
	 * DownActivity. The value "S" selects semester evaluation, which skips the bridge request and
	 * uses setSemeStart instead of the bridge's study kind.
	 */
	private String mExamListType;

	/**
	 * Set from Global.bridgeInfo.getNextBridge() once the bridge reply parses. In study mode
	 * startStep sends nothing while this is null, so Start does nothing until the reply arrives.
	 */
	private Bridge mThisBridge = null;

	/**
	 * Content type given to the bridge request, and matched against the type argument in
	 * requestRawOnSuccess to pick the bridge branch.
	 */
	public static final String CONTENT_TYPE_SEL_BRIDGE = "BRIDGE";
	private HttpRequest mHttpRequest = null;
	/**
	 * Becomes true once the bridge reply passes resultChkXml, before it is parsed. startStep needs
	 * both this and mThisBridge in study mode.
	 */
	private boolean isSelectedBridge = false;
	private TextView txt_test_comment, txt_Comment;
	private LinearLayout rlt_listening, rlt_speaking, rlt_writing, rlt_testing;
	private PercentRelativeLayout per_bg;
	private AutofitTextView txt_listening, txt_speaking, txt_writing, txt_testing;
	private ImageView img_birdge;
	private View mView;
	private TextView bridge_txt_title;
	/**
	 * Set whenever a menu button opens a popup or the settings screen. onResume skips its
	 * first-resume request while this is true.
	 */
	boolean thisPupup = false;
	boolean _toggle = false;

	/**
	 * requestRawOnSuccess accepts this type and does nothing with its result.
	 */
	public static final String CONTENT_TYPE_SEL_BRIDGE_DAMN = "DAMN";

	/**
	 * Inflates activity_bridge into mView and hands it to setContents, then finds most views
	 * through mView. txt_title and txt_test_comment are found through the activity's own
	 * findViewById instead.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FirebaseCrashlytics.getInstance().log("onCreate()");
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root, the inflater drops the root's XML layout params. That is why lna_wrap
		// gets MATCH_PARENT params set by hand on the next lines.
		mView = inflater.inflate(R.layout.activity_bridge, null);

		LinearLayout lna_wrap = (LinearLayout) mView.findViewById(R.id.lna_wrap);
		lna_wrap.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setContents(mView);

		btn_Start = (Button) mView.findViewById(R.id.btn_Start);
		bridge_txt_title = (TextView) mView.findViewById(R.id.bridge_txt_title);
		btn_Start.setOnClickListener(this);

		txt_Title = (TextView) findViewById(R.id.txt_title);
		// Without Global.examList (onResume then goes back to the list) the title stays empty.
		txt_Title.setText(Global.examList != null ? Global.examList.getProgress_Name() : "");
		txt_test_comment = (TextView) findViewById(R.id.txt_test_comment);

		Intent intent = getIntent();
		if (intent != null) {
			mExamListType = intent.getStringExtra("exam_list_type");
			intent.getStringExtra("is_writing");
		}

		txt_Comment = (TextView) mView.findViewById(R.id.txt_comment);

		rlt_listening = (LinearLayout) mView.findViewById(R.id.rlt_listening);
		rlt_speaking = (LinearLayout) mView.findViewById(R.id.rlt_speaking);
		rlt_writing = (LinearLayout) mView.findViewById(R.id.rlt_writing);
		rlt_testing = (LinearLayout) mView.findViewById(R.id.rlt_testing);

		txt_listening = mView.findViewById(R.id.txt_listening);
		txt_speaking = mView.findViewById(R.id.txt_speaking);
		txt_writing = mView.findViewById(R.id.txt_writing);
		txt_testing = mView.findViewById(R.id.txt_testing);

		per_bg = (PercentRelativeLayout) mView.findViewById(R.id.per_bg);
		img_birdge = (ImageView) mView.findViewById(R.id.img_birdge);

		// All four step panels start hidden. showProgression makes visible only the kinds found in
		// the bridge reply, so a kind the reply does not contain keeps its panel hidden.
		rlt_listening.setVisibility(View.GONE);
		rlt_speaking.setVisibility(View.GONE);
		rlt_writing.setVisibility(View.GONE);
		rlt_testing.setVisibility(View.GONE);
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
	 * Bridge를 Xml로 받아와서 이 페이지에서 사용할 학습모듈 리스트를 보여준다.
	 */
	private void showProgression() {
		// Bridge의 학습모듈 리스트를 만든다.
		FirebaseCrashlytics.getInstance().log("showProgression()");
		// Runs over every bridge in the reply. Several bridges of one kind only set the same panel
		// visible again. The margin checks below see only panels made visible by earlier bridges,
		// so the order of the list matters. For example, a list [12, 1] shifts the speaking panel
		// left even though listening becomes visible afterwards.
		for (int i = 0; i < Global.bridgeInfo.getBridgeCnt(); i++) {
			int study_Kind = Global.bridgeInfo.getBridge(i).getStudy_Kind();

			switch (study_Kind) {
				case 12:
					rlt_speaking.setVisibility(View.VISIBLE);

					// With listening still hidden, speaking is the first visible panel. Its icon
					// gets the dimen_20 left margin and the panel's percent left margin drops to
					// 0, so it starts at the left edge.
					if (rlt_listening.getVisibility() == View.GONE) {
						ImageView img_speaking = (ImageView) findViewById(R.id.img_speaking);
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img_speaking.getLayoutParams();
						layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.dimen_20);

						PercentRelativeLayout.LayoutParams paramsPercent = (PercentRelativeLayout.LayoutParams) rlt_speaking.getLayoutParams();
						img_speaking.setLayoutParams(layoutParams);
						paramsPercent.getPercentLayoutInfo().leftMarginPercent = 0;

						rlt_testing.requestLayout();
					}
					break;
				case 1:
					rlt_listening.setVisibility(View.VISIBLE);
					break;
				case 13:
					rlt_writing.setVisibility(View.VISIBLE);
					break;
				case 2:
				case 3:
				case 9:
					rlt_testing.setVisibility(View.VISIBLE);
					// The testing panel moves to the left edge only when none of the other three
					// panels has been shown by an earlier bridge.
					if (rlt_listening.getVisibility() == View.GONE && rlt_speaking.getVisibility() == View.GONE && rlt_writing.getVisibility() == View.GONE) {
						ImageView img_test = (ImageView) findViewById(R.id.img_test);
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img_test.getLayoutParams();
						layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.dimen_20);
						img_test.setLayoutParams(layoutParams);

						PercentRelativeLayout.LayoutParams paramsPercent = (PercentRelativeLayout.LayoutParams) rlt_testing.getLayoutParams();
						paramsPercent.getPercentLayoutInfo().leftMarginPercent = 0;
						rlt_testing.requestLayout();
					}
					break;
			}
		}

		// Highlights the step given by getCurrentBridge().
		changeProgImg(Global.bridgeInfo.getCurrentBridge().getStudy_Kind());

	}

	/**
	 * 이미지를 변경한다.
	 * 해당하는 체크된 이미지를 보여줘야 한다.
	 *
	 * @param _curProg 선택 표시할 학습 종류
	 */
	private void changeProgImg(int _curProg) {
		// Clears the selection and text style on all four panels first, so at most one stays
		// highlighted. It then sets the title, its color, the background, the comment text and the
		// icon for the given kind. A kind other than 1, 2, 3, 9, 12 or 13 leaves every panel
		// unselected, and per_bg keeps whatever background it had. Semester mode calls this with
		// 3.
		FirebaseCrashlytics.getInstance().log(getClass().getName() + "changeProgImg():" + _curProg);
		per_bg.setVisibility(View.VISIBLE);

		rlt_listening.setSelected(false);
		rlt_speaking.setSelected(false);
		rlt_writing.setSelected(false);
		rlt_testing.setSelected(false);

		txt_listening.setTextAppearance(this, R.style.t_step_text_nor);
		txt_speaking.setTextAppearance(this, R.style.t_step_text_nor);
		txt_writing.setTextAppearance(this, R.style.t_step_text_nor);
		txt_testing.setTextAppearance(this, R.style.t_step_text_nor);

		// 보통 현재 진행 중인 학습을 넣어줌
		switch (_curProg) {
			case 1:
				FirebaseCrashlytics.getInstance().log(getClass().getName() + "리스닝");
				rlt_listening.setSelected(true);
				txt_listening.setTextAppearance(this, R.style.t_step_text_sel);

				bridge_txt_title.setTextColor(getResources().getColor(R.color.color_bridge_txt_listening));
				bridge_txt_title.setText("Listening&Reading");
				per_bg.setBackgroundColor(getResources().getColor(R.color.color_bridge_bg_listening));
				txt_Comment.setText(getResources().getString(R.string.bridge_text_listening));
				img_birdge.setImageDrawable(getResources().getDrawable(R.drawable.bg_ico_listening));
				break;
			case 13:
				FirebaseCrashlytics.getInstance().log(getClass().getName() + "라이팅");
				rlt_writing.setSelected(true);
				txt_writing.setTextAppearance(this, R.style.t_step_text_sel);
				bridge_txt_title.setTextColor(getResources().getColor(R.color.color_bridge_txt_wrting));
				bridge_txt_title.setText("Writing");
				per_bg.setBackgroundColor(getResources().getColor(R.color.color_bridge_bg_wrting));
				txt_Comment.setText(getResources().getString(R.string.bridge_text_writing));
				img_birdge.setImageDrawable(getResources().getDrawable(R.drawable.bg_ico_writing));

				break;
			case 12:
				FirebaseCrashlytics.getInstance().log(getClass().getName() + "스피킹");
				rlt_speaking.setSelected(true);
				txt_speaking.setTextAppearance(this, R.style.t_step_text_sel);
				bridge_txt_title.setTextColor(getResources().getColor(R.color.color_bridge_txt_speaking));
				bridge_txt_title.setText("Speaking");
				per_bg.setBackgroundColor(getResources().getColor(R.color.color_bridge_bg_speaking));
				txt_Comment.setText(getResources().getString(R.string.bridge_text_speaking));
				img_birdge.setImageDrawable(getResources().getDrawable(R.drawable.bg_ico_speaking));

				break;
			case 2:
			case 3:
			case 9:
				FirebaseCrashlytics.getInstance().log(getClass().getName() + "테스트");
				rlt_testing.setSelected(true);
				txt_testing.setTextAppearance(this, R.style.t_step_text_sel);
				bridge_txt_title.setText("Test");
				bridge_txt_title.setTextColor(getResources().getColor(R.color.color_bridge_txt_test));
				per_bg.setBackgroundColor(getResources().getColor(R.color.color_bridge_bg_test));
				txt_Comment.setText(getResources().getString(R.string.bridge_text_test));
				// Only the test kinds show txt_test_comment, and nothing in this method hides it
				// again.
				txt_test_comment.setVisibility(View.VISIBLE);
				img_birdge.setImageDrawable(getResources().getDrawable(R.drawable.bg_ico_test));

				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		FirebaseCrashlytics.getInstance().log("onActivityResult() requestCode:" + requestCode + "resultCode" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored, so pressing the cancel button of a yes/no
		// popup leaves the screen as it is.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
			case POPUP_REVIEW_FINISH:
			case POPUP_STUDY_FINISH:
				// 현재 진행 중인 학습 모듈에서 '학습목록'으로 이동
				studyFinish();
				break;
			// POPUP_REVIEW_APP_FINISH has no break and falls into POPUP_APP_FINISH, so both codes
			// close the whole app through the finish broadcast.
			case POPUP_REVIEW_APP_FINISH:
				// 전체 앱 종료
			case POPUP_APP_FINISH:
				sendBroadcast("com.zalravan.fourskillbefly.ACTION_APP_FINISH");
				break;
			// Reached only after the user confirms a failure popup. The list screen replaces this
			// activity.
			case BRIDGE_REQUEST_ERROR:
				intent = new Intent(this, ListActivity.class);
				startActivity(intent);
				finish();
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// Each menu button sets thisPupup and closes the menu before it opens its popup or screen.
		// Popup answers come back to onActivityResult under the request code given here.
		// super.onClick runs after the switch for every view.
		switch (v.getId()) {
			case R.id.btn_close:
				thisPupup = true;
				closeMenu();
				Utility.showPopup(this, POPUP_APP_FINISH, "그만하기", "하늘평가를 종료하시겠습니까?", "확인", "취소", Global.POPUP_TYPE_YES_NO);
				break;
			case R.id.btn_study_list:
				thisPupup = true;
				closeMenu();
				Utility.showPopup(this, POPUP_STUDY_FINISH, "그만하기", "학습 목록으로 이동하겠습니까?", "확인", "취소", Global.POPUP_TYPE_YES_NO);
				break;
			case R.id.btn_Start:
				startStep();
				break;
			case R.id.btn_option:
				thisPupup = true;
				closeMenu();
				intent = new Intent(this, SettingActivity.class);
				startActivity(intent);
				this.overridePendingTransition(R.anim.open_enter_anim, R.anim.open_exit_anim);
				break;
			case R.id.btn_menu:
				clickMenu();
				break;
		}
		super.onClick(v);
	}

	/**
	 * Builds a fresh HttpRequest on each press. Semester mode "S" sends the request whatever the
	 * bridge state, using Global.examList. Study mode needs the bridge reply first, then maps the
	 * bridge's study kind to a content type and an evaluation name. For example, kind 13 gives
	 * "writing" with neatChannel, and kind 2 gives "testing" with eval_kwon. The async request is
	 * started for any kind that gets past the guard.
	 */
	private void startStep() {
		FirebaseCrashlytics.getInstance().log(getClass().getName() + "startStep()");
		mHttpRequest = new HttpRequest(this);

		if ("S".equals(mExamListType)) {
			// 학기평가
			mHttpRequest.setSemeStart("semester", "SemeExamStart", Global.examList.getStudy_Code(), Global.examList.getStudy_Name());
		} else {  // 학습
			if (!isSelectedBridge || mThisBridge == null)
				return;

			// Study_Kind 에 따라 요청할 컨텐츠를 정한다.
			switch (mThisBridge.getStudy_Kind()) {
				case 1:
					// 리스닝&리딩
					mHttpRequest.mContentType = "unit";
					mHttpRequest.setExamStart("TodaysBefly", "eval_studyunit", "mobile");
					break;
				case 3:
				case 9:
					// 테스트 (kind 3 is shown as a test, and its results are asked for as a series test's)
					mHttpRequest.mContentType = "testing";
					mHttpRequest.setExamStart("TodaysBefly", "eval_series", "mobile");
					break;
				case 12:
					// 스피킹
					mHttpRequest.mContentType = "speaking";
					mHttpRequest.setExamStart("TodaysBefly", "neatChannel", "mobile");
					break;
				case 13:
					mHttpRequest.mContentType = "writing";
					mHttpRequest.setExamStart("TodaysBefly", "neatChannel", "mobile");
					break;
				case 2:
					mHttpRequest.mContentType = "testing";
					mHttpRequest.setExamStart("TodaysBefly", "eval_kwon", "mobile");
					break;
			}
		}

		// This activity is the result callback. The reply arrives in requestRawOnSuccess under the
		// content type set above, or in requestRawOnError.
		RequestRawAsync rAsync = new RequestRawAsync(this, this);
		rAsync.setHttpRequest(mHttpRequest);
		rAsync.execute("");
	}

	@Override
	public void requestRawOnSuccess(String tag, String type, String result) {
		System.out.print("bridageActivity(" + type + ")-----------------\n" + result);
		// Picks the branch by content type. The bridge branch shows no popup when resultChkXml
		// fails. The speaking and writing branches do not parse the body, and show nothing when
		// the status check fails.
		if (type.equals(CONTENT_TYPE_SEL_BRIDGE_DAMN)) {
			// 별도 처리 없음
		} else if (type.equals(CONTENT_TYPE_SEL_BRIDGE)) {
			// 현재 상태를 받아왔다.
			if (resultChkXml(result) == 0) {
				isSelectedBridge = true;
				if (parsingBridgeInfo(result) == 0) {
					// A reply that parses but yields no next bridge gets the popup saying this
					// lesson cannot be studied.
					mThisBridge = Global.bridgeInfo.getNextBridge();
					if (mThisBridge != null)
						showProgression();
					else
						Utility.showPopup(this, BRIDGE_REQUEST_ERROR, "다운로드", "해당 차시는 학습이 불가능합니다.\n 선생님께 문의해주세요.", "확인", "", Global.POPUP_TYPE_YES);
				} else {
					Utility.showPopup(this, BRIDGE_REQUEST_ERROR, "다운로드", "학습 데이터 다운로드를 실패하였습니다. \n 학습 목록으로 이동합니다.", "확인", "", Global.POPUP_TYPE_YES);
				}
			}
		} else if (type.equals("unit")) {
			// 리스닝&리딩
			if (resultChkXml(result) == 0) {
				// Only "unit" and "testing" replies are parsed into Global.exam before
				// DownActivity opens. finish() takes this screen off the back stack.
				if (parsingExam(result) == 0) {
					Intent intent = new Intent(getApplicationContext(), DownActivity.class);
					intent.putExtra("content_type", "xml");
					intent.putExtra("exam_list_type", mExamListType);
					startActivity(intent);
					finish();
				} else {
					Utility.showPopup(this, BRIDGE_REQUEST_ERROR, "다운로드", "학습 데이터 다운로드를 실패하였습니다. \n 학습 목록으로 이동합니다.", "확인", "", Global.POPUP_TYPE_YES);
				}
			} else {
				Utility.showPopup(this, BRIDGE_REQUEST_ERROR, "다운로드", "학습 데이터 다운로드를 실패하였습니다. \n 학습 목록으로 이동합니다.", "확인", "", Global.POPUP_TYPE_YES);
			}
		} else if (type.equals("speaking")) {
			// 스피킹
			if (resultChkXml(result) == 0) {  // 정상적이라면
				Intent intent = new Intent(getApplicationContext(), DownActivity.class);
				intent.putExtra("content_type", "speaking");
				intent.putExtra("exam_list_type", mExamListType);
				startActivity(intent);
				finish();
			}
		} else if (type.equals("writing")) {
			// 라이팅
			if (resultChkXml(result) == 0) {  // 정상적이라면
				Intent intent = new Intent(getApplicationContext(), DownActivity.class);
				intent.putExtra("content_type", "writing");
				intent.putExtra("exam_list_type", mExamListType);
				startActivity(intent);
				finish();
			}


		} else if (type.equals("testing")) {
			// 테스트
			if (resultChkXml(result) == 0) {  // 정상적이라면
				if (parsingExam(result) == 0) {
					Intent intent = new Intent(getApplicationContext(), DownActivity.class);
					intent.putExtra("content_type", "testing");
					intent.putExtra("exam_list_type", mExamListType);
					startActivity(intent);
					finish();
				} else {
					Utility.showPopup(this, BRIDGE_REQUEST_ERROR, "다운로드", "학습 데이터 다운로드를 실패하였습니다. \n 학습 목록으로 이동합니다.", "확인", "", Global.POPUP_TYPE_YES);
				}
			} else {
				Utility.showPopup(this, BRIDGE_REQUEST_ERROR, "다운로드", "학습 데이터 다운로드를 실패하였습니다. \n 학습 목록으로 이동합니다.", "확인", "", Global.POPUP_TYPE_YES);
			}
		} else if (type.equals("semester")) {
			// 학기평가
			if (resultChkXml(result) == 0) {
				Intent intent = new Intent(getApplicationContext(), DownActivity.class);
				intent.putExtra("content_type", "semester");
				intent.putExtra("exam_list_type", mExamListType);
				startActivity(intent);
				finish();
			} else {
				Utility.showPopup(this, BRIDGE_REQUEST_ERROR, "다운로드", "학습 데이터 다운로드를 실패하였습니다. \n 학습 목록으로 이동합니다.", "확인", "", Global.POPUP_TYPE_YES);
			}
		}
	}

	@Override
	public void requestRawOnError(String tag, String error) {
		// Every transport error returns to the list through the BRIDGE_REQUEST_ERROR popup, with
		// the error text added to the message.
		Log.w("로그", error);
		Utility.showPopup(this, BRIDGE_REQUEST_ERROR, "다운로드", "학습 정보를 가지고 오지 못하였습니다. \n 학습 목록으로 이동합니다.\n\n - " + error, "확인", "", Global.POPUP_TYPE_YES);

	}

	/**
	 * Scans tags until it finds the first REQUEST_STATUS. A text of exactly "0" or "2" gives -1,
	 * and any other text gives 0. matches needs a full match, so "1" or "20" both give 0. A reply
	 * without REQUEST_STATUS, or one that throws while parsing, also gives -1.
	 */
	private int resultChkXml(String xml) {
		try {
			XmlPullParserFactory xpf = XmlPullParserFactory.newInstance();
			XmlPullParser xp = xpf.newPullParser();
			xp.setInput(new StringReader(xml));

			int eventType = xp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tag = xp.getName();
					if (tag.equals("REQUEST_STATUS")) {
						if (Utility.getTagText(xp).matches("0|2"))
							return -1;
						else
							return 0;
					} else {
						eventType = xp.next();
					}
				} else {
					eventType = xp.next();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		// REQUEST_STATUS 가 없는 응답
		return -1;
	}

	/**
	 * Fills a new Exam from the text of each known tag and skips unknown tags. Global.exam is
	 * replaced only after the whole document parses. A REQUEST_STATUS of "0" or "2", or any
	 * exception, returns -1 and leaves the previous Global.exam unchanged. A repeated tag
	 * overwrites the earlier value.
	 */
	private int parsingExam(String xml) {
		Exam exam = new Exam();

		try {
			XmlPullParserFactory xpf = XmlPullParserFactory.newInstance();
			XmlPullParser xp = xpf.newPullParser();
			xp.setInput(new StringReader(xml));

			int eventType = xp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tag = xp.getName();
					if (tag.equals("REQUEST_STATUS")) {
						if (Utility.getTagText(xp).matches("0|2"))
							return -1;
					}
					if(tag.equals("Eval_Kind")) {
						exam.setEval_Kind(Utility.getTagText(xp));
					}else if(tag.equals("SkinSet")) {
						exam.setSkinSet(Utility.getTagText(xp));
					}else if(tag.equals("Template")) {
						exam.setTemplate(Utility.getTagText(xp));
					}else if(tag.equals("Prefix")) {
						exam.setPrefix(Utility.getTagText(xp));
					}else if(tag.equals("TemplateType")) {
						exam.setTemplateType(Utility.getTagText(xp));
					}else if(tag.equals("Mode")) {
						exam.setMode(Utility.getTagText(xp));
					}else if(tag.equals("StudyName")) {
						exam.setStudyName(Utility.getTagText(xp));
					}else if(tag.equals("iPCode")) {
						exam.setiPCode(Utility.getTagText(xp));						
					}else if(tag.equals("iECode")) {
						exam.setiECode(Utility.getTagText(xp));
					}else if(tag.equals("iRECode")) {
						exam.setiECode(Utility.getTagText(xp));
					}else if(tag.equals("IsToday")) {
						exam.setIsToday(Utility.getTagText(xp));
					}else if(tag.equals("Kwon")) {
						exam.setKwon(Utility.getTagText(xp));
					}else if(tag.equals("IsRevaluation")) {
						exam.setIsRevaluation(Utility.getTagText(xp));
					}else if(tag.equals("COMPLETE")) {
						exam.setCOMPLETE(Utility.getTagText(xp));
					}else if(tag.equals("StudyUnit")) {
						exam.setStudyUnit(Utility.getTagText(xp));
					}else if(tag.equals("Curriculum")) {
						exam.setCurriculum(Utility.getTagText(xp));
					}else if(tag.equals("iP_Code")) {
						exam.setiP_Code(Utility.getTagText(xp));
					}else if(tag.equals("IsLast")) {
						exam.setIsLast(Utility.getTagText(xp));
					}else if(tag.equals("tStep")) {
						exam.settStep(Utility.getTagText(xp));
					}else if(tag.equals("RestudyCnt")) {
						exam.setRestudyCnt(Utility.getTagText(xp));
					}else if(tag.equals("iRet")) {
						exam.setiRet(Utility.getTagText(xp));
					}else if(tag.equals("StudyTime")) {
						exam.setStudyTime(Utility.getTagText(xp));
					}else if(tag.equals("QuestionCnt")) {
						exam.setQuestionCnt(Utility.getTagText(xp));
					}
				}
				eventType = xp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		Global.exam = exam;
		return 0;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// is_first is cleared here, so the bridge request is sent at most once per activity even
		// when the screen resumes again.
		if (is_first) {
			is_first = false;
			if (!thisPupup) {
				Intent intent = getIntent();
				if (intent != null) {
					mExamListType = intent.getStringExtra("exam_list_type");
					if ("S".equals(mExamListType)) { // 학기평가일 경우
						// Semester mode skips the bridge request and highlights the test step
						// directly. showProgression is not called, so all four panels stay hidden.
						changeProgImg(3);
					} else {
						// 이전 액티비티에서 선택한 Exam 정보가 유효한 경우
						if (Global.examList != null) {
							// 선택한 Exam 정보로 Bridge 정보를 요청한다.
							Global.bridgeInfo = new BridgeInfo();
							mHttpRequest = new HttpRequest(this);
							mHttpRequest.mContentType = CONTENT_TYPE_SEL_BRIDGE;
							mHttpRequest.setSelectBridge(Global.examList);

							RequestRawAsync rAsync = new RequestRawAsync(this, this);
							rAsync.setHttpRequest(mHttpRequest);
							rAsync.execute("");
						} else {
							// No exam was chosen on the list screen, so there is nothing to
							// request and the user goes back to the list.
							gotoList();
						}
					}
				} else {
					gotoList();
				}
			}
		}
	}

	private void gotoList() {
		// Starts the list and finishes this activity, so going back does not return to this empty
		// bridge screen.
		Intent intent = new Intent(this, ListActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 학습의 전체 정보를 파싱
	 *
	 * @param xml 서버 응답
	 * @return 성공 시 0, 실패 시 -1
	 */
	private int parsingBridgeInfo(String xml) {
		// Fields are collected into one Bridge until an end tag named bridgeInfoList_1 (case
		// ignored) adds it to Global.bridgeInfo and starts a new one. Fields after the last such
		// end tag are dropped. For example,
		// <bridgeInfoList_1><Study_Kind>12</Study_Kind></bridgeInfoList_1> yields one speaking
		// bridge. A status of "0" or "2" returns -1 and leaves the bridges added up to that point
		// in place.
		Global.bridgeInfo = new BridgeInfo();

		try {
			XmlPullParserFactory xpf = XmlPullParserFactory.newInstance();
			XmlPullParser xp = xpf.newPullParser();
			xp.setInput(new StringReader(xml));

			int eventType = xp.getEventType();
			Bridge bi = new Bridge();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						String tag = xp.getName();
						if (tag.equals("REQUEST_STATUS")) {
							if (Utility.getTagText(xp).matches("0|2"))
								return -1;
						} else if (tag.equals("Progress_name")) {
							// next() moves onto the text event to read the value. The loop's own
							// next() then skips the closing tag. Unlike the numeric tags below,
							// this one has no null check, so an empty element makes decode throw
							// and the whole parse returns -1.
							eventType = xp.next();
							Global.bridgeInfo.setProgress_name(URLDecoder.decode(xp.getText(), "UTF-8"));
						} else if (tag.equals("ISBEASON")) {
							eventType = xp.next();
							if (xp.getText() != null) {
								// An empty element gives an END_TAG here, where getText is null,
								// so the field keeps its default. Non-numeric text makes parseInt
								// throw, which is caught below and returns -1.
								Global.bridgeInfo.setISBEASON(Integer.parseInt(xp.getText()));
							}
						} else if (tag.equals("tStepNext")) {
							eventType = xp.next();
							Global.bridgeInfo.settStepNext(xp.getText());
						} else if (tag.equals("Study_Kind")) {
							eventType = xp.next();
							if (xp.getText() != null) {
								bi.setStudy_Kind(Integer.parseInt(xp.getText()));
							}
						} else if (tag.equals("IS_OPTION")) {
							eventType = xp.next();
							if (xp.getText() != null) {
								bi.setIS_OPTION(Integer.parseInt(xp.getText()));
							}
						} else if (tag.equals("SKILL_STATUS")) {
							eventType = xp.next();
							if (xp.getText() != null) {
								bi.setSKILL_STATUS(Integer.parseInt(xp.getText()));
							}
						} else if (tag.equals("Study_Status")) {
							eventType = xp.next();
							if (xp.getText() != null) {
								bi.setStudy_Status(Integer.parseInt(xp.getText()));
							}
						} else if (tag.equals("Study_Result_Code")) {
							eventType = xp.next();
							if (xp.getText() != null) {
								bi.setStudy_Result_Code(Integer.parseInt(xp.getText()));
							}
						} else if (tag.equals("Question_Cnt")) {
							eventType = xp.next();
							if (xp.getText() != null) {
								bi.setQuestion_Cnt(Integer.parseInt(xp.getText()));
							}
						} else if (tag.equals("Study_Time")) {
							eventType = xp.next();
							if (xp.getText() != null) {
								bi.setStudy_Time(Integer.parseInt(xp.getText()));
							}
						} else if (tag.equals("Study_Code")) {
							eventType = xp.next();
							if (xp.getText() != null) {
								bi.setStudy_Code(Integer.parseInt(xp.getText()));
							}
						} else if (tag.equals("Study_Order")) {
							eventType = xp.next();
							if (xp.getText() != null) {
								bi.setStudy_Order(Integer.parseInt(xp.getText()));
							}
						} else if (tag.equals("SKILL_KIND")) {
							eventType = xp.next();
							if (xp.getText() != null) {
								bi.setSKILL_KIND(Integer.parseInt(xp.getText()));
							}
						}
						break;
					case XmlPullParser.END_TAG:
						// Each bridge ends at this closing tag. Adding bi and then replacing it
						// keeps one Bridge object per entry in the list.
						if (xp.getName().equalsIgnoreCase("bridgeInfoList_1")) {
							if (bi != null) {
								Global.bridgeInfo.addBridge(bi);
								bi = new Bridge();
							}
						}
						break;
				}
				eventType = xp.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		return 0;
	}

	public void setStepPostion() {

	}
}
