/*
 * Sends a GET to url + params with 10-second connect and read timeouts, reads the body in 1 KB
 * chunks and decodes it as UTF-8. Any exception gives null, including the one getInputStream
 * throws for an error status of 400 or more. The connection is disconnected in every case.
 */
package com.talnolix.cp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 发送GET请求并返回应答内容
 * 
 */
public final class HttpHelper {

	/**
	 * @param url
	 *            接口地址
	 * @param params
	 *            查询参数,直接拼在url后面
	 * @return 应答内容,任何失败时为null
	 */
	public static String request(String url, String params) {
		HttpURLConnection conn = null;
		try {
			// Params are appended unencoded, so the caller must supply a url ending in "?" and an
			// already encoded query.
			conn = (HttpURLConnection) new URL(url + params).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = is.read(buffer)) != -1) {
				baos.write(buffer, 0, count);
			}
			is.close();
			return baos.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
