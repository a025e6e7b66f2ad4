// Stand-in for Google's push messaging client: Google's servers can't be had here. The push
// token is made here (random, once for the process) instead of being issued by the servers.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseMessaging {
	private static FirebaseMessaging instance;
	private String token;

	public static synchronized FirebaseMessaging getInstance() {
		if (instance == null) {
			instance = new FirebaseMessaging();
		}
		return instance;
	}

	/** The token task: completed with this process's token, made on first use. */
	public Task<String> getToken() {
		synchronized (this) {
			if (token == null) {
				byte[] bytes = new byte[32];
				new SecureRandom().nextBytes(bytes);
				token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
			}
		}
		return Tasks.forResult(token);
	}
}
