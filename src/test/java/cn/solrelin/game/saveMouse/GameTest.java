/*
 * Robolectric tests that play levels of scenes 0 to 2 through GameActivity. startLevel sets the
 * scene and level in the app and builds the activity. Touches go to rlGame at cell centres, and
 * the checks read arrItems, iState, the saved scores and the dialogs shown. Choreographer frames
 * are paused before every test, and waits go through SceneMenuTest.let.
 */
package cn.solrelin.game.saveMouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Playing levels of scenes 0 to 2: board, drag, turn, mouse, result, guided levels, buttons, help pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GameTest {
	private final SaveMouseApp app = (SaveMouseApp) RuntimeEnvironment.getApplication();

	@Before
	public void pauseFrames() {
		ShadowChoreographer.setPaused(true);
	}

	private GameActivity startLevel(int iScene, int iLevel) {
		app.setiCurScene(iScene);
		app.setiCurLevel(iLevel);
		// The level goes both into the app and into the intent's "level" extra.
		GameActivity game = Robolectric.buildActivity(GameActivity.class, new Intent().putExtra("level", iLevel)).setup().get();
		SceneMenuTest.let(100);
		return game;
	}

	/** A finger from the centre of one cell to the centre of another (-1: below the grid). */
	private static void drag(GameActivity game, int iFrom, int iTo) {
		// Cell centres are x = 225 + column * 50 and y = 45 + row * 50 over eight columns, so cell
		// 12 is at (425, 95).
		SceneMenuTest.touch(game.rlGame, MotionEvent.ACTION_DOWN, 225 + iFrom % 8 * 50, 45 + iFrom / 8 * 50);
		float x = iTo < 0 ? 400 : 225 + iTo % 8 * 50, y = iTo < 0 ? 400 : 45 + iTo / 8 * 50;
		SceneMenuTest.touch(game.rlGame, MotionEvent.ACTION_MOVE, x, y);
		SceneMenuTest.touch(game.rlGame, MotionEvent.ACTION_UP, x, y);
	}

	/**
	 * Counts the shown stars of a result dialog; ConveyorTest uses it too.
	 */
	static int visibleStars(android.app.Dialog dialog) {
		int iStars = 0;
		for (int id : new int[] { R.id.ivXing1, R.id.ivXing2, R.id.ivXing3 })
			iStars += dialog.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
		return iStars;
	}

	@Test
	public void guidedLevelIsWonAndScored() {
		GameActivity game = startLevel(0, 1);
		assertEquals("1", ((TextView) game.findViewById(R.id.level)).getText().toString());
		// The hinted piece in cell 4 is movable, cell 8's is not, and Start stays off until the
		// guided move is made.
		assertTrue(game.arrItems[4].isEnabled());
		assertFalse(game.arrItems[8].isEnabled());
		View ivStart = game.findViewById(R.id.ivStart);
		assertFalse(ivStart.isEnabled());
		SceneMenuTest.let(600);
		Intent help = shadowOf(game).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(0, help.getFlags());

		// Dragging the locked piece in cell 8 changes nothing.
		drag(game, 8, 0);
		assertNotNull(game.arrItems[8]);
		drag(game, 4, 12);
		assertNull(game.arrItems[4]);
		// Once placed at 12, the guided piece locks and Start is enabled.
		assertFalse(game.arrItems[12].isEnabled());
		assertTrue(ivStart.isEnabled());
		assertEquals(View.VISIBLE, game.findViewById(R.id.ivHelp).getVisibility());

		ivStart.performClick();
		assertEquals(GameActivity.STATE_MOUSE_RUNNING, game.iState);
		SceneMenuTest.let(12000);
		assertEquals(GameActivity.STATE_SUCCESS, game.iState);
		assertEquals(game.iScore, app.getScore(0, 1));
		// The score is the time left plus the pieces score.
		assertEquals(game.iScore, game.iTimeScore + game.iPiecesScore);
		DialogResult dialog = (DialogResult) ShadowDialog.getLatestDialog();
		assertEquals("Score: " + game.iScore, ((TextView) dialog.findViewById(R.id.tvScore)).getText().toString());
		SceneMenuTest.let(3000);
		// After 3 s all three stars show for this score.
		assertEquals(3, visibleStars(dialog));

		dialog.findViewById(R.id.btnDialogNext).performClick();
		assertEquals(2, app.iCurLevel);
		assertEquals(GameActivity.STATE_RUNNING, game.iState);
		// Next moves to level 2 in the same activity, whose board has a22 in cell 6.
		assertEquals("a22", game.arrItems[6].sItem);
	}

	@Test
	public void timeOutSendsMouseThatFallsThenRefreshHomeAndBack() throws Exception {
		GameActivity game = startLevel(0, 2);
		// The loop sleeps up to 5 s of real time while iTimeScore drains to 0.
		game.iTimeScore = 10;
		for (int i = 0; i < 50 && game.iTimeScore > 0; i++)
			Thread.sleep(100);
		SceneMenuTest.let(10000);
		assertEquals(GameActivity.STATE_OVER, game.iState);
		DialogResult dialog = (DialogResult) ShadowDialog.getLatestDialog();
		// A lost level's dialog has no score line, and 0 is saved.
		assertNull(dialog.findViewById(R.id.tvScore));
		assertEquals(0, app.getScore(0, 2));

		dialog.findViewById(R.id.btnDialogRefresh).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(GameActivity.STATE_RUNNING, game.iState);
		// Refresh restarts with the time score above 4000.
		assertTrue(game.iTimeScore > 4000);
		game.findViewById(R.id.ivStart).performClick();
		SceneMenuTest.let(10000);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogHome).performClick();
		assertEquals(MenuActivity.class.getName(), SceneMenuTest.started(game));
		assertTrue(game.isFinishing());

		GameActivity again = startLevel(0, 2);
		// Back from a fresh level also goes to the level menu.
		MainMenuTest.pressBack(again);
		assertEquals(MenuActivity.class.getName(), SceneMenuTest.started(again));
	}

	@Test
	public void dropMovesSwapsOrPutsBack() {
		GameActivity game = startLevel(1, 2);
		// Scanning the board finds the first empty cell and the first two movable pieces.
		int iPiece = -1, iOther = -1, iEmpty = -1;
		for (int i = 0; i < game.arrItems.length; i++) {
			Item item = game.arrItems[i];
			if (item == null && iEmpty < 0)
				iEmpty = i;
			else if (item != null && item.bCanMove)
				if (iPiece < 0)
					iPiece = i;
				else if (iOther < 0)
					iOther = i;
		}
		Item piece = game.arrItems[iPiece], other = game.arrItems[iOther];
		drag(game, iPiece, iEmpty);
		assertSame(piece, game.arrItems[iEmpty]);
		assertNull(game.arrItems[iPiece]);
		drag(game, iEmpty, iOther);
		assertSame(piece, game.arrItems[iOther]);
		assertSame(other, game.arrItems[iEmpty]);
		// Cell 3 holds the fixed zbb piece, so the drop is refused and the piece returns.
		drag(game, iOther, 3);
		assertSame(piece, game.arrItems[iOther]);
		assertEquals("zbb", game.arrItems[3].sItem);
		drag(game, iOther, -1);
		assertSame(piece, game.arrItems[iOther]);
		// Once put back, the piece's left padding is its cell's x again.
		assertEquals(game.getPointWithIndex(iOther).x, piece.getPaddingLeft());
	}

	@Test
	public void tapTurnsTheGuidedPieceAndEnablesStart() {
		GameActivity game = startLevel(1, 1);
		assertFalse(game.findViewById(R.id.ivStart).isEnabled());
		// (325, 95) is the centre of cell 10; a tap without a move turns the piece there to
		// orientation 12.
		SceneMenuTest.touch(game.rlGame, MotionEvent.ACTION_DOWN, 325, 95);
		SceneMenuTest.touch(game.rlGame, MotionEvent.ACTION_UP, 325, 95);
		assertEquals(12, game.arrItems[10].iOri);
		assertTrue(game.findViewById(R.id.ivStart).isEnabled());
		game.findViewById(R.id.ivStart).performClick();
		SceneMenuTest.let(12000);
		assertEquals(GameActivity.STATE_SUCCESS, game.iState);
	}

	/** Lays the given pieces on an emptied board of level 1_2 (start and exit in row 2), then sends the mouse. */
	private int runMouse(int iEndDoor, Object... cellsAndPieces) {
		GameActivity game = startLevel(1, 2);
		game.rlItem.removeAllViews();
		java.util.Arrays.fill(game.arrItems, null);
		for (int i = 0; i < cellsAndPieces.length; i += 2) {
			Item item = new Item(game, (String) cellsAndPieces[i + 1]);
			game.arrItems[(Integer) cellsAndPieces[i]] = item;
			game.rlItem.addView(item);
		}
		// iEndDoor sets the exit: with 1 instead of 2, the full row-2 path fails.
		game.iEndDoor = iEndDoor;
		game.findViewById(R.id.ivStart).performClick();
		SceneMenuTest.let(20000);
		return game.iState;
	}

	@Test
	public void mouseFollowsStraightsAndCornersToTheExitOnly() {
		// Cells 16 to 23 are row 2, filled straight through with a12.
		assertEquals(GameActivity.STATE_SUCCESS, runMouse(2, 16, "a12", 17, "a12", 18, "a12", 19, "a12", 20, "a12",
				21, "a12", 22, "a12", 23, "a12"));
		// The detour drops from cell 17 to row 3 at 25, runs on to 26 and climbs back to 18.
		assertEquals(GameActivity.STATE_SUCCESS, runMouse(2, 16, "a12", 17, "a23", 25, "a21", 26, "a24", 18, "a22",
				19, "a12", 20, "a12", 21, "a12", 22, "a12", 23, "a12"));
		// A single a11 at the start, a corner with nothing after it, and a full row with the exit
		// moved to door 1 all end in STATE_OVER.
		assertEquals(GameActivity.STATE_OVER, runMouse(2, 16, "a11"));
		assertEquals(GameActivity.STATE_OVER, runMouse(2, 16, "a12", 17, "a24"));
		assertEquals(GameActivity.STATE_OVER, runMouse(1, 16, "a12", 17, "a12", 18, "a12", 19, "a12", 20, "a12",
				21, "a12", 22, "a12", 23, "a12"));
	}

	@Test
	public void betterScoreIsKeptAndStarsFollowScoreBands() {
		app.setiCurScene(0);
		app.setiCurLevel(1);
		// A saved 9999 outlasts this run's lower score.
		app.saveScore(9999);
		GameActivity game = startLevel(0, 1);
		drag(game, 4, 12);
		game.findViewById(R.id.ivStart).performClick();
		SceneMenuTest.let(12000);
		assertEquals(GameActivity.STATE_SUCCESS, game.iState);
		assertEquals(9999, app.getScore(0, 1));
		game.findViewById(R.id.btnRefresh).performClick();
		// After a saved score of 1, the new run's score replaces it.
		app.saveScore(1);
		drag(game, 4, 12);
		game.findViewById(R.id.ivStart).performClick();
		SceneMenuTest.let(12000);
		assertEquals(game.iScore, app.getScore(0, 1));

		// Bands here: below 2000 one star, 2000 to 3599 two, 3600 and up three. A score of 0 still
		// shows one star.
		int[][] arrBands = { { 1999, 1 }, { 2000, 2 }, { 3599, 2 }, { 3600, 3 }, { 0, 1 } };
		for (int[] band : arrBands) {
			game.iScore = band[0];
			// Each band value gets its own dialog, shown for 4 s before its stars are counted.
			DialogResult dialog = new DialogResult(game, R.style.dialog);
			dialog.show();
			SceneMenuTest.let(4000);
			assertEquals(band[1], visibleStars(dialog));
			dialog.dismiss();
		}
	}

	@Test
	public void optionSoundRefreshBookAndHelpButtons() {
		GameActivity game = startLevel(0, 1);
		View sound = game.findViewById(R.id.btnPlaySound), refresh = game.findViewById(R.id.btnRefresh);
		// Option shows the sound and refresh buttons, and a second click hides them again.
		game.findViewById(R.id.btnOption).performClick();
		SceneMenuTest.let(1000);
		assertEquals(View.VISIBLE, sound.getVisibility());
		assertEquals(View.VISIBLE, refresh.getVisibility());
		game.findViewById(R.id.btnOption).performClick();
		SceneMenuTest.let(1000);
		assertEquals(View.GONE, sound.getVisibility());
		assertEquals(View.GONE, refresh.getVisibility());

		sound.performClick();
		assertFalse(SoundPlayer.isMusicSt());
		assertFalse(app.getSharedPreferences("sound", Context.MODE_PRIVATE).getBoolean("sound", true));
		// The state is the background, as at the start, with no image over it: one state shows.
		assertEquals(R.drawable.btn_sound_off, shadowOf(sound.getBackground()).getCreatedFromResId());
		assertNull(((android.widget.ImageView) sound).getDrawable());
		// Without padding, the button is its background's size.
		assertEquals(0, sound.getPaddingLeft() + sound.getPaddingTop());
		sound.performClick();
		assertTrue(SoundPlayer.isMusicSt());

		drag(game, 4, 12);
		game.iTimeScore = 100;
		// Refresh puts the moved piece back in cell 4 and restores the time above 4000.
		refresh.performClick();
		assertNotNull(game.arrItems[4]);
		assertTrue(game.iTimeScore > 4000);

		shadowOf(game).clearNextStartedActivities();
		game.findViewById(R.id.btnBook).performClick();
		assertEquals(HelpActivity.class.getName(), SceneMenuTest.started(game));

		game.findViewById(R.id.btnHelp).performClick();
		Intent web = shadowOf(game).getNextStartedActivity();
		// Help opens the help address with the level number appended.
		assertEquals(app.getString(R.string.url_help) + "1", web.getStringExtra("url"));
		app.setiCurLevel(2);
		game.findViewById(R.id.btnHelp).performClick();
		// Used again right away, help opens nothing and shows a toast.
		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals(app.getString(R.string.text_help), ShadowToast.getTextOfLatestToast());
		app.getSharedPreferences("score", Context.MODE_PRIVATE).edit()
				.putLong("helptime", System.currentTimeMillis() - 31 * 60 * 1000).commit();
		game.findViewById(R.id.btnHelp).performClick();
		assertEquals(app.getString(R.string.url_help) + "2", shadowOf(game).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void helpPagesTurnAndClose() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, new Intent().setFlags(13)).setup().get();
		TextView tvPage = help.findViewById(R.id.tvPage);
		// Flags 13 open page 14 of 15, and turning right stops at the last page.
		assertEquals("14/15", tvPage.getText().toString());
		help.findViewById(R.id.btnHelpRight).performClick();
		assertEquals("15/15", tvPage.getText().toString());
		help.findViewById(R.id.btnHelpRight).performClick();
		assertEquals("15/15", tvPage.getText().toString());
		help.findViewById(R.id.btnHelpLeft).performClick();
		assertEquals("14/15", tvPage.getText().toString());
		help.findViewById(R.id.btnHelpClose).performClick();
		assertTrue(help.isFinishing());
	}
}
