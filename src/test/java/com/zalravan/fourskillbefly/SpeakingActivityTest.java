package com.zalravan.fourskillbefly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.zalravan.fourskillbefly.ResultSteps.bridgeStart;
import static com.zalravan.fourskillbefly.ResultSteps.open;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.zalravan.fourskillbefly.model.ExamList;
import com.zalravan.fourskillbefly.popup.PopupYesNo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import schoolserver.SchoolData.Saved;

/** The speaking step of student01's daily study, from the bridge's Start to the next bridge. */
@RunWith(RobolectricTestRunner.class)
public class SpeakingActivityTest extends StandInServerTest {
	@Before
	public void setUp() throws Exception {
		// the unit step (50011) is finished, so the bridge's next step is the speaking item 2639 (50012)
		server.data.save("50011", "1", "_qst_01_1_2_qst_02_1_O_qst_03_1_cat_qst_", false);
		Global.memId = "student01";
		Global.mCustomerNo = "100001";
		Global.examList = new ExamList();
		Global.examList.setStudy_Code("2416");
		Global.examList.setProgress_Name("Sample Reader 1 1B");
		// the microphone gives silence
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
				try { Thread.sleep(5); } catch (InterruptedException e) { }
				// Each read reports an even count of bytes, whole 16-bit samples, without writing
				// the buffer; the sleep keeps the recorder thread from spinning.
				return size & ~1;
			}
		});
	}

	private static Intent next(ShadowActivity from) throws Exception {
		// Started activities can come from background replies, so the looper is pumped until one
		// is queued before it is taken.
		assertTrue(StandIns.await(() -> from.peekNextStartedActivity() != null));
		return from.getNextStartedActivity();
	}

	private static String lastUrl(SpeakingActivity s) {
		return shadowOf((WebView) s.findViewById(R.id.webView1)).getLastLoadedUrl();
	}

	/** The bridge's Start on the speaking step, its download, and the speaking screen DownActivity opens. */
	private SpeakingActivity openSpeaking() throws Exception {
		Intent bi = new Intent(RuntimeEnvironment.getApplication(), BridgeActivity.class).putExtra("exam_list_type", "D");
		BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, bi).setup().get();
		assertTrue(StandIns.await(() -> Global.bridgeInfo.getBridgeCnt() == 3));
		bridge.findViewById(R.id.btn_Start).performClick();
		Intent down = next(shadowOf(bridge));
		assertEquals("speaking", down.getStringExtra("content_type"));

		// DownActivity fetches the item and then starts the speaking screen with the path of the
		// item's JSON, stored under its paper number.
		Intent si = next(shadowOf(Robolectric.buildActivity(DownActivity.class, down).setup().get()));
		assertEquals(SpeakingActivity.class.getName(), si.getComponent().getClassName());
		assertEquals(Global.BEFLY_FULL_PATH + "2639/2639.json", si.getStringExtra("NEAT_FILE"));
		return Robolectric.buildActivity(SpeakingActivity.class, si).setup().get();
	}

	@Test
	@Config(shadows = WebDebugShadow.class)
	public void recordedAnswerIsUploadedSelfCheckedAndSavedThenTheNextBridge() throws Exception {
		SpeakingActivity speaking = openSpeaking();
		assertFalse(WebDebugShadow.debugging); // the page can't be inspected remotely in a release build
		JavascriptInterface js = speaking.jsinterface;
		assertEquals("file:///android_asset/neat/neatspeaking.html", lastUrl(speaking));

		// the page's handshake: start, the item's data, help (skipped), drawn
		js.start();
		// A condition that is true at once still idles the main looper once, which runs the
		// loadUrl the interface posted.
		StandIns.await(() -> true);
		assertEquals("javascript:neatStart(false)", lastUrl(speaking));
		js.getHtmlData();
		StandIns.await(() -> true);
		assertTrue(lastUrl(speaking).startsWith("javascript:getHtmlData({"));
		assertTrue(lastUrl(speaking).contains("Where are you going?"));
		js.openPopup("Help", true);
		StandIns.await(() -> true);
		// Skipping the help popup is what makes the screen ask the page to build its HTML from the
		// JSON.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_skip).performClick();
		assertEquals("javascript:GetHtmlFromJSON();", lastUrl(speaking));
		js.neatDrawingDone("<html><body>item 2639</body></html>");
		StandIns.await(() -> true);
		assertEquals("javascript:SetupViewer()", lastUrl(speaking));
		// The drawn HTML the page sent back is written beside the item's JSON.
		assertTrue(new File(Global.BEFLY_FULL_PATH + "2639/2639.html").isFile());

		// one answer recorded as the page names it (paperNo_questionNo_n.mp3)
		File mp3 = new File(Global.RECORDED_DIR, "2639_33_1.mp3");
		js.recodingStart(mp3.getName());
		// The recorder writes on its own thread, so the test waits until the file has bytes before
		// stopping.
		assertTrue(StandIns.await(() -> mp3.length() > 0));
		js.recodingStop();
		StandIns.await(() -> true);

		// Save: the page is asked for its check, and answers with the upload parameters and its recordings
		speaking.findViewById(R.id.btn_next).performClick();
		assertEquals("javascript:popOpen('popCheck')", lastUrl(speaking));
		// The page's reply carries the upload query and the recording's file name. The recording
		// is uploaded under the item's step 50012 before the self-check dialog with its score rows
		// shows.
		js.openPopup("SelfCheck", true, "paperNo=2639&questionNo=33&questionOrder=1", mp3.getName(), false);
		assertTrue(StandIns.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.radio05) != null));
		Dialog check = ShadowDialog.getLatestDialog();
		Saved saved = server.data.saves.get("50012");
		assertEquals("[2639_33_1.mp3]", saved.uploads.keySet().toString());

		// a row left without a score keeps the self-check open and saves nothing
		int[] scores = {R.id.radio05, R.id.radio14, R.id.radio23, R.id.radio32, R.id.radio41};
		// Each id names a row and a score: radio05 is row 0 given 5, radio14 is row 1 given 4, and
		// so on, which the server later stores as 5,4,3,2,1.
		for (int i = 0; i < 4; i++)
			check.findViewById(scores[i]).performClick();
		check.findViewById(R.id.btn_skip).performClick();
		assertTrue(check.isShowing());
		check.findViewById(scores[4]).performClick();
		check.findViewById(R.id.btn_skip).performClick();
		assertFalse(check.isShowing());

		// FinalSave, then NextNeatCheck (no other speaking item): on to the bridge
		Intent after = next(shadowOf(speaking));
		assertEquals(BridgeActivity.class.getName(), after.getComponent().getClassName());
		assertTrue(speaking.isFinishing());
		assertEquals("1", saved.status);
		assertEquals("5,4,3,2,1", saved.scores);

		Robolectric.buildActivity(BridgeActivity.class, after).setup();
		assertTrue(StandIns.await(() -> Global.bridgeInfo.getBridgeCnt() == 3));
		// Rebuilt from the intent the speaking screen started, the bridge reloads its rows and
		// shows the speaking row, index 1, as done.
		assertEquals(1, Global.bridgeInfo.getBridge(1).getStudy_Status());
		assertEquals(13, Global.bridgeInfo.getCurrentBridge().getStudy_Kind());
	}

	@Test
	public void withoutARecordingTheSelfCheckComesWithoutAnUploadAndAFailedSaveStays() throws Exception {
		SpeakingActivity speaking = openSpeaking();
		speaking.findViewById(R.id.btn_next).performClick();
		// With empty upload parameters and file name, the self-check still opens but nothing is
		// uploaded, so the server holds no save for the step yet.
		speaking.jsinterface.openPopup("SelfCheck", true, "", "", false);
		StandIns.await(() -> true);
		Dialog check = ShadowDialog.getLatestDialog();
		assertTrue(check.isShowing() && check.findViewById(R.id.radio05) != null);
		assertEquals(null, server.data.saves.get("50012"));

		// With the server stopped, the final save fails; the screen shows a retry message in a
		// yes/no popup and stays open.
		server.stop();
		for (int id : new int[]{R.id.radio05, R.id.radio15, R.id.radio25, R.id.radio35, R.id.radio45})
			check.findViewById(id).performClick();
		check.findViewById(R.id.btn_skip).performClick();
		Intent popup = next(shadowOf(speaking));
		assertEquals(PopupYesNo.class.getName(), popup.getComponent().getClassName());
		assertTrue(popup.getStringExtra("message").endsWith("- 잠시후 다시 시도해 주세요."));
		assertFalse(speaking.isFinishing());
	}

	/**
	 * student03's day of two speaking items, one bridge row: the second is downloaded after the first is saved, each is kept
	 * under its own step, and the day ends on the result screen.
	 */
	@Test
	public void aDayOfTwoSpeakingItemsGoesOnToTheSecondSavesEachUnderItsStepAndEndsOnTheResult() throws Exception {
		Global.memId = "student03";
		Global.mCustomerNo = "100003";
		Global.examList.setStudy_Code("4416");
		Intent down = bridgeStart("D", 1);
		// The recordings are written straight to the folder here, without the recorder, so the
		// folder is created first.
		new File(Global.RECORDED_DIR).mkdirs();
		for (String[] item : new String[][]{{"2650", "35"}, {"2639", "33"}}) {
			Intent si = next(shadowOf(open(DownActivity.class, down)));
			assertEquals(Global.BEFLY_FULL_PATH + item[0] + "/" + item[0] + ".json", si.getStringExtra("NEAT_FILE"));
			SpeakingActivity speaking = open(SpeakingActivity.class, si);
			File mp3 = new File(Global.RECORDED_DIR, item[0] + "_" + item[1] + "_1.mp3");
			// Each file holds its paper number, enough for a nonempty upload.
			Files.write(mp3.toPath(), item[0].getBytes());
			speaking.jsinterface.openPopup("SelfCheck", true, "paperNo=" + item[0] + "&questionNo=" + item[1] + "&questionOrder=1", mp3.getName(), false);
			// The previous item's dialog may still be the latest one, so the wait is for a
			// different dialog that has the score rows.
			Dialog old = ShadowDialog.getLatestDialog();
			assertTrue(StandIns.await(() -> ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog().findViewById(R.id.radio05) != null));
			Dialog check = ShadowDialog.getLatestDialog();
			for (int id : new int[]{R.id.radio05, R.id.radio15, R.id.radio25, R.id.radio35, R.id.radio45})
				check.findViewById(id).performClick();
			check.findViewById(R.id.btn_skip).performClick();
			// After the first item this is the DownActivity intent for the second item; after the
			// second it is the result screen.
			down = next(shadowOf(speaking));
		}
		assertEquals(ResultActivity.class.getName(), down.getComponent().getClassName());
		// Each item is kept under its own step, with only its own recording.
		for (String[] step : new String[][]{{"70011", "[2650_35_1.mp3]"}, {"70012", "[2639_33_1.mp3]"}}) {
			assertEquals("1", server.data.saves.get(step[0]).status);
			assertEquals(step[1], server.data.saves.get(step[0]).uploads.keySet().toString());
		}
	}
}
