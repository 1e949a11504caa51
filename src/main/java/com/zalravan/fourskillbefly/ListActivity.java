/*
 * Shows the study list. onCreate fires three independent list requests (D, T and S), and each
 * reply arrives in requestRawOnSuccess tagged with its list type. Each reply is parsed from XML
 * into ExamList items by reflection and appended as rows: D rows go to one container, T and S rows
 * to the other. A row count shared across all replies decides whether the no-data view shows. Each
 * row button first stores its item in Global.examList and then starts the result, bridge or
 * wrong-answer screen. Confirming the failure popup finishes the activity through
 * onActivityResult.
 */
package com.zalravan.fourskillbefly;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravan.fourskillbefly.http.HttpRequest;
import com.zalravan.fourskillbefly.http.IRequestRawResult;
import com.zalravan.fourskillbefly.http.RequestRawAsync;
import com.zalravan.fourskillbefly.model.BridgeInfo;
import com.zalravan.fourskillbefly.model.ExamList;
import com.zalravan.fourskillbefly.utils.DebugSet;
import com.zalravan.fourskillbefly.utils.Utility;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * 학습 목록. 로그인 뒤와 각 학습 모듈을 마친 뒤에 돌아오는 화면이다.
 * The studies of each list type (D: daily and retest, T: level test, S: semester and volume tests)
 * are asked for separately; a tapped row becomes Global.examList and opens BridgeActivity.
 */
public class ListActivity extends BaseActivity implements IRequestRawResult, View.OnClickListener {

	/**
	 * Request code of the list-failure popup; onActivityResult finishes the activity when that
	 * popup returns RESULT_OK.
	 */
	private static final int LIST_REQUEST_ERROR = 500;

	private LinearLayout mDList;
	private LinearLayout mSTList;
	private View mNoData;
	/**
	 * Counts rows over all three replies, not per reply. For example, if D brings 0 rows and T
	 * brings 2, the no-data view hides once T arrives and stays hidden after S.
	 */
	private int mRowCount = 0;
	private boolean mErrorShown = false; // 목록 요청이 셋이라 오류 팝업은 한 번만 띄운다.

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so lna_wrap gets its fill-parent params here.
		View view = inflater.inflate(R.layout.activity_list, null);
		LinearLayout lnaWrap = (LinearLayout) view.findViewById(R.id.lna_wrap);
		lnaWrap.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setContents(view);

		((TextView) findViewById(R.id.txt_title)).setText("학습 목록");
		// 학습 목록 화면에서는 '학습목록' 메뉴를 숨긴다.
		goneListMenu();

		mDList = (LinearLayout) view.findViewById(R.id.lin_exam_d_list);
		mSTList = (LinearLayout) view.findViewById(R.id.lin_exam_s_t_list);
		mNoData = view.findViewById(R.id.lin_no_data);

		// The three requests run concurrently and may answer in any order, so T and S rows sharing
		// mSTList appear in reply order.
		requestExamList(Global.EXAM_LIST_TYPE_D);
		requestExamList(Global.EXAM_LIST_TYPE_T);
		requestExamList(Global.EXAM_LIST_TYPE_S);
	}

	/**
	 * Each call gets its own HttpRequest and RequestRawAsync; requestRawOnSuccess tells the
	 * replies apart by its listType argument.
	 */
	private void requestExamList(String listType) {
		HttpRequest hr = new HttpRequest(this);
		hr.setExamList(listType);
		RequestRawAsync rAsync = new RequestRawAsync(this, this);
		rAsync.setHttpRequest(hr);
		rAsync.execute("");
	}

	@Override
	public void requestRawOnSuccess(String resultCode, String listType, String result) {
		DebugSet.d("ListActivity", listType + " : " + result);
		ArrayList<ExamList> items = parsingExamList(result);
		// A reply that cannot be parsed or reports failure shows the failure popup without adding
		// rows or touching the row count.
		if (items == null) {
			Utility.showPopup(this, LIST_REQUEST_ERROR, "학습 목록", "학습 목록을 가져오지 못했습니다.", "확인", "", Global.POPUP_TYPE_YES);
			return;
		}
		LayoutInflater inflater = getLayoutInflater();
		for (ExamList item : items) {
			// Any type other than D, meaning T or S, goes to the second container.
			if (Global.EXAM_LIST_TYPE_D.equals(listType)) {
				mDList.addView(makeDRow(inflater, item));
			} else {
				mSTList.addView(makeSTRow(inflater, item, listType));
			}
			mRowCount++;
		}
		// Re-evaluated after every reply, so the view only settles once all three lists have
		// answered.
		mNoData.setVisibility(mRowCount == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void requestRawOnError(String resultCode, String message) {
		// Up to three requests can fail, but only the first failure opens a popup.
		if (mErrorShown)
			return;
		mErrorShown = true;
		Utility.showPopup(this, LIST_REQUEST_ERROR, "학습 목록", "학습 목록을 가져오지 못했습니다.\n" + message, "확인", "", Global.POPUP_TYPE_YES);
	}

	/**
	 * 데일리/재테스트 한 줄: 학습하기, 끝난 학습의 결과, 틀린 문제 다시 풀기
	 */
	private View makeDRow(LayoutInflater inflater, final ExamList item) {
		// Passing the parent with attachToRoot false gives the row its container's layout params;
		// the caller adds it.
		View row = inflater.inflate(R.layout.row_d_exam, mDList, false);
		((TextView) row.findViewById(R.id.txt_d_title)).setText(item.getProgress_Name());
		((TextView) row.findViewById(R.id.txt_d_day)).setText("D-" + item.getLeftDay());
		((TextView) row.findViewById(R.id.txt_date)).setText("~ " + item.getEndDate());
		// The in-progress marker shows only when IsToday is exactly "1".
		row.findViewById(R.id.img_study_ing).setVisibility("1".equals(item.getIsToday()) ? View.VISIBLE : View.GONE);
		setStudyButtons(row, item, Global.EXAM_LIST_TYPE_D);

		View wrong = row.findViewById(R.id.oxcheck_btn);
		// The retry button works only when IsRevaluation is "1"; otherwise it is removed from the
		// layout.
		if ("1".equals(item.getIsRevaluation())) {
			wrong.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Global.examList = item;
					// 다시 풀기는 브릿지 밖의 학습이다: 이전 학습의 브릿지가 남아 있으면 저장 뒤에 그 다음 단계로 가 버린다.
					Global.bridgeInfo = new BridgeInfo();
					Intent intent = new Intent(ListActivity.this, DownActivity.class);
					intent.putExtra("content_type", Global.CONTENT_TYPE_UNIT_WRONG);
					intent.putExtra("exam_list_type", Global.EXAM_LIST_TYPE_D);
					intent.putExtra("iPCode", item.getPCode());
					intent.putExtra("StudyResultCode", item.getStudy_Code());
					startActivity(intent);
					finish();
				}
			});
		} else {
			wrong.setVisibility(View.GONE);
		}
		return row;
	}

	/**
	 * 레벨 테스트(T), 학기/권 평가(S) 한 줄
	 */
	private View makeSTRow(LayoutInflater inflater, ExamList item, String listType) {
		View row = inflater.inflate(Global.EXAM_LIST_TYPE_T.equals(listType) ? R.layout.row_t_exam : R.layout.row_s_exam, mSTList, false);
		((TextView) row.findViewById(R.id.txt_d_title)).setText(item.getProgress_Name());
		((TextView) row.findViewById(R.id.txt_date)).setText("~ " + item.getEndDate());
		setStudyButtons(row, item, listType);
		return row;
	}

	/**
	 * 끝난 학습(Study_Status 1)은 결과 보기를, 아닌 학습은 학습하기를 보인다.
	 */
	private void setStudyButtons(View row, final ExamList item, final String listType) {
		View todo = row.findViewById(R.id.todo_btn);
		View done = row.findViewById(R.id.done_btn);
		// Exactly one of the two buttons stays visible and gets a listener.
		if ("1".equals(item.getStudy_Status())) {
			todo.setVisibility(View.GONE);
			done.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Global.examList = item;
					Intent intent = new Intent(ListActivity.this, NewResultActivity.class);
					intent.putExtra("title", item.getProgress_Name());
					intent.putExtra("eCode", item.getStudy_Code());
					intent.putExtra("pCode", item.getPCode());
					// Study_Kind must be a decimal integer string, or parseInt throws inside the
					// click.
					intent.putExtra("kind", Integer.parseInt(item.getStudy_Kind()));
					// No finish here, so going back from the result screen returns to this list,
					// unlike the study and retry paths.
					startActivity(intent);
				}
			});
		} else {
			done.setVisibility(View.GONE);
			todo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Global.examList = item;
					Intent intent = new Intent(ListActivity.this, BridgeActivity.class);
					intent.putExtra("exam_list_type", listType);
					intent.putExtra("is_writing", item.getIsWriting());
					startActivity(intent);
					finish();
				}
			});
		}
	}

	/**
	 * examList_1 하나가 ExamList 하나다. 태그 이름이 필드 이름과 같아 같은 이름의 setter로 넣는다.
	 * Returns null when REQUEST_STATUS says the request failed or the reply can't be read.
	 */
	private ArrayList<ExamList> parsingExamList(String xml) {
		ArrayList<ExamList> items = new ArrayList<ExamList>();
		try {
			// A non-zero status means failure; the XML is not walked at all.
			if (Utility.resultChkXml(this, xml) != 0) {
				return null;
			}
			XmlPullParser xp = XmlPullParserFactory.newInstance().newPullParser();
			xp.setInput(new StringReader(xml));
			ExamList item = null;
			int eventType = xp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tag = xp.getName();
					// Each examList_1 start tag opens a new item; tags before the first one are
					// skipped because item is still null.
					if (tag.equals("examList_1")) {
						item = new ExamList();
					} else if (item != null) {
						// For example, a tag Progress_Name calls setProgress_Name(String). A tag
						// without a matching setter throws, the catch below runs, and the whole
						// reply yields null.
						ExamList.class.getMethod("set" + tag, String.class).invoke(item, Utility.getTagText(xp));
					}
				} else if (eventType == XmlPullParser.END_TAG && xp.getName().equals("examList_1")) {
					// The item is added only on its closing tag.
					items.add(item);
					item = null;
				}
				eventType = xp.next();
			}
		} catch (Exception e) {
			DebugSet.e("ListActivity", e.toString());
			return null;
		}
		// An empty list is a valid result, distinct from null.
		return items;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_menu:
				clickMenu();
				break;
			case R.id.btn_option:
				closeMenu();
				startActivity(new Intent(this, SettingActivity.class));
				overridePendingTransition(R.anim.open_enter_anim, R.anim.open_exit_anim);
				break;
			case R.id.btn_close:
				closeMenu();
				Utility.showPopup(this, POPUP_APP_FINISH, "그만하기", "학습을 종료하시겠습니까?", "확인", "취소", Global.POPUP_TYPE_YES_NO);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled popups do nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == POPUP_APP_FINISH) {
			sendBroadcast(Global.ACTION_APP_FINISH);
		} else if (requestCode == LIST_REQUEST_ERROR) {
			finish();
		}
	}
}
