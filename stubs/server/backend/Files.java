// Replacement server that stands in for the app's back ends: uploads (/api/File/upload*, the
// multipart part "file"), kept in memory and served back at /files/{id}/{name}; /static/*.png
// answers a plain solid square for the seed data's pictures.
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

final class Files {
	static void register(Map<String, Server.Handler> m) {
		m.put("api/file/uploadpicture", r -> answer(save(r, "picture")));
		m.put("api/file/uploadvideo", r -> answer(save(r, "video")));
		m.put("api/file/uploadsound", r -> answer(save(r, "sound")));
		m.put("/files/", Files::serve);
		m.put("/static/", Files::placeholder);
	}

	/** Keeps the part "file" and returns its row (id, path, ...), or null when there is none. */
	static Map<String, Object> save(Req r, String kind) {
		Req.Part p = r.files.get("file");
		if (p == null || p.data.length == 0) return null;
		String name = p.filename.replaceAll(".*[/\\\\]", "").replaceAll("[^\\w.-]", "_");
		if (name.isEmpty()) name = kind;
		Map<String, Object> f = Db.insert("file", "kind", kind, "name", name, "type", p.type, "data", p.data, "uid", r.me(), "length", r.get("length"));
		f.put("path", r.base() + "/files/" + f.get("id") + "/" + name);
		return f;
	}

	static Object answer(Map<String, Object> f) {
		if (f == null) return Req.fail("请选择要上传的文件");
		return Req.ok("上传成功", Db.map("id", f.get("id"), "path", f.get("path"), "cover", ""));
	}

	static Object serve(Req r) {
		String[] s = r.path.split("/");
		Map<String, Object> f = s.length > 2 ? Db.get("file", Db.n(s[2])) : null;
		if (f == null) return new Req.Raw("text/plain", new byte[0]);
		String type = Db.s(f, "type");
		return new Req.Raw(type.isEmpty() || type.equals("application/octet-stream") ? guess(Db.s(f, "name")) : type, (byte[]) f.get("data"));
	}

	private static String guess(String name) {
		String n = name.toLowerCase();
		return n.endsWith(".png") ? "image/png" : n.matches(".*\\.jpe?g") ? "image/jpeg" : n.endsWith(".mp4") ? "video/mp4"
				: n.matches(".*\\.(amr|mp3|aac|m4a)") ? "audio/" + n.substring(n.lastIndexOf('.') + 1) : "application/octet-stream";
	}

	/** A 64x64 square in a colour taken from the file name, so different pictures look different. */
	static Object placeholder(Req r) throws Exception {
		BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = 0x404040 | (r.path.hashCode() & 0xBFBFBF);
		for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) im.setRGB(x, y, rgb);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(im, "png", o);
		return new Req.Raw("image/png", o.toByteArray());
	}
}
