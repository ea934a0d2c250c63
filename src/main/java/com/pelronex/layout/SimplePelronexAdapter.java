/*
 * Binds rows of seeds and adds three things to each row. A click on the row opens SeedActivity
 * with the fixed source "ownPelronexActivity". The share bar is shown when the seed's stage is not
 * expired. The seed picture is downloaded with an external-storage cache. The share button builds
 * a WeChat handle and opens a SelectPicPopupWindow; its image button re-reads the seed and sends a
 * webpage message to a single chat. The link combines the stored user id and the seed id, with the
 * seed name as description and a logo thumbnail. The context must be an Activity, since the
 * handlers cast it.
 */
package com.pelronex.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.fenhong.R;
import com.example.fenhong.SelectPicPopupWindow;
import com.example.fenhong.Util;
import com.pelronex.db.DatabaseImp;
import com.pelronex.models.Seed;
import com.pelronex.participate.SeedActivity;
import com.pelronex.util.AsyncImageLoader;
import com.pelronex.util.URL_UTIL;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class SimplePelronexAdapter extends SimpleAdapter {
	
	private LayoutInflater mInflater;
	Context con;
	private IWXAPI api;
	SelectPicPopupWindow menuWindow;

	public SimplePelronexAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.con = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// A recycled view causes a second bind that reuses the view kept in its tag, and that
		// result replaces the first.
		if (convertView != null) {
			v = super.getView(position, (View) convertView.getTag(), parent);
		}
		
		// 取得该对象id
		RelativeLayout rootLL1 = (RelativeLayout) v.findViewWithTag("rootLL1");
		ViewGroup rootLL2 = (ViewGroup) v.findViewWithTag("rootLL2");
		// The seed id is the second child of "rootLL2" and must parse as a long, or the lookup
		// below throws NumberFormatException.
		final TextView seed_id = (TextView) rootLL2.getChildAt(1);
		
		// 连接至分红详情页
		rootLL1.setOnClickListener(new LinearLayout.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				// 跳转至分红详情页
				Intent intent = new Intent(view.getContext(), SeedActivity.class);

				intent.putExtra("SEED_ID", seed_id.getText().toString());
				// A fixed source value is sent here, unlike the other adapters, which derive it
				// from the host class name.
				intent.putExtra("ACTIVITY_FROM", "ownPelronexActivity");
				
				con.startActivity(intent);
				((Activity) con).finish();
			}
		});

		DatabaseImp db = new DatabaseImp(con);
		db.open();
		// The seed and its stage are both read while the connection is open; it is closed right
		// after the expiry check.
		Seed s = db.get_seed_with_id(Long.parseLong(seed_id.getText().toString()));

		// 分红未过期时显示分享栏
		if (db.get_stage_with_seedid(s.getId()).getExpired().equals("false")) {
			LinearLayout rootLL3 = (LinearLayout) v.findViewWithTag("rootLL3");
			rootLL3.setVisibility(View.VISIBLE);
			
			ViewGroup rootLL4 = (ViewGroup) v.findViewWithTag("rootLL4");
			View line = rootLL4.getChildAt(0);
			line.setVisibility(View.VISIBLE);
		}
		db.close();

		// 图片
		final ImageView iv_seed = (ImageView) rootLL1.getChildAt(0);
		String image_str = s.getImage_str();
		String imgUrl = URL_UTIL.serverUrl() + "seed_image/" + image_str;
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(con);
		File sdCardDir;
		// 将要缓存到sdcard的文件夹名称
		sdCardDir = Environment.getExternalStorageDirectory();
		// Images are cached under "/pelronex" on external storage. If getCanonicalPath throws,
		// setCachedDir is skipped but file caching is still turned on.
		try {
			File dataDir = new File(sdCardDir.getCanonicalPath() + "/pelronex");
			if(!dataDir.exists()){
				dataDir.mkdirs();
			}
			asyncImageLoader.setCachedDir(sdCardDir.getCanonicalPath()+"/pelronex");
		} catch (IOException e) {
			e.printStackTrace();
		}
		asyncImageLoader.setCache2File(true);
		asyncImageLoader.downloadImage(imgUrl,true,
				new AsyncImageLoader.ImageCallback() {
					public void onImageLoaded(Bitmap imageBitmap,
							String imageUrl) {
						if (imageBitmap != null) {
							iv_seed.setImageBitmap(imageBitmap);
						} else {
							iv_seed.setImageResource(R.drawable.picture_fail_small);
						}
					}
				});
		
		ViewGroup rootLL3 = (ViewGroup) v.findViewWithTag("rootLL3");
		Button go_share = (Button) rootLL3.getChildAt(1);
		
		go_share.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				// Created and registered on each share click and stored in the field, so the popup
				// handler sends through this handle.
				api = WXAPIFactory.createWXAPI(view.getContext(), "YOUR_WECHAT_APP_ID", false);
				api.registerApp("YOUR_WECHAT_APP_ID");
				
				// 实例化SelectPicPopupWindow
				menuWindow = new SelectPicPopupWindow((Activity) con,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								// 取得分红对象
								SharedPreferences settings = con
										.getSharedPreferences("mypref", Context.MODE_PRIVATE);
								// Defaults to 0 when no user id is stored, and that 0 then goes
								// into the link.
								Long user_id = settings.getLong("userid", 0);
								DatabaseImp db = new DatabaseImp(con);
								db.open();
								// Looked up again at click time to supply the seed name as the
								// message description.
								Seed seed = db.get_seed_with_id(Long.parseLong(seed_id.getText().toString()));
								db.close();
								
								// 隐藏弹出窗口
								menuWindow.dismiss();
								switch (v.getId()) {
								case R.id.imageButton1:
									WXWebpageObject webpage = new WXWebpageObject();
									// The user id and seed id become the last two path segments,
									// e.g. user 7 and seed 42 end the link with "/7/42".
									webpage.webpageUrl = "http://203.0.113.10/wechat_invent/" + user_id + "/" + seed_id.getText().toString();
									WXMediaMessage msg = new WXMediaMessage(webpage);
									msg.title = "样例网邀请您参与商品分红";
									msg.description = seed.getName();
									// The thumbnail is the logo resource converted to bytes
									// through Util.bmpToByteArray.
									Bitmap thumb = BitmapFactory.decodeResource(con.getResources(), R.drawable.logo91);
									msg.thumbData = Util.bmpToByteArray(thumb, true);
					 
									SendMessageToWX.Req req = new SendMessageToWX.Req();
									req.transaction = buildTransaction("webpage");
									req.message = msg;
									// WXSceneSession sends the message to a chat instead of the
									// timeline.
									req.scene = SendMessageToWX.Req.WXSceneSession;
									
									api.sendReq(req);
									
									break;
								default:
									break;
								}
							}
						});
				// 显示窗口
				menuWindow.showAtLocation(((Activity) con)
						.findViewById(R.id.RelativeLayout1), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
		return v;
	}

	/**
	 * Example: "webpage" at 1000 ms gives "webpage1000"; a null type gives only "1000".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
