/*
 * Runs one NEAT writing question. It loads the question JSON named in the intent into a Neat,
 * shows neatwriting.html in a WebView, and lets the page call back through the base-class hooks
 * neatStart, neatDrawingDone and showNeatPopup. A 500 ms UITimer counts down the limit; it stops
 * in onStop and restarts in onResume. Popup answers arrive in actionResult and server replies in
 * requestRawOnSuccess, together carrying the answer from page to self-check to FinalSave to
 * NextNeatCheck. In review mode the timer never runs and the button only closes to the result
 * screen.
 */
package com.zalravan.fourskillbefly;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalravan.fourskillbefly.http.HttpRequest;
import com.zalravan.fourskillbefly.http.IRequestRawResult;
import com.zalravan.fourskillbefly.http.RequestRawAsync;
import com.zalravan.fourskillbefly.model.Neat;
import com.zalravan.fourskillbefly.popup.IAfterAction;
import com.zalravan.fourskillbefly.popup.NeatPopup;
import com.zalravan.fourskillbefly.utils.DebugSet;
import com.zalravan.fourskillbefly.utils.SharedPref;
import com.zalravan.fourskillbefly.utils.TimeSpan;
import com.zalravan.fourskillbefly.utils.UITimer;
import com.zalravan.fourskillbefly.utils.Utility;

import org.json.JSONObject;

import java.io.File;
import java.util.Calendar;

/**
 * NEAT 쓰기 평가 화면. SpeakingActivity와 같은 흐름으로, 녹음 대신 웹뷰에서 입력한 답안을 저장한다.
 * 저장 → 저장 확인 → popOpen('popCheck') → 페이지가 답안을 넘김 → 셀프체크(4항목) → FinalSave(답안과 점수) → NextNeatCheck.
 */
public class WritingActivity extends BaseActivity
		implements View.OnClickListener, IRequestRawResult, IAfterAction {

	/**
	 * The network-error popups below also use request code 0, so confirming their 종료 button takes
	 * this branch and broadcasts app finish.
	 */
	static final int REQUEST_ANSWER_EMPTY = 0;
	JavascriptInterface jsinterface;
	private View mView;
	private ViewerBase mWebView;
	/**
	 * Replaced in doAnswerSave by a copy that holds the typed answer.
	 */
	private Neat mNeat;
	private TextView mTime;
	private UITimer mTimer;
	/**
	 * Toggles on every tick; seconds decrease only on ticks where it turns true, giving one second
	 * per two 500 ms ticks.
	 */
	private boolean blinkState = false;
	/**
	 * Seconds remaining, loaded from the Neat in neatDrawingDone and sent back to the page on
	 * resume.
	 */
	private int mLimitTime = 0;
	private FrameLayout mHintFrame;
	private String mFilename = "";
	private String mTitle = "";
	private String mExamListType = "";
	private String mContentType = "";
	public String mIsVerify = "";

	/**
	 * Set while the self-check or help popup is open, so onResume does not restart the timer
	 * behind it.
	 */
	private boolean isSelfCheck = false;
	private boolean isHelpCheck = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FirebaseCrashlytics.getInstance().log(getClass().getName());

		mView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_writing, null);
		mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setContents(mView);

		mView.findViewById(R.id.btn_hint).setOnClickListener(this);
		mHintFrame = (FrameLayout) mView.findViewById(R.id.hintFrame);
		mTime = (TextView) mView.findViewById(R.id.tv_time);
		mTimer = new UITimer(timerHandler, runMethod, 500);

		mWebView = mView.findViewById(R.id.webView1);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.setWebViewClient(new WebViewClient());
		// 페이지의 alert는 앱 팝업으로 보이고, 닫힐 때 페이지로 돌려준다.
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				// Returning true means the page's script waits until result.confirm(), which runs
				// only when the app popup is dismissed.
				Dialog dialog = NeatPopup.showNeatPopup(WritingActivity.this, message);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						result.confirm();
					}
				});
				dialog.show();
				return true;
			}
		});

		Intent intent = getIntent();
		mExamListType = intent.getStringExtra("exam_list_type");
		mFilename = intent.getStringExtra("NEAT_FILE");
		mTitle = intent.getStringExtra("NEAT_TITLE");
		mContentType = intent.getStringExtra("content_type");
		// Null becomes "", so the equals checks and review tests below never see null; mIsVerify
		// falls back to the content type.
		if (mContentType == null) mContentType = "";
		mIsVerify = intent.getStringExtra("content_verify");
		if (mIsVerify == null) mIsVerify = mContentType;
		((TextView) findViewById(R.id.txt_title)).setText(mTitle);

		Button btn_next = (Button) mView.findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		btn_next.setText(Utility.isReview(mContentType) ? "닫기" : "저장");

		JSONObject jso = Utility.getJSONObjectFromFile(mFilename);
		// Without the question JSON nothing can be drawn, so the activity closes before the page
		// or interface is set up.
		if (jso == null) {
			Toast.makeText(this, mFilename + " - file load fail !!!", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		mNeat = new Neat(jso);

		jsinterface = new JavascriptInterface(this, mWebView, mNeat);
		// The page script reaches Java under the name JSInterface.
		mWebView.addJavascriptInterface(jsinterface, "JSInterface");
		mWebView.loadUrl("file:///android_asset/neat/neatwriting.html");

		goneOptionMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 처음 한 번은 neatDrawingDone이 타이머를 시작한다. 복습과 팝업이 떠 있는 동안은 멈춰 둔다.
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
	protected void onStop() {
		super.onStop();
		mTimer.stop();
		// Locks input on the page while the screen is hidden, matching the stopped timer.
		mWebView.loadUrl("javascript:isLock(true);");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (jsinterface != null) {
			jsinterface.stopPlayer();
		}
		// The page is blanked, detached from its parent and only then destroyed.
		mWebView.loadUrl("about:blank");
		((ViewGroup) mWebView.getParent()).removeView(mWebView);
		mWebView.destroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_close:
				closeMenu();
				// In review there is nothing to lose, so the app closes without asking.
				if (Utility.isReview(mContentType)) {
					sendBroadcast("com.zalravan.fourskillbefly.ACTION_APP_FINISH");
				} else {
					Utility.showPopup(this, POPUP_APP_FINISH,
							"그만하기", "평가를 종료하시겠습니까?\n평가 도중 종료하면\n현재 문제부터 다시 풀게 됩니다.", "확인", "취소", Global.POPUP_TYPE_YES_NO);
				}
				break;
			case R.id.btn_option:
				closeMenu();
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
				if (mHintFrame.getVisibility() != View.VISIBLE) {
					String hintStr = mNeat.getHint();
					((TextView) mView.findViewById(R.id.tv_hint)).setText(Html.fromHtml("".equals(hintStr.trim()) ? "없음" : hintStr));
					mHintFrame.setVisibility(View.VISIBLE);
				} else {
					mHintFrame.setVisibility(View.GONE);
				}
				break;
			case R.id.btn_next:
				// Review closes to the result screen, verify mode just finishes, and a normal run
				// asks before saving.
				if (Utility.isReview(mContentType)) {
					intent = new Intent(getApplicationContext(), ResultActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
				} else if (mIsVerify.equals("verify")) {
					finish();
				} else {
					// 저장 뒤에는 고칠 수 없으므로 먼저 묻는다. 답하면 actionResult("PopSave")
					Utility.hideKeyboard(this, mWebView);
					NeatPopup.showSave(this, this).show();
				}
				break;
			default:
				break;
		}
	}

	//==============================================================================================
	//  Timer: 500ms마다 돌고, 두 번에 1초씩 줄인다. 10초 남으면 경고음과 깜빡임
	//==============================================================================================
	Handler timerHandler = new Handler();
	Runnable runMethod = new Runnable() {
		@Override
		public void run() {
			// Stops at zero, so the display stays at 00:00. For example, 65 seconds shows as
			// 01:05.
			if (mLimitTime > 0) {
				blinkState = !blinkState;
				if (blinkState) {
					mLimitTime--;
				}
			}
			mTime.setText(String.format("%02d:%02d", mLimitTime / 60, mLimitTime % 60));
			// At or below the warning time the colour alternates each tick; the sound starts when
			// the count equals it exactly.
			if (Global.TIMER_WARNING_TIME >= mLimitTime) {
				if (Global.TIMER_WARNING_TIME == mLimitTime) {
					Utility.playLooping(Uri.parse(Global.SOUND_PATH + R.raw.time_attack1), true);
				}
				mTime.setTextColor(getResources().getColor(blinkState ? R.color.warning_text_color_1 : R.color.warning_text_color_2));
			} else {
				mTime.setTextColor(getResources().getColor(R.color.warning_text_color_1));
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) return;
		switch (requestCode) {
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
			case REQUEST_ANSWER_EMPTY:
				mTimer.stop();
				sendBroadcast("com.zalravan.fourskillbefly.ACTION_APP_FINISH");
				break;
		}
	}

	//==============================================================================================
	//  JSInterface → Activity
	//==============================================================================================
	@Override
	protected void neatStart() {
		// Passes true only for the writing_review content type.
		mWebView.loadUrl("javascript:neatStart(" + "writing_review".equals(mContentType) + ")");
	}

	@Override
	protected void neatDrawingDone(String html) {
		mWebView.loadUrl("javascript:SetupViewer()");
		if (!Utility.isReview(mContentType)) {
			// Outside review, the countdown begins only after the page has finished drawing.
			mLimitTime = mNeat.getLimitTime();
			mTimer.start();
			Utility.showKeyboard(this, mWebView);
		}
		// 그린 페이지를 JSON 옆에 같은 이름의 .html로 남긴다. (SpeakingActivity와 같음)
		File file = new File(mFilename);
		String name = file.getName();
		int lastDotPos = name.lastIndexOf(".");
		if (lastDotPos != -1) {
			name = name.substring(0, lastDotPos) + ".html";
		}
		Utility.StringToFile(html.replace("file://" + Global.BEFLY_FULL_PATH + mNeat.getPaperNo() + "/", ""),
				file.getPath().replace(file.getName(), "") + name);
	}

	@Override
	protected void showNeatPopup(String popup, boolean isShow) {
		if (!isShow) {
			NeatPopup.hide();
		} else if (popup.equalsIgnoreCase("Help")) {
			// 도움말에서 '한 달 보지 않기'를 고른 뒤 30일 동안은 바로 문제를 그린다.
			SharedPref sharedPref = new SharedPref(this);
			long days = new TimeSpan(Calendar.getInstance().getTimeInMillis()
					- sharedPref.getLong(SharedPref.PREF_WRITING_MONTH_DATE, 0)).getDays();
			// Help shows unless the month flag is set and at most 30 days have passed since the
			// stored time. With no stored time the default 0 gives a huge day count, so help
			// shows.
			boolean showHelp = !sharedPref.getBoolean(SharedPref.PREF_WRITING_MONTH_CHECK, false) || days > 30;
			if (showHelp && !Utility.isReview(mContentType)) {
				NeatPopup.showHelpWriting(this, this).show();
				isHelpCheck = true;
			} else {
				// Draws the question at once, without help.
				mWebView.loadUrl("javascript:GetHtmlFromJSON();");
			}
		} else if (popup.equalsIgnoreCase("Preview")) {
			Utility.hideKeyboard(this, mWebView);
			NeatPopup.showPreviewPopup(this, jsinterface._param, jsinterface._word_count).show();
		} else if (popup.equalsIgnoreCase("SelfCheck")) {
			doAnswerSave();
		}
	}

	@Override
	public void actionResult(Object... objects) {
		String activity_title = (String) objects[0];
		if (activity_title.equalsIgnoreCase("HelpClose") || activity_title.equalsIgnoreCase("Help")) {
			// objects[1] is the help popup's checkbox; checking it stores the flag and the current
			// time for the 30-day test above.
			if (activity_title.equalsIgnoreCase("Help") && (boolean) objects[1]) {
				SharedPref sharedPref = new SharedPref(this);
				sharedPref.SetUpdateMode();
				sharedPref.setBoolean(SharedPref.PREF_WRITING_MONTH_CHECK, true);
				sharedPref.setLong(SharedPref.PREF_WRITING_MONTH_DATE, Calendar.getInstance().getTimeInMillis());
				sharedPref.UpdateFinish();
			}
			isHelpCheck = false;
			// The timer restarts as help closes, then the question is drawn.
			mTimer.start();
			NeatPopup.hide();
			mWebView.loadUrl("javascript:GetHtmlFromJSON();");
		} else if (activity_title.equalsIgnoreCase("PopSave")) {
			mWebView.loadUrl("javascript:popOpen('popCheck')");
		} else if (activity_title.equalsIgnoreCase("SelfCheck")) {
			// objects[1] holds the self-check marks, sent with the Neat in FinalSave.
			int[] checked = (int[]) objects[1];
			HttpRequest request = new HttpRequest(this);
			request.setSelfCheck("FinalSave", "selfCheckSaveWriting", checked, mNeat);
			RequestRawAsync requestRawAsync = new RequestRawAsync(this, this, "SELFCHECK");
			requestRawAsync.setHttpRequest(request);
			requestRawAsync.execute("");
		}
	}

	/**
	 * 페이지가 openPopup('SelfCheck', true, 답안, 단어 수)로 넘긴 답안을 Neat의 userAnswer에 담고 셀프체크를 연다.
	 * 녹음 파일이 없으므로 따로 올리지 않고, 답안은 FinalSave(setSelfCheck)가 Neat에서 읽어 점수와 함께 보낸다.
	 */
	private void doAnswerSave() {
		Utility.stopLooping();
		mTimer.stop();
		Utility.hideKeyboard(this, mWebView);
		try {
			JSONObject jo = mNeat.toJson();
			// If building the JSON fails, mNeat keeps its old value and the self-check still
			// opens.
			jo.put("userAnswer", jsinterface._param);
			mNeat = new Neat(jo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		NeatPopup.showSelfCheckWriting(this, mNeat, this).show();
		isSelfCheck = true;
	}

	@Override
	public void requestRawOnSuccess(String callName, String subname, String content) {
		DebugSet.d("TAG", "[WritingActivity::requestRawOnSuccess]" + subname + "," + content);
		// The reply is read as key=value. For example, "Result=3\n" becomes "Result=3", then
		// temp[1] "3" parses to 3, which is above 0, so the save counts as done.
		String resContent = content.replaceAll("\n", "");
		String[] temp = resContent.split("=");

		if ("FinalSave".equalsIgnoreCase(subname)) {
			if (Integer.parseInt(temp[1]) > 0) {
				HttpRequest request = new HttpRequest(this);
				request.setNextNeatCheck("NextNeatCheck", "neatWriting");
				RequestRawAsync requestRawAsync = new RequestRawAsync(this, this, "NEAT_NEXT_CHECK");
				requestRawAsync.setHttpRequest(request);
				requestRawAsync.execute("");
			} else {
				Utility.showPopup(this, 0, "", "네트워크 문제로 체크결과를 \n 저장하지 못했습니다.", "종료", "다시시도", Global.POPUP_TYPE_YES_NO);
			}
		} else if ("NextNeatCheck".equalsIgnoreCase(subname)) {
			// 다음 쓰기 문제가 있으면 내려받기 화면으로, 없으면 브릿지나 결과 화면으로 간다.
			if (SpeakingActivity.resultChkXml(resContent)) {
				intent = new Intent(getApplicationContext(), DownActivity.class);
				intent.putExtra("content_type", "writing");
				intent.putExtra("exam_list_type", mExamListType);
				startActivity(intent);
			} else {
				// Whether the bridge has a next step decides between the bridge and the result
				// screen.
				if (Global.bridgeInfo.getNextBridgeChk()) {
					intent = new Intent(this, BridgeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("ACTIVITY_TITLE", mTitle);
				} else {
					intent = new Intent(this, ResultActivity.class);
					Utility.playSound(Uri.parse(Global.SOUND_PATH + R.raw.page_start));
				}
				intent.putExtra("exam_list_type", mExamListType);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	public void requestRawOnError(String callName, String message) {
		DebugSet.d("TAG", "[WritingActivity::requestRawOnError]" + callName + "," + message);
		// Both server calls share this popup; its request code 0 makes 종료 close the app.
		Utility.showPopup(this, 0, "", message + "\n\n- 잠시후 다시 시도해 주세요.", "종료", "다시시도", Global.POPUP_TYPE_YES_NO);
	}
}
