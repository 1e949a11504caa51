/*
 * Shows a test report screen that fetches data in two chained server requests and lists the
 * answered questions. On creation it requests exam result info; the reply comes back through
 * requestRawOnSuccess, is checked by resultChkXml and parsed by parsingExam into Global.exam. Only
 * after that succeeds does serieReport send a second request built from Global.exam. Its reply is
 * parsed by parsingReport into the shared mReport, then the adapter is refreshed and the progress
 * bar set. The contentType tag stored on each HttpRequest and handed back with the reply decides
 * which branch handles it.
 */
package com.zalravan.fourskillbefly;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalravan.fourskillbefly.http.HttpRequest;
import com.zalravan.fourskillbefly.http.IRequestRawResult;
import com.zalravan.fourskillbefly.http.RequestRawAsync;
import com.zalravan.fourskillbefly.model.Exam;
import com.zalravan.fourskillbefly.model.Report;
import com.zalravan.fourskillbefly.model.ReportList;
import com.zalravan.fourskillbefly.utils.Utility;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TestReportActivity extends BaseActivity implements IRequestRawResult, View.OnClickListener {
    
    /**
     * These two tags are both set on an outgoing request and compared against the contentType
     * returned with the reply, so each must stay distinct and match between sender and handler.
     */
    public static final String CONTENT_TYPE_REPORT = "Report";
    public static final String CONTENT_TYPE_RESULT_EXAM = "ExamInfo";
    private View mView;
    private HttpRequest mHttpRequest = null;
    
    private ListView mList;
    /**
     * Shared between parsingReport, which fills it, and the adapter and progress bar, which read
     * it; it is created in onCreate before any request is sent.
     */
    private Report mReport = null;
    private ArrayAdapterReportList mAdapter;
    private ArrayList<ReportList> mReports = new ArrayList<ReportList>();
    
    //PROGRESSBAR
    private ProgressBar mProBar;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout is inflated without a parent, so the root gets no layout params from XML.
        // The lna_wrap lines below set fill-parent params by hand to make up for this.
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.activity_test_report, null);
        
        
        LinearLayout lina_wrap = (LinearLayout)mView.findViewById(R.id.lna_wrap);
        lina_wrap.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        
        setContents(mView);  
        
        //PROGRESSBAR
        mProBar = (ProgressBar)mView.findViewById(R.id.progress);
        
        Button btn_today_result = (Button)mView.findViewById(R.id.btn_today_result);
        btn_today_result.setOnClickListener(this);
        
        // Must exist before the adapter below is built over its list and before any report reply
        // reaches parsingReport.
        mReport = new Report();
        
        // Starts the first request of the chain; the list view and adapter are wired up right
        // after this call, over mReport's list.
        getResultExam();
        
        // The row layout id is passed both as the ArrayAdapter resource and as the layout that
        // getView inflates itself.
        mAdapter = new ArrayAdapterReportList(this, R.layout.row_test_report, mReport.getList());
        mList = (ListView)mView.findViewById(R.id.list_report_list);
        mList.setAdapter(mAdapter);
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
     * Picks the report service by study kind: kind 2 sends "eval_kwon_result", any other kind
     * sends "eval_series_result", both under "TodaysBefly". mContentType is set so the reply is
     * routed to the exam branch of requestRawOnSuccess.
     */
    private void getResultExam(){
        int studyKind = Global.bridgeInfo.getCurrentBridge().getStudy_Kind();
        mHttpRequest = new HttpRequest(this);
        mHttpRequest.mContentType = CONTENT_TYPE_RESULT_EXAM;
                
        if (studyKind == 2) {            
            mHttpRequest.setReportExam(CONTENT_TYPE_RESULT_EXAM, "TodaysBefly", "eval_kwon_result");
        }else{
            mHttpRequest.setReportExam(CONTENT_TYPE_RESULT_EXAM, "TodaysBefly", "eval_series_result");
        }
        RequestRawAsync requestRawAsync = new RequestRawAsync(this, this);
        requestRawAsync.setHttpRequest(mHttpRequest);
        requestRawAsync.execute("");
    }
    
    /**
     * Sends the second request, built from Global.exam, so it is only called after parsingExam has
     * stored a new exam. The reply is tagged CONTENT_TYPE_REPORT and lands in the report branch of
     * requestRawOnSuccess.
     */
    private void serieReport(){
        mHttpRequest = new HttpRequest(this);
        mHttpRequest.mContentType = CONTENT_TYPE_REPORT;
        mHttpRequest.setReport(CONTENT_TYPE_REPORT, "TodaysBefly",Global.exam);
        RequestRawAsync requestRawAsync = new RequestRawAsync(this, this);
        requestRawAsync.setHttpRequest(mHttpRequest);
        requestRawAsync.execute("");
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_today_result:
                startActivity(new Intent(this, ResultActivity.class));
                // Finishing here removes this screen from the back stack, so pressing Back on
                // ResultActivity does not return to the report.
                finish();
                
                break;
        }
    }
    
    @Override
    public void requestRawOnSuccess(String errorCode, String contentType, String result) {
        System.out.print("Data (eval_series_resul)\n errCode="+errorCode+"\ntype="+ contentType + "\n" + result);
        // Each branch first checks the status tag, then parses; either failing shows a toast and
        // stops the chain. A bad status also shows resultChkXml's own toast, so the user sees two
        // messages in that case.
        if (contentType.equals(CONTENT_TYPE_RESULT_EXAM)) {
            if(resultChkXml(result) == 0){
                if(parsingExam(result) == 0){
                    // The report request is chained here so it only runs once Global.exam holds
                    // the freshly parsed exam.
                    serieReport();
                }else{
                    Toast.makeText(getApplicationContext(), "잘못된 성적표 정보입니다.", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(getApplicationContext(), "성적표 정보를 읽기를 실패하였습니다.", Toast.LENGTH_SHORT).show();
            }
            
        }
        else if (contentType.equals(CONTENT_TYPE_REPORT)) {
            if(resultChkXml(result) == 0){
                if(parsingReport(result) == 0){
                    // Rows were appended to mReport during parsing, so the adapter only needs to
                    // be told the data changed.
                    mAdapter.notifyDataSetChanged();
                    //PROGRESSBAR
                    mProBar.setMax(mReport.getTotalCount());
                    mProBar.setProgress(mReport.getAnswerCount());
                }else{
                    Toast.makeText(getApplicationContext(), "잘못된 성적표 정보입니다.", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(getApplicationContext(), "성적표 정보를 읽기를 실패하였습니다.", Toast.LENGTH_SHORT).show();
            }
            
        }
    }
    
    @Override
    public void requestRawOnError(String errorCode, String message) {
        
    }
    /**
     * Scans forward to the first REQUEST_STATUS start tag and decides on its text alone. Returns 0
     * for any status other than "0" or "2", returns -1 with a toast for those two, and returns -1
     * silently when no such tag exists or parsing throws.
     */
    private int resultChkXml(String data) {
        XmlPullParserFactory factory = null;
        XmlPullParser xpp = null;
        
        try {
            factory = XmlPullParserFactory.newInstance();
            xpp = factory.newPullParser();
            
            xpp.setInput(new StringReader(data));
            
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG
                        && xpp.getName().equals("REQUEST_STATUS")) {
                    // matches tests the whole string, so only exactly "0" or "2" fail; "20" or "
                    // 0" would pass as success.
                    if (Utility.getTagText(xpp).matches("0|2")) {
                        Toast.makeText(getApplicationContext(), "결과 값을 가져올 수 없습니다.", Toast.LENGTH_SHORT).show();
                        return -1;
                    }
                    return 0;
                }
                eventType = xpp.next();
            }      
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return -1;
    }
    
    /**
     * Walks every start tag regardless of nesting and copies the text of known tags into a new
     * Exam. Most names are compared ignoring case, but Eval_Kind, IsRevaluation, Curriculum, tStep
     * and StudyTime must match exactly. If a tag appears twice, the later value wins. Global.exam
     * is replaced only when the whole walk succeeds; a status of "0" or "2" or any exception
     * returns -1 and leaves the previous exam in place.
     */
    private int parsingExam(String data) {
        
        Exam exam= new Exam();
        /*
         * 시험 정보 파싱
         */
        XmlPullParserFactory factory = null;
        XmlPullParser xpp = null;
        String tag = null;
        
        try {
            factory = XmlPullParserFactory.newInstance();
            xpp = factory.newPullParser();
            
            xpp.setInput(new StringReader(data));
            
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        tag = xpp.getName();
                        if (tag.equals("REQUEST_STATUS")) {
                            // The status is rechecked here as well, so this method also rejects a
                            // failed reply when called on its own.
                            if (Utility.getTagText(xpp).matches("0|2")) {
                                return -1;
                            }
                        }else if (tag.equals("Eval_Kind")) {
                            exam.setEval_Kind(Utility.getTagText(xpp));
                        }else if (tag.equalsIgnoreCase("SkinSet")) {
                            exam.setSkinSet(Utility.getTagText(xpp));
                        }else if (tag.equalsIgnoreCase("Template")) {
                            exam.setTemplate(Utility.getTagText(xpp));
                        }else if (tag.equalsIgnoreCase("Prefix")) {
                            exam.setPrefix(Utility.getTagText(xpp));
                        }else if (tag.equalsIgnoreCase("TemplateType")) {
                            exam.setTemplateType(Utility.getTagText(xpp));
                        }else if (tag.equalsIgnoreCase("Mode")) {
                            exam.setMode(Utility.getTagText(xpp));
                        }else if (tag.equalsIgnoreCase("StudyName")) {
                            exam.setStudyName(Utility.getTagText(xpp));
                        }else if (tag.equalsIgnoreCase("iPCode")) {
                            exam.setiPCode(Utility.getTagText(xpp));
                        }else if (tag.equalsIgnoreCase("iECode")) {
                            exam.setiECode(Utility.getTagText(xpp));
                        }else if (tag.equalsIgnoreCase("IsToday")) {
                            exam.setIsToday(Utility.getTagText(xpp));
                        }else if (tag.equalsIgnoreCase("Kwon")) {
                            exam.setKwon(Utility.getTagText(xpp));
                        }else if (tag.equals("IsRevaluation")) {
                            exam.setIsRevaluation(Utility.getTagText(xpp));
                        }else if (tag.equalsIgnoreCase("COMPLETE")) {
                            exam.setCOMPLETE(Utility.getTagText(xpp));
                        }else if (tag.equalsIgnoreCase("StudyUnit")) {
                            exam.setStudyUnit(Utility.getTagText(xpp));
                        }else if (tag.equals("Curriculum")) {
                            exam.setCurriculum(Utility.getTagText(xpp));
                        }else if (tag.equalsIgnoreCase("iP_Code")) {
                            exam.setiP_Code(Utility.getTagText(xpp));
                        }else if (tag.equalsIgnoreCase("IsLast")) {
                            exam.setIsLast(Utility.getTagText(xpp));
                        }else if (tag.equals("tStep")) {
                            exam.settStep(Utility.getTagText(xpp));
                        }else if (tag.equalsIgnoreCase("RestudyCnt")) {
                            exam.setRestudyCnt(Utility.getTagText(xpp));
                        }else if (tag.equalsIgnoreCase("iRet")) {
                            exam.setiRet(Utility.getTagText(xpp));
                        }else if (tag.equals("StudyTime")) {
                            exam.setStudyTime(Utility.getTagText(xpp));
                        }else if (tag.equalsIgnoreCase("QuestionCnt")) {
                            exam.setQuestionCnt(Utility.getTagText(xpp));
                        }else if (tag.equalsIgnoreCase("iRECode")) {
                            exam.setiRECode(Utility.getTagText(xpp));
                        }
                        
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = xpp.next();
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        
        //GLOBAL
        Global.exam = exam;
        
        return 0;
    }
    
    /**
     * Row fields accumulate in one ReportList until a LIST_1 end tag appends it to mReport and
     * starts a new one. TotalCount and AnswerCount go straight into mReport. Fields after the last
     * LIST_1 closes are never added. On failure, rows already appended stay in mReport. Each call
     * appends to the list without clearing it.
     */
    private int parsingReport(String data) {
        
        ReportList reportList = new ReportList();
        /*
         * Report 정보 파싱
         */
        XmlPullParserFactory factory = null;
        XmlPullParser xpp = null;
        String tag = null;
        
        try {
            factory = XmlPullParserFactory.newInstance();
            xpp = factory.newPullParser();
            
            xpp.setInput(new StringReader(data));
            
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        tag = xpp.getName();
                        
                        if (tag.equals("REQUEST_STATUS")) {
                            if (Utility.getTagText(xpp).matches("0|2")) {
                                return -1;
                            }
                        }else if (tag.equalsIgnoreCase("Is_Correct")) {
                            reportList.setIs_Correct(Utility.getTagText(xpp));
                        }else if (tag.equalsIgnoreCase("Class1")) {
                            reportList.setClass1(Utility.getTagText(xpp));
                        }else if (tag.equalsIgnoreCase("Substance")) {
                            reportList.setSubstance(Utility.getTagText(xpp));
                        }else if (tag.equalsIgnoreCase("Question_Order")) {
                            reportList.setQuestion_Order(Utility.getTagText(xpp));
                        }else if (tag.equalsIgnoreCase("Source")) {
                            reportList.setSource(Utility.getTagText(xpp));
                        }else if (tag.equalsIgnoreCase("TotalCount")) {
                            // A non-numeric count such as "abc" makes parseInt throw
                            // NumberFormatException, which the catch below turns into -1.
                            mReport.setTotalCount(Integer.parseInt(Utility.getTagText(xpp)));
                        }else if (tag.equalsIgnoreCase("AnswerCount")) {
                            mReport.setAnswerCount(Integer.parseInt(Utility.getTagText(xpp)));
                        }
                        
                        break;
                    case XmlPullParser.END_TAG:
                        tag = xpp.getName();
                        // each closed LIST_1 element completes one report row
                        if(tag.equalsIgnoreCase("LIST_1")){
                            if (reportList != null) {
                                mReport.addList(reportList);
                                reportList = new ReportList();
                            }
                        }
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
    
    /**
     * Fills each row of the report list from one ReportList: the text into txt_title, the question
     * order into txt_no, a correctness mark into txt_status and the source into txt_kwon.
     */
    private class ArrayAdapterReportList extends ArrayAdapter<ReportList> {      
        /**
         * Uses the enclosing activity's inflater, so rows are inflated with the activity context
         * rather than the adapter's.
         */
        private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        private ArrayList<ReportList> results;

        private int mId;

        public ArrayAdapterReportList(Context context, int textViewResourceId, ArrayList<ReportList> results) {
            super(context, textViewResourceId, results);
            this.mId = textViewResourceId;
            // Keeps its own reference to the list so getView reads rows by position from it.
            this.results = results;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one, and inflates a new row only when
            // none is available.
            if (convertView == null) 
                convertView = mInflater.inflate(mId ,null);
            TextView title = (TextView) convertView.findViewById(R.id.txt_title);
            title.setText(results.get(position).getSubstance());
            
            TextView txt_no = (TextView) convertView.findViewById(R.id.txt_no);
            txt_no.setText(results.get(position).getQuestion_Order());
            
            TextView txt_status = (TextView) convertView.findViewById(R.id.txt_status);
            // Only the exact string "1" counts as correct and shows "O"; any other value,
            // including "0" or "true", shows "X".
            if( results.get(position).getIs_Correct().equals("1")){
                txt_status.setText("O");
            }else{
                txt_status.setText("X");
            }
            
            TextView txt_kwon = (TextView) convertView.findViewById(R.id.txt_kwon);
            txt_kwon.setText(results.get(position).getSource());
            
            return convertView;
        }
    }




}
