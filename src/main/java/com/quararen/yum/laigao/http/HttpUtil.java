/*
 * Sends GET, form POST and multipart POST requests and returns the response body as a string
 * decoded as UTF-8. Each public method builds its request, passes the URL through escape and hands
 * the request to execute. execute creates a new client with connect and read timeouts, sets the
 * cookie store, and shuts the connection manager down after every call.
 */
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
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Map;

/**
 * HTTP 请求: GET, 表单 POST, 文件上传. 每个请求都带上 PersistentCookieStore 里的会话 cookie,
 * 并把服务器设置的 cookie 存回去. 连接失败或状态码不是 200 时抛出 AppException.
 */
public class HttpUtil {
	private static final String UTF_8 = "UTF-8";
	/**
	 * Milliseconds: 15 seconds to connect, and 30 seconds of socket silence allowed while reading.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	public static String getByHttpClient(Context context, String url, NameValuePair... params) throws AppException {
		if (params.length > 0) {
			// Parameters are URL-encoded and appended after "?" or "&", depending on whether the
			// URL already has a query. Example: "/list?a=1" with b=2 becomes "/list?a=1&b=2".
			url += (url.indexOf('?') < 0 ? "?" : "&") + URLEncodedUtils.format(Arrays.asList(params), UTF_8);
		}
		return execute(context, new HttpGet(escape(url)));
	}

	public static String postByHttpClient(Context context, String url, NameValuePair... params) throws AppException {
		HttpPost post = new HttpPost(escape(url));
		try {
			// An encoding error while building the form body is wrapped in AppException.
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
		MultipartEntity entity = new MultipartEntity();
		try {
			for (NameValuePair param : params) {
				// A null value is sent as an empty text field.
				entity.addPart(param.getName(), new StringBody(param.getValue() == null ? "" : param.getValue(), Charset.forName(UTF_8)));
			}
		} catch (IOException e) {
			throw new AppException(e);
		}
		// Files are added after the text fields.
		for (Map.Entry<String, File> file : files.entrySet()) {
			entity.addPart(file.getKey(), new FileBody(file.getValue()));
		}
		HttpPost post = new HttpPost(escape(url));
		post.setEntity(entity);
		return execute(context, post);
	}

	public static boolean isNetworkAvailable(Context context) {
		// Returns false when there is no connectivity service, no active network, or a network
		// that is not connected.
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
			// Control characters, the space and the listed punctuation become "%" plus two hex
			// digits of the char value, so "a b" becomes "a%20b". Characters above 0x7F and
			// existing "%XX" sequences are left unchanged.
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
			// The body is read before the status check, and a missing entity reads as an empty
			// string.
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), UTF_8);
			if (status != HttpStatus.SC_OK) {
				throw new AppException("HTTP " + status + " " + request.getURI());
			}
			return body;
		} catch (IOException e) {
			throw new AppException(e);
		} finally {
			// Runs on every path, and each call creates its own client, so no connection is reused
			// between calls.
			client.getConnectionManager().shutdown();
		}
	}
}
