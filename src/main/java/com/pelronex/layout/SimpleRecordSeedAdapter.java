/*
 * Binds rows of recorded seeds. After SimpleAdapter fills a row, the seed id in its "rootLL3"
 * group is parsed and looked up in the local database, and the seed's picture is downloaded into
 * the "rootLL2" group. The picture is cached on external storage and replaced by a failure picture
 * if the download yields nothing. A click on the group opens SeedActivity with the seed id and the
 * host's simple class name, then finishes the host. The context must therefore be an Activity.
 */
package com.pelronex.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.fenhong.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.models.Seed;
import com.pelronex.participate.SeedActivity;
import com.pelronex.util.AsyncImageLoader;
import com.pelronex.util.URL_UTIL;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class SimpleRecordSeedAdapter extends SimpleAdapter {
	
	Context con;

	public SimpleRecordSeedAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.con = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		if (convertView != null) {
			// A recycled view causes a second bind with the view kept in its tag, and that result
			// is the one returned.
			v = super.getView(position, (View) convertView.getTag(), parent);
		}
		
		// Its part after the last dot is sent as ACTIVITY_FROM.
		String class_name = con.getClass().getName();

		// 取得该对象id
		ViewGroup rootLL3 = (ViewGroup) v.findViewWithTag("rootLL3");
		final TextView seed_id = (TextView) rootLL3.getChildAt(1);
		// Parsed while the row is bound, so a non-numeric id throws before any image or listener
		// is set.
		final Long seedid = Long.parseLong(seed_id.getText().toString());
		
		LinearLayout rootLL2 = (LinearLayout) v.findViewWithTag("rootLL2");

		// The connection is held only for the single seed lookup.
		DatabaseImp db = new DatabaseImp(v.getContext());
		db.open();
		Seed s = db.get_seed_with_id(seedid);
		
		db.close();

		// 图片
		final ImageView iv_seed = (ImageView) rootLL2.getChildAt(0);
		// Example: an image string "b.png" gives serverUrl() followed by "seed_image/b.png".
		String imgUrl = URL_UTIL.serverUrl() + "seed_image/" + s.getImage_str();
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(con);
		File sdCardDir;
		// 将要缓存到sdcard的文件夹名称
		sdCardDir = Environment.getExternalStorageDirectory();
		// Images are cached under "/pelronex" on external storage. If getCanonicalPath throws,
		// setCachedDir is skipped but file caching stays on.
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
						// A null bitmap means the download failed, and the small failure picture
						// is shown instead.
						if (imageBitmap != null) {
							iv_seed.setImageBitmap(imageBitmap);
						} else {
							iv_seed.setImageResource(R.drawable.picture_fail_small);
						}
					}
				});
		
		rootLL2.setOnClickListener(new LinearLayout.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 跳转至参与分红的详细页面
				Intent intent_pelronex = new Intent(con,
						SeedActivity.class);
				intent_pelronex.putExtra("SEED_ID", seed_id.getText().toString());
				// Example: a host class "a.b.C" sends "C".
				intent_pelronex.putExtra("ACTIVITY_FROM", class_name.substring(class_name.lastIndexOf(".")+1));
				// The host is finished after the start, so it leaves the back stack.
				con.startActivity(intent_pelronex);
				((Activity) con).finish();
			}
		});

		return v;
	}
}
