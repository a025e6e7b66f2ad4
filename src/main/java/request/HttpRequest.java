package request;

// SKELETON (compile only): to be replaced by the real class.
public class HttpRequest {
	public HttpRequest(String url, String method, String body) { throw new UnsupportedOperationException("skeleton"); }
	public void execute() { throw new UnsupportedOperationException("skeleton"); }
}
