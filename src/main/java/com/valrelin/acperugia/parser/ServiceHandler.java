package com.valrelin.acperugia.parser;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes one HTTP request and returns the body as text, or null on any failure. When the JVM
 * system property "club.server" is set (e.g. http://127.0.0.1:8765), URLs of the club's server
 * go to that origin instead.
 */
public class ServiceHandler {

	private static final String TAG = "ServiceHandler";
	private static final String CLUB_ORIGIN = "https://club.example";

	public static final int GET = 1;

	public String makeServiceCall(String url, int method) {
		String server = System.getProperty("club.server");
		if (server != null && url.startsWith(CLUB_ORIGIN)) {
			url = server + url.substring(CLUB_ORIGIN.length());
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method == GET ? "GET" : "POST");
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "Request failed: " + url, e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
