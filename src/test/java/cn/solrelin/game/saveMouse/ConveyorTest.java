/*
 * Robolectric tests that play the conveyor scene, scene 4, through its views. Touches go to the
 * window's decor view, and belt pieces are found by their padding. The checks read the game's
 * fields, the saved app data and the dialogs shown. Each test opens a level through open or the
 * menu, which stores the controller in game and the activity in g for the helpers and for
 * tearDown.
 */
package cn.solrelin.game.saveMouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.solrelin.reward.RewardItem;

/**
 * The conveyor levels driven as a player would, on an 800x480 screen at density 1: grid cell i
 * at (200 + i % 8 * 50, 20 + i / 8 * 50), belt slot i at (20 + i * 70, 427), the machine at the
 * bottom right. The belt's thread and the one-second timer run in real time, so waits are real
 * and bounded, and the main looper is idled by the time that passed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ConveyorTest {
	/**
	 * BELT_Y falls inside a belt piece drawn from y = 427; MACHINE_X and MACHINE_Y are a point on
	 * the machine.
	 */
	private static final int BELT_Y = 450, MACHINE_X = 760, MACHINE_Y = 420;

	private SaveMouseApp app;
	private ActivityController<GameConveyorActivity> game;
	private GameConveyorActivity g;

	@After
	public void tearDown() {
		// game stays null when a test fails before any level was opened.
		if (game != null)
			game.destroy();
	}

	// ---- playing the levels ----

	@Test
	public void level1TutorialFromTheMenuIsWonAndItsScoreAndStarsAreKept() throws Exception {
		startApp();
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		idle();
		// The menu's first page is the scroll layout's first child, and its cell 0 is level 1.
		GridView page = (GridView) ((ViewGroup) menu.findViewById(R.id.scrollLayout)).getChildAt(0);
		page.performItemClick(page.getChildAt(0), 0, 0);
		// The game is built from the intent the menu started, so the level arrives by the same
		// path a player's tap takes.
		play(Robolectric.buildActivity(GameConveyorActivity.class, shadowOf(menu).getNextStartedActivity()));
		assertEquals("4-1", text(R.id.tv_game_level));

		// Guided: Start and every belt piece but the hinted one (slot 2) are refused.
		g.findViewById(R.id.ivStart).performClick();
		// Slot 0 is not the hinted piece, so nothing lands in cell 2.
		drag(slotX(0), BELT_Y, cellX(2), cellY(2));
		assertEquals(GameConveyorActivity.STATE_RUNNING, g.iState);
		assertNull(g.arrItems[2]);
		Itemconveyor piece = belt().get(2);
		drag(slotX(2), BELT_Y, cellX(2), cellY(2));
		assertSame(piece, g.arrItems[2]);

		g.findViewById(R.id.ivStart).performClick();
		DialogResultConveyor result = awaitDialog(DialogResultConveyor.class, 15000);
		assertEquals(GameConveyorActivity.STATE_SUCCESS, g.iState);
		// Stars are counted only once the win stamp shows.
		assertTrue(waitFor(() -> result.findViewById(R.id.iv_win_zhang).getVisibility() == View.VISIBLE, 5000));
		assertEquals(band(g.iScore), GameTest.visibleStars(result));
		// The shared banner view sits in the result dialog's ad place, and after Next it is
		// detached again.
		assertSame(MainActivity.adView, ((ViewGroup) result.findViewById(R.id.adLayout)).getChildAt(0));
		assertEquals(g.iScore, app.getScore(4, 1));
		assertEquals(band(g.iScore), app.getPreLevelXingXing(4, 1));
		assertEquals(band(g.iScore), app.getPreSceneXingXing(4));

		result.findViewById(R.id.btnDialogNext).performClick();
		idle();
		assertFalse(result.isShowing());
		assertNull(MainActivity.adView.getParent());
		// Next starts level 2 in the same activity.
		assertEquals("4-2", text(R.id.tv_game_level));
		assertEquals(GameConveyorActivity.STATE_RUNNING, g.iState);
	}

	@Test
	public void level2TutorialFeedsTheMachineThenPlacesTheNewPiece() throws Exception {
		open(2);
		// In this guided level the machine refuses slot 5: the belt still shows seven pieces.
		drag(slotX(5), BELT_Y, MACHINE_X, MACHINE_Y);
		assertEquals(7, belt().size());
		// The piece in slot 6 is the one the machine accepts.
		Itemconveyor fed = belt().get(6);
		drag(fed, MACHINE_X, MACHINE_Y);
		assertFalse(belt().contains(fed));

		// Waits until a seventh piece is back and inside the 0 to 700 pixel band that onScreen
		// checks.
		assertTrue(waitFor(() -> belt().size() >= 7 && onScreen(belt().get(6)), 8000));
		Itemconveyor piece = belt().get(6);
		// The new piece must be a11, and cell 10, centred at (325, 95), is where the guide accepts
		// it.
		assertEquals("a11", piece.sItem);
		drag(piece, cellX(10), cellY(10));
		assertSame(piece, g.arrItems[10]);

		g.findViewById(R.id.ivStart).performClick();
		awaitDialog(DialogResultConveyor.class, 15000);
		assertEquals(GameConveyorActivity.STATE_SUCCESS, g.iState);
		assertEquals(g.iScore, app.getScore(4, 2));
	}

	@Test
	public void level2StartAfterFeedingTheMachineSendsTheMouse() throws Exception {
		open(2);
		drag(belt().get(6), MACHINE_X, MACHINE_Y);
		g.findViewById(R.id.ivStart).performClick();
		// Start is accepted as soon as the machine has been fed, with no piece placed on the grid.
		assertEquals(GameConveyorActivity.STATE_MOUSE_RUNNING, g.iState);
	}

	@Test
	public void level3OpensItsHelpPageThenPiecesComeEvery2600msToGridAndMachine() throws Exception {
		long t0 = System.currentTimeMillis();
		open(3);
		assertTrue(waitFor(() -> shadowOf(g).peekNextStartedActivity() != null, 3000));
		Intent help = shadowOf(g).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		// Flags 13 open the help at page 14 of 15, as GameTest.helpPagesTurnAndClose checks.
		assertEquals(13, help.getFlags());

		assertTrue(waitFor(() -> belt().size() >= 2 && onScreen(belt().get(1)), 9000));
		// The second piece must not be on screen sooner than 2600 ms after the level opened.
		assertTrue(System.currentTimeMillis() - t0 >= 2600);

		Itemconveyor piece = belt().get(0);
		drag(piece, cellX(8), cellY(8));
		assertSame(piece, g.arrItems[8]);
		assertFalse(belt().contains(piece));

		Itemconveyor waste = belt().get(0);
		drag(waste, MACHINE_X, MACHINE_Y);
		assertFalse(belt().contains(waste));
		// iv_jiqi_kou becomes visible once the machine has taken a piece.
		assertEquals(View.VISIBLE, g.findViewById(R.id.iv_jiqi_kou).getVisibility());
	}

	@Test
	public void pauseDialogOnPauseAndOnLosingTheForegroundWithItsButtons() throws Exception {
		open(3);
		// Leaving for the help page opens no pause dialog; back from it, losing the screen does.
		assertTrue(waitFor(() -> shadowOf(g).peekNextStartedActivity() != null, 3000));
		// This pause comes while the help page is starting, so no pause dialog appears.
		game.pause();
		idle();
		assertNull(showing(PauseDialog.class));
		game.resume();
		game.pause();
		idle();
		PauseDialog pause = showing(PauseDialog.class);
		assertNotNull(pause);
		game.resume();
		pause.findViewById(R.id.btn_continue).performClick();
		idle();
		assertFalse(pause.isShowing());

		assertTrue(waitFor(() -> !belt().isEmpty() && onScreen(belt().get(0)), 9000));
		drag(belt().get(0), cellX(8), cellY(8));
		assertNotNull(g.arrItems[8]);
		g.findViewById(R.id.btn_pause).performClick();
		idle();
		pause = showing(PauseDialog.class);
		int pieces = belt().size();
		boolean music = SoundPlayer.isMusicSt();
		pause.findViewById(R.id.btn_gamemusic).performClick();
		assertEquals(!music, SoundPlayer.isMusicSt());
		// A condition that never holds turns waitFor into a 3-second wait with the looper idled;
		// the belt must not grow while the dialog is up.
		waitFor(() -> false, 3000);
		assertEquals(pieces, belt().size());
		pause.findViewById(R.id.btn_pause_close).performClick();
		idle();
		assertFalse(pause.isShowing());
		// Closing the dialog lets pieces come again.
		assertTrue(waitFor(() -> belt().size() > pieces, 4000));

		g.findViewById(R.id.btn_pause).performClick();
		idle();
		pause = showing(PauseDialog.class);
		Itemconveyor piece = g.arrItems[8];
		// Restart empties the grid and takes the placed piece out of the view tree.
		pause.findViewById(R.id.btn_gamerestart).performClick();
		idle();
		assertFalse(pause.isShowing());
		assertNull(g.arrItems[8]);
		assertNull(piece.getParent());
		assertEquals(GameConveyorActivity.STATE_RUNNING, g.iState);
	}

	@Test
	public void backOpensTheExitDialogWhoseNoPlaysOnAndYesGoesToTheLevelMenu() throws Exception {
		// In the level 1 tutorial No keeps spawning off: the full belt starts no bar.
		open(1);
		back().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		ProgressBar bar = g.findViewById(R.id.pbar_blood);
		// The result is not asserted: what counts is that the bar is still hidden after 3.5 s.
		waitFor(() -> bar.getVisibility() == View.VISIBLE, 3500);
		assertEquals(View.INVISIBLE, bar.getVisibility());
		game.destroy();

		open(3);
		assertTrue(waitFor(() -> !belt().isEmpty(), 3000));
		AlertDialog exit = back();
		int pieces = belt().size();
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(exit.isShowing());
		// After No, the belt keeps adding pieces.
		assertTrue(waitFor(() -> belt().size() > pieces, 4000));

		back().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(MenuActivity.class.getName(), SceneMenuTest.started(g));
		assertTrue(g.isFinishing());
	}

	@Test
	public void resultDialogRefreshPlaysAgainAndHomeGoesToTheLevelMenu() throws Exception {
		open(3);
		g.findViewById(R.id.ivStart).performClick();
		// Start with no pieces placed ends level 3 in STATE_OVER.
		DialogResultConveyor over = awaitDialog(DialogResultConveyor.class, 8000);
		assertEquals(GameConveyorActivity.STATE_OVER, g.iState);
		// A lost level's result has no Next button.
		assertNull(over.findViewById(R.id.btnDialogNext));
		assertSame(MainActivity.adView, ((ViewGroup) over.findViewById(R.id.adLayout)).getChildAt(0));

		over.findViewById(R.id.btnDialogRefresh).performClick();
		idle();
		assertFalse(over.isShowing());
		assertEquals(GameConveyorActivity.STATE_RUNNING, g.iState);

		g.findViewById(R.id.ivStart).performClick();
		awaitDialog(DialogResultConveyor.class, 8000).findViewById(R.id.btnDialogHome).performClick();
		idle();
		assertEquals(MenuActivity.class.getName(), SceneMenuTest.started(g));
		assertTrue(g.isFinishing());
	}

	@Test
	public void nextAfterTheLastLevelGoesToTheSceneListAndTheNextWinShowsItsResult() throws Exception {
		open(3);
		// A path from the start door on row 1 up to the exit right of cell 7, as built from the belt.
		Object[] path = { 8, "a12", 9, "a12", 10, "a12", 11, "a12", 12, "a12", 13, "a24", 5, "a22", 6, "a12", 7, "a12" };
		for (int i = 0; i < path.length; i += 2) {
			// Pieces go straight into arrItems and rlItem without passing the belt. Each is drawn
			// at its cell by top-left padding taken from getPointWithIndex.
			Itemconveyor piece = new Itemconveyor(g, (String) path[i + 1], Math.random());
			Point cell = g.getPointWithIndex((Integer) path[i]);
			piece.setPadding(cell.x, cell.y, 0, 0);
			g.rlItem.addView(piece);
			g.arrItems[(Integer) path[i]] = piece;
		}
		g.findViewById(R.id.ivStart).performClick();
		DialogResultConveyor result = awaitDialog(DialogResultConveyor.class, 20000);
		assertEquals(GameConveyorActivity.STATE_SUCCESS, g.iState);
		// The banner place lies below the buttons, a banner high.
		View banner = result.findViewById(R.id.adLayout), buttons = result.findViewById(R.id.llButtons);
		assertTrue(banner.getTop() >= buttons.getBottom());
		// At density 1 the banner's 50 dp are 50 pixels.
		assertEquals(50, banner.getHeight());

		result.findViewById(R.id.btnDialogNext).performClick();
		idle();
		// Level 3 is the scene's last, so Next goes to the scene list rather than to a level 4.
		assertEquals(SceneActivity.class.getName(), SceneMenuTest.started(g));
		assertFalse(result.isShowing());
		assertNull(MainActivity.adView.getParent());

		game.destroy();
		open(1);
		drag(slotX(2), BELT_Y, cellX(2), cellY(2));
		g.findViewById(R.id.ivStart).performClick();
		// A later win in a fresh activity gets the banner back in its dialog.
		assertSame(MainActivity.adView,
				((ViewGroup) awaitDialog(DialogResultConveyor.class, 15000).findViewById(R.id.adLayout)).getChildAt(0));
	}

	/** Also the rule: above zero each uses one, at zero each opens GetCoinActivity. */
	@Test
	public void clearEmptiesTheBeltAndBombRemovesAGridPieceEachUsingOneUntilNoneAreLeft() throws Exception {
		startApp();
		// One clear and one bomb to start with, shown as x1 on the two counters.
		app.saveClearTimes(1);
		app.saveZhaDanTimes(1);
		open(1);
		drag(slotX(2), BELT_Y, cellX(2), cellY(2));
		assertEquals("x1", text(R.id.tvsaotimes));
		assertEquals("x1", text(R.id.tvaddtimes));

		g.findViewById(R.id.btnSao).performClick();
		assertTrue(belt().isEmpty());
		assertEquals(0, app.getClearTimes());
		assertEquals("x0", text(R.id.tvsaotimes));

		View bomb = g.findViewById(R.id.game_boom_select);
		bomb.performClick();
		// Choosing the bomb hides its button until a grid cell is tapped.
		assertEquals(View.GONE, bomb.getVisibility());
		Itemconveyor piece = g.arrItems[0];
		touch(MotionEvent.ACTION_DOWN, cellX(0), cellY(0));
		touch(MotionEvent.ACTION_UP, cellX(0), cellY(0));
		assertNull(g.arrItems[0]);
		// The bombed piece leaves arrItems and its image is hidden.
		assertEquals(View.GONE, piece.ivRoot.getVisibility());
		assertEquals(0, app.getZhaDanTimes());
		assertEquals("x0", text(R.id.tvaddtimes));
		assertEquals(View.VISIBLE, bomb.getVisibility());

		g.findViewById(R.id.btnSao).performClick();
		// With none left, both buttons open the coin page, and the bomb button does not hide.
		assertEquals(GetCoinActivity.class.getName(), SceneMenuTest.started(g));
		bomb.performClick();
		assertEquals(GetCoinActivity.class.getName(), SceneMenuTest.started(g));
		assertEquals(View.VISIBLE, bomb.getVisibility());
	}

	@Test
	public void getCoinCreditsHelpTimeBombsAndClearsAndThePausedGameShowsTheCounts() throws Exception {
		open(1);
		drag(slotX(2), BELT_Y, cellX(2), cellY(2));
		// With no clears saved, the clear button opens the coin page; that intent is used below to
		// build it.
		g.findViewById(R.id.btnSao).performClick();
		Intent coin = shadowOf(g).getNextStartedActivity();
		game.pause();
		idle();
		PauseDialog pause = showing(PauseDialog.class);
		assertNotNull(pause);

		ActivityController<GetCoinActivity> coins = Robolectric.buildActivity(GetCoinActivity.class, coin).setup();
		// Each item is a type and an amount: type 2 gives help uses, 4 game time and 7 bombs. The
		// two type-8 items add up to 5 + 1 = 6 clears.
		coins.get().getOnGetRewardListener().onGetReward(new ArrayList<>(Arrays.asList(new RewardItem(2, 3),
				new RewardItem(4, 60), new RewardItem(7, 2), new RewardItem(8, 5), new RewardItem(8, 1),
				new RewardItem(5, 9))));
		assertEquals(3, app.getHelpTimes());
		assertEquals(60, app.getGameTime());
		assertEquals(2, app.getZhaDanTimes());
		assertEquals(6, app.getClearTimes());
		coins.get().onBackPressed();
		assertTrue(coins.get().isFinishing());
		coins.pause().stop().destroy();

		game.resume();
		idle();
		// Back in the game, the pause dialog is still up and the counters show the new totals.
		assertTrue(pause.isShowing());
		assertEquals("x2", text(R.id.tvaddtimes));
		assertEquals("x6", text(R.id.tvsaotimes));
	}

	// ---- the bar, the machine and the stars ----

	@Test
	public void sevenPiecesOnTheBeltStartTheBarWhichEndsTheLevelWhenItRunsOut() throws Exception {
		open(2);
		ProgressBar bar = g.findViewById(R.id.pbar_blood);
		// Feeding the machine lets the belt refill to seven.
		drag(slotX(6), BELT_Y, MACHINE_X, MACHINE_Y);
		assertTrue(waitFor(() -> belt().size() == 7, 4000));
		assertEquals(View.INVISIBLE, bar.getVisibility());
		// The bar shows only after the belt is full, then drains below 10 within 3 s.
		assertTrue(waitFor(() -> bar.getVisibility() == View.VISIBLE, 4000));
		assertTrue(waitFor(() -> bar.getProgress() < 10, 3000));
		assertEquals(7, belt().size());

		// The rest of the draining, one message per tick as the one-second timer sends it.
		for (int tick = 0; tick < 10 && g.iState != GameConveyorActivity.STATE_OVER; tick++) {
			// At most 10 ticks; the loop stops as soon as the level is over.
			g.mHandler.sendEmptyMessage(GameConveyorActivity.MSG_BLOOD);
			idle();
		}
		assertEquals(GameConveyorActivity.STATE_OVER, g.iState);
		assertNull(showing(DialogResultConveyor.class).findViewById(R.id.btnDialogNext));
	}

	@Test
	public void theMachineRestsAboutFiveSecondsAfterEating() throws Exception {
		open(3);
		View mouth = g.findViewById(R.id.iv_jiqi_kou);
		assertTrue(waitFor(() -> belt().size() >= 2 && onScreen(belt().get(1)), 9000));
		drag(belt().get(0), MACHINE_X, MACHINE_Y);
		long ate = System.currentTimeMillis();
		assertEquals(View.VISIBLE, mouth.getVisibility());

		Itemconveyor next = belt().get(0);
		drag(next, MACHINE_X, MACHINE_Y);
		// A second piece is refused while iv_jiqi_kou shows.
		assertTrue(belt().contains(next));
		assertTrue(waitFor(() -> mouth.getVisibility() == View.INVISIBLE, 8000));
		// At least 2.9 s of real time pass before it hides again, after which the same piece is
		// taken.
		assertTrue(System.currentTimeMillis() - ate >= 2900);
		drag(next, MACHINE_X, MACHINE_Y);
		assertFalse(belt().contains(next));
	}

	@Test
	public void starsFollowTheScoreBandsAndTheSceneTotalKeepsEachLevelsBest() throws Exception {
		startApp();
		// Level 2 was won before with two stars.
		app.setiCurLevel(2);
		// With iCurLevel 2, these save two stars for level 2 and a scene total of 2.
		app.savePreLevelXingXing(2);
		app.savePreSceneXingXing(2);
		open(1);
		// The timer stops taking time off while the window has no focus, so the score is set.
		g.onWindowFocusChanged(false);
		// {score, stars shown, stars kept for level 1, for the scene}: a lower score keeps the best.
		for (int[] round : new int[][] { { 1999, 1, 1, 3 }, { 2000, 2, 2, 4 }, { 4200, 3, 3, 5 }, { 4199, 2, 3, 5 } }) {
			assertTrue(waitFor(() -> belt().size() == 7 && onScreen(belt().get(2)), 3000));
			drag(slotX(2), BELT_Y, cellX(2), cellY(2));
			int bonus = 0;
			// Cells 0 to 7 are all filled once slot 2's piece is in cell 2.
			for (int i = 0; i < 8; i++)
				bonus += g.arrItems[i].iPlusScore;
			// Pieces bonus: 1000 x (14 pieces - 1) / 8 walked = 1625, plus each piece's own bonus.
			g.iTimeScore = round[0] - 1625 - bonus;
			g.findViewById(R.id.ivStart).performClick();
			DialogResultConveyor result = awaitDialog(DialogResultConveyor.class, 15000);
			assertEquals(round[0], g.iScore);
			assertTrue(waitFor(() -> result.findViewById(R.id.iv_win_zhang).getVisibility() == View.VISIBLE, 5000));
			assertEquals(round[1], GameTest.visibleStars(result));
			assertEquals(round[2], app.getPreLevelXingXing(4, 1));
			assertEquals(round[3], app.getPreSceneXingXing(4));
			// Refresh restarts level 1 for the next round.
			result.findViewById(R.id.btnDialogRefresh).performClick();
			idle();
		}
		assertEquals(4200, app.getScore(4, 1));
	}

	// ---- helpers ----

	private void startApp() {
		// MainActivity is set up first, as when the app starts, and the tests then play scene 4.
		Robolectric.buildActivity(MainActivity.class).setup();
		app = (SaveMouseApp) RuntimeEnvironment.getApplication();
		app.setiCurScene(4);
	}

	private void open(int level) {
		// Skipped when a test has already called startApp to change saved data before opening.
		if (app == null)
			startApp();
		app.setiCurLevel(level);
		play(Robolectric.buildActivity(GameConveyorActivity.class));
	}

	private void play(ActivityController<GameConveyorActivity> controller) {
		game = controller.setup();
		g = game.get();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits up to ms of real time, idling the main looper by the time that passed. */
	private static boolean waitFor(BooleanSupplier done, long ms) throws InterruptedException {
		// The looper advances by the real time between checks, in 10 ms sleeps, so delayed
		// messages fire on time alongside the real waits. The final check is returned, so a
		// condition that never holds makes this a bounded sleep.
		long last = System.currentTimeMillis(), end = last + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
		}
		return done.getAsBoolean();
	}

	private void touch(int action, float x, float y) {
		SceneMenuTest.touch(g.getWindow().getDecorView(), action, x, y);
		idle();
	}

	private void drag(float x0, float y0, float x1, float y1) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		// Down, one move straight to the target, then up: a drag with no steps in between.
		touch(MotionEvent.ACTION_MOVE, x1, y1);
		touch(MotionEvent.ACTION_UP, x1, y1);
	}

	private void drag(Itemconveyor piece, float x1, float y1) {
		// Grabs the piece where it is now on the belt, 25 px in from its left edge.
		drag(piece.ivRoot.getLeft() + 25, BELT_Y, x1, y1);
	}

	private static float slotX(int i) {
		// Centre of slot i: slot 2 is at 45 + 140 = 185.
		return 45 + i * 70;
	}

	private static float cellX(int i) {
		// Centre of cell i: cell 10 is column 2, row 1, so (325, 95) with cellY.
		return 225 + i % 8 * 50;
	}

	private static float cellY(int i) {
		return 45 + i / 8 * 50;
	}

	/** Pieces shown on the belt, in the order they came. */
	private List<Itemconveyor> belt() {
		List<Itemconveyor> pieces = new ArrayList<>();
		for (int i = 0; i < g.rlItem.getChildCount(); i++) {
			View v = g.rlItem.getChildAt(i);
			// Belt pieces are told apart from grid pieces by their top padding of 427. Hidden
			// ones, as after a clear, don't count.
			if (v instanceof Itemconveyor && v.getPaddingTop() == 427
					&& ((Itemconveyor) v).ivRoot.getVisibility() == View.VISIBLE)
				pieces.add((Itemconveyor) v);
		}
		return pieces;
	}

	private static boolean onScreen(Itemconveyor piece) {
		// A piece counts as reachable only while its left edge lies between 0 and 700 pixels.
		return piece.ivRoot.getLeft() > 0 && piece.ivRoot.getLeft() < 700;
	}

	private String text(int id) {
		return ((TextView) g.findViewById(id)).getText().toString();
	}

	private AlertDialog back() {
		// Only a key-down is sent; the exit dialog is then found by its title.
		g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		AlertDialog exit = showing(AlertDialog.class);
		assertEquals(g.getString(R.string.dialog_gameexit), shadowOf(exit).getTitle());
		return exit;
	}

	private static <T extends Dialog> T showing(Class<T> type) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches newest first, so the most recent showing dialog of the type wins.
		for (int i = shown.size() - 1; i >= 0; i--)
			if (type.isInstance(shown.get(i)) && shown.get(i).isShowing())
				return type.cast(shown.get(i));
		return null;
	}

	private static <T extends Dialog> T awaitDialog(Class<T> type, long ms) throws InterruptedException {
		assertTrue(waitFor(() -> showing(type) != null, ms));
		return showing(type);
	}

	private static int band(int score) {
		// Conveyor bands: 4199 gives 2 stars, 4200 gives 3, and a score of 0 gives none.
		return score >= 4200 ? 3 : score >= 2000 ? 2 : score > 0 ? 1 : 0;
	}
}
