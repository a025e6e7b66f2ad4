// Stand-in for Google's analytics client: Google's servers can't be had here. It only keeps one
// instance per application context, as the real getInstance does; nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {
	private static FirebaseAnalytics instance;
	private final Context context;

	private FirebaseAnalytics(Context context) {
		this.context = context;
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new FirebaseAnalytics(context.getApplicationContext());
		}
		return instance;
	}
}
