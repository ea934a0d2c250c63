/*
 * Binds each invitation row. After SimpleAdapter fills the row, hidden text fields supply the seed
 * id, nickname, flag, profile image and user id. The avatar is set from Base64 data or from a
 * background task, and clicks open SeedActivity or add a favorite. A local database answers the
 * favorite check and the seed lookup and is closed after both. Inside SendInvitationActivity the
 * participate and favorite bar and the share image are hidden. The seed picture is then fetched by
 * AsyncImageLoader with an external-storage file cache. The context must be an Activity, since
 * several handlers cast it.
 */
package com.pelronex.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.fenhong.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.models.Seed;
import com.pelronex.participate.SeedActivity;
import com.pelronex.tasks.AddFavoriteTask;
import com.pelronex.tasks.GetProfileImgTask;
import com.pelronex.util.AsyncImageLoader;
import com.pelronex.util.URL_UTIL;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class SimpleInvitationAdapter extends SimpleAdapter {
	
	Context con;

	public SimpleInvitationAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.con = context;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// When a recycled view is given, the row is bound a second time with the view stored in
		// its tag as the reuse candidate, and that second result is used.
		View v = super.getView(position, convertView, parent);
		
		if (convertView != null) {
			v = super.getView(position, (View) convertView.getTag(), parent);
		}
		
		// Fully qualified class of the hosting context; it selects the hidden parts below and is
		// also passed on as ACTIVITY_FROM.
		String class_name = con.getClass().getName();
		
		if(class_name.equals("com.pelronex.tabs.SendInvitationActivity")){
			LinearLayout rootLL6 = (LinearLayout) v.findViewWithTag("rootLL6");
			rootLL6.setVisibility(View.GONE);
			
			LinearLayout rootLL8 = (LinearLayout) v.findViewWithTag("rootLL8");
			rootLL8.setVisibility(View.GONE);
			
			ViewGroup rootLL10 = (ViewGroup) v.findViewWithTag("rootLL10");
			ImageView share = (ImageView) rootLL10.getChildAt(0);
			share.setVisibility(View.GONE);
		}

		// 取得该对象的名称
		ViewGroup rootLL3 = (ViewGroup) v.findViewWithTag("rootLL3");
		TextView seedname = (TextView) rootLL3.getChildAt(0);

		String seed = seedname.getText().toString();
		Log.e("getView", "Seed Name: " + seed);
		
		ViewGroup rootLL4 = (ViewGroup) v.findViewWithTag("rootLL4");
		TextView nickname = (TextView) rootLL4.getChildAt(0);
		final String nick = nickname.getText().toString();
		Log.e("getView", "Nick Name: " + nick);
		
		// The "rootLL4" children come in a fixed order: nickname, seed id, flag, profile image,
		// user id. The flag view is final so the click handler reads its text at click time.
		final TextView flag = (TextView) rootLL4.getChildAt(2);
		
		TextView seedid = (TextView) rootLL4.getChildAt(1);
		final String seed_id = seedid.getText().toString();
		Log.e("getView", "SeedId Name: " + seed_id);
		
		// Opened here and closed only after get_seed_with_id, so both favorite_exist and the seed
		// lookup run on this one open connection.
		DatabaseImp db = new DatabaseImp(v.getContext());
		db.open();
		
		TextView img = (TextView) rootLL4.getChildAt(3);
		TextView userid = (TextView) rootLL4.getChildAt(4);
		
		String profile_img = img.getText().toString();
		String user_id = userid.getText().toString();
		
		ViewGroup rootLL10 = (ViewGroup) v.findViewWithTag("rootLL10");
		final ImageView mImageView = (ImageView) rootLL10.getChildAt(0);
		
		// Both an empty string and the literal text "null" count as no stored image; the user id
		// branch is tried next.
		if(!profile_img.equals("") && !profile_img.equals("null")){
			// 头像以Base64编码保存
			byte[] bitmapArray = Base64.decode(profile_img, Base64.DEFAULT);  
		    // decodeByteArray returns null for bytes it cannot decode, and setImageBitmap(null)
		    // then clears the view.
		    Bitmap bmpBitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
			mImageView.setImageBitmap(bmpBitmap);
		}
		else if(!user_id.equals("")){
			/********* 从服务器取得该用户图像 **********/
			try {
				
				// The task is given the ImageView and runs on a plain thread. With no stored image
				// and an empty user id, neither branch runs and the view keeps its current image.
				GetProfileImgTask mGetProfileImgTask = new GetProfileImgTask((Activity) con, user_id, mImageView);
				Thread mThread = new Thread(mGetProfileImgTask);
				mThread.start();				
							
			} catch (Exception e) {
				Log.e("ParticipateActivity", e.toString());
			}	
		}

		LinearLayout rootLL1 = (LinearLayout) v.findViewWithTag("rootLL1");

		rootLL1.setOnClickListener(new LinearLayout.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 跳转至分红的详细页面
				Intent intent_pelronex = new Intent(con,
						SeedActivity.class);
				intent_pelronex.putExtra("SEED_ID", seed_id);
				// Sends the simple class name, e.g. "com.pelronex.tabs.SendInvitationActivity"
				// gives "SendInvitationActivity".
				intent_pelronex.putExtra("ACTIVITY_FROM", class_name.substring(class_name.lastIndexOf(".")+1));
				intent_pelronex.putExtra("flag", flag.getText().toString());
				// Finishing the current Activity after the start removes this list from the back
				// stack.
				con.startActivity(intent_pelronex);
				((Activity) con).finish();
			}
		});
		
		// Read before the buttons are wired so the favorite button's state matches the database
		// when the row is drawn.
		Boolean exist = db.favorite_exist(seed_id);
		
		ViewGroup rootLL8 = (ViewGroup) v.findViewWithTag("rootLL8");
		Button go_participate = (Button) rootLL8.getChildAt(0);
		go_participate.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// 跳转至分红详情页
				Intent intent = new Intent(con, SeedActivity.class);

				intent.putExtra("SEED_ID", seed_id);
				intent.putExtra("ACTIVITY_FROM", class_name.substring(class_name.lastIndexOf(".")));
				
				con.startActivity(intent);
				((Activity) con).finish();
			}	
		});

		// 取得“收藏”按钮
		final Button collection = (Button) rootLL8.getChildAt(1);
		// Text color is reset on every bind; the favorited branch then overrides it.
		collection.setTextColor(con.getResources().getColor(R.color.text_color));
		if(exist){
			collection.setText("已收藏");
			collection.setTextColor(con.getResources().getColor(R.color.note));
			collection.setBackgroundResource(R.drawable.set_dis_button_style);
			// An already-favorited seed gets no listener and is made unclickable.
			collection.setClickable(false);
		}else{
			collection.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 从SharedPreferences取得用户账号
					SharedPreferences settings = con.getSharedPreferences("mypref", Context.MODE_PRIVATE);
					// Falls back to an empty account name when none is stored; the task is still
					// started with it.
					String user_account = settings.getString("username", "");
					
					/********* 将收藏保存至收藏列表 ************/
					try {
	
						// Runs on a plain thread and is given the favorite button along with the
						// account and seed id.
						AddFavoriteTask mAddFavoriteTask = new AddFavoriteTask((Activity) con, user_account, seed_id, collection, 1);	
						Thread mThread = new Thread(mAddFavoriteTask);
						mThread.start();
						
					} catch (Exception e) {
						Log.e("SubmitCodeActivity", e.toString());
					}
				}
			});
		}
		
		// seed_id must parse as a long, or getView throws before the image is bound.
		Seed s = db.get_seed_with_id(Long.parseLong(seed_id));
		
		// Closed after the last lookup; the click handlers above use only strings captured
		// earlier, not this connection.
		db.close();

		// 图片
		final ImageView iv_seed = (ImageView) rootLL1.getChildAt(0);
		// Example: an image string "a.jpg" gives serverUrl() followed by "seed_image/a.jpg".
		String imgUrl = URL_UTIL.serverUrl() + "seed_image/" + s.getImage_str();
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(con);
		File sdCardDir;
		// 将要缓存到sdcard的文件夹名称
		sdCardDir = Environment.getExternalStorageDirectory();
		try {
			File dataDir = new File(sdCardDir.getCanonicalPath() + "/pelronex");
			if(!dataDir.exists()){
				dataDir.mkdirs();
			}
			// The cache folder is created on first use if it is missing.
			asyncImageLoader.setCachedDir(sdCardDir.getCanonicalPath()+"/pelronex");
		} catch (IOException e) {
			e.printStackTrace();
		}
		asyncImageLoader.setCache2File(true);
		asyncImageLoader.downloadImage(imgUrl,true,
				new AsyncImageLoader.ImageCallback() {
					public void onImageLoaded(Bitmap imageBitmap,
							String imageUrl) {
						// A null bitmap means the download failed, and the small failure picture
						// is shown instead.
						if (imageBitmap != null) {
							iv_seed.setImageBitmap(imageBitmap);
						} else {
							iv_seed.setImageResource(R.drawable.picture_fail_small);
						}
					}
				});
		
		return v;
	}
}
