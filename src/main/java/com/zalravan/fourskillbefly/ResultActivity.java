/*
 * Shows a study result screen with up to four tabs: unit results (kind 1), speaking (12), writing
 * (13) and tests (2 or 9). onCreate wires the views and calls requestBridge; each reply comes back
 * through requestRawOnSuccess, which chains Bridge, then Result, then one ExamInfo request per
 * test kind, each followed by a Report request. The Result reply fills mResults, which drives
 * which tab headers appear, the adapters and the score bars drawn by setScoreGraph. Report replies
 * append rows to the shared mReport, whose list backs the test adapter. Any failure opens a retry
 * popup whose outcome onActivityResult handles under RESULT_REQUEST_ERROR.
 */
package com.zalravan.fourskillbefly;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.percentlayout.widget.PercentLayoutHelper.PercentLayoutInfo;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalravan.fourskillbefly.http.HttpRequest;
import com.zalravan.fourskillbefly.http.IRequestRawResult;
import com.zalravan.fourskillbefly.http.RequestRawAsync;
import com.zalravan.fourskillbefly.model.Exam;
import com.zalravan.fourskillbefly.model.Report;
import com.zalravan.fourskillbefly.model.ReportList;
import com.zalravan.fourskillbefly.model.SelfCheckList;
import com.zalravan.fourskillbefly.model.SelfCheckList.ResultWrongItem;
import com.zalravan.fourskillbefly.model.SelfCheckList.SelfCheckItemList;
import com.zalravan.fourskillbefly.utils.CustomProgressbarDialog;
import com.zalravan.fourskillbefly.utils.Utility;

import java.io.File;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ResultActivity extends BaseActivity implements IRequestRawResult, View.OnClickListener{
	public static int CONTENT_RESULT_CLOSE;
	/**
	 * Request code given to Utility.showPopup for the retry prompt; onActivityResult restarts the
	 * chain with requestBridge when the user confirms, and otherwise opens ListActivity and
	 * finishes.
	 */
	private static final int RESULT_REQUEST_ERROR = 400;

	/**
	 * Tab positions held in mCurrentBridge and switched on in selectedBridge; they are not
	 * STUDY_KIND values: showSelected maps kind 1 to LISTENING, 12 to SPEAKING, 13 to WRITING, and
	 * 2 or 9 to EVOLUATION.
	 */
	static final int LISTENING = 0; 
	static final int SPEAKING = 1; 
	static final int WRITING = 2; 
	static final int EVOLUATION = 3; 

	/**
	 * requestRawOnSuccess compares its type argument with these strings to decide which step of
	 * the request chain comes next.
	 */
	public static final String CONTENT_TYPE_RESULT = "Result";
	public static final String CONTENT_TYPE_RESULT_EXAM = "ExamInfo";
	public static final String CONTENT_TYPE_SEL_BRIDGE = "Bridge";
	public static final String CONTENT_TYPE_REVIEW = "review";
	public static final String CONTENT_TYPE_REPORT = "Report";

	/**
	 * Root of the inflated content; most lookups go through it, while a few go through the
	 * activity after setContents has attached it.
	 */
	View mView;
	/**
	 * Per-tab content panels; selectedBridge shows one of them and clearSelected hides all four.
	 */
	LinearLayout mLayoutUnit;
	LinearLayout mLayoutSpeaking;
	LinearLayout mLayoutWriting;
	LinearLayout mLayoutEvoluation;
	LinearLayout mLayoutCloseEvoluation;

	/**
	 * Tab headers; showSelected leaves visible only those whose kind appears in mResults, and a
	 * click on one selects it in onClick.
	 */
	private LinearLayout rlt_listening, rlt_speaking, rlt_writing, rlt_testing;
	private AutofitTextView txt_listening, txt_speaking, txt_writing, txt_testing;

	/**
	 * Parsed Result reply; null until the first Result reply parses, and setScoreGraph and
	 * showSelected return early while it is null.
	 */
	private SelfCheckList mResults;
	/**
	 * Selected tab position, -1 while none is chosen; showSelected sets it to the tab of the first
	 * kind found in resultList order, and the action buttons overwrite it.
	 */
	private int mCurrentBridge = -1;
	AutofitTextView mbtnRec;
	AutofitTextView mbtnReview;
	AutofitTextView mbtnRewrite;
	AutofitTextView mbtnTestReview;
	private UnitResultAdapter mUnitAdapter;
	private SelfCheckAdapter mSelfCheckAdapter;
	private ListView mUnitList, mSpeakingList, mWritingList;

	/**
	 * Replaced by a new instance for every request sent, so it always holds the request sent most
	 * recently.
	 */
	private HttpRequest mHttpRequest = null;

	private ListView mTestReportList;
	/**
	 * Created anew on each Result reply; each Report reply appends rows to it, and the test list
	 * adapter wraps the list returned by its getList.
	 */
	private Report mReport = null;
	private ArrayAdapterReportList mTestReportAdapter;
	/**
	 * Both are set inside setScoreGraph; score_ll is the row that receives the numbered score
	 * cells.
	 */
	private LinearLayout list_linear = null;
	private LinearLayout score_ll = null;

	/**
	 * Set in onStop so that the next focus gain only clears it instead of redrawing the bars, and
	 * onResume skips showSelected while it is set.
	 */
	private boolean isLocked = false;
	/**
	 * Lets onResume apply selectedBridge only on the first resume.
	 */
	private boolean isFirest = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds the class name to the Crashlytics log so crash reports show which screen was open.
		FirebaseCrashlytics.getInstance().log(getClass().getName());
		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the wrapper below gets MATCH_PARENT params explicitly
		// before setContents attaches the tree.
		mView = inflater.inflate(R.layout.activity_result, null);
		
		LinearLayout view = (LinearLayout) mView.findViewById(R.id.lna_wrap);
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setContents(mView);
		
		// Looked up on the activity rather than on mView, so this has to come after setContents.
		TextView txt_title = (TextView)findViewById(R.id.txt_title);
		txt_title.setText(Global.examList.getProgress_Name());
		
		mLayoutUnit = (LinearLayout) mView.findViewById(R.id.ll_listening);
		mLayoutSpeaking = (LinearLayout) mView.findViewById(R.id.ll_speaking);
		mLayoutWriting = (LinearLayout) mView.findViewById(R.id.ll_writing);
		mLayoutEvoluation = (LinearLayout) mView.findViewById(R.id.ll_evoluation);
		mLayoutCloseEvoluation = (LinearLayout) mView.findViewById(R.id.ll_close_evoluation);
		
		rlt_listening = (LinearLayout) mView.findViewById(R.id.rlt_listening);				
		rlt_speaking = (LinearLayout) mView.findViewById(R.id.rlt_speaking);
		rlt_writing = (LinearLayout) mView.findViewById(R.id.rlt_writing);
		rlt_testing = (LinearLayout) mView.findViewById(R.id.rlt_testing);
		txt_listening = (AutofitTextView) mView.findViewById(R.id.txt_listening);
		txt_speaking = (AutofitTextView) mView.findViewById(R.id.txt_speaking);
		txt_writing = (AutofitTextView) mView.findViewById(R.id.txt_writing);
		txt_testing = (AutofitTextView) mView.findViewById(R.id.txt_testing);
		
		// The headers and the action buttons below all route to onClick, which also passes every
		// click on to the base class.
		rlt_listening.setOnClickListener(this);
		rlt_speaking.setOnClickListener(this);
		rlt_writing.setOnClickListener(this);
		rlt_testing.setOnClickListener(this);
		
		mbtnReview = (AutofitTextView) mView.findViewById(R.id.btn_review);
		mbtnReview.setOnClickListener(this);
		mbtnRec = (AutofitTextView) mView.findViewById(R.id.btn_rec);
		mbtnRec.setOnClickListener(this);
		mbtnRewrite = (AutofitTextView) mView.findViewById(R.id.btn_rewrite);
		mbtnRewrite.setOnClickListener(this);
		mbtnTestReview = (AutofitTextView) mView.findViewById(R.id.btn_test_review);
		mbtnTestReview.setOnClickListener(this);
		
		AutofitTextView mbtnResultMain = (AutofitTextView) mView.findViewById(R.id.btn_result_close);
		mbtnResultMain.setOnClickListener(this);
		
		// Extra-large and large screens get larger close-button text; other sizes keep the size from
		// the layout.
		if(Global.screenSizeType == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			mbtnResultMain.setTextSize((int) getResources().getDimension(R.dimen.dimen_28));
		} else if(Global.screenSizeType == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			mbtnResultMain.setTextSize((int) getResources().getDimension(R.dimen.dimen_24));
		}
		
		// Starts the request chain; everything that needs data is filled in from
		// requestRawOnSuccess.
		requestBridge();
		
	}
	@Override
	protected void onStart() {
		super.onStart();

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Marks that the screen went to the background, which onWindowFocusChanged and onResume
		// read.
		isLocked = true;
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The bars need laid-out widths, so they are redrawn on focus gain; after a stop the first
		// focus gain only clears isLocked and keeps the bars already drawn.
		if (hasFocus) {
			if(isLocked) {
				isLocked = false;
			} else {
				setScoreGraph();
			}
		}
	}

	@Override
	public void delStudyData() {
		// Deletes the folder at Global.BEFLY_FULL_PATH on a worker thread, but join blocks the
		// calling thread until the deletion ends; the dialog is dismissed only when join returns
		// normally.
		final Dialog dialog = CustomProgressbarDialog.show(ResultActivity.this, "", "로딩중.", false, null);
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run() {
				final File file = new File(Global.BEFLY_FULL_PATH);
				Utility.deleteDir(file);
			}
		});
		thread.start();
		try {
			thread.join();
			if( dialog != null) dialog.dismiss();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws one row of numbered cells per result entry of kind 1, 2 or 9: correct cells first with
	 * white text, then the rest in grey, each cell sized to an equal share of the rlt_list width.
	 * Kind 1 counts from resultWrongList and kinds 2 and 9 from the mReport rows; any exception is
	 * caught at the bottom, which also stops the remaining entries.
	 */
	public void setScoreGraph() {
		Log.i("hy", "----------1-------");
		int length = 1;
		int getLength = 0;
		int perLength =  0;
		int correctCount =  0;
		int notCorrectCount =  0;
		
		try {
			if(mResults == null) return ;
			int etcCnt = 0;
			for (int i =  0;i < mResults.resultList.size() ; i++) {
				int sKind = mResults.resultList.get(i).STUDY_KIND;
				Log.i("hy", "----------2-------"+mResults.resultList.get(i).STUDY_KIND);
				// list_linear is chosen only from the first entry's kind and is read only for
				// logging.
				if(i == 0) {
					if(sKind == 1){
						list_linear = (LinearLayout)findViewById(R.id.hd_linear);

					} else if(sKind == 12){
						list_linear = (LinearLayout)findViewById(R.id.s_linear);

					} else if(sKind == 13){
						list_linear = (LinearLayout)findViewById(R.id.w_linear);

					} else if(sKind == 2 || sKind == 9) {
						list_linear = (LinearLayout)findViewById(R.id.e_linear);
					}
				}

				Log.i("hy", "----------3-------");
				if (sKind != 1 && sKind != 2 && sKind != 9) {
					continue;
				}
				Log.i("hy", "----------4-------");
				// Kind 1 and kinds 2 or 9 write to different rows, so an entry of each kind gets
				// its own bar.
				if(sKind == 1) {
					score_ll = (LinearLayout) mView.findViewById(R.id.ll_score);
					length = mResults.resultWrongList.size();
					getLength = mResults.resultWrongList.size();
				} else if(sKind == 2 || sKind == 9) {
					score_ll = (LinearLayout) mView.findViewById(R.id.ll_score2);
					length = mReport.getListSize();
					getLength = mReport.getListSize();
				}
				
				RelativeLayout glayout = (RelativeLayout)findViewById(R.id.rlt_list);
				// Integer division before the round: a width of 1000 over 7 items gives 142 per
				// cell, leaving 6 pixels unused; with 0 items the division throws and the outer
				// catch ends the drawing.
				perLength = Math.round(glayout.getWidth()/getLength);
				
				Log.i("hy", "----------4_1------"+glayout.getWidth());
				Log.i("hy", "----------4_2------"+list_linear.getWidth());
				// Clearing first lets repeated calls replace the cells instead of appending to
				// them.
				score_ll.removeAllViews();
				int resultWrong = 0;
				correctCount = 0;
				notCorrectCount = 0;
				// Only the number of correct items matters, since cells are grouped rather than
				// shown in question order: any Is_Correct above 0 counts, and report values are
				// parsed from text, so a non-numeric one throws into the outer catch.
				for (int j = 0; j < length; j++) {
					Log.i("hy", "----------5-------");
					if(sKind == 1){
						resultWrong = mResults.resultWrongList.get(j).Is_Correct; 
					} else if(sKind == 2 || sKind == 9){
						resultWrong = Integer.parseInt(mReport.getList().get(j).getIs_Correct()); 
					}
					if(resultWrong > 0) {
						correctCount ++;
					}
				}
				// For example, 10 items with 7 correct give white cells 1 to 7 followed by grey
				// cells 8 to 10.
				notCorrectCount = length -  correctCount;
				
				for (int j = 0; j < correctCount; j++) {
					Log.i("hy", "----------6-------");
					TextView tab = new TextView(ResultActivity.this);
					tab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
					tab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
					tab.setGravity(Gravity.CENTER);
					tab.setText(String.valueOf(j + 1));
					tab.setTextColor(Color.parseColor("#ffffff"));
					
					// The first cell gets the left-rounded background and the last correct cell
					// the right-rounded one only when no grey cells follow; a single correct cell
					// always takes the left background.
					if(j == 0) {
						tab.setBackgroundResource(R.drawable.tab_bg_l_sel);
					} else if(j == correctCount-1) {
						if(notCorrectCount > 0) {
							tab.setBackgroundResource(R.drawable.tab_bg_c_sel);
						} else {
							tab.setBackgroundResource(R.drawable.tab_bg_r_sel);
						}
					} else {
						tab.setBackgroundResource(R.drawable.tab_bg_c_sel);
					}
					score_ll.addView(tab);
				
					Log.i("hy", "----------6_1-------"+perLength);
				// The width is applied after addView by changing the params the cell already
				// holds.
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)tab.getLayoutParams();
				lp.width = perLength;
				tab.setLayoutParams(lp);
				}
				
				// Grey cells continue the numbering after the correct ones, so the numbers run 1
				// to length with no gap.
				etcCnt = correctCount + 1;
				for (int j = 0; j < notCorrectCount; j++) {
					Log.i("hy", "----------7-------");
					TextView tab = new TextView(ResultActivity.this);
					tab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
					tab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
					tab.setGravity(Gravity.CENTER);
					tab.setText(String.valueOf(etcCnt));
					etcCnt ++;
					tab.setTextColor(Color.parseColor("#A6A6A6"));
					// The first grey cell is left-rounded only when nothing was correct, and the
					// last one is right-rounded; a single grey cell gets the left or the centre
					// background, never the right.
					if(j == 0) {
						if(notCorrectCount == length) {
							tab.setBackgroundResource(R.drawable.tab_bg_l_nor);
						} else {
							tab.setBackgroundResource(R.drawable.tab_bg_c_nor);
						}
					} else if(j == notCorrectCount-1) {
						tab.setBackgroundResource(R.drawable.tab_bg_r_nor);
					} else {
						tab.setBackgroundResource(R.drawable.tab_bg_c_nor);
					}
					
					score_ll.addView(tab);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)tab.getLayoutParams();
					lp.width = perLength;
					tab.setLayoutParams(lp);
				}
				Log.i("hy", "----------8-------");
				score_ll.invalidate();
				
			}
		} catch(Exception e) {
			e.printStackTrace();
		} 
	}


	/**
	 * First step of the chain: sends the Bridge request for Global.examList, and a failure while
	 * building or starting it opens the same retry popup as a failed reply.
	 */
	private void requestBridge() {
		try {

			mHttpRequest = new HttpRequest(ResultActivity.this);
			mHttpRequest.mContentType = CONTENT_TYPE_SEL_BRIDGE;
			mHttpRequest.setSelectBridge(Global.examList);

			RequestRawAsync request = new RequestRawAsync(ResultActivity.this, this);
			request.setHttpRequest(mHttpRequest);
			request.execute("");
		} catch (Exception e) {
			e.printStackTrace();
			Utility.showPopup(ResultActivity.this, RESULT_REQUEST_ERROR, "다운로드", "결과표를 불러오지 못하였습니다." + " \n 서버에 재접속 하시겠습니까? " + "\n(취소할 경우 결과표를 다시 확인 할 수 없습니다)", "확인", "취소", Global.POPUP_TYPE_YES_NO);
		}
	}

	/**
	 * Second step, sent only from the Bridge success branch; its reply carries the result data
	 * parsed into mResults.
	 */
	private void requestResult() {
		mHttpRequest = new HttpRequest(ResultActivity.this);
		mHttpRequest.setResult(CONTENT_TYPE_RESULT, "TodaysBefly", "result");

		RequestRawAsync request = new RequestRawAsync(ResultActivity.this, this);
		request.setHttpRequest(mHttpRequest);
		request.execute("");
	}

	/**
	 * Opens DownActivity for the unit review; iPCode comes from the first entry of the given kind
	 * and is left out when no entry has that kind, while StudyResultCode falls back to "0".
	 */
	private void requestReview(String evalKind) {
		String studyResultCode = getResultCode(evalKind);
		Intent i = new Intent(ResultActivity.this, DownActivity.class);
		i.putExtra("content_type", "unit_review");
		for(int k = 0; k < mResults.resultList.size(); k++) {
			if(evalKind.equals(Integer.toString(mResults.resultList.get(k).STUDY_KIND))) {
				i.putExtra("iPCode", Integer.toString(mResults.resultList.get(k).STUDY_CODE));
				break;
			} 
		}
		i.putExtra("EvalKind", evalKind);
		i.putExtra("StudyResultCode", studyResultCode);
		startActivity(i);
	}

	/**
	 * Returns the result code of the first entry whose kind matches, or "0" when none does; kind
	 * must parse as an integer or this throws.
	 */
	private String getResultCode(String kind) {
		String studyResultCode = "0";
		for (int k = 0; k < mResults.resultList.size(); k++) {
			if(mResults.resultList.get(k).STUDY_KIND == Integer.parseInt(kind)) {
				studyResultCode = Integer.toString(mResults.resultList.get(k).STUDY_RESULT_CODE);
				break;
			} 
		}
		return studyResultCode;
	}

	/**
	 * Uses the same matching as getResultCode and is called from requestTestReview.
	 */
	private String getResultCode2(String kind) {
		String studyResultCode = "0";
		for (int k = 0; k < mResults.resultList.size(); k++) {
			if(mResults.resultList.get(k).STUDY_KIND == Integer.parseInt(kind)) {
				studyResultCode = Integer.toString(mResults.resultList.get(k).STUDY_RESULT_CODE);
				break;
			} 
		}
		return studyResultCode;
	}


	/**
	 * Clears every tab, then selects the one for the given position; a value outside 0 to 3, such
	 * as -1, leaves all four tabs cleared.
	 */
	void selectedBridge(int position, boolean viewChg) {
		// 선택 초기화
		clearSelected();

		switch(position) {
		case LISTENING:
			rlt_listening.setSelected(true);
			txt_listening.setTextAppearance(ResultActivity.this, R.style.t_step_text_sel);
			mLayoutUnit.setVisibility(LinearLayout.VISIBLE);
			mbtnReview.setVisibility(View.VISIBLE);
			break;
		case SPEAKING:
			rlt_speaking.setSelected(true);
			txt_speaking.setTextAppearance(ResultActivity.this, R.style.t_step_text_sel);
			mLayoutSpeaking.setVisibility(LinearLayout.VISIBLE);
			mbtnRec.setVisibility(View.VISIBLE);
			break;
		case WRITING:
			rlt_writing.setSelected(true);
			txt_writing.setTextAppearance(ResultActivity.this, R.style.t_step_text_sel);
			mLayoutWriting.setVisibility(LinearLayout.VISIBLE);
			mbtnRewrite.setVisibility(View.VISIBLE);
			break;
		case EVOLUATION:
			rlt_testing.setSelected(true);
			txt_testing.setTextAppearance(ResultActivity.this, R.style.t_step_text_sel);
			mLayoutEvoluation.setVisibility(LinearLayout.VISIBLE);
			mbtnTestReview.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Rebuilds header visibility from mResults in resultList order, and picks mCurrentBridge from
	 * the first kind found if it is still -1; with mResults null every header stays hidden.
	 */
	void showSelected() {
		// 선택 초기화
		rlt_listening.setVisibility(View.GONE);
		rlt_speaking.setVisibility(View.GONE);
		rlt_writing.setVisibility(View.GONE);
		rlt_testing.setVisibility(View.GONE);

		if(mResults == null) return ;
		
		for(int i = 0; i < mResults.resultList.size(); i++) {

			switch (mResults.resultList.get(i).STUDY_KIND) {
			case 1:
				rlt_listening.setVisibility(View.VISIBLE);
				if (mCurrentBridge == -1)
					mCurrentBridge = LISTENING;
				break;
				
			case 12:
				rlt_speaking.setVisibility(View.VISIBLE);
				// This test sees only headers made visible earlier in this loop, so the speaking
				// header shifts left only when no kind 1 entry comes before it in resultList.
				if(rlt_listening.getVisibility() == View.GONE) {
					ImageView speakingImg = (ImageView)findViewById(R.id.img_speaking);
					PercentRelativeLayout.LayoutParams lan = (PercentRelativeLayout.LayoutParams)rlt_speaking.getLayoutParams();
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)speakingImg.getLayoutParams();
					lp.leftMargin = (int) getResources().getDimension(R.dimen.dimen_20);
					lan.leftMargin = 0;
					rlt_speaking.setLayoutParams(lan);
					speakingImg.setLayoutParams(lp);
				}
				if (mCurrentBridge == -1)
					mCurrentBridge = SPEAKING;
				break;
				
			case 13:
				rlt_writing.setVisibility(View.VISIBLE);
				if (mCurrentBridge == -1)
					mCurrentBridge = WRITING;
				break;
				
			case 2:
			case 9:
				rlt_testing.setVisibility(View.VISIBLE);
				// The test header shifts left only when no listening, speaking or writing entry
				// came before it in the loop.
				if(rlt_listening.getVisibility() == View.GONE && rlt_speaking.getVisibility() == View.GONE && rlt_writing.getVisibility() == View.GONE) {
					ImageView testImg = (ImageView)findViewById(R.id.img_test);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)testImg.getLayoutParams();
					lp.leftMargin = (int) getResources().getDimension(R.dimen.dimen_20);
					testImg.setLayoutParams(lp);
					
					// The percent margin is changed inside PercentLayoutInfo, which is not applied
					// until requestLayout runs.
					PercentRelativeLayout.LayoutParams lan = (PercentRelativeLayout.LayoutParams)rlt_testing.getLayoutParams();
					PercentLayoutInfo info = lan.getPercentLayoutInfo();
					info.leftMarginPercent = 0;
					rlt_testing.requestLayout();
				}
				if (mCurrentBridge == -1) {
					mCurrentBridge = EVOLUATION;
				}
				break;
			}
		}

		
	}

	/**
	 * Resets all four tabs to their unselected style and hides every panel and action button; the
	 * loop with the switch visits each id once in order.
	 */
	void clearSelected() {
		int[] ids = {R.id.rlt_listening, R.id.rlt_speaking, R.id.rlt_writing, R.id.rlt_testing};	
		for(int i = 0; i < ids.length; i++) {
			switch(ids[i]) {
			case R.id.rlt_listening:
				rlt_listening.setSelected(false);
				txt_listening.setTextAppearance(ResultActivity.this, R.style.t_step_text_nor);
				mLayoutUnit.setVisibility(LinearLayout.GONE);
				mbtnReview.setVisibility(View.GONE);
				break; 
			case R.id.rlt_speaking:
				rlt_speaking.setSelected(false);
				txt_speaking.setTextAppearance(ResultActivity.this, R.style.t_step_text_nor);
				mLayoutSpeaking.setVisibility(LinearLayout.GONE);
				mbtnRec.setVisibility(View.GONE);
				break; 
			case R.id.rlt_writing:
				rlt_writing.setSelected(false);
				txt_writing.setTextAppearance(ResultActivity.this, R.style.t_step_text_nor);
				mLayoutWriting.setVisibility(LinearLayout.GONE);
				mbtnRewrite.setVisibility(View.GONE);
				break; 
			case R.id.rlt_testing:
				rlt_testing.setSelected(false);
				txt_testing.setTextAppearance(ResultActivity.this, R.style.t_step_text_nor);
				mLayoutEvoluation.setVisibility(LinearLayout.GONE);
				mbtnTestReview.setVisibility(View.GONE);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_result_close:
		case R.id.btn_study_list:
			closeMenu();
			studyFinish();
			break;
		case R.id.btn_menu:
			clickMenu();
			break;
		case R.id.btn_close:
			closeMenu();
			// Sends the app-wide finish broadcast instead of finishing only this screen.
			sendBroadcast("com.zalravan.fourskillbefly.ACTION_APP_FINISH");
			break;

		case R.id.btn_option:
			closeMenu();
			intent = new Intent(ResultActivity.this, SettingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.open_enter_anim, R.anim.open_exit_anim); //Animation Setting
			break;
		case R.id.rlt_listening:
			clearSelected();
			rlt_listening.setSelected(true);
			txt_listening.setTextAppearance(ResultActivity.this, R.style.t_step_text_sel);
			mLayoutUnit.setVisibility(LinearLayout.VISIBLE);
			mbtnReview.setVisibility(View.VISIBLE);
			break;
		case R.id.rlt_speaking:
			clearSelected();
			rlt_speaking.setSelected(true);
			txt_speaking.setTextAppearance(ResultActivity.this, R.style.t_step_text_sel);
			mLayoutSpeaking.setVisibility(LinearLayout.VISIBLE);
			mbtnRec.setVisibility(View.VISIBLE);
			break;
		case R.id.rlt_writing:
			clearSelected();
			rlt_writing.setSelected(true);
			txt_writing.setTextAppearance(ResultActivity.this, R.style.t_step_text_sel);
			mLayoutWriting.setVisibility(LinearLayout.VISIBLE);
			mbtnRewrite.setVisibility(View.VISIBLE);
			break;
		case R.id.rlt_testing:
			clearSelected();
			rlt_testing.setSelected(true);
			txt_testing.setTextAppearance(ResultActivity.this, R.style.t_step_text_sel);
			mLayoutEvoluation.setVisibility(LinearLayout.VISIBLE);
			mbtnTestReview.setVisibility(View.VISIBLE);
			break;
			
		case R.id.btn_review:
			mCurrentBridge = LISTENING;
			requestReview("1");
			break;
		case R.id.btn_rec:
			mCurrentBridge = SPEAKING;
			// Speaking and writing reviews share requestNeat and differ only by kind.
			requestNeat("12");
			break;
		case R.id.btn_rewrite:
			mCurrentBridge = WRITING;
			requestNeat("13");
			break;
		case R.id.btn_test_review:
			mCurrentBridge = EVOLUATION;
			requestTestReview();
			break;
		}
		
		super.onClick(v);
	}

	/**
	 * Starts another installed app through its launcher activity and then finishes this app;
	 * getLaunchIntentForPackage returns null when that package is not installed, and the next line
	 * would then throw. Extras are added only for non-empty values.
	 */
	private void gotoWordBuster() {
		PackageManager pm = getApplicationContext().getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage("com.zalravan.hssb.beflword");
		String mainActivity = intent.getComponent().getClassName();
		String packageName = intent.getComponent().getPackageName();

		intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(packageName, mainActivity));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		if (!Global.mAgencyNo.isEmpty()) {
			intent.putExtra("CustomerNo", Global.mAgencyNo);
		}
		if (!Global.mCustomerNo.isEmpty()) {
			intent.putExtra("AgencyNo", Global.mCustomerNo);
		}
		startActivity(intent);
		appFinish();
	}

	/**
	 * Opens DownActivity for a speaking (12) or writing (13) review; the loop does not break, so
	 * the last entry of that kind supplies every extra.
	 */
	private void requestNeat(String evalKind) {
		Intent i = new Intent(ResultActivity.this, DownActivity.class);
		if (evalKind.equals("12")) { // 말하기
			i.putExtra("content_type","speaking_review");
			i.putExtra("questionKind","1");
		} else if (evalKind.equals("13")) { // 쓰기
			i.putExtra("content_type","writing_review");
			i.putExtra("questionKind","2");
		}
		String studyCode = "", questionCode = "", studyName = ""; 
		String studyResultCode = "";
		String[] arrContent  = null;

		for(int k = 0; k < mResults.resultList.size(); k++) {
			if(evalKind.equals(Integer.toString(mResults.resultList.get(k).STUDY_KIND))) {
				studyCode = Integer.toString(mResults.resultList.get(k).STUDY_CODE);
				studyResultCode = Integer.toString(mResults.resultList.get(k).STUDY_RESULT_CODE);
				studyName = URLEncoder.encode(mResults.resultList.get(k).STUDY_NAME);
				arrContent = mResults.resultList.get(k).STUDY_CONTENT.split(":");
			} 
		}
		// questionOrder is the text before the first colon of STUDY_CONTENT, for example "3" from
		// "3:7"; at least one entry of the kind must exist or arrContent stays null.
		questionCode = arrContent[0];
		i.putExtra("studyCode", studyCode);
		i.putExtra("studyResultCode", studyResultCode);
		i.putExtra("progressName", studyName);
		i.putExtra("questionOrder", questionCode);
		startActivity(i);
	}


	/**
	 * Picks the test kind from the last entry of kind 2 or 9, defaulting to "2"; for entries 2
	 * then 9 this yields "9" and the series review content type.
	 */
	private void requestTestReview() {
		String evalKind = "2";
		for(int i = 0; i < mResults.resultList.size(); i++) {
			if (mResults.resultList.get(i).STUDY_KIND == Integer.parseInt("2") || mResults.resultList.get(i).STUDY_KIND == Integer.parseInt("9")) {
				evalKind = Integer.toString(mResults.resultList.get(i).STUDY_KIND);
			}
		}

		Exam exam = Global.exam;
		String studyResultCode = getResultCode2(evalKind);
		Intent i = new Intent(ResultActivity.this, DownActivity.class);
		if (evalKind.equals("2")) { // 권당시험
			i.putExtra("content_type", "kwon_review");
		} else if (evalKind.equals("9")) { // 연속니시험
			i.putExtra("content_type", "series_review");
		}
		// iPCode comes from the first entry of the chosen kind, matching how requestReview fills
		// it.
		for(int k = 0; k < mResults.resultList.size(); k++) {
			if(evalKind.equals(Integer.toString(mResults.resultList.get(k).STUDY_KIND))) {
				i.putExtra("iPCode", Integer.toString(mResults.resultList.get(k).STUDY_CODE));
				break;
			} 
		}
		i.putExtra("EvalKind", evalKind);
		i.putExtra("StudyResultCode", studyResultCode);
		startActivity(i);
	}


	@Override
	public void requestRawOnError(String errCode, String message) {
		System.out.print("Data (requestRawOnError)\n errCode=" + errCode + "\nmessage=" + message);

		Utility.showPopup(ResultActivity.this, RESULT_REQUEST_ERROR, "다운로드", "결과표를 불러오지 못하였습니다." + " \n 서버에 재접속 하시겠습니까? " + "\n(취소할 경우 결과표를 다시 확인 할 수 없습니다)", "확인", "취소", Global.POPUP_TYPE_YES_NO);
	}

	@Override
	public void requestRawOnSuccess(String errCode, String type, String resXML) {
		System.out.print("Data (requestRawOnSuccess)\n errCode=" + errCode + "\ntype=" + type + "\n" + resXML);
		try {
			// The Bridge reply body is not read; its arrival only triggers the Result request.
			if (type.equals(CONTENT_TYPE_SEL_BRIDGE)) {
				requestResult();
			} else if (type.equals(CONTENT_TYPE_RESULT)) {
				int returnValue = parsingResult(resXML);
				// A parse failure stops here without a popup and leaves the screen as it was.
				if(returnValue == -1) return ;

				// showSelected has to run before selectedBridge because it is what picks
				// mCurrentBridge; LISTENING is the fallback when no shown kind set it.
				showSelected();
				setScoreGraph();
				if( mCurrentBridge == -1) mCurrentBridge = LISTENING;
				selectedBridge(mCurrentBridge, true);
				
				// 주중학습;
				mUnitAdapter = new UnitResultAdapter(ResultActivity.this, R.layout.report_list_item,mResults.resultWrongList);
				mUnitList = (ListView) mLayoutUnit.findViewById(R.id.lv_unit_report);
				mUnitList.setAdapter(mUnitAdapter);

				// 말하기;
				ArrayList<String>mSpeakingResult = getStudyResultCode("12");
				// Speaking and writing each get their own SelfCheckAdapter, though both are held
				// in the same field, which keeps only the writing one.
				ArrayList<SelfCheckItemList> list = getSelfItemList(mSpeakingResult);
				mSelfCheckAdapter = new SelfCheckAdapter(ResultActivity.this, R.layout.row_result_speaking_writeing, list);
				mSpeakingList = (ListView) mLayoutSpeaking.findViewById(R.id.lv_self_speaking);
				mSpeakingList.setAdapter(mSelfCheckAdapter);

				// 쓰기;
				ArrayList<String>mWritingResult = getStudyResultCode("13");
				list = getSelfItemList(mWritingResult);
				mSelfCheckAdapter = new SelfCheckAdapter(ResultActivity.this, R.layout.row_result_speaking_writeing, list);
				mWritingList = (ListView) mLayoutWriting.findViewById(R.id.lv_self_writeing);
				mWritingList.setAdapter(mSelfCheckAdapter);

				// 연속성 재평가, 연계 평가 수집;
				mReport = new Report();
				ArrayList<String>mTest = getTestResultCode();
				getResultExam(mTest);

				// The adapter is bound now, while the list is still empty, and is refreshed as
				// Report replies append to it.
				mTestReportAdapter = new ArrayAdapterReportList(ResultActivity.this,R.layout.row_test_report,mReport.getList());
				mTestReportList = (ListView) mView.findViewById(R.id.list_report_list);
				mTestReportList.setAdapter(mTestReportAdapter);

			} else if (type.equals(CONTENT_TYPE_RESULT_EXAM)) {
				int checkResult = -1;
				try {
					// A check result of 0 is the only one that lets parsing go on; a thrown check
					// leaves it at -1.
					checkResult = Utility.resultChkXml(getApplicationContext(), resXML);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (checkResult == 0) {
					int returnValue = parsingExam(resXML);
					if(returnValue == 0) {
						// setReport runs right after parsingExam stores Global.exam, so each
						// Report request carries the exam from its own ExamInfo reply.
						mHttpRequest = new HttpRequest(ResultActivity.this);
						mHttpRequest.mContentType = CONTENT_TYPE_REPORT;
						mHttpRequest.setReport(CONTENT_TYPE_REPORT, "TodaysBefly", Global.exam);

						RequestRawAsync request = new RequestRawAsync(ResultActivity.this, this);
						request.setHttpRequest(mHttpRequest);
						request.execute("");
					} else {
						Toast.makeText(getApplicationContext(), "잘못된 성적표 정보입니다.", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "성적표 정보를 읽기를 실패하였습니다.", Toast.LENGTH_SHORT).show();
				}
			} else if (type.equals(CONTENT_TYPE_REPORT)) {
				int checkResult = -1;
				try {
					checkResult = Utility.resultChkXml(getApplicationContext(), resXML);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (checkResult == 0) {
					// Rows from this reply are appended to mReport, which the already bound test
					// adapter shows after the notify.
					int returnValue = parsingReport(resXML);
					if(returnValue == 0) {
						mTestReportAdapter.notifyDataSetChanged();
						// 평가 점수 막대는 리포트 행이 온 뒤에 그린다 (the Result reply came before them).
						setScoreGraph();
					} else {
						Toast.makeText(getApplicationContext(), "잘못된 성적표 정보입니다.", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "성적표 정보를 읽기를 실패하였습니다.", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An exception in any branch, including the adapter setup, ends in the retry popup.
			Utility.showPopup(ResultActivity.this, RESULT_REQUEST_ERROR, "다운로드", "결과표를 불러오지 못하였습니다." + " \n 서버에 재접속 하시겠습니까? " + "\n(취소할 경우 결과표를 다시 확인 할 수 없습니다)", "확인", "취소", Global.POPUP_TYPE_YES_NO);
		}
	}

	/**
	 * Collects the result codes of every entry of the given kind, in resultList order; the list is
	 * empty when the kind is missing.
	 */
	private ArrayList<String> getStudyResultCode(String studyKind) {
		ArrayList<String> studyCode = new ArrayList<String>();
		for(int k = 0; k < mResults.resultList.size(); k++) {
			if(mResults.resultList.get(k).STUDY_KIND == Integer.parseInt(studyKind)) {
				studyCode.add(Integer.toString(mResults.resultList.get(k).STUDY_RESULT_CODE));
			}
		}

		return studyCode;
	}
	/**
	 * One entry per test row (kinds 9 and 2), holding its kind, which getResultExam reads to pick
	 * the per-volume or the series result.
	 */
	private ArrayList<String> getTestResultCode() {//권당, 연속 평가 종류 수집
		ArrayList<String> studyCode = new ArrayList<String>();
		for(int k = 0; k < mResults.resultList.size(); k++) {
			if(mResults.resultList.get(k).STUDY_KIND == 9 || mResults.resultList.get(k).STUDY_KIND == 2 ) {
				studyCode.add(Integer.toString(mResults.resultList.get(k).STUDY_KIND));
			}
		}

		return studyCode;
	}

	public void setStepPostion() {
	}

	/**
	 * For each code, scans resultSelfCheckArr for entries with the same I_NEAT_RESULT_NO; each
	 * match replaces the list, so only the items of the last match are returned, and the list is
	 * empty when nothing matches.
	 */
	private ArrayList<SelfCheckItemList>getSelfItemList(ArrayList<String>studyCode) {
		ArrayList<SelfCheckItemList>selfCheckList = new ArrayList<SelfCheckItemList>();

		for(int k = 0; k < studyCode.size(); k++) {
			for(int j = 0; j < mResults.resultSelfCheckArr.size(); j++) {
				String resultCode = Integer.toString(mResults.resultSelfCheckArr.get(j).I_NEAT_RESULT_NO);
				if(studyCode.get(k).equals(resultCode)) {
					selfCheckList = new ArrayList<SelfCheckItemList>();
					selfCheckList.addAll(mResults.resultSelfCheckArr.get(j).resultSelfCheckList);
				}
			}
		}

		return selfCheckList;
	}

	/**
	 * One ExamInfo request is sent per collected test kind. Each success leads on to a Report request,
	 * whose rows are appended to the shared mReport.
	 */
	private void getResultExam(ArrayList<String> exam) {
		for(int j  =0; j < exam.size(); j++) {
			int eKind = Integer.parseInt(exam.get(j));

			mHttpRequest = new HttpRequest(ResultActivity.this);
			mHttpRequest.mContentType = CONTENT_TYPE_RESULT_EXAM;
			// Kind 2 asks for the per-volume result and every other collected kind, that is 9, for
			// the series result.
			if(eKind == 2) {
				mHttpRequest.setReportExam(CONTENT_TYPE_RESULT_EXAM, "TodaysBefly", "eval_kwon_result");
			} else {
				mHttpRequest.setReportExam(CONTENT_TYPE_RESULT_EXAM, "TodaysBefly", "eval_series_result");
			}

			RequestRawAsync request = new RequestRawAsync(ResultActivity.this, this);
			request.setHttpRequest(mHttpRequest);
			request.execute("");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULT_REQUEST_ERROR:
				requestBridge();
				break;
			case POPUP_REVIEW_FINISH:
			case POPUP_STUDY_FINISH:
				studyFinish();
				break;
			case POPUP_REVIEW_APP_FINISH:
			case POPUP_APP_FINISH:
				sendBroadcast("com.zalravan.fourskillbefly.ACTION_APP_FINISH");
				break;
			}
		} else if (requestCode == RESULT_REQUEST_ERROR) { // 네트워크 문제일때 선택
			intent = new Intent(getApplicationContext(), ListActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Rows for resultWrongList; an item shows the O icon only when Is_Correct is exactly 1, while
	 * setScoreGraph counts any value above 0 as correct.
	 */
	class UnitResultAdapter extends ArrayAdapter<ResultWrongItem> {
		private ArrayList<ResultWrongItem> results;
		private int mId;

		/**
		 * Set up from the enclosing activity when the adapter is constructed.
		 */
		private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public UnitResultAdapter(Context context, int textViewResourceId, ArrayList<ResultWrongItem> objects) {
			super(context, textViewResourceId, objects);

			this.mId = textViewResourceId;
			this.results = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// A recycled row is reused and all its fields are rebound below, so no stale values
			// carry over.
			if (row == null) {
				row = mInflater.inflate(R.layout.report_list_item, null);
			}

			TextView subTV = (TextView) row.findViewById(R.id.tv_conts);
			subTV.setText(results.get(position).Substance);

			TextView noTV = (TextView) row.findViewById(R.id.tv_no);
			noTV.setText(results.get(position).Question_Order + "");

			ImageView iv = (ImageView) row.findViewById(R.id.iv_result);
			if (results.get(position).Is_Correct == 1)
				iv.setImageResource(R.drawable.ico_o);
			else
				iv.setImageResource(R.drawable.ico_x);

			TextView confirmTV = (TextView) row.findViewById(R.id.tv_confirm);
			confirmTV.setText(results.get(position).Source);

			return row;

		}
	}


	/**
	 * Rows of self-check items: the diagnose result is shown only when SELF_DIAGNOSE_NO is above
	 * 0, and "0" is shown otherwise.
	 */
	class SelfCheckAdapter extends ArrayAdapter<SelfCheckItemList> {
		private ArrayList<SelfCheckItemList> results;
		private int mId;

		private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public SelfCheckAdapter(Context context, int textViewResourceId, ArrayList<SelfCheckItemList> objects) {
			super(context, textViewResourceId, objects);

			this.mId = textViewResourceId;
			this.results = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = mInflater.inflate(R.layout.row_result_speaking_writeing, null);
			}

			TextView titleTV = (TextView) row.findViewById(R.id.txt_title);
			titleTV.setText(results.get(position).EVAL_TEXT);

			TextView diagnoseTV = (TextView) row.findViewById(R.id.txt_diagnose);
			if (results.get(position).SELF_DIAGNOSE_NO > 0) {
				diagnoseTV.setText(Integer.toString(results.get(position).SELF_DIAGNOSE_RESULT));
			} else {
				diagnoseTV.setText("0");
			}			

			return row;
		}
	}

	/**
	 * Its rows come back inflated or recycled but with no data bound to them.
	 */
	class WritingAdapter extends ArrayAdapter<SelfCheckList.SelfCheckItem> {
		private ArrayList<SelfCheckList.SelfCheckItem> results;
		private int mId;

		private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public WritingAdapter(Context context, int textViewResourceId, ArrayList<SelfCheckList.SelfCheckItem> objects) {
			super(context, textViewResourceId, objects);

			this.mId = textViewResourceId;
			this.results = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = mInflater.inflate(R.layout.report_list_item, null);
			}

			return row;

		}
	}

	/**
	 * Test report rows; the O icon is shown only when Is_Correct is the text "1".
	 */
	private class ArrayAdapterReportList extends ArrayAdapter<ReportList> {
		private ArrayList<ReportList> results;
		private int mId;

		private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public ArrayAdapterReportList(Context context, int textViewResourceId, ArrayList<ReportList> objects) {
			super(context, textViewResourceId, objects);

			this.mId = textViewResourceId;
			this.results = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				// Inflates the layout id given at construction, unlike the other adapters, which
				// use fixed layouts.
				row = mInflater.inflate(mId, null);
			}

			TextView subjectTV = (TextView) row.findViewById(R.id.txt_title);
			subjectTV.setText(results.get(position).getSubstance());

			TextView orderTV = (TextView) row.findViewById(R.id.txt_no);
			orderTV.setText(results.get(position).getQuestion_Order());

			ImageView iv = (ImageView) row.findViewById(R.id.iv_result);
			if (results.get(position).getIs_Correct().equals("1"))
				iv.setImageResource(R.drawable.ico_o);
			else
				iv.setImageResource(R.drawable.ico_x);

			TextView kwonTV = (TextView) row.findViewById(R.id.txt_kwon);
			kwonTV.setText(results.get(position).getSource());

			return row;

		}
	}

	// 결과표 정보 수집;
	private int parsingResult(String resXML) {
		// Replaces mResults before parsing, so a failed parse leaves behind a fresh object rather
		// than the earlier results; the parser's return value decides whether the caller goes on.
		mResults = new SelfCheckList();
		return mResults.parsingSelfCheck(resXML);
	}

	/**
	 * Reads the ExamInfo reply with a pull parser, copying each recognised tag's text into a new
	 * Exam; a repeated tag overwrites the earlier value. Global.exam is replaced only when the
	 * whole document parses, and any exception returns -1.
	 */
	private int parsingExam(String resXML) {
		Exam exItem = new Exam();

		try {
			XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = xmlPullParserFactory.newPullParser();
			xpp.setInput( new StringReader( resXML ) );

			int eventType = xpp.getEventType();
			String strTagName = "";
			String strText = "";

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					strTagName = xpp.getName();

					if (strTagName.equals("REQUEST_STATUS")) {
						// matches checks the whole text, so only a status of exactly "0" or "2"
						// aborts the parse.
						if (Utility.getTagText(xpp).matches("0|2")) {
							return -1;
						}
					} else if(strTagName.equals("Eval_Kind"))  {
						strText = Utility.getTagText(xpp);
						exItem.setEval_Kind(strText);
					} else if(strTagName.equalsIgnoreCase("SkinSet"))  {
						strText = Utility.getTagText(xpp);
						exItem.setSkinSet(strText);
					} else if(strTagName.equalsIgnoreCase("Template"))  {
						strText = Utility.getTagText(xpp);
						exItem.setTemplate(strText);
					} else if(strTagName.equalsIgnoreCase("Prefix"))  {
						strText = Utility.getTagText(xpp);
						exItem.setPrefix(strText);
					} else if(strTagName.equalsIgnoreCase("TemplateType"))  {
						strText = Utility.getTagText(xpp);
						exItem.setTemplateType(strText);
					} else if(strTagName.equalsIgnoreCase("Mode"))  {
						strText = Utility.getTagText(xpp);
						exItem.setMode(strText);
					} else if(strTagName.equalsIgnoreCase("StudyName"))  {
						strText = Utility.getTagText(xpp);
						exItem.setStudyName(strText);
					} else if(strTagName.equalsIgnoreCase("iPCode"))  {
						strText = Utility.getTagText(xpp);
						exItem.setiPCode(strText);
					} else if(strTagName.equalsIgnoreCase("iECode"))  {
						strText = Utility.getTagText(xpp);
						exItem.setiECode(strText);
					} else if(strTagName.equalsIgnoreCase("IsToday"))  {
						strText = Utility.getTagText(xpp);
						exItem.setIsToday(strText);
					} else if(strTagName.equalsIgnoreCase("Kwon"))  {
						strText = Utility.getTagText(xpp);
						exItem.setKwon(strText);
					} else if(strTagName.equals("IsRevaluation"))  {
						strText = Utility.getTagText(xpp);
						exItem.setIsRevaluation(strText);
					} else if(strTagName.equalsIgnoreCase("COMPLETE"))  {
						strText = Utility.getTagText(xpp);
						exItem.setCOMPLETE(strText);
					} else if(strTagName.equalsIgnoreCase("StudyUnit"))  {
						strText = Utility.getTagText(xpp);
						exItem.setStudyUnit(strText);
					} else if(strTagName.equals("Curriculum"))  {
						strText = Utility.getTagText(xpp);
						exItem.setCurriculum(strText);
					} else if(strTagName.equalsIgnoreCase("iP_Code"))  {
						strText = Utility.getTagText(xpp);
						exItem.setiP_Code(strText);
					} else if(strTagName.equalsIgnoreCase("IsLast"))  {
						strText = Utility.getTagText(xpp);
						exItem.setIsLast(strText);
					} else if(strTagName.equals("tStep"))  {
						strText = Utility.getTagText(xpp);
						exItem.settStep(strText);
					} else if(strTagName.equalsIgnoreCase("RestudyCnt"))  {
						strText = Utility.getTagText(xpp);
						exItem.setRestudyCnt(strText);
					} else if(strTagName.equalsIgnoreCase("iRet"))  {
						strText = Utility.getTagText(xpp);
						exItem.setiRet(strText);
					} else if(strTagName.equals("StudyTime"))  {			
						strText =Utility.getTagText(xpp);
						exItem.setStudyTime(strText);
					} else if(strTagName.equalsIgnoreCase("QuestionCnt"))  {
						strText = Utility.getTagText(xpp);
						exItem.setQuestionCnt(strText);
					} else if(strTagName.equalsIgnoreCase("iRECode"))  {
						strText = Utility.getTagText(xpp);
						exItem.setiRECode(strText);
					}
					break;
				case XmlPullParser.TEXT:
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				}
				eventType = xpp.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		Global.exam = exItem;
		return 0;
	}

	/**
	 * Collects fields into one pending row and appends it to mReport each time a LIST_1 element
	 * closes; TotalCount and AnswerCount go straight into mReport. Rows added before an abort or
	 * exception stay in mReport even though -1 is returned.
	 */
	private int parsingReport(String resXML) {
		ReportList rpItem = new ReportList();

		try {
			XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = xmlPullParserFactory.newPullParser();
			xpp.setInput( new StringReader( resXML ) );

			int eventType = xpp.getEventType();
			String strTagName = "";
			String strText = "";

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					strTagName = xpp.getName();

					if (strTagName.equals("REQUEST_STATUS")) {
						if (Utility.getTagText(xpp).matches("0|2")) {
							return -1;
						}
					} else if(strTagName.equalsIgnoreCase("Is_Correct"))  {
						strText = Utility.getTagText(xpp);
						rpItem.setIs_Correct(strText);
					} else if(strTagName.equalsIgnoreCase("Class1"))  {
						strText = Utility.getTagText(xpp);
						rpItem.setClass1(strText);
					} else if(strTagName.equalsIgnoreCase("Substance"))  {
						strText = Utility.getTagText(xpp);
						rpItem.setSubstance(strText);
					} else if(strTagName.equalsIgnoreCase("Question_Order"))  {
						strText = Utility.getTagText(xpp);
						rpItem.setQuestion_Order(strText);
					} else if(strTagName.equalsIgnoreCase("Source"))  {
						strText = Utility.getTagText(xpp);
						rpItem.setSource(strText);
					} else if(strTagName.equalsIgnoreCase("TotalCount"))  {
						strText = Utility.getTagText(xpp);
						// A non-numeric count throws here, which ends the parse with -1.
						mReport.setTotalCount(Integer.parseInt(strText));
					} else if(strTagName.equalsIgnoreCase("AnswerCount"))  {
						strText = Utility.getTagText(xpp);
						mReport.setAnswerCount(Integer.parseInt(strText));
					}
					break;
				case XmlPullParser.TEXT:
					break;
				case XmlPullParser.END_TAG:
					strTagName = xpp.getName();
					// Each closing LIST_1 starts a new pending row, so two LIST_1 elements give
					// two rows, and fields after the last one are dropped.
					if(strTagName.equalsIgnoreCase("LIST_1")) {
						if(rpItem != null) {
							mReport.addList(rpItem);
							rpItem = new ReportList();
						}
					}
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				}
				eventType = xpp.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		return 0;
	}

	@Override
	protected void onResume() {

		// If no Result reply has been handled yet, mCurrentBridge is still -1 and selectedBridge
		// only clears every tab.
		super.onResume();
		if(isFirest) {
			selectedBridge(mCurrentBridge, true);
			is_first = false;
		}
		// After a stop the header rebuild is skipped; before any Result reply, showSelected only
		// hides the headers.
		if(!isLocked) {
			showSelected();
			Log.e("결과화면", "mCurrentBridge :" + mCurrentBridge);
			Log.e("결과화면", "onResume");
		}
	}

	@Override
	protected void onDestroy() {
		Log.e("결과화면", "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.e("결과화면", "onPause");
		super.onPause();
	}
}
