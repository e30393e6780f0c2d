package com.quararen.yum.laigao.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quararen.yum.laigao.AppException;
import com.quararen.yum.laigao.utils.PersistentCookieStore;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * HTTP 请求: GET, 表单 POST, 文件上传. 每个请求都带上 PersistentCookieStore 里的会话 cookie,
 * 并把服务器设置的 cookie 存回去. 连接失败或状态码不是 200 时抛出 AppException.
 */
public class HttpUtil {
	private static final String UTF_8 = "UTF-8";
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	public static String getByHttpClient(Context context, String url, NameValuePair... params) throws AppException {
		if (params.length > 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + URLEncodedUtils.format(Arrays.asList(params), UTF_8);
		}
		return execute(context, new HttpGet(escape(url)));
	}

	public static String postByHttpClient(Context context, String url, NameValuePair... params) throws AppException {
		HttpPost post = new HttpPost(escape(url));
		try {
			post.setEntity(new UrlEncodedFormEntity(Arrays.asList(params), UTF_8));
		} catch (IOException e) {
			throw new AppException(e);
		}
		return execute(context, post);
	}

	/**
	 * multipart/form-data 上传, files 的键是表单字段名 (都是 "file"), params 作为文本字段一起发送
	 */
	public static String uploadByHttpClient(Context context, String url, Map<String, File> files, NameValuePair... params) throws AppException {
		HttpPost post = new HttpPost(escape(url));
		post.setEntity(new MultipartEntity(files, params));
		return execute(context, post);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 路径里的搜索词没有编码 (如 "/keyword/a b"): 把 URI 不允许的字符转成 %XX, 中文留给 HttpClient 编码
	 */
	private static String escape(String url) {
		StringBuilder sb = new StringBuilder(url.length());
		for (char c : url.toCharArray()) {
			if (c <= ' ' || "\"<>\\^`{|}".indexOf(c) >= 0) {
				sb.append('%').append(String.format("%02X", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String execute(Context context, HttpUriRequest request) throws AppException {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), READ_TIMEOUT);
		client.setCookieStore(new PersistentCookieStore(context));
		try {
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), UTF_8);
			if (status != HttpStatus.SC_OK) {
				throw new AppException("HTTP " + status + " " + request.getURI());
			}
			return body;
		} catch (IOException e) {
			throw new AppException(e);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * httpclient 4.0 没有 multipart 实体: 各段先备好, 文件在发送时才读
	 */
	private static class MultipartEntity extends AbstractHttpEntity {
		private static final byte[] CRLF = "\r\n".getBytes();
		private final List<Object> parts = new ArrayList<Object>();

		MultipartEntity(Map<String, File> files, NameValuePair... params) {
			String boundary = "----LaigaoFormBoundary" + System.currentTimeMillis();
			setContentType("multipart/form-data; boundary=" + boundary);
			for (NameValuePair param : params) {
				parts.add(bytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getName() + "\"\r\n"
						+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n" + (param.getValue() == null ? "" : param.getValue()) + "\r\n"));
			}
			for (Map.Entry<String, File> entry : files.entrySet()) {
				File file = entry.getValue();
				String type = URLConnection.guessContentTypeFromName(file.getName());
				parts.add(bytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
						+ (type == null ? "application/octet-stream" : type) + "\r\n\r\n"));
				parts.add(file);
				parts.add(CRLF);
			}
			parts.add(bytes("--" + boundary + "--\r\n"));
		}

		private static byte[] bytes(String s) {
			try {
				return s.getBytes(UTF_8);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public long getContentLength() {
			long length = 0;
			for (Object part : parts) {
				length += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
			}
			return length;
		}

		@Override
		public void writeTo(OutputStream out) throws IOException {
			byte[] buffer = new byte[8192];
			for (Object part : parts) {
				if (part instanceof File) {
					InputStream in = new FileInputStream((File) part);
					try {
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
						}
					} finally {
						in.close();
					}
				} else {
					out.write((byte[]) part);
				}
			}
			out.flush();
		}

		@Override
		public InputStream getContent() throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			writeTo(out);
			return new ByteArrayInputStream(out.toByteArray());
		}

		@Override
		public boolean isRepeatable() {
			return true;
		}

		@Override
		public boolean isStreaming() {
			return false;
		}
	}
}
