/*
 * Posts a JSON error report over HttpURLConnection and returns the UTF-8 reply body, or null on
 * any failure.
 */
package com.nordetix.forsnapchat.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	private static final String ERROR_REPORT_URL = "https://service.example/ExcavateSnapchatWeb/feedback/ErrorReport.do";

	/**
	 * Ten seconds, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 10 * 1000;

	/**
	 * 发送错误报告，不能在主线程调用
	 * 
	 * @return the reply body, or null on failure
	 */
	public static String doPost(String json) {
		HttpURLConnection conn = null;
		try {
			byte[] body = json.getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(ERROR_REPORT_URL).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			// The body length is known beforehand, so it is streamed with a fixed Content-Length
			// instead of being buffered.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Any status other than 200, including other 2xx codes, counts as a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			in.close();
			return bos.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early null return and exceptions.
				conn.disconnect();
			}
		}
	}

}
