/*
 * Tests the Home tab. Each test opens HomeActivity with a stored login and with person_id cleared,
 * then waits for the activity's background fetch to write person_id back before asserting, so that
 * key marks the end of the fetch. The tests then check the balance text, where each button leads,
 * and which toast and dialogs the launch intent's extras bring up.
 */
package com.pelronex;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.example.fenhong.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.main.MoneyRecordMainActivity;
import com.pelronex.qr_codescan.MipcaActivityCapture;
import com.pelronex.tabs.FavoriteSeedActivity;
import com.pelronex.tabs.HomeActivity;
import com.pelronex.tabs.InvitationActivity;
import com.tencent.mm.sdk.openapi.StandInWXAPI;
import com.tencent.mm.sdk.openapi.WXTextObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends AppTest {
	private static SharedPreferences prefs() {
		return context().getSharedPreferences("mypref", 0);
	}

	/**
	 * Clearing person_id first matters: a value left over from an earlier call would pass the wait
	 * at once, and the assertions would run before the fetch finished.
	 */
	private static HomeActivity home(Intent i) {
		loggedIn();
		prefs().edit().remove("person_id").commit();
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class, i).setup().get();
		waitUntil(() -> prefs().contains("person_id"));
		return a;
	}

	/**
	 * Expects exactly this activity as the next started one; next consumes the queued intent, so
	 * each call sees only what its own click started.
	 */
	private static Intent opens(Activity a, int id, Class<?> c) {
		a.findViewById(id).performClick();
		Intent i = next(a);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * The wait with an always-true condition idles the main looper once, so work posted by the
	 * click runs before the caller asserts.
	 */
	private static void positive() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> true);
	}

	/** Job 3: Home shows user 1's balance + total_in − pending − total_out and saves the person. */
	@Test
	public void balance() {
		HomeActivity a = home(new Intent());
		// The balance is shown with two decimals.
		assertEquals("41.00", ((TextView) a.findViewById(R.id.total_in)).getText().toString());
		assertEquals("1", prefs().getString("person_id", ""));
		DatabaseImp db = new DatabaseImp(context());
		db.open();
		assertNotNull(db.findPersonById(1L));
		db.close();
		// User 3: 2.01 + 15.00 is just below 17.01 as a double.
		prefs().edit().putString("username", "13800000003").remove("person_id").commit();
		// Built without the helper, so the prefs edit above must already have removed person_id
		// for the following wait to mean anything.
		HomeActivity b = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitUntil(() -> prefs().contains("person_id"));
		// Expecting 17.01 from a sum just below it shows the display rounds to two decimals;
		// truncating would give 17.00.
		assertEquals("17.01", ((TextView) b.findViewById(R.id.total_in)).getText().toString());
	}

	/** Job 4: Home's scan, invite, favourites and money buttons. */
	@Test
	public void buttons() {
		HomeActivity a = home(new Intent());
		// The scan button tells the scanner it was opened from Home with log "2"; the seed page
		// uses "1".
		assertEquals("2", opens(a, R.id.sweep, MipcaActivityCapture.class).getStringExtra("log"));
		opens(a, R.id.invitation, InvitationActivity.class);
		opens(a, R.id.collection, FavoriteSeedActivity.class);
		opens(a, R.id.image1, MoneyRecordMainActivity.class);
		opens(a, R.id.total_in, MoneyRecordMainActivity.class);
	}

	/** Job 5: Home's msg toast, WeChat share dialog, invitation dialog and version check. */
	@Test
	public void dialogs() {
		// Cleared so the assertion below can only pass on a request sent by this dialog, not one
		// left by another test.
		StandInWXAPI.lastReq = null;
		// The msg extra is shown as a toast, and the seedId extra brings up the share dialog whose
		// positive button sends a text message.
		home(new Intent().putExtra("msg", "分红成功").putExtra("seedId", "1"));
		assertEquals("分红成功", toast());
		positive();
		assertTrue(StandInWXAPI.lastReq.message.mediaObject instanceof WXTextObject);
		HomeActivity a = home(new Intent().putExtra("invitation", "1"));
		positive();
		assertEquals(InvitationActivity.class.getName(), next(a).getComponent().getClassName());
		// The current dialog is kept so the wait below can tell when the version-check dialog
		// replaces it; that dialog appears only after background work, and a null check would
		// already pass on the invitation dialog.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		home(new Intent().putExtra("activity_from", "CheckAccount"));
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != d);
		assertTrue(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("2"));
		// The check is recorded in prefs as the string "true", not as a boolean.
		assertEquals("true", prefs().getString("isChecked", ""));
	}
}
