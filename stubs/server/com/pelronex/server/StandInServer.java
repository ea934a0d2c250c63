/*
 * Stand-in for the app's backend server, which is not part of this project: a small in-process
 * replacement used by the tests and the start example. It serves every endpoint the app calls
 * (form-encoded POSTs answered with JSON, plus GET seed_image/NAME) on the JDK's HttpServer at
 * 127.0.0.1 on a free port, working on a state loaded from stubs/server/data.json (users with
 * passwords, seeds, stages, favourites, discovery, bonuses, withdrawals and their accounts,
 * invitations, merchant codes, dividend codes, app version). Changes live in memory only.
 * A seed counts as supported by a user when the user has received a bonus on it.
 */
package com.pelronex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {

	private static final String[] SEED_KEYS = { "id", "name", "type", "description", "online",
			"link_for_sale", "contact", "address", "img_string", "seed_status" };

	private final HttpServer http;
	private final JSONObject data;
	private final Random random = new Random();

	private StandInServer(JSONObject data) throws IOException {
		this.data = data;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Loads stubs/server/data.json, starts on a free port and points server.url at it. */
	public static StandInServer start() {
		try {
			String text = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
					StandardCharsets.UTF_8);
			StandInServer server = new StandInServer(new JSONObject(text));
			System.setProperty("server.url", server.baseUrl());
			return server;
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server did not start", e);
		}
	}

	public void stop() {
		http.stop(0);
	}

	private String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		String type = "application/json; charset=utf-8";
		int code = 200;
		byte[] body;
		try {
			if (path.startsWith("seed_image/")) {
				body = png(path.hashCode() | 0x808080);
				type = "image/png";
			} else {
				JSONObject reply = reply(path, form(ex.getRequestBody()));
				code = reply == null ? 404 : 200;
				body = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			body = e.toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;)
			bytes.write(buffer, 0, n);
		Map<String, String> fields = new HashMap<>();
		for (String pair : bytes.toString("UTF-8").split("&")) {
			String[] kv = pair.split("=", 2);
			if (!kv[0].isEmpty())
				fields.put(URLDecoder.decode(kv[0], "UTF-8"),
						kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return fields;
	}

	/** The JSON reply for an endpoint, or null for an unknown one. */
	private synchronized JSONObject reply(String path, Map<String, String> f) throws Exception {
		JSONObject r = new JSONObject();
		JSONObject user = first("users", "account", f.get("username"));
		if (user != null && !user.getString("password").equals(f.get("password")))
			user = null;
		String uid = user == null ? null : user.getString("id");
		boolean ok = user != null;
		switch (path) {
		case "login":
			if (ok)
				r.put("userid", uid);
			break;
		case "submit_account": {
			boolean known = first("users", "account", f.get("username")) != null;
			String type = f.get("type");
			ok = "Register".equals(type) ? !known : "Reset".equals(type) && known;
			if (ok)
				System.out.println("StandInServer: SMS code " + (100000 + random.nextInt(900000))
						+ " would be sent to " + f.get("username"));
			break;
		}
		case "sync_user":
			if (ok) {
				double pending = 0, out = 0;
				for (JSONObject w : rows("withdrawals", "user_id", uid)) {
					String status = w.getString("withdraw_status");
					if (status.equals("Pending"))
						pending += w.getDouble("amount");
					else if (status.equals("Accepted"))
						out += w.getDouble("amount");
				}
				r.put("total_in", received(uid)).put("total_out", out)
						.put("total_pending_withdraw", pending)
						.put("balance", user.getDouble("balance"))
						.put("person", user.getJSONObject("person"));
			}
			break;
		case "sync_seed_list":
			if (ok) {
				Set<String> supported = new LinkedHashSet<>();
				for (JSONObject b : rows("bonuses", "receiver", uid))
					supported.add(b.getString("seed_id"));
				JSONArray yes = new JSONArray(), no = new JSONArray(), stages = new JSONArray();
				for (JSONObject s : rows("seeds", null, null))
					(supported.contains(s.getString("id")) ? yes : no).put(pick(s, SEED_KEYS));
				for (JSONObject s : rows("stages", null, null))
					stages.put(pick(s, "id", "seed_id", "amount", "expire_date", "recursive")
							.put("expired", parse(s.getString("expire_date")).before(new Date()) + ""));
				r.put("not_supporting_seeds", no).put("supporting_seeds", yes).put("stage_list", stages)
						.put("favorite_list", out(rows("favorites", "user_id", uid), "id", "seed_id"))
						.put("discovery_list", out(rows("discovery", null, null), "id", "seed_id"));
			}
			break;
		case "sync_transaction_list":
			if (ok)
				r.put("bonus_list", out(rows("bonuses", "receiver", uid), "id", "seed_id", "amount", "date", "receiver"))
						.put("withdraw_list", out(rows("withdrawals", "user_id", uid),
								"id", "account_id", "amount", "withdraw_status", "date"))
						.put("withdraw_account_list", out(rows("accounts", "user_id", uid),
								"id", "bank", "account_no", "account_name"));
			break;
		case "sync_invitation_list":
			if (ok) {
				JSONArray list = new JSONArray(), users = new JSONArray();
				Set<String> ids = new LinkedHashSet<>();
				ids.add(uid);
				for (JSONObject i : rows("invitations", null, null)) {
					if (!i.getString("sender_id").equals(uid)
							&& !i.getString("receiver_account").equals(user.getString("account")))
						continue;
					list.put(pick(i, "id", "sender_id", "receiver_account", "seed_id", "replied", "date"));
					ids.add(i.getString("sender_id"));
					JSONObject receiver = first("users", "account", i.getString("receiver_account"));
					if (receiver != null)
						ids.add(receiver.getString("id"));
				}
				for (String id : ids)
					users.put(pick(first("users", "id", id), "id", "account", "nickname", "profile_img"));
				r.put("invitation_list", list).put("users", users);
			}
			break;
		case "add_favorite":
		case "remove_favorite": {
			JSONObject owner = first("users", "account", f.get("account"));
			String seed = f.get("seed_id");
			ok = owner != null && first("seeds", "id", seed) != null;
			if (ok) {
				JSONArray favorites = data.getJSONArray("favorites");
				for (int i = favorites.length() - 1; i >= 0; i--)
					if (favorites.getJSONObject(i).getString("user_id").equals(owner.getString("id"))
							&& favorites.getJSONObject(i).getString("seed_id").equals(seed))
						favorites.remove(i);
				if (path.equals("add_favorite"))
					add("favorites").put("user_id", owner.getString("id")).put("seed_id", seed);
			}
			break;
		}
		case "get_profile_img": {
			JSONObject owner = first("users", "id", f.get("user_id"));
			ok = owner != null;
			if (ok)
				r.put("profile_img", owner.getString("profile_img").isEmpty()
						? Base64.getEncoder().encodeToString(png(owner.getString("id").hashCode() * 0x3f51b5))
						: owner.getString("profile_img"));
			break;
		}
		case "android_version":
			ok = true;
			r.put("version", data.getJSONObject("app").getString("version"))
					.put("url", baseUrl() + data.getJSONObject("app").getString("url"));
			break;
		case "code_submit": {
			JSONObject code = first("dividend_codes", "code", f.get("code"));
			ok = ok && code != null && code.getString("used").equals("false");
			if (ok) {
				String seed = code.getString("seed_id");
				JSONObject stage = first("stages", "seed_id", seed);
				add("bonuses").put("seed_id", seed).put("amount", stage == null ? "0.00" : stage.getString("amount"))
						.put("date", now()).put("receiver", uid);
				code.put("used", "true");
				r.put("type", code.getString("type")).put("seed_id", seed);
			}
			break;
		}
		case "invitation": {
			String contact = f.get("contact") == null ? "" : f.get("contact").trim();
			ok = ok && !contact.isEmpty() && first("seeds", "id", f.get("seed_id")) != null;
			if (ok)
				add("invitations").put("sender_id", uid).put("receiver_account", contact)
						.put("seed_id", f.get("seed_id")).put("replied", "false").put("date", now());
			break;
		}
		case "withdraw_cancel": {
			JSONObject w = first("withdrawals", "id", f.get("withdraw_id"));
			ok = ok && w != null && w.getString("user_id").equals(uid)
					&& w.getString("withdraw_status").equals("Pending");
			if (ok)
				w.put("withdraw_status", "Canceled");
			break;
		}
		case "person_commercial_code":
			if (ok) {
				String code;
				do {
					StringBuilder b = new StringBuilder("M");
					for (int i = 0; i < 7; i++)
						b.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
					code = b.toString();
				} while (first("merchant_codes", "invitation_code", code) != null);
				add("merchant_codes").put("user_id", uid).put("invitation_code", code).put("used", "false");
				r.put("invitation_code", code);
			}
			break;
		case "sync_reg_invitation_list":
			if (ok)
				r.put("invitation_register_list",
						out(rows("merchant_codes", "user_id", uid), "id", "invitation_code", "used"));
			break;
		case "top_promoter":
			if (ok) {
				List<JSONObject> promoters = new ArrayList<>();
				for (JSONObject u : rows("users", null, null)) {
					double total = received(u.getString("id"));
					if (total > 0)
						promoters.add(new JSONObject().put("account", u.getString("account"))
								.put("amount", String.valueOf(total)));
				}
				promoters.sort((a, b) -> Double.compare(Double.parseDouble(b.optString("amount")),
						Double.parseDouble(a.optString("amount"))));
				r.put("promoter_list", new JSONArray(promoters));
			}
			break;
		default:
			return null;
		}
		return r.put("status", ok ? "1" : "0");
	}

	/** Rows of a table whose key equals value; every row when key is null. */
	private List<JSONObject> rows(String table, String key, String value) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		JSONArray all = data.getJSONArray(table);
		for (int i = 0; i < all.length(); i++)
			if (key == null || all.getJSONObject(i).getString(key).equals(value))
				rows.add(all.getJSONObject(i));
		return rows;
	}

	private JSONObject first(String table, String key, String value) throws Exception {
		List<JSONObject> rows = rows(table, key, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Appends a row with the next free id to a table and returns it for filling. */
	private JSONObject add(String table) throws Exception {
		long id = 0;
		for (JSONObject row : rows(table, null, null))
			id = Math.max(id, row.getLong("id"));
		JSONObject row = new JSONObject().put("id", String.valueOf(id + 1));
		data.getJSONArray(table).put(row);
		return row;
	}

	private double received(String userId) throws Exception {
		double total = 0;
		for (JSONObject b : rows("bonuses", "receiver", userId))
			total += b.getDouble("amount");
		return total;
	}

	private static JSONObject pick(JSONObject row, String... keys) throws Exception {
		JSONObject picked = new JSONObject();
		for (String key : keys)
			picked.put(key, row.getString(key));
		return picked;
	}

	private static JSONArray out(List<JSONObject> rows, String... keys) throws Exception {
		JSONArray array = new JSONArray();
		for (JSONObject row : rows)
			array.put(pick(row, keys));
		return array;
	}

	private static Date parse(String date) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A 32x32 PNG of one colour (0xRRGGBB), encoded by hand. */
	private static byte[] png(int rgb) throws IOException {
		int size = 32;
		byte[] raw = new byte[size * (1 + size * 3)];
		for (int i = 0; i < raw.length; i++) {
			int column = i % (1 + size * 3);
			raw[i] = column == 0 ? 0 : (byte) (rgb >> (8 * (2 - (column - 1) % 3)));
		}
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
			z.write(raw);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
		chunk(png, "IDAT", pixels.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] content) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(content);
		png.write(ByteBuffer.allocate(4).putInt(content.length).array());
		png.write(type.getBytes(StandardCharsets.US_ASCII));
		png.write(content);
		png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
