package com.zalravan.fourskillbefly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;

import com.zalravan.fourskillbefly.popup.PopupYesNo;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The settings screen from the study list's menu: version, storage, and what each button starts. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends StandInServerTest {
	@Test
	public void showsVersionAndStorageAndItsButtonsOpenWhatTheyName() throws Exception {
		// the device's storage, mounted, under the app's folder: 1,000,000 blocks of 4 KB, a quarter free
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// ShadowStatFs counts blocks of 4096 bytes, so the total is 1,000,000 × 4096 =
		// 4,096,000,000 bytes, or 3,906.25 MB at 1,048,576 bytes per MB. The 250,000 free blocks
		// give 976.56 MB, and the screen shows both values cut to whole megabytes.
		ShadowStatFs.registerStats(Global.BEFLY_PATH, 1000000, 250000, 250000);
		ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
		list.findViewById(R.id.btn_menu).performClick();
		list.findViewById(R.id.btn_option).performClick();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("v1.9.0", ((TextView) setting.findViewById(R.id.txt_version)).getText().toString());
		assertEquals("사용가능한 메모리 : 976MB / 전체 메모리 :3,906MB", ((TextView) setting.findViewById(R.id.txt_data_chk)).getText().toString());

		ShadowActivity shadow = shadowOf(setting);
		setting.findViewById(R.id.btn_wifi).performClick();
		// Wi-Fi is started for a result, so it comes off the for-result queue. The three settings
		// screens below come off the plain started queue instead.
		ShadowActivity.IntentForResult wifi = shadow.getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, wifi.intent.getAction());
		assertEquals("닫기", wifi.intent.getStringExtra("extra_prefs_set_back_text"));
		String[][] settingsScreens = {{"btn_bluetooth", "com.android.settings.bluetooth.BluetoothSettings"},
				{"btn_display", "com.android.settings.DisplaySettings"}, {"btn_date", "com.android.settings.DateTimeSettingsSetupWizard"}};
		for (String[] button : settingsScreens) {
			setting.findViewById(setting.getResources().getIdentifier(button[0], "id", setting.getPackageName())).performClick();
			Intent next = shadow.getNextStartedActivity();
			assertEquals(button[0], "com.android.settings", next.getComponent().getPackageName());
			assertEquals(button[0], button[1], next.getComponent().getClassName());
		}
		setting.findViewById(R.id.btn_clear).performClick();
		// Clear deletes nothing at once: it starts the yes/no popup for a result, and the deletion
		// waits for that answer (see the second test).
		ShadowActivity.IntentForResult clear = shadow.getNextStartedActivityForResult();
		assertEquals(PopupYesNo.class.getName(), clear.intent.getComponent().getClassName());
		assertEquals("저장된 학습 데이타를 삭제하여 저장공간을 확보합니다. \r\n초기화를 하시겠습니까?", clear.intent.getStringExtra("message"));

		setting.findViewById(R.id.btn_close).performClick();
		assertTrue(setting.isFinishing());
	}

	/** The update from the settings: the version check names a newer version, the APK goes to the installer; "clear" empties the study folder. */
	@Test
	public void updateCheckAndDataClear() throws Exception {
		StandIns.forgetFileProviderRoots();
		server.appVersion = "1.10.0"; // newer than the app's 1.9.0, component by component
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(setting);
		setting.findViewById(R.id.btn_update).performClick();
		// The version check replies in the background, so the main looper is pumped until the
		// screen asks, through a for-result popup, whether to update.
		assertTrue(StandIns.await(() -> shadow.peekNextStartedActivityForResult() != null));
		ShadowActivity.IntentForResult ask = shadow.getNextStartedActivityForResult();
		assertEquals(100, ask.requestCode);
		shadow.receiveResult(ask.intent, Activity.RESULT_OK, null);
		Intent[] install = new Intent[1];
		// The one-element array lets the lambda keep the intent it pops. Each call takes the next
		// started intent, so any started before the installer's ACTION_VIEW are passed over.
		assertTrue(StandIns.await(() -> (install[0] = shadow.getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(install[0].getAction())));
		assertEquals("content://com.zalravan.fourskillbefly.fileprovider/app_files/FSBEFLY/update/FourSkillBefly.apk", install[0].getData().toString());
		assertTrue(new File(Global.BEFLY_FULL_PATH + "update/FourSkillBefly.apk").exists());

		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.btn_clear).performClick();
		// Answering yes to the clear popup removes the whole study folder, the downloaded APK with
		// it.
		shadowOf(setting).receiveResult(shadowOf(setting).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertFalse(new File(Global.BEFLY_FULL_PATH).exists());
	}

	/** The version check tapped twice before its reply names this version: two alerts, each closed by its own 확인. */
	@Test
	public void twoAlertsCloseEachByItsOwnButton() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.btn_update).performClick();
		setting.findViewById(R.id.btn_update).performClick();
		List<Dialog> alerts = ShadowDialog.getShownDialogs();
		// Both taps are made before the server replies, so each reply opens its own alert; the
		// wait runs the looper until two have shown.
		assertTrue(StandIns.await(() -> alerts.size() == 2));
		// The later alert is closed first. If a button closed the most recent alert rather than
		// its own, the first alert would stay open.
		alerts.get(1).findViewById(R.id.text_yes).performClick();
		alerts.get(0).findViewById(R.id.text_yes).performClick();
		assertFalse(alerts.get(0).isShowing());
	}
}
