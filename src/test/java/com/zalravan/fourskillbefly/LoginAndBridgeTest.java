package com.zalravan.fourskillbefly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zalravan.fourskillbefly.model.ExamList;
import com.zalravan.fourskillbefly.model.Paper;
import com.zalravan.fourskillbefly.parser.SAXHelper;
import com.zalravan.fourskillbefly.popup.LoginPopup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;

import schoolserver.SchoolServer;

/** Issue 5: the stand-in server refuses a wrong password, and keeps a saved unit result for the next bridge. */
@RunWith(RobolectricTestRunner.class)
public class LoginAndBridgeTest {
	private SchoolServer server;

	@Before
	public void setUp() throws Exception {
		server = SchoolServer.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void loginPopupRefusesAWrongPasswordAndLogsInWithTheRightOne() throws Exception {
		LoginPopup popup = Robolectric.buildActivity(LoginPopup.class).setup().get();
		((EditText) popup.findViewById(R.id.edit_id)).setText("student01");
		((EditText) popup.findViewById(R.id.edit_pw)).setText("wrong");
		popup.findViewById(R.id.btn_login).performClick();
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

	/** The bridge screen of the daily study, after the bridge reply came in. */
	private BridgeActivity bridge() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BridgeActivity.class);
		intent.putExtra("exam_list_type", "D");
		BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, intent).setup().get();
		assertTrue(StandIns.await(() -> Global.bridgeInfo.getBridgeCnt() == 3));
		return bridge;
	}

	@Test
	public void aSavedUnitResultComesBackDoneInTheNextBridge() throws Exception {
		Global.memId = "student01";
		Global.mCustomerNo = "100001";
		Global.examList = new ExamList();
		Global.examList.setStudy_Code("2416");
		BridgeActivity bridge = bridge();
		assertEquals(0, Global.bridgeInfo.getBridge(0).getStudy_Status());

		// Start: the exam reply of the unit step, then its paper as DownActivity writes it
		bridge.findViewById(R.id.btn_Start).performClick();
		ShadowActivity shadow = shadowOf(bridge);
		assertTrue(StandIns.await(() -> shadow.peekNextStartedActivity() != null));
		Intent down = shadow.getNextStartedActivity();
		ShadowActivity downShadow = shadowOf(Robolectric.buildActivity(DownActivity.class, down).setup().get());
		assertTrue(StandIns.await(() -> downShadow.peekNextStartedActivity() != null));
		SAXHelper.parsePaper(new FileInputStream(downShadow.getNextStartedActivity().getStringExtra("PAPER_FILE")));
		Paper paper = SAXHelper.getPaper();

		// every question answered, one wrongly, and saved as the unit screen saves it
		Marker marker = new Marker(bridge, paper, null, null, null);
		marker.setExamResult("1", 0, "1", "2", "1");
		marker.setExamResult("2", 0, "0", "X", "2");
		marker.setExamResult("3", 0, "1", "cat", "5");
		marker.setContentType("unit");
		marker.sendResult(Global.exam, false);
		assertTrue(StandIns.await(() -> shadow.peekNextStartedActivity() != null));
		assertEquals(BridgeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		bridge();
		assertEquals(1, Global.bridgeInfo.getBridge(0).getStudy_Status());
		assertEquals(12, Global.bridgeInfo.getNextBridge().getStudy_Kind());
	}
}
