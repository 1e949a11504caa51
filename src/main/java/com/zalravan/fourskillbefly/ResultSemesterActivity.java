/*
 * Shows an end-of-semester report through a chain of four server requests, each started from the
 * success callback of the one before. startSemester sends the first request, and
 * requestRawOnSuccess picks the next step from the returned type. The start reply is parsed into
 * mExam, which the later requests send. The basic reply fills mTotalAchive and mCategoryAchieve.
 * The info reply only moves the chain on. The question reply fills mItems, and drawSemester then
 * fills the score text, the bar chart and the question grid. Tapping a grid cell opens
 * SemesterActivity in review mode at that question's index.
 */
package com.zalravan.fourskillbefly;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravan.fourskillbefly.http.HttpRequest;
import com.zalravan.fourskillbefly.http.IRequestRawResult;
import com.zalravan.fourskillbefly.http.RequestRawAsync;
import com.zalravan.fourskillbefly.model.Exam;
import com.zalravan.fourskillbefly.utils.BarChartView;
import com.zalravan.fourskillbefly.utils.DebugSet;
import com.zalravan.fourskillbefly.utils.Utility;

import java.io.File;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ResultSemesterActivity extends BaseActivity implements
		IRequestRawResult, View.OnClickListener {

	/**
	 * requestRawOnSuccess compares its type argument with these values to choose the next step, so
	 * each value must differ from the others.
	 */
	public final static String TYPE_START_SEMESTER = "start_semester"; // 시작
	public final static String TYPE_SEMESTER_RESULT = "result_basic"; // 기본 결과
	public final static String TYPE_SEMESTER_RESULT_INFO = "result_info";
	public final static String TYPE_SEMESTER_RESULT_QUESTION = "result_question";
	BarChartView mChart;
	View mView;
	/**
	 * Replaced by a new request at each step of the chain.
	 */
	private HttpRequest mHttpRequest = null;

	private Exam mExam = null;

	private GridView mGridview;
	/**
	 * The parsers only append to these lists and never clear them.
	 */
	ArrayList<SemeResultItem> mItems = new ArrayList<SemeResultItem>();
	ArrayList<CategoryAchieve> mCategoryAchieve = new ArrayList<CategoryAchieve>();
	TotalAchieve mTotalAchive = new TotalAchieve();

	LinearLayout mLayoutCloseEvoluation;
	LinearLayout mStepEvoluation;

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("결과화면", "onStop");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater mInflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mView = mInflater.inflate(R.layout.activity_result_semester, null);
		LinearLayout layout = (LinearLayout) mView
				.findViewById(R.id.lna_wrap);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		setContents(mView);

		TextView m_tstudy_name = ((TextView) findViewById(R.id.txt_title));
		m_tstudy_name.setText(Global.examList.getProgress_Name());

		mLayoutCloseEvoluation = (LinearLayout) mView.findViewById(R.id.ll_close_evoluation);
		mStepEvoluation = (LinearLayout) mView.findViewById(R.id.lna_step_evoluation);
		mStepEvoluation.setOnClickListener(this);

		((TextView) mView.findViewById(R.id.txt_result_close)).setOnClickListener(this);

		mChart = (BarChartView) mView.findViewById(R.id.chart);

		mGridview = (GridView) mView.findViewById(R.id.gridView1);
		
		// An empty StateListDrawable draws nothing, so grid cells show no selection highlight.
		mGridview.setSelector(new StateListDrawable());

		// Starts the request chain. Nothing is drawn until its last step reaches drawSemester.
		startSemester();
	}
	
	@Override
	public void delStudyData() {
		// Deletes the whole study data directory, not only this report's files.
		Utility.deleteDir(new File(Global.BEFLY_FULL_PATH));
	}
	
	/**
	 * If building or starting the request throws, the exception is only printed and the chain
	 * never starts.
	 */
	private void startSemester() {

		try {
			mHttpRequest = new HttpRequest(this);
			mHttpRequest.setStartSemester(TYPE_START_SEMESTER);

			RequestRawAsync ra = new RequestRawAsync(this, this);
			ra.setHttpRequest(mHttpRequest);
			ra.execute("");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends mExam, so parsingExam must already have succeeded.
	 */
	private void requestResult() {
		mHttpRequest = new HttpRequest(this);
		mHttpRequest.setSemesterResult(TYPE_SEMESTER_RESULT, mExam);

		RequestRawAsync ra = new RequestRawAsync(this, this);
		ra.setHttpRequest(mHttpRequest);
		ra.execute("");
	}

	private void requestResultInfo() {
		mHttpRequest = new HttpRequest(this);
		mHttpRequest.setSemesterInfo(TYPE_SEMESTER_RESULT_INFO, mExam);

		RequestRawAsync ra = new RequestRawAsync(this, this);
		ra.setHttpRequest(mHttpRequest);
		ra.execute("");
	}

	private void requestResultQuestion() {
		mHttpRequest = new HttpRequest(this);
		mHttpRequest.setSemesterResultQuestion(TYPE_SEMESTER_RESULT_QUESTION,
				mExam);

		RequestRawAsync ra = new RequestRawAsync(this, this);
		ra.setHttpRequest(mHttpRequest);
		ra.execute("");
	}

	/**
	 * Runs once, after the question step. With scoreRatio "80", correctCnt "8" and questionCnt
	 * "10", the score text reads "80점 (8/10)".
	 */
	private void drawSemester() {

		((TextView) mView.findViewById(R.id.tv_myScore)).setText(mTotalAchive.scoreRatio + "점" + " ("+mTotalAchive.correctCnt+"/"+mTotalAchive.questionCnt+")");
		((TextView) mView.findViewById(R.id.tv_average)).setText(mTotalAchive.avgScoreRatio+"점");
		
		for( int i=0; i<mCategoryAchieve.size(); i++ ) {
			if (DebugSet.DEBUGABLE) System.out.print(mCategoryAchieve.get(i).myScoreRatio + "/" + mCategoryAchieve.get(i).averageScoreRatio + "/" + mCategoryAchieve.get(i).categoryName +"\n"+
					"(" + mCategoryAchieve.get(i).categoryCorrectCount+"/"+mCategoryAchieve.get(i).categoryQuestionCount+")");
			// Adds one bar pair per category, in parse order. The label has the name on the first
			// line and the counts on the second, e.g. "Reading\n(3/5)".
			mChart.addScore( mCategoryAchieve.get(i).myScoreRatio, mCategoryAchieve.get(i).averageScoreRatio,
					mCategoryAchieve.get(i).categoryName + "\n" +
							"(" + mCategoryAchieve.get(i).categoryCorrectCount+"/"+mCategoryAchieve.get(i).categoryQuestionCount+")");
		}
		
		if( DebugSet.DEBUGABLE) {
			for(int i=0; i<mItems.size(); i++) {
				System.out.print("문항정보="+mItems.get(i).toString());
			}
		}
		
		mGridview.setAdapter(new GridAdapter(this));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_menu: {
				clickMenu();
				break;
			}
			case R.id.btn_study_list:
			case R.id.txt_result_close:
				closeMenu();
				studyFinish();
				break;
			case R.id.btn_close:
				closeMenu();
				Utility.showPopup(this, POPUP_APP_FINISH, "그만하기",
						"진행중인 학습을 종료 하시겠습니까?", "확인", "취소", Global.POPUP_TYPE_YES_NO);
				break;
			case R.id.btn_option: {
				closeMenu();
				intent = new Intent(this, SettingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.open_enter_anim, R.anim.open_exit_anim);
				break;
			}
		}

		// The base class also handles every click, after this switch.
		super.onClick(view);
	}

	/**
	 * Each branch starts the next request only when the reply passes Utility.resultChkXml. The
	 * start step also needs parsingExam to succeed. The info step neither checks nor parses its
	 * data. Any exception is printed and ends the chain at that step.
	 */
	@Override
	public void requestRawOnSuccess(String errCode, String type, String data) {

		System.out.print("Data (Semester)\n " + "errCode=" + errCode + "\n"
				+ "type=" + type + "\n" + data);

		try {
			if (type.equals(TYPE_START_SEMESTER)) {
				if (Utility.resultChkXml(this, data) == 0) {
					if (parsingExam(data) == 0) {
						requestResult();
						Log.i("로그", "학기말 성적표 시작 완료");
					}
				}
			} else if (type.equals(TYPE_SEMESTER_RESULT)) {
				if (Utility.resultChkXml(this, data) == 0) {
					// The return value is ignored, so the chain goes on even if parsing stopped
					// early.
					parsingSemesterBasic(data);
					requestResultInfo();
					Log.i("로그", "학기말 성적표  기본 완료");
				}
			} else if (type.equals(TYPE_SEMESTER_RESULT_INFO)) {
				requestResultQuestion();
				Log.i("로그", "학기말 성적표 영역별 성취도 완료");
			} else if (type.equals(TYPE_SEMESTER_RESULT_QUESTION)) {
				if (Utility.resultChkXml(this, data) == 0) {
					parsingSemesterQuestion(data);
					Log.i("로그", "학기말 성적표 문항정보 완료");
				}
				// Runs even when the question reply fails the check, so the summary and chart
				// still show what the basic step stored.
				drawSemester();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Total tags go into mTotalAchive. Category tags fill currCategoryItem, which is added to
	 * mCategoryAchieve at each RESULTMAP2_1 end tag, matched ignoring case. Returns -1 on a
	 * REQUEST_STATUS of 0 or 2, or when a ratio is not an integer. Categories added before that
	 * point stay in the list.
	 */
	private int parsingSemesterBasic(String data) {
		CategoryAchieve currCategoryItem = new CategoryAchieve();
		try {
			XmlPullParserFactory xmlParserFactory = XmlPullParserFactory
					.newInstance();
			XmlPullParser xmlPullParser = xmlParserFactory.newPullParser();
			StringReader reader = new StringReader(data);
			xmlPullParser.setInput(reader);

			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				String beginTag = "";

				switch (eventType) {

				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:

					beginTag = xmlPullParser.getName();

					// Because of the short-circuit, the tag text is read only for REQUEST_STATUS.
					// matches needs the whole text to be "0" or "2".
					if (beginTag.equals("REQUEST_STATUS")
							&& Utility.getTagText(xmlPullParser).matches("0|2")) {
						return -1;
					}
					if(beginTag.equals("SCORE_RATIO")) {
						mTotalAchive.scoreRatio = Utility.getTagText(xmlPullParser);
					} else if(beginTag.equals("QUESTION_CNT")) {
						mTotalAchive.questionCnt = Utility.getTagText(xmlPullParser);
					} else if(beginTag.equals("CORRECT_CNT")) {
						mTotalAchive.correctCnt = Utility.getTagText(xmlPullParser);
					} else if(beginTag.equals("AVG_SCORE_RATIO")) {
						mTotalAchive.avgScoreRatio = Utility.getTagText(xmlPullParser);
					} else
					if (beginTag.equals("MY_SCORE_RATIO")) {
						currCategoryItem.myScoreRatio = Integer.parseInt(Utility.getTagText(xmlPullParser));
					} else if (beginTag.equals("AVERAGE_SCORE_RATIO")) {
						currCategoryItem.averageScoreRatio = Integer.parseInt(Utility.getTagText(xmlPullParser));
					} else if (beginTag.equals("CATEGORY_NAME")) {
						currCategoryItem.categoryName = Utility.getTagText(xmlPullParser);
					} else if (beginTag.equals("CATEGORY_CORRECT_COUNT")) {
						currCategoryItem.categoryCorrectCount = Utility.getTagText(xmlPullParser);
					} else if (beginTag.equals("CATEGORY_QUESTION_COUNT")) {
						currCategoryItem.categoryQuestionCount	= Utility.getTagText(xmlPullParser);
					}
							
					break;

				case XmlPullParser.END_TAG:

					beginTag = xmlPullParser.getName();

					if (beginTag.equalsIgnoreCase("RESULTMAP2_1")) {
						// A fresh object is assigned right after each add, so this test always
						// passes and every closing tag adds an entry.
						if (currCategoryItem != null) {
							mCategoryAchieve.add(currCategoryItem);
							currCategoryItem = new CategoryAchieve();
						}
					}
					
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
	
	/**
	 * Same pattern as parsingSemesterBasic: QUESTION_ORDER and IS_CORRECT are gathered into
	 * currItem, which is added to mItems at each resultList_1 end tag.
	 */
	private int parsingSemesterQuestion(String data) {
		SemeResultItem currItem = new SemeResultItem();
		try {
			XmlPullParserFactory xmlParserFactory = XmlPullParserFactory
					.newInstance();
			XmlPullParser xmlPullParser = xmlParserFactory.newPullParser();
			StringReader reader = new StringReader(data);
			xmlPullParser.setInput(reader);

			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				String beginTag = "";

				switch (eventType) {

				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:

					beginTag = xmlPullParser.getName();

					if (beginTag.equals("REQUEST_STATUS")
							&& Utility.getTagText(xmlPullParser).matches("0|2")) {
						return -1;
					}
					if (beginTag.equals("QUESTION_ORDER")) {
						currItem.question_order = Utility.getTagText(xmlPullParser);
					} else if (beginTag.equals("IS_CORRECT")) {
						currItem.is_correct = Utility.getTagText(xmlPullParser);
					}
							
					break;

				case XmlPullParser.END_TAG:

					beginTag = xmlPullParser.getName();

					if (beginTag.equalsIgnoreCase("resultList_1")) {
						if (currItem != null) {
							mItems.add(currItem);
							currItem = new SemeResultItem();
						}
					}
					
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
	
	/**
	 * Writes the two codes straight onto mExam, so mExam must be non-null before this is called.
	 */
	private int parsingSemesterInfo(String data) {
		try {
			XmlPullParserFactory xmlParserFactory = XmlPullParserFactory
					.newInstance();
			XmlPullParser xmlPullParser = xmlParserFactory.newPullParser();
			StringReader reader = new StringReader(data);
			xmlPullParser.setInput(reader);

			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				String beginTag = "";

				switch (eventType) {

				case XmlPullParser.START_DOCUMENT:

					break;

				case XmlPullParser.START_TAG:

					beginTag = xmlPullParser.getName();

					if (beginTag.equals("REQUEST_STATUS")
							&& Utility.getTagText(xmlPullParser).matches("0|2")) {
						return -1;
					}
					if (beginTag.equals("iRECode")) {
						mExam.setiRECode(Utility.getTagText(xmlPullParser));
					} else if (beginTag.equals("iP_Code")) {
						mExam.setiP_Code(Utility.getTagText(xmlPullParser));
					}

					break;

				case XmlPullParser.END_TAG:

					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	/**
	 * Fields are gathered in temp and copied to mExam only after the whole document parses. A
	 * failure or a status of 0 or 2 leaves mExam as it was.
	 */
	private int parsingExam(String data) {

		Exam temp = new Exam(); // 임시 변수

		try {
			XmlPullParserFactory xmlParserFactory = XmlPullParserFactory
					.newInstance();
			XmlPullParser xmlPullParser = xmlParserFactory.newPullParser();
			StringReader reader = new StringReader(data);
			xmlPullParser.setInput(reader);

			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				String beginTag = "";

				switch (eventType) {

				case XmlPullParser.START_DOCUMENT:

					break;

				case XmlPullParser.START_TAG:

					beginTag = xmlPullParser.getName();

					if (beginTag.equals("REQUEST_STATUS")
							&& Utility.getTagText(xmlPullParser).matches("0|2")) {
						return -1;
					}
					if (beginTag.equals("iRECode")) {
						temp.setiRECode(Utility.getTagText(xmlPullParser));
					} else if (beginTag.equals("iP_Code")) {
						temp.setiP_Code(Utility.getTagText(xmlPullParser));
					} else if (beginTag.equals("StudyName")) {
						temp.setStudyName(Utility.getTagText(xmlPullParser));
					} else if (beginTag.equals("iPCode")) {
						temp.setiPCode(Utility.getTagText(xmlPullParser));
					}

					break;

				case XmlPullParser.END_TAG:

					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		mExam = temp;
		return 0;
	}

	/**
	 * Errors are ignored here, so a failed request ends the chain without any message.
	 */
	@Override
	public void requestRawOnError(String errCode, String errMsg) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// These request codes match the ids passed to Utility.showPopup; for example, POPUP_APP_FINISH is the
		// popup asking whether to quit studying, and confirming it broadcasts the app-finish
		// action.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case POPUP_REVIEW_APP_FINISH:
			case POPUP_APP_FINISH:
				sendBroadcast("com.zalravan.fourskillbefly.ACTION_APP_FINISH");
				break;
			// Both finish popups end the same way, through studyFinish.
			case POPUP_REVIEW_FINISH:
			case POPUP_STUDY_FINISH:
				studyFinish();
				break;
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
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
	
	/**
	 * Cell positions match indexes in mItems, and that index is passed to SemesterActivity as the
	 * string extra "index".
	 */
	public class GridAdapter extends BaseAdapter {

		Context mContext;
		LayoutInflater mInflater;

		public GridAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (convertView == null) {
				view = mInflater.inflate(R.layout.seme_list_item, null);
			} else {
				view = convertView;
			}

			SemeResultItem item = mItems.get(position);
			if (item != null) {

				final TextView qOrder = (TextView) view.findViewById(R.id.tv_qorder);
				qOrder.setText(item.question_order);
				// The position is stored as a tag and read at click time. A recycled view gets a
				// new tag on each getView, so a click always opens the cell's current question.
				qOrder.setTag(position);
				qOrder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int tag  = (Integer) v.getTag();

						// Joining with "" gives a String even if the name is null; in that case
						// the title is "null".
						String str_studyName = Global.examList.getStudy_Name() + "";
						Intent intent = new Intent(getApplicationContext(), SemesterActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("index", tag+"");
						intent.putExtra("PAPER_FILE", Global.semesterFile);
						intent.putExtra("PAPER_TITLE", str_studyName );
						intent.putExtra("content_type", "semester_review");
						startActivity(intent);
					}
				});

				ImageView ivCheck = (ImageView) view.findViewById(R.id.iv_check);

				ivCheck.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Comparing from the literal also handles a null is_correct, which shows the
				// wrong-answer icon.
				if ("1".equals(item.is_correct)) {
					ivCheck.setImageDrawable(getResources().getDrawable(R.drawable.ico_test_ok));
				} else {
					ivCheck.setImageDrawable(getResources().getDrawable(R.drawable.ico_test_no));
				}

			}
			return view;
		}

		@Override
		public final int getCount() {
			return mItems.size();
		}

		@Override
		public final Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public final long getItemId(int position) {

			return position;
		}

	}
	
	/**
	 * The two ratios are parsed to ints for the chart; the counts stay as the raw XML strings used
	 * in bar labels.
	 */
	class CategoryAchieve {
		// 내점수
		 public int myScoreRatio;
		// 평균점수
		 public int averageScoreRatio;
		// 카테고리명
		 public String categoryName;
		// 카테고리 맞은 개수
		 public String categoryCorrectCount;
		// 카테고리 전체 개수
		 public String categoryQuestionCount;
		
		public CategoryAchieve () {
			
		}
		
		public CategoryAchieve(String _categoryCorrectCount, String _categoryQuestionCount, int _myScoreratio, String _categoryName, int _averageScoreRatio) {
			categoryCorrectCount = _categoryCorrectCount;
			categoryQuestionCount = _categoryQuestionCount;
			myScoreRatio = _myScoreratio;
			categoryName = _categoryName;
			averageScoreRatio = _averageScoreRatio;
			
		}
	}
	
	/**
	 * Values are kept as raw strings and shown unchanged. A tag missing from the reply leaves its
	 * field null, which prints as "null".
	 */
	class TotalAchieve {
		public String scoreRatio;
		public String questionCnt;
		public String correctCnt;
		public String avgScoreRatio;
	}

	/**
	 * One grid cell: is_correct of "1" marks a correct answer, and any other value marks it wrong.
	 */
	class SemeResultItem implements Serializable {

		private static final long serialVersionUID = -4633857819828788658L;
		// 리스트번호
		 public String question_order;
		// 정보
		 public String is_correct;

		public SemeResultItem() {

		}

		public SemeResultItem(String _quest_order, String _is_correct) {
			question_order = _quest_order;
			is_correct = _is_correct;
		}

		/**
		 * 디버깅 문항정보 확인
		 */
		@Override
		public String toString() {
			return question_order + "/" + is_correct;
		}
	}

}
