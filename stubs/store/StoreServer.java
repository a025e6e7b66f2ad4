/*
 * Stand-in for the web store's servers (m.shop.example, m.storefront.example, gi3.shop.example),
 * which can't be reached here. The JVM is pointed at 127.0.0.1 by a hosts file and trusts
 * stubs/store.p12, which is also this server's key store (the javax.net.ssl.trustStore and
 * trustStorePassword system properties). It listens on 127.0.0.1, HTTPS on 443 and HTTP on 80,
 * and serves the same paths on both:
 *   /mobile/app_index_c.jsp              the store's index page, one download call per file
 *   /mobile/content_getDnAddr_cartoon.jsp, /mobile/content_getDnAddr_music.jsp,
 *   /Mobile/App/getDnInfo.do             the http:// address of the file asked for (book, music, file)
 *   /files/...                           the files, with Content-Length and byte ranges
 *   /gi/hello.jsp                        the download log (POST)
 * Its files come from the folder given at start: folder/TYPE/CONTENT/NAME, with TYPE book, music
 * or file, contentID = CONTENT and fileIndex = NAME's place (from 1) in CONTENT's sorted list.
 * Run by itself: java stubs/store/StoreServer.java FOLDER (with the system properties above).
 */
package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StoreServer {

	/** Every request, in order: "METHOD path?query" then " " and its Range header or POST body. */
	public final List<String> received = new CopyOnWriteArrayList<>();

	private final File folder;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private HttpsServer https;
	private HttpServer http;

	private StoreServer(File folder) {
		this.folder = folder;
	}

	public static StoreServer start(File filesFolder) throws Exception {
		StoreServer store = new StoreServer(filesFolder);
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		store.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		store.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		store.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		for (HttpServer server : new HttpServer[] { store.https, store.http }) {
			server.createContext("/", store::handle);
			server.setExecutor(store.executor);
			server.start();
		}
		return store;
	}

	public void stop() {
		https.stop(0);
		http.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		start(new File(args[0]));
		System.out.println("Store stand-in on 127.0.0.1:443 (https) and :80 (http), files from " + args[0]);
	}

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			String extra = ex.getRequestHeaders().getFirst("Range");
			if ("POST".equals(ex.getRequestMethod()))
				extra = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			received.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + (extra == null ? "" : " " + extra));

			if (path.equals("/mobile/app_index_c.jsp"))
				send(ex, 200, "text/html; charset=UTF-8", indexPage());
			else if (path.equals("/mobile/content_getDnAddr_cartoon.jsp"))
				send(ex, 200, "text/plain; charset=UTF-8", address("book", query));
			else if (path.equals("/mobile/content_getDnAddr_music.jsp"))
				send(ex, 200, "text/plain; charset=UTF-8", address("music", query));
			else if (path.equals("/Mobile/App/getDnInfo.do"))
				send(ex, 200, "text/plain; charset=UTF-8", address("file", query));
			else if (path.equals("/gi/hello.jsp") && "POST".equals(ex.getRequestMethod()))
				send(ex, 200, "text/plain", "OK");
			else if (path.startsWith("/files/"))
				sendFile(ex, new File(folder, path.substring(7)), ex.getRequestHeaders().getFirst("Range"));
			else
				send(ex, 404, "text/plain", "Not found");
		} catch (IOException e) {
			// the client went away (a paused or cancelled download)
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private File[] sorted(File dir) {
		File[] files = dir.listFiles();
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}

	// The download address of folder/type/contentID/(fileIndex-th file), or a message without one.
	private String address(String type, String query) throws Exception {
		Map<String, String> params = new HashMap<>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String id = params.getOrDefault("contentID", "");
		File[] files = id.isEmpty() || id.contains("/") || id.startsWith(".") ? new File[0] : sorted(new File(new File(folder, type), id));
		try {
			File file = files[Integer.parseInt(params.get("fileIndex")) - 1];
			return "http://m.shop.example/files/" + type + "/" + encode(id) + "/" + encode(file.getName()) + "\n";
		} catch (RuntimeException e) {
			return "NO FILE: " + type + " " + id + " " + params.get("fileIndex") + "\n";
		}
	}

	private static String encode(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	// A JavaScript string literal, for an HTML attribute.
	private static String js(String s) {
		return html("'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'");
	}

	private String indexPage() {
		StringBuilder page = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body><ul>\n");
		for (String type : new String[] { "book", "music", "file" }) {
			for (File content : sorted(new File(folder, type))) {
				File[] files = sorted(content);
				for (int i = 0; i < files.length; i++) {
					String name = content.getName();
					page.append("<li><a href=\"#\" onclick=\"StoreApp.download(").append(js(type)).append(',').append(js(name))
							.append(",'1',").append(js(name)).append(",'").append(i + 1).append("',").append(js(files[i].getName()))
							.append(',').append(files[i].length()).append(",'','');return false;\">")
							.append(html(type + "/" + name + "/" + files[i].getName())).append("</a></li>\n");
				}
			}
		}
		for (int view = 1; view <= 4; view++)
			page.append("<li><a href=\"#\" onclick=\"StoreApp.openStorageBox(").append(view).append(");return false;\">보관함 ").append(view).append("</a></li>\n");
		return page.append("</ul></body></html>\n").toString();
	}

	private static void send(HttpExchange ex, int code, String type, String text) throws Exception {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	// The file whole (200), or the part a "bytes=START-[END]" Range asks for (206).
	private void sendFile(HttpExchange ex, File file, String range) throws Exception {
		if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator) || !file.isFile()) {
			send(ex, 404, "text/plain", "Not found");
			return;
		}
		long length = file.length(), start = 0, end = length - 1;
		int code = 200;
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
		if (m != null && m.matches()) {
			start = Long.parseLong(m.group(1));
			if (!m.group(2).isEmpty())
				end = Math.min(end, Long.parseLong(m.group(2)));
			if (start > end) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				send(ex, 416, "text/plain", "");
				return;
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		long count = end - start + 1;
		ex.sendResponseHeaders(code, count == 0 ? -1 : count);
		try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
			in.seek(start);
			byte[] buffer = new byte[65536];
			int n;
			while (count > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, count))) > 0) {
				out.write(buffer, 0, n);
				count -= n;
			}
		}
	}
}
