/*
 * Tests the list screens reached from the main tabs and from Mine. The static helpers are shared
 * with other test classes through static import. open builds and resumes an activity. tab selects
 * a tab of a TabActivity and returns that tab's content intent, which the test then launches
 * itself. list waits for an adapter, and row and col render adapter rows for text comparison. Most
 * tests call main() first, whose wait for saved favourites means the local database is synced
 * before the list screens read it.
 */
package com.pelronex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fenhong.R;
import com.pelronex.main.*;
import com.pelronex.participate.*;
import com.pelronex.tabs.*;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ListsTest extends AppTest {
	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Robolectric does not run tab content, so the returned intent has to be opened separately
	 * with open.
	 */
	static Intent tab(TabActivity a, int t) {
		a.getTabHost().setCurrentTab(t);
		return shadowOf(shadowOf(a.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
	}

	static ListView list(Activity a, int id) {
		ListView lv = a.findViewById(id);
		waitUntil(() -> lv.getAdapter() != null);
		return lv;
	}

	/**
	 * A null convertView makes each call inflate a new row, so clicks made on it act on that copy
	 * and not on a laid-out child.
	 */
	static View row(ListView lv, int p) {
		return lv.getAdapter().getView(p, null, lv);
	}

	/**
	 * Joins one view's text from every row with a trailing comma: rows A, B, C give "A,B,C,",
	 * which is why every expected string ends in a comma. Each row must contain a TextView with
	 * that id.
	 */
	static String col(ListView lv, int id) {
		String s = "";
		for (int p = 0; p < lv.getAdapter().getCount(); p++)
			s += ((TextView) row(lv, p).findViewById(id)).getText() + ",";
		return s;
	}

	/**
	 * Tab 1 of the main activity is the participate list.
	 */
	static ListView participate() {
		return list(open(ParticipateActivity.class, tab(main(null), 1)), R.id.listview_participate);
	}

	/**
	 * SEED_ID and ACTIVITY_FROM are the extras the seed page reads; ACTIVITY_FROM decides where
	 * its Back goes.
	 */
	static void seed(Intent i, String id, String from) {
		assertEquals(SeedActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(id, i.getStringExtra("SEED_ID"));
		assertEquals(from, i.getStringExtra("ACTIVITY_FROM"));
	}

	/** Job 12: seed list with the "已支持" header and the supported seeds; a seed row opens the seed page. */
	@Test
	public void seedList() {
		ListView lv = participate();
		// Position 0 is the header row, not a seed, so clicking it starts nothing.
		assertEquals("已支持,有机大米,老街咖啡馆,城市书店,", col(lv, R.id.textView1));
		// Only the last seed reads as expired; the others show a countdown.
		assertTrue(col(lv, R.id.tv_date).endsWith("小时结束分红,已过期,"));
		Activity a = (Activity) lv.getContext();
		lv.performItemClick(null, 0, 0);
		assertNull(next(a));
		// Position 2 is the second seed row after the header, seed 2.
		lv.performItemClick(null, 2, 0);
		seed(next(a), "2", "participate");
	}

	/** Job 13: own dividends per seed, share bar only while the stage runs, row opens the seed page; none shows the note. */
	@Test
	public void ownDividends() {
		main(null);
		OwnPelronexActivity a = open(OwnPelronexActivity.class, null);
		ListView lv = list(a, R.id.listview_invitation);
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.linearLayout2).getVisibility());
		assertEquals("有机大米,老街咖啡馆,城市书店,", col(lv, R.id.name));
		assertEquals("+12.5,+8.5,+20.0,", col(lv, R.id.amount));
		// Collects each row's share-bar visibility: the first two stages are running and the third
		// is over, so the expected string is VISIBLE, VISIBLE, GONE.
		String bars = "";
		for (int p = 0; p < 3; p++)
			bars += row(lv, p).findViewWithTag("rootLL3").getVisibility() + ",";
		assertEquals(View.VISIBLE + "," + View.VISIBLE + "," + View.GONE + ",", bars);
		row(lv, 1).findViewWithTag("rootLL1").performClick();
		seed(next(a), "2", "ownPelronexActivity");
		// User 4 has no dividends; the screen still gets an adapter, so list() returns, and the
		// empty note takes the list's place.
		context().getSharedPreferences("mypref", 0).edit().putString("username", "13800000004").putLong("userid", 4).commit();
		a = open(OwnPelronexActivity.class, null);
		list(a, R.id.listview_invitation);
		assertEquals("您还没有参与任何商品的分红咧", ((TextView) a.findViewById(R.id.textview1)).getText());
		assertEquals(View.VISIBLE, a.findViewById(R.id.linearLayout2).getVisibility());
	}

	/** Job 16: sent invitations per tab newest first; a row opens the seed page, whose Back returns to that tab. */
	@Test
	public void sentInvitations() {
		main(null);
		SenderMainActivity s = open(SenderMainActivity.class, null);
		// Tab 0 lists all four invitations; tabs 1 and 2 split the same four between them.
		String[] want = { "我邀请小红,我邀请139,我邀请小刚,我邀请老王,", "我邀请小刚,", "我邀请小红,我邀请139,我邀请老王," };
		ListView lv = null;
		for (int t = 0; t < 3; t++) {
			lv = list(open(SendInvitationActivity.class, tab(s, t)), R.id.listview_invitation_tab);
			assertEquals(want[t], col(lv, R.id.nickname));
		}
		// lv is the last tab's list after the loop; the second child of rootLL8 is the favourite
		// button, drawn in the note colour because that seed is already a favourite.
		Button favourited = (Button) ((ViewGroup) row(lv, 1).findViewWithTag("rootLL8")).getChildAt(1);
		assertEquals(context().getColor(R.color.note), favourited.getCurrentTextColor());
		row(lv, 1).findViewWithTag("rootLL1").performClick();
		Intent i = next((Activity) lv.getContext());
		seed(i, "2", "SendInvitationActivity");
		// flag keeps the tab index, and the seed page's Back hands it back as the "tab" extra so
		// the same tab reopens.
		assertEquals("2", i.getStringExtra("flag"));
		SeedActivity page = open(SeedActivity.class, i);
		page.onBackPressed();
		i = next(page);
		assertEquals(SenderMainActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("tab"));
	}

	/** Job 17: received invitations; sender picture loaded, participate opens the seed page, favourite becomes "已收藏". */
	@Test
	public void receivedInvitations() {
		main(null);
		Activity a = open(ReceiveInvitationActivity.class, tab(open(ReceiverMainActivity.class, null), 0));
		ListView lv = a.findViewById(R.id.listview_invitation_tab);
		// The wait is for rows, not just an adapter.
		waitUntil(() -> lv.getAdapter().getCount() > 0);
		assertEquals("小刚邀请我,小红邀请我,", col(lv, R.id.nickname));
		View r = row(lv, 0);
		ImageView iv = (ImageView) ((ViewGroup) r.findViewWithTag("rootLL10")).getChildAt(0);
		// The first drawable is kept so the wait below can detect the sender picture, loaded in
		// the background, replacing it.
		Drawable d = iv.getDrawable();
		waitUntil(() -> iv.getDrawable() != d);
		assertTrue(iv.getDrawable() instanceof BitmapDrawable);
		ViewGroup ll8 = (ViewGroup) r.findViewWithTag("rootLL8");
		ll8.getChildAt(0).performClick();
		Intent i = next(a);
		assertEquals(SeedActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("3", i.getStringExtra("SEED_ID"));
		Button fav = (Button) ll8.getChildAt(1);
		// Before the click the button uses the normal text colour; afterwards the favourite is
		// saved in the background, the text changes and the button stops taking clicks.
		assertEquals(context().getColor(R.color.text_color), fav.getCurrentTextColor());
		fav.performClick();
		waitUntil(() -> fav.getText().equals("已收藏"));
		assertFalse(fav.isClickable());
	}

	/** Job 18: participation records list the seeds of the user's dividends; a row opens the seed page. */
	@Test
	public void participationRecords() {
		Activity a = open(RecordSeedActivity.class, tab(main(null), 2));
		ListView lv = a.findViewById(R.id.listview_record_seed);
		// Read without any wait, so the rows have to be in place by the end of setup.
		assertEquals("有机大米,老街咖啡馆,城市书店,", col(lv, R.id.name));
		row(lv, 2).findViewWithTag("rootLL2").performClick();
		seed(next(a), "4", "RecordSeedActivity");
	}

	/** Job 22: favourite seeds from Home; a row opens the seed page, Back goes Home. */
	@Test
	public void favouriteSeeds() {
		main(null);
		// The "home" flag goes on to the seed page as favorite_activity_from, and makes this
		// screen's Back go to Home, tab 0.
		FavoriteSeedActivity a = open(FavoriteSeedActivity.class, new Intent().putExtra("flag", "home"));
		ListView lv = a.findViewById(R.id.listview_favorite);
		assertEquals(1, lv.getAdapter().getCount());
		// After main's sync, user 1 has just one favourite, seed 2.
		assertEquals("老街咖啡馆", texts(row(lv, 0)).trim());
		lv.performItemClick(null, 0, 0);
		Intent i = next(a);
		seed(i, "2", "favoriteSeedActivity");
		assertEquals("home", i.getStringExtra("favorite_activity_from"));
		a.onBackPressed();
		assertEquals("0", next(a).getStringExtra("CURRENT_TAB"));
	}
}
