package com.zalravan.fourskillbefly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zalravan.fourskillbefly.model.Paper;
import com.zalravan.fourskillbefly.parser.SAXHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;

import schoolserver.SchoolData;
import schoolserver.SchoolServer;

/**
 * The semester exam of list type S: its bridge goes straight to the semester start, DownActivity fetches
 * the exam, SemesterActivity marks each group on Next, saves with SemeSave (a failed save keeps the exam for
 * another Next) and opens ResultSemesterActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SemesterExamTest extends StandInServerTest {
	@Before
	public void setUp() throws Exception {
		Global.memId = "student01";
		Global.mCustomerNo = "100001";
	}

	@Test
	public void theExamIsMarkedGroupByGroupSavedAndReported() throws Exception {
		BridgeActivity bridge = BridgeUnitTest.bridgeFromList("Semester Test 1 S1");
		assertEquals("Test", ((TextView) bridge.findViewById(R.id.bridge_txt_title)).getText().toString());
		Intent intent = BridgeUnitTest.start(bridge);
		assertEquals(SemesterActivity.class.getName(), intent.getComponent().getClassName());
		// The exam opens the same paper file that Global.semesterFile names.
		assertEquals(intent.getStringExtra("PAPER_FILE"), Global.semesterFile);

		SemesterActivity exam = Robolectric.buildActivity(SemesterActivity.class, intent).setup().get();
		assertEquals("Semester Test 1", ((TextView) exam.findViewById(R.id.txt_title)).getText().toString());
		ShadowWebView web = shadowOf((WebView) exam.findViewById(R.id.webView1));
		JavascriptInterface page = (JavascriptInterface) web.getJavascriptInterface("JSInterface");
		Button next = exam.findViewById(R.id.btn_next);
		ShadowActivity shadow = shadowOf(exam);
		TextView number = exam.findViewById(R.id.tv_question_cnt);

		String[][] answers = {{"1", "401551", "3"}, {"2", "401552", "O"}, {"5", "401553", "red"}};
		for (String[] a : answers) {
			assertTrue(web.getLastLoadDataWithBaseURL().data.contains("qCode='" + a[1] + "'"));
			// The counter shows the qCode from its sixth character on: "401551" gives "1".
			assertEquals(a[1].substring(5), number.getText().toString());
			page.onPageReady();
			// Next before answering the first question gives the popup and stays on that question.
			if (a[0].equals("1")) {
				next.performClick();
				assertEquals("문제를 풀지 않았네요.", shadow.getNextStartedActivity().getStringExtra("message"));
				assertTrue(web.getLastLoadDataWithBaseURL().data.contains("qCode='401551'"));
			}
			page.selAnswer(a[0], a[1], "0", a[2]);
			StandIns.await(() -> true);
			if (a[0].equals("5")) {
				// the save fails while the server is down: the popup, and Next saves again once it is back
				server.stop();
				next.performClick();
				assertEquals("네트워크 문제로 학습결과를 \n 저장하지 못했습니다.", BridgeUnitTest.next(exam).getStringExtra("message"));
				// The server is back before the Next below, which saves again.
				server = SchoolServer.start(0);
			}
			next.performClick();
		}

		Intent report = BridgeUnitTest.next(exam);
		assertEquals(ResultSemesterActivity.class.getName(), report.getComponent().getClassName());
		// Saves are kept under their result code.
		SchoolData.Saved saved = server.data.saves.get("50031");
		assertEquals("1", saved.status);
		assertEquals("1=[1, 3] 2=[0, O] 3=[1, red]", BridgeUnitTest.answers(saved));
		// Three answers were counted; the group marked twice was not counted twice.
		assertEquals(3, Global.examResult.getiAnswerCount());
		// two of three right, though the last group was marked again for the second save
		assertEquals(66, Global.examResult.getfScore());
	}

	/** viewer_paper's first question, its attributes from made to, answered selAnswer and marked as the exam marks it: its mark. */
	private String mark(String from, String to, String selAnswer) throws Exception {
		// The paper is read as UTF-8, one attribute is replaced, and it is parsed again for each
		// case.
		String xml = new String(getClass().getResourceAsStream("/paper/viewer_paper.xml").readAllBytes(), "UTF-8");
		SAXHelper.parsePaper(new ByteArrayInputStream(xml.replace(from, to).getBytes("UTF-8")));
		Paper paper = SAXHelper.getPaper();
		paper.getQGroupBy(0).getQuestion(0).setSelAnswer(selAnswer);
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		Marker marker = new Marker(screen, paper, null, null, new Button(screen));
		marker.setContentType("semester");
		// Marking reads the selAnswer that was set on the parsed paper above.
		marker.markingSemesterAnswer();
		return marker.getExamResult().getAnswerData()[0].getAnswerChk();
	}

	@Test
	public void answersAreMarkedByTheirQuestionsRules() throws Exception {
		// the question takes its parts in any order (IsAnswerSeq 0)
		assertEquals("1", mark("Answer=\"2\"", "Answer=\"1^3\"", "3^1 "));
		// rules 1 (as the key) and 3 (all upper or all lower case): the key itself is right, though rule 3 refuses it
		assertEquals("1", mark("AnsRule=\"1\" Answer=\"2\"", "AnsRule=\"13\" Answer=\"Dog\"", "Dog"));
		// two items, the second left blank (the page's "2||"): the first is marked, the blank one stored as none
		assertEquals("1", mark("Answer=\"2\" GroupCount=\"1\"", "Answer=\"2||3\" GroupCount=\"2\"", "2||"));
	}
}
