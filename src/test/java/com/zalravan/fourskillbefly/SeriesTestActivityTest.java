package com.zalravan.fourskillbefly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;


/**
 * The series test of the T study (steps of kinds 9 and 2) from its bridge: TestActivity's question
 * navigator moves between the groups and shows what is answered, the answer sheet is handed in and saved,
 * the navigator shows the marks, and the results follow. Answers come through JSInterface as viewer.js gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class SeriesTestActivityTest extends StandInServerTest {
	/**
	 * Each test sets these before pageReady or answer uses them.
	 */
	private TestActivity test;
	private ShadowWebView web;
	private JavascriptInterface page;

	@Before
	public void setUp() throws Exception {
		Global.memId = "student01";
		Global.mCustomerNo = "100001";
	}

	/** The page is drawn: it reports ready, and (the test running) gives each endQuestion back unmarked. */
	private void pageReady(String qCode) throws Exception {
		// The page shown must be that question before it reports ready.
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("qCode='" + qCode + "'"));
		page.onPageReady();
		StandIns.await(() -> true);
		// While the test runs, the data sent to the page has isTesting set.
		assertTrue(web.getLastLoadedUrl().contains("\"isTesting\":true"));
		page.markingCheck(false);
		StandIns.await(() -> true);
	}

	private void answer(String qType, String qCode, String answer) throws Exception {
		page.selAnswer(qType, qCode, "0", answer);
		StandIns.await(() -> true);
	}

	private TextView number(int n) {
		// Number views have ids 10000 + n - 1, so number 1 is 10000.
		return test.findViewById(10000 + n - 1);
	}

	private int background(int n) {
		return shadowOf(number(n).getBackground()).getCreatedFromResId();
	}

	/**
	 * The test's paper with questions 2 and 3 made one group and 3 a question of two items (orders 3 and 4, key red||blue),
	 * question 1 answered 3 and that group shown.
	 */
	private void openAtTheGroupWithAQuestionOfTwoItems() throws Exception {
		Intent intent = BridgeUnitTest.start(BridgeUnitTest.bridgeFromList("Series Test 1 T1"));
		Path file = Paths.get(intent.getStringExtra("PAPER_FILE"));
		// replaceFirst drops the first group boundary, before the question with AnsRule 1 and key
		// red, which merges questions 2 and 3. $1 keeps that question's opening, and $2 keeps what
		// lies between Answer and GroupCount, while the key and GroupCount become two items.
		Files.writeString(file, Files.readString(file).replaceFirst("</QGroup>\\s*<QGroup>(\\s*<Question AnsRule=\"1\") Answer=\"red\"(.*?) GroupCount=\"1\"",
				"$1 Answer=\"red||blue\"$2 GroupCount=\"2\""));
		test = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
		web = shadowOf((WebView) test.findViewById(R.id.webView1));
		page = (JavascriptInterface) web.getJavascriptInterface("JSInterface");
		// Number 4 exists because the two-item question takes orders 3 and 4.
		assertEquals("4", number(4).getText().toString());
		pageReady("401551");
		answer("1", "401551", "3");
		// During the test, the save button moves on to the next group.
		test.findViewById(R.id.btn_save).performClick();
		pageReady("401552");
	}

	/** The time running out saves every item under its own order, on that paper, of whose question of two the page gives only the first. */
	@Test
	public void whenTheTimeRunsOutEachItemIsSavedUnderItsOwnOrder() throws Exception {
		openAtTheGroupWithAQuestionOfTwoItems();
		answer("5", "401553", "red");

		// the test's 600 s go by
		assertTrue(StandIns.await(() -> {
			// Each poll runs the main looper 10 s ahead, so about 60 polls cover the 600 s.
			ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
			return server.data.saves.containsKey("50021");
		}));
		// The page gave only "red" for question 3, so order 4 is saved empty with mark 0, as is
		// the unanswered question 2.
		assertEquals("1=[1, 3] 2=[0, ] 3=[1, red] 4=[0, ]", BridgeUnitTest.answers(server.data.saves.get("50021")));
	}

	/** Handed in, each item of that question of two keeps its own mark: red||green is right, then wrong. */
	@Test
	public void eachItemOfAQuestionOfTwoIsSavedWithItsOwnMark() throws Exception {
		openAtTheGroupWithAQuestionOfTwoItems();
		answer("2", "401552", "O");
		// "red" matches the first key item and "green" misses "blue", so the marks are 1 and 0.
		answer("5", "401553", "red||green");
		test.findViewById(R.id.btn_save).performClick();
		Intent sheet = shadowOf(test).getNextStartedActivity();
		assertEquals("답안지를 제출하시겠습니까?", sheet.getStringExtra("message"));
		// RESULT_OK on the popup hands the sheet in.
		shadowOf(test).receiveResult(sheet, Activity.RESULT_OK, null);
		assertTrue(StandIns.await(() -> server.data.saves.containsKey("50021")));
		assertEquals("1=[1, 3] 2=[0, O] 3=[1, red] 4=[0, green]", BridgeUnitTest.answers(server.data.saves.get("50021")));
	}

	@Test
	public void theAnswerSheetIsHandedInSavedAndMarkedOnTheNavigator() throws Exception {
		BridgeActivity bridge = BridgeUnitTest.bridgeFromList("Series Test 1 T1");
		// the bridge: the test tab alone, first at the left without its margin; the test panel and its warning
		View tab = bridge.findViewById(R.id.rlt_testing);
		assertEquals(View.VISIBLE, tab.getVisibility());
		assertEquals(View.GONE, bridge.findViewById(R.id.rlt_listening).getVisibility());
		assertEquals(0, tab.getLeft());
		assertEquals((int) bridge.getResources().getDimension(R.dimen.dimen_20),
				((ViewGroup.MarginLayoutParams) bridge.findViewById(R.id.img_test).getLayoutParams()).leftMargin);
		assertTrue(tab.isSelected());
		assertEquals("Test", ((TextView) bridge.findViewById(R.id.bridge_txt_title)).getText().toString());
		assertEquals(View.VISIBLE, bridge.findViewById(R.id.txt_test_comment).getVisibility());

		Intent intent = BridgeUnitTest.start(bridge);
		assertEquals(TestActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("testing", intent.getStringExtra("content_type"));
		test = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
		web = shadowOf((WebView) test.findViewById(R.id.webView1));
		page = (JavascriptInterface) web.getJavascriptInterface("JSInterface");
		Button save = test.findViewById(R.id.btn_save);
		ShadowActivity shadow = shadowOf(test);
		// The unaltered paper has three numbers.
		assertEquals("3", number(3).getText().toString());

		pageReady("401551");
		answer("1", "401551", "3");
		save.performClick();
		pageReady("401552");
		// answered, current, not yet seen
		assertEquals(R.drawable.bg_number_gray_nor, background(1));
		assertEquals(R.drawable.bg_number_yellow_nor, background(2));
		assertEquals(R.drawable.bg_number_white_nor, background(3));
		// question 2 is left for later: the navigator goes to 3
		number(3).performClick();
		pageReady("401553");
		answer("5", "401553", "red");
		save.performClick();
		// A question is still unanswered, so the hand-in is refused with a popup.
		assertEquals("풀지 않은 문제가 있습니다.\n 다시 한번 확인하세요.", shadow.getNextStartedActivity().getStringExtra("message"));

		number(2).performClick();
		pageReady("401552");
		answer("2", "401552", "O");
		// Once every question is answered, the button offers the hand-in.
		assertEquals("답안지 제출", save.getText().toString());
		save.performClick();
		Intent sheet = shadow.getNextStartedActivity();
		assertEquals("답안지를 제출하시겠습니까?", sheet.getStringExtra("message"));
		shadow.receiveResult(sheet, Activity.RESULT_OK, null);

		// saved, then marked: right, wrong, right
		assertTrue(StandIns.await(() -> "다음".equals(save.getText().toString())));
		assertEquals("1=[1, 3] 2=[0, O] 3=[1, red]", BridgeUnitTest.answers(server.data.saves.get("50021")));
		assertEquals("1", server.data.saves.get("50021").status);
		int[] marks = {R.drawable.ico_test_ok, R.drawable.ico_test_no, R.drawable.ico_test_ok};
		for (int i = 0; i < 3; i++)
			assertEquals(marks[i], shadowOf(((ImageView) test.findViewById(20000 + i)).getDrawable()).getCreatedFromResId());

		// After the marks are shown, the same button leads to the results.
		save.performClick();
		assertEquals(ResultActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}
}
