/*
 * Tests SeedActivity: how seeds are shown, the favourite toggle, the share, call, link and route
 * popups, and claiming a dividend with a scanned QR code. The @Before opens MainActivity so the
 * database is synced before a seed page reads it. scan renders text as a QR code into a camera
 * preview frame and passes it to the capture activity, which starts SeedActivity. favourite
 * requires the local database and the server to agree after each toggle.
 */
package com.pelronex;

import static com.pelronex.ListsTest.tab;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.example.fenhong.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.MainActivity;
import com.pelronex.participate.SeedActivity;
import com.pelronex.qr_codescan.MipcaActivityCapture;
import com.pelronex.tabs.FavoriteSeedActivity;
import com.pelronex.tabs.HomeActivity;
import com.pelronex.tabs.RouteActivity;
import com.pelronex.util.URL_UTIL;
import com.pelronex.webclient.RestClient;
import com.tencent.mm.sdk.openapi.StandInWXAPI;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SeedPageTest extends AppTest {
	/**
	 * Kept so claimByCode can take Home's tab intent from the same main activity.
	 */
	private MainActivity main;

	@Before
	public void loggedInMain() {
		main = main(null);
	}

	static SeedActivity seed(Intent i) {
		return Robolectric.buildActivity(SeedActivity.class, i).setup().get();
	}

	static SeedActivity seed(String id, String from) {
		return seed(new Intent().putExtra("SEED_ID", id).putExtra("ACTIVITY_FROM", from));
	}

	private static void popupClick(int id) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the local flag, then fetches user 1's seed list synchronously and reads the response
	 * from RestClient.feed. It searches the favorite_list JSON for the id as a string field, e.g.
	 * "seed_id":"1". The result is asserted equal to the local flag, so a toggle that changes only
	 * one side fails.
	 */
	private static boolean favourite(String id) throws Exception {
		DatabaseImp db = new DatabaseImp(context());
		db.open();
		boolean local = db.favorite_exist(id);
		db.close();
		RestClient.connect_sync_seed_list(URL_UTIL.serverUrl() + "sync_seed_list", "13800000001", "123456");
		boolean remote = new JSONObject(RestClient.feed).getJSONArray("favorite_list").toString().contains("\"seed_id\":\"" + id + "\"");
		assertEquals(local, remote);
		return local;
	}

	/** Job 8: the seed page shows an active online seed or an expired offline one, and Back follows ACTIVITY_FROM. */
	@Test
	public void seedPage() {
		SeedActivity s = seed("1", "participate");
		String t = texts(s.getWindow().getDecorView());
		// Each fragment is checked against the text of the whole window, and the failure message
		// shows that text.
		for (String x : new String[] { "有机大米", "东北五常有机大米，5公斤装。", "12.5", "分红活动截止于：2030年12月31日", "商品链接： 点击打开链接", "联系方式： 4008001001" })
			assertTrue(x + " in " + t, t.contains(x));
		// linlay1 is hidden on the page of the active seed 1 and shown on the page of the expired
		// seed 4.
		assertFalse(s.findViewById(R.id.linlay1).isShown());
		s.onBackPressed();
		Intent i = next(s);
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		// Back from a page opened by "participate" goes to MainActivity tab 1, the participate
		// tab.
		assertEquals("1", i.getStringExtra("CURRENT_TAB"));
		s = seed("4", "favoriteSeedActivity");
		assertTrue(s.findViewById(R.id.linlay1).isShown());
		assertEquals("地址： 广州市越秀区北京路88号", text(s, R.id.details));
		assertEquals("20.0", text(s, R.id.tv_seed_amount));
		s.onBackPressed();
		assertEquals(FavoriteSeedActivity.class.getName(), next(s).getComponent().getClassName());
	}

	/** Job 9: the seed page's favourite button adds and removes the favourite locally and on the server. */
	@Test
	public void favourite() throws Exception {
		SeedActivity s = seed("1", "participate");
		TextView b = s.findViewById(R.id.ib_like_seed);
		assertEquals("收  藏", b.getText().toString());
		assertFalse(favourite("1"));
		b.performClick();
		waitUntil(() -> b.getText().toString().equals("取消收藏"));
		assertTrue(favourite("1"));
		b.performClick();
		waitUntil(() -> b.getText().toString().equals("收  藏"));
		assertFalse(favourite("1"));
	}

	/** Job 10: the seed page's popups share by WeChat, call, open the link; an address opens the route, whose Back returns. */
	@Test
	public void popups() {
		SeedActivity s = seed("1", "participate");
		StandInWXAPI.lastReq = null;
		s.findViewById(R.id.inv).performClick();
		popupClick(R.id.imageButton1);
		assertTrue(((WXWebpageObject) StandInWXAPI.lastReq.message.mediaObject).webpageUrl.endsWith("/1/1"));
		assertEquals("有机大米", StandInWXAPI.lastReq.message.description);
		s.findViewById(R.id.telephone).performClick();
		popupClick(R.id.btn_action);
		Intent i = next(s);
		assertEquals("android.intent.action.CALL", i.getAction());
		assertEquals("tel:4008001001", i.getDataString());
		s.findViewById(R.id.details).performClick();
		popupClick(R.id.btn_action);
		i = next(s);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("https://shop.example.com/rice", i.getDataString());
		// Seed 2's details hold an address, so the click opens RouteActivity directly, with no
		// popup; the route's Back reopens the same seed page with the same extras.
		s = seed("2", "favoriteSeedActivity");
		s.findViewById(R.id.details).performClick();
		i = next(s);
		assertEquals(RouteActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("北京市东城区南锣鼓巷20号", i.getStringExtra("end"));
		RouteActivity r = Robolectric.buildActivity(RouteActivity.class, i).setup().get();
		r.onBackPressed();
		i = next(r);
		assertEquals(SeedActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("SEED_ID"));
		assertEquals("favoriteSeedActivity", i.getStringExtra("ACTIVITY_FROM"));
	}

	/**
	 * The frame is laid out as an NV21 640x480 preview: 640*480 luma bytes, then 640*240 chroma
	 * bytes left at 128. The 400x400 code is drawn at x offset 120 and y offset 40, black modules
	 * as 0 and everything else as 255. For example, p = 640*40 + 120 gives x = 0, y = 0, the
	 * code's corner module.
	 */
	private static Intent scan(Intent i, String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
		byte[] f = new byte[640 * 720];
		Arrays.fill(f, (byte) 128);
		for (int p = 0; p < 640 * 480; p++) {
			int x = p % 640 - 120, y = p / 640 - 40;
			f[p] = (byte) (x >= 0 && x < 400 && y >= 0 && y < 400 && m.get(x, y) ? 0 : 255);
		}
		MipcaActivityCapture a = Robolectric.buildActivity(MipcaActivityCapture.class, i).setup().get();
		// The started intent is read right after the callback, with no wait.
		shadowOf(a.camera).invokePreviewCallback(f);
		Intent r = next(a);
		assertEquals(SeedActivity.class.getName(), r.getComponent().getClassName());
		return r;
	}

	/** Job 11: a code scanned from the seed page claims the dividend once; a seed id scanned from Home opens its page. */
	@Test
	public void claimByCode() throws Exception {
		SeedActivity s = seed("1", "participate");
		// From the seed page the scanner opens with log "1"; from Home it uses "2".
		s.findViewById(R.id.introduce).performClick();
		Intent i = next(s);
		assertEquals("1", i.getStringExtra("log"));
		Intent scanned = scan(i, "01ABC123");
		assertEquals("01", scanned.getStringExtra("type"));
		SeedActivity c = seed(scanned);
		assertEquals("立即分红", text(c, R.id.textView7));
		c.findViewById(R.id.introduce).performClick();
		// next consumes the queued intent, so the lambda keeps the one it got in an array that the
		// assertions read afterwards.
		Intent[] home = new Intent[1];
		waitUntil(() -> (home[0] = next(c)) != null);
		assertEquals(MainActivity.class.getName(), home[0].getComponent().getClassName());
		assertEquals("0", home[0].getStringExtra("CURRENT_TAB"));
		assertEquals("1", home[0].getStringExtra("seedId"));
		// The same code scanned again is refused with the invalid-code toast, and nothing starts.
		SeedActivity again = seed(scanned);
		again.findViewById(R.id.introduce).performClick();
		waitUntil(() -> "分红码无效".equals(toast()));
		assertNull(next(again));
		// Home is built from the content intent of main's tab 0.
		HomeActivity h = Robolectric.buildActivity(HomeActivity.class, tab(main, 0)).setup().get();
		h.findViewById(R.id.sweep).performClick();
		i = scan(next(h), "2");
		assertEquals("2", i.getStringExtra("SEED_ID"));
		assertEquals("老街咖啡馆", text(seed(i), R.id.tv_seed_name));
		h.findViewById(R.id.sweep).performClick();
		// Text that is neither a seed id nor a valid code still opens a seed page, which at once
		// starts another activity carrying the msg extra checked here.
		s = seed(scan(next(h), "91分红"));
		assertEquals("好像不是这个二维码哦~", next(s).getStringExtra("msg"));
	}
}
