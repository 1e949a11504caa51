/*
 * Tests the daily result card: the day's answers are saved through the same Marker and HTTP
 * requests the study screens use, ResultActivity is opened on them, and each review button is
 * followed through DownActivity into the screen that replays the saved answers. ResultSteps
 * supplies the joins: open checks that an intent targets the expected screen, and next waits for
 * whatever a screen starts. Global identity and study are set before each save, because both the
 * saves and the card's request read them. One case stops the server to reach the retry popup, then
 * starts it again.
 */
package com.zalravan.fourskillbefly;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.zalravan.fourskillbefly.ResultSteps.bridgeStart;
import static com.zalravan.fourskillbefly.ResultSteps.next;
import static com.zalravan.fourskillbefly.ResultSteps.open;
import static com.zalravan.fourskillbefly.ResultSteps.save;
import static com.zalravan.fourskillbefly.ResultSteps.send;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalravan.fourskillbefly.http.HttpRequest;
import com.zalravan.fourskillbefly.model.ExamList;
import com.zalravan.fourskillbefly.model.Neat;
import com.zalravan.fourskillbefly.model.ReportList;
import com.zalravan.fourskillbefly.model.SelfCheckList;
import com.zalravan.fourskillbefly.popup.PopupYesNo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import schoolserver.SchoolServer;

/** Today's result card from what the day's steps saved, and its review buttons. */
@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest extends StandInServerTest {
	/**
	 * Only the member is shared; each test sets its own Global.examList, since a D day, a T day
	 * and an unknown study differ in that.
	 */
	@Before
	public void setUp() throws Exception {
		Global.memId = "student01";
		Global.mCustomerNo = "100001";
	}

	@Test
	public void theDaysStepsShowAndEachReviewOpensWithTheSavedAnswers() throws Exception {
		Global.examList = new ExamList();
		Global.examList.setStudy_Code("2416");
		Global.examList.setPCode("6792");
		Global.examList.setProgress_Name("Sample Reader 1 1B");

		// the unit, saved by Marker as the unit screen saves it (one wrong answer)
		Activity listening = save(bridgeStart("D", 3), "1", "2", "0", "X", "1", "cat");
		// After a unit that is not the day's last, the save leads back to the bridge rather than
		// to the result.
		assertEquals(BridgeActivity.class.getName(), next(listening).getComponent().getClassName());

		// speaking and writing: their item, then the final save with the self-check, as their screens send it
		for (String skill : new String[]{"Speaking", "Writing"}) {
			// The request takes the listening screen as its context; any activity would do, as
			// this one only hosts the send.
			HttpRequest r = new HttpRequest(listening);
			r.setNeat(skill.toLowerCase(), "TodaysBefly", "neat" + skill + "Xml", "mobile", "0");
			// The item reply is JSON; it becomes the Neat that the final save carries, so the
			// answer must be put into it first.
			JSONObject item = new JSONObject(send(r));
			if (skill.equals("Writing"))
				item.put("userAnswer", "I like my dog.");
			else {
				// its recording, uploaded as the speaking screen uploads it
				File mp3 = new File(Global.RECORDED_DIR, "2639_33_1.mp3");
				mp3.getParentFile().mkdirs();
				// These bytes are compared byte for byte with what the speaking review downloads
				// at the end of the test.
				Files.write(mp3.toPath(), new byte[]{(byte) 0xFF, (byte) 0xFB, 0x00, 0x0D, 0x0A, (byte) 0x90});
				HttpRequest upload = new HttpRequest(listening);
				upload.setRecordUpload("RecordUpload", "paperNo=2639&questionNo=33&questionOrder=1", mp3.getName());
				assertEquals("Result=1", send(upload));
			}
			// Writing gets four self-check scores and speaking five; these lengths are the list
			// counts asserted below (4 and 5).
			r.setSelfCheck("FinalSave", "selfCheckSave" + skill, skill.equals("Writing") ? new int[]{5, 4, 3, 2} : new int[]{5, 4, 3, 2, 1}, new Neat(item));
			assertEquals("Result=1", send(r));
		}

		ResultActivity result = open(ResultActivity.class, new Intent(listening, ResultActivity.class));
		ListView unitList = result.findViewById(R.id.lv_unit_report);
		// The card loads its result asynchronously; the adapter is null until the reply arrives.
		assertTrue(StandIns.await(() -> unitList.getAdapter() != null));
		// One row per saved unit question, three in all.
		assertEquals(3, unitList.getAdapter().getCount());
		assertEquals(View.VISIBLE, result.findViewById(R.id.rlt_listening).getVisibility());
		assertEquals(View.VISIBLE, result.findViewById(R.id.rlt_speaking).getVisibility());
		assertEquals(View.VISIBLE, result.findViewById(R.id.rlt_writing).getVisibility());
		// A D day has no test, so the test panel stays hidden while the three skill panels show.
		assertEquals(View.GONE, result.findViewById(R.id.rlt_testing).getVisibility());
		ListView speaking = result.findViewById(R.id.lv_self_speaking);
		assertEquals(5, speaking.getAdapter().getCount());
		ListView writing = result.findViewById(R.id.lv_self_writeing);
		assertEquals(4, writing.getAdapter().getCount());

		result.findViewById(R.id.btn_review).performClick();
		Intent review = next(result);
		assertEquals("unit_review", review.getStringExtra("content_type"));
		// Each review goes through DownActivity, whose next intent must target the review screen
		// before open accepts it.
		ListeningActivity listen = open(ListeningActivity.class, next(open(DownActivity.class, review)));
		ShadowWebView web = shadowOf((WebView) listen.findViewById(R.id.webView1));
		JavascriptInterface page = (JavascriptInterface) web.getJavascriptInterface("JSInterface");
		page.onPageReady();
		StandIns.await(() -> true);
		// The page script is handed each question with its mark and the saved answer; question 1
		// was saved right with "2".
		assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains("\"marking\":\"R\",\"qCode\":\"301551\""));
		assertTrue(web.getLastLoadedUrl().contains("\"selAnswer\":\"2\""));
		// The right arrow moves to question 2, which was saved wrong.
		listen.findViewById(R.id.ib_right).performClick();
		page.onPageReady();
		StandIns.await(() -> true);
		assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains("\"marking\":\"W\",\"qCode\":\"301552\""));

		result.findViewById(R.id.btn_rec).performClick();
		review = next(result);
		assertEquals("speaking_review", review.getStringExtra("content_type"));
		SpeakingActivity speak = open(SpeakingActivity.class, next(open(DownActivity.class, review)));
		// In review, the next button carries this label in place of its usual one.
		assertEquals("닫기", ((TextView) speak.findViewById(R.id.btn_next)).getText().toString());
		ShadowWebView speakWeb = shadowOf((WebView) speak.findViewById(R.id.webView1));
		JavascriptInterface speakPage = (JavascriptInterface) speakWeb.getJavascriptInterface("JSInterface");
		speakPage.start();
		StandIns.await(() -> true);
		assertEquals("javascript:neatStart(true)", speakWeb.getLastLoadedUrl());
		speakPage.getHtmlData();
		StandIns.await(() -> true);
		String shown = speakWeb.getLastLoadedUrl();
		assertTrue(shown.startsWith("javascript:getHtmlData(") && shown.contains("\"paperNo\": \"2639\""));
		// 내 답 듣기: the address the page plays is the uploaded recording
		URL answer = new URL(new JSONObject(shown.substring(shown.indexOf('(') + 1, shown.lastIndexOf(')'))).getString("userAnswer"));
		try (InputStream in = answer.openStream()) {
			// The downloaded bytes must equal the file written before the upload, so the recording
			// comes back unchanged.
			assertArrayEquals(Files.readAllBytes(new File(Global.RECORDED_DIR, "2639_33_1.mp3").toPath()), in.readAllBytes());
		}

		result.findViewById(R.id.btn_rewrite).performClick();
		review = next(result);
		assertEquals("writing_review", review.getStringExtra("content_type"));
		WritingActivity write = open(WritingActivity.class, next(open(DownActivity.class, review)));
		ShadowWebView writeWeb = shadowOf((WebView) write.findViewById(R.id.webView1));
		JavascriptInterface writePage = (JavascriptInterface) writeWeb.getJavascriptInterface("JSInterface");
		writePage.start();
		writePage.getHtmlData();
		StandIns.await(() -> true);
		// The writing review hands the page the answer put into the item before the final save.
		assertTrue(writeWeb.getLastLoadedUrl().contains("\"userAnswer\": \"I like my dog.\""));
	}

	@Test
	public void aTestDaysReportListsBothTestsAndItsReviewOpensTheVolumeTestMarked() throws Exception {
		Global.examList = new ExamList();
		Global.examList.setStudy_Code("2500");
		Global.examList.setPCode("6800");
		Global.examList.setProgress_Name("Series Test 1 T1");
		// Series test: right, wrong, right (marks 1, 0, 1).
		Activity series = save(bridgeStart("T", 2), "1", "3", "0", "O", "1", "red");
		// The first of the two steps returns to the bridge, so the bridge is started again for the
		// second.
		assertEquals(BridgeActivity.class.getName(), next(series).getComponent().getClassName());
		// Volume test: right, right, wrong (marks 1, 1, 0); only this last step leads on to the
		// result.
		Activity volume = save(bridgeStart("T", 2), "1", "3", "1", "X", "0", "blue");

		ResultActivity result = open(ResultActivity.class, next(volume));
		ListView report = result.findViewById(R.id.list_report_list);
		// Both tests' rows are listed, three each: six once the reply is in.
		assertTrue(StandIns.await(() -> report.getAdapter() != null && report.getAdapter().getCount() == 6));
		assertEquals(View.VISIBLE, result.findViewById(R.id.rlt_testing).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.rlt_listening).getVisibility());
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < 6; i++)
			marks.append(((ReportList) report.getAdapter().getItem(i)).getIs_Correct());
		// The series marks 101 followed by the volume marks 110.
		assertEquals("101110", marks.toString());
		// One score cell per listed row, six in all.
		assertEquals(6, ((ViewGroup) result.findViewById(R.id.ll_score2)).getChildCount());

		result.findViewById(R.id.btn_test_review).performClick();
		Intent review = next(result);
		assertEquals("kwon_review", review.getStringExtra("content_type"));
		// The review code is the one the volume test was saved under, so the review replays that
		// test and not the series one.
		assertEquals("50022", review.getStringExtra("StudyResultCode"));
		TestActivity test = open(TestActivity.class, next(open(DownActivity.class, review)));
		int[] icons = new int[3];
		for (int i = 0; i < 3; i++)
			icons[i] = shadowOf(((ImageView) test.findViewById(20000 + i)).getDrawable()).getCreatedFromResId();
		// The navigator's icons follow the volume answers: right, right, wrong.
		assertArrayEquals(new int[]{R.drawable.ico_test_ok, R.drawable.ico_test_ok, R.drawable.ico_test_no}, icons);
	}

	@Test
	public void aRefusedResultIsNotReadAsAnEmptyOneAndAnUnscoredPhraseReadsAsNone() throws Exception {
		// a study the server doesn't know: its result reply has REQUEST_STATUS 0
		Global.examList = new ExamList();
		Global.examList.setStudy_Code("9999");
		HttpRequest r = new HttpRequest(RuntimeEnvironment.getApplication());
		// The same request the card sends, here for a study code the server refuses.
		r.setResult(ResultActivity.CONTENT_TYPE_RESULT, "TodaysBefly", "result");
		// A refused reply gives -1, kept apart from the 0 a successful but empty parse would give.
		assertEquals(-1, new SelfCheckList().parsingSelfCheck(send(r)));

		// a phrase left unscored (an empty element) reads as 0, and the phrases after it are kept
		SelfCheckList list = new SelfCheckList();
		// Two phrases under one list: the first with an empty result element, the second scored 4;
		// the parse as a whole still returns 0.
		assertEquals(0, list.parsingSelfCheck("<RESULT><HEADER><REQUEST_STATUS>1</REQUEST_STATUS></HEADER><SELF_CHECK_LIST><SELF_CHECK_LIST_1>"
				+ "<LIST_1><SELF_DIAGNOSE_RESULT></SELF_DIAGNOSE_RESULT></LIST_1><LIST_1><SELF_DIAGNOSE_RESULT>4</SELF_DIAGNOSE_RESULT></LIST_1>"
				+ "</SELF_CHECK_LIST_1></SELF_CHECK_LIST></RESULT>"));
		// The empty element is read as 0 rather than failing the parse or dropping the phrase.
		assertEquals(0, list.resultSelfCheckArr.get(0).resultSelfCheckList.get(0).SELF_DIAGNOSE_RESULT);
		assertEquals(4, list.resultSelfCheckArr.get(0).resultSelfCheckList.get(1).SELF_DIAGNOSE_RESULT);
	}

	@Test
	public void whenTheResultCantBeLoadedThePopupRetriesOrGoesBackToTheList() throws Exception {
		Global.memId = "student02";
		Global.mCustomerNo = "100002";
		Global.examList = new ExamList();
		Global.examList.setStudy_Code("3416");
		Global.examList.setPCode("7792");
		// With the server down, the card's request fails and it starts the yes/no popup instead of
		// showing rows.
		server.stop();
		ResultActivity result = open(ResultActivity.class, new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class));
		Intent popup = next(result);
		assertEquals(PopupYesNo.class.getName(), popup.getComponent().getClassName());
		assertTrue(popup.getStringExtra("message").startsWith("결과표를 불러오지 못하였습니다."));

		// 확인: asked again, now answered (student02's finished unit)
		server = SchoolServer.start(0);
		// The same popup intent is answered OK, which makes the card request again; this time it
		// succeeds with student02's three rows.
		shadowOf(result).receiveResult(popup, Activity.RESULT_OK, null);
		ListView unitList = result.findViewById(R.id.lv_unit_report);
		assertTrue(StandIns.await(() -> unitList.getAdapter() != null && unitList.getAdapter().getCount() == 3));

		// 취소: the study list
		shadowOf(result).receiveResult(popup, Activity.RESULT_CANCELED, null);
		assertEquals(ListActivity.class.getName(), next(result).getComponent().getClassName());
		assertTrue(result.isFinishing());
	}
}
