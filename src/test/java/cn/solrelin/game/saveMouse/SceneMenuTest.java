package cn.solrelin.game.saveMouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** Scene list and level menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SceneMenuTest {
	private final SaveMouseApp app = (SaveMouseApp) RuntimeEnvironment.getApplication();

	/** The scene cards rock without end: frames run only when a test lets time pass. */
	@Before
	public void pauseFrames() {
		ShadowChoreographer.setPaused(true);
	}

	/** Lets time pass frame by frame, so that tasks posted on the way run in turn. */
	static void let(long lMillis) {
		for (long t = 0; t < lMillis; t += 16)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	static void touch(View v, int iAction, float x, float y) {
		MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), iAction, x, y, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
	}

	static int drawableOf(ImageView iv) {
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	static String started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void sceneListShowsCardsOpensMenusAndGoesBack() {
		app.setiCurScene(1);
		app.setiCurLevel(app.getMaxLevel(1));
		app.saveScore(100);
		app.setPageScene(2);
		SceneActivity scenes = Robolectric.buildActivity(SceneActivity.class).setup().get();
		let(100);
		SceneScrollLayout pager = scenes.findViewById(R.id.sceneScrollLayout);
		assertEquals(4, pager.getChildCount());
		assertEquals(4, ((LinearLayout) scenes.findViewById(R.id.sceneDianLayout)).getChildCount());
		assertEquals(2, pager.getCurScreen());
		assertEquals(R.drawable.dot_scene_2, drawableOf((ImageView) scenes.findViewById(2)));
		assertEquals(R.drawable.scene_1_on, drawableOf(scenes.imgScene1));
		assertEquals(R.drawable.scene_0_off, drawableOf(scenes.imgScene0));

		// a short drag snaps back; a swipe to the left shows the next card, and the page is kept
		touch(pager, MotionEvent.ACTION_DOWN, 600, 200);
		touch(pager, MotionEvent.ACTION_MOVE, 560, 200);
		touch(pager, MotionEvent.ACTION_UP, 560, 200);
		let(1000);
		assertEquals(2, pager.getCurScreen());
		assertEquals(2 * pager.getWidth(), pager.getScrollX());
		touch(pager, MotionEvent.ACTION_DOWN, 600, 200);
		touch(pager, MotionEvent.ACTION_MOVE, 450, 200);
		touch(pager, MotionEvent.ACTION_MOVE, 300, 200);
		touch(pager, MotionEvent.ACTION_UP, 300, 200);
		assertEquals(3, pager.getCurScreen());
		assertEquals(3, app.getPageScene());
		assertEquals(R.drawable.dot_scene_1, drawableOf((ImageView) scenes.findViewById(2)));
		assertEquals(R.drawable.dot_scene_2, drawableOf((ImageView) scenes.findViewById(3)));

		// the coming-soon card opens nothing
		View coming = scenes.rlSceneComming.findViewById(R.id.btnSceneFront);
		touch(coming, MotionEvent.ACTION_DOWN, 10, 10);
		touch(coming, MotionEvent.ACTION_UP, 10, 10);
		assertNull(started(scenes));

		View front = scenes.rlScene2.findViewById(R.id.btnSceneFront);
		touch(front, MotionEvent.ACTION_DOWN, 10, 10);
		touch(front, MotionEvent.ACTION_UP, 10, 10);
		assertEquals(MenuActivity.class.getName(), started(scenes));
		assertEquals(2, app.iCurScene);
		assertTrue(scenes.isFinishing());

		SceneActivity again = Robolectric.buildActivity(SceneActivity.class).setup().get();
		MainMenuTest.pressBack(again);
		assertEquals(MainActivity.class.getName(), started(again));
	}

	private GridView firstPage(MenuActivity menu) {
		let(100);
		return (GridView) ((ScrollLayout) menu.findViewById(R.id.scrollLayout)).getChildAt(0);
	}

	@Test
	public void levelMenuUnlocksNextLevelAndOpensPlayableOnes() {
		app.setiCurScene(0);
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		GridView page = firstPage(menu);
		assertEquals(app.getMaxLevel(0), page.getCount());
		RelativeLayout locked = (RelativeLayout) page.getChildAt(1);
		assertEquals("", ((TextView) locked.getChildAt(1)).getText().toString());
		assertEquals(R.drawable.btn_level_0_4, drawableOf((ImageView) locked.getChildAt(0)));
		page.performItemClick(locked, 1, 1);
		assertNull(started(menu));

		RelativeLayout first = (RelativeLayout) page.getChildAt(0);
		assertEquals("1", ((TextView) first.getChildAt(1)).getText().toString());
		page.performItemClick(first, 0, 0);
		Intent game = shadowOf(menu).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(1, game.getIntExtra("level", 0));
		assertEquals(1, app.iCurLevel);

		app.saveScore(2500);
		menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		page = firstPage(menu);
		assertEquals(R.drawable.btn_level_0_2, drawableOf((ImageView) ((RelativeLayout) page.getChildAt(0)).getChildAt(0)));
		assertEquals("2", ((TextView) ((RelativeLayout) page.getChildAt(1)).getChildAt(1)).getText().toString());
		MainMenuTest.pressBack(menu);
		assertEquals(SceneActivity.class.getName(), started(menu));
	}

	@Test
	public void levelImageFollowsScoreBands() {
		app.setiCurScene(1);
		int[] arrScore = { 1999, 2000, 3599, 3600 };
		int[] arrImage = { R.drawable.btn_level_1_1, R.drawable.btn_level_1_2, R.drawable.btn_level_1_2,
				R.drawable.btn_level_1_3 };
		for (int i = 0; i < arrScore.length; i++) {
			app.setiCurLevel(1);
			app.saveScore(arrScore[i]);
			GridView page = firstPage(Robolectric.buildActivity(MenuActivity.class).setup().get());
			assertEquals(arrImage[i], drawableOf((ImageView) ((RelativeLayout) page.getChildAt(0)).getChildAt(0)));
			assertEquals(R.drawable.btn_level_1_0, drawableOf((ImageView) ((RelativeLayout) page.getChildAt(1)).getChildAt(0)));
		}
	}
}
