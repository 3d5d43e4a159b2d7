/*
 * Robolectric tests of the riddle screen, each run in a fresh process and driven through
 * MainActivity's own views. They cover the first level's layout, moving characters between the
 * grid and the answer boxes, and judging an answer and the gold it pays. They also cover moving to
 * the next level, paying gold for a hint or a removal, the two share Intents, and a level chosen
 * on the map coming back as a new Intent.
 */
package app.telrilin.fkcaimi;

import static app.telrilin.fkcaimi.TestSupport.click;
import static app.telrilin.fkcaimi.TestSupport.launch;
import static app.telrilin.fkcaimi.TestSupport.nextStartedActivity;
import static app.telrilin.fkcaimi.TestSupport.savedGame;
import static app.telrilin.fkcaimi.TestSupport.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The riddle screen's jobs, through MainActivity's own views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	/**
	 * The 24 grid characters of level 1 in row order; gridButton finds a character by its position
	 * here, so the first occurrence wins.
	 */
	private static final String LEVEL_1 = "石低下电长山天草木牛土风高湖右海秋月北春水叶亮河";
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
	}

	@Test
	public void firstLaunchShowsLevelOneWithNoGold() throws Exception {
		activity = launch();
		assertEquals("第 1 关", text(R.id.sub_title));
		assertEquals("0", text(R.id.game_gold));
		assertTrue(text(R.id.content_question).startsWith("有时挂在山腰"));
		TableLayout chooser = activity.findViewById(R.id.content_chooser_layout);
		assertEquals(3, chooser.getChildCount());
		// Three rows of eight hold all 24 characters.
		assertEquals(8, ((ViewGroup) chooser.getChildAt(0)).getChildCount());
		StringBuilder grid = new StringBuilder();
		for (Button button : grid()) {
			grid.append(button.getText());
		}
		assertEquals(LEVEL_1, grid.toString());
		// Two boxes, one for each character of the answer 月亮.
		assertEquals(2, boxes().size());
		assertEquals("", boxes().get(0).getText().toString());
		// A non-zero height shows that layout has run on the grid.
		assertTrue(grid().get(0).getHeight() > 0);
	}

	@Test
	public void answerBoxesTakeGridCharactersAndJudgeTheFullAnswer() throws Exception {
		activity = launch();
		Button moon = gridButton("月");
		moon.performClick();
		assertEquals("月", boxes().get(0).getText().toString());
		// A placed character leaves its grid button blank until its box is tapped, which puts it
		// back.
		assertEquals("", moon.getText().toString());
		boxes().get(0).performClick();
		assertEquals("", boxes().get(0).getText().toString());
		assertEquals("月", moon.getText().toString());

		gridButton("亮").performClick();
		gridButton("月").performClick();
		// Filling both boxes triggers the judgement; the wrong order only shows a toast.
		assertEquals("回答错误", ShadowToast.getTextOfLatestToast());
		assertFalse(visible(activity.findViewById(R.id.content_answer_success)));

		// Both boxes are cleared before the right order is tried.
		boxes().get(0).performClick();
		boxes().get(1).performClick();
		gridButton("月").performClick();
		gridButton("亮").performClick();
		assertTrue(visible(activity.findViewById(R.id.content_answer_success)));
		assertEquals("月亮", text(R.id.content_answer_success_answer));
		assertEquals("1", text(R.id.content_answer_success_guanqia));
		// A solved level pays 10 gold, which is shown on screen and saved under game_price.
		assertEquals("10", text(R.id.game_gold));
		assertEquals(10, prefs().getInt("game_price", 0));
	}

	@Test
	public void nextReadsTheNextRiddleAndSavesTheLevel() throws Exception {
		activity = launch();
		gridButton("月").performClick();
		gridButton("亮").performClick();
		click(activity, R.id.content_answer_success_next);
		assertFalse(visible(activity.findViewById(R.id.content_answer_success)));
		assertEquals("第 2 关", text(R.id.sub_title));
		assertTrue(text(R.id.content_question).startsWith("独木造高楼"));
		assertEquals(2, boxes().size());
		// Both saved indexes, game_reader_index and max_reader_index, become 2.
		assertEquals(2, prefs().getInt("game_reader_index", 0));
		assertEquals(2, prefs().getInt("max_reader_index", 0));
	}

	@Test
	public void hintPlacesOneRightCharacterForFifteenGoldOnceALevel() throws Exception {
		// The third argument is the gold, 40 here.
		savedGame(1, 1, 40);
		activity = launch();
		// A wrong character goes into box 0 first, so the hint has to replace it.
		gridButton("石").performClick();
		click(activity, R.id.content_btn_hint);
		assertTrue(visible(activity.findViewById(R.id.content_answer_hint)));
		click(activity, R.id.content_answer_hint_yes);
		assertFalse(visible(activity.findViewById(R.id.content_answer_hint)));
		assertEquals("月", boxes().get(0).getText().toString());
		// The displaced 石 returns to the first grid button, its place in LEVEL_1.
		assertEquals("石", grid().get(0).getText().toString());
		// 40 minus 25 shows that one hint costs 15 gold.
		assertEquals("25", text(R.id.game_gold));

		click(activity, R.id.content_answer_hint_yes);
		// A second hint on the same level is refused: gold is not charged and the second box stays
		// empty.
		assertEquals(activity.getString(R.string.msg_help_lack), ShadowToast.getTextOfLatestToast());
		assertEquals("", boxes().get(1).getText().toString());
		assertEquals(25, prefs().getInt("game_price", 0));
	}

	@Test
	public void hintAndRemovalNeedEnoughGold() throws Exception {
		// With 4 gold, less than either price, both actions are refused and nothing moves.
		savedGame(1, 1, 4);
		activity = launch();
		// The confirm buttons are clicked without opening their dialogs first.
		click(activity, R.id.content_answer_hint_yes);
		assertEquals(activity.getString(R.string.msg_gold_lack), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		click(activity, R.id.content_answer_delete_yes);
		assertEquals(activity.getString(R.string.msg_gold_lack), ShadowToast.getTextOfLatestToast());
		assertEquals("", boxes().get(0).getText().toString());
		assertEquals(0, blanks());
		assertEquals("4", text(R.id.game_gold));
	}

	@Test
	public void removalBlanksOneCharacterTheAnswerDoesNotNeed() throws Exception {
		savedGame(1, 1, 10);
		activity = launch();
		click(activity, R.id.content_btn_delete);
		assertTrue(visible(activity.findViewById(R.id.content_answer_delete)));
		click(activity, R.id.content_answer_delete_yes);
		// Two removals take all 10 gold, so each costs 5; they blank two characters while both
		// answer characters stay.
		click(activity, R.id.content_answer_delete_yes);
		assertFalse(visible(activity.findViewById(R.id.content_answer_delete)));
		assertEquals(2, blanks());
		assertEquals("月", gridButton("月").getText().toString());
		assertEquals("亮", gridButton("亮").getText().toString());
		assertEquals("0", text(R.id.game_gold));
	}

	@Test
	public void askFriendsSharesTheCroppedWindowWithItsText() throws Exception {
		activity = launch();
		click(activity, R.id.bt2);
		// The started Intent is a chooser, and the share itself sits in its EXTRA_INTENT.
		Intent send = nextStartedActivity(activity).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("你帮我看看答案是什么"));
		File picture = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The shared picture must be a real file with content.
		assertTrue(picture.length() > 0);
	}

	@Test
	public void aSolvedRiddleIsSharedAsText() throws Exception {
		activity = launch();
		gridButton("月").performClick();
		gridButton("亮").performClick();
		click(activity, R.id.content_answer_success_share);
		Intent send = nextStartedActivity(activity).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("#疯狂猜电视#"));
		// The solved share is text only, with no stream attached.
		assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void theLevelMapOpensAndItsChoiceComesBackAsANewIntent() throws Exception {
		savedGame(2, 3, 0);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Waits for the SDK's background threads before going on.
		TestSupport.awaitSdkThreads();
		click(activity, R.id.answer_back);
		assertEquals(ControlActivity.class.getName(),
				nextStartedActivity(activity).getComponent().getClassName());

		// newIntent delivers the map's choice to the running activity, which loads level 3 and
		// saves it.
		controller.newIntent(new Intent().putExtra("selected", 3));
		assertEquals("第 3 关", text(R.id.sub_title));
		assertTrue(text(R.id.content_question).startsWith("上边毛"));
		assertEquals(3, prefs().getInt("game_reader_index", 0));

		// An Intent with no extra leaves the level unchanged.
		controller.newIntent(new Intent());
		assertEquals("第 3 关", text(R.id.sub_title));
		// selected 0 reloads whatever level is saved, here 2.
		prefs().edit().putInt("game_reader_index", 2).commit();
		controller.newIntent(new Intent().putExtra("selected", 0));
		assertEquals("第 2 关", text(R.id.sub_title));
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Row by row, so each index matches the character's position in LEVEL_1.
	 */
	private List<Button> grid() {
		List<Button> buttons = new ArrayList<>();
		ViewGroup chooser = activity.findViewById(R.id.content_chooser_layout);
		for (int i = 0; i < chooser.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) chooser.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				buttons.add((Button) row.getChildAt(j));
			}
		}
		return buttons;
	}

	private Button gridButton(String character) {
		return grid().get(LEVEL_1.indexOf(character));
	}

	/**
	 * Counts grid buttons whose text is empty, whether their character was removed or placed in a
	 * box.
	 */
	private int blanks() {
		int blanks = 0;
		for (Button button : grid()) {
			blanks += button.getText().length() == 0 ? 1 : 0;
		}
		return blanks;
	}

	private List<Button> boxes() {
		// The answer boxes are the children of the first child of the answer layout.
		ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.content_answer_layout)).getChildAt(0);
		List<Button> buttons = new ArrayList<>();
		for (int i = 0; i < row.getChildCount(); i++) {
			buttons.add((Button) row.getChildAt(i));
		}
		return buttons;
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(activity);
	}
}
