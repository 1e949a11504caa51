package com.zalravan.fourskillbefly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalravan.fourskillbefly.http.HttpRequest;
import com.zalravan.fourskillbefly.http.IRequestRawResult;
import com.zalravan.fourskillbefly.http.RequestRawAsync;
import com.zalravan.fourskillbefly.model.BridgeInfo;
import com.zalravan.fourskillbefly.parser.SAXHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileInputStream;

/** Test helper for the result screens' tests: the screens' own joins, and saving steps as the app saves them. */
final class ResultSteps {
	private ResultSteps() {
	}

	/**
	 * This waits for a start and then removes it from the queue, so each call returns the next
	 * intent only once.
	 */
	static Intent next(Activity a) throws Exception {
		ShadowActivity s = shadowOf(a);
		assertTrue(StandIns.await(() -> s.peekNextStartedActivity() != null));
		return s.getNextStartedActivity();
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		// A wrong join fails here, before the activity is built.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The bridge of Global.examList after its reply of steps, and what its Start opens. */
	static Intent bridgeStart(String listType, int steps) throws Exception {
		// A fresh BridgeInfo means the wait sees this bridge's step count, not one left over from
		// before.
		Global.bridgeInfo = new BridgeInfo();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BridgeActivity.class).putExtra("exam_list_type", listType);
		BridgeActivity bridge = open(BridgeActivity.class, i);
		assertTrue(StandIns.await(() -> Global.bridgeInfo.getBridgeCnt() == steps)); // a semester (steps 0) asks for no bridge
		bridge.findViewById(R.id.btn_Start).performClick();
		return next(bridge);
	}

	/**
	 * The paper that the bridge's Start leads DownActivity to, answered (right "1"/"0", answer per question)
	 * and saved by Marker as the test screens save it; the screen Marker answers on.
	 */
	static Activity save(Intent down, String... answers) throws Exception {
		SAXHelper.parsePaper(new FileInputStream(next(open(DownActivity.class, down)).getStringExtra("PAPER_FILE")));
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		Marker marker = new Marker(screen, SAXHelper.getPaper(), null, null, null);
		// Answers come in pairs of right flag and answer, and questions are numbered from 1. An
		// odd last value is ignored.
		for (int q = 0; q < answers.length / 2; q++)
			marker.setExamResult("" + (q + 1), 0, answers[2 * q], answers[2 * q + 1], "1");
		// The content type is "unit" whatever the list type, as the test screens save it.
		marker.setContentType("unit");
		marker.sendResult(Global.exam, false);
		return screen;
	}

	/** One request of the app's http package, sent as its screens send it; the reply body. */
	static String send(HttpRequest r) throws Exception {
		// The one-element array lets the callback hand the reply back out.
		String[] reply = new String[1];
		RequestRawAsync task = new RequestRawAsync(RuntimeEnvironment.getApplication(), new IRequestRawResult() {
			@Override
			public void requestRawOnSuccess(String code, String type, String body) {
				reply[0] = body;
			}

			@Override
			public void requestRawOnError(String code, String message) {
				// An error returns its code in place of the body, so callers compare it like any
				// reply.
				reply[0] = code;
			}
		});
		task.setHttpRequest(r);
		task.execute("");
		assertTrue(StandIns.await(() -> reply[0] != null));
		return reply[0];
	}
}
