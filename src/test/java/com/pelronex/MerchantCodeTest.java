/*
 * Tests the unused merchant code screen: the list, copying, sharing, and generating codes up to
 * the limit. Generation starts from the two listed codes, and each click is followed by a wait for
 * exactly one more row until there are ten. A new screen opened with the server stopped must still
 * refuse an eleventh code.
 */
package com.pelronex;

import static com.pelronex.ListsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.fenhong.R;
import com.pelronex.tabs.NotUsedCommercialActivity;
import com.tencent.mm.sdk.openapi.StandInWXAPI;
import com.tencent.mm.sdk.openapi.WXTextObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MerchantCodeTest extends AppTest {
	/** Job 21: unused merchant codes: list, copy, WeChat share, make new ones until 10 unused are refused. */
	@Test
	public void unusedCodes() {
		loggedIn();
		NotUsedCommercialActivity a = open(NotUsedCommercialActivity.class, null);
		ListView lv = a.findViewById(R.id.listview_invitation);
		waitUntil(() -> lv.getAdapter().getCount() > 0);
		assertEquals("M3X9Z7A2,M5T6Y8U0,", col(lv, R.id.commercial));
		ViewGroup buttons = (ViewGroup) row(lv, 1).findViewWithTag("rootLL2");
		// Child 0 of the row's button bar copies the code to the clipboard; child 1 opens the
		// share popup.
		buttons.getChildAt(0).performClick();
		assertEquals("复制成功", toast());
		assertEquals("M5T6Y8U0", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		StandInWXAPI.lastReq = null;
		buttons.getChildAt(1).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.imageButton1).performClick();
		assertTrue(((WXTextObject) StandInWXAPI.lastReq.message.mediaObject).text.contains("［M5T6Y8U0］"));
		// n runs from 3 to 10, so there are eight clicks, and each waits for exactly n rows; count
		// is copied because the lambda needs an effectively final value.
		for (int n = 3; n <= 10; n++) {
			int count = n;
			a.findViewById(R.id.make_commercial).performClick();
			waitUntil(() -> lv.getAdapter().getCount() == count);
		}
		assertEquals("生成成功", toast());
		// The refusal toast is checked straight after the click, so the limit is enforced on the
		// main thread before any request. The connection-error toast from the failed load comes
		// later, which is why showedToast searches all toasts rather than only the latest.
		server.stop();
		a = open(NotUsedCommercialActivity.class, null);
		a.findViewById(R.id.make_commercial).performClick();
		assertEquals("未使用的数量已经到了10个，请使用后再生成", toast());
		waitUntil(() -> ShadowToast.showedToast("连接异常"));
	}
}
