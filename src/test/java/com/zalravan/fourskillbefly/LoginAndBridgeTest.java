/*
 * Logs in through the login popups against the test server by filling the id and password fields
 * and pressing the login button. A refused password leaves the popup open with a toast, and the
 * right one finishes it with RESULT_OK after putting the student's id and customer number into
 * Global. The second test empties the server's app version and runs both popup classes through the
 * same steps, so the login must still succeed when the version check's reply carries no version.
 */
package com.zalravan.fourskillbefly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.zalravan.fourskillbefly.popup.LoginPopup;
import com.zalravan.fourskillbefly.popup.WYHybridLoginPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The stand-in server refuses a wrong password (a saved unit result in the next bridge: BridgeUnitTest). */
@RunWith(RobolectricTestRunner.class)
public class LoginAndBridgeTest extends StandInServerTest {
	@Test
	public void loginPopupRefusesAWrongPasswordAndLogsInWithTheRightOne() throws Exception {
		LoginPopup popup = Robolectric.buildActivity(LoginPopup.class).setup().get();
		((EditText) popup.findViewById(R.id.edit_id)).setText("student01");
		((EditText) popup.findViewById(R.id.edit_pw)).setText("wrong");
		popup.findViewById(R.id.btn_login).performClick();
		// The reply comes back after the click returns, so the test waits for the toast before
		// reading it.
		assertTrue(StandIns.await(() -> ShadowToast.getLatestToast() != null));
		assertEquals("아이디와 비밀번호를 확인해주세요.", ShadowToast.getTextOfLatestToast());
		assertFalse(popup.isFinishing());

		((EditText) popup.findViewById(R.id.edit_pw)).setText("pass0101");
		popup.findViewById(R.id.btn_login).performClick();
		assertTrue(StandIns.await(popup::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
		assertEquals("student01", Global.memId);
		assertEquals("100001", Global.mCustomerNo);
	}

	/** The version check's reply names no version (the server's is empty, so it leaves the element out): either login popup still logs in. */
	@Test
	public void aVersionReplyWithoutItsVersionStillLogsIn() throws Exception {
		server.appVersion = "";
		for (Class<? extends Activity> popupClass : Arrays.asList(LoginPopup.class, WYHybridLoginPopup.class)) {
			Activity popup = Robolectric.buildActivity(popupClass).setup().get();
			((EditText) popup.findViewById(R.id.edit_id)).setText("student01");
			((EditText) popup.findViewById(R.id.edit_pw)).setText("pass0101");
			popup.findViewById(R.id.btn_login).performClick();
			// The popup's simple name is the assertion message, which tells which of the two
			// classes failed.
			assertTrue(popupClass.getSimpleName(), StandIns.await(popup::isFinishing));
			assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
		}
	}
}
