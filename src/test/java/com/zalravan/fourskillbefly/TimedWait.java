package com.zalravan.fourskillbefly;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helper: like StandIns.await, but the main looper's clock moves on 100 ms a step, for the
 * screens' delayed messages (LoginActivity's permission check after 1 s, its next screen after 1.5 s).
 */
public final class TimedWait {
	private TimedWait() {
	}

	/** At most 200 steps (20 s of the looper's clock, about 10 s of real time for the stand-in's replies). */
	public static boolean until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			// The looper is idled before each check, so even a condition that is already true
			// costs one 100 ms step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean())
				return true;
			// There is real time only between checks, for the server's replies. A true result
			// returns without sleeping.
			Thread.sleep(50);
		}
		return false;
	}
}
