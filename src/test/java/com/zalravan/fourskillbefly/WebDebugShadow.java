package com.zalravan.fourskillbefly;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** WebView's remote debugging switch, kept as Android keeps it, one for all the app's WebViews (Robolectric's own keeps nothing). */
@Implements(WebView.class)
public class WebDebugShadow extends ShadowWebView {
	/**
	 * Static, so there is one value for all WebViews. Nothing here resets it between tests.
	 */
	static boolean debugging;

	@Implementation
	public static void setWebContentsDebuggingEnabled(boolean enabled) {
		debugging = enabled;
	}
}
