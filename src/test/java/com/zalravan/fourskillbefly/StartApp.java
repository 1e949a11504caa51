package com.zalravan.fourskillbefly;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import schoolserver.SchoolServer;

/**
 * The start (not part of the test run; README: mvn -q test -Pstart): the stand-in school server, and the
 * app's launcher LoginActivity started in Robolectric as a launching app starts it, with the mId and
 * mPassword extras of student01 of the server's data. The permissions it asks for are granted, its notice is
 * closed with 닫기, and it goes its own way to the study list (ListActivity). Each screen reached is printed (activity and visible
 * texts) and drawn to target/start-N-Activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidCallShadow.class, qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * Its record in the server's data also supplies the password hash, so the extras match what
	 * the server checks.
	 */
	private static final String USER = "student01";
	private final Application app = RuntimeEnvironment.getApplication();
	private int shown = 0;

	@Test
	public void start() throws Exception {
		SchoolServer server = SchoolServer.start(0);
		try {
			// 실행하는 앱이 넘기는 로그인 정보 (the login app's password form, SHA-256 hex)
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, LoginActivity.class.getName());
			launch.putExtra("mId", USER);
			// The launching app sends the hash, not the plain password, so the value comes from
			// the server's own record.
			launch.putExtra("mPassword", server.data.user(USER).passwordHash());
			Activity screen = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
			show(screen);
			// The loop ends only on reaching ListActivity, or returns when a screen starts nothing
			// within TimedWait's 200 steps.
			while (!(screen instanceof ListActivity)) {
				ShadowActivity shadow = shadowOf(screen);
				// Looked up anew for each screen. The lambda below needs it effectively final.
				View notice = screen.findViewById(R.id.intro_notification_layout);
				// Either event ends the wait. A shown notice is handled first, so it is closed
				// before any queued start is taken.
				if (!TimedWait.until(() -> shadow.peekNextStartedActivity() != null || notice != null && notice.isShown())) {
					System.out.println("[start] stopped: " + screen.getClass().getSimpleName() + " starts no further screen");
					return;
				}
				if (notice != null && notice.isShown()) {
					// 공지: drawn, then closed with 닫기
					show(screen);
					screen.findViewById(R.id.intro_notification_btn_close).performClick();
					System.out.println("[start] notice closed (닫기)");
					continue;
				}
				Intent next = shadow.getNextStartedActivity();
				// Robolectric records a permission request as a started activity. No dialog
				// answers it, so the grant and the result callback are both made here.
				if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
					ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
					shadowOf(app).grantPermissions(asked.requestedPermissions);
					// One PERMISSION_GRANTED per requested permission, in the same order.
					int[] granted = new int[asked.requestedPermissions.length];
					Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
					screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
					System.out.println("[start] permissions granted: " + String.join(", ", asked.requestedPermissions));
					continue;
				}
				// The intent must name a component. The screen is built with that intent, so it
				// gets the extras it was started with.
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				// 3 s of its clock (1.5 s real) for its own requests to be answered
				for (int i = 0; i < 30; i++) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
					Thread.sleep(50);
				}
				show(screen);
			}
		} finally {
			server.stop();
		}
	}

	/** Prints the screen's activity and visible texts, and draws it to a PNG under target/. */
	private void show(Activity screen) throws Exception {
		View decor = screen.getWindow().getDecorView();
		List<String> texts = new ArrayList<>();
		texts(decor, texts);
		// The pre-increment numbers screens from 1, and the PNG names use that number.
		System.out.println("[start] screen " + (++shown) + ": " + screen.getClass().getName());
		for (String t : texts)
			System.out.println("[start]   " + t.replace("\n", " / "));
		// The decor must be laid out. createBitmap rejects a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The target/ folder must already exist, or FileOutputStream throws.
		File png = new File("target/start-" + shown + "-" + screen.getClass().getSimpleName() + ".png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[start]   -> " + png.getPath());
	}

	/**
	 * Depth-first in child order. A view that is not shown is skipped with its whole subtree.
	 */
	private static void texts(View v, List<String> out) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
	}
}
