// Replacement server that stands in for the app's back ends (news API, media cloud, shop,
// collector) in tests and in the start command: HTTPS on 443 and HTTP on 80 of the loopback
// address, routed by path and query (host names do not matter), data in memory (see Db).
// Start it with Server.start() (idempotent), or standalone from the project directory with
// java -cp target/test-classes backend.Server (-Dbackend.https=PORT -Dbackend.http=PORT move it).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Server {

	interface Handler {
		Object handle(Req r) throws Exception;
	}

	static final Map<String, Handler> routes = new HashMap<>();
	private static HttpServer http, https;
	private static volatile boolean down;

	static {
		UserApi.register(routes);
		ArticleApi.register(routes);
		LiveApi.register(routes);
		AroundApi.register(routes);
		MessageApi.register(routes);
		RewardApi.register(routes);
		MediaCloud.register(routes);
		Shop.register(routes);
		Collector.register(routes);
		Files.register(routes);
		Pages.register(routes);
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("[backend] serving https :" + https.getAddress().getPort() + " and http :" + http.getAddress().getPort());
	}

	/**
	 * Starts both listeners once per JVM. Robolectric loads test code in a sandbox class loader,
	 * so a call from there is handed to the copy of this class in the system class loader: one
	 * server and one set of data per JVM, whichever loader calls. Call it in @BeforeClass, before
	 * Robolectric installs Conscrypt: the SSL engine is warmed here.
	 */
	public static synchronized void start() throws Exception {
		if (home() != Server.class) {
			up("start", new Class<?>[0]);
			return;
		}
		if (https != null) return;
		KeyStore ks = KeyStore.getInstance("PKCS12");
		char[] pw = "changeit".toCharArray();
		try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "stubs/server.p12"))) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		ctx.createSSLEngine();
		InetAddress lo = InetAddress.getLoopbackAddress();
		HttpsServer s = HttpsServer.create(new InetSocketAddress(lo, Integer.getInteger("backend.https", 443)), 0);
		s.setHttpsConfigurator(new HttpsConfigurator(ctx));
		HttpServer h = HttpServer.create(new InetSocketAddress(lo, Integer.getInteger("backend.http", 80)), 0);
		for (HttpServer x : new HttpServer[] {s, h}) {
			x.createContext("/", Server::serve);
			x.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			}));
			x.start();
		}
		https = s;
		http = h;
		Db.seed();
	}

	/** The last SMS code "sent" to this phone number (also printed to the log), or null. */
	public static String smsCode(String mobile) throws Exception {
		if (home() != Server.class) return (String) up("smsCode", new Class<?>[] {String.class}, mobile);
		synchronized (Db.class) {
			return Db.lastSms.get(mobile);
		}
	}

	/** The uid registered for this phone number, or 0. */
	public static int uidOf(String mobile) throws Exception {
		if (home() != Server.class) return (Integer) up("uidOf", new Class<?>[] {String.class}, mobile);
		synchronized (Db.class) {
			Map<String, Object> u = Db.one("user", m -> mobile.equals(m.get("mobile")));
			return u == null ? 0 : Db.i(u, "id");
		}
	}

	/**
	 * Money paid into a wallet from outside the app (a reader's tip on the web page, a fee):
	 * money in yuan, e.g. "120.50"; type as in the record list (2 article tip, 5 fee, 6 live tip).
	 */
	public static void income(int uid, String money, int type, String message) throws Exception {
		if (home() != Server.class) {
			up("income", new Class<?>[] {int.class, String.class, int.class, String.class}, uid, money, type, message);
			return;
		}
		synchronized (Db.class) {
			RewardApi.move(uid, RewardApi.cents(money), type, message);
		}
	}

	/**
	 * An invitation sent by a media unit or store admin (outside the app): kind "appid" or
	 * "media_id" (media unit id) or "shop_id" (store id).
	 */
	public static void invite(int uid, String kind, int id, String content) throws Exception {
		if (home() != Server.class) {
			up("invite", new Class<?>[] {int.class, String.class, int.class, String.class}, uid, kind, id, content);
			return;
		}
		synchronized (Db.class) {
			MediaCloud.invite(uid, kind, id, content);
		}
	}

	/** While down, every request is answered 503, as a back end out of reach; a test switches it. */
	public static void down(boolean on) throws Exception {
		if (home() != Server.class) {
			up("down", new Class<?>[] {boolean.class}, on);
			return;
		}
		down = on;
	}

	private static Class<?> home() {
		try {
			return Class.forName(Server.class.getName(), false, ClassLoader.getSystemClassLoader());
		} catch (ClassNotFoundException e) {
			return Server.class;
		}
	}

	private static Object up(String name, Class<?>[] types, Object... args) throws Exception {
		try {
			return home().getMethod(name, types).invoke(null, args);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	/** Route key: "api/ctl/act" for /api/..., else the path plus "#" and op, act, ctl or app. */
	static String key(Req r) {
		String p = r.path;
		if (p.startsWith("/api/")) {
			String[] s = p.substring(5).split("/", -1);
			return ("api/" + s[0] + "/" + (s.length > 1 ? s[1] : "")).toLowerCase();
		}
		if (p.startsWith("/files/") || p.startsWith("/static/") || p.startsWith("/Study/")) return p.substring(0, p.indexOf('/', 1) + 1);
		String tag = null;
		if (p.endsWith(".php")) {
			tag = !r.get("op").isEmpty() ? r.get("op") : "laigao".equals(r.get("ctl")) ? r.get("act") : !r.get("ctl").isEmpty() ? r.get("ctl") : r.get("app");
		}
		return tag == null || tag.isEmpty() ? p : p + "#" + tag;
	}

	/** The answer's bytes: Raw as it is, a String as HTML, anything else as JSON. */
	private static Req.Raw render(Object out) {
		if (out instanceof Req.Raw) return (Req.Raw) out;
		if (out instanceof String) return new Req.Raw("text/html; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
		return new Req.Raw("application/json; charset=utf-8", Req.json(out).getBytes(StandardCharsets.UTF_8));
	}

	private static void serve(HttpExchange ex) {
		try {
			if (down) {
				ex.sendResponseHeaders(503, -1);
				return;
			}
			Req r = new Req(ex);
			String k = key(r);
			Handler h = routes.get(k);
			Req.Raw out;
			int code = 200;
			if (h == null) {
				System.out.println("[backend] no endpoint for " + ex.getRequestMethod() + " " + ex.getRequestURI());
				code = 404;
				out = render(Req.fail("no such endpoint: " + k));
			} else if (k.startsWith("/collect/")) {
				out = render(h.handle(r)); // fetches pages, maybe from this server: not under the lock
			} else {
				synchronized (Db.class) {
					out = render(h.handle(r));
				}
			}
			ex.getResponseHeaders().set("Content-Type", out.type);
			ex.sendResponseHeaders(code, out.data.length == 0 ? -1 : out.data.length);
			ex.getResponseBody().write(out.data);
		} catch (Throwable e) {
			System.out.println("[backend] " + ex.getRequestURI() + " failed: " + e);
			e.printStackTrace(System.out);
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}
}
