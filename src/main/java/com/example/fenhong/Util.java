/*
 * Compresses a Bitmap to full-quality PNG bytes and can recycle it afterwards, so the caller must
 * not draw it again.
 */
package com.example.fenhong;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
