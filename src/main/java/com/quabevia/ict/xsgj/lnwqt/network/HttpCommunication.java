package com.quabevia.ict.xsgj.lnwqt.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

/**
 * Talks to the company backend: posts the parameters as an HTML form and returns the reply body.
 */
public class HttpCommunication {

	/**
	 * The backend's address, the host that SoapCommunication names; the system property
	 * lnwqt.server points it elsewhere.
	 */
	public static final String DEFAULT_SERVER = "http://203.0.113.10/";

	public static String getServer() {
		String server = System.getProperty("lnwqt.server", DEFAULT_SERVER);
		return server.endsWith("/") ? server : server + "/";
	}

	/**
	 * Posts paras (UTF-8, URL-encoded) to the servlet and returns the UTF-8 reply.
	 * timeout is in milliseconds.
	 */
	public String communication(String servlet, Hashtable<String, String> paras, int timeout)
			throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> e : paras.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(getServer() + servlet).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			return new String(readAll(conn.getInputStream()), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** The same request as communication, for the servlets that the Java backend serves. */
	public String communicationForJavaServlet(String servlet, Hashtable<String, String> paras,
			int timeout) throws IOException {
		return communication(servlet, paras, timeout);
	}

	/** Fetches an image; null when it can't be had or decoded. */
	public Bitmap getImage(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				byte[] data = readAll(conn.getInputStream());
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toByteArray();
	}
}
