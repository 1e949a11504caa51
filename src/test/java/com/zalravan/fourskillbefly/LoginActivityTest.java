package com.zalravan.fourskillbefly;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.zalravan.fourskillbefly.popup.LoginPopup;
import com.zalravan.fourskillbefly.popup.PopupYes;
import com.zalravan.fourskillbefly.popup.PopupYesNo;
import com.zalravan.fourskillbefly.utils.Preferences;
import com.zalravan.fourskillbefly.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.zip.ZipInputStream;

import standin.providers.LoginInfoProvider;

/**
 * The start (permissions, notices, version check) and the update, from the launcher
 * LoginActivity; with them the two ways the credentials come in without a popup: the launching
 * app's extras mId/mPassword, and the login app's provider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidCallShadow.class)
public class LoginActivityTest extends StandInServerTest {
	/**
	 * The permissions the start asks for, in the order of its request. The denial test compares
	 * this array as it is.
	 */
	private static final String[] ASKED = {Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS};
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Global.isLoginPopup = false; // a login popup left open by an earlier test would keep Utility.loginPopup from opening one
		StandIns.tickNoticeAway(app); // no notice (the first test has it shown)
	}

	/**
	 * Resets what the launches set, including the provider's user, so no test depends on the order
	 * the tests run in.
	 */
	@After
	public void tearDown() {
		Global.memId = "";
		Global.memPw = "";
		Global.mCustomerNo = "";
		Global.mAgencyNo = "";
		LoginInfoProvider.userId = "student01";
	}

	/** LoginActivity as a launching app starts it, with the credentials it hands on (null: none). */
	private LoginActivity launch(String id, String password) {
		Intent intent = new Intent(app, LoginActivity.class);
		// With no id there are no extras at all, so the start falls back to the login app's
		// provider.
		if (id != null) {
			intent.putExtra("mId", id);
			intent.putExtra("mPassword", password);
		}
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/** The class (or, for the system's screens, the action) of the next screen it starts. */
	private static String next(Activity activity) throws Exception {
		ShadowActivity shadow = shadowOf(activity);
		// Screens start only after network replies, so this waits for one. Peeking leaves the
		// intent in place for the test to take.
		assertTrue(TimedWait.until(() -> shadow.peekNextStartedActivity() != null));
		// The system's screens, such as the permission request, are started by an action and have
		// no component.
		return shadow.peekNextStartedActivity().getComponent() == null ? shadow.peekNextStartedActivity().getAction()
				: shadow.peekNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void withPermissionsGrantedTheNoticeTickedAwayThreeDaysAgoShowsAndThenTheLaunchingAppsCredentialsReachTheStudyList() throws Exception {
		Preferences.setShowNoti(app, Utility.getCurrentDate()); // "3일간 보지 않기" three days ago stored that day + 3: today
		shadowOf(app).grantPermissions(ASKED);
		LoginActivity login = launch("student01", server.data.user("student01").passwordHash());

		// notices over https: no urgent one (uc.html), the regular one (n.html) shown until 닫기
		View notice = login.findViewById(R.id.intro_notification_layout);
		// The notice shows only after it has been fetched, so this waits for it.
		assertTrue(TimedWait.until(() -> notice.getVisibility() == View.VISIBLE));
		assertEquals("https://app.company.example/mobile/notice/m4sb/n.html",
				shadowOf((WebView) login.findViewById(R.id.intro_notification_webview)).getLastLoadedUrl());
		// Closing the notice is what lets the start go on to the version check and login.
		login.findViewById(R.id.intro_notification_btn_close).performClick();
		// version check 1.9.0, login with the handed-in password, version check
		assertEquals(ListActivity.class.getName(), next(login));
		assertTrue(login.isFinishing());
		assertEquals("student01", Global.memId);
		assertEquals("100001", Global.mCustomerNo);
	}

	/** The start with a notice server that takes the connection and never answers (it drops it after 20 s): the start waits a few seconds, then goes on. */
	@Test
	public void aNoticeServerThatNeverAnswersHoldsTheStartOnlyAFewSeconds() throws Exception {
		// accept is never called, so a connection completes in the backlog of one and then waits
		// for bytes that never come.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty("https.proxyPort", "" + silent.getLocalPort());
		// Closes the socket after 20 s. That ends the stalled connection well after the 15 s bound
		// checked below.
		new Thread(() -> {
			try {
				Thread.sleep(20000);
				silent.close();
			} catch (Exception e) {
			}
		}).start();
		shadowOf(app).grantPermissions(ASKED);
		long start = System.currentTimeMillis();
		assertEquals(ListActivity.class.getName(), next(launch("student01", server.data.user("student01").passwordHash())));
		// Under 15 s, before the 20 s drop, so the app's own wait gave up rather than the
		// connection.
		assertTrue(System.currentTimeMillis() - start < 15000);
	}

	@Test
	public void theAskedPermissionsDeniedEndTheStartWithItsMessage() throws Exception {
		LoginActivity login = launch("student01", server.data.user("student01").passwordHash());
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next(login));
		ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
		assertArrayEquals(ASKED, asked.requestedPermissions);

		// Denying one of the two asked permissions is enough to end the start.
		login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		assertEquals("권한 동의 후 사용가능합니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(TimedWait.until(login::isFinishing));
		// Takes the permission request's intent. Nothing may have been started after it.
		shadowOf(login).getNextStartedActivity();
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aWrongHandedInPasswordOpensTheLoginPopup() throws Exception {
		shadowOf(app).grantPermissions(ASKED);
		LoginActivity login = launch("student01", "wrong");
		assertEquals(LoginPopup.class.getName(), next(login));
		// A wrong handed-in password leaves LoginActivity open behind the popup, with no user set.
		assertFalse(login.isFinishing());
		assertEquals("", Global.memId);
	}

	@Test
	public void theLoginAppsStudentGoesStraightToTheStudyList() throws Exception {
		Robolectric.setupContentProvider(LoginInfoProvider.class, LoginInfoProvider.AUTHORITY);
		shadowOf(app).grantPermissions(ASKED);
		LoginActivity login = launch(null, null);
		assertEquals(ListActivity.class.getName(), next(login));
		assertEquals("student01", Global.memId);
		assertEquals("100001", Global.mCustomerNo);
	}

	@Test
	public void theLoginAppWithNobodySignedInGivesItsPopup() throws Exception {
		LoginInfoProvider.userId = "nobody";
		Robolectric.setupContentProvider(LoginInfoProvider.class, LoginInfoProvider.AUTHORITY);
		shadowOf(app).grantPermissions(ASKED);
		LoginActivity login = launch(null, null);
		assertEquals(PopupYes.class.getName(), next(login));
		// This takes the popup intent that next only peeked at.
		assertEquals(login.getString(R.string.string_no_login), shadowOf(login).getNextStartedActivity().getStringExtra("message"));
	}

	/** Accepting the update downloads the APK and hands it to the installer through the FileProvider. */
	@Test
	public void aNewerVersionBringsTheUpdatePopupAndTheApkGoesToTheInstaller() throws Exception {
		StandIns.forgetFileProviderRoots();
		server.appVersion = "1.10.0"; // newer than the app's 1.9.0, component by component
		Robolectric.setupContentProvider(LoginInfoProvider.class, LoginInfoProvider.AUTHORITY);
		shadowOf(app).grantPermissions(ASKED);
		LoginActivity login = launch(null, null);
		assertEquals(PopupYesNo.class.getName(), next(login));
		Intent ask = shadowOf(login).getNextStartedActivity();
		PopupYesNo popup = Robolectric.buildActivity(PopupYesNo.class, ask).setup().get();
		popup.findViewById(R.id.text_yes).performClick();
		assertTrue(popup.isFinishing());
		// Hands the popup's result back to LoginActivity as Android would on its return. The
		// download starts from there.
		shadowOf(login).receiveResult(ask, shadowOf(popup).getResultCode(), null);

		// Looked for on the application, where the install intent is recorded once the download
		// has finished.
		assertTrue(TimedWait.until(() -> shadowOf(app).peekNextStartedActivity() != null));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		Uri apk = install.getData();
		assertEquals("content", apk.getScheme());
		assertEquals("com.zalravan.fourskillbefly.fileprovider", apk.getAuthority());
		// The installer can read the content URI only with this grant.
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals("/app_files/FSBEFLY/update/FourSkillBefly.apk", apk.getPath());
		// the file it names, the stand-in's package of the version it was served as
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(Global.BEFLY_FULL_PATH + "update/FourSkillBefly.apk"))) {
			assertEquals("version.txt", in.getNextEntry().getName());
			assertEquals("1.10.0", new String(in.readAllBytes(), "UTF-8"));
		}
	}
}
