/*
 * Starts IntroActivity with a launcher intent under Robolectric, saves a PNG of the whole window
 * and prints every visible non-empty text on it. It checks nothing and serves to see the first
 * screen without a device.
 */
package net.cytevan.ims.free;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import net.cytevan.ims.free.activity.IntroActivity;

/**
 * Starts the app as Android starts its launcher activity, writes a picture of the screen to
 * target/intro.png and prints the screen's texts. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The same intent Android sends when the app is opened from the launcher.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
		// Runs any work posted to the main thread during startup, so the picture shows its
		// results.
		shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		// The bitmap has the size of the laid-out window, so the picture covers the whole screen.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target directory must already exist, or opening the file throws and the run fails.
		try (FileOutputStream out = new FileOutputStream("target/intro.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/intro.png");
		printTexts(screen);
	}

	/**
	 * Walks the views depth-first and skips a hidden view together with all its children.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
