/*
 * Runs the SDK's config refresh and its download service against the AdServer that freshProcess
 * starts, with the SD card left mounted so the refresh runs. The first test launches MainActivity
 * and checks that a served version-2 config replaces the bundled one, and that a second refresh
 * leaves it alone. The other tests drive DownloadService by hand: they build it from the recorded
 * start intent and step the main looper until the installer intent or a failure text appears. The
 * helpers read notifications by id, the progress text inside a notification's RemoteViews, and the
 * count of reset broadcasts.
 */
package mobi.zendanix.sdk;

import static app.telrilin.fkcaimi.TestSupport.color;
import static app.telrilin.fkcaimi.TestSupport.field;
import static app.telrilin.fkcaimi.TestSupport.launch;
import static app.telrilin.fkcaimi.TestSupport.names;
import static app.telrilin.fkcaimi.TestSupport.nextStartedService;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.telrilin.fkcaimi.MainActivity;
import app.telrilin.fkcaimi.R;
import app.telrilin.fkcaimi.TestSupport;
import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.database.DatabaseHelper;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.poster.ExitPoster;
import mobi.zendanix.sdk.service.DownloadService;
import mobi.zendanix.sdk.service.DownloadUtils;
import mobi.zendanix.sdk.service.RAppService;
import mobi.zendanix.sdk.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The config refresh and app downloads, on the ad server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdServerJobsTest {
	private final Application context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
	}

	@Test
	public void theServedNewerConfigReplacesTheBundledOneOnce() throws Exception {
		// launch joins the refresh thread. By now version 2 has replaced version 1: the lists, the
		// saved poster files under PosterDirectory, the banner position and period, and one reset
		// broadcast all come from the served config.
		MainActivity activity = launch();
		DatabaseHelper db = DatabaseHelper.getInstance(activity);
		assertEquals(2, db.getRecommendAppVarsion());
		assertEquals("水果消消乐", db.getRecommendAppData(2).get(0).getName());
		assertEquals("[单词达人, 星际跑酷]", names(db.getRecommendAppData(0)));
		assertTrue(new File(Constant.PosterDirectory + "/2/exit_b").isFile());
		assertEquals(1, Constant.BANNER_POSITION);
		assertEquals(8, Constant.BANNER_TIME);
		assertEquals(1, resets());

		activity.onBackPressed();
		// The exit ad now shows the served config's exit picture.
		assertEquals(Color.parseColor("#8E24AA"),
				color(((View) field(ExitPoster.getInstance(activity), "exitView")).getBackground()));

		// A second init with the same served version must leave the stored rows alone. The first
		// type-2 app keeps its database id, and no second reset broadcast goes out.
		int id = db.getRecommendAppData(2).get(0).getId();
		RAppService.init(activity);
		TestSupport.awaitSdkThreads();
		assertEquals(id, db.getRecommendAppData(2).get(0).getId());
		assertEquals(1, resets());
	}

	@Test
	public void aDownloadSavesTheAppShowsItsProgressAndOpensTheInstaller() throws Exception {
		RApp app = new RApp();
		app.setId(7);
		app.setName("星际跑酷");
		app.setFileUrl(Constant.ServerFileDefaultUrl + "a.apk");
		// downloadByApp only records a service start. start then builds the service and runs
		// onStartCommand.
		DownloadUtils.downloadByApp(context, app);
		Intent intent = nextStartedService();
		DownloadService service = start(intent);
		Notification started = notification(7);
		assertEquals("0%", rate(started));
		// A second start for the same app id posts nothing new: the very same Notification object
		// stays under id 7.
		service.onStartCommand(intent, 0, 2);
		assertSame(started, notification(7));

		List<String> rates = new ArrayList<>();
		Intent install = null;
		// The download runs off the main thread and posts its progress to the main looper. The
		// loop runs one task at a time, so each distinct rate text is caught before the next one
		// replaces it. It sleeps while the looper is idle and stops once an installer activity has
		// been started.
		while (install == null) {
			ShadowLooper looper = shadowOf(Looper.getMainLooper());
			if (looper.isIdle()) {
				Thread.sleep(10);
			} else {
				looper.runOneTask();
				if (notification(7) != null && !rates.contains(rate(notification(7)))) {
					rates.add(rate(notification(7)));
				}
			}
			install = shadowOf(context).getNextStartedActivity();
		}
		// The last rate seen is 100%, and more than two distinct rates show progress in between.
		// The progress notification is then cancelled.
		assertEquals("100%", rates.get(rates.size() - 1));
		assertTrue(rates.size() > 2);
		assertNull(notification(7));
		File saved = new File(Utils.getRecommendAppLocalPath(app));
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + saved.getPath(), install.getData().toString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The saved file must match the server's copy byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/a.apk").toPath()),
				Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void aFileTheServerLacksEndsInAFailureNotification() throws Exception {
		// The server has no none.apk. The loop below idles until notification 9 gets a text, which
		// must be the failure message under the title passed to down.
		DownloadUtils.down(context, 9, "不存在", Constant.ServerFileDefaultUrl + "none.apk", 0);
		start(nextStartedService());
		while (notification(9).extras.getCharSequence(Notification.EXTRA_TEXT) == null) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("下载失败！", notification(9).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("不存在", notification(9).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	/** Starts the service as Android does, leaving the main looper to the test. */
	private DownloadService start(Intent intent) {
		// create and onStartCommand run without idling the main looper, so the test decides when
		// the service's main-thread work runs. The start id is 1 here, and the repeat start uses
		// 2.
		DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
		service.onStartCommand(intent, 0, 1);
		return service;
	}

	private Notification notification(int id) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(id);
	}

	private String rate(Notification notification) {
		// contentView is a RemoteViews. Applying it inflates a view tree from which the rate
		// TextView can be read.
		View view = notification.contentView.apply(context, new FrameLayout(context));
		return ((TextView) view.findViewById(R.id.notification_rate)).getText().toString();
	}

	private int resets() {
		int resets = 0;
		for (Intent intent : shadowOf(context).getBroadcastIntents()) {
			// Counts every broadcast sent so far whose msg extra is ACTION_RESET_SEARCH.
			if (intent.getIntExtra("msg", 0) == RAppService.ACTION_RESET_SEARCH) {
				resets++;
			}
		}
		return resets;
	}
}
