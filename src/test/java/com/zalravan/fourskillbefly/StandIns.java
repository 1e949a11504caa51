package com.zalravan.fourskillbefly;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(50);
		}
		return false;
	}
}
