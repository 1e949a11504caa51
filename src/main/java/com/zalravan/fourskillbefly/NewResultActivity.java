/*
 * Shows the result sheet of a finished assignment. onCreate reads eCode, pCode and kind from the
 * intent and requests the result for eCode, and the JSON reply is turned into ReportList rows for
 * a list adapter. Network errors and parse failures both end in a yes/no popup; through
 * onActivityResult, its answer either repeats the request or closes the screen. A retest button
 * opens DownActivity with the same codes, and the menu buttons handle closing the app, settings
 * and the study list.
 */
package com.zalravan.fourskillbefly;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalravan.fourskillbefly.http.HttpRequest;
import com.zalravan.fourskillbefly.http.IRequestRawResult;
import com.zalravan.fourskillbefly.http.RequestRawAsync;
import com.zalravan.fourskillbefly.model.ReportList;
import com.zalravan.fourskillbefly.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewResultActivity extends BaseActivity implements IRequestRawResult, View.OnClickListener {
    /**
     * Request code of the reconnect popup; onActivityResult uses it to repeat requestDoneResult or
     * to finish.
     */
    private final static int RESULT_REQUEST_ERROR = 400;
    /**
     * Tag given to the request; requestRawOnSuccess only parses replies whose method equals it.
     */
    public final static String CONTENT_TYPE_DONE_RESULT = "Done_Result";

    private String mEcode = "";
    private String mPcode = "";
    /**
     * Defaults to 1 when the intent has no kind extra.
     */
    private int mKind;

    private View mView;

    private ArrayAdapterReportList mTestReportAdapter;

    private HttpRequest mHttpRequest = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so lna_wrap gets explicit MATCH_PARENT params before
        // setContents places the view.
        mView = mInflater.inflate(R.layout.activity_new_result, null);
        LinearLayout lnaWrap = (LinearLayout)mView.findViewById(R.id.lna_wrap);
        lnaWrap.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContents(mView);

        String strTitle = getIntent().getStringExtra("title");
        ((TextView)findViewById(R.id.txt_title)).setText(strTitle);


        // The listener reads mPcode, mKind and mEcode at click time, so the assignments further
        // down are already in place by then.
        findViewById(R.id.btn_retest).setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getApplicationContext(), DownActivity.class);
                    intent.putExtra("content_type", "done_review");
                    intent.putExtra("exam_list_type", "");
                    intent.putExtra("pCode", mPcode);
                    intent.putExtra("kind", mKind);
                    intent.putExtra("eCode", mEcode);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.btn_result_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeMenu(); finish();
            }
        });


        mEcode = getIntent().getStringExtra("eCode");
        mPcode = getIntent().getStringExtra("pCode");
        mKind = getIntent().getIntExtra("kind", 1);

        // INVISIBLE hides the retest button but keeps its space in the layout; the button stays
        // visible when the extra is absent.
        if (!getIntent().getBooleanExtra("btnShow", true)) {
            findViewById(R.id.btn_retest).setVisibility(View.INVISIBLE);
        }

       requestDoneResult();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                closeMenu();
                // Request code POPUP_APP_FINISH ties this confirm popup to the ACTION_APP_FINISH broadcast
                // sent from onActivityResult.
                Utility.showPopup(this, POPUP_APP_FINISH, "\uadf8\ub9cc\ud558\uae30", "\uc724\uc120\uc0dd\ud3c9\uac00\ub97c \uc885\ub8cc\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?", "\ud655\uc778", "\ucde8\uc18c", Global.POPUP_TYPE_YES_NO);
                break;
            case R.id.btn_menu:
                clickMenu();
                break;
            case R.id.btn_study_list:

                studyFinish();

                break;
            case R.id.btn_option:
                closeMenu();
                Intent intent = new Intent(NewResultActivity.this, SettingActivity.class);
                // SINGLE_TOP with CLEAR_TOP reuses a SettingActivity already in the task and drops
                // the activities above it, instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.open_enter_anim, R.anim.open_exit_anim); //Animation Setting
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("min", "ActivityResult : 0");
        // A confirmed popup (RESULT_OK) with request code POPUP_APP_FINISH ends the app.
        if (resultCode == RESULT_OK) {
            if (requestCode == POPUP_APP_FINISH) {
                sendExamResult("com.zalravan.fourskillbefly.ACTION_APP_FINISH");
            }
        }
        // 결과표 재접속 팝업: 확인은 다시 요청하고, 취소는 결과표를 닫는다.
        if (requestCode == RESULT_REQUEST_ERROR) {
            if (resultCode == RESULT_OK) {
                requestDoneResult();
            } else {
                finish();
            }
        }
    }

    @Override
    public void sendExamResult(String msg) {
        // Only the app-finish message is broadcast here; every message, that one included, is then
        // passed to the base class.
        if (msg.equals("com.zalravan.fourskillbefly.ACTION_APP_FINISH")) {
            intent = new Intent();
            intent.setAction("com.zalravan.fourskillbefly.ACTION_APP_FINISH");
            // From API 34 the broadcast is made explicit to this app's package, so only receivers
            // in this app get it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                intent.setPackage(getApplicationContext().getPackageName());
            }

            sendBroadcast(intent);
        }
        super.sendExamResult(msg);
    }

    /**
     * [DONE REVIEW] 지난과제 결과 요청
     */
    private void requestDoneResult() {
        // A new HttpRequest is built on each call, so a retry from the error popup starts a fresh
        // request.
        mHttpRequest = new HttpRequest(this);
        mHttpRequest.setDoneResult(CONTENT_TYPE_DONE_RESULT, mEcode);
        mHttpRequest.setEncoder("UTF-8");

        // The activity implements IRequestRawResult and is passed here; the reply is handled by
        // requestRawOnSuccess or requestRawOnError.
        RequestRawAsync reqChannel = new RequestRawAsync(this, this);
        reqChannel.setHttpRequest(mHttpRequest);

        reqChannel.execute("");

    }

    @Override
    public void requestRawOnError(String errCode, String msg) {
        System.out.print("Data (requestRawOnError)\n errCode=" + errCode + "\nmessage=" + msg);

        // Every failure, including JSON errors forwarded from requestRawOnSuccess, shows this
        // popup under RESULT_REQUEST_ERROR so onActivityResult can retry or close.
        Utility.showPopup(this, RESULT_REQUEST_ERROR,"\ub2e4\uc6b4\ub85c\ub4dc", "\uacb0\uacfc\ud45c\ub97c \ubd88\ub7ec\uc624\uc9c0 \ubabb\ud558\uc600\uc2b5\ub2c8\ub2e4. \n "
                + "\uc11c\ubc84\uc5d0 \uc7ac\uc811\uc18d \ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c? \n" + "(\ucde8\uc18c\ud560 \uacbd\uc6b0 \uacb0\uacfc\ud45c\ub97c \ub2e4\uc2dc \ud655\uc778 \ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4)", "\ud655\uc778", "\ucde8\uc18c", Global.POPUP_TYPE_YES_NO);
    }

    @Override
    public void requestRawOnSuccess(String errCode, String method, String rawData) {
        System.out.print("Data (requestRawOnSuccess)\n errCode=" + errCode + "\ntype=" + method + "\n" + rawData);

        try {
            // Replies with any other method are ignored and leave the list unchanged.
            if (method.equals(CONTENT_TYPE_DONE_RESULT)) {

                // Example: items [{"SUBSTANCE":"Q","IS_CORRECT":"1"}] give one row with substance
                // Q, correct flag 1, and empty source, class and order.
                ArrayList<ReportList> results = new ArrayList<>();

                JSONObject jsonObj = new JSONObject(rawData);

                // A missing "items" array throws and gives the reconnect popup. Each item with an
                // absent key gets "" for that field, so the adapter never gets null from a missing field.
                JSONArray items = jsonObj.getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    ReportList reportList = new ReportList();
                    JSONObject jObject = (JSONObject) items.get(i);
                    if (jObject.has("SUBSTANCE")) {
                        reportList.setSubstance(jObject.getString("SUBSTANCE"));
                    } else {
                        reportList.setSubstance("");
                    }
                    if (jObject.has("IS_CORRECT")) {
                        reportList.setIs_Correct(jObject.getString("IS_CORRECT"));
                    } else {
                        reportList.setIs_Correct("");
                    }
                    if (jObject.has("SOURCE")) {
                        reportList.setSource(jObject.getString("SOURCE"));
                    } else {
                        reportList.setSource("");
                    }
                    if (jObject.has("CLASS1")) {
                        reportList.setClass1(jObject.getString("CLASS1"));
                    } else {
                        reportList.setClass1("");
                    }
                    if (jObject.has("QUESTION_ORDER")) {
                        reportList.setQuestion_Order(jObject.getString("QUESTION_ORDER"));
                    } else {
                        reportList.setQuestion_Order("");
                    }
                    results.add(reportList);

                }
                // The adapter receives the same list object the loop filled.
                mTestReportAdapter = new ArrayAdapterReportList(this, R.layout.row_test_report, results);
                ((ListView) mView.findViewById(R.id.list_report_list)).setAdapter(mTestReportAdapter);

            }
        } catch (Exception e) {
            e.printStackTrace();
            requestRawOnError("", e.toString());
        }
    }

    /**
     * 결과표 목록 Adapter
     */
    private class ArrayAdapterReportList extends ArrayAdapter<ReportList> {

        private LayoutInflater mInflater;
        private int mId;
        /**
         * The same list passed to the super constructor; getView reads rows from it by position.
         */
        private ArrayList<ReportList> results;

        public ArrayAdapterReportList(Context context, int textViewResourceId, ArrayList<ReportList> object) {
            super(context, textViewResourceId, object);
            this.mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mId = textViewResourceId;
            this.results = object;
        }

        /**
         * Reuses convertView when one is given and inflates the row layout only for a new row;
         * every field is filled on each call, so a recycled row shows no stale data.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(mId, null);
            }
            ((TextView) convertView.findViewById(R.id.txt_title)).setText(results.get(position).getSubstance());
            ((TextView) convertView.findViewById(R.id.txt_no)).setText(results.get(position).getQuestion_Order());
            final ImageView ivResult = (ImageView) convertView.findViewById(R.id.iv_result);
            // Only the exact string 1 shows ico_o; 0, the empty string set for a missing key, or
            // any other value shows ico_x.
            if (results.get(position).getIs_Correct().equals("1")) {
                ivResult.setImageResource(R.drawable.ico_o);
            } else {
                ivResult.setImageResource(R.drawable.ico_x);
            }
            ((TextView) convertView.findViewById(R.id.txt_kwon)).setText(results.get(position).getSource());


            return convertView;

        }
    }
}
