/*
 * Opens ListeningActivity on a copy of a paper resource, edited by plain text replacement, and
 * steps through it by calling the page's JavascriptInterface the way the viewer script would. The
 * activity's replies are read back from the WebView shadow: page() gives the last HTML handed to
 * loadDataWithBaseURL, and getLastLoadedUrl gives the javascript: calls made after it. Work the
 * activity posts to the main looper only runs when idle is called, so each answer and each marking
 * step is followed by it.
 */
package com.zalravan.fourskillbefly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/**
 * A unit test on a paper file: a choice and an O/X question on the first page, a typed answer on the
 * second. JS does not run here, so the test calls JSInterface as viewer.js does.
 */
@RunWith(RobolectricTestRunner.class)
public class ListeningViewerTest {

	/**
	 * Filled by open; every test calls open first, and the helpers below rely on these being set.
	 */
	private ListeningActivity activity;
	private ShadowWebView web;
	private JavascriptInterface page;

	/** The paper, each edit[i] in it replaced by edit[i + 1]. */
	private void open(String contentType, String... edit) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "viewer_paper.xml");
		// REPLACE_EXISTING overwrites any copy left in the files directory, so each open starts
		// from the untouched resource.
		Files.copy(getClass().getResourceAsStream("/paper/viewer_paper.xml"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Edits come in pairs, search text then replacement, applied in order to the whole file,
		// so a later pair can match text an earlier one wrote; an odd count ends in an index out
		// of bounds.
		for (int i = 0; i < edit.length; i += 2)
			Files.writeString(file.toPath(), Files.readString(file.toPath()).replace(edit[i], edit[i + 1]));
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ListeningActivity.class)
				.putExtra("PAPER_FILE", file.getPath())
				.putExtra("PAPER_TITLE", "Viewer")
				.putExtra("content_type", contentType);
		activity = Robolectric.buildActivity(ListeningActivity.class, it).setup().get();
		web = shadowOf((WebView) activity.findViewById(R.id.webView1));
		// The name is the one the activity registered the interface under; the cast allows direct
		// calls to its methods.
		page = (JavascriptInterface) web.getJavascriptInterface("JSInterface");
	}

	private String page() {
		return web.getLastLoadDataWithBaseURL().data;
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void next() {
		activity.findViewById(R.id.btn_next).performClick();
		idle();
	}

	@Test
	@Config(shadows = WebDebugShadow.class)
	public void answersAreMarkedAndTheNextGroupLoads() throws Exception {
		open("xml", "AnsRule=\"1\" Answer=\"apple\"", "AnsRule=\"13\" Answer=\"apple\""); // the third question takes rules 1 and 3
		assertFalse(WebDebugShadow.debugging); // the page can't be inspected remotely in a release build
		String first = page();
		assertTrue(first.contains("Which animal barks?"));
		assertTrue(first.contains("Selection.selectExample(1,7001,'2',1,0,1,'2')"));
		assertTrue(first.contains("A dog can swim."));
		assertTrue(first.contains("Truth.selectTruth(2,7002,'X',1,0,'O')"));
		assertTrue(first.contains("file:///android_asset/js/viewer.js"));

		// The answers are only sent after the page reports that it is ready.
		page.onPageReady();
		page.selAnswer("1", "7001", "0", "2");
		page.selAnswer("2", "7002", "0", "X");
		idle();

		next();
		// Marking goes one question at a time: Next asks the page to end the choice question with
		// its mark, and the O/X question's end call only comes once markingCheck has acknowledged
		// the first.
		assertTrue(web.getLastLoadedUrl().startsWith("javascript:Selection.endQuestion('{"));
		assertTrue(web.getLastLoadedUrl().contains("\"marking\":\"R\""));
		page.markingCheck(true);
		idle();
		assertTrue(web.getLastLoadedUrl().startsWith("javascript:Truth.endQuestion('{"));
		assertTrue(web.getLastLoadedUrl().contains("\"marking\":\"W\""));
		page.markingCheck(true);
		idle();
		// With both questions on the page marked, the button shows the next-question label, and
		// the following click loads the second page.
		assertEquals(activity.getString(R.string.next_question), ((Button) activity.findViewById(R.id.btn_next)).getText().toString());

		next();
		assertTrue(page().contains("id='inputbox-7003-0-1'"));
		page.onPageReady();
		page.selAnswer("5", "7003", "0", "apple");
		idle();
		next();
		assertTrue(web.getLastLoadedUrl().startsWith("javascript:Input.endQuestion('{"));
		assertTrue(web.getLastLoadedUrl().contains("\"marking\":\"R\""));
	}

	/** Wrong answers retried are numbered from 1: the first group, its second question of two items, is 1~3, the next 4. */
	@Test
	public void retriedWrongAnswersAreNumberedOnAfterAGroupOfSeveral() throws Exception {
		// Three edit pairs: the O/X question becomes two items answered O then X, and both
		// questions get GroupID 1 so they form one group; the counter then spans 1 for the choice
		// question and 2 and 3 for the two items.
		open("unit_wrong", "Answer=\"O\" GroupCount=\"1\"", "Answer=\"O||X\" GroupCount=\"2\"",
				"Text=\"A dog", "GroupID=\"1\" Text=\"A dog", "<OX ", "<OX GroupID=\"1\" ");
		TextView number = activity.findViewById(R.id.tv_question_cnt);
		assertEquals("1~3", number.getText().toString());
		page.onPageReady();
		page.selAnswer("1", "7001", "0", "2");
		page.selAnswer("2", "7002", "0", "O||X");
		idle();
		next();
		// Two acknowledgements, one for each question of the group, before the next click moves on
		// to question 4.
		page.markingCheck(true);
		idle();
		page.markingCheck(true);
		idle();
		next();
		assertEquals("4", number.getText().toString());
	}

	@Test
	public void reviewPagingWaitsForThePageToBeReady() throws Exception {
		open("unit_review");
		assertTrue(page().contains("qCode='7001'"));

		// Before onPageReady the right arrow leaves the page alone, so the HTML still holds the
		// first question's code.
		activity.findViewById(R.id.ib_right).performClick();
		assertTrue(page().contains("qCode='7001'"));

		page.onPageReady();
		idle();
		// In review the ready page is first sent the end call with its saved answer; only after
		// that does the arrow load the page holding 7003.
		assertTrue(web.getLastLoadedUrl().startsWith("javascript:Selection.endQuestion('{"));
		activity.findViewById(R.id.ib_right).performClick();
		assertTrue(page().contains("qCode='7003'"));
	}
}
