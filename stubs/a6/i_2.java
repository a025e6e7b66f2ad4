package a6;

// SKELETON (compile only): to be replaced by the real class.
public class i_2<T> {
	public i_2<T> b(d_2<T> listener) { throw new UnsupportedOperationException("skeleton"); }
	public boolean o() { throw new UnsupportedOperationException("skeleton"); }
	public Exception j() { throw new UnsupportedOperationException("skeleton"); }
	public T k() { throw new UnsupportedOperationException("skeleton"); }
}
