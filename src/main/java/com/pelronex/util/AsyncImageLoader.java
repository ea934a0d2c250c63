/*
 * Fetches a bitmap for a URL on a new thread and delivers it, or null, through ImageCallback on
 * the main looper. The static map is shared by every loader instance. Entries are added only when
 * cache is true and decoding worked, and nothing here removes them. File caching needs both
 * setCache2File(true) and setCachedDir before the call.
 */
package com.pelronex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads an image off the UI thread: memory cache, then the cache file (when setCache2File(true)
 * and a cache dir are set), then the network. The callback runs on the UI thread, null on failure.
 */
public class AsyncImageLoader {

	private static Map<String, Bitmap> imageCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private Context context;
	private String cachedDir;
	private boolean cache2File = false;
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		public void onImageLoaded(Bitmap imageBitmap, String imageUrl);
	}

	public AsyncImageLoader(Context context) {
		this.context = context;
	}

	public void setCachedDir(String cachedDir) {
		this.cachedDir = cachedDir;
	}

	public void setCache2File(boolean cache2File) {
		this.cache2File = cache2File;
	}

	public void downloadImage(final String url, final boolean cache, final ImageCallback callback) {
		// A memory hit calls back at once on the caller's thread, not through the handler.
		if (cache && imageCache.get(url) != null) {
			callback.onImageLoaded(imageCache.get(url), url);
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(url);
				if (cache && bitmap != null) {
					imageCache.put(url, bitmap);
				}
				handler.post(new Runnable() {
					public void run() {
						callback.onImageLoaded(bitmap, url);
					}
				});
			}
		}).start();
	}

	private Bitmap load(String url) {
		File file = null;
		if (cache2File && cachedDir != null) {
			file = new File(cachedDir, url.replaceAll("[^A-Za-z0-9._-]", "_"));
			if (file.exists()) {
				// A cache file that fails to decode falls through to the network and is
				// overwritten when the download succeeds.
				Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
				if (bitmap != null) {
					return bitmap;
				}
			}
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			byte[] data = out.toByteArray();
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Only data that decoded into a bitmap is written to the cache file.
			if (bitmap != null && file != null) {
				try {
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(data);
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return bitmap;
		} catch (Exception e) {
			Log.e("AsyncImageLoader", e.toString());
			return null;
		}
	}
}
