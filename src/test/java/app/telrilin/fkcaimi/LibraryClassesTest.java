/*
 * Robolectric tests of three library classes: MiyuFactory reading a GBK text file of riddle and
 * answer lines, TextButton sizing and blanking itself, and HackyViewPager. For the pager they
 * check its edge toasts and its handling of a move whose tracked pointer is missing. A MotionEvent
 * shadow makes the emulated pointer lookup fail the way a device does.
 */
package app.telrilin.fkcaimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import app.telrilin.fkcaimi.common.ConstantClass;
import app.telrilin.fkcaimi.photoview.sample.HackyViewPager;
import app.telrilin.fkcaimi.utils.MiyuFactory;
import app.telrilin.fkcaimi.view.TextButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMotionEvent;
import org.robolectric.shadows.ShadowToast;

/** The package's library classes: MiyuFactory, TextButton and HackyViewPager. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryClassesTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void miyuFactoryReadsTwoLineRiddlesAndKeepsItsPlace() throws Exception {
		File file = new File(ConstantClass.AppDataPath, "miyu.txt");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Three riddles, each line followed by its answer line, encoded as GBK.
			out.write("一口咬掉牛尾巴\n告\n千里相逢\n重\n半边生鱼半边羊\n鲜\n".getBytes("GBK"));
		}
		MiyuFactory miyu = new MiyuFactory();
		miyu.open(activity, "miyu.txt");
		assertEquals(3, miyu.getCount());
		assertEquals("一口咬掉牛尾巴", miyu.next());
		assertEquals("告", miyu.getAnswer());
		assertEquals("千里相逢", miyu.next());
		// prev steps back from the second riddle to the first.
		assertEquals("一口咬掉牛尾巴", miyu.prev());

		// A second factory opened on the same file starts at the first riddle and runs through all
		// three before next returns null.
		MiyuFactory reopened = new MiyuFactory();
		reopened.open(activity, "miyu.txt");
		assertEquals("一口咬掉牛尾巴", reopened.next());
		assertEquals("千里相逢", reopened.next());
		assertEquals("半边生鱼半边羊", reopened.next());
		assertEquals("鲜", reopened.getAnswer());
		assertNull(reopened.next());
	}

	@Test
	public void textButtonIsASquareTileSizedFromItsBackground() {
		int textWidth = BitmapFactory.decodeResource(activity.getResources(), R.drawable.content_text_bg).getWidth();
		int answerWidth = BitmapFactory.decodeResource(activity.getResources(), R.drawable.content_answer_bg).getWidth();
		// The third argument picks the background: 1 sizes the tile from content_text_bg and 2
		// from content_answer_bg, with minimum height equal to width.
		TextButton text = new TextButton(activity, "月", 1);
		assertEquals(textWidth, text.getMinWidth());
		assertEquals(textWidth, text.getMinHeight());
		TextButton answer = new TextButton(activity, "亮", 2);
		assertEquals(answerWidth, answer.getMinWidth());

		// Selected blanks the text (trim allows padding spaces) and swaps the background to the
		// answer tile.
		text.Selected();
		assertEquals("", text.getText().toString().trim());
		assertSame(activity.getResources().getDrawable(R.drawable.content_answer_bg).getConstantState(),
				text.getBackground().getConstantState());
	}

	@Test
	public void hackyViewPagerToastsAtTheOnlyFirstAndLastPage() {
		HackyViewPager pager = pager(1);
		lift(pager);
		assertEquals("这里只有一页", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// A second release on the single page shows no toast.
		lift(pager);
		assertEquals(0, ShadowToast.shownToastCount());

		pager = pager(3);
		lift(pager);
		assertEquals("当前已是第一页", ShadowToast.getTextOfLatestToast());
		// After a jump to the last of three pages without animation, a release there reports the
		// last page.
		pager.setCurrentItem(2, false);
		lift(pager);
		assertEquals("当前已是最末页", ShadowToast.getTextOfLatestToast());
	}

	/** A device's MotionEvent: an unknown pointer's index throws IllegalArgumentException. */
	@Implements(MotionEvent.class)
	public static class DeviceMotionEvent extends ShadowMotionEvent {
		/**
		 * Mimics a device: a negative pointer index throws instead of reading an axis.
		 */
		@Implementation
		protected static float nativeGetAxisValue(long event, int axis, int pointerIndex, int historyPos) {
			if (pointerIndex < 0) {
				throw new IllegalArgumentException("pointerIndex out of range");
			}
			return ShadowMotionEvent.nativeGetAxisValue(event, axis, pointerIndex, historyPos);
		}
	}

	@Test
	@Config(shadows = DeviceMotionEvent.class)
	public void hackyViewPagerSwallowsTheLostPointersException() {
		HackyViewPager pager = pager(3);
		long now = SystemClock.uptimeMillis();
		pager.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		MotionEvent.PointerProperties other = new MotionEvent.PointerProperties();
		other.id = 5;
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		// The move carries only pointer id 5 while the down used id 0, so the pager finds no index
		// for the pointer it tracks.
		MotionEvent move = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
				new MotionEvent.PointerProperties[] {other}, new MotionEvent.PointerCoords[] {coords},
				0, 0, 1, 1, 0, 0, 0, 0);
		// HackyViewPager must swallow the resulting IllegalArgumentException and decline to
		// intercept.
		assertFalse(pager.onInterceptTouchEvent(move));
	}

	private HackyViewPager pager(final int pages) {
		HackyViewPager pager = new HackyViewPager(activity);
		// Each page is a plain View added to the container and matched by identity.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = new View(activity);
				container.addView(page);
				return page;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		// Attaching the pager gives it a window and a layout, so page changes take effect.
		activity.setContentView(pager);
		return pager;
	}

	private static void lift(View pager) {
		long now = SystemClock.uptimeMillis();
		// Sends the release straight to onTouchEvent, which skips dispatch.
		pager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
	}
}
