/*
 * Robolectric tests of the level map. Each one loads a saved game whose assertions expect eight
 * levels open, builds ControlActivity, and indexes every level Button by its number. They check
 * which levels open and how they are laid out, the animated frame around the current level, and
 * the Intents that a tap or back sends to MainActivity.
 */
package app.telrilin.fkcaimi;

import static app.telrilin.fkcaimi.TestSupport.idle;
import static app.telrilin.fkcaimi.TestSupport.nextStartedActivity;
import static app.telrilin.fkcaimi.TestSupport.savedGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The level map's job, through ControlActivity's own views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlActivityTest {
	private ControlActivity activity;
	private final Map<Integer, Button> levels = new HashMap<>();

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		savedGame(2, 8, 0);
		activity = Robolectric.buildActivity(ControlActivity.class).setup().get();
		// Runs main-looper work queued during setup before the views are read.
		idle(Duration.ofMillis(100));
		collect(activity.findViewById(R.id.control_layout));
	}

	@Test
	public void levelsUpToTheMaximumAreOpenInZigzagRowsFromTheBottom() {
		assertEquals(120, levels.size());
		for (int level = 1; level <= 120; level++) {
			assertEquals(level + "", levels.get(level).getText().toString());
			assertEquals(level <= 8, levels.get(level).hasOnClickListeners());
		}
		assertSame(background(R.drawable.control_btn_old), levels.get(7).getBackground().getConstantState());
		assertSame(background(R.drawable.control_btn_now), levels.get(8).getBackground().getConstantState());
		assertTrue(levels.get(9).getBackground().getConstantState() != background(R.drawable.control_btn_old));
		// A smaller top margin sits higher, so level 6 starts the row above level 1, while levels
		// 1 and 5 share a row.
		assertTrue(top(6) < top(1));
		assertTrue(top(1) == top(5));
		// Row one runs right to left and row two left to right, which gives the zigzag.
		assertTrue(levels.get(1).getX() > levels.get(2).getX());
		assertTrue(levels.get(6).getX() < levels.get(7).getX());
		assertTrue(levels.get(120).getY() >= 0);
	}

	@Test
	public void theCurrentLevelsFrameCyclesItsFourSteps() {
		View frame = (View) levels.get(8).getParent();
		int[] steps = {R.drawable.control_btn_now_dh1, R.drawable.control_btn_now_dh2,
				R.drawable.control_btn_now_dh3, R.drawable.control_btn_now_dh4};
		// Eight ticks of 200 ms cover the four frames twice, which checks that the cycle wraps.
		for (int tick = 0; tick < 8; tick++) {
			assertSame("tick " + tick, background(steps[tick % 4]), frame.getBackground().getConstantState());
			idle(Duration.ofMillis(200));
		}
	}

	@Test
	public void aTapOpensThatLevelAndBackReturnsToTheSavedOne() {
		levels.get(5).performClick();
		Intent chosen = nextStartedActivity(activity);
		assertEquals(MainActivity.class.getName(), chosen.getComponent().getClassName());
		assertEquals(5, chosen.getIntExtra("selected", -1));
		levels.get(9).performClick();
		// Level 9 is past the open levels, so tapping it starts nothing.
		assertEquals(null, nextStartedActivity(activity));

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = nextStartedActivity(activity);
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// Back sends selected 0, which MainActivityTest shows reloads the saved level.
		assertEquals(0, back.getIntExtra("selected", -1));
	}

	/**
	 * Compares ConstantState because drawables loaded from one resource share it, even though the
	 * Drawable objects differ.
	 */
	private Drawable.ConstantState background(int id) {
		return activity.getResources().getDrawable(id).getConstantState();
	}

	private int top(int level) {
		return ((RelativeLayout.LayoutParams) levels.get(level).getLayoutParams()).topMargin;
	}

	/**
	 * Walks the tree depth first; any child that is not a Button is cast to ViewGroup, and each
	 * Button's text must parse as its level number.
	 */
	private void collect(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Button) {
				levels.put(Integer.parseInt(((Button) child).getText().toString()), (Button) child);
			} else {
				collect((ViewGroup) child);
			}
		}
	}
}
