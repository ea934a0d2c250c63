/*
 * Tests MainActivity's tab routing, the Mine tab's entries, the business contact popups and the
 * merchant register screen. opens clicks a view and checks which activity starts next. popupAction
 * clicks a view, then the action button in the popup that click opened, and returns the started
 * intent.
 */
package com.pelronex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TabHost;

import com.example.fenhong.R;
import com.pelronex.main.ReceiverMainActivity;
import com.pelronex.main.SenderMainActivity;
import com.pelronex.tabs.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MineTest extends AppTest {
	private static Intent opens(Activity a, int id, Class<?> c) {
		a.findViewById(id).performClick();
		Intent i = next(a);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private static Intent popupAction(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_action).performClick();
		return next(a);
	}

	/** Job 23: CURRENT_TAB opens its tab, Home's tab carries the extras, Mine's entries open their screens. */
	@Test
	public void tabs() {
		// CURRENT_TAB "2" selects the records tab; the other four extras have to be passed on into
		// Home's tab intent.
		Intent i = new Intent().putExtra("CURRENT_TAB", "2").putExtra("msg", "m").putExtra("seedId", "1")
				.putExtra("invitation", "i").putExtra("activity_from", "CheckAccount");
		TabHost t = main(i).getTabHost();
		assertEquals(RecordSeedActivity.class.getName(),
				shadowOf(shadowOf(t).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
		Intent h = shadowOf(shadowOf(t).getSpecByTag("0")).getContentAsIntent();
		// All five values are joined into one string so a single failed assertion shows every one
		// of them.
		assertEquals(HomeActivity.class.getName() + " m 1 i CheckAccount", h.getComponent().getClassName() + " "
				+ h.getStringExtra("msg") + " " + h.getStringExtra("seedId") + " " + h.getStringExtra("invitation")
				+ " " + h.getStringExtra("activity_from"));
		MineActivity m = Robolectric.buildActivity(MineActivity.class).setup().get();
		opens(m, R.id.own_pelronex, OwnPelronexActivity.class);
		opens(m, R.id.sender, SenderMainActivity.class);
		opens(m, R.id.receiver, ReceiverMainActivity.class);
		opens(m, R.id.invitation_register, InvitationRegisterActivity.class);
		opens(m, R.id.business, BussinessActivity.class);
	}

	/** Job 19: Business website popup opens the shop, phone popup calls. */
	@Test
	public void business() {
		BussinessActivity b = Robolectric.buildActivity(BussinessActivity.class).setup().get();
		Intent i = popupAction(b, R.id.textView1);
		assertEquals(Intent.ACTION_VIEW + " http://www.shop.example/", i.getAction() + " " + i.getDataString());
		i = popupAction(b, R.id.textView2);
		assertEquals(Intent.ACTION_CALL + " tel:01000000000", i.getAction() + " " + i.getDataString());
	}

	/** Job 20: merchant register by person status, and the ranked top promoters. */
	@Test
	public void merchantRegister() {
		Class<?>[] to = { OwnCommericalActivity.class, PersonCommercialRegisterOneActivity.class };
		SharedPreferences p = context().getSharedPreferences("mypref", 0);
		InvitationRegisterActivity a = null;
		// Users 1 to 3 have different merchant states: user 1 goes to their own merchant page,
		// user 2 to the first registration step, and user 3 gets a toast that the details are
		// under review.
		for (int u = 1; u <= 3; u++) {
			String id = u + "";
			p.edit().putString("username", "1380000000" + u).putString("password", "123456").putLong("userid", u).commit();
			a = Robolectric.buildActivity(InvitationRegisterActivity.class).setup().get();
			// Each screen fetches the person and stores person_id; waiting for this user's id
			// keeps an earlier user's value from passing the check.
			waitUntil(() -> id.equals(p.getString("person_id", "")));
			if (u < 3)
				opens(a, R.id.own_commercial, to[u - 1]);
			else {
				a.findViewById(R.id.own_commercial).performClick();
				assertEquals("信息正在审核中", toast());
			}
		}
		// Logs user 1 back in before the ranking; a is still user 3's screen.
		loggedIn();
		TopPromoterActivity t = Robolectric.buildActivity(TopPromoterActivity.class,
				opens(a, R.id.linearLayout1, TopPromoterActivity.class)).setup().get();
		ListView l = t.findViewById(R.id.listview_promoter);
		waitUntil(() -> l.getAdapter() != null);
		String rows = "";
		for (int k = 0; k < l.getAdapter().getCount(); k++)
			rows += texts(l.getAdapter().getView(k, null, l));
		// Rows are ranked by amount, largest first: 60.0, 41.0, 15.0.
		assertEquals("13800000002\n60.0\n13800000001\n41.0\n13800000003\n15.0\n", rows);
	}
}
