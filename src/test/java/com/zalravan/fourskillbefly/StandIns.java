package com.zalravan.fourskillbefly;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.zalravan.fourskillbefly.utils.Preferences;
import com.zalravan.fourskillbefly.utils.Utility;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helper: runs the main looper while background requests to the stand-in server
 * (schoolserver.SchoolServer, started by the test) come back, until the condition holds.
 */
public final class StandIns {
	private StandIns() {
	}

	/** At most 20 s; returns whether the condition came true. */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		// 400 passes of 50 ms make the 20 s limit. The looper is idled before each check, so a
		// condition that is already true returns without sleeping.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			// The sleep gives background requests time to finish between passes.
			Thread.sleep(50);
		}
		return false;
	}

	/**
	 * FileProvider keeps the folders of the first app it served in a static cache, while each
	 * Robolectric test has an app with folders of its own: a test that hands a file through it
	 * starts with an empty cache.
	 */
	public static void forgetFileProviderRoots() throws Exception {
		// The cache is reached through the private field name "sCache" in androidx's FileProvider.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	/** The notice's "3일간 보지 않기" ticked today: what LoginActivity.setConfig stores, the deadline today + 3, so no notice shows. */
	public static void tickNoticeAway(Context context) {
		Calendar deadline = Calendar.getInstance();
		// The deadline is three days from today, e.g. ticked on the 1st it lasts until the 4th.
		deadline.add(Calendar.DATE, 3);
		Preferences.setShowNoti(context, Utility.getCurrentYYYYMMDD2(deadline));
	}
}
