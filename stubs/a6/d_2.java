// Stand-in for Google Play services' task completion listener (push token, see
// com.google.firebase.messaging.FirebaseMessaging in this folder): Google's servers can't be had here.
package a6;

public interface d_2<T> {
	void a(i_2<T> task);
}
