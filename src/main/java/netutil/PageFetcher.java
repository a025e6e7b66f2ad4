package netutil;

// SKELETON (compile only): to be replaced by the real class.
public class PageFetcher {
	public static String fetch(String url) { throw new UnsupportedOperationException("skeleton"); }
}
