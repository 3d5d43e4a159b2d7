package app.telrilin.fkcaimi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import adserver.AdServer;
import mobi.zendanix.sdk.ad.ADSDK;
import mobi.zendanix.sdk.database.DatabaseHelper;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.poster.BannerPoster;
import mobi.zendanix.sdk.poster.ExitPoster;
import mobi.zendanix.sdk.poster.NotificationPoster;
import mobi.zendanix.sdk.poster.PopupPoster;
import mobi.zendanix.sdk.service.RAppService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What a test needs that a fresh process gives the app: the SDK's singletons cleared, a mounted
 * SD card, the ad server's stand-in running and the sounds known to the media player.
 */
public final class TestSupport {
	/**
	 * Static, so it is shared by all tests in the JVM; freshProcess replaces it at each start.
	 */
	private static Set<Thread> threadsBefore = new HashSet<>();

	public static void freshProcess() throws Exception {
		// Taken first: every thread started after this point, by this method or by the app, counts
		// as new to awaitSdkThreads.
		threadsBefore = new HashSet<>(Thread.getAllStackTraces().keySet());
		// Statics outlive a test within one JVM, so each is set back by reflection; a renamed
		// field makes getDeclaredField throw NoSuchFieldException.
		setStatic(ADSDK.class, "instance", null);
		setStatic(DatabaseHelper.class, "mInstance", null);
		setStatic(RAppService.class, "initData", false);
		setStatic(BannerPoster.class, "instance", null);
		setStatic(BannerPoster.class, "curIndex", 0);
		setStatic(ExitPoster.class, "instance", null);
		setStatic(ExitPoster.class, "curIndex", 0);
		for (Class<?> poster : new Class<?>[] {PopupPoster.class, NotificationPoster.class}) {
			setStatic(poster, "instance", null);
			setStatic(poster, "hasInit", false);
			setStatic(poster, "curIndex", 0);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Robolectric's media player rejects a data source it has no info for; this gives every
		// source a 1 ms length and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1, 0));
		// Started last, after the storage state is set.
		AdServer.start();
	}

	/** Saves the game's progress as an earlier run would have left it. */
	public static void savedGame(int level, int maxLevel, int gold) {
		// commit() writes synchronously, so the values are stored before a following launch()
		// reads them.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("version_code", 0).putInt("game_reader_index", level)
				.putInt("max_reader_index", maxLevel).putInt("game_price", gold).commit();
	}

	/** Starts MainActivity as the launcher does and waits for the ad SDK's threads to end. */
	public static MainActivity launch() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		awaitSdkThreads();
		// Runs only what is due now, such as tasks the joined threads posted; the clock does not
		// advance.
		idle(Duration.ZERO);
		return activity;
	}

	/** Waits for the threads the SDK started (initialising, config refresh). */
	public static void awaitSdkThreads() throws InterruptedException {
		// Rescans after each join, since a joined thread may have started another; it stops only
		// after a pass finds no new thread. Unnamed Java threads are named "Thread-" plus a
		// number, and one that never ends blocks here for good.
		boolean found = true;
		while (found) {
			found = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (!threadsBefore.contains(thread) && thread.getName().startsWith("Thread-")) {
					thread.join();
					found = true;
				}
			}
		}
	}

	/** Runs the main looper for the given time. */
	public static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	public static Intent nextStartedActivity(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs what the click posted without moving the clock.
		idle(Duration.ZERO);
	}

	/** The intent of the next service the app started (Robolectric records it, starts none). */
	public static Intent nextStartedService() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	/** A field of owner, or with a Class as owner, a static field of that class. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception {
		// With a Class as owner, only static fields can be read: Field.get ignores its argument
		// for a static field.
		Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// Unchecked: a wrong T shows up as a ClassCastException at the caller.
		return (T) field.get(owner);
	}

	/** The colour in the middle of a view's background picture. */
	public static int color(Drawable picture) {
		// Only a BitmapDrawable is accepted; any other drawable throws ClassCastException. For
		// 100×40 the pixel read is (50, 20).
		Bitmap bitmap = ((BitmapDrawable) picture).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	public static String names(List<RApp> apps) {
		List<String> names = new ArrayList<>();
		for (RApp app : apps) {
			names.add(app.getName());
		}
		// List.toString gives the "[a, b]" form the assertions compare against.
		return names.toString();
	}

	public static boolean visible(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
