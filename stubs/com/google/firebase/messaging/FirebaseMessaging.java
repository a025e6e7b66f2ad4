// Stand-in for Google's push messaging client: Google's servers can't be had here. The push
// token is made here (random, once for the process) instead of being issued by the servers.
package com.google.firebase.messaging;

import a6.i_2;

import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseMessaging {
	private static FirebaseMessaging instance;
	private String token;

	/** The instance. */
	public static synchronized FirebaseMessaging f() {
		if (instance == null) {
			instance = new FirebaseMessaging();
		}
		return instance;
	}

	/** The token task: completed with this process's token, made on first use. */
	public i_2<String> i() {
		i_2<String> task = new i_2<>();
		synchronized (this) {
			if (token == null) {
				byte[] bytes = new byte[32];
				new SecureRandom().nextBytes(bytes);
				token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
			}
		}
		task.complete(token, null);
		return task;
	}
}
