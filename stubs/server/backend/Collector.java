// Replacement server that stands in for the app's back ends: the article collector
// (/collect/index.php?ubb=0&gather_type=1&s_url=...). It fetches the page at s_url and answers
// {subject: its title, message: its article (or body) HTML}, without the envelope.
package backend;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Collector {
	static void register(Map<String, Server.Handler> m) {
		m.put("/collect/index.php", Collector::collect);
	}

	static Object collect(Req r) {
		String subject = "", message = "";
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(r.get("s_url")).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			byte[] raw = Req.read(c.getInputStream());
			String ct = c.getContentType() == null ? "" : c.getContentType();
			// the header's charset, else the page's meta charset, else UTF-8
			Matcher cs = Pattern.compile("charset=[\"']?([\\w-]+)", Pattern.CASE_INSENSITIVE).matcher(ct + " " + new String(raw, StandardCharsets.ISO_8859_1));
			String html = new String(raw, cs.find() && Charset.isSupported(cs.group(1)) ? Charset.forName(cs.group(1)) : StandardCharsets.UTF_8);
			html = html.replaceAll("(?is)<(script|style)\\b.*?</\\1>", "");
			subject = part(html, "title").replaceAll("<[^>]*>", "").trim();
			message = part(html, "article");
			if (message.isEmpty()) message = part(html, "body").replaceAll("(?is)<title>.*?</title>", "");
			message = message.trim();
		} catch (Exception e) {
			System.out.println("[backend] collect " + r.get("s_url") + " failed: " + e);
		}
		return Db.map("subject", subject, "message", message);
	}

	private static String part(String html, String tag) {
		Matcher m = Pattern.compile("(?is)<" + tag + "\\b[^>]*>(.*?)</" + tag + ">").matcher(html);
		return m.find() ? m.group(1) : "";
	}
}
