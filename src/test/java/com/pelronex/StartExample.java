/*
 * Launches the app's launcher activity under Robolectric, prints the texts on its screen and saves
 * a PNG of that screen to target/start-screen.png; the native graphics mode makes drawing produce
 * real pixels.
 */
package com.pelronex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** The start command's example (not a test): launches the launcher activity and shows its screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTest {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		// The launch intent's component names the launcher class, which is loaded by name; the
		// cast is unchecked, hence the suppressed warning.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so its views are laid out
		// before they are read.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		waitUntil(() -> true);
		View screen = activity.getWindow().getDecorView();
		System.out.println("Started " + launcher.getName() + ", screen texts:\n" + texts(screen));
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the screen: target/start-screen.png");
	}
}
