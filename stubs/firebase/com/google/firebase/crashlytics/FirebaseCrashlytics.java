/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), a crash-report
 * service that is not served here. It keeps the calls the app makes working: breadcrumbs and the
 * user id go to the device log, nothing is sent anywhere.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
	private static final String TAG = "Crashlytics";
	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

	/**
	 * Off by default here. Crashlytics collects by default.
	 */
	private boolean collectionEnabled = false;

	public static FirebaseCrashlytics getInstance() {
		return INSTANCE;
	}

	public void setCrashlyticsCollectionEnabled(boolean enabled) {
		collectionEnabled = enabled;
	}

	public void log(String message) {
		if (collectionEnabled) {
			Log.d(TAG, String.valueOf(message));
		}
	}

	public void setUserId(String id) {
		if (collectionEnabled) {
			Log.d(TAG, "user " + id);
		}
	}
}
