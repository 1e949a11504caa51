package com.zalravan.fourskillbefly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** The logged-in user's studies, one row per list type; a row opens its bridge (NewResultActivityTest opens a finished one). */
@RunWith(RobolectricTestRunner.class)
public class ListActivityTest extends StandInServerTest {
	private ListActivity open(String id, String customerNo) throws Exception {
		Global.memId = id;
		Global.mCustomerNo = customerNo;
		ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
		ViewGroup st = list.findViewById(R.id.lin_exam_s_t_list);
		// The rows arrive asynchronously, so the test waits on the child count instead of reading
		// it right after setup.
		assertTrue(StandIns.await(() -> st.getChildCount() == 2));
		return list;
	}

	@Test
	public void aDailyRowOpensItsBridge() throws Exception {
		ListActivity list = open("student01", "100001");
		ViewGroup d = list.findViewById(R.id.lin_exam_d_list);
		assertEquals(1, d.getChildCount());
		View row = d.getChildAt(0);
		assertEquals(View.GONE, row.findViewById(R.id.oxcheck_btn).getVisibility());

		row.findViewById(R.id.todo_btn).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(BridgeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("D", next.getStringExtra("exam_list_type"));
		// The click puts the chosen study into Global.examList as well as starting the bridge; the
		// title check ties that study to the row that was clicked.
		assertEquals("2416", Global.examList.getStudy_Code());
		assertEquals(((TextView) row.findViewById(R.id.txt_d_title)).getText(), Global.examList.getProgress_Name());
	}

	@Test
	public void aServerThatIsDownGivesOneErrorPopup() throws Exception {
		server.stop();
		ShadowActivity list = shadowOf(Robolectric.buildActivity(ListActivity.class).setup().get());
		assertTrue(StandIns.await(() -> ShadowLog.getLogsForTag("RequestRawAsync").size() == 3)); // the three list requests fail
		Thread.sleep(100); // and come back
		// Lets the failed requests' replies be handled before the started screens are counted.
		StandIns.await(() -> true);
		// The first read finds a screen and the second finds none, so the three failures started
		// exactly one popup between them.
		assertNotNull(list.getNextStartedActivity());
		assertNull(list.getNextStartedActivity());
	}
}
