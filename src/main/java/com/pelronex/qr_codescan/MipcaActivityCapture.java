/*
 * Ties the camera's lifetime to onResume and onPause and shows its preview on a SurfaceView. The
 * preview starts only once the camera is open and the surface exists, in whichever of onResume and
 * surfaceCreated comes second. Each preview frame is fed to one shared ZXing reader until a code
 * is decoded, and the first result closes this screen.
 */
package com.pelronex.qr_codescan;

import android.app.ActionBar;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.example.fenhong.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pelronex.main.MainActivity;
import com.pelronex.participate.SeedActivity;
import com.pelronex.util.BaseActivity;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a QR code from the camera preview (NV21 frames, decoded with ZXing). Extra "log" "2"
 * (Home): the text is a seed id. "log" "1" (SeedActivity): the text is a dividend code for the
 * given SEED_ID.
 */
@SuppressWarnings("deprecation")
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback {

	/** The open camera between onResume and onPause (tests hand frames to it). */
	public Camera camera;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set by the surface callbacks, so onResume can start the preview at once when the surface
	 * already exists.
	 */
	private boolean hasSurface = false;
	/**
	 * Once true, every later frame is ignored, so a scan starts only one SeedActivity.
	 */
	private boolean decoded = false;
	private String log;
	/**
	 * Reused for every frame. decodeWithState keeps the hints set in onCreate, and onPreviewFrame
	 * resets the reader after each attempt.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);

		ActionBar actionBar = getActionBar();
		actionBar.hide();

		log = getIntent().getStringExtra("log");

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		reader.setHints(hints);

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// If opening or setup throws, the error is only printed. camera may then stay null and
			// no preview starts.
			camera = Camera.open();
			camera.setDisplayOrientation(90);
			camera.setPreviewCallback(previewCallback);
			if (hasSurface) {
				startPreview();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		// The callback is cleared and the preview stopped before release. camera is then set to
		// null so that surfaceCreated does not use a released camera, and the camera is freed for
		// other apps.
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

		@Override
		public void onPreviewFrame(byte[] data, Camera cam) {
			if (decoded || data == null) {
				return;
			}
			// The frame is NV21 of the preview size; its luminance plane comes first.
			Camera.Size size = cam.getParameters().getPreviewSize();
			// The preview size is read on each frame. The source covers the whole width-by-height
			// luminance plane, with no crop and no mirroring.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
					0, 0, size.width, size.height, false);
			try {
				// A frame without a code throws NotFoundException and the next frame is tried.
				// reset in finally runs whether or not decoding succeeds.
				Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
				handleDecode(result.getText());
			} catch (NotFoundException e) {
				// no QR code in this frame
			} finally {
				reader.reset();
			}
		}
	};

	private void handleDecode(String text) {
		decoded = true;
		Log.i("MipcaActivityCapture", "Decoded: " + text);
		Intent intent = new Intent(MipcaActivityCapture.this, SeedActivity.class);
		// "1".equals(log) also copes with a missing extra, which falls into the seed-id branch.
		if ("1".equals(log)) {
			intent.putExtra("SEED_ID", getIntent().getStringExtra("SEED_ID"));
			intent.putExtra("ACTIVITY_FROM", getIntent().getStringExtra("ACTIVITY_FROM"));
			intent.putExtra("code", text);
			// type is the first two characters of the text, or the whole text if it is shorter:
			// "AB123" gives "AB", and "A" gives "A".
			intent.putExtra("type", text.length() >= 2 ? text.substring(0, 2) : text);
		} else {
			intent.putExtra("SEED_ID", text);
			intent.putExtra("ACTIVITY_FROM", "MipcaActivityCapture");
		}
		startActivity(intent);
		finish();
	}

	public void onBackPressed() {
		Intent intent = new Intent(MipcaActivityCapture.this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "0");
		startActivity(intent);
		finish();
	}

	public void onBackPressed(View view) {
		Intent intent = new Intent(MipcaActivityCapture.this, MainActivity.class);
		intent.putExtra("CURRENT_TAB", "0");
		startActivity(intent);
		finish();
	}
}
