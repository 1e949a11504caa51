package com.zalravan.fourskillbefly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import schoolserver.SchoolData;

/**
 * The daily study's bridge shows its steps; Start downloads the unit's paper; the unit is answered
 * in ListeningActivity through JSInterface as viewer.js calls it, marked group by group, saved with
 * Marker.sendResult, and the next screen is the bridge of the next step (or the results after the last).
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeUnitTest extends StandInServerTest {
	@Before
	public void setUp() throws Exception {
		// Global is static, so the logged-in student is set again before each test.
		Global.memId = "student01";
		Global.mCustomerNo = "100001";
	}

	/** The activity the screen started next, once the stand-in server has answered. */
	static Intent next(Activity screen) throws Exception {
		ShadowActivity shadow = shadowOf(screen);
		// The reply arrives on another thread, hence the await. peek leaves the intent in place;
		// get takes it, so the next call sees only later ones.
		assertTrue(StandIns.await(() -> shadow.peekNextStartedActivity() != null));
		return shadow.getNextStartedActivity();
	}

	/** The study list's row of that title → its bridge, once the bridge has shown what it shows first. */
	static BridgeActivity bridgeFromList(String title) throws Exception {
		ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
		View[] row = new View[1];
		// The row can be in either list. The one-element array lets the lambda hand the found row
		// out, since a lambda can't assign a local.
		assertTrue(StandIns.await(() -> (row[0] = row(list.findViewById(R.id.lin_exam_d_list), title)) != null
				|| (row[0] = row(list.findViewById(R.id.lin_exam_s_t_list), title)) != null));
		row[0].findViewById(R.id.todo_btn).performClick();
		return bridge(next(list));
	}

	private static View row(ViewGroup rows, String title) {
		for (int i = 0; i < rows.getChildCount(); i++)
			if (title.equals(((TextView) rows.getChildAt(i).findViewById(R.id.txt_d_title)).getText().toString()))
				return rows.getChildAt(i);
		return null;
	}

	static BridgeActivity bridge(Intent intent) throws Exception {
		BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, intent).setup().get();
		// A visible per_bg marks that the bridge has shown its first screen.
		assertTrue(StandIns.await(() -> bridge.findViewById(R.id.per_bg).getVisibility() == View.VISIBLE));
		return bridge;
	}

	private static void assertChosen(BridgeActivity bridge, int tab, String title, int colour, int comment) {
		assertTrue(bridge.findViewById(tab).isSelected());
		TextView t = bridge.findViewById(R.id.bridge_txt_title);
		assertEquals(title, t.getText().toString());
		assertEquals(bridge.getColor(colour), t.getCurrentTextColor());
		assertEquals(bridge.getString(comment), ((TextView) bridge.findViewById(R.id.txt_comment)).getText().toString());
	}

	/** The answers the server keeps: order=[right, answer] … */
	static String answers(SchoolData.Saved saved) {
		StringBuilder out = new StringBuilder();
		// For example, "1=[1, 2] 2=[0, X]".
		saved.answers.forEach((order, a) -> out.append(out.length() > 0 ? " " : "").append(order).append("=").append(java.util.Arrays.toString(a)));
		return out.toString();
	}

	/** Start on the bridge → DownActivity → the screen it opens with the downloaded paper. */
	static Intent start(BridgeActivity bridge) throws Exception {
		bridge.findViewById(R.id.btn_Start).performClick();
		Intent down = next(bridge);
		assertEquals(DownActivity.class.getName(), down.getComponent().getClassName());
		// DownActivity is built from the bridge's intent, and its own next intent is the screen
		// holding the paper.
		return next(Robolectric.buildActivity(DownActivity.class, down).setup().get());
	}

	/** The unit of 20990 answered as its page gives the answers (the O/X one wrongly), up to the save. */
	private Intent takeTheUnit(Intent intent) throws Exception {
		assertEquals(ListeningActivity.class.getName(), intent.getComponent().getClassName());
		ListeningActivity unit = Robolectric.buildActivity(ListeningActivity.class, intent).setup().get();
		ShadowWebView web = shadowOf((WebView) unit.findViewById(R.id.webView1));
		JavascriptInterface page = (JavascriptInterface) web.getJavascriptInterface("JSInterface");
		Button next = unit.findViewById(R.id.btn_next);
		ShadowActivity shadow = shadowOf(unit);

		// Each row holds: the first argument of selAnswer, the qCode the page must contain, the
		// answer given, the page object whose endQuestion is called, and the expected marking.
		String[][] answers = {{"1", "301551", "2", "Selection", "R"}, {"2", "301552", "X", "Truth", "W"}, {"5", "301553", "cat", "Input", "R"}};
		for (String[] a : answers) {
			assertTrue(web.getLastLoadDataWithBaseURL().data.contains("qCode='" + a[1] + "'"));
			page.onPageReady();
			// Only the first question checks Next with nothing answered: the popup appears and no
			// javascript URL is loaded.
			if (a[0].equals("1")) {
				// nothing answered yet: the popup, and nothing is marked
				next.performClick();
				assertEquals("문제를 풀지 않았네요.", shadow.getNextStartedActivity().getStringExtra("message"));
				assertFalse(web.getLastLoadedUrl() != null && web.getLastLoadedUrl().startsWith("javascript:"));
			}
			page.selAnswer(a[0], a[1], "0", a[2]);
			StandIns.await(() -> true);
			next.performClick();
			// Next marks the question by calling endQuestion on the object for its question type.
			assertTrue(web.getLastLoadedUrl().startsWith("javascript:" + a[3] + ".endQuestion('{"));
			assertTrue(web.getLastLoadedUrl().contains("\"marking\":\"" + a[4] + "\""));
			// markingCheck(true) is the page saying marking finished, and only then is Next
			// enabled.
			page.markingCheck(true);
			StandIns.await(() -> true);
			assertTrue(next.isEnabled());
			// The last question's button reads next_session; the others read next_question.
			assertEquals(unit.getString(a == answers[2] ? R.string.next_session : R.string.next_question), next.getText().toString());
			next.performClick();
		}
		return next(unit);
	}

	@Test
	public void theBridgeShowsTheStepsAndTheSavedUnitLeadsToTheNextStep() throws Exception {
		BridgeActivity bridge = bridgeFromList("Sample Reader 1 1B");
		for (int tab : new int[]{R.id.rlt_listening, R.id.rlt_speaking, R.id.rlt_writing})
			assertEquals(View.VISIBLE, bridge.findViewById(tab).getVisibility());
		assertEquals(View.GONE, bridge.findViewById(R.id.rlt_testing).getVisibility());
		assertChosen(bridge, R.id.rlt_listening, "Listening&Reading", R.color.color_bridge_txt_listening, R.string.bridge_text_listening);
		assertEquals(bridge.getColor(R.color.color_bridge_bg_listening), ((ColorDrawable) bridge.findViewById(R.id.per_bg).getBackground()).getColor());
		assertEquals(View.GONE, bridge.findViewById(R.id.txt_test_comment).getVisibility());
		// the tabs after the first keep their percent margin
		View speaking = bridge.findViewById(R.id.rlt_speaking);
		View tabs = (View) speaking.getParent();
		assertTrue(tabs.getWidth() > 0);
		// The margin is 1.5% of the tab row's width, rounded; for a 1000 px row that is 15.
		assertEquals(Math.round(tabs.getWidth() * 0.015f), ((ViewGroup.MarginLayoutParams) speaking.getLayoutParams()).leftMargin);

		Intent after = takeTheUnit(start(bridge));
		assertEquals(BridgeActivity.class.getName(), after.getComponent().getClassName());
		assertEquals("D", after.getStringExtra("exam_list_type"));
		SchoolData.Saved saved = server.data.saves.get("50011");
		assertEquals("1", saved.status);
		// The keys run 1, 2, 3 although the third question's first argument was 5. The wrongly
		// answered O/X question is stored with 0.
		assertEquals("1=[1, 2] 2=[0, X] 3=[1, cat]", answers(saved));

		// the next bridge: the unit done, speaking chosen, and Start asks for the speaking item
		bridge = bridge(after);
		// Step 0 now has study status 1, meaning done.
		assertEquals(1, Global.bridgeInfo.getBridge(0).getStudy_Status());
		assertFalse(bridge.findViewById(R.id.rlt_listening).isSelected());
		assertChosen(bridge, R.id.rlt_speaking, "Speaking", R.color.color_bridge_txt_speaking, R.string.bridge_text_speaking);
		Intent speakingItem = start(bridge);
		assertEquals(SpeakingActivity.class.getName(), speakingItem.getComponent().getClassName());
	}

	/** Made again without the study it was opened for (Global.examList null): the bridge goes back to the list. */
	@Test
	public void withoutItsStudyTheBridgeGoesBackToTheList() throws Exception {
		// A null examList makes the bridge behave as if it were made again without the study it
		// was opened for.
		Global.examList = null;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BridgeActivity.class).putExtra("exam_list_type", "D");
		BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, intent).setup().get();
		assertEquals(ListActivity.class.getName(), shadowOf(bridge).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theLastStepSavedLeadsToTheResults() throws Exception {
		// a daily study of the unit alone
		for (SchoolData.Study s : server.data.studies)
			if (s.code.equals("2416"))
				s.steps.subList(1, s.steps.size()).clear();
		Intent after = takeTheUnit(start(bridgeFromList("Sample Reader 1 1B")));
		assertEquals(ResultActivity.class.getName(), after.getComponent().getClassName());
		assertEquals("1", server.data.saves.get("50011").status);
	}
}
