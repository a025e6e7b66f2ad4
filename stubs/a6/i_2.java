// Stand-in for Google Play services' task (here the push token request of
// com.google.firebase.messaging.FirebaseMessaging in this folder): Google's servers can't be had here.
// It is completed once, with a result or an exception, and calls its listeners then (or at once
// when they are added later).
package a6;

import java.util.ArrayList;

public class i_2<T> {
	private final ArrayList<d_2<T>> listeners = new ArrayList<>();
	private boolean complete = false;
	private T result;
	private Exception exception;

	public synchronized void complete(T result, Exception exception) {
		this.result = result;
		this.exception = exception;
		this.complete = true;
		for (d_2<T> listener : listeners) {
			listener.a(this);
		}
		listeners.clear();
	}

	/** Adds a completion listener. */
	public synchronized i_2<T> b(d_2<T> listener) {
		if (complete) {
			listener.a(this);
		} else {
			listeners.add(listener);
		}
		return this;
	}

	/** Successful: completed without an exception. */
	public synchronized boolean o() {
		return complete && exception == null;
	}

	/** The exception, or null. */
	public synchronized Exception j() {
		return exception;
	}

	/** The result. */
	public synchronized T k() {
		return result;
	}
}
