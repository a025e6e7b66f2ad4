package com.google.firebase.messaging;

import a6.i_2;

// SKELETON (compile only): to be replaced by the real class.
public class FirebaseMessaging {
	public static FirebaseMessaging f() { throw new UnsupportedOperationException("skeleton"); }
	public i_2<String> i() { throw new UnsupportedOperationException("skeleton"); }
}
