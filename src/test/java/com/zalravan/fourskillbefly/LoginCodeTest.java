/*
 * Runs LoginActivity in the two modes where a short code signs a student in: run mode 2, with a
 * forest code keyed in on LoginForestActivity through device keys, and the hybrid mode, where an
 * account provider is installed and a centre password goes into WYHybridLoginPopup. setUp grants
 * the two permissions and ticks the notice away so the start goes on to login, and tearDown puts
 * back each Global the tests change, since they are static and would otherwise carry into the next
 * test. next waits for one started screen, takes it and checks its class. The last test calls the
 * centre request directly and reads its reply map.
 */
package com.zalravan.fourskillbefly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.widget.EditText;

import com.zalravan.fourskillbefly.http.RequestSBMPhpPost;
import com.zalravan.fourskillbefly.popup.PopupYes;
import com.zalravan.fourskillbefly.popup.WYHybridLoginPopup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.providers.AccountInfoProvider;

/** The forest code on LoginForestActivity and the center password on WYHybridLoginPopup, from the launcher on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidCallShadow.class)
public class LoginCodeTest extends StandInServerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Global.isLoginPopup = false; // a login popup left open by an earlier test would keep Utility.loginPopup from opening one
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
		StandIns.tickNoticeAway(app);
	}

	@After
	public void tearDown() {
		Global.appRunMode = 1;
		Global.isWooyongHybrid = false;
		Global.isLoginPopup = false;
		Global.mCenter = "0";
		Global.mTeacherNo = "0";
		Global.mLMSStatus = "0";
		Global.mAgencyNo = "";
		Global.mCustomerNo = "";
		Global.memId = "";
		Global.memPw = "";
	}

	/** The next screen the activity starts, once the stand-in has answered and its delays have run. */
	private static Intent next(Activity activity, Class<?> expected) throws Exception {
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(TimedWait.until(() -> shadow.peekNextStartedActivity() != null));
		// Unlike the peek above, this takes the intent off the queue, so a second call waits for
		// the screen started after it.
		Intent next = shadow.getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** A key of the device pressed and let go, times times. */
	private static void key(Activity activity, int code, int times) {
		for (int i = 0; i < times; i++) {
			// Each press sends a down and then an up event, as a device key does.
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
	}

	private static String code(Activity forest) {
		// The four boxes are read left to right, so the string is the code in the order it is
		// keyed.
		String code = "";
		for (int id : new int[]{R.id.num1_edit, R.id.num2_edit, R.id.num3_edit, R.id.num4_edit})
			code += ((EditText) forest.findViewById(id)).getText();
		return code;
	}

	@Test
	public void theForestCodeKeyedInReachesTheStudyListAndAWrongOneStaysWithItsMessage() throws Exception {
		Global.appRunMode = 2;
		Intent launch = new Intent(app, LoginActivity.class);
		launch.putExtra("AgencyNo", "6680222");
		launch.putExtra("TeacherNo", "0");
		launch.putExtra("KEY_CENTER", "1");
		launch.putExtra("TestUrl", "lms.forest.example");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		LoginForestActivity forest = Robolectric.buildActivity(LoginForestActivity.class, next(login, LoginForestActivity.class)).setup().get();
		assertEquals("http://lms.forest.example/", Global.localServer);
		// the LAN icon: off on the test device's mobile network, on once a wired link is the active one
		assertEquals(R.drawable.icon_lan_off, shadowOf(forest.findViewById(R.id.img_wifi).getBackground()).getCreatedFromResId());
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
		// The icon is only checked again after this state-change broadcast has been sent and
		// handled.
		forest.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		StandIns.await(() -> true);
		assertEquals(R.drawable.icon_lan_on, shadowOf(forest.findViewById(R.id.img_wifi).getBackground()).getCreatedFromResId());

		// 87/88 count the selected box up/down, 90/89 move the selection right/left (around the ends), 126 sends
		key(forest, 87, 1);
		key(forest, 90, 1);
		key(forest, 87, 2);
		key(forest, 90, 1);
		key(forest, 87, 3);
		key(forest, 89, 3);
		key(forest, 88, 6);
		assertEquals("1234", code(forest));
		key(forest, 88, 1); // 1233: no student's code
		// Sending 1233 gives the not-registered popup and leaves the code screen open for another
		// try.
		key(forest, 126, 1);
		Intent refused = next(forest, PopupYes.class);
		assertEquals("사용자가 등록되어 있지 않습니다.\n선생님께 문의 하세요", refused.getStringExtra("message"));
		assertFalse(forest.isFinishing());

		// One up on the fourth box makes the code 1234 again, which the server accepts as
		// student01's.
		key(forest, 87, 1);
		key(forest, 126, 1);
		next(forest, ListActivity.class);
		assertTrue(forest.isFinishing());
		assertEquals("100001", Global.mCustomerNo);
		assertEquals("student01", Global.memId);
	}

	@Test
	public void theCenterPasswordReachesTheStudyListAndAWrongOneStaysWithItsMessage() throws Exception {
		// With the hybrid flag set and the account provider installed, LoginActivity starts
		// WYHybridLoginPopup, and the test builds the popup from that intent.
		Global.isWooyongHybrid = true;
		Robolectric.setupContentProvider(AccountInfoProvider.class, AccountInfoProvider.AUTHORITY);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent ask = next(login, WYHybridLoginPopup.class);
		WYHybridLoginPopup popup = Robolectric.buildActivity(WYHybridLoginPopup.class, ask).setup().get();

		((EditText) popup.findViewById(R.id.edit_simple)).setText("2223");
		// 2223 is refused with a toast, and the popup stays open for another try.
		popup.findViewById(R.id.btn_simple_login).performClick();
		assertTrue(TimedWait.until(() -> ShadowToast.getLatestToast() != null));
		assertEquals("등록되지 않은 코드입니다.\n선생님에게 문의해주세요.", ShadowToast.getTextOfLatestToast());
		assertFalse(popup.isFinishing());

		((EditText) popup.findViewById(R.id.edit_simple)).setText("1111");
		popup.findViewById(R.id.btn_simple_login).performClick();
		assertTrue(TimedWait.until(popup::isFinishing));
		assertEquals("student01", Global.memId);
		assertEquals("100001", Global.mCustomerNo);
		// The popup was built as a separate activity, so its result is handed back to
		// LoginActivity by hand; only then does login start the study list.
		shadowOf(login).receiveResult(ask, shadowOf(popup).getResultCode(), null);
		next(login, ListActivity.class);
	}

	/** A dedicated device asks for its centre (RequestSBMPhpPost, before WYHybridLoginPopup's centre password): the one the server's data names for it. */
	@Test
	public void theDedicatedDeviceIsToldItsCentre() throws Exception {
		AtomicReference<Map<String, String>> reply = new AtomicReference<>();
		// The anonymous subclass overrides onPostExecute to keep the reply map, so the test can
		// wait on that instead of on a screen.
		new RequestSBMPhpPost(app) {
			@Override
			protected void onPostExecute(Map<String, String> result) {
				reply.set(result);
			}
		}.getServerInfo();
		assertTrue(StandIns.await(() -> reply.get() != null));
		// The reply's ret_code and i_forestcode are read from the map as the server sent them.
		assertEquals("0000", reply.get().get("ret_code"));
		assertEquals("6680333", reply.get().get("i_forestcode"));
	}
}
