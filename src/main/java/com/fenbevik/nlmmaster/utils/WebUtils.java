/*
 * Sends a POST and returns the response body as UTF-8 text. Without file parameters the body is
 * URL-encoded form data. With files it is multipart/form-data with a time-based boundary, text
 * parts first and then one part per file. The connection and read timeouts are in milliseconds and
 * go straight to HttpURLConnection. copy is the shared stream pump used here and by BitmapUtil.
 */
package com.fenbevik.nlmmaster.utils;

import com.fenbevik.nlmmaster.http.api.FileItem;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * POST请求：表单参数，有文件时为 multipart/form-data；返回响应内容
 */
public class WebUtils {

	private static final String CHARSET = "UTF-8";

	public static String doPost(String url, Map<String, String> params, int connectTimeout, int readTimeout) throws IOException {
		return doPost(url, params, null, connectTimeout, readTimeout);
	}

	public static String doPost(String url, Map<String, String> params, Map<String, FileItem> fileParams, int connectTimeout, int readTimeout) throws IOException {
		// An empty file map counts as no files, so the URL-encoded form is used.
		boolean multipart = fileParams != null && !fileParams.isEmpty();
		String boundary = "----nlmmaster" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + boundary : "application/x-www-form-urlencoded;charset=" + CHARSET);
		try (OutputStream out = conn.getOutputStream()) {
			if (!multipart) {
				StringBuilder query = new StringBuilder();
				// Pairs are joined in map iteration order; {a="1 2", b="x"} encodes as a=1+2&b=x.
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (query.length() > 0) {
						query.append('&');
					}
					query.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=').append(URLEncoder.encode(entry.getValue(), CHARSET));
				}
				out.write(query.toString().getBytes(CHARSET));
			} else {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Each text part is the boundary line, a Content-Disposition header, a blank
					// line and then the value.
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes(CHARSET));
				}
				for (Map.Entry<String, FileItem> entry : fileParams.entrySet()) {
					String fileName = entry.getValue().getFile().getName();
					// Guessed from the extension, so photo.jpg gives image/jpeg; unknown
					// extensions fall back to application/octet-stream.
					String mimeType = URLConnection.guessContentTypeFromName(fileName);
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + fileName
							+ "\"\r\nContent-Type: " + (mimeType == null ? "application/octet-stream" : mimeType) + "\r\n\r\n").getBytes(CHARSET));
					try (InputStream in = new FileInputStream(entry.getValue().getFile())) {
						copy(in, out);
					}
					// A CRLF ends the file bytes before the next boundary line.
					out.write("\r\n".getBytes(CHARSET));
				}
				// The boundary followed by -- closes the multipart body.
				out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
			}
		}
		// getInputStream throws IOException for HTTP error statuses, so such replies reach the
		// caller as exceptions instead of text.
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(in, body);
			return body.toString(CHARSET);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Copies until read returns -1 and closes neither stream; the callers own both.
	 */
	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
	}
}
