/*
 * Downloads the study content chosen by the launching intent, then opens the screen that presents
 * it. onCreate reads the "content_type" extra and sends one raw request through RequestRawAsync;
 * requestRawOnSuccess parses the reply as XML into a Paper or as JSON into a Neat and starts
 * DownloadAsync or DownloadNeatAsync for the files. downloadOnSuccess then picks Listening,
 * Speaking, Writing, Test or Semester activity by content type, passes the file path and title,
 * and finishes this screen. A broadcast receiver moves the progress bar while files arrive, and
 * any failure shows a popup whose confirmation returns to ListActivity.
 */
package com.zalravan.fourskillbefly;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalravan.fourskillbefly.http.DownloadAsync;
import com.zalravan.fourskillbefly.http.DownloadNeatAsync;
import com.zalravan.fourskillbefly.http.HttpRequest;
import com.zalravan.fourskillbefly.http.IDownloadResult;
import com.zalravan.fourskillbefly.http.IRequestRawResult;
import com.zalravan.fourskillbefly.http.RequestRawAsync;
import com.zalravan.fourskillbefly.model.Exam;
import com.zalravan.fourskillbefly.model.ExamList;
import com.zalravan.fourskillbefly.model.Neat;
import com.zalravan.fourskillbefly.model.Paper;
import com.zalravan.fourskillbefly.parser.SAXHelper;
import com.zalravan.fourskillbefly.utils.DebugSet;
import com.zalravan.fourskillbefly.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DownActivity extends BaseActivity implements
	IRequestRawResult, IDownloadResult
{
	/**
	 * Request code of the failure popup shown by both error callbacks; onActivityResult matches it
	 * to return to ListActivity.
	 */
	public static final int REQUEST_CODE_FILE_NOT_FOUND        = 2;

	/**
	 * Set by downloadXMLResources from the parsed reply; downloadOnSuccess reads its study name
	 * and unit to build the title for the XML-based screens.
	 */
	private Paper			_paper;
	/**
	 * Set by downloadJSONResources; its paper number names both the saved .json file and the
	 * download target folder.
	 */
	private Neat			_neat;

	private View				mView;
	private int tempCount = 0;

	ProgressBar mProgBar;
	Paper mPaper;

	ArrayList<Paper> mPapers = new ArrayList<Paper>();

	/**
	 * Holds the "kind" extra of a done_review launch, because requestRawOnSuccess needs it later
	 * to choose which review type the reply is treated as.
	 */
	private int evalKind;

	private String mContentType= "";
	private String mExamListType= "";
	private String mThisContentType = "";

	private DownloadBroadcastReceiver mReceiver= new DownloadBroadcastReceiver();

	private int mMaxDownloadCount= 3;
	private int mNowDownloadCount= 0;

	/**
	 * mEcode and mPcode come from the "StudyResultCode" and "iPCode" extras and are passed on to
	 * ListeningActivity only when both are present and non-empty.
	 */
	private String mEcode = "";

	private String mPcode = "";


	/**
	 * Receives progress broadcasts sent while files download and mirrors them on the bar and the
	 * percent label.
	 */
	private class DownloadBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			// This action is the only one in the filter built in onCreate.
			if(intent.getAction().equals("com.zalravan.fourskillbefly.ACTION_DOWNLOAD"))
			{

				// A broadcast without "value" reads as 0; the label is updated only for values up
				// to 100, while the bar receives every value.
				int value = intent.getIntExtra("value", 0);
				mProgBar.setProgress(value);
				TextView mTxtPer = (TextView) findViewById(R.id.txt_persent);
				if(value <= 100){
					mTxtPer.setText(value+"%");
				}
				Log.i("로그 ", value+"");

			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zalravan.fourskillbefly.ACTION_DOWNLOAD");

		// On API 33 and later the receiver is registered with an explicit export flag;
		// RECEIVER_EXPORTED also accepts this action from outside the app.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
		}else{
			registerReceiver(mReceiver, filter);
		}

		LayoutInflater aInflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View downView = aInflater.inflate(R.layout.activity_download, null);
		LinearLayout lnaWrap = (LinearLayout) downView.findViewById(R.id.lna_wrap);
		// The wrapper fills its parent in both directions, whatever sizes its XML gives it.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lnaWrap.setLayoutParams(params);
		setContents(downView);
		TextView mTxtTitle = (TextView) findViewById(R.id.txt_title);
		// Without a progress name the title is the bare download label; otherwise the name is
		// prefixed with " - " between.
		if(Global.examList.getProgress_Name() == null){
			mTxtTitle.setText("다운로드");
		}else{
			mTxtTitle.setText(Global.examList.getProgress_Name()+" - 다운로드");
		}

		mProgBar = (ProgressBar)findViewById(R.id.progress);
		mProgBar.setProgress(0);


		Intent intent = getIntent();
		if(intent != null){

			mThisContentType = intent.getStringExtra("content_type");
			mExamListType = intent.getStringExtra("exam_list_type");
			mEcode = intent.getStringExtra("StudyResultCode");
			mPcode = intent.getStringExtra("iPCode");

			if(DebugSet.DEBUGABLE) Log.i("로그 (contentType)", "--------- mThisContentType"+ mThisContentType+", "+mExamListType);

			// xml and testing send the same request with Global.exam; they differ only later, when
			// downloadOnSuccess opens ListeningActivity for xml and TestActivity for testing.
			if (mThisContentType.equals("xml")){
				downloadXml("QuestionXml", mThisContentType, Global.exam);
			}else if(mThisContentType.equals("speaking")){
				downloadNeatXml("TodaysBefly", "neatSpeakingXml", "mobile");

			}else if(mThisContentType.equals("writing")){
				downloadNeatXml("TodaysBefly", "neatWritingXml", "mobile");

			}else if(mThisContentType.equals("testing")){
				downloadXml("QuestionXml", mThisContentType, Global.exam);

			}else if(mThisContentType.equals("semester")){
				downloadSemeXml("SemeQuestionXml", mThisContentType, Global.examList);

			}else if(mThisContentType.equals("unit_review") ||
					mThisContentType.equals("kwon_review") ||
					mThisContentType.equals("series_review")){

				// These extras carry the same keys that were already read into mPcode and mEcode
				// above.
				String pCode = intent.getStringExtra("iPCode");
				String reviewEvalKind = intent.getStringExtra("EvalKind");
				String studyResultCode = intent.getStringExtra("StudyResultCode");

				downloadXmlReview(mThisContentType, "QuestionXml", pCode, reviewEvalKind, studyResultCode);

			}else if(mThisContentType.equals("speaking_review") || mThisContentType.equals("writing_review")){

				// This branch reads "studyResultCode" with a lowercase s, a different key from the
				// "StudyResultCode" read into mEcode.
				String pcode = intent.getStringExtra("studyCode");
				String questionKind = intent.getStringExtra("questionKind");

				String studyResultCode = intent.getStringExtra("studyResultCode");
				String mProgressName = intent.getStringExtra("progressName");

				String mQuestionOrder = intent.getStringExtra("questionOrder");

				// The request is built inline; its reply is not one of the XML types, so
				// requestRawOnSuccess sends it down the JSON path.
				HttpRequest hr = new HttpRequest(this);
				hr.setEncoder("utf-8");
				hr.setNeatReview(mThisContentType, "TodaysBefly", pcode, questionKind, studyResultCode, mProgressName, mQuestionOrder, Utility.getDamn());

				RequestRawAsync rra = new RequestRawAsync(this, this);
				rra.setHttpRequest(hr);
				rra.execute("");

			}else if(mThisContentType.equals("unit_wrong")){
				String pCode = intent.getStringExtra("iPCode");
				String ecode = intent.getStringExtra("StudyResultCode");

				downloadXmlWrong(mThisContentType, pCode, ecode);

			}else if(mThisContentType.equals("done_review")){
				String pcode = intent.getStringExtra("pCode");
				// Defaults to 1 when absent, which makes the reply be handled as unit_review.
				evalKind	= intent.getIntExtra("kind", 1);
				String eCode = intent.getStringExtra("eCode");

				downloadXmlDoneReview(mThisContentType, pcode, eCode, evalKind);
			}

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

	private void downloadXml(String downUrl, String contentType, Exam exam){
		HttpRequest hr = new HttpRequest(this);
		hr.setEncoder("utf-8");
		hr.setXml(contentType, downUrl, exam, Utility.getDamn());

		RequestRawAsync rra = new RequestRawAsync(this, this);
		rra.setHttpRequest(hr);
		rra.execute("");
	}

	private void downloadSemeXml(String downUrl, String contentType, ExamList examList){
		HttpRequest hr = new HttpRequest(this);
		hr.setEncoder("utf-8");
		hr.setSemeXml(contentType, downUrl, examList, Utility.getDamn());

		RequestRawAsync rra = new RequestRawAsync(this, this);
		rra.setHttpRequest(hr);
		rra.execute("");
	}

	private void downloadXmlReview(String contentType, String question_Url, String pcode, String evalKind, String studyResultCode){
		HttpRequest hr = new HttpRequest(this);
		hr.setEncoder("utf-8");
		hr.setReview(contentType, question_Url, pcode, evalKind, studyResultCode);

		RequestRawAsync rra = new RequestRawAsync(this, this);
		rra.setHttpRequest(hr);
		rra.execute("");
	}

	private void downloadXmlWrong(String contentType, String pcode, String studyResultCode){
		HttpRequest hr = new HttpRequest(this);
		hr.setEncoder("utf-8");
		hr.setWrongXml(contentType, studyResultCode, pcode);

		RequestRawAsync rra = new RequestRawAsync(this, this);
		rra.setHttpRequest(hr);
		rra.execute("");
	}

	private void downloadXmlDoneReview(String contentType, String pcode, String studyResultCode, int mEvalKind){
		HttpRequest hr = new HttpRequest(this);
		hr.setEncoder("utf-8");
		hr.setDoneReView(contentType, studyResultCode, pcode, mEvalKind);

		RequestRawAsync rra = new RequestRawAsync(this, this);
		rra.setHttpRequest(hr);
		rra.execute("");
	}

	/**
	 * The content type comes from the mThisContentType field, not a parameter; the two callers are
	 * the speaking and writing branches of onCreate, which are the two cases configured here.
	 */
	private void downloadNeatXml(String downUrl, String xmlName, String mobile){
		HttpRequest hr = new HttpRequest(this);
		hr.setEncoder("utf-8");
		if(mThisContentType.equals("speaking")){
			hr.setNeat("speaking", downUrl, xmlName, mobile, Utility.getDamn());
		}else if(mThisContentType.equals("writing")){
			hr.setNeat("writing", downUrl, xmlName, mobile, Utility.getDamn());
		}

		RequestRawAsync rra = new RequestRawAsync(this, this);
		rra.setHttpRequest(hr);
		rra.execute("");

	}

	/**
	 * Parses the raw XML reply into a Paper, names its file after the paper code, and downloads
	 * into a folder named by that code under Global.BEFLY_FULL_PATH. Any exception, from parsing
	 * or from the setup, reaches downloadOnError with empty strings, so the user sees the failure
	 * popup.
	 */
	private void downloadXMLResources(String contentType, String content)
	{
		try
		{
			SAXHelper.parseContent(content);
			_paper = SAXHelper.getPaper();
			_paper.setPaperFilename(_paper.getCode()+".xml");

			HttpRequest hr = new HttpRequest(this);
			hr.setEncoder("utf-8");
			hr.mContentType = contentType;
			hr.setDownloadSource(_paper);
			hr.setDownloadTarget(Global.BEFLY_FULL_PATH+_paper.getCode());

			DownloadAsync da = new DownloadAsync(this, this, false);
			da.setHttpRequest(hr);
			da.execute("");
		}
		catch(Exception e)
		{
			downloadOnError("","");
			e.printStackTrace();
		}
	}


	private void downloadJSONResources(String contentType, String content){
		try{
			// nextValue returns a JSONArray for text that starts with '[', in which case the first
			// object is used; an empty array throws and ends in the error popup.
			Object json = new JSONTokener(content).nextValue();

			JSONObject jsonObj;

			if (json instanceof JSONArray){
				jsonObj = ((JSONArray)json).getJSONObject(0);
			}else {
				// Anything that is not an array is parsed again as an object, so a bare string or
				// number reply throws here and is reported through downloadOnError.
				jsonObj = new JSONObject(content);
			}

			_neat = new Neat(jsonObj);
			_neat.setPaperFilename(_neat.getPaperNo()+".json");

			HttpRequest hr = new HttpRequest(this);
			hr.setEncoder("utf-8");
			hr.mContentType = contentType;
			hr.setDownloadSource(_neat);
			hr.setDownloadTarget(Global.BEFLY_FULL_PATH+_neat.getPaperNo());

			DownloadNeatAsync da = new DownloadNeatAsync(this, this, false);
			da.setHttpRequest(hr);
			da.execute("");

			}catch(Exception e){
				downloadOnError("","");
				e.printStackTrace();
			}
	}

	@Override
	public void downloadOnSuccess(String contentType, String file_name,
			String fileUrl)
	{

		DebugSet.d("TAG", "[downloadOnSuccess]"+contentType+" | "+file_name+" | "+fileUrl);
		// The bar is forced to full here whatever the last broadcast value was.
		mProgBar.setProgress(100);

		Intent intent = null;
		if("xml".equals(contentType) ||"unit_review".equals(contentType) ||"unit_wrong".equals(contentType)){

			String study_name = "" + _paper.getStudyName();
			// The unit is appended with " - " only when it is not blank after trimming: name
			// "Grade 3" with unit "Lesson 2" gives "Grade 3 - Lesson 2", with unit "  " just
			// "Grade 3".
			String study_unit = _paper.getStudyUnit().trim().equals("") ? "" : " - " + _paper.getStudyUnit();
			String paper_title = study_name + study_unit;

			intent = new Intent(this, ListeningActivity.class);
			// The screen receives the download location and file name joined with "/".
			intent.putExtra("PAPER_FILE", file_name + "/" + fileUrl );
			intent.putExtra("PAPER_TITLE", paper_title);
			intent.putExtra("content_type", contentType);
			intent.putExtra("exam_list_type",  mExamListType);

			// Both codes must be non-null and non-empty; if either is missing, neither extra is
			// added.
			if(mEcode != null && mPcode != null){
				if(mEcode.length() > 0 && mPcode.length() > 0){
					intent.putExtra("eCode", mEcode);
					intent.putExtra("pCode", mPcode);
				}
			}

		}else if("speaking".equals(contentType) || "speaking_review".equals(contentType)){

			intent = new Intent(this, SpeakingActivity.class);
			intent.putExtra("NEAT_FILE", file_name + "/" + fileUrl );
			intent.putExtra("NEAT_TITLE", Global.examList.getProgress_Name() );
			intent.putExtra("content_type", contentType);
			intent.putExtra("exam_list_type",  mExamListType);

		}else if("writing".equals(contentType) || "writing_review".equals(contentType)){

			intent = new Intent(this, WritingActivity.class);
			intent.putExtra("NEAT_FILE", file_name + "/" + fileUrl );
			intent.putExtra("NEAT_TITLE", Global.examList.getProgress_Name() );
			intent.putExtra("content_type", contentType);
			intent.putExtra("exam_list_type",  mExamListType);

		}else if("testing".equals(contentType)|| "kwon_review".equals(contentType) || "series_review".equals(contentType)){

			String study_name = "" + _paper.getStudyName();
			String study_unit = _paper.getStudyUnit().trim().equals("") ? "" : " - " + _paper.getStudyUnit();
			String paper_title = study_name + study_unit;

			intent = new Intent(this, TestActivity.class);
			intent.putExtra("PAPER_FILE", file_name + "/" + fileUrl );
			intent.putExtra("PAPER_TITLE", paper_title );
			intent.putExtra("content_type", contentType);
			intent.putExtra("exam_list_type",  mExamListType);

		} else if ("semester".equals(contentType)) {

			String semester_title = "" + Global.examList.getStudy_Name();

			intent = new Intent(this, SemesterActivity.class);
			intent.putExtra("PAPER_FILE", file_name + "/" + fileUrl);
			// The semester path is also stored in Global.semesterFile, where other code can read
			// it besides the intent extra.
			Global.semesterFile = file_name + "/" + fileUrl;

			intent.putExtra("PAPER_TITLE", semester_title);
			intent.putExtra("content_type", contentType);
			intent.putExtra("exam_list_type",  mExamListType);
		}

		startActivity(intent);

		// Finishing removes the download screen, so Back from the study screen does not return to
		// it.
		finish();
	}

	@Override
	public void downloadOnError(String error_code, String message)
	{
		Utility.showPopup(DownActivity.this, REQUEST_CODE_FILE_NOT_FOUND, "다운로드", "학습 데이터 다운로드를 실패하였습니다. \n 학습 목록으로 이동합니다.", "확인", "", Global.POPUP_TYPE_YES );
	}

	@Override
	public void requestRawOnSuccess(String code, String contentType,
			String content)
	{
		if (DebugSet.DEBUGABLE) System.out.print("[VerifyActivity:downloadRawOnSuccess]"+code+" | "+contentType+" | "+content);
		// Any code other than "00200" returns with no popup and no download, leaving this screen
		// showing its progress bar.
		if (!"00200".equals(code))
		{
			return;
		}

		// These types carry XML papers; every other type (speaking, writing and their reviews) is
		// treated as JSON.
		if ("xml".equals(contentType) ||"testing".equals(contentType) || "semester".equals(contentType)
				|| "kwon_review".equals(contentType) || "series_review".equals(contentType)  || "unit_review".equals(contentType) || "unit_wrong".equals(contentType) || "done_review".equals(contentType)) {
			String mcontentType = contentType;

			// done_review is downloaded under the review type named by evalKind: 1 gives
			// unit_review (ListeningActivity), 2 gives kwon_review, and any other value, for
			// example 3, gives series_review (both TestActivity).
			if("done_review".equals(contentType)) {
				if (evalKind == 1) {
					mcontentType = "unit_review";
				} else if (evalKind == 2) {
					mcontentType = "kwon_review";
				} else {
					mcontentType = "series_review";
				}
			}

			downloadXMLResources(mcontentType, content);

		}else{
			downloadJSONResources(contentType, content);
		}
	}

	@Override
	public void requestRawOnError(String code, String message)
	{
		Log.i("requestRaw error", "errCode : "+code+", message : "+message);
		Utility.showPopup(DownActivity.this, REQUEST_CODE_FILE_NOT_FOUND, "다운로드", "학습 데이터 다운로드를 실패하였습니다. \n 학습 목록으로 이동합니다.", "확인", "", Global.POPUP_TYPE_YES );
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK results are acted on; any other result code just reaches the superclass
		// call below.
		switch (resultCode)
		{
		case Activity.RESULT_OK:
			switch (requestCode)
			{
			case POPUP_STUDY_FINISH:
				finish();
				break;
			case POPUP_APP_FINISH:
				appFinish();
				break;
			case REQUEST_CODE_FILE_NOT_FOUND:
				// Confirming the download-failure popup opens the study list and closes this
				// screen.
				startActivity(new Intent(DownActivity.this, ListActivity.class));
				finish();
				break;
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		try{
			// The receiver registered in onCreate is released here, so a screen that is left and
			// returned to while the download runs still gets its progress. An unregister that
			// throws IllegalArgumentException is swallowed so closing never crashes.
			unregisterReceiver(mReceiver);
		}catch(IllegalArgumentException e){

		}



		super.onDestroy();
	}

}
