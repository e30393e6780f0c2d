package com.quararen.yum.laigao.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.quararen.yum.laigao.AppException;
import com.quararen.yum.laigao.utils.PersistentCookieStore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Form posts, uploads and the session cookie, against a small server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private HttpServer server;
	/**
	 * Holds the scheme, host and chosen port, and is set in `startServer`.
	 */
	private String base;
	/** last request body and Cookie header the server saw, per path */
	private final Map<String, String> bodies = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * Both maps are synchronized because the handler writes them on the server's thread while the
	 * test thread reads them.
	 */
	private final Map<String, String> cookies = Collections.synchronizedMap(new HashMap<String, String>());

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system choose a free port, and backlog 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), 0), 0);
		// A single context on "/" catches every path.
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				bodies.put(path, read(ex.getRequestBody()));
				// Stores null when the request carried no Cookie header.
				cookies.put(path, ex.getRequestHeaders().getFirst("Cookie"));
				if (path.equals("/api/user/login")) {
					// Only the login path sets a cookie; later requests prove the client sends it
					// back.
					ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=s42; path=/");
				}
				// Echoing the raw query shows the encoding the client used; for example, "uid=42"
				// comes back as {"query":"uid=42"}, and a request with no query echoes "null".
				byte[] out = (path.equals("/missing") ? "no" : "{\"query\":\"" + ex.getRequestURI().getRawQuery() + "\"}").getBytes("UTF-8");
				ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, out.length);
				ex.getResponseBody().write(out);
				// Closing ends the exchange, so the client's read completes.
				ex.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void loginFormIsPostedAndItsSessionCookieGoesWithLaterCalls() throws Exception {
		HttpUtil.postByHttpClient(ctx, base + "/api/user/login",
				new BasicNameValuePair("username", "13800000000"), new BasicNameValuePair("password", "密 码"));
		// The form is UTF-8 percent-encoded with spaces as '+', so "密 码" arrives as
		// "%E5%AF%86+%E7%A0%81".
		assertEquals("username=13800000000&password=%E5%AF%86+%E7%A0%81", bodies.get("/api/user/login"));

		// A GET appends the parameters as the query string.
		String info = HttpUtil.getByHttpClient(ctx, base + "/api/reward/record", new BasicNameValuePair("uid", "42"));
		assertEquals("{\"query\":\"uid=42\"}", info);
		assertEquals("PHPSESSID=s42", cookies.get("/api/reward/record"));

		// the WebView screens copy the stored cookie for the page host
		Cookie stored = new PersistentCookieStore(ctx).getCookies().get(0);
		assertEquals("s42", stored.getValue());
		assertEquals("127.0.0.1", stored.getDomain());
	}

	@Test
	public void uploadSendsTheFilePartAndTextFields() throws Exception {
		File sound = new File(ctx.getCacheDir(), "rec.amr");
		FileOutputStream out = new FileOutputStream(sound);
		out.write("AUDIO-BYTES".getBytes("UTF-8"));
		out.close();
		Map<String, File> files = new HashMap<String, File>();
		files.put("file", sound);

		HttpUtil.uploadByHttpClient(ctx, base + "/api/File/uploadSound", files, new BasicNameValuePair("length", "7"));
		String body = bodies.get("/api/File/uploadSound");
		// The text field is its own multipart part, with its value "7" between a blank line and
		// the next boundary.
		assertTrue(body, body.contains("name=\"length\"") && body.contains("\r\n\r\n7\r\n"));
		// The file part carries the file's name and its raw bytes.
		assertTrue(body, body.contains("name=\"file\"; filename=\"rec.amr\"") && body.contains("AUDIO-BYTES"));
	}

	@Test
	public void rawSearchWordInThePathReachesTheServer() throws Exception {
		HttpUtil.getByHttpClient(ctx, base + "/api/around/documentlist/page/1/keyword/红 茶");
		// `getPath` returns the decoded path, so the key matches the unencoded words with their
		// space.
		assertTrue(bodies.containsKey("/api/around/documentlist/page/1/keyword/红 茶"));
	}

	@Test
	public void serverErrorIsAnAppException() {
		try {
			// A 404 answer must raise `AppException` instead of returning the body.
			HttpUtil.getByHttpClient(ctx, base + "/missing");
			fail();
		} catch (AppException expected) {
			// callers show their network-error path
		}
	}

	/**
	 * Reads to the end of the stream and decodes the bytes as UTF-8.
	 */
	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		return buf.toString("UTF-8");
	}
}
