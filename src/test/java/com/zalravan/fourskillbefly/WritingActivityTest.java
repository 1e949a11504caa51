/*
 * Drives a writing item end to end under Robolectric against the server that StandInServerTest
 * provides. DownActivity fetches the item and WritingActivity loads its page; the test plays the
 * page's side by calling the JavaScript interface and clicking the app's dialogs, then reads what
 * reached server.data. writeAndSave is the shared path through help, preview, save confirmation
 * and self-check scores. The tests then check which screen opens next, and one covers review mode,
 * which skips help and saving.
 */
package com.zalravan.fourskillbefly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zalravan.fourskillbefly.model.BridgeInfo;
import com.zalravan.fourskillbefly.model.ExamList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import schoolserver.SchoolData;

/** A writing item from the stand-in server, typed, self-checked and saved; and its review. */
@RunWith(RobolectricTestRunner.class)
public class WritingActivityTest extends StandInServerTest {
	/**
	 * The screens read the login and the day's study from static Global state, so these are set
	 * fresh for each test, with study code 2416.
	 */
	@Before
	public void setUp() throws Exception {
		Global.memId = "student01";
		Global.mCustomerNo = "100001";
		Global.examList = new ExamList();
		Global.examList.setStudy_Code("2416");
		Global.bridgeInfo = new BridgeInfo(); // the writing step is the day's last
	}

	/** DownActivity fetches the item as the bridge or the result screen asks, then the writing screen opens on it. */
	private WritingActivity open(Intent down) throws Exception {
		// Only the downloader's shadow is kept, because the test needs just the Intent it starts.
		ShadowActivity downloader = shadowOf(Robolectric.buildActivity(DownActivity.class, down).setup().get());
		assertTrue(StandIns.await(() -> downloader.peekNextStartedActivity() != null));
		Intent item = downloader.getNextStartedActivity();
		// The download must lead straight to WritingActivity, whichever content type was asked
		// for.
		assertEquals(WritingActivity.class.getName(), item.getComponent().getClassName());
		return Robolectric.buildActivity(WritingActivity.class, item).setup().get();
	}

	/**
	 * Both the plain and the review download use exam_list_type D; the review test adds its own
	 * extras on top.
	 */
	private Intent down(String contentType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownActivity.class);
		intent.putExtra("content_type", contentType);
		intent.putExtra("exam_list_type", "D");
		return intent;
	}

	private static void click(Dialog dialog, int id) {
		// Asserting the dialog is showing first means that clicking a dismissed or never-shown
		// dialog fails the test.
		assertTrue(dialog.isShowing());
		dialog.findViewById(id).performClick();
	}

	/** The writing page as loaded: its WebView, and the JSInterface it calls. */
	private static ShadowWebView web(WritingActivity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.webView1));
	}

	private static JavascriptInterface startPage(WritingActivity screen) {
		// The page is the bundled neatwriting.html asset, and start() is the call the page makes
		// once it has loaded.
		assertEquals("file:///android_asset/neat/neatwriting.html", web(screen).getLastLoadedUrl());
		JavascriptInterface page = (JavascriptInterface) web(screen).getJavascriptInterface("JSInterface");
		page.start();
		return page;
	}

	/** The bridge's Start on the day's writing step (the unit and speaking steps are done), as the user reaches it. */
	private Intent downFromBridge() throws Exception {
		// Saving results 50011 and 50012 with status 1 is what leaves the third step, kind 13, as
		// the current one once the bridge has loaded its three steps.
		server.data.save("50011", "1", "_qst_01_1_2_qst_02_1_O_qst_03_1_cat_qst_", false);
		server.data.save("50012", "1", null, false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BridgeActivity.class).putExtra("exam_list_type", "D");
		BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, intent).setup().get();
		// The bridge count is polled because the steps arrive from the server after the activity
		// is set up.
		assertTrue(StandIns.await(() -> Global.bridgeInfo.getBridgeCnt() == 3));
		assertEquals(13, Global.bridgeInfo.getCurrentBridge().getStudy_Kind());
		bridge.findViewById(R.id.btn_Start).performClick();
		ShadowActivity shadow = shadowOf(bridge);
		assertTrue(StandIns.await(() -> shadow.peekNextStartedActivity() != null));
		Intent down = shadow.getNextStartedActivity();
		// Start on a writing step must open DownActivity with content_type writing.
		assertEquals("writing", down.getStringExtra("content_type"));
		return down;
	}

	/** Types, saves, scores; returns the screen after the final save was sent. */
	private WritingActivity writeAndSave(Intent down, String answer, int... scores) throws Exception {
		WritingActivity screen = open(down);
		JavascriptInterface page = startPage(screen);
		ShadowWebView web = web(screen);
		// A new item starts with neatStart(false); review starts with neatStart(true).
		assertEquals("javascript:neatStart(false)", web.getLastLoadedUrl());
		page.getHtmlData();
		// getHtmlData answers with the item as JSON; 2640 is the writing item in the server's
		// data.
		assertTrue(web.getLastLoadedUrl().contains("\"paperNo\": \"2640\""));
		page.openPopup("Help", true);
		// Skipping Help makes the app ask the page for its HTML with GetHtmlFromJSON. The HTML
		// returned through neatDrawingDone then makes the app call SetupViewer.
		click(ShadowDialog.getLatestDialog(), R.id.btn_skip);
		assertEquals("javascript:GetHtmlFromJSON();", web.getLastLoadedUrl());
		page.neatDrawingDone("<html></html>");
		assertEquals("javascript:SetupViewer()", web.getLastLoadedUrl());

		// the page's preview: the answer and its word count in the app's popup
		page.openPopup("Preview", true, answer, answer.split(" ").length);
		// The word count is the answer split on spaces; for example, "My favourite food is rice."
		// gives 5, shown as "5 words".
		Dialog preview = ShadowDialog.getLatestDialog();
		assertEquals(answer, ((TextView) preview.findViewById(R.id.tv_preview)).getText().toString());
		assertEquals(answer.split(" ").length + " words", ((TextView) preview.findViewById(R.id.tv_words)).getText().toString());
		click(preview, R.id.btn_skip);
		assertFalse(preview.isShowing());

		Button save = screen.findViewById(R.id.btn_next);
		// Outside review the bottom button reads 저장. Confirming with yes makes the app open the
		// page's popCheck popup.
		assertEquals("저장", save.getText().toString());
		save.performClick();
		click(ShadowDialog.getLatestDialog(), R.id.text_yes);
		assertEquals("javascript:popOpen('popCheck')", web.getLastLoadedUrl());

		// The page hands the answer and its word count back through SelfCheck, which shows the
		// app's score dialog.
		page.openPopup("SelfCheck", true, answer, answer.split(" ").length);
		Dialog selfCheck = ShadowDialog.getLatestDialog();
		// Four rows of six radios are indexed by scores[row], so each score must be 0 to 5 and at
		// least four scores must be given. For example, 5,4,3,2 clicks radio05, radio14, radio23
		// and radio32.
		int[][] radio = {{R.id.radio00, R.id.radio01, R.id.radio02, R.id.radio03, R.id.radio04, R.id.radio05},
				{R.id.radio10, R.id.radio11, R.id.radio12, R.id.radio13, R.id.radio14, R.id.radio15},
				{R.id.radio20, R.id.radio21, R.id.radio22, R.id.radio23, R.id.radio24, R.id.radio25},
				{R.id.radio30, R.id.radio31, R.id.radio32, R.id.radio33, R.id.radio34, R.id.radio35}};
		for (int row = 0; row < 4; row++)
			click(selfCheck, radio[row][scores[row]]);
		// Skip on the self-check dialog sends the final save, and the scores arrive there joined
		// by commas.
		click(selfCheck, R.id.btn_skip);
		return screen;
	}

	@Test
	public void typedAnswerAndScoresReachTheFinalSaveAndTheDayGoesOnToItsResult() throws Exception {
		WritingActivity screen = writeAndSave(downFromBridge(), "My favourite food is rice.", 5, 4, 3, 2);
		ShadowActivity shadow = shadowOf(screen);
		assertTrue(StandIns.await(() -> shadow.peekNextStartedActivity() != null));

		// 50013 is the writing step's result code in the server's data; status 1 and the four
		// scores in click order are expected.
		SchoolData.Saved saved = server.data.saves.get("50013");
		assertEquals("1", saved.status);
		assertEquals("5,4,3,2", saved.scores);
		assertEquals("My favourite food is rice.", saved.userAnswer);
		// no other writing item is left and it was the day's last step: the result screen
		assertEquals(ResultActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aNextWritingItemOpensItsDownload() throws Exception {
		// the day holds a second writing item, so the next-item check answers true
		SchoolData.Study study = server.data.studies.get(0);
		// Step is an inner class of SchoolData, so it is created through the data instance. A
		// second kind-13 step with content 2640 and result code 50014 gives the day another
		// writing item.
		SchoolData.Step second = server.data.new Step();
		second.study = study;
		second.kind = 13;
		second.content = "2640";
		second.resultCode = "50014";
		study.steps.add(second);

		// The scores 0,1,2,3 click radio00, radio11, radio22 and radio33.
		WritingActivity screen = writeAndSave(down("writing"), "Rice.", 0, 1, 2, 3);
		ShadowActivity shadow = shadowOf(screen);
		assertTrue(StandIns.await(() -> shadow.peekNextStartedActivity() != null));

		Intent next = shadow.getNextStartedActivity();
		// With another writing item left, the screen reopens DownActivity for it with the same
		// content_type and exam_list_type.
		assertEquals(DownActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("writing", next.getStringExtra("content_type"));
		assertEquals("D", next.getStringExtra("exam_list_type"));
		assertEquals("0,1,2,3", server.data.saves.get("50013").scores);
	}

	@Test
	public void reviewOpensTheSavedItemWithoutHelpOrSaving() throws Exception {
		// The answer is set on the record that save returns, so review has something to show. The
		// save count is kept to prove that review adds no save.
		server.data.save("50013", "1", null, false).userAnswer = "Rice every day.";
		int saves = server.data.saves.size();
		Intent review = down("writing_review");
		review.putExtra("studyCode", "2640");
		review.putExtra("questionKind", "2");
		review.putExtra("studyResultCode", "50013");
		review.putExtra("progressName", "Writing");
		review.putExtra("questionOrder", "1");
		WritingActivity screen = open(review);
		JavascriptInterface page = startPage(screen);
		ShadowWebView web = web(screen);
		assertEquals("javascript:neatStart(true)", web.getLastLoadedUrl());
		page.getHtmlData();
		// Review gets the saved answer back inside the item JSON.
		assertTrue(web.getLastLoadedUrl().contains("\"userAnswer\": \"Rice every day.\""));
		Dialog before = ShadowDialog.getLatestDialog();
		page.openPopup("Help", true);
		assertEquals("javascript:GetHtmlFromJSON();", web.getLastLoadedUrl());
		// In review, Help opens no dialog: the latest dialog is the same object before and after,
		// and the page is asked for its HTML at once.
		assertTrue(before == ShadowDialog.getLatestDialog());

		Button close = screen.findViewById(R.id.btn_next);
		// In review the bottom button reads 닫기 and leads back to ResultActivity.
		assertEquals("닫기", close.getText().toString());
		close.performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(screen.isFinishing());
		assertEquals(saves, server.data.saves.size());
		// No save is added, and the scores stay empty, as the earlier save with null left them.
		assertEquals("", server.data.saves.get("50013").scores);
	}
}
