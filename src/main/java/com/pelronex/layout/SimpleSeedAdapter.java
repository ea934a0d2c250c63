/*
 * Binds seed rows and adds each seed's picture. The seed id is read from the bound textView2, and
 * the row is looked up in DatabaseImp. The image is then downloaded from the server's seed_image
 * path into the first child of the view tagged rootLL1. The header row with id "0" has both tagged
 * sections hidden and needs no lookup.
 */
package com.pelronex.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.fenhong.R;
import com.pelronex.db.DatabaseImp;
import com.pelronex.models.Seed;
import com.pelronex.util.AsyncImageLoader;
import com.pelronex.util.URL_UTIL;

import java.util.List;
import java.util.Map;

/**
 * Seed rows (custom_row_view, custom_invitation_list_view) with the seed image. The "已支持" header
 * (id 0) shows only its name. Row taps are left to the host list.
 */
public class SimpleSeedAdapter extends SimpleAdapter {

	Context con;

	public SimpleSeedAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		this.con = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		if (convertView != null) {
			v = super.getView(position, (View) convertView.getTag(), parent);
		}

		// textView2 must hold a numeric id, because every value other than "0" goes to
		// Long.parseLong, which throws on other text.
		String seed_id = ((TextView) v.findViewById(R.id.textView2)).getText().toString();
		ViewGroup rootLL1 = (ViewGroup) v.findViewWithTag("rootLL1");
		// 已支持
		if (seed_id.equals("0")) {
			rootLL1.setVisibility(View.GONE);
			v.findViewWithTag("rootLL2").setVisibility(View.GONE);
			return v;
		}

		// The database is opened and closed once per bound row, on the thread that calls getView.
		DatabaseImp db = new DatabaseImp(con);
		db.open();
		Seed s = db.get_seed_with_id(Long.parseLong(seed_id));
		db.close();
		// A seed id missing from SeedTable leaves the row as SimpleAdapter bound it, with no image
		// request.
		if (s == null) {
			return v;
		}

		// 图片
		final ImageView iv_seed = (ImageView) rootLL1.getChildAt(0);
		String imgUrl = URL_UTIL.serverUrl() + "seed_image/" + s.getImage_str();
		// A new loader is used for each row. It caches files in the app's cache directory, and the
		// callback shows the failure drawable when no bitmap arrives.
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(con);
		asyncImageLoader.setCachedDir(con.getCacheDir().getPath());
		asyncImageLoader.setCache2File(true);
		asyncImageLoader.downloadImage(imgUrl, true,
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

		return v;
	}
}
