/*
 * Exercises the app's test-mode paths under Robolectric. From a LoginActivity built with test mode
 * on, the exam-list button leads through PaperListActivity to ListeningActivity, and the verify
 * button leads to VerifyActivity, whose JavaScript interface opens ListeningActivity or
 * SpeakingActivity. MainActivity is also driven on a paper copied from the assets. Robolectric
 * only records started activities, so each test builds every next screen itself from the Intent
 * the previous one started. Global.TEST and the login globals are static state shared by all
 * tests, so setUp sets them before each test and tearDown turns test mode off afterwards.
 */
package com.zalravan.fourskillbefly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalravan.fourskillbefly.utils.Globals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The screens LoginActivity offers in test mode (Global.TEST): bundled papers, the verify page; and MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class TestToolsTest extends StandInServerTest {
	/**
	 * Clears memId and mCustomerNo before each test, so a login left in the static globals by an
	 * earlier test in the same JVM does not carry over.
	 */
	@Before
	public void setUp() throws Exception {
		Global.TEST = true;
		Global.memId = null;
		Global.mCustomerNo = null;
	}

	/**
	 * Global.TEST is static, so leaving it true would put later test classes in the same run into
	 * test mode.
	 */
	@After
	public void tearDown() {
		Global.TEST = false;
	}

	/** The launcher with permissions granted, past its notices, with the test buttons shown. */
	private static LoginActivity login() throws Exception {
		// Granted on the shadow application before the activity is built, so both permissions are
		// already in place when LoginActivity starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
		StandIns.tickNoticeAway(RuntimeEnvironment.getApplication());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Moves the main looper one second on, so messages posted up to a second ahead are
		// handled. The verify button becoming visible is then polled as the sign that the test
		// buttons are shown.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(StandIns.await(() -> login.findViewById(R.id.btn_verify).getVisibility() == View.VISIBLE));
		return login;
	}

	/** The next activity the screen started of that class (the launcher also starts its login popup). */
	private static Intent started(Activity from, Class<?> cls) throws Exception {
		// A one-element array lets the lambda store the match, since a lambda can only read
		// effectively final locals.
		Intent[] found = new Intent[1];
		assertTrue(StandIns.await(() -> {
			// Each poll drains started intents one at a time and drops those of other classes,
			// such as the login popup. Because found[0] == null is checked first, draining stops
			// at the first match, so later intents stay queued for the next call.
			for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; )
				if (i.getComponent().getClassName().equals(cls.getName()))
					found[0] = i;
			return found[0] != null;
		}));
		return found[0];
	}

	@Test
	public void aBundledPaperIsListedDownloadedWithItsFilesAndOpened() throws Exception {
		LoginActivity login = login();
		login.findViewById(R.id.btn_exam_list).performClick();
		PaperListActivity list = Robolectric.buildActivity(PaperListActivity.class, started(login, PaperListActivity.class)).setup().get();
		ListView papers = list.findViewById(R.id.paperList);
		// The list must hold exactly one entry, the bundled paper 29001.
		assertEquals(1, papers.getAdapter().getCount());
		View row = papers.getAdapter().getView(0, null, papers);
		// A row's title is the paper's title followed by its file name in brackets.
		assertEquals("Sample Reader - Test Paper [29001.xml]", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

		// Clicking the row must leave the paper in BEFLY_FULL_PATH plus its code, for example
		// …29001/29001.xml together with pic1.jpg and q1.mp3, by the time ListeningActivity is
		// started.
		papers.performItemClick(row, 0, 0);
		Intent open = started(list, ListeningActivity.class);
		String dir = Global.BEFLY_FULL_PATH + "29001";
		assertEquals(dir + "/29001.xml", open.getStringExtra("PAPER_FILE"));
		assertEquals("Sample Reader - Test Paper", open.getStringExtra("PAPER_TITLE"));
		assertTrue(new File(dir, "pic1.jpg").length() > 0 && new File(dir, "q1.mp3").length() > 0);

		ListeningActivity paper = Robolectric.buildActivity(ListeningActivity.class, open).setup().get();
		String html = shadowOf((WebView) paper.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("Listen and choose the animal you hear."));
		assertTrue(html.contains("file://" + dir + "/pic1.jpg"));
	}

	/** The arguments of the verify page's link that calls JSInterface.method for that paper or item. */
	private static String[] link(String page, String method, String content) {
		// Captures the text between "('" and "')" in a JSInterface.method('…') call, stopping
		// before the first ')', then splits it on "','". For example,
		// JSInterface.getVerifyXml('a','20990','c') captures a','20990','c and gives the arguments
		// a, 20990, c.
		Matcher m = Pattern.compile("JSInterface\\." + method + "\\('([^)]*)'\\)").matcher(page);
		while (m.find()) {
			String[] args = m.group(1).split("','");
			// getVerifyXml links carry the paper code as their second argument, and getVerifyNeat
			// links carry the item code as their third. The first link whose argument equals
			// content is returned.
			if (args[method.equals("getVerifyXml") ? 1 : 2].equals(content))
				return args;
		}
		// The whole page goes into the message, so a failure shows which links the page did hold.
		throw new AssertionError("no " + method + " link for " + content + " in " + page);
	}

	@Test
	public void theVerifyPageOpensThePaperAndTheSpeakingItemItNames() throws Exception {
		LoginActivity login = login();
		login.findViewById(R.id.btn_verify).performClick();
		VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, started(login, VerifyActivity.class)).setup().get();
		ShadowWebView web = shadowOf((WebView) verify.findViewById(R.id.webView1));
		// The first page VerifyActivity loads is the verify base URL itself.
		assertEquals(Globals.VERFIY_BASE_URL, web.getLastLoadedUrl());
		verify.findViewById(R.id.btn_input).performClick();
		// btn_input must push a javascript: URL that fills the page's id field.
		assertTrue(web.getLastLoadedUrl().startsWith("javascript:var id = document.getElementsByName('id')"));

		// the page the WebView gets there (its root, /), through the proxy; its links call the JSInterface
		String html = new String(new URL(Globals.VERFIY_BASE_URL + "/").openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(html.contains("name=\"id\""));
		// The test calls the interface registered as JSInterface directly, as the page's links
		// would.
		VerifyActivity.MyJavascriptInterface page = (VerifyActivity.MyJavascriptInterface) web.getJavascriptInterface("JSInterface");
		String[] a = link(html, "getVerifyXml", "20990");
		// All five arguments are passed in the order the link gives them.
		page.getVerifyXml(a[0], a[1], a[2], a[3], a[4]);
		Intent paper = started(verify, ListeningActivity.class);
		assertEquals(Global.BEFLY_FULL_PATH + "20990/20990.xml", paper.getStringExtra("PAPER_FILE"));
		assertEquals("Sample Reader - 1B", paper.getStringExtra("PAPER_TITLE"));
		// content_verify is expected to be "verify" when the paper is opened from the verify page.
		assertEquals("verify", paper.getStringExtra("content_verify"));

		// The item 2639 named by the link must open as BEFLY_FULL_PATH/2639/2639.json.
		a = link(html, "getVerifyNeat", "2639");
		page.getVerifyNeat(a[0], a[1], a[2], a[3], a[4]);
		Intent item = started(verify, SpeakingActivity.class);
		assertEquals(Global.BEFLY_FULL_PATH + "2639/2639.json", item.getStringExtra("NEAT_FILE"));
		assertEquals("verify", item.getStringExtra("content_verify"));
		SpeakingActivity speaking = Robolectric.buildActivity(SpeakingActivity.class, item).setup().get();
		speaking.findViewById(R.id.btn_next).performClick();
		// Opened from the verify page, pressing Next on the speaking item must finish the screen.
		assertTrue(speaking.isFinishing());
	}

	@Test
	public void mainActivityShowsTheGivenPaperAndGoesThroughIt() throws Exception {
		// The paper is copied from the assets into the files dir, so MainActivity gets a plain
		// file path. REPLACE_EXISTING lets a rerun overwrite an earlier copy.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "29001.xml");
		Files.copy(RuntimeEnvironment.getApplication().getAssets().open("test_paper/29001.xml"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("PAPER_FILE", file.getPath()).putExtra("PAPER_TITLE", "Bundled").putExtra("PAPER_TYPE", "1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		ShadowWebView web = shadowOf((WebView) main.findViewById(R.id.webView1));
		assertEquals("Bundled", ((TextView) main.findViewById(R.id.txt_title)).getText().toString());
		// A paper with a single question group shows the counter as 1/1.
		assertEquals("문항 : 1/1", ((TextView) main.findViewById(R.id.tv_question_cnt)).getText().toString());
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("Listen and choose the animal you hear."));

		// the page reports the answer, Next marks it, the page reports the marking, Next closes after the last group
		JavascriptInterface js = (JavascriptInterface) web.getJavascriptInterface("JSInterface");
		js.onPageReady();
		js.selAnswer("1", "309001", "0", "2");
		// The condition is always true, so only the settling that StandIns.await does around its
		// check matters here.
		StandIns.await(() -> true);
		main.findViewById(R.id.btn_next).performClick();
		// The first Next sends the answer to the page's Selection.endQuestion as JSON, with the
		// marking R for the answer chosen in selAnswer.
		assertTrue(web.getLastLoadedUrl().startsWith("javascript:Selection.endQuestion('{"));
		assertTrue(web.getLastLoadedUrl().contains("\"marking\":\"R\""));
		js.markingCheck(true);
		StandIns.await(() -> true);
		// After markingCheck(true), the second Next comes after the only group and must finish
		// MainActivity.
		main.findViewById(R.id.btn_next).performClick();
		assertTrue(main.isFinishing());
	}
}
