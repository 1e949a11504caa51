package com.zalravan.fourskillbefly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zalravan.fourskillbefly.popup.PopupYesNo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * The side menu of the BaseActivity screens: on the bridge (opened from the study list) settings and
 * the study list; on a result screen opened over the study list settings, and close ends both.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest extends StandInServerTest {
	/**
	 * Kept in a field so the tests can read what the list started and whether it finished.
	 */
	private ListActivity list;

	/** The study list of the student, with its daily row. */
	private View dailyRow(String id, String customerNo) throws Exception {
		Global.memId = id;
		Global.mCustomerNo = customerNo;
		list = Robolectric.buildActivity(ListActivity.class).setup().get();
		ViewGroup daily = list.findViewById(R.id.lin_exam_d_list);
		// The list fills from a server reply, so the looper is pumped until the daily list has its
		// single row.
		assertTrue(StandIns.await(() -> daily.getChildCount() == 1));
		return daily.getChildAt(0);
	}

	@After
	public void tearDown() {
		// The student fields are static and outlive the test, so they are emptied before the next
		// test runs.
		Global.memId = "";
		Global.mCustomerNo = "";
	}

	private static Intent next(Activity activity, Class<?> expected) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The menu opened and one of its buttons pressed; a popup it asks is answered yes. */
	private static void menu(Activity screen, int button, boolean confirm) {
		screen.findViewById(R.id.btn_menu).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lna_menu).getVisibility());
		screen.findViewById(button).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.lna_menu).getVisibility());
		if (confirm) {
			Intent ask = next(screen, PopupYesNo.class);
			PopupYesNo popup = Robolectric.buildActivity(PopupYesNo.class, ask).setup().get();
			popup.findViewById(R.id.text_yes).performClick();
			// The popup's own result code is delivered to the screen as if the popup had returned
			// it. Idling the main looper then runs the work the screen posts in answer.
			shadowOf(screen).receiveResult(ask, shadowOf(popup).getResultCode(), null);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void theBridgesMenuOpensTheSettingsAndGoesBackToTheStudyList() throws Exception {
		dailyRow("student01", "100001").findViewById(R.id.todo_btn).performClick();
		BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, next(list, BridgeActivity.class)).setup().get();
		assertTrue(StandIns.await(() -> Global.bridgeInfo.getBridgeCnt() == 3));

		menu(bridge, R.id.btn_option, false);
		next(bridge, SettingActivity.class);
		// Settings opens over the bridge, which keeps running, whereas going back to the study
		// list below finishes it.
		assertFalse(bridge.isFinishing());

		menu(bridge, R.id.btn_study_list, true);
		next(bridge, ListActivity.class);
		assertTrue(bridge.isFinishing());
	}

	@Test
	public void theResultsMenuOpensTheSettingsAndCloseEndsEveryOpenScreen() throws Exception {
		dailyRow("student02", "100002").findViewById(R.id.done_btn).performClick();
		NewResultActivity result = Robolectric.buildActivity(NewResultActivity.class, next(list, NewResultActivity.class)).setup().get();
		assertFalse(list.isFinishing());
		menu(result, R.id.btn_option, false);
		next(result, SettingActivity.class);

		menu(result, R.id.btn_close, true);
		assertTrue(result.isFinishing());
		// The close is confirmed on the result screen, yet the study list beneath it finishes too.
		assertTrue(list.isFinishing());
	}
}
