/*
 * Each connect_* method maps its arguments to named form fields and hands them to post. post
 * URL-encodes them as UTF-8, sends them as a POST with 10-second connect and read timeouts, and
 * stores the whole reply body as text in feed. post is synchronized on the class, so requests run
 * one at a time, and the tasks read feed right after their call and pass it to TaskReply.ok. Any
 * exception, including an HTTP error status raised by getInputStream, sets feed to null.
 */
package com.pelronex.webclient;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts form fields to the server. Every connect_* call leaves the reply body in the static
 * feed, or null when the request failed.
 */
public class RestClient {

	/**
	 * Shared by every caller; holds the body of the last finished request, or null after a
	 * failure.
	 */
	public static String feed;

	public static void connect_sync_user(String url, String username, String password) {
		post(url, "username", username, "password", password);
	}

	public static void connect_sync_seed_list(String url, String username, String password) {
		post(url, "username", username, "password", password);
	}

	public static void connect_sync_record_list(String url, String username, String password) {
		post(url, "username", username, "password", password);
	}

	public static void connect_sync_invitation_list(String url, String username, String password) {
		post(url, "username", username, "password", password);
	}

	public static void connect_user_list(String url, String username, String password) {
		post(url, "username", username, "password", password);
	}

	public static void connect_login(String url, String username, String password) {
		post(url, "username", username, "password", password);
	}

	public static void connect_submit_code(String url, String username, String type) {
		post(url, "username", username, "type", type);
	}

	public static void connect_favorite(String url, String account, String seed_id) {
		post(url, "account", account, "seed_id", seed_id);
	}

	public static void connect_profile_img(String url, String user_id) {
		post(url, "user_id", user_id);
	}

	public static void connect_version(String url, String version) {
		post(url, "version", version);
	}

	public static void connect_code_submit(String url, String username, String password,
			String seed_id, String role, String code, String type) {
		post(url, "username", username, "password", password, "seed_id", seed_id, "role", role,
				"code", code, "type", type);
	}

	public static void connect_invitation(String url, String username, String password,
			String seed_id, String contact) {
		post(url, "username", username, "password", password, "seed_id", seed_id, "contact", contact);
	}

	public static void connect_withdraw_cancel(String url, String username, String password,
			String withdraw_id) {
		post(url, "username", username, "password", password, "withdraw_id", withdraw_id);
	}

	/** fields holds name, value pairs; a null value is sent as an empty one. */
	private static synchronized void post(String url, String... fields) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// The i + 1 bound drops a trailing name that has no value, so ("a", "1", "b") sends
			// only "a=1".
			for (int i = 0; i + 1 < fields.length; i += 2) {
				if (body.length() > 0)
					body.append('&');
				// URLEncoder gives form encoding, in which a space becomes "+", and a null value
				// is sent as "name=".
				body.append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
				reply.write(buffer, 0, n);
			in.close();
			// The body is decoded as UTF-8 whatever charset the server declares.
			feed = reply.toString("UTF-8");
		} catch (Exception e) {
			Log.i("RestClient", url + ": " + e.toString());
			feed = null;
		} finally {
			// The connection is released on success and on failure alike; a failure before
			// openConnection leaves conn null, so nothing is released.
			if (conn != null)
				conn.disconnect();
		}
	}
}
