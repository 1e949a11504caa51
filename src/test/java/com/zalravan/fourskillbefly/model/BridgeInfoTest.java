/*
 * Checks how BridgeInfo chooses a step. getNextBridge gives the first step with status 0, and
 * getNextBridgeChk tells whether any step comes after it.
 */
package com.zalravan.fourskillbefly.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The day's steps: the bridge offers the first step not yet studied, and says whether more follow. */
@RunWith(RobolectricTestRunner.class)
public class BridgeInfoTest {

	/**
	 * Builds a step from its kind and status; the tests use 1 for a studied step and 0 for one not
	 * yet studied.
	 */
	private static Bridge step(int kind, int status) {
		Bridge b = new Bridge();
		b.setStudy_Kind(kind);
		b.setStudy_Status(status);
		return b;
	}

	@Test
	public void nextBridgeIsTheFirstUnstudiedStep() {
		BridgeInfo info = new BridgeInfo();
		info.addBridge(step(1, 1));
		info.addBridge(step(12, 0));
		info.addBridge(step(13, 0));

		// With statuses 1, 0, 0 the next step is kind 12, and kind 13 still follows it, so the
		// check is true.
		assertEquals(12, info.getNextBridge().getStudy_Kind());
		assertTrue(info.getNextBridgeChk());
	}

	@Test
	public void theLastStepHasNoBridgeAfterIt() {
		BridgeInfo info = new BridgeInfo();
		info.addBridge(step(1, 1));
		info.addBridge(step(12, 0));

		// Kind 12 is the last of the two steps, so nothing follows it and the check is false.
		assertEquals(12, info.getNextBridge().getStudy_Kind());
		assertFalse(info.getNextBridgeChk());
	}
}
