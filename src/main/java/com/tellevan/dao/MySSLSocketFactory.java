package com.tellevan.dao;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The app's HTTP call. All server URLs are plain http, so no socket factory is set up.
 */
public class MySSLSocketFactory {

	/**
	 * Posts params as a UTF-8 form to url (its query stays) and returns the reply body. With params
	 * null it is a GET. A status other than 200 throws.
	 */
	public static String getinfo(String url, List<? extends NameValuePair> params) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try {
			if (params != null) {
				StringBuilder form = new StringBuilder();
				for (NameValuePair p : params) {
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
				}
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			if (code != 200) {
				throw new Exception("HTTP " + code + ": " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				return new String(in.readAllBytes(), "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
