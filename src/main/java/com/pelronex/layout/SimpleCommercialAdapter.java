/*
 * Binds each list row through SimpleAdapter, then wires the row's two buttons to the code text
 * shown in its "rootLL1" group. The first button copies that text to the clipboard and shows a
 * toast. The second opens a SelectPicPopupWindow whose image button sends the same text to WeChat
 * as a text message. The WeChat handle is created and registered on every getView call and kept in
 * a field that the popup's click handler reads later. The constructor's context must be an
 * Activity, because the invitation handler casts it to one.
 */
package com.pelronex.layout;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fenhong.R;
import com.example.fenhong.SelectPicPopupWindow;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import java.util.List;
import java.util.Map;

public class SimpleCommercialAdapter extends SimpleAdapter {
	
	/**
	 * Context from the constructor, used for the clipboard service, toasts and as the popup's
	 * Activity.
	 */
	Context con;
	SelectPicPopupWindow menuWindow;
	/**
	 * Replaced on every getView call, so a popup click sends through whichever handle was made
	 * last.
	 */
	private IWXAPI api;

	public SimpleCommercialAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.con = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// SimpleAdapter inflates or reuses the row and fills it from the data map before the
		// tagged children are looked up.
		View v = super.getView(position, convertView, parent);

		api = WXAPIFactory.createWXAPI(con, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");

		ViewGroup rootLL1 = (ViewGroup) v.findViewWithTag("rootLL1");
		// Final so the handlers can capture it; they read its text at click time, not at bind
		// time.
		final TextView commercial = (TextView) rootLL1.getChildAt(0);
		
		ViewGroup rootLL2 = (ViewGroup) v.findViewWithTag("rootLL2");
		// The "rootLL2" group must hold the copy button first and the invitation button second, or
		// these casts throw ClassCastException.
		Button copy = (Button) rootLL2.getChildAt(0);
		Button invitation = (Button) rootLL2.getChildAt(1);
		
		// 复制商户码
		copy.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {

				ClipboardManager cm = (ClipboardManager) con
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(commercial.getText().toString());

				Toast toast = Toast.makeText(con, "复制成功", Toast.LENGTH_SHORT);
				toast.show();
			}
		});
		
		invitation.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// 实例化SelectPicPopupWindow
				menuWindow = new SelectPicPopupWindow((Activity) con,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 隐藏弹出窗口
								menuWindow.dismiss();
								// Only imageButton1 sends a message; any other id only closes the
								// window.
								switch (v.getId()) {
								case R.id.imageButton1:
									WXTextObject textObj = new WXTextObject();
									textObj.text = "我邀请你用这个邀请码注册成为样例网的商户，因为我特别看好你的生意！［"+commercial.getText().toString()+"］ ";

									WXMediaMessage msg = new WXMediaMessage();
									msg.mediaObject = textObj;
									msg.description = "我邀请你用这个邀请码注册成为样例网的商户，因为我特别看好你的生意！ ［"+commercial.getText().toString()+"］";

									SendMessageToWX.Req req = new SendMessageToWX.Req();
									// The tag is the type followed by the current time in
									// milliseconds, e.g. "text" at 1000 ms gives "text1000".
									req.transaction = buildTransaction("text");
									req.message = msg;
									
									api.sendReq(req);
									
									break;
								default:
									break;
								}
							}
						});
				// 显示窗口
				menuWindow.showAtLocation(((Activity) con)
						.findViewById(R.id.commercial), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});

		return v;
	}

	/**
	 * A null type yields only the time digits.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
