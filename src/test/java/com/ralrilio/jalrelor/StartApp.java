/*
 * Launches the app in Robolectric with native graphics and a fixed 360x640 dp xhdpi screen. It
 * draws the first screen into a bitmap and writes it as a PNG under target/screens.
 */
package com.ralrilio.jalrelor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The README's start: launches the app and writes target/screens/start.png of the first screen that waits for the user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		snap(AppDriver.follow(AppDriver.launch(), null), "start");
	}

	/** Writes target/screens/NAME.png of the screen. */
	static void snap(Activity screen, String name) throws Exception {
		View decor = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; at 360x640 dp and xhdpi density (2x)
		// that is 720x1280 pixels.
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		// mkdirs also makes any missing parent directory and does nothing if the directory already
		// exists.
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName() + " -> target/screens/" + name + ".png");
	}
}
