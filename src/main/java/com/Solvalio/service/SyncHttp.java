package com.Solvalio.service;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Blocking HTTP calls that return the response body as text. Callers run them off the main
 * thread. Network failures throw; a status other than 200 returns null.
 */
public class SyncHttp {

	/**
	 * GET url; params, when given, are appended as a UTF-8 encoded query string.
	 */
	public String httpGet(String url, List<Parameter> params) throws Exception {
		if (params != null && !params.isEmpty())
			url += (url.indexOf('?') < 0 ? "?" : "&") + encode(params);
		// Chinese query values that a caller puts in unencoded go out percent-encoded as UTF-8.
		HttpURLConnection conn = (HttpURLConnection) new URL(new URI(url).toASCIIString()).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		conn.setRequestMethod("GET");
		return read(conn);
	}

	/**
	 * POSTs params as an application/x-www-form-urlencoded body, values UTF-8 encoded.
	 */
	public String httpPost(String url, List<Parameter> params) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		byte[] body = (params == null ? "" : encode(params)).getBytes("UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		return read(conn);
	}

	// name=value&... ; a null name or value is sent as empty text
	private static String encode(List<Parameter> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Parameter p : params) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(URLEncoder.encode(p.getName() == null ? "" : p.getName(), "UTF-8"));
			sb.append('=');
			sb.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	// Reads the body in the charset named by Content-Type, UTF-8 when none is named.
	private static String read(HttpURLConnection conn) throws Exception {
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			String charset = "UTF-8";
			String type = conn.getContentType();
			if (type != null && type.toLowerCase().indexOf("charset=") >= 0)
				charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).replace("\"", "").trim();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1)
				bos.write(buffer, 0, len);
			in.close();
			return new String(bos.toByteArray(), charset);
		} finally {
			conn.disconnect();
		}
	}
}
