// Replacement server that stands in for the app's back ends: one request with its parameters
// (query string, urlencoded or multipart body, /key/value path pairs), the session cookie, and
// the answer helpers (envelope, paging, JSON text).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {
	static final class Part {
		String name, filename, type;
		byte[] data;
	}

	static final class Raw {
		final String type;
		final byte[] data;

		Raw(String type, byte[] data) {
			this.type = type;
			this.data = data;
		}
	}

	static final int PAGE = 20;
	private static final SecureRandom RND = new SecureRandom();

	final HttpExchange ex;
	final String path;
	final Map<String, String> p = new HashMap<>();
	final Map<String, Part> files = new HashMap<>();

	Req(HttpExchange ex) throws Exception {
		this.ex = ex;
		path = ex.getRequestURI().getRawPath();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) form(q, StandardCharsets.UTF_8);
		if (path.startsWith("/api/")) {
			String[] s = path.substring(5).split("/", -1);
			for (int i = 2; i < s.length; i += 2) {
				if (!s[i].isEmpty()) p.put(dec(s[i]), i + 1 < s.length ? dec(s[i + 1]) : "");
			}
		}
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = read(ex.getRequestBody());
		if (body.length == 0) return;
		Matcher cs = Pattern.compile("charset=\"?([\\w-]+)").matcher(ct == null ? "" : ct);
		Charset charset = cs.find() ? Charset.forName(cs.group(1)) : StandardCharsets.UTF_8;
		if (ct != null && ct.startsWith("multipart/")) multipart(body, ct);
		else form(new String(body, charset), charset);
	}

	private static String dec(String s) throws Exception {
		return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
	}

	private void form(String s, Charset cs) throws Exception {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int e = pair.indexOf('=');
			String k = e < 0 ? pair : pair.substring(0, e), v = e < 0 ? "" : pair.substring(e + 1);
			p.put(URLDecoder.decode(k, cs.name()), URLDecoder.decode(v, cs.name()));
		}
	}

	private void multipart(byte[] body, String ct) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
		if (!m.find()) return;
		byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length + 2; // past CRLF
			int next = indexOf(body, delim, start);
			if (next < 0 || start > body.length) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			Part part = new Part();
			part.name = attr(head, "name");
			part.filename = attr(head, "filename");
			Matcher t = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)").matcher(head);
			part.type = t.find() ? t.group(1).trim() : "";
			int end = Math.max(headEnd + 4, next - 2); // drop the CRLF before the delimiter
			part.data = java.util.Arrays.copyOfRange(body, headEnd + 4, end);
			if (part.filename != null) files.put(part.name, part);
			else if (part.name != null) p.put(part.name, new String(part.data, StandardCharsets.UTF_8));
			at = next;
		}
	}

	private static String attr(String head, String name) {
		Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
		return o.toByteArray();
	}

	/** The parameter, or "" when absent. */
	String get(String k) {
		String v = p.get(k);
		return v == null ? "" : v;
	}

	/** The first of these parameters that is not empty, or "". */
	String first(String... keys) {
		for (String k : keys) if (!get(k).isEmpty()) return get(k);
		return "";
	}

	int num(String k) {
		return Db.i(p, k);
	}

	/** Page number: 0 and 1 are both the first page. */
	int page() {
		return Math.max(1, num("page"));
	}

	/** The session user's uid, or 0. */
	int me() {
		String c = ex.getRequestHeaders().getFirst("Cookie");
		Matcher m = Pattern.compile("PHPSESSID=([0-9a-f]+)").matcher(c == null ? "" : c);
		Integer uid = m.find() ? Db.sessions.get(m.group(1)) : null;
		return uid == null ? 0 : uid;
	}

	/** The uid parameter, which media cloud, shop and wallet calls send instead of the session. */
	int uid() {
		return num("uid");
	}

	Map<String, Object> user() {
		return Db.get("user", me());
	}

	/** Starts a session for uid and sets its cookie on the answer. */
	void login(int uid) {
		byte[] b = new byte[16];
		RND.nextBytes(b);
		StringBuilder sid = new StringBuilder();
		for (byte x : b) sid.append(String.format("%02x", x));
		Db.sessions.put(sid.toString(), uid);
		ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + sid + "; path=/");
	}

	/** Scheme and host this request came in on, e.g. "https://news-api.example". */
	String base() {
		String host = ex.getRequestHeaders().getFirst("Host");
		return (ex instanceof HttpsExchange ? "https://" : "http://") + (host == null ? "news-api.example" : host.replaceAll(":(443|80)$", ""));
	}

	static Map<String, Object> result(int code, String msg) {
		return Db.map("result", Db.map("errorCode", code, "errorMessage", msg));
	}

	static Map<String, Object> ok(String msg) {
		return result(1, msg);
	}

	static Map<String, Object> ok(String msg, Object data) {
		Map<String, Object> m = result(1, msg);
		m.put("data", data);
		return m;
	}

	static Map<String, Object> fail(String msg) {
		return result(0, msg);
	}

	/** A list answer: the page of items in "data". */
	static Map<String, Object> list(List<?> all, int page, int size) {
		List<Object> out = new ArrayList<>();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) out.add(all.get(i));
		return ok("", out);
	}

	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		json(b, o);
		return b.toString();
	}

	private static void json(StringBuilder b, Object o) {
		if (o == null) {
			b.append("null");
		} else if (o instanceof Map) {
			b.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				b.append(sep);
				json(b, String.valueOf(e.getKey()));
				b.append(':');
				json(b, e.getValue());
				sep = ",";
			}
			b.append('}');
		} else if (o instanceof Collection) {
			b.append('[');
			String sep = "";
			for (Object x : (Collection<?>) o) {
				b.append(sep);
				json(b, x);
				sep = ",";
			}
			b.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			b.append(o);
		} else {
			b.append('"');
			for (char c : o.toString().toCharArray()) {
				if (c == '"' || c == '\\') b.append('\\').append(c);
				else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
			b.append('"');
		}
	}
}
