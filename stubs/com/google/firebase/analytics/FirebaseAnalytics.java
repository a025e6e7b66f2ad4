package com.google.firebase.analytics;

import android.content.Context;

// SKELETON (compile only): to be replaced by the real class.
public class FirebaseAnalytics {
	public static FirebaseAnalytics getInstance(Context context) { throw new UnsupportedOperationException("skeleton"); }
}
