/*
 * Calls the SDK's parts directly, without launching MainActivity. It covers the config parser on
 * the bundled file and on hand-written XML, DatabaseHelper's storage per type and version,
 * RecommendListAdapter handing out apps in turn, and RatingView's clamping. setUp clears the SDK's
 * singletons, so DatabaseHelper starts with version 0 here. apps builds RApp lists that carry only
 * names.
 */
package mobi.zendanix.sdk;

import static app.telrilin.fkcaimi.TestSupport.field;
import static app.telrilin.fkcaimi.TestSupport.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.telrilin.fkcaimi.TestSupport;
import mobi.zendanix.sdk.database.DatabaseHelper;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.poster.RatingView;
import mobi.zendanix.sdk.poster.RecommendListAdapter;
import mobi.zendanix.sdk.service.RAppConfParser;
import mobi.zendanix.sdk.service.RAppService;
import mobi.zendanix.sdk.utils.ResourceLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The SDK's public calls as their callers use them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdkPartsTest {
	private final Application context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
	}

	@Test
	public void theParserReadsTheRootVersionAndFiveSections() throws Exception {
		// The bundled file reads version "1" as a string. It has two apps in each of the four
		// poster sections and three in the recommend list.
		RAppConfParser parser = new RAppConfParser(ResourceLoader.getInputStreamInSDK("init_conf.xml"));
		assertEquals("1", parser.getVersion());
		assertEquals(2, parser.getBannerAppList().size());
		assertEquals(2, parser.getPopupAppList().size());
		assertEquals(2, parser.getExitAppList().size());
		assertEquals(2, parser.getNotificationAppList().size());
		assertEquals(3, parser.getAppRecommendList().size());
		RApp app = parser.getBannerAppList().get(1);
		assertEquals("水果消消乐", app.getName());
		assertEquals(5, app.getRating());
		assertTrue(app.getFileUrl().endsWith("/b.apk"));
		assertTrue(app.getImageUrl().endsWith("/banner_b.png"));

		// This XML has switch attributes only. The parser reads open, timescale and the attribute
		// spelled positon. With no recommend section, getAppRecommendList is null, not empty.
		RAppConfParser switches = new RAppConfParser(new ByteArrayInputStream((
				"<root version=\"7\"><banner open=\"0\" timescale=\"9\" positon=\"1\"/>"
				+ "<popup open=\"0\" timescale=\"4\"/><exit open=\"0\"/>"
				+ "<notification open=\"0\" timescale=\"60\"/></root>").getBytes()));
		assertEquals("7", switches.getVersion());
		assertEquals(0, switches.getBannerOpen());
		assertEquals(1, switches.getBannerPosition());
		assertEquals(9, switches.getBannerTime());
		assertEquals(0, switches.getPopupOpen());
		assertEquals(4, switches.getPopupTime());
		assertEquals(0, switches.getExitOpen());
		assertEquals(0, switches.getNotiificationOpen());
		assertEquals(60, switches.getNotiificationTime());
		assertNull(switches.getAppRecommendList());

		// XML cut off inside an element leaves the parser with an empty version. The private
		// checkConf, reached by reflection, rejects that parser.
		RAppConfParser cut = new RAppConfParser(new ByteArrayInputStream(
				"<root version=\"8\"><banner open=\"1\" timescale=\"5\" positon=\"0\"><content><name>甲".getBytes()));
		assertEquals("", cut.getVersion());
		Method checkConf = RAppService.class.getDeclaredMethod("checkConf", Context.class, RAppConfParser.class);
		checkConf.setAccessible(true);
		assertEquals(false, checkConf.invoke(null, context, cut));
		// A non-numeric open value fails the parse the same way.
		RAppConfParser badSwitch = new RAppConfParser(new ByteArrayInputStream(
				"<root version=\"9\"><popup open=\"on\" timescale=\"4\"/></root>".getBytes()));
		assertEquals("", badSwitch.getVersion());
	}

	@Test
	public void theDatabaseStoresAppsPerTypeAndVersion() {
		DatabaseHelper db = DatabaseHelper.getInstance(context);
		assertEquals(0, db.getRecommendAppVarsion());
		// The arguments are the list, the app type and the version. Rows come back in insertion
		// order with their type and version set, and the stored version is the latest one
		// inserted: 4 after inserting 3 and then 4.
		assertTrue(db.insertRecommendApp(apps("甲", "乙"), 1, 3));
		assertTrue(db.insertRecommendApp(apps("丙"), 2, 4));
		List<RApp> banner = db.getRecommendAppData(1);
		assertEquals(2, banner.size());
		assertEquals("乙", banner.get(1).getName());
		assertEquals(1, banner.get(1).getAppType());
		assertEquals(3, banner.get(1).getVersion());
		assertEquals(4, db.getRecommendAppVarsion());

		// Inserting type 1 again replaces only that type's rows: type 1 now holds 丁 alone, while
		// type 2 keeps 丙.
		assertTrue(db.insertRecommendApp(apps("丁"), 1, 5));
		assertEquals("丁", db.getRecommendAppData(1).get(0).getName());
		assertEquals(1, db.getRecommendAppData(1).size());
		assertEquals(1, db.getRecommendAppData(2).size());
		// Without a type, clearRecommendApp removes every type, and the version reads 0 again.
		assertTrue(db.clearRecommendApp(db.getWritableDatabase()));
		assertEquals(0, db.getRecommendAppData(2).size());
		assertEquals(0, db.getRecommendAppVarsion());
	}

	@Test
	public void theAdapterHandsOutAppsInTurn() {
		RecommendListAdapter adapter = new RecommendListAdapter(context);
		// getRAs returns null before any data is set. After that, each call hands out n apps,
		// continuing where the last call stopped and wrapping round. A request for 5 out of three
		// apps returns only three: 乙, 丙, 甲.
		assertNull(adapter.getRAs(2));
		adapter.setData(apps("甲", "乙", "丙"));
		assertEquals("[甲, 乙]", names(Arrays.asList(adapter.getRAs(2))));
		assertEquals("[丙, 甲]", names(Arrays.asList(adapter.getRAs(2))));
		assertEquals("[乙, 丙, 甲]", names(Arrays.asList(adapter.getRAs(5))));
		assertEquals(1, adapter.getRAIndexOffset(0));
		assertEquals(0, adapter.getRAIndexOffset(1));
		assertEquals(2, adapter.getRAIndexOffset(2));
	}

	@Test
	public void ratingIsClampedToZeroToFive() throws Exception {
		// Values are clamped: 7 becomes 5, -2 becomes 0, and 3 is kept. mRating is read by
		// reflection.
		RatingView rating = new RatingView(context);
		rating.setRating(7);
		assertEquals(5, (int) (Integer) field(rating, "mRating"));
		rating.setRating(-2);
		assertEquals(0, (int) (Integer) field(rating, "mRating"));
		rating.setRating(3);
		assertEquals(3, (int) (Integer) field(rating, "mRating"));
	}

	/**
	 * Builds RApps that carry only a name, which is all the database and adapter checks compare.
	 */
	private static List<RApp> apps(String... names) {
		List<RApp> apps = new ArrayList<>();
		for (String name : names) {
			RApp app = new RApp();
			app.setName(name);
			apps.add(app);
		}
		return apps;
	}
}
