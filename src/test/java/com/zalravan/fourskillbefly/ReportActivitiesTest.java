package com.zalravan.fourskillbefly;

import static com.zalravan.fourskillbefly.ResultSteps.bridgeStart;
import static com.zalravan.fourskillbefly.ResultSteps.next;
import static com.zalravan.fourskillbefly.ResultSteps.open;
import static com.zalravan.fourskillbefly.ResultSteps.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalravan.fourskillbefly.model.BridgeInfo;
import com.zalravan.fourskillbefly.model.ExamList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The test report and the series report, started by intent (nothing in the app starts them). */
@RunWith(RobolectricTestRunner.class)
public class ReportActivitiesTest extends StandInServerTest {
	/**
	 * Study 2500 / 6800 is a T study whose bridge replies with two steps, which is what
	 * bridgeStart("T", 2) waits for.
	 */
	@Before
	public void setUp() throws Exception {
		Global.memId = "student01";
		Global.mCustomerNo = "100001";
		Global.examList = new ExamList();
		Global.examList.setStudy_Code("2500");
		Global.examList.setPCode("6800");
		Global.examList.setProgress_Name("Series Test 1 T1");
	}

	@Test
	public void theTestReportShowsTheCurrentBridgesSavedTestAndLeadsToTodaysResult() throws Exception {
		// the series test, the bridge's current step, saved
		save(bridgeStart("T", 2), "1", "3", "0", "O", "1", "red");

		TestReportActivity report = open(TestReportActivity.class, new Intent(RuntimeEnvironment.getApplication(), TestReportActivity.class));
		ListView rows = report.findViewById(R.id.list_report_list);
		// The report fills its list asynchronously, so the row count is awaited rather than read
		// at once.
		assertTrue(StandIns.await(() -> rows.getAdapter().getCount() == 3));
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < 3; i++)
			marks.append(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.txt_status)).getText());
		// One mark per saved question, in order: right, wrong, right.
		assertEquals("OXO", marks.toString());
		ProgressBar bar = report.findViewById(R.id.progress);
		assertEquals(3, bar.getMax());
		// The bar's 2 of 3 matches the two rows marked O.
		assertEquals(2, bar.getProgress());

		// Leaving for today's result also finishes the report, so back does not return to it.
		report.findViewById(R.id.btn_today_result).performClick();
		assertEquals(ResultActivity.class.getName(), next(report).getComponent().getClassName());
		assertTrue(report.isFinishing());
	}

	@Test
	public void aTestNotSavedYetGivesTheMessageAndNoRows() throws Exception {
		Global.bridgeInfo = new BridgeInfo();
		// The bridge is opened and its steps awaited, but Start is never pressed and nothing is
		// saved.
		open(BridgeActivity.class, new Intent(RuntimeEnvironment.getApplication(), BridgeActivity.class).putExtra("exam_list_type", "T"));
		assertTrue(StandIns.await(() -> Global.bridgeInfo.getBridgeCnt() == 2));

		TestReportActivity report = open(TestReportActivity.class, new Intent(RuntimeEnvironment.getApplication(), TestReportActivity.class));
		// Two toasts are awaited: the first is checked only as having been shown, the second as
		// the latest one.
		assertTrue(StandIns.await(() -> ShadowToast.shownToastCount() == 2));
		assertTrue(ShadowToast.showedToast("결과 값을 가져올 수 없습니다."));
		assertEquals("성적표 정보를 읽기를 실패하였습니다.", ShadowToast.getTextOfLatestToast());
		// After the failed read, the list stays empty rather than keeping earlier rows.
		assertEquals(0, ((ListView) report.findViewById(R.id.list_report_list)).getAdapter().getCount());
	}

	@Test
	public void theSeriesReportShowsItsPageAndGoesBackToTheStudyList() throws Exception {
		SeriesReportActivity report = open(SeriesReportActivity.class, new Intent(RuntimeEnvironment.getApplication(), SeriesReportActivity.class));
		// Only the end of the title is checked, since the start comes from the study shown.
		assertTrue(((TextView) report.findViewById(R.id.txt_title)).getText().toString().endsWith("2권 4A"));

		report.findViewById(R.id.btn_finish).performClick();
		assertEquals(ListActivity.class.getName(), next(report).getComponent().getClassName());
		assertTrue(report.isFinishing());
	}
}
