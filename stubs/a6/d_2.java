package a6;

// SKELETON (compile only): to be replaced by the real class.
public interface d_2<T> {
	void a(i_2<T> task);
}
