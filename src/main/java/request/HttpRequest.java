/*
 * Opens a connection to url, sets the given method and the form content type, and writes body. It
 * returns the HTTP status code. Exceptions go to the caller, and the connection is disconnected
 * either way.
 */
package request;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a form body (already encoded) to url with the given method.
 */
public class HttpRequest {

	private final String url;
	private final String method;
	private final String body;

	public HttpRequest(String url, String method, String body) {
		this.url = url;
		this.method = method;
		this.body = body;
	}

	// 응답 코드를 반환
	public int execute() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod(method);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				// The body is encoded as ISO-8859-1, so it must already be URL-encoded; characters
				// outside that set become '?'.
				out.write(body.getBytes("ISO-8859-1"));
			}
			return connection.getResponseCode();
		} finally {
			connection.disconnect();
		}
	}
}
