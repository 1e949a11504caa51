/*
 * Tests the semester report card: a semester paper is fetched through the bridge and DownActivity,
 * graded and saved with Marker as the semester screen saves it, and ResultSemesterActivity is
 * opened on what that save starts. The card is checked for score, average, category chart and
 * question grid, and a number in the grid is followed into SemesterActivity's review of that
 * question. A second case opens the review directly on a resource paper to show that an index
 * selects the group holding that number.
 */
package com.zalravan.fourskillbefly;

import static com.zalravan.fourskillbefly.ResultSteps.bridgeStart;
import static com.zalravan.fourskillbefly.ResultSteps.next;
import static com.zalravan.fourskillbefly.ResultSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalravan.fourskillbefly.model.ExamList;
import com.zalravan.fourskillbefly.parser.SAXHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The semester report card after the semester exam is saved, and the review of one question. */
@RunWith(RobolectricTestRunner.class)
public class ResultSemesterActivityTest extends StandInServerTest {
	/**
	 * Study kind "3" with a semester study; its Study_Name is the exam title the semester screen
	 * shows.
	 */
	@Before
	public void setUp() throws Exception {
		Global.memId = "student01";
		Global.mCustomerNo = "100001";
		Global.examList = new ExamList();
		Global.examList.setStudy_Code("2600");
		Global.examList.setPCode("6900");
		Global.examList.setStudy_Kind("3");
		Global.examList.setStudy_Name("Semester Test 1");
		Global.examList.setProgress_Name("Semester Test 1 S1");
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi") // the tablet's screen, wide enough for the chart beside the grid
	public void theReportCardShowsScoreAverageChartAndGridAndANumberOpensItsReview() throws Exception {
		// the semester paper as DownActivity hands it to SemesterActivity, graded and saved (SemeSave) as that screen saves it
		Intent exam = next(open(DownActivity.class, bridgeStart("S", 0)));
		assertEquals(Global.semesterFile, exam.getStringExtra("PAPER_FILE"));
		// Marker grades against the paper that SAXHelper holds, so the paper must be parsed before
		// Marker is built.
		SAXHelper.parsePaper(new FileInputStream(Global.semesterFile));
		// A bare activity stands as the screen, so next(semester) catches the intent the save
		// starts.
		Activity semester = Robolectric.buildActivity(Activity.class).setup().get();
		Marker marker = new Marker(semester, SAXHelper.getPaper(), null, null, null);
		// Right flags 1, 0, 1 for the three questions: two of three right, with question 2 saved
		// wrong as "O".
		marker.setExamSemesterResult("1", 0, "1", "3", "401551", "580", "1");
		marker.setExamSemesterResult("2", 0, "0", "O", "401552", "560", "2");
		marker.setExamSemesterResult("3", 0, "1", "red", "401553", "540", "5");
		marker.setContentType("semester");
		Global.examResult = marker.getExamResult();
		// Saving with content type "semester" is what leads on to the semester report card.
		marker.sendResult(Global.exam, false);

		ResultSemesterActivity card = open(ResultSemesterActivity.class, next(semester));
		GridView grid = card.findViewById(R.id.gridView1);
		assertTrue(StandIns.await(() -> grid.getAdapter() != null));
		// Two of three gives 66, not 67, and the fraction is shown beside it.
		assertEquals("66점 (2/3)", ((TextView) card.findViewById(R.id.tv_myScore)).getText().toString());
		// With this single save, the average asserted is the same 66.
		assertEquals("66점", ((TextView) card.findViewById(R.id.tv_average)).getText().toString());
		assertEquals(3, card.mCategoryAchieve.size());
		assertEquals("Reading", card.mCategoryAchieve.get(1).categoryName);
		// The Reading category's own ratio is 0 even though the total is 66.
		assertEquals(0, card.mCategoryAchieve.get(1).myScoreRatio);
		// the chart's five dashed gridlines, each drawn alone: a path of one line
		Canvas canvas = new Canvas();
		card.findViewById(R.id.chart).draw(canvas);
		assertEquals(5, shadowOf(canvas).getPathPaintHistoryCount());
		// The fifth path (index 4) holds two points, a single line segment.
		assertEquals(2, shadowOf(shadowOf(canvas).getDrawnPath(4)).getPoints().size());
		assertEquals(3, grid.getAdapter().getCount());
		ImageView second = grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_check);
		// The second cell shows the wrong mark of question 2.
		assertEquals(R.drawable.ico_test_no, shadowOf(second.getDrawable()).getCreatedFromResId());

		// Clicking cell 1's number starts the review with index "1": the index is zero-based, so
		// it names question 2.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_qorder).performClick();
		Intent review = next(card);
		assertEquals("1", review.getStringExtra("index"));
		assertEquals("semester_review", review.getStringExtra("content_type"));
		SemesterActivity reviewed = open(SemesterActivity.class, review);
		ShadowWebView web = shadowOf((WebView) reviewed.findViewById(R.id.webView1));
		// The review page is built around the clicked question's code.
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("qCode='401552'"));
		((JavascriptInterface) web.getJavascriptInterface("JSInterface")).onPageReady();
		StandIns.await(() -> true);
		assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains("\"marking\":\"W\",\"qCode\":\"401552\""));
		// After the page is ready, it gets the saved wrong mark and answer "O", flagged as a
		// review.
		assertTrue(web.getLastLoadedUrl().contains("\"selAnswer\":\"O\",\"isReview\":true"));
	}

	@Test
	public void aNumberReviewedOpensTheGroupHoldingIt() throws Exception {
		// viewer_paper's first group holds numbers 1 and 2, its second number 3, which the card hands as index "2"
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "viewer_paper.xml");
		// SemesterActivity reads its paper from a path, so the resource is copied to a file;
		// REPLACE_EXISTING lets a file left from an earlier run be overwritten.
		Files.copy(getClass().getResourceAsStream("/paper/viewer_paper.xml"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The intent has no component, so the activity is built directly instead of through open,
		// which checks the component's class.
		SemesterActivity reviewed = Robolectric.buildActivity(SemesterActivity.class,
				new Intent().putExtra("index", "2").putExtra("PAPER_FILE", file.getPath())).setup().get();
		assertTrue(shadowOf((WebView) reviewed.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data.contains("qCode='7003'"));
	}
}
