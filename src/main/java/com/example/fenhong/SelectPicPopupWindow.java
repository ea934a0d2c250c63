package com.example.fenhong;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Bottom popup. The share form has the WeChat (imageButton1) and contact (imageButton2) buttons;
 * the text form shows a phone number or a link with one action button. Cancel dismisses.
 * It wraps a PopupWindow rather than extending it: android-all also has the hidden
 * PopupWindow.showAtLocation(IBinder, ...), which makes the callers' showAtLocation(findViewById(..), ...)
 * ambiguous at compile time.
 */
public class SelectPicPopupWindow {

	private PopupWindow window;
	private View mMenuView;

	public SelectPicPopupWindow(Activity context, OnClickListener itemsOnClick) {
		mMenuView = LayoutInflater.from(context).inflate(R.layout.share_popup, null);
		mMenuView.findViewById(R.id.imageButton1).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.imageButton2).setOnClickListener(itemsOnClick);
		init();
	}

	// type 0 and 3: call, 1 and 4: open
	public SelectPicPopupWindow(Activity context, final OnClickListener itemsOnClick, String text, int type) {
		mMenuView = LayoutInflater.from(context).inflate(R.layout.confirm_popup, null);
		((TextView) mMenuView.findViewById(R.id.popup_text)).setText(text);
		Button action = (Button) mMenuView.findViewById(R.id.btn_action);
		action.setText((type == 0 || type == 3) ? "呼叫" : "打开");
		action.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
				itemsOnClick.onClick(v);
			}
		});
		init();
	}

	private void init() {
		mMenuView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		window = new PopupWindow(mMenuView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		window.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		window.dismiss();
	}
}
