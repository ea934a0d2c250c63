/*
 * Tests the invitation tab and the contact invitation screen. The seed list loads off the main
 * thread, so list() polls until the ListView has an adapter. Rows are rendered through the adapter
 * and flattened with texts() for matching. Shares are checked through StandInWXAPI.lastReq, which
 * each test clears before the share click.
 */
package com.pelronex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fenhong.R;
import com.pelronex.participate.InvitationReceiverActivity;
import com.pelronex.tabs.InvitationActivity;
import com.tencent.mm.sdk.openapi.StandInWXAPI;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class InvitationTest extends AppTest {
	/**
	 * Reads the most recent PopupWindow shown anywhere in the application, so it has to be called
	 * right after the click that opens the popup.
	 */
	private static View popup(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	private static InvitationActivity list() {
		InvitationActivity a = Robolectric.buildActivity(InvitationActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.listview_invitation);
		waitUntil(() -> lv.getAdapter() != null);
		return a;
	}

	/**
	 * Inflates a new row for position i without a convertView, independent of what the ListView
	 * has laid out.
	 */
	private static String row(InvitationActivity a, int i) {
		ListView lv = a.findViewById(R.id.listview_invitation);
		return texts(lv.getAdapter().getView(i, null, lv));
	}

	/**
	 * The URL is passed as the assertion message so a failure shows what was actually shared; the
	 * description must be the seed name.
	 */
	private static void share(String url, String name) {
		WXWebpageObject o = (WXWebpageObject) StandInWXAPI.lastReq.message.mediaObject;
		assertTrue(o.webpageUrl, o.webpageUrl.endsWith(url));
		assertEquals(name, StandInWXAPI.lastReq.message.description);
	}

	/** Job 6: the invitation list shows the running seeds, shares a row by WeChat, or shows the empty view. */
	@Test
	public void invitationList() {
		// A wrong password makes the sync fail, so this screen shows the empty layout and hides
		// the list.
		context().getSharedPreferences("mypref", 0).edit().putString("username", "13800000001").putString("password", "x").commit();
		InvitationActivity empty = Robolectric.buildActivity(InvitationActivity.class).setup().get();
		waitUntil(() -> "同步失败".equals(toast()));
		assertEquals(View.VISIBLE, empty.findViewById(R.id.linearLayout2).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.listview_invitation).getVisibility());
		// Restores the right password before the list is loaded again.
		loggedIn();
		InvitationActivity a = list();
		assertEquals(View.GONE, a.findViewById(R.id.linearLayout2).getVisibility());
		ListView lv = a.findViewById(R.id.listview_invitation);
		assertEquals(3, lv.getCount());
		String[] names = { "有机大米\n分红：\n12.5", "老街咖啡馆\n分红：\n8.5", "停售茶具\n分红：\n15.0" };
		for (int i = 0; i < 3; i++)
			assertTrue(row(a, i), row(a, i).matches(names[i] + "\n还有\\d+天\\d+小时结束分红\n邀请\n"));
		StandInWXAPI.lastReq = null;
		// Position 1 is the second seed, so the share URL has to end in its id, 2.
		lv.performItemClick(null, 1, 0);
		popup(R.id.imageButton1).performClick();
		share("/1/2", "老街咖啡馆");
		// User 2 favourited the recursive seed 1 without supporting it: listed after the sync and offline from the database.
		context().getSharedPreferences("mypref", 0).edit().putString("username", "13800000002").commit();
		// Each new activity starts its own sync, so the wait below is for four rows rather than
		// for an adapter.
		ListView synced = Robolectric.buildActivity(InvitationActivity.class).setup().get().findViewById(R.id.listview_invitation);
		waitUntil(() -> synced.getCount() == 4);
		// Removing the active network only after the synced list exists means list() below builds
		// while offline; the loop then requires the same four names, in the same order, from both.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (ListView l : new ListView[] { synced, list().findViewById(R.id.listview_invitation) })
			assertEquals("运动手环,有机大米,老街咖啡馆,停售茶具,", ListsTest.col(l, R.id.textView1));
	}

	/** Job 7: the list's popup opens the contact invitation, which sends to a contact, is refused without one and shares by WeChat. */
	@Test
	public void inviteContact() {
		loggedIn();
		InvitationActivity a = list();
		((ListView) a.findViewById(R.id.listview_invitation)).performItemClick(null, 0, 0);
		popup(R.id.imageButton2).performClick();
		Intent i = next(a);
		assertEquals(InvitationReceiverActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("SEED_ID"));
		assertEquals("invitation", i.getStringExtra("ACTIVITY_FROM"));
		InvitationReceiverActivity r = Robolectric.buildActivity(InvitationReceiverActivity.class, i).setup().get();
		((TextView) r.findViewById(R.id.et_contact)).setText("13800000003");
		r.findViewById(R.id.bt_invitation_receiver).performClick();
		waitUntil(() -> "邀请已发送".equals(toast()));
		((TextView) r.findViewById(R.id.et_contact)).setText("");
		r.findViewById(R.id.bt_invitation_receiver).performClick();
		waitUntil(() -> "邀请失败".equals(toast()));
		// Cleared so the share check below reflects only the contact screen's own share button.
		StandInWXAPI.lastReq = null;
		r.findViewById(R.id.bt_invitation_share).performClick();
		popup(R.id.imageButton1).performClick();
		share("/1/1", "有机大米");
	}
}
