package app.telrilin.fkcaimi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import adserver.AdServer;
import mobi.zendanix.sdk.ad.ADSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the game with Robolectric as the Android host: a mounted SD card, the ad server's
 * stand-in, a phone's screen (360×640 dp, xxhdpi), MainActivity launched from the manifest's launcher intent and shown, the main looper
 * run past the 10-second cover-screen delay; prints the texts on screen and saves the window as
 * target/start.png. Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		// Set before the activity is built, so the launch already sees a mounted card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AdServer.start();
		// Taken from the manifest's launcher entry; with none, launch is null and the next
		// statement throws NullPointerException.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("app.telrilin.fkcaimi");
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
				launch).setup().get();
		// The state changes on another thread, so this polls every 50 ms; there is no timeout, and
		// a start that never reaches INITIALIZED hangs the test.
		while (ADSDK.getInstance(activity).getState() != ADSDK.State.INITIALIZED) {
			Thread.sleep(50);
		}
		// One second past the 10-second cover-screen delay, so what that delay posted has run
		// before the window is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

		View window = activity.getWindow().getDecorView();
		printTexts(window);
		// Needs the decor view laid out by setup(); a zero width or height makes createBitmap
		// throw.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
				Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		// Relative to the working directory; if target does not exist the stream throws
		// FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("window picture: target/start.png");
	}

	/**
	 * Depth-first in child order; an INVISIBLE or GONE view hides its whole subtree, and empty
	 * texts are skipped.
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
