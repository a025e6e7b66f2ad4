/*
 * Opens a GET connection with 15-second connect and read timeouts and returns the whole body
 * decoded as UTF-8. It returns null when the status is not 200 or when any step throws.
 */
package netutil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a page's text with a GET request.
 */
public class PageFetcher {

	// url 의 내용, 읽지 못하면 null
	public static String fetch(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// Any status other than 200 returns null before the body is read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				int length;
				while ((length = in.read(buffer)) != -1)
					out.write(buffer, 0, length);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			// A bad URL, a timeout or a failed read all end here. The finally block still
			// disconnects.
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
