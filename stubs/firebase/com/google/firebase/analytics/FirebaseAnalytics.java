/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), an analytics service
 * that is not served here. User properties are written to the device log; nothing is sent anywhere.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

public class FirebaseAnalytics {
	private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

	public static FirebaseAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	/**
	 * Only logs. Firebase records the property for upload.
	 */
	public void setUserProperty(String name, String value) {
		Log.d("Analytics", name + "=" + value);
	}
}
