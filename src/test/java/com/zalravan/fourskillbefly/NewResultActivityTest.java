/*
 * Follows finished studies through NewResultActivity with ResultSteps, whose next takes the screen
 * an activity started and whose open builds that screen from its intent. marks joins each result
 * row's correctness into one string, so "101" means the first and third rows right and the second
 * wrong. One chain runs from the list's done button to the result and its retest, which passes
 * through DownActivity into a review. The other runs from the list's retry button through
 * DownActivity into ListeningActivity, where the wrong answer is answered again and saving it
 * decides the next screen. The last tests stop the server before a fetch, and use student04, whose
 * question has two items.
 */
package com.zalravan.fourskillbefly;

import static com.zalravan.fourskillbefly.ResultSteps.next;
import static com.zalravan.fourskillbefly.ResultSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalravan.fourskillbefly.model.ReportList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import schoolserver.SchoolServer;

/** A finished study's done result, opened from the study list or after the wrong answers are retried, and its retest. */
@RunWith(RobolectricTestRunner.class)
public class NewResultActivityTest extends StandInServerTest {
	@Before
	public void setUp() throws Exception {
		// Every test starts as student02; a test that needs another student sets both ids again
		// before building the list.
		Global.memId = "student02";
		Global.mCustomerNo = "100002";
	}

	/** student02's finished daily study in the study list. */
	private static View dailyRow(ListActivity[] list) throws Exception {
		// The one-element array carries the built ListActivity back to the caller, which needs it
		// to read the screen that the row's button starts.
		list[0] = Robolectric.buildActivity(ListActivity.class).setup().get();
		ViewGroup d = list[0].findViewById(R.id.lin_exam_d_list);
		// Waits for the daily list to fill, which also checks that the student has exactly one
		// daily study.
		assertTrue(StandIns.await(() -> d.getChildCount() == 1));
		return d.getChildAt(0);
	}

	/** The result rows once the done result came in: each row's mark, "1" right. */
	private static String marks(NewResultActivity result) throws Exception {
		ListView rows = result.findViewById(R.id.list_report_list);
		// The adapter is only set once the fetched result has arrived.
		assertTrue(StandIns.await(() -> rows.getAdapter() != null));
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			marks.append(((ReportList) rows.getAdapter().getItem(i)).getIs_Correct());
		return marks.toString();
	}

	@Test
	public void theDoneResultShowsEachQuestionAndTheRetestOpensItsReview() throws Exception {
		ListActivity[] list = new ListActivity[1];
		dailyRow(list).findViewById(R.id.done_btn).performClick();
		NewResultActivity result = open(NewResultActivity.class, next(list[0]));
		assertEquals("101", marks(result));
		assertEquals("Sample Reader 1 1A", ((TextView) result.findViewById(R.id.txt_title)).getText().toString());
		assertEquals(View.VISIBLE, result.findViewById(R.id.btn_retest).getVisibility());

		result.findViewById(R.id.btn_retest).performClick();
		Intent retest = next(result);
		// The retest goes to DownActivity as done_review, and DownActivity then opens the
		// listening screen as unit_review.
		assertEquals("done_review", retest.getStringExtra("content_type"));
		Intent review = next(open(DownActivity.class, retest));
		assertEquals("unit_review", review.getStringExtra("content_type"));
		ListeningActivity listen = open(ListeningActivity.class, review);
		ShadowWebView web = shadowOf((WebView) listen.findViewById(R.id.webView1));
		((JavascriptInterface) web.getJavascriptInterface("JSInterface")).onPageReady();
		StandIns.await(() -> true);
		// On the ready page the review sends back the stored answer, 2, with isReview true.
		assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains("\"selAnswer\":\"2\",\"isReview\":true"));
	}

	/** The wrong answer of student02's daily unit retried rightly, up to its last Next. */
	private static ListeningActivity retried() throws Exception {
		ListActivity[] list = new ListActivity[1];
		// The retry button, unlike done, leads through DownActivity to a paper holding only the
		// wrongly answered question 301552.
		dailyRow(list).findViewById(R.id.oxcheck_btn).performClick();
		ListeningActivity retry = open(ListeningActivity.class, next(open(DownActivity.class, next(list[0]))));
		ShadowWebView web = shadowOf((WebView) retry.findViewById(R.id.webView1));
		JavascriptInterface page = (JavascriptInterface) web.getJavascriptInterface("JSInterface");
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("qCode='301552'"));

		page.onPageReady();
		page.selAnswer("2", "301552", "0", "O");
		StandIns.await(() -> true);
		retry.findViewById(R.id.btn_next).performClick();
		page.markingCheck(true);
		StandIns.await(() -> true);
		// Returned before the last Next, so each caller chooses what the save will meet.
		return retry;
	}

	@Test
	public void retryingTheWrongAnswerSavesItAndShowsTheDoneResultWithoutRetest() throws Exception {
		ListeningActivity retry = retried();
		retry.findViewById(R.id.btn_next).performClick();

		Intent done = next(retry);
		// The default of true makes this check fail if the extra is missing, so reading false
		// shows it was sent.
		assertEquals(false, done.getBooleanExtra("btnShow", true));
		NewResultActivity result = open(NewResultActivity.class, done);
		// The retried question now counts as right, turning "101" into "111".
		assertEquals("111", marks(result));
		assertEquals("Sample Reader 1 1A", ((TextView) result.findViewById(R.id.txt_title)).getText().toString());
		assertEquals(View.INVISIBLE, result.findViewById(R.id.btn_retest).getVisibility());
	}

	/** A retry the server does not save (its reply {"iResult":0}) gives the popup that it was not saved. */
	@Test
	public void aRetryTheServerDoesNotSaveSaysSo() throws Exception {
		ListeningActivity retry = retried();
		// Changed only after the retry is answered, so the save alone goes out for a student the
		// server doesn't know.
		Global.mCustomerNo = Global.memId = "nobody"; // a student the server doesn't know
		retry.findViewById(R.id.btn_next).performClick();
		assertEquals("네트워크 문제로 학습결과를 \n 저장하지 못했습니다.", next(retry).getStringExtra("message"));
	}

	/** A result that can't be fetched asks to reconnect; confirming asks again and shows it. */
	@Test
	public void aFailedFetchAsksToReconnect() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewResultActivity.class);
		intent.putExtra("eCode", "3416");
		// Stopped before the activity is built, so its first fetch fails and it starts the
		// reconnect question for a result.
		server.stop();
		NewResultActivity result = Robolectric.buildActivity(NewResultActivity.class, intent).setup().get();
		assertTrue(StandIns.await(() -> shadowOf(result).peekNextStartedActivityForResult() != null));
		ShadowActivity.IntentForResult ask = shadowOf(result).getNextStartedActivityForResult();
		// A new server takes the field's place before the confirmation is delivered.
		server = SchoolServer.start(0);
		// Delivering RESULT_OK as the answer to the question makes the activity fetch again, this
		// time with the server up.
		shadowOf(result).receiveResult(ask.intent, Activity.RESULT_OK, null);
		assertEquals("101", marks(result));
	}

	/** student04's unit has a question of two O/X items (orders 2 and 3), the second answered wrongly. */
	@Test
	public void aQuestionOfTwoItemsGivesEachItemItsRowAndItsReviewAndRetryTakeBothAnswers() throws Exception {
		Global.memId = "student04";
		Global.mCustomerNo = "100004";
		ListActivity[] list = new ListActivity[1];
		dailyRow(list).findViewById(R.id.done_btn).performClick();
		NewResultActivity result = open(NewResultActivity.class, next(list[0]));
		// Each item has its own row, so the two-item question fills rows two and three, and the
		// wrongly answered second item shows 0.
		assertEquals("110", marks(result));
		ListView rows = result.findViewById(R.id.list_report_list);
		// The third row's substance is the question's topic, not text of its own.
		assertEquals("True or false", ((ReportList) rows.getAdapter().getItem(2)).getSubstance()); // order 3: the question's topic

		// its review marks both items, and the retry offers it (and not the right question 1)
		result.findViewById(R.id.btn_retest).performClick();
		ListeningActivity listen = open(ListeningActivity.class, next(open(DownActivity.class, next(result))));
		ShadowWebView web = shadowOf((WebView) listen.findViewById(R.id.webView1));
		JavascriptInterface page = (JavascriptInterface) web.getJavascriptInterface("JSInterface");
		page.onPageReady();
		// Paging right and reporting ready again brings the review to the two-item question.
		listen.findViewById(R.id.ib_right).performClick();
		page.onPageReady();
		StandIns.await(() -> true);
		// The two items' marks are joined with ||, right then wrong.
		assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains("\"marking\":\"R||W\",\"qCode\":\"301562\""));

		// dailyRow builds a fresh list into list[0], and that list's retry button opens the retry.
		dailyRow(list).findViewById(R.id.oxcheck_btn).performClick();
		ListeningActivity retry = open(ListeningActivity.class, next(open(DownActivity.class, next(list[0]))));
		String html = shadowOf((WebView) retry.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
		// Only the question with a wrong item is offered; 301561, answered right, is left out.
		assertTrue(html.contains("qCode='301562'") && !html.contains("qCode='301561'"));
	}
}
