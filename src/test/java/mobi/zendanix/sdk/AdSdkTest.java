/*
 * Drives the ad SDK through a launched MainActivity and checks its banner, popup, exit, gift-box
 * and notification posters against the bundled config. setUp clears the SDK's static singletons
 * with freshProcess and then unmounts the SD card before launch, so the config refresh does not
 * run and the apps named in the asserts stay in place. Each test then steps the main looper with
 * idle to reach the timed rotations. Each poster picture is one colour, so a test tells which app
 * a poster shows by the colour at its centre. A click is checked through the download service
 * intent it records, read with nextStartedService.
 */
package mobi.zendanix.sdk;

import static app.telrilin.fkcaimi.TestSupport.color;
import static app.telrilin.fkcaimi.TestSupport.field;
import static app.telrilin.fkcaimi.TestSupport.idle;
import static app.telrilin.fkcaimi.TestSupport.launch;
import static app.telrilin.fkcaimi.TestSupport.names;
import static app.telrilin.fkcaimi.TestSupport.nextStartedService;
import static app.telrilin.fkcaimi.TestSupport.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.security.Permission;
import java.time.Duration;

import app.telrilin.fkcaimi.MainActivity;
import app.telrilin.fkcaimi.R;
import app.telrilin.fkcaimi.TestSupport;
import mobi.zendanix.sdk.ad.ADSDK;
import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.database.DatabaseHelper;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.poster.BannerPoster;
import mobi.zendanix.sdk.poster.ExitPoster;
import mobi.zendanix.sdk.poster.NotificationPoster;
import mobi.zendanix.sdk.poster.PopupPoster;
import mobi.zendanix.sdk.poster.RecommendListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The ad SDK's jobs as MainActivity joins it, on the bundled config (the SD card unmounted, so
 * no refresh): posters are the ad server's, one colour an app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdSdkTest {
	/**
	 * Centre colours of the poster pictures. The asserts pair A with a.apk, B with b.apk, C with
	 * c.apk and F with f.apk, so each constant marks one app.
	 */
	private static final int A = Color.parseColor("#E53935");
	private static final int B = Color.parseColor("#8E24AA");
	private static final int C = Color.parseColor("#3949AB");
	private static final int D = Color.parseColor("#00897B");
	private static final int E = Color.parseColor("#7CB342");
	private static final int F = Color.parseColor("#F4511E");
	/**
	 * Launched fresh in setUp for every test, after the SDK's statics were cleared.
	 */
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		// freshProcess mounts the card, so this line must come after it and before launch. With
		// the card mounted, the refresh would replace the bundled lists that the asserts name.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// launch joins the SDK's new threads and runs the main looper once, so the SDK is already
		// INITIALIZED when each test body starts.
		activity = launch();
	}

	@Test
	public void startStoresTheBundledAppsAndRotatesTheBanner() throws Exception {
		// The bundled config gives five app types, 0 to 4, with these lists. Its version 1 is
		// stored both in the database and in preferences, and the banner period is 5 seconds.
		assertEquals(ADSDK.State.INITIALIZED, ADSDK.getInstance(activity).getState());
		DatabaseHelper db = DatabaseHelper.getInstance(activity);
		assertEquals("[水果消消乐, 天天象棋, 开心农场]", names(db.getRecommendAppData(0)));
		assertEquals("[星际跑酷, 水果消消乐]", names(db.getRecommendAppData(1)));
		assertEquals("[开心农场, 单词达人]", names(db.getRecommendAppData(2)));
		assertEquals("[成语接龙, 天天象棋]", names(db.getRecommendAppData(3)));
		assertEquals("[星际跑酷, 成语接龙]", names(db.getRecommendAppData(4)));
		assertEquals(1, db.getRecommendAppVarsion());
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("zendanix_version_code", 0));
		assertEquals(5, Constant.BANNER_TIME);

		// field on a Class reads a static field, here BannerPoster.instance, and the outer call
		// then reads bannerView from that instance.
		View banner = field(field(BannerPoster.class, "instance"), "bannerView");
		assertTrue(visible(banner));
		assertEquals(A, color(banner.getBackground()));
		// One BANNER_TIME period moves the banner from the first app (A) to the second (B). The
		// list holds two apps, so the next period comes back round, which the a.apk of the second
		// click confirms.
		idle(Duration.ofSeconds(5));
		assertEquals(B, color(banner.getBackground()));
		banner.performClick();
		// A click starts the download service with the shown app's file URL in the mFileUrl extra;
		// nothing is downloaded in place.
		assertEquals(Constant.ServerFileDefaultUrl + "b.apk", nextStartedService().getStringExtra("mFileUrl"));
		idle(Duration.ofSeconds(5));
		banner.performClick();
		assertEquals(Constant.ServerFileDefaultUrl + "a.apk", nextStartedService().getStringExtra("mFileUrl"));

		BannerPoster poster = BannerPoster.getInstance(activity);
		// Calling show again builds a new bannerView and hides the old one's parent. The new view
		// opens on B, the app after the A shown last, so the rotation index carries over.
		poster.show(Constant.BANNER_POSITION, Constant.DOWNLOAD_BY_APP);
		idle(Duration.ZERO);
		View again = field(poster, "bannerView");
		assertFalse(visible((View) banner.getParent()));
		assertEquals(B, color(again.getBackground()));
		idle(Duration.ofSeconds(5));
		assertEquals(A, color(again.getBackground()));
		// close hides the new view's parent as well.
		BannerPoster.getInstance(activity).close();
		assertFalse(visible((View) again.getParent()));
	}

	@Test
	public void theCoverScreenShowsThePopupAfterTenSeconds() throws Exception {
		// After 9 seconds PopupPoster has not been created yet. One more second creates it and
		// shows the popup, so it appears between 9 and 10 seconds after launch.
		idle(Duration.ofSeconds(9));
		assertEquals(null, field(PopupPoster.class, "instance"));
		idle(Duration.ofSeconds(1));
		PopupPoster popup = field(PopupPoster.class, "instance");
		View popupView = field(popup, "popupView");
		assertTrue(visible(popupView));
		assertEquals(C, color(popupView.getBackground()));
		// A click on the popup hides it and starts the download of c.apk, the app it showed.
		popupView.performClick();
		assertFalse(visible(popupView));
		assertEquals(Constant.ServerFileDefaultUrl + "c.apk", nextStartedService().getStringExtra("mFileUrl"));

		// After POPUP_TIME the same popupView's background has moved on to D, although the click
		// had hidden it. closeView then hides it.
		idle(Duration.ofSeconds(Constant.POPUP_TIME));
		assertEquals(D, color(popupView.getBackground()));
		((View) field(popup, "closeView")).performClick();
		assertFalse(visible(popupView));
	}

	@Test
	public void withNoPopupOrExitAppsNoPopupShowsAndBackExitsAtOnce() throws Exception {
		DatabaseHelper db = DatabaseHelper.getInstance(activity);
		// With a type argument, clearRecommendApp deletes only that type's rows. With types 3 and
		// 2 gone, no popup appears after the ten-second delay and back finds no exit ad to show.
		db.clearRecommendApp(db.getWritableDatabase(), 3);
		db.clearRecommendApp(db.getWritableDatabase(), 2);
		idle(Duration.ofSeconds(10));
		assertFalse(visible(field(PopupPoster.getInstance(activity), "popupView")));
		assertExits(null);
	}

	@Test
	public void theGiftBoxListsTheRecommendedApps() throws Exception {
		// The gift box button opens a dialog. Its ListView, found by a depth-first search of the
		// dialog window, is backed by RecommendListAdapter over the three type-0 apps.
		activity.findViewById(R.id.content_btn_lihe).performClick();
		ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		RecommendListAdapter adapter = (RecommendListAdapter) list.getAdapter();
		assertEquals(3, adapter.getCount());
		View item = adapter.getView(0, null, list);
		assertEquals("水果消消乐", ((TextView) item.findViewById(R.id.title)).getText().toString());
		assertEquals("三个相同的水果连成一线就能消除", ((TextView) item.findViewById(R.id.summary)).getText().toString());
		assertEquals(B, color(((ImageView) item.findViewById(R.id.image)).getDrawable()));
		assertEquals(5, (int) (Integer) field(item.findViewById(R.id.rating), "mRating"));
		// The row's download button starts b.apk, the same app as picture B in this row.
		item.findViewById(R.id.download_button).performClick();
		Intent download = nextStartedService();
		assertEquals(Constant.ServerFileDefaultUrl + "b.apk", download.getStringExtra("mFileUrl"));
		assertEquals(0, download.getIntExtra("type", -1));

		RApp noImage = new RApp();
		noImage.setImageUrl("");
		// With setImageUrl("") the row shows a drawable of the single colour asserted below, not a
		// loaded picture.
		adapter.setData(java.util.Collections.singletonList(noImage));
		View pending = adapter.getView(0, null, list);
		assertEquals(Color.parseColor("#90A4AE"), color(((ImageView) pending.findViewById(R.id.image)).getDrawable()));
	}

	@Test
	public void backShowsTheExitAdWhoseConfirmExits() throws Exception {
		ExitPoster exit = ExitPoster.getInstance(activity);
		// Closed first, so the first back press is the one that opens the exit ad.
		exit.close();
		activity.onBackPressed();
		View overlay = field(exit, "parentView");
		assertTrue(visible(overlay));
		assertEquals(E, color(((View) field(exit, "exitView")).getBackground()));
		((View) field(exit, "cancelView")).performClick();
		assertFalse(visible(overlay));
		assertFalse(activity.isFinishing());

		// The second back press shows the next exit app, F, so the exit ad rotates on each
		// showing.
		activity.onBackPressed();
		assertEquals(F, color(((View) field(exit, "exitView")).getBackground()));
		((View) field(exit, "downloadView")).performClick();
		assertEquals(Constant.ServerFileDefaultUrl + "f.apk", nextStartedService().getStringExtra("mFileUrl"));
		exit.close();
		assertFalse(visible(field(exit, "parentView")));
		activity.onBackPressed();
		// isFinishing is true even though System.exit was intercepted. So confirm must finish the
		// activity before it calls exit, because nothing after the exit call runs.
		assertExits(field(exit, "confirmView"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withTheExitAdOffBackExitsAtOnce() throws Exception {
		// EXIT_OPEN is a static that freshProcess does not reset. It is restored in finally so
		// that later tests in the same JVM still see the exit ad on.
		Constant.EXIT_OPEN = 0;
		try {
			assertExits(null);
		} finally {
			Constant.EXIT_OPEN = 1;
		}
	}

	@Test
	public void notificationsOpenTheAppTheyShowTheIndirectOrTheDirectWay() throws Exception {
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Launch has already posted notification id 1 for the first notification app. After
		// NOTIIFICATION_TIME the same id is reposted with the next app, 成语接龙.
		Notification first = shadowOf(manager).getNotification(1);
		assertEquals("星际跑酷", first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		idle(Duration.ofSeconds(Constant.NOTIIFICATION_TIME));
		Notification second = shadowOf(manager).getNotification(1);
		assertEquals("成语接龙", second.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		Intent tapped = shadowOf(second.contentIntent).getSavedIntent();
		assertEquals(NotificationActivity.class.getName(), tapped.getComponent().getClassName());
		// Tapping the notification opens NotificationActivity titled with the app. Its button
		// starts the c.apk download and finishes the activity.
		NotificationActivity shown = Robolectric.buildActivity(NotificationActivity.class, tapped).setup().get();
		assertEquals("成语接龙", shown.getTitle().toString());
		find(shown.getWindow().getDecorView(), android.widget.Button.class).performClick();
		assertEquals(Constant.ServerFileDefaultUrl + "c.apk", nextStartedService().getStringExtra("mFileUrl"));
		assertTrue(shown.isFinishing());

		// show is called twice with the direct flag. Afterwards id 1 names 星际跑酷 again and opens
		// NotifiDirectDownLoadActivity instead.
		NotificationPoster.getInstance(activity).show(Constant.DOWNLOAD_BY_APP, true);
		NotificationPoster.getInstance(activity).show(Constant.DOWNLOAD_BY_APP, true);
		idle(Duration.ZERO);
		Notification direct = shadowOf(manager).getNotification(1);
		assertEquals("星际跑酷", direct.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		tapped = shadowOf(direct.contentIntent).getSavedIntent();
		assertEquals(NotifiDirectDownLoadActivity.class.getName(), tapped.getComponent().getClassName());
		// Only create() runs: that activity starts the a.apk download and finishes during
		// onCreate.
		assertTrue(Robolectric.buildActivity(NotifiDirectDownLoadActivity.class, tapped).create().get().isFinishing());
		assertEquals(Constant.ServerFileDefaultUrl + "a.apk", nextStartedService().getStringExtra("mFileUrl"));
	}

	/** Confirms the exit (by a click on confirm, or with none by the back key): the process would end. */
	private void assertExits(View confirm) {
		// System.exit must not end the test JVM. This manager turns checkExit into a
		// SecurityException that carries the status, and it lets every other permission check
		// pass.
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission permission) {
			}
		});
		try {
			if (confirm != null) {
				confirm.performClick();
			} else {
				activity.onBackPressed();
			}
			// Reached only if neither the click nor the back key called System.exit.
			fail("no exit");
		} catch (SecurityException e) {
			// The exit status must be 0.
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The previous manager comes back even when an assert fails, so later tests are not
			// left behind this one.
			System.setSecurityManager(previous);
		}
	}

	/**
	 * Depth-first search of the view tree in child order. The root itself counts, and the result
	 * is null when no view of that type is found.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
